/*
 * Serializable bean grouping a user name, pwd, a timeMillis string and a token.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class TokenBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String userName;
	public String pwd;
	public String timeMillis;
	public String token;
	
	/**
	 * The no-argument constructor leaves all four fields null.
	 */
	public TokenBean(){}
	
	public TokenBean(String userName,String pwd,String timeMillis,String token) {
		this.userName = userName;
		this.pwd = pwd;
		this.timeMillis = timeMillis;
		this.token = token;
	}
}
