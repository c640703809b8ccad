/*
 * Serializable data holder of five public strings; each is one item of a DutyListResult body.
 */
package cc.xf119.lib.act.home.equipment.bean;

import java.io.Serializable;

public class DutyInfo implements Serializable {
    public String locationcode;
    public String locationname;
    public String qtyonhand;
    public String skucode;
    public String warehousename;

}
