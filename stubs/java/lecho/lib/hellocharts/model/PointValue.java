// Stands in for HelloCharts' PointValue (lecho.lib.hellocharts): one point of a line. setMode(1)
// marks the point as highlighted (drawn in the line's hilight colour), 0 as plain. Small
// replacement written from the app's calls.
package lecho.lib.hellocharts.model;

public class PointValue {
    private final float x;
    private final float y;
    private int mode;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
