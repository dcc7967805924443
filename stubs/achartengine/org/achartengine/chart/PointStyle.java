/* Stand-in for the AChartEngine library (no registry serves it here): point marker shapes. */
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * AChartEngine also has X, TRIANGLE, SQUARE and POINT.
	 */
	CIRCLE, DIAMOND
}
