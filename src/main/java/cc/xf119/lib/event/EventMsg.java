/*
 * Holds one message with its user id and time, all as strings. The no-argument constructor leaves
 * all three null.
 */
package cc.xf119.lib.event;

public class EventMsg {
	public String userId;
	public String time;
	public String msg;
	
	public EventMsg() {
		super();
	}

	public EventMsg(String userId, String time, String msg) {
		super();
		this.userId = userId;
		this.time = time;
		this.msg = msg;
	}
	

}
