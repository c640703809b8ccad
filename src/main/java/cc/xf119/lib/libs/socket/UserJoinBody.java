/*
 * Serializable payload of a user-join socket message: a command, a message text and a GeoInfo.
 */
package cc.xf119.lib.libs.socket;

import cc.xf119.lib.bean.GeoInfo;

import java.io.Serializable;

public class UserJoinBody implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cmd;
	public String message;
	public GeoInfo data;
}
