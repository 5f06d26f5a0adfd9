// Stands in for HelloCharts' Line (lecho.lib.hellocharts): the points of one line and its colours.
// The point colour follows the line colour until setPointColor sets its own; the hilight colour
// (for points in mode 1) follows the point colour until setPointHilightColor sets it. Small
// replacement written from the app's calls.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.List;

public class Line {
    private final List<PointValue> values;
    /**
     * Lines here start dark grey; HelloCharts starts them at ChartUtils.DEFAULT_COLOR.
     */
    private int color = Color.DKGRAY;
    private Integer pointColor;
    private Integer pointHilightColor;
    private boolean cubic;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getPointColor() {
        return pointColor != null ? pointColor : color;
    }

    public Line setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    public int getPointHilightColor() {
        return pointHilightColor != null ? pointHilightColor : getPointColor();
    }

    public Line setPointHilightColor(int pointHilightColor) {
        this.pointHilightColor = pointHilightColor;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }
}
