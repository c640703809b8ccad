/*
 * Response wrapper whose body is a LinkedHashMap, so its string pairs iterate in insertion order.
 */
package cc.xf119.lib.bean;

import java.util.LinkedHashMap;

public class TagResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public LinkedHashMap<String, String> body;
}
