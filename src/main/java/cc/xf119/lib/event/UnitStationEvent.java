/*
 * Carries a single isFireStation flag, which defaults to false.
 */
package cc.xf119.lib.event;

public class UnitStationEvent {

	public boolean isFireStation = false;

	public UnitStationEvent(boolean isFireStation) {
		super();
		this.isFireStation = isFireStation;
	}

}
