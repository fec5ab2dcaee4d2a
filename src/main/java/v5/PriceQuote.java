/*
 * Turns a price series into what a widget shows: the latest price, the percent change from first
 * to last and a 0..1 scaled history for drawing. The array is kept as passed, not copied.
 */
package v5;

/** One metal's price series, oldest first, as the widgets show it. */
public final class PriceQuote {
    /** Percent change of the last price against the first. */
    public final double change;
    private final double[] series;

    /** series: at least one price, oldest first. */
    public PriceQuote(double... series) {
        this.series = series;
        double first = series[0];
        // E.g. [100, 102.5] gives 2.5; a first price of 0 gives 0 rather than dividing by zero.
        change = first == 0 ? 0 : (series[series.length - 1] - first) / first * 100;
    }

    public double price() {
        return series[series.length - 1];
    }

    /** The series scaled to 0..1 (min 0, max 1); a flat one is all 0.5. */
    public float[] history() {
        // E.g. [100, 110, 105] gives [0, 1, 0.5].
        double min = series[0], max = series[0];
        for (double v : series) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        float[] points = new float[series.length];
        for (int i = 0; i < series.length; i++) {
            points[i] = max == min ? 0.5f : (float) ((series[i] - min) / (max - min));
        }
        return points;
    }
}
