/*
 * Turns text labels on or off for one layer. The type string names the layer using the values
 * listed beside the field.
 */
package cc.xf119.lib.event;

public class LayerTextEvent {

	public String type; // 类型person-人 hyd-消防栓 water-其他水源 build-单位建筑
	public boolean showText;

	public LayerTextEvent() {
		super();
	}

	public LayerTextEvent(String type, boolean showText) {
		super();
		this.type = type;
		this.showText = showText;
	}
	
	

}
