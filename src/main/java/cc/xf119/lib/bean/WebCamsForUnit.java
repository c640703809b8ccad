/*
 * Describes one webcam in a building. It ties building, building instance and enterprise ids to
 * the camera's id, name, parameter string, location, cover and LiveInfo channel.
 * WebCameraForUnitListResult carries a list of them.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class WebCamsForUnit implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String buildingId;
	public String buildingInstId;
	public String buildingWebcamId;
	public String buildingWebcamName;
	public String buildingWebcamParam;
	public String buildingWebcamLocation;
	public String buildingWebcamCover;
	public String enterpriseId;
	public LiveInfo channel;

}
