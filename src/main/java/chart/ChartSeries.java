/*
 * Collects indexed points and turns them into a curve that can be evaluated over a 0-to-1
 * interval. Points can be added in any order with addPoint or addPointWithData, and those calls
 * also record the type, unit and mode that the curve uses. build sorts the points by index and
 * copies each one into a SplineData at position index/100, then prepares its interpolator and its
 * three-component spline. evaluate passes straight to that SplineData, so it needs a build that
 * saw at least one point, because curve is assigned only there.
 */
package chart;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Indexed points that are built into an interpolated curve.
 */
public abstract class ChartSeries {

    private SplineCurve spline;
    private SplineData curve;


    private String label;
    private int type = 0;
    private String unit = null;
    public int mode = 0;

    /**
     * Kept in insertion order until build sorts it by index; toString lists points in whatever
     * order the list has at that moment.
     */
    ArrayList<Point> points = new ArrayList<Point>();

    public float evaluate(float intervalStart) {
        return (float) curve.evaluate(intervalStart);
    }

    protected void onData(Object data) {

    }

    /**
     * The mode argument is stored as type, and mode2 replaces the public mode unless it is -1.
     * type and unit are overwritten on every call, so the last point added decides them for the
     * whole series.
     */
    public void addPoint(int index, int mode,
                         String unit2, int mode2,
                         float x,
                         float y,
                         float z,
                         float w) {
        points.add(new Point(index,x, y, z, w));
        if(mode2 != -1) {
            this.mode = mode2;
        }
        this.type = mode;
        this.unit = unit2;
    }

    public void addPointWithData(int index, int mode,
                                 String unit2, int mode2,
                                 float x,
                                 float y,
                                 float z,
                                 float w, Object data) {
        points.add(new Point(index,x, y, z, w));
        if(mode2 != -1) {
            this.mode = mode2;
        }
        this.type = mode;
        // The hook runs after the point is stored and type is set, but before unit is updated.
        onData(data);
        this.unit = unit2;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void build(float smoothing) {

        final int npoints = points.size();
        if(npoints == 0) {
            return;
        }
        // Sorting by index makes the positions given to SplineData ascending, since each position
        // is index/100.
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return Integer.compare(o1.index,o2.index);
            }
        });

        double[] splinePos = new double[npoints];
        double[][] splineData = new double[npoints][3];
        int index = 0;

        curve = new SplineData(type,unit,mode, npoints);

        for (Point p : points) {
            float baseX = p.z;
            // z is scaled by 0.01, so z=50 gives 0.5.
            splinePos[index] = baseX * 0.01;
            float baseY = p.w;
            splineData[index][0] = baseY;
            float baseY2 = p.x;
            splineData[index][1] = baseY2;
            float baseY3 = p.y;
            splineData[index][2] = baseY3;
            // Because of setSample's parameter order, heights receive p.z, yValues p.x, wValues
            // p.y and xValues p.w, at position p.index/100; index 25, for example, gives 0.25.
            curve.setSample(index, p.index,p.z, p.x, p.y, p.w);
            index++;
        }
        curve.prepare(smoothing);
        spline = SplineCurve.create(0, splinePos, splineData);
    }

    public boolean isLinear() {
        return mode == 1;
    }


    static class Point {

        int index;
        float z;
        float x;
        float y;
        float w;

        /**
         * Arguments are stored rotated: Point(i, 1, 2, 3, 4) gives x=2, y=3, z=1, w=4.
         */
        public Point(int index, float x,  float y, float z, float w) {
            this.index = index;
            this.x = y;
            this.y = z;
            this.z = x;
            this.w = w;
        }
    }
    static class SplineData {
        float smoothing;
        SplineInterpolator interpolator = new SplineInterpolator();
        int type;
        private final int mode;
        float[] xValues;
        double[] positions;
        float[] heights;
        float[] yValues;
        float[] wValues;
        float[] spareFloats;
        double[] values;
        double[] spare;
        SplineCurve spline;
        private final int zIndex  = 2;
        private final int yIndex = 1;
        private final int xIndex = 0;
        SplineData(int type,String unit, int mode, int npoints) {
            super();
            this.type = type;
            this.mode = mode;
            interpolator.setup(type, unit);
            xValues = new float[npoints];
            positions = new double[npoints];
            heights = new float[npoints];
            spareFloats = new float[npoints];
            yValues = new float[npoints];
            wValues = new float[npoints];
        }

        /**
         * Reads three components, from the spline or, with a single sample, from that sample, and
         * returns first + interpolate(interval, second) * third; components 2, 3 and 4 give 2 +
         * interpolate(interval, 3) * 4. values is allocated in prepare, so prepare must run first.
         */
        public double evaluate(float interval) {
            if(spline != null) {
                spline.fill(interval, values);
            } else {
                values[0] = yValues[0];
                values[1] = wValues[0];
                values[2] = xValues[0];
            }
            return values[0] + interpolator.interpolate(interval, values[1]) * values[2];
        }


        public void setSample(int sample, int index, float x, float y, float w, float z) {
            positions[sample] = (double)index / 100.0;
            heights[sample] = x;
            yValues[sample] = y;
            wValues[sample] = w;
            xValues[sample] = z;
        }

        public void prepare(float smoothing) {
            this.smoothing = smoothing;
            final double[][] splineData = new double[positions.length][3];
            values = new double[xValues.length + 2];
            spare = new double[xValues.length + 2];
            // If the samples do not reach 0 or 1, the interpolator is padded at those ends with
            // the nearest sample's height; positions 0.2 and 0.8 add (0, first height) and (1,
            // last height), both before the loop's own samples.
            if (positions[0] > 0.0) {
                interpolator.addPoint(0, heights[0]);
            }
            if (positions[positions.length - 1] < 1.0) {
                interpolator.addPoint(1, heights[positions.length - 1]);
            }

            for (int index = 0; index < splineData.length; index++) {
                splineData[index][0] = yValues[index];
                splineData[index][1] = wValues[index];
                splineData[index][2] = xValues[index];
                interpolator.addPoint(positions[index], heights[index]);
            }
            interpolator.finish();
            // A spline is built only from two or more positions; with one sample it stays null,
            // and evaluate uses that sample's fixed values.
            if(positions.length > 1) {
                spline = SplineCurve.create(0, positions, splineData);
            } else {
                spline = null;
            }
        }

    }


    @Override
    public String toString() {
        String label = this.label;
        // The pattern prints at most two decimals, so w=3.14159 appears as 3.14; a null label
        // shows up as the text null.
        NumberFormat fmt = new DecimalFormat("##.##");
        for (Point p : points) {
            label += "["+p.index+" , "+fmt.format(p.w)+"] ";
        }
        return label;
    }
}
