/*
 * Serializable chemical entry that mirrors UnitDangerBean but holds medias as plain strings and
 * has no nested chemical object.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitDangerJsonBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String chemicalId;
	public String content;
	public String amount;
	public String unit;
	public String location;
	public ArrayList<String> medias;
	public String enterpriseId;
	public String pic;
	
	public UnitDangerJsonBean(){}
	
	/**
	 * Sets six fields from the arguments, in an order that differs from the declaration order;
	 * medias and pic stay null.
	 */
	public UnitDangerJsonBean(String enterpriseId, String chemicalId,
			String amount, String unit, String location, String content) {
		this.enterpriseId = enterpriseId;
		this.chemicalId = chemicalId;
		this.amount = amount;
		this.unit = unit;
		this.location = location;
		this.content = content;
	}
}
