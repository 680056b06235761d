package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * Account of the signed-in person. It is saved in the preferences as a Serializable,
 * so the password in it is plain text there.
 */
public class User extends Base {

	private static final long serialVersionUID = 1L;

	public String error;
	public String error_info;

	private String userName;
	private String pass;
	private String token;
	private String usertype;
	private String masteruser;
	private String checkmessage;
	private String nickname;
	private String sex;
	private String family;
	private String province;
	private String city;
	private String document_type;
	private String document_number;
	private String address;
	private String zip;
	private String phone;
	private String mobile;
	private String email;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getMasteruser() {
		return masteruser;
	}

	public String getCheckmessage() {
		return checkmessage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDocument_type(String document_type) {
		this.document_type = document_type;
	}

	public void setDocument_number(String document_number) {
		this.document_number = document_number;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
