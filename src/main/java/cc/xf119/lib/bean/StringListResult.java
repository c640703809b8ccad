/*
 * Response wrapper that extends BaseResult and carries a list of strings as its body.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class StringListResult extends BaseResult{
	private static final long serialVersionUID = 1L;

	public List<String> body;
}
