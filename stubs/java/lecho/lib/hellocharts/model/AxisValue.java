// Stands in for HelloCharts' AxisValue (lecho.lib.hellocharts): a position on an axis and the
// label shown there (the value itself when no label is set). Small replacement written from the
// app's calls.
package lecho.lib.hellocharts.model;

public class AxisValue {
    private final float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
