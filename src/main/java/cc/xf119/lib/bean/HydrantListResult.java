/*
 * Pairs the BaseResult fields with a list of HydrantInfo hydrants as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class HydrantListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<HydrantInfo> body;
}
