/*
 * Pairs the BaseResult fields with one InstInfo unit as its body.
 */
package cc.xf119.lib.bean;

public class InstResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public InstInfo body;
}
