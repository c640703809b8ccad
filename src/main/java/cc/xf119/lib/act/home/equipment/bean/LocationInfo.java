/*
 * Serializable data holder for one location record: a numeric SysNo plus four string codes and
 * names.
 */
package cc.xf119.lib.act.home.equipment.bean;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public int SysNo;
    public String WarehouseCode;
    public String LocationCode;
    public String LocationName;
    public String ZoneCode;

}
