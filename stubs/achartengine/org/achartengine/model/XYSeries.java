/* Stand-in for the AChartEngine library (no registry serves it here): a list of (x, y) points. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[]{x, y});
	}

	public void remove(int index) {
		points.remove(index);
	}

	public void clear() {
		points.clear();
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}

	/** Largest y value; -Double.MAX_VALUE when the series is empty. */
	public double getMaxY() {
		double max = -Double.MAX_VALUE;
		for (double[] p : points) max = Math.max(max, p[1]);
		return max;
	}
}
