/*
 * Pairs the BaseResult fields with a list of InstInfo units as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class InstListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<InstInfo> body;
}
