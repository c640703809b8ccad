/*
 * Socket request commands. getCode returns the constant's own name, and each constant carries a
 * Chinese description.
 */
package cc.xf119.lib.libs.socket;

public enum SocketRequestType{
    conn("接入战警，观战模式"),
    join("加入战警"),
    leave("离开战警"),
    move("加入战警后提交实时位置"),

    command("下达命令");

    private String desc;

    private SocketRequestType(String desc) {
        this.desc = desc;
    }

    public String getCode() {
        return this.name();
    }

    public String getDesc() {
        return desc;
    }
}
