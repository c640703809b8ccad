// Stands in for achartengine's org.achartengine.GraphicalView: a View that draws its chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;

/**
 * Unlike achartengine's GraphicalView, no touch zoom or pan is handled; it only draws.
 */
public class GraphicalView extends View {

	private final BarChart mChart;
	private final Paint mPaint = new Paint();

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), mPaint);
	}
}
