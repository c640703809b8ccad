/*
 * Pairs the BaseResult fields with a list of FilterInfo entries as its body.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class FilterListResult extends BaseResult {
	public List<FilterInfo> body;
}
