/*
 * Typed result whose body field holds one WaterManagerInfo.
 */
package cc.xf119.lib.bean;

public class WaterManagerResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	
	public WaterManagerInfo body;

}
