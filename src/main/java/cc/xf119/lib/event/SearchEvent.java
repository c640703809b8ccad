/*
 * Carries one search keyword string.
 */
package cc.xf119.lib.event;

public class SearchEvent {

	public String keyword;

	public SearchEvent(String key) {
		super();
		this.keyword = key;
	}

}
