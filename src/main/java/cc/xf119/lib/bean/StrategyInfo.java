/*
 * Serializable bean holding a single int strategyStatus, which reads zero unless assigned.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class StrategyInfo implements Serializable{
	
	public int strategyStatus;
}
