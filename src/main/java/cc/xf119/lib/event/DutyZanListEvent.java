/*
 * Carries user ids as one String in userIds, not as a list.
 */
package cc.xf119.lib.event;

public class DutyZanListEvent {

	public String userIds;

	public DutyZanListEvent(String userIds) {
		super();
		this.userIds = userIds;
	}

}
