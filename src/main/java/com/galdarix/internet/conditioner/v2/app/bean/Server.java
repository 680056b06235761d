/*
 * Plain holder for a server's ip, port and name, all kept as strings.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class Server extends Entity {
	public String ip;

	public String port;

	public String name;

}
