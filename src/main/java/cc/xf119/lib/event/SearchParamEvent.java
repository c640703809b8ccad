/*
 * Carries one SearchParamBean as its only payload.
 */
package cc.xf119.lib.event;

import cc.xf119.lib.bean.SearchParamBean;

public class SearchParamEvent {

	public SearchParamBean bean;

	public SearchParamEvent(SearchParamBean bean) {
		super();
		this.bean = bean;
	}

}
