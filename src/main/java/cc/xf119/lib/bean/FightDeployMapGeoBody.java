/*
 * Bundles a list of Integer numbers with a list of GeoInfo map points.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FightDeployMapGeoBody implements Serializable {

	public List<Integer> numbers;
	public ArrayList<GeoInfo> list;
}
