/*
 * Pairs the BaseResult fields with one GeoIconInfo as its body.
 */
package cc.xf119.lib.bean;

public class GeoIconResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public GeoIconInfo body;
}
