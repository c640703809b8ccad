/*
 * Links one webcam, given by id, name and parameter string, to an objectId and to a LiveInfo
 * channel. UserInfo.webcams holds a list of these.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class WebCamsForMe implements Serializable {

	private static final long serialVersionUID = 1L;

	public String objectId;
	public String webcamId;
	public String webcamName;
	public String webcamParam;
	public LiveInfo channel;

}
