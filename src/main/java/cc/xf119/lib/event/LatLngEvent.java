/*
 * Carries a latitude and longitude as strings rather than parsed numbers.
 */
package cc.xf119.lib.event;

public class LatLngEvent {
	
	public String lat;
	public String lng;
	
	public LatLngEvent(String lat,String lng) {
		super();
		this.lat = lat;
		this.lng = lng;
	}

}
