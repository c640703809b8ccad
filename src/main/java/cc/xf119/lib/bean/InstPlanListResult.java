/*
 * Pairs the BaseResult fields with a list of InstPlanInfo plans as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class InstPlanListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<InstPlanInfo> body;
}
