// Stands in for HelloCharts' LineChartOnValueSelectListener (lecho.lib.hellocharts): told by
// LineChartView which point a touch picked. Small replacement written from the app's calls.
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.PointValue;

public interface LineChartOnValueSelectListener {

    /** A touch picked point pointIndex of line lineIndex (indexes into LineChartData's lists). */
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    /** A touch picked no point. */
    void onValueDeselected();
}
