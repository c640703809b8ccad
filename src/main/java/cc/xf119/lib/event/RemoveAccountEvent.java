/*
 * Identifies the account to remove by its userId alone.
 */
package cc.xf119.lib.event;

public class RemoveAccountEvent {

	public String userId;

	public RemoveAccountEvent(String userId) {
		super();
		this.userId = userId;
	}

}
