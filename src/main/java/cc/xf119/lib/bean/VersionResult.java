/*
 * Typed result whose body field holds one VersionInfo.
 */
package cc.xf119.lib.bean;

public class VersionResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	
	public VersionInfo body;

}
