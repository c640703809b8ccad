/*
 * Serializable chemical entry for an enterprise: amount, unit, location, content and picture
 * strings, a MediaInfo list, and the nested DangerBean it refers to by chemicalId.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitDangerBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String chemicalId;
	public String content;
	public String amount;
	public String unit;
	public String location;
	public ArrayList<MediaInfo> medias;
	public String enterpriseId;
	public String pic;
	
	public DangerBean chemical;
}
