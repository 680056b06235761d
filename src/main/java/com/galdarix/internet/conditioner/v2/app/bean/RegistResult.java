package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * Reply of userauth/register.
 */
public class RegistResult extends Base {

	private static final long serialVersionUID = 1L;

	private String error;
	private String error_info;
	private String session;
	private String province;
	private String city;
	private String num;
	private String ip;
	private String port;
	private String name;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setName(String name) {
		this.name = name;
	}

}
