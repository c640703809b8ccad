/*
 * Binds each recording to a row with a thumbnail, start time and duration. ImageHelper loads the
 * thumbnail asynchronously. The image view's tag carries the URL, so a result that arrives after
 * the row has been bound to another recording is dropped.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.libs.lechange.business.entity.RecordInfo;
import cc.xf119.lib.libs.lechange.business.util.ImageHelper;

import java.util.List;

/**
 * 乐橙盒子录像
 */
public class LCRecordListAdapter extends SimpleAdapter<RecordInfo> {

    public LCRecordListAdapter(Context context, List<RecordInfo> list) {
        super(context, R.layout.lc_record_list_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int pos, RecordInfo bean) {
        if (bean != null) {
            // Set on every bind, even when the URL is empty. A load still pending for the row's
            // former recording then fails the tag check.
            holder.getImageView(R.id.lc_record_iv_icon).setTag(bean.getBackgroudImgUrl());
            if (!TextUtils.isEmpty(bean.getBackgroudImgUrl())) {
                // The image arrives through the Handler. It is applied only when msg.what equals
                // this URL's hashCode, a drawable is attached and the view still shows this URL.
                // Any other message is ignored.
                ImageHelper.loadCacheImage(bean.getBackgroudImgUrl(), bean.getDeviceId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (bean.getBackgroudImgUrl().hashCode() == msg.what && msg.obj != null
                                && bean.getBackgroudImgUrl().equals(holder.getImageView(R.id.lc_record_iv_icon).getTag())) {
                            holder.getImageView(R.id.lc_record_iv_icon).setImageDrawable((Drawable) msg.obj);
                        }
                    }
                });
            }
            // The numeric start time is turned into a string because getTimeStr takes one.
            // getDatePoor works on both raw times to give the duration text.
            holder.setText(R.id.lc_record_iv_startTime, BaseUtil.getTimeStr(bean.getStartTime() + ""));
            holder.setText(R.id.lc_record_iv_duration, BaseUtil.getDatePoor(bean.getStartTime(), bean.getEndTime()));
        }
    }

}
