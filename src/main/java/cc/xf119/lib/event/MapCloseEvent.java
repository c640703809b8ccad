/*
 * Event with no fields. Only its type carries meaning.
 */
package cc.xf119.lib.event;

public class MapCloseEvent {

	public MapCloseEvent() {
		super();
	}

}
