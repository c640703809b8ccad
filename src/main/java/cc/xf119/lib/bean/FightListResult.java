/*
 * Pairs the BaseResult fields with a list of FightInfo events as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class FightListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<FightInfo> body;
}
