/*
 * Like FightDeployMapGeoResult, but its body is a FightDeployMapGeoBody holding numbers beside the
 * points.
 */
package cc.xf119.lib.bean;

public class FightDeployMapGeoResult2 extends BaseResult {

	private static final long serialVersionUID = 1L;
	public FightDeployMapGeoBody body;
}
