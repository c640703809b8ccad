/*
 * Describes one nearby map object with its title, type, cover, location, icon and owning org or
 * enterprise. Its identity is reduced to geoId, so sets and lists treat two objects with the same
 * geoId as one, whatever their other fields.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class AroundInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String geoId;
    public String geoTitle;
    public String geoType;
    public String geoCover;
    public String geoLocation;
    public String geoMapLevel;
    public String distance;
    public String geoGeohash;
    public String userBusinessState;

    public String orgId;
    public String enterpriseId;

    public String geoLocationLat;
    public String geoLocationLng;
    public String icon;

    public String geoExt;

    public String iconName;
    public String geoState;

    public AroundInfo(){

    }
    /**
     * Sets only id, title, type, icon and the lat/lng pair; every other field stays null.
     */
    public AroundInfo(String geoId, String geoTitle, String geoType, String icon, String lat, String lng){
        this.geoId = geoId;
        this.geoTitle = geoTitle;
        this.geoType = geoType;
        this.icon = icon;
        this.geoLocationLat = lat;
        this.geoLocationLng = lng;
    }

    /**
     * For an AroundInfo argument, the result is just geoId string equality. For any other
     * argument, including null, it falls back to Object.equals.
     */
    @Override
    /**同一标志的物资比较*/
    public boolean equals(Object o)
    {
        boolean result = false;
        if((o instanceof AroundInfo))
        {
            result = geoId.equals(((AroundInfo)o).geoId);
        }
        else
        {
            result = super.equals(o);
        }
        return result;
    }

    /**
     * Hashes geoId alone to stay consistent with equals; a null geoId hashes to 0.
     */
    @Override
    public int hashCode()
    {
        return geoId == null ? 0 : geoId.hashCode();
    }
}
