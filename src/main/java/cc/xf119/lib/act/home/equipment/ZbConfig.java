/*
 * Collects the inventory service's request URL templates as format strings; callers fill each %s
 * slot in order with String.format, so a template's slot order must match its callers' argument
 * order.
 */
package cc.xf119.lib.act.home.equipment;

public class ZbConfig {

    public static final String ZB_ROWS = "10";
    /**
     * Base prefix joined onto each template below when the class loads, so changing it changes
     * every request URL at once.
     */
    public static final String ZB_URL = "http://wms.warehouse.example:3000/API/WMSAPI/";

    // 查询仓库
    public static final String URL_GET_WARE_HOUSE = ZB_URL + "GetWareHouse?Rows=10&Page=%s";

    // 查询分区
    // WareHouseCode 仓库编号
    public static final String URL_GET_ZONE = ZB_URL + "GetZone?Rows=10&Page=%s&Code=%s";

    // 查询库存明细
    // warehousecode 仓库编号
    public static final String URL_GET_INVE_SUM = ZB_URL + "GetInveSum?Rows=10&Warehousecode=%s&Code=%s&ZoneType=%s&Page=%s";

    // 查询库位
    public static final String URL_GET_LOCATE = ZB_URL + "GetLocate?Rows=10&Code=0&Warehousecode=%s&ZoneType=%s&Page=%s";

    // 按照条件查询库存
    // locationcode 存储位置编号
    // warehousecode 仓库编号
    // code 装备批号
    public static final String URL_GET_INVE = ZB_URL + "GetInve?Rows=10&Page=1&Warehousecode=%s&locationcode=%s&code=%s";

    // 通过批号查询库存
    // code 装备批号
    public static final String URL_QUERY_INVE = ZB_URL + "QueryInventory?rows=10&code=%s&page=%s";

}
