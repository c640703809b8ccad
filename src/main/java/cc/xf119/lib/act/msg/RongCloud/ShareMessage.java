/*
 * Represents a shared item, such as a plan, as a RongCloud message: Android and iOS target page
 * names with their parameters, plus the image URL, title and text of the card. encode serializes
 * the whole object with Gson as UTF-8 JSON and the byte[] constructor parses it back, so the field
 * names are the JSON keys read by CardUtils.openDetail and by other clients. Parceling reuses the
 * same JSON bytes, so both paths carry the same fields.
 */
package cc.xf119.lib.act.msg.RongCloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 分享消息（如分享预案）。_class / param_1 与 ParamInfo 同名，点击时整条消息的 JSON 交给 CardUtils.openDetail 打开详情
 */
@MessageTag(value = "ZZB:ShareMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShareMessage extends MessageContent {

    public String _class;        // Android 详情页类名
    public String param_1;       // Android 详情页参数
    public String classNameIOS;  // iOS 详情页
    public String param1IOS;     // iOS 详情页参数
    public String imageUrl;
    public String title;
    public String content;

    public ShareMessage(String className, String param1, String classNameIOS, String param1IOS, String imageUrl, String title, String content) {
        this._class = className;
        this.param_1 = param1;
        this.classNameIOS = classNameIOS;
        this.param1IOS = param1IOS;
        this.imageUrl = imageUrl;
        this.title = title;
        this.content = content;
    }

    public ShareMessage(byte[] data) {
        try {
            // A constructor cannot replace this, so the JSON is parsed into a temporary instance
            // and its fields are copied over; when parsing fails or yields null, every field stays
            // null.
            ShareMessage m = new Gson().fromJson(new String(data, "UTF-8"), ShareMessage.class);
            if (m != null) {
                _class = m._class;
                param_1 = m.param_1;
                classNameIOS = m.classNameIOS;
                param1IOS = m.param1IOS;
                imageUrl = m.imageUrl;
                title = m.title;
                content = m.content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        try {
            return new Gson().toJson(this).getBytes("UTF-8");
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
        // Writes the encoded JSON as one byte array, which CREATOR reads back with createByteArray
        // and parses again.
        dest.writeByteArray(encode());
    }

    public static final Parcelable.Creator<ShareMessage> CREATOR = new Parcelable.Creator<ShareMessage>() {
        @Override
        public ShareMessage createFromParcel(Parcel source) {
            return new ShareMessage(source.createByteArray());
        }

        @Override
        public ShareMessage[] newArray(int size) {
            return new ShareMessage[size];
        }
    };
}
