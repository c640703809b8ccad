// Stand-in for RongCloud's io.rong.message.ImageMessage (the app only tests for this type; no media is carried here).
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Encodes nothing and the byte[] constructor drops its data, unlike RongCloud's ImageMessage,
 * which encodes its fields as JSON.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MessageContent {

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            return new ImageMessage(in.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
