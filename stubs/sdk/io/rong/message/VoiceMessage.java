// Stand-in for RongCloud's io.rong.message.VoiceMessage (the app only tests for this type; no media is carried here).
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Encodes nothing and the byte[] constructor drops its data, unlike RongCloud's VoiceMessage,
 * which encodes its fields as JSON.
 */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends MessageContent {

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
