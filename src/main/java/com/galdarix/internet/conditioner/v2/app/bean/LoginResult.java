package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * Reply of userauth/login. ip/port/name are those of the AIRCMD server entry.
 * Saved in the preferences as a Serializable.
 */
public class LoginResult extends Base {

	private static final long serialVersionUID = 1L;

	private String error;
	private String error_info;
	private String session;
	private String num;
	private String province;
	private String city;
	private String server;
	private String ip;
	private String port;
	private String url;
	private String name;
	private String familyId;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

}
