/*
 * Carries on/off flags for five map layers: people, hydrants, other water, buildings and cars. The
 * no-argument constructor leaves all five false.
 */
package cc.xf119.lib.event;

public class LayerEvent {
	
	public boolean showPerson;
	public boolean showHyd;
	public boolean showWater;
	public boolean showBuild;
	public boolean showCar;
	
	public LayerEvent() {
		super();
	}

	/**
	 * Sets four of the flags. showCar is not a parameter and stays false unless it is assigned
	 * directly.
	 */
	public LayerEvent(boolean showPerson, boolean showHyd, boolean showWater,
			boolean showBuild) {
		super();
		this.showPerson = showPerson;
		this.showHyd = showHyd;
		this.showWater = showWater;
		this.showBuild = showBuild;
	}
	
	
	

}
