/*
 * Describes one app version: number, file, type, description, creation time and whether the
 * upgrade can be dismissed. VersionResult carries it.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String versionId;
	public String versionNumber;
	public String versionFile;
	public String versionType;
	public String versionDesc;
	public String createTime;
	public Boolean versionForce; // 当前版本是否强制升级：true,无法关闭升级 false可以关闭升级
}
