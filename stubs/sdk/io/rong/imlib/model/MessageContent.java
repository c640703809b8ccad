// Stand-in for RongCloud's io.rong.imlib.model.MessageContent: base of every message body.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels encode() bytes; the byte[] constructor ignores its data.
 */
public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
