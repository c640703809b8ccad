/*
 * Per-organization counts of new, in-process and finished items, with identifiers, organization
 * name and two time strings.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class LatentCountOrgInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String id;
	public String orgId;
	public int newCount;
	public int processCount;
	public int  finishedCount;
	public String createTime;
	public String time;
	public String orgName;
}
