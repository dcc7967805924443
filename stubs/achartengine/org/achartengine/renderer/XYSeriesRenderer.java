/* Stand-in for the AChartEngine library (no registry serves it here): how one series is drawn. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	/**
	 * AChartEngine defaults this to PointStyle.POINT, not null.
	 */
	private PointStyle pointStyle; // null: line only, no point markers
	private boolean fillPoints;
	private int color = 0xFFFFFFFF;

	public void setPointStyle(PointStyle style) { pointStyle = style; }
	public PointStyle getPointStyle() { return pointStyle; }
	public void setFillPoints(boolean fill) { fillPoints = fill; }
	public boolean isFillPoints() { return fillPoints; }
	public void setColor(int c) { color = c; }
	public int getColor() { return color; }
}
