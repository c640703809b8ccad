package cc.xf119.lib.bean;

import java.io.Serializable;

public class PlanInstInfo implements Serializable {
    //JSON布点对象
    /*buildingInstCustom 	可选	关于分类（最多20字）
    buildingInstFatalness 	可选	火灾危险性1-5
    buildingInstLastInspectionTime 	可选	最后检查时间
    buildingInstLocation 	可选	地址（110字以内）
    buildingInstLocationLat 	可选	地理位置Lat
    buildingInstLocationLng 	可选	地理位置Lng
    buildingInstName 	可选	单位名称（最多50个字）
    buildingInstUsage 	可选	使用性质（最多50个字）
    buildingStructure 	可选	建筑结构（最多50个字）
    buildingInstPic 	可选	照片（最多30个字）
    buildingInstState 	*必须	状态（JC-进程，ZC-正常”）
    buildingInstType 	*必须	重点单位：JBXF-具备消防功能单位，ZDDW-重点单位，JBXFHZDDW-既具备消防功能又是重点单位
    enterpriseId 	*必须	单位id
    buildingInstDesc 	可选 	相关说明(250字以内)
    buildingInstId 	*必须	布点id*/


    public String buildingInstId;
    public String buildingInstCustom;
    /**
     * Documented as 1 to 5 but stored as a string, so no range is enforced here.
     */
    public String buildingInstFatalness;
    public String buildingInstLocation;
    public String buildingInstLocationLat;
    public String buildingInstLocationLng;
    public String buildingInstName;
    public String buildingInstUsage;
    public String buildingStructure;
    public String buildingInstPic;
    /**
     * State and type take the short codes listed above; nothing here checks them.
     */
    public String buildingInstState;
    public String buildingInstType;
    public String enterpriseId;
    public String buildingInstLastInspectionTime;
    public String buildingId;
    public String buildingInstDesc;


}
