/*
 * Receives an updated media list as a serializable extra and hands it to the activity given at
 * construction. For an InstUpdateAct the list is stored in its instance data, and for a
 * PhotoGridAct it is pushed into the grid adapter. Other activity types ignore it.
 */
package cc.xf119.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.xf119.lib.act.home.PhotoGridAct;
import cc.xf119.lib.act.home.unit.InstUpdateAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.bean.MediaInfo;

import java.util.ArrayList;

public class MediaListChangeReceiver extends BroadcastReceiver {

    public final static String KEY_ACTION = "key_action";
    public final static String KEY_PARAM = "key_param";

    private BaseAct mAct;

    /**
     * With a null activity the field stays null and every broadcast is ignored.
     */
    public MediaListChangeReceiver(BaseAct act) {
        if (act != null) {
            mAct = act;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent != null) {
                // 接受变更过的mediaList刷新视图
                ArrayList<MediaInfo> mMediaInfos = (ArrayList<MediaInfo>) intent
                        .getSerializableExtra(MediaListChangeReceiver.KEY_PARAM);
                // Only a missing extra stops the update, so an empty list still replaces the
                // current one.
                if (mMediaInfos != null && mMediaInfos.size() >= 0) {
                    if (mAct != null) {
                        if (mAct instanceof InstUpdateAct) {
                            InstUpdateAct mInstUpdateAct = (InstUpdateAct) mAct;

                            // Only the data is replaced here. Any redraw is left to the activity.
                            mInstUpdateAct.mInstInfo.medias = mMediaInfos;

                        } else if(mAct instanceof  PhotoGridAct){
                            PhotoGridAct mPhotoGridAct = (PhotoGridAct) mAct;
                            if (mPhotoGridAct.mAdapter != null) {
                                // Skipped while the grid adapter has not been created yet.
                                mPhotoGridAct.mAdapter.setList(mMediaInfos);
                            }
                        }
                    }
                }
        }

    }

}
