package cc.xf119.lib.utils;

import android.content.Context;

import cc.xf119.lib.base.BaseUtil;

import com.baidu.mapapi.model.LatLng;

/**
 * 位置上传
 */
@Deprecated
public class UploadLocationUtil {

    /**
     * The body is empty, so calls have no effect.
     */
    @Deprecated
    public static void updateLocation(Context mContext, LatLng location, boolean upAllStatus) {
    }

    /**
     * 计算两点距离，判断是否大于 最小有效 距离移动值(10米)
     *
     * @param lastPoint 上一个记录点
     * @param newPoint  新增记录点
     * @return true: 有效距离
     */
    public boolean isYouXiao(LatLng lastPoint, LatLng newPoint) {
        boolean result = false;
        // getDistance's result is treated as kilometres: 0.012 becomes 12 metres and counts, while
        // 0.009 becomes 9 and does not. Any exception gives false.
        try {
            // 实际距离
            double distance = BaseUtil.getDistance(lastPoint, newPoint);

            //距离如果大于10米则保存 算作有效记录
            if (distance * 1000 > 10) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }
}
