/*
 * Response wrapper that extends BaseResult and carries one StrategyInfo as its body.
 */
package cc.xf119.lib.bean;

public class StrategyResult extends BaseResult{

	public StrategyInfo body;
}
