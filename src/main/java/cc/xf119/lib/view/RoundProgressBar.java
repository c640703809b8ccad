/*
 * Draws a full circular track, then an arc running clockwise from twelve o'clock over the progress
 * share of 360°, then the caller's text with "%" appended in the centre. setProgress and setText
 * each store a value and invalidate, and onDraw recomputes the square from the current size. The
 * text is never derived from the progress, so callers set both.
 */
package cc.xf119.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a 0..100 progress, with a text (the percentage) in its centre.
 */
public class RoundProgressBar extends View {

    private int mProgress;
    private String mText = "";
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private float mDensity;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100 and −5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setText(String text) {
        // A null text draws "%" alone.
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (120 * mDensity);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 8 * mDensity;
        // The stroke straddles the oval's edge, so taking one stroke width off each side keeps the
        // ring inside the view.
        float d = Math.min(getWidth(), getHeight()) - stroke * 2;
        if (d <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mRect.set(cx - d / 2, cy - d / 2, cx + d / 2, cy + d / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xffdfdfdf);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(0xffd32f2f);
        // Progress 25 sweeps 360 × 25 / 100 = 90°.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(20 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xff222222);
        canvas.drawText(mText + "%", cx, cy + 7 * mDensity, mPaint);
    }
}
