/*
 * Wraps a list of SearchConditionInfo as body, with untyped listTotal and listStart values.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class SearchConditionListResult extends BaseResult{

	public ArrayList<SearchConditionInfo> body;
	
	public Object listTotal;
	public Object listStart;
}
