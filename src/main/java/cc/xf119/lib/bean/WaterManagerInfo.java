/*
 * Adds subOrgs to an organisation's own water totals: a list of rows with the same count fields,
 * one per sub-organisation.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WaterManagerInfo extends WaterCountOrgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<WaterCountOrgInfo> subOrgs;

}
