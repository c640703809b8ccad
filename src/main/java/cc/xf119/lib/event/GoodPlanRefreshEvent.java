/*
 * Event with no fields. Its arrival is the whole signal.
 */
package cc.xf119.lib.event;

public class GoodPlanRefreshEvent {

	public GoodPlanRefreshEvent() {
		super();
	}

}
