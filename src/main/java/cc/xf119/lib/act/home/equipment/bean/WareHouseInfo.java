/*
 * Serializable holder of one warehouse record, with integer SysNo and type plus a code and a name.
 */
package cc.xf119.lib.act.home.equipment.bean;

import java.io.Serializable;

public class WareHouseInfo implements Serializable {
    public int SysNo;
    public String WareHouseCode;
    public int WareHouseType;
    public String WareHouseName;

}
