/*
 * Carries an RCMsgBean as RongCloud message content. Incoming payload bytes are read as UTF-8 JSON
 * into the bean, and the bean travels as a nested Parcelable when the message is parcelled.
 */
package cc.xf119.lib.act.msg.RongCloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Sender and receiver must use the same tag string. The flags mark the message as stored and
 * counted as unread.
 */
@MessageTag(value = "ZZB:EventMsg", flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
public class EventMessage extends MessageContent {

    public RCMsgBean bean;

    public EventMessage(){}

    /**
     * If decoding fails, the exception is printed and bean stays null, which
     * EventMessageItemProvider checks before binding.
     */
    public EventMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            Gson gson = new Gson();
            bean = gson.fromJson(jsonStr, RCMsgBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bean, flags);
    }

    /**
     * Reads back the single bean written by writeToParcel, using RCMsgBean's class loader.
     */
    protected EventMessage(Parcel in) {
        this.bean = in.readParcelable(RCMsgBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<EventMessage> CREATOR = new Parcelable.Creator<EventMessage>() {
        @Override
        public EventMessage createFromParcel(Parcel source) {
            return new EventMessage(source);
        }

        @Override
        public EventMessage[] newArray(int size) {
            return new EventMessage[size];
        }
    };
}
