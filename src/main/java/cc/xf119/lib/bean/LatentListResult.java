/*
 * Pairs the BaseResult fields with a list of LatentInfo items as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class LatentListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<LatentInfo> body;
}
