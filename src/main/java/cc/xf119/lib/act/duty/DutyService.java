/*
 * Sends the start and stop requests for a duty on behalf of one BaseAct. startDuty posts the task
 * id and starting location, and on a reply with a body it toasts and opens DutyingAct with the new
 * duty id. stopDuty posts the duty id and the end location, then toasts and finishes the activity.
 */
package cc.xf119.lib.act.duty;

import android.widget.Toast;

import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.DutyInfoResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import java.util.HashMap;
import java.util.Map;

public class DutyService {
    /**
     * Used to build request URLs, as the LoadingCallback owner, for toasts and to open or finish
     * screens.
     */
    private BaseAct mAct;

    public DutyService(BaseAct baseAct) {
        mAct = baseAct;
    }

    /**
     * 开始执勤
     */
    public void startDuty(String taskId, String address, String lat, String lng) {
        Map<String, String> map = new HashMap<>();
        // Each field goes through BaseUtil.getStringValue before being sent.
        map.put("taskId", BaseUtil.getStringValue(taskId));
        map.put("origin", BaseUtil.getStringValue(address));
        map.put("originLat", BaseUtil.getStringValue(lat));  //出发地纬度
        map.put("originLng", BaseUtil.getStringValue(lng));  //出发地经度
        OkHttpHelper.getInstance().post(Config.getRealURL(mAct, "%s/fight/duty/start"), map, new LoadingCallback<DutyInfoResult>(mAct, true, null) {
            @Override
            public void success(DutyInfoResult result) {
                // A reply without a body shows no toast and opens no screen.
                if (result != null && result.body != null) {
                    Toast.makeText(mAct, "开始执勤成功！", Toast.LENGTH_SHORT).show();
                    DutyingAct.show(mAct, BaseUtil.getStringValue(result.body.dutyId));
                }
            }
        });
    }

    /**
     * 结束执勤
     */
    public void stopDuty(String dutyId, String address, String lat, String lng) {
        Map<String, String> map = new HashMap<>();
        map.put("dutyId", BaseUtil.getStringValue(dutyId));
        map.put("destination", BaseUtil.getStringValue(address));
        map.put("destinationLat", BaseUtil.getStringValue(lat));  //目的地纬度
        map.put("destinationLng", BaseUtil.getStringValue(lng));  //目的地经度
        // The reply is only a BaseResult; success alone triggers the toast and closes the calling
        // activity.
        OkHttpHelper.getInstance().post(Config.getRealURL(mAct, "%s/fight/duty/stop"), map, new LoadingCallback<BaseResult>(mAct, true, null) {
            @Override
            public void success(BaseResult baseResult) {
                Toast.makeText(mAct, "结束执勤成功！", Toast.LENGTH_SHORT).show();
                mAct.finish();
            }
        });
    }
}
