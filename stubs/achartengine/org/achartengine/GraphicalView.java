/* Stand-in for the AChartEngine library (no registry serves it here): a view drawing a line chart. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private static final float POINT_RADIUS = 4;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] m = renderer.getMargins();
		float titleSize = renderer.getAxisTitleTextSize();
		String xTitle = renderer.getXTitle(), yTitle = renderer.getYTitle();
		boolean hasX = xTitle != null && xTitle.length() > 0, hasY = yTitle != null && yTitle.length() > 0;
		// Plot area: the view minus the margins, minus room for the axis titles.
		float left = m[1] + (hasY ? titleSize : 0), top = m[0];
		float right = getWidth() - m[3], bottom = getHeight() - m[2] - (hasX ? titleSize : 0);
		if (right <= left || bottom <= top) return;

		double[] r = renderer.getRange();
		double w = r[1] - r[0], h = r[3] - r[2];
		if (w == 0) w = 1; // zero-width range: avoid dividing by zero
		if (h == 0) h = 1;

		paint.setTextAlign(Paint.Align.LEFT);
		if (renderer.isShowGrid()) {
			int n = renderer.getYLabels() > 0 ? renderer.getYLabels() : 5;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(renderer.getGridColor());
			for (int i = 0; i <= n; i++) {
				float y = bottom - i * (bottom - top) / n;
				canvas.drawLine(left, y, right, y, paint);
			}
			for (int i = 0; i <= 5; i++) {
				float x = left + i * (right - left) / 5;
				canvas.drawLine(x, top, x, bottom, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFCCCCCC);
		// No x-axis number labels and no legend are drawn, while AChartEngine draws both by
		// default.
		int labels = renderer.getYLabels();
		if (labels > 0) { // number labels on the y axis, drawn inside the plot area
			paint.setTextSize(renderer.getLabelsTextSize());
			for (int i = 0; i <= labels; i++) {
				float y = bottom - i * (bottom - top) / labels;
				canvas.drawText(String.valueOf(Math.round(r[2] + (r[3] - r[2]) * i / labels)), left + 2, y - 2, paint);
			}
		}
		paint.setTextSize(titleSize);
		paint.setTextAlign(Paint.Align.CENTER);
		if (hasX) canvas.drawText(xTitle, (left + right) / 2, bottom + titleSize - paint.descent(), paint);
		if (hasY) {
			float x = m[1] + titleSize - paint.descent(), y = (top + bottom) / 2;
			canvas.save();
			canvas.rotate(-90, x, y);
			canvas.drawText(yTitle, x, y, paint);
			canvas.restore();
		}

		canvas.save();
		canvas.clipRect(left - POINT_RADIUS, top - POINT_RADIUS, right + POINT_RADIUS, bottom + POINT_RADIUS);
		paint.setStrokeWidth(2);
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = renderer.getSeriesRendererAt(s);
			int n = series.getItemCount();
			float[] xs = new float[n], ys = new float[n];
			Path line = new Path();
			for (int i = 0; i < n; i++) {
				xs[i] = left + (float) ((series.getX(i) - r[0]) / w) * (right - left);
				ys[i] = bottom - (float) ((series.getY(i) - r[2]) / h) * (bottom - top);
				if (i == 0) line.moveTo(xs[i], ys[i]);
				else line.lineTo(xs[i], ys[i]);
			}
			paint.setColor(sr.getColor());
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(line, paint);
			if (sr.getPointStyle() == null) continue;
			paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < n; i++) {
				if (sr.getPointStyle() == PointStyle.CIRCLE) {
					canvas.drawCircle(xs[i], ys[i], POINT_RADIUS, paint);
				} else {
					Path d = new Path();
					d.moveTo(xs[i], ys[i] - POINT_RADIUS);
					d.lineTo(xs[i] + POINT_RADIUS, ys[i]);
					d.lineTo(xs[i], ys[i] + POINT_RADIUS);
					d.lineTo(xs[i] - POINT_RADIUS, ys[i]);
					d.close();
					canvas.drawPath(d, paint);
				}
			}
		}
		canvas.restore();
	}
}
