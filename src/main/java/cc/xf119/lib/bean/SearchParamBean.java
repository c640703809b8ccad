/*
 * Search request parameters: a display model chosen from three int constants, plus key, type,
 * geoType and fq strings.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class SearchParamBean implements Serializable{

	public static final int MODEL_MAP = 1;
	public static final int MODEL_NORMAL = 2;
	public static final int MODEL_DETAIL = 3;
	
	/**
	 * The default is always replaced, since the sole constructor assigns model.
	 */
	public int model = MODEL_NORMAL;
	/**
	 * These strings start empty rather than null.
	 */
	public String key = "";
	public String type = "";
	public String geoType = "";
	public String fq = "";
	
	public SearchParamBean(int model) {
		this.model = model;
	}
}
