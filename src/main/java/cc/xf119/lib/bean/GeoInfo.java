/*
 * Represents one map point both as an ActiveAndroid row in geoInfo and as a Serializable value.
 * equals and hashCode use only geoId, the two coordinates, geoObjectState and iconName. Points
 * that agree on these five fields are interchangeable in sets and maps, even when their titles,
 * names or distances differ.
 */
package cc.xf119.lib.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Arrays;

@Table(name = "geoInfo")
public class GeoInfo extends Model implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "geoId")
	public String geoId;
	
	public String geoCover;

	@Column(name = "geoType")
	public String geoType;
	
	@Column(name = "geoLocationLng")
	public String geoLocationLng;
	
	@Column(name = "geoObjectState")
	public String geoObjectState;
	
	@Column(name = "geoLocationLat")
	public String geoLocationLat;

	@Column(name = "geoTitle")
	public String geoTitle;
	
	@Column(name = "iconName")
	public String iconName;
	
	public String geoLocation;
	

	public String eventTime;
	public int eventLevel;

	public String carName;
	public String carPlateNumber;

	public String realname;
	public String phone;
	public String orgName;
	public int userBusinessState;
	public String carPic;
	
	public String distance;
	
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o instanceof GeoInfo) {
			GeoInfo other = (GeoInfo)o;
			// Example: equal geoId and coordinates but states "1" and "2" make two points unequal,
			// while a differing geoTitle alone leaves them equal.
			res = isEquals(this.geoId, other.geoId) && isEquals(this.geoLocationLat, other.geoLocationLat) && isEquals(this.geoLocationLng, other.geoLocationLng) && isEquals(this.geoObjectState, other.geoObjectState) && isEquals(this.iconName, other.iconName);
		} else {
			res =  super.equals(o);
		}
		return res;
	}
	
	@Override
	public int hashCode() {
		// Hashes exactly the five fields that equals compares, so equal points share a hash.
		return Arrays.hashCode(new Object[] {geoId, geoLocationLat, geoLocationLng, geoObjectState, iconName});
	}
	
	/**
	 * Null-tolerant comparison: two nulls match, a single null never matches, and otherwise
	 * String.equals decides.
	 */
	private boolean isEquals(String source, String dest) {
		if (source == null && dest == null) {
			return true;
		} 
		if ((source == null && dest != null) || (source != null && dest == null)) {
			return false;
		} 
		return source.equals(dest);
	}
	
}
