/*
 * ActiveAndroid model stored in table msgCountInfo, keeping per-user counts of notices and chats
 * in three mapped columns.
 */
package cc.xf119.lib.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "msgCountInfo")
public class MsgCountInfo extends Model implements Serializable {

    @Column(name = "userId")

    public String userId;
    @Column(name = "noticeCount")
    public int noticeCount;
    @Column(name = "chatCount")
    public int chatCount;

    public MsgCountInfo() {
        super();
    }

    /**
     * Takes chatCount before noticeCount, the reverse of the field order, so callers must pass the
     * two counts in this order.
     */
    public MsgCountInfo(String userId, int chatCount, int noticeCount) {

        this.userId = userId;
        this.noticeCount = noticeCount;
        this.chatCount = chatCount;

    }
}
