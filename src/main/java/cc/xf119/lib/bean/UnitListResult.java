/*
 * Response wrapper that extends BaseResult and carries a list of UnitInfo as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class UnitListResult extends BaseResult{
	
	private static final long serialVersionUID = 1L;
	public ArrayList<UnitInfo> body;
}
