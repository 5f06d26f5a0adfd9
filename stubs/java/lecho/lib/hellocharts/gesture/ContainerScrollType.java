// Stands in for HelloCharts' ContainerScrollType (lecho.lib.hellocharts): the direction in which
// the chart's container may scroll. Small replacement written from the app's calls.
package lecho.lib.hellocharts.gesture;

public enum ContainerScrollType {
    /**
     * HelloCharts also defines VERTICAL.
     */
    HORIZONTAL
}
