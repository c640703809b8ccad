package cc.xf119.lib.bean;

import cc.xf119.lib.base.IBaseField;

/**
 * Numbered parameter slots; _class keeps the underscore because class is a reserved word in Java.
 */
public class ParamInfo implements IBaseField{


    public String _class;
    public String param_1;//	domainEvent	事件类型标识
    public String param_2;//	dataType:String
    public String param_3;
    public String param_4;//	buildingInstMessage	事件消息
    public String param_5;//	dataType:String
    public String param_6;//	buildingInstId	视频id
}
