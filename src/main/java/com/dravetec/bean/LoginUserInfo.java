/*
 * Holds the user's id, name, face address, mobile number, sex, company and department. It exposes
 * them through getters only, so nothing in this class changes a value once it is filled.
 */
package com.dravetec.bean;

/** The logged-in user, as the login and register replies give it. */
public class LoginUserInfo {
	private String userid;
	private String name;
	private String faceurl;
	private String mobileno;
	private String sys_company_id;
	private String sys_company_name;
	private String sys_department_name;
	private String sex;

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public String getMobileno() {
		return mobileno;
	}

	public String getSys_company_id() {
		return sys_company_id;
	}

	public String getSys_company_name() {
		return sys_company_name;
	}

	public String getSys_department_name() {
		return sys_department_name;
	}

	public String getSex() {
		return sex;
	}

	@Override
	public String toString() {
		// The text covers only id, name, mobile, and company id and name; face address, sex and
		// department are left out.
		return "LoginUserInfo [userid=" + userid + ", name=" + name + ", mobileno=" + mobileno + ", sys_company_id="
				+ sys_company_id + ", sys_company_name=" + sys_company_name + "]";
	}
}
