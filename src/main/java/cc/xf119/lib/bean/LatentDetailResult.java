/*
 * Pairs the BaseResult fields with one LatentInfo as its body.
 */
package cc.xf119.lib.bean;

public class LatentDetailResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public LatentInfo body;
}
