/*
 * Wraps one PushCommonInfo as its only payload.
 */
package cc.xf119.lib.event;

import cc.xf119.lib.bean.PushCommonInfo;

public class PushEvent {
	
	public PushCommonInfo info;
	
	public PushEvent(PushCommonInfo info) {
		super();
		this.info = info;
	}

}
