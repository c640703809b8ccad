/*
 * Carries one GeoInfo as its only payload.
 */
package cc.xf119.lib.event;

import cc.xf119.lib.bean.GeoInfo;

public class MapGeoEvent {
	
	public GeoInfo info;

	public MapGeoEvent(GeoInfo info) {
		super();
		this.info = info;
	}

}
