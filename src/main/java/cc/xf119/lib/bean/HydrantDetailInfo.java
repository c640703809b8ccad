/*
 * Extends HydrantInfo by adding the list of HydrantInspectionInfo records kept alongside the
 * hydrant's own fields.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.water.HydrantInspectionInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消防栓
 *
 */
public class HydrantDetailInfo extends HydrantInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<HydrantInspectionInfo> inspections;
}
