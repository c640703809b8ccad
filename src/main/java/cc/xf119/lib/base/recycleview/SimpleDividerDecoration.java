/*
 * Item decoration that leaves a fixed gap under every row of a RecyclerView and paints that gap as
 * a solid bar.
 */
package cc.xf119.lib.base.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分隔线：type 1 为 0.3dp 灰线，type 2 为 10dp 宽间隔（同 BaseAct.getLineView / getLineBroadView）
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private int mDividerHeight;
    private Paint mPaint;

    public SimpleDividerDecoration(Context context, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        if (type == 2) {
            // Dips are rounded to pixels: at density 2.0, type 2 gives 10*2+0.5=20.5, which is
            // cast to 20 px. Any type other than 2 takes the thin-line branch.
            mDividerHeight = (int) (10 * density + 0.5f);
            mPaint.setColor(0xfff0f0f0);
        } else {
            // At density 1.0, 0.3dp gives 0.8, which is cast to 0 px, so the height is clamped to
            // at least 1 px.
            mDividerHeight = Math.max(1, (int) (0.3f * density + 0.5f));
            mPaint.setColor(0xffdfdfdf);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each bar starts just below the child's bottom margin and spans the padded width of
            // the list.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mDividerHeight, mPaint);
        }
    }
}
