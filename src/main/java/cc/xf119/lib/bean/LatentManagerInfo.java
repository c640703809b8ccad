/*
 * Extends the per-organization counts with the same counts for each sub-organization in subOrgs.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LatentManagerInfo extends LatentCountOrgInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<LatentCountOrgInfo> subOrgs;
}
