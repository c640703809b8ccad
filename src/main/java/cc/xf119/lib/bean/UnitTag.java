/*
 * Serializable tag with id, key and name strings, linked to an enterprise and a building by id.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class UnitTag implements Serializable{

	private static final long serialVersionUID = 1L;
	public String tagId;
	public String tagKey;
	public String tagName;
	public String enterpriseId;
	public String buildingId;
}
