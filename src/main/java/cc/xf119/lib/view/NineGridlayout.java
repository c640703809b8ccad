/*
 * setImagesData replaces the children with one CustomImageView per picture and sets mColumns.
 * onMeasure and onLayout then read mColumns to size and place square cells separated by mGap, so
 * setImagesData must run before the next measure for both passes to agree. Each cell's click
 * handler captures the full list and its own item to hand to the viewer.
 */
package cc.xf119.lib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.xf119.lib.act.home.ImageBroseManagerAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to 9 pictures: 4 are shown 2×2, other counts in rows of 3. A tap opens the viewer,
 * or the managing viewer (with removal) when the caller grants the remove right.
 */
public class NineGridlayout extends ViewGroup {

    private static final int MAX = 9;
    /**
     * Space between cells: 4 dp rounded, e.g. 12 px at density 3.
     */
    private int mGap;
    private int mColumns = 3;

    public NineGridlayout(Context context) {
        super(context);
        init();
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mGap = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param hasRemoveRight open ImageBroseManagerAct (which can remove) with type and objectId
     */
    public void setImagesData(List<MediaInfo> list, boolean hasRemoveRight, int type, String objectId) {
        removeAllViews();
        if (list == null || list.isEmpty()) {
            requestLayout();
            return;
        }
        // The viewers receive an ArrayList, so other list types are copied; the viewer pages
        // through the full list, even past nine items.
        final ArrayList<MediaInfo> all = list instanceof ArrayList ? (ArrayList<MediaInfo>) list : new ArrayList<>(list);
        int count = Math.min(all.size(), MAX);
        // Exactly four pictures use two columns; every other count uses three.
        mColumns = count == 4 ? 2 : 3;
        Context context = getContext();
        for (int i = 0; i < count; i++) {
            final MediaInfo mi = all.get(i);
            CustomImageView iv = new CustomImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null item still gets an empty cell, without a click handler, so the remaining
            // pictures keep their positions.
            if (mi != null) {
                // The thumbnail is preferred, and an empty one falls back to the original.
                String thumb = TextUtils.isEmpty(mi.multimediaThumbnail) ? mi.multimediaOriginal : mi.multimediaThumbnail;
                GlideUtils.load43(context, Config.getImageOrVideoPath(thumb, "Android_Image_120_120"), iv);
                iv.setOnClickListener(v -> {
                    if (hasRemoveRight) {
                        ImageBroseManagerAct.show(context, type, objectId, all, mi);
                    } else {
                        BaseUtil.openPicOrVideo(context, new MediaTag(mi, all));
                    }
                });
            }
            addView(iv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        // The cell is always a third of the inner width less two gaps, even with two columns, so a
        // 2×2 grid uses the same cell size as rows of three. At a width of 1080 px, with no
        // padding and a 12 px gap, the cell is 352 px.
        int cell = Math.max(0, (inner - mGap * 2) / 3);
        int count = getChildCount();
        // Ceiling division: five pictures in three columns give two rows, and four in two columns
        // also give two rows, which are 2 × 352 + 12 = 716 px tall.
        int rows = (count + mColumns - 1) / mColumns;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mGap;
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            // Column and row come from the index: with two columns the fourth picture (i = 3) sits
            // at column 1, row 1, with left and top both 364 px using the figures above.
            int left = getPaddingLeft() + (i % mColumns) * (cell + mGap);
            int top = getPaddingTop() + (i / mColumns) * (cell + mGap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
