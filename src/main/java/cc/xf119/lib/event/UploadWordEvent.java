/*
 * Carries a single file path string.
 */
package cc.xf119.lib.event;

public class UploadWordEvent {

	public String path;

	public UploadWordEvent(String path) {
		super();
		this.path = path;
	}

}
