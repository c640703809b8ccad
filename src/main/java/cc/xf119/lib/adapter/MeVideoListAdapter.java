/*
 * Shows the user's WebCamsForMe entries in a SimpleAdapter list, with a name, a parameter string
 * and two image buttons per row. The preview button starts playback through LeChangeUtil, and the
 * edit button opens MeVideoAddAct with the row's bean.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.act.me.MeVideoAddAct;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.WebCamsForMe;
import cc.xf119.lib.utils.LeChangeUtil;

import java.util.List;

public class MeVideoListAdapter extends SimpleAdapter<WebCamsForMe> {

    public MeVideoListAdapter(Context context, List<WebCamsForMe> list) {
        super(context, R.layout.me_video_list_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, final WebCamsForMe bean) {
        // A null bean leaves the row unbound, including its old click listeners.
        if (bean != null) {
            holder.setText(R.id.mvli_tv_name, bean.webcamName);
            holder.setText(R.id.mvli_tv_param, bean.webcamParam);
            holder.getImageView(R.id.mvli_iv_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is attempted only when webcamParam holds text; an empty parameter
                    // makes the preview tap do nothing.
                    if (!TextUtils.isEmpty(bean.webcamParam)) {
                        LeChangeUtil.startPlay(mContext, bean.webcamParam, bean.webcamName);
                    }
                }
            });
            holder.getImageView(R.id.mvli_iv_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑
                    MeVideoAddAct.show(mContext, bean);
                }
            });
        }
    }

}
