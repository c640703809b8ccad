/*
 * Holds the fields of an event card: text, coordinates as strings, a time string, an actionArd
 * value that the providers open on tap, and a list of name/value rows. Gson fills it from the
 * message JSON by field name, and Parcelable lets it travel inside EventMessage.
 */
package cc.xf119.lib.act.msg.RongCloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RCMsgBean implements Parcelable {

    public String eventId;
    public String title;
    public String details;
    public String lat;
    public String lng;
    /**
     * The time is kept as a string, and the providers format it through BaseUtil.getTimeStr.
     */
    public String time;
    public String actionArd;
    public String content;


    public List<RCMsgItemBean> items;

    public RCMsgBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventId);
        dest.writeString(this.title);
        dest.writeString(this.details);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.time);
        dest.writeString(this.actionArd);
        dest.writeString(this.content);
        // A null list is written with a length of -1, and createTypedArrayList turns that back
        // into null.
        dest.writeTypedList(this.items);
    }


    protected RCMsgBean(Parcel in) {
        this.eventId = in.readString();
        this.title = in.readString();
        this.details = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.time = in.readString();
        this.actionArd = in.readString();
        this.content = in.readString();
        this.items = in.createTypedArrayList(RCMsgItemBean.CREATOR);
    }

    public static final Parcelable.Creator<RCMsgBean> CREATOR = new Parcelable.Creator<RCMsgBean>() {
        @Override
        public RCMsgBean createFromParcel(Parcel source) {
            return new RCMsgBean(source);
        }

        @Override
        public RCMsgBean[] newArray(int size) {
            return new RCMsgBean[size];
        }
    };
}
