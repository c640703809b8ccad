/*
 * Push message header; every field name starts with $, which Java allows in identifiers.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class PushBaseInfo implements Serializable {


    public String $action;// (动作连接)
    public String $messageId; // (消息id)
    public String $commend; //(指令操作码)
    public String $remindTo; // (提醒对象：用户id(多个用逗号隔开))
    public boolean $notice; // (是否阅读消息(是否通知)

}
