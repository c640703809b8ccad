/*
 * ActiveAndroid model persisted as rows of the SearchConditionInfo table with term, type and
 * typeName columns.
 */
package cc.xf119.lib.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "SearchConditionInfo")
public class SearchConditionInfo extends Model implements Serializable{
	
	/**
	 * No-argument constructor lets ActiveAndroid build instances when loading rows.
	 */
	public SearchConditionInfo(){}
	
	/**
	 * typeName is left null by this constructor.
	 */
	public SearchConditionInfo(String term,String type){
		this.term = term;
		this.type = type;
	}
	
	@Column(name = "term")
	public String term;
	@Column(name = "type")
	public String type;
	@Column(name = "typeName")
	public String typeName;
}
