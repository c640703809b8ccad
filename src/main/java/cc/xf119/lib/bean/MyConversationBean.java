/*
 * Identifies a conversation by its IM conversation type and a userId, with a display name and an
 * image URL.
 */
package cc.xf119.lib.bean;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;

public class MyConversationBean implements Serializable {

    public Conversation.ConversationType type;
    public String userId;
    public String userName;
    public String imageUrl;

    public MyConversationBean(){

    }
    public MyConversationBean(Conversation.ConversationType type,String userId) {
        this.type=type;
        this.userId=userId;
    }

    /**
     * Compares userId only and ignores type, so two entries with different types but the same
     * userId are equal; any other object falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof MyConversationBean) {
            MyConversationBean info = (MyConversationBean) obj;
            return this.userId.equals(info.userId);
        }
        return super.equals(obj);
    }
}
