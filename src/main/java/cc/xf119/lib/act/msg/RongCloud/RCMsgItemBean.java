/*
 * Holds one labelled row of an event card, with name, value and color strings; the providers show
 * it as name：value.
 */
package cc.xf119.lib.act.msg.RongCloud;

import android.os.Parcel;
import android.os.Parcelable;

public class RCMsgItemBean implements Parcelable {

    public String name;
    public String value;
    public String color;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.color);
    }

    public RCMsgItemBean() {
    }

    protected RCMsgItemBean(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.color = in.readString();
    }

    /**
     * RCMsgBean's createTypedArrayList uses this creator to rebuild its items list.
     */
    public static final Parcelable.Creator<RCMsgItemBean> CREATOR = new Parcelable.Creator<RCMsgItemBean>() {
        @Override
        public RCMsgItemBean createFromParcel(Parcel source) {
            return new RCMsgItemBean(source);
        }

        @Override
        public RCMsgItemBean[] newArray(int size) {
            return new RCMsgItemBean[size];
        }
    };
}
