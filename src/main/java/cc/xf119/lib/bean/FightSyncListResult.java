/*
 * Pairs the BaseResult fields with one FightSyncBody as its body.
 */
package cc.xf119.lib.bean;

public class FightSyncListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;

	public FightSyncBody body;
}
