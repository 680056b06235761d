/*
 * Serializable root of the beans, sharing the UTF-8 charset name as UTF8.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.io.Serializable;

public abstract class Base implements Serializable {

	public static final String UTF8 = "UTF-8";

}
