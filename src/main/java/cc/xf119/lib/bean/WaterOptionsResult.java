/*
 * Typed result whose body field holds one WaterOptionsInfo.
 */
package cc.xf119.lib.bean;

public class WaterOptionsResult extends BaseResult {
	
private static final long serialVersionUID = 1L;
	
	public WaterOptionsInfo body;
}
