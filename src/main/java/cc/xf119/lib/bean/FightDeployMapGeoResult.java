/*
 * Pairs the BaseResult fields with a flat list of GeoInfo points as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class FightDeployMapGeoResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	public ArrayList<GeoInfo> body;
}
