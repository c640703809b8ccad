/*
 * Opens driving directions from start to end in whichever installed app handles the baidumap
 * direction URI.
 */
package cc.xf119.lib.libs.baidu.navisdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

/**
 * 导航：交给设备上的地图应用（百度坐标）规划驾车路线
 */
public class BaiduNaviUtil {

    public static void show(Activity activity, LatLng start, LatLng end) {
        // A null activity returns silently; a missing start or end shows a toast and stops.
        if (activity == null) {
            return;
        }
        if (start == null) {
            Toast.makeText(activity, "未获取到当前位置！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (end == null) {
            Toast.makeText(activity, "目的地位置信息缺失！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Points are sent as latitude,longitude with coord_type bd09ll, so both LatLng values must
        // already be in that coordinate system.
        String uri = "baidumap://map/direction?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude + "&coord_type=bd09ll&mode=driving";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With no app to handle the URI, startActivity would throw ActivityNotFoundException, so
        // the user gets a toast instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "未找到可用的导航应用！", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(intent);
    }
}
