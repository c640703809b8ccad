/*
 * Shows one media item's original image in a zoomable PhotoView; the factory method packs the unit
 * id and the item into arguments, which onCreate unpacks before the view is built.
 */
package cc.xf119.lib.act.home.unit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.utils.GlideUtils;

import com.bm.library.PhotoView;

public class UnitPmtFmt extends BaseFmt {

    private String mUnitId;
    private MediaInfo mInfo;

    public static UnitPmtFmt show(String unitId, MediaInfo info) {
        UnitPmtFmt fmt = new UnitPmtFmt();
        Bundle bundle = new Bundle();
        bundle.putString("param_1", unitId);
        bundle.putSerializable("param_2", info);
        fmt.setArguments(bundle);
        return fmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing unit id becomes an empty string, never null.
        mUnitId = getArguments().getString("param_1");
        mUnitId = !TextUtils.isEmpty(mUnitId) ? mUnitId : "";
        mInfo = (MediaInfo) getArguments().getSerializable("param_2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView view = (PhotoView) inflater.inflate(R.layout.unit_pmt_imageview, null);
        // Turns on zooming for the PhotoView before the image is loaded.
        view.enable();
        // With no item the view stays empty.
        if (mInfo != null) {
            GlideUtils.load(getActivity(), Config.getImageOrVideoPath(mInfo.multimediaOriginal), view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
