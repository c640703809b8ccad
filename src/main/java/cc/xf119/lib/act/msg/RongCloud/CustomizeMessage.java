/*
 * Carries an RCMsgBean through the RongCloud message layer under its message tag, counted as
 * unread and stored. On the wire the bean is UTF-8 JSON: encode writes it and the byte[]
 * constructor reads it back. Inside the app it travels as a Parcel holding the bean itself, read
 * back through the protected Parcel constructor via CREATOR.
 */
package cc.xf119.lib.act.msg.RongCloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 自定义卡片消息，内容为 RCMsgBean 的 JSON
 */
@MessageTag(value = "ZZB:CustomizeMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomizeMessage extends MessageContent {

    public RCMsgBean bean;

    public CustomizeMessage() {
    }

    public CustomizeMessage(byte[] data) {
        // If the bytes are not valid JSON for RCMsgBean, the exception is only logged and bean
        // stays null.
        try {
            String jsonStr = new String(data, "UTF-8");
            bean = new Gson().fromJson(jsonStr, RCMsgBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        try {
            return new Gson().toJson(bean).getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bean, flags);
    }

    protected CustomizeMessage(Parcel in) {
        this.bean = in.readParcelable(RCMsgBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {
        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };
}
