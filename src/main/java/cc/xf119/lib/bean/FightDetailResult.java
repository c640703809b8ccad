/*
 * Pairs the BaseResult fields with one FightInfo event as its body.
 */
package cc.xf119.lib.bean;

public class FightDetailResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public FightInfo body;
}
