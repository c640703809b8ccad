/*
 * Pairs the BaseResult fields with a list of InstInspInfo records as its body.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.unit.InstInspInfo;

import java.util.ArrayList;

public class InstInspListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<InstInspInfo> body;
}
