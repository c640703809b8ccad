/*
 * Typed result whose body field holds a list of WaterInspInfo records.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.water.WaterInspInfo;

import java.util.ArrayList;

public class WaterInspListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public ArrayList<WaterInspInfo> body;

}
