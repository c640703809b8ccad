/*
 * Draws three counts as a pie in a square on the left and, to its right, one legend row per count
 * with its rounded share of the total. setData clamps and stores the counts and invalidates;
 * onDraw rebuilds all geometry from the current size on each pass, reusing one Paint and one
 * RectF. With a zero total one uncut disc is drawn and every row reads 0%.
 */
package cc.xf119.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie chart of three counts: new, in process and finished hazards, with a legend of their shares.
 */
public class PinChart extends View {

    private static final int[] COLORS = {0xffe53935, 0xffffa726, 0xff43a047};
    private static final String[] NAMES = {"新增", "处理中", "已完成"};

    private int[] mValues = new int[3];
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private float mDensity;

    public PinChart(Context context) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public PinChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setData(int newCount, int processCount, int finishedCount) {
        // Negative inputs become 0 so no sweep angle is negative; setData(-2, 3, 1) stores {0, 3,
        // 1}.
        mValues = new int[]{Math.max(0, newCount), Math.max(0, processCount), Math.max(0, finishedCount)};
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (180 * mDensity);
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? def * 2 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = mValues[0] + mValues[1] + mValues[2];
        float pad = 10 * mDensity;
        // The pie must fit half the width and the full height, less 10dp padding on each side: a
        // 360×180 px view at density 1 gives min(180, 180) − 20 = 160.
        float d = Math.min(getWidth() / 2f, getHeight()) - pad * 2;
        // Too small a view draws nothing, legend included.
        if (d <= 0) return;
        mRect.set(pad, (getHeight() - d) / 2, pad + d, (getHeight() + d) / 2);
        mPaint.setStyle(Paint.Style.FILL);
        if (total == 0) {
            mPaint.setColor(0xffdfdfdf);
            canvas.drawOval(mRect, mPaint);
        } else {
            float start = -90;
            for (int i = 0; i < 3; i++) {
                // Slices run clockwise from −90° (twelve o'clock); counts {1, 1, 2} give sweeps of
                // 90, 90 and 180.
                float sweep = 360f * mValues[i] / total;
                mPaint.setColor(COLORS[i]);
                canvas.drawArc(mRect, start, sweep, true, mPaint);
                start += sweep;
            }
        }
        // legend
        mPaint.setTextSize(13 * mDensity);
        float x = mRect.right + pad * 2;
        float y = getHeight() / 2f - 20 * mDensity;
        for (int i = 0; i < 3; i++) {
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(x, y - 10 * mDensity, x + 10 * mDensity, y, mPaint);
            mPaint.setColor(0xff222222);
            // Each share is rounded on its own, so {1, 1, 1} shows 33% three times, summing to 99.
            int percent = total == 0 ? 0 : Math.round(100f * mValues[i] / total);
            canvas.drawText(NAMES[i] + " " + mValues[i] + " (" + percent + "%)", x + 16 * mDensity, y, mPaint);
            y += 24 * mDensity;
        }
    }
}
