/*
 * Serializable record of sixteen public String fields, quantities, prices and dates included. Any
 * parsing or arithmetic on them falls to the code that reads them. Its instances are the items of
 * ZuangBeiResult's body.
 */
package cc.xf119.lib.act.home.equipment.bean;

import java.io.Serializable;

public class ZuangBeiInfo implements Serializable {
    public String SkuCode;
    public String LocationCode;
    public String QtyOnHand;
    public String LotNumber;
    public String WarehouseName;
    public String ProductionDate;
    public String Price;
    public String SysNo;
    public String LocationName;
    public String ExpirationDate;
    public String Status;
    public String ShelfLife;
    public String SupplierName;
    public String Brand;
    public String Style;
    public String ContractNo;
}
