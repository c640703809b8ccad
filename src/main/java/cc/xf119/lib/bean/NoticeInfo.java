/*
 * Holds one notification: its content and summary, a format type choosing text or link, an action,
 * a picture, a read flag and an owner.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class NoticeInfo implements Serializable {

    public String content;// (資訊內容)
    public String summary;// (摘要)
    public String type; // (訊息內容格式(文字/連結)，text、link)
    public String action; // (動作連結)

    public String picUrl;
    public String createTime; // (創建時間)


    public String id; // (UUID)
    public String userId; // (使用者id)
    public boolean readOrNot;

}
