/*
 * Typed result whose body field holds one WaterInfo.
 */
package cc.xf119.lib.bean;

public class WaterDetailResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public WaterInfo body;

}
