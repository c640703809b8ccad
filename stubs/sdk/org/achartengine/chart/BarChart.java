// Stands in for achartengine's org.achartengine.chart.BarChart: draws the series as plain bars with Canvas.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class BarChart {

	/**
	 * Only DEFAULT exists and mType is never read, whereas achartengine also has STACKED, which
	 * draws series on top of each other.
	 */
	public enum Type {
		DEFAULT
	}

	/**
	 * The y axis always gets five intervals (six labels), whereas achartengine takes the label
	 * count from the renderer's Y labels setting.
	 */
	private static final int STEPS = 5;

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Type mType;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		mDataset = dataset;
		mRenderer = renderer;
		mType = type;
	}

	/**
	 * No chart title or legend is drawn, unlike achartengine's XY charts, which draw the
	 * renderer's chart title and, by default, a legend.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);

		float text = r.getLabelsTextSize();
		int[] m = r.getMargins();
		float left = x + Math.max(Math.max(0, m[1]), text * 2.5f);
		float right = x + width - Math.max(0, m[3]);
		float top = y + Math.max(0, m[0]) + text * 1.5f;
		float bottom = y + height - Math.max(0, m[2]) - text * 1.5f;
		if (right <= left || bottom <= top) {
			return;
		}

		// axis ranges: the renderer's, or else those of the data
		double xMin = r.getXAxisMin(), xMax = r.getXAxisMax(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		double dxMin = Double.MAX_VALUE, dxMax = -Double.MAX_VALUE, dyMin = 0, dyMax = 0;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dxMin = Math.min(dxMin, series.getX(i));
				dxMax = Math.max(dxMax, series.getX(i));
				dyMin = Math.min(dyMin, series.getY(i));
				dyMax = Math.max(dyMax, series.getY(i));
			}
		}
		if (Double.isNaN(xMin)) xMin = dxMin == Double.MAX_VALUE ? 0 : dxMin - 1;
		if (Double.isNaN(xMax)) xMax = dxMax == -Double.MAX_VALUE ? 1 : dxMax + 1;
		if (Double.isNaN(yMin)) yMin = dyMin;
		if (Double.isNaN(yMax)) yMax = dyMax;
		if (xMax <= xMin) xMax = xMin + 1;
		if (yMax <= yMin) yMax = yMin + 1;
		double sx = (right - left) / (xMax - xMin);
		double sy = (bottom - top) / (yMax - yMin);

		// grid, y labels and axes
		paint.setTextSize(text);
		for (int i = 0; i <= STEPS; i++) {
			double v = yMin + (yMax - yMin) * i / STEPS;
			float py = (float) (bottom - (v - yMin) * sy);
			if (r.isShowGrid()) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(left, py, right, py, paint);
			}
			paint.setColor(r.getYLabelsColor(0));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label(v), left - text / 4, py + text / 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(r.getXLabelsColor());
		for (int i = 0; i < r.getXLabels(); i++) {
			double v = xMin + (xMax - xMin) * i / Math.max(1, r.getXLabels() - 1);
			canvas.drawText(label(v), (float) (left + (v - xMin) * sx), bottom + text * 1.2f, paint);
		}
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			if (e.getKey() >= xMin && e.getKey() <= xMax && e.getValue() != null) {
				canvas.drawText(e.getValue(), (float) (left + (e.getKey() - xMin) * sx), bottom + text * 1.2f, paint);
			}
		}
		paint.setColor(r.getLabelsColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		if (r.getXTitle() != null && r.getXTitle().length() > 0) {
			paint.setTextSize(r.getAxisTitleTextSize());
			canvas.drawText(r.getXTitle(), (left + right) / 2, y + height - 2, paint);
		}
		if (r.getYTitle() != null && r.getYTitle().length() > 0) {
			paint.setTextSize(r.getAxisTitleTextSize());
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(r.getYTitle(), x + 2, y + r.getAxisTitleTextSize(), paint);
		}

		// bars, side by side when there are several series
		int count = mDataset.getSeriesCount();
		float barWidth = (float) (sx / (1 + r.getBarSpacing()) / Math.max(1, count));
		float zeroY = (float) (bottom - (Math.max(yMin, Math.min(0, yMax)) - yMin) * sy);
		for (int s = 0; s < count && r.getSeriesRendererCount() > 0; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s % r.getSeriesRendererCount());
			for (int i = 0; i < series.getItemCount(); i++) {
				double vx = series.getX(i), vy = series.getY(i);
				float cx = (float) (left + (vx - xMin) * sx);
				float bx = cx - barWidth * count / 2 + barWidth * s;
				float py = (float) (bottom - (Math.max(yMin, Math.min(vy, yMax)) - yMin) * sy);
				paint.setColor(sr.getColor());
				canvas.drawRect(Math.max(left, bx), Math.min(py, zeroY), Math.min(right, bx + barWidth), Math.max(py, zeroY), paint);
				if (sr.isDisplayChartValues()) {
					paint.setTextSize(sr.getChartValuesTextSize());
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(label(vy), bx + barWidth / 2, Math.min(py, zeroY) - sr.getChartValuesSpacing(), paint);
				}
			}
		}
	}

	private static String label(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.US, "%.1f", v);
	}
}
