/*
 * Draws the text as usual, then a grid line along the right and bottom edges, so cells placed side
 * by side and stacked show one line between each pair.
 */
package cc.xf119.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn as a table cell: a thin line on its right and bottom edges.
 */
public class MyTableTextView extends TextView {

    private Paint mPaint = new Paint();

    public MyTableTextView(Context context) {
        super(context);
        init();
    }

    public MyTableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(0xffdfdfdf);
        // Stroke width follows screen density and is never below 1 px: density 3 gives 3 px.
        mPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // The lines are drawn at w - 1 and h - 1, so they sit on the last pixel column and row
        // inside the view; drawing after super puts them over the background and text.
        canvas.drawLine(w - 1, 0, w - 1, h, mPaint);
        canvas.drawLine(0, h - 1, w, h - 1, mPaint);
    }
}
