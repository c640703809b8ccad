// Stands in for achartengine's org.achartengine.chart.PointStyle (how the points of a series are marked).
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
