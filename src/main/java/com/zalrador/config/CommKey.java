package com.zalrador.config;

/** Intent-extra and preference keys shared by the screens. */
public class CommKey {
	// Intent extras
	public static final String key_data = "key_data";
	public static final String key_type = "key_type";
	public static final String key_userid = "key_userid";

	// preferences
	public static final String key_getuserinfo = "key_getuserinfo";
	public static final String key_bremberpwd = "key_bremberpwd";
	public static final String key_companyid = "key_companyid";
	public static final String key_pwd_qdb = "key_pwd_qdb";
}
