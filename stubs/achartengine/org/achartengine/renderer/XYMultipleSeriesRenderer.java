/* Stand-in for the AChartEngine library (no registry serves it here): settings of one chart. */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private int[] margins = {20, 30, 10, 20}; // top, left, bottom, right
	private double[] initialRange = {0, 1, 0, 1}; // minX, maxX, minY, maxY
	private double[] range; // null until setRange / setYAxisMin / setYAxisMax
	private String xTitle = "", yTitle = "";
	private int yLabels = 5;
	private float axisTitleTextSize = 12, labelsTextSize = 10;
	private boolean showGrid;
	private int gridColor = 0xFF333333;

	// Unneeded behaviour: accepted and ignored.
	public void setSelectableBuffer(int buffer) { }
	public void setLegendTextSize(float size) { }
	/**
	 * The view here handles no touch, so the chart never pans or zooms, unlike AChartEngine, where
	 * these enable dragging and pinching.
	 */
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean x, boolean y) { }

	public void setMargins(int[] m) { margins = m.clone(); }
	public int[] getMargins() { return margins; }
	public void setInitialRange(double[] r) { initialRange = r.clone(); }
	public void setRange(double[] r) { range = r.clone(); }

	/** The range last given to setRange, else the initial range. */
	public double[] getRange() { return range != null ? range : initialRange; }

	public void setYAxisMin(double min) {
		if (range == null) range = initialRange.clone();
		range[2] = min;
	}

	public void setYAxisMax(double max) {
		if (range == null) range = initialRange.clone();
		range[3] = max;
	}

	public void setXTitle(String t) { xTitle = t; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String t) { yTitle = t; }
	public String getYTitle() { return yTitle; }
	public void setYLabels(int n) { yLabels = n; }
	public int getYLabels() { return yLabels; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowGrid() { return showGrid; }
	public void setGridColor(int c) { gridColor = c; }
	public int getGridColor() { return gridColor; }

	public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
}
