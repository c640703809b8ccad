// Stand-in for RongCloud's io.rong.message.RichContentMessage (the app only tests for this type; no media is carried here).
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Encodes nothing and the byte[] constructor drops its data, unlike RongCloud's
 * RichContentMessage, which encodes its fields as JSON.
 */
@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RichContentMessage extends MessageContent {

    public RichContentMessage() {
    }

    public RichContentMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel in) {
            return new RichContentMessage(in.createByteArray());
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
