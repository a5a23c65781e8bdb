package edu.lormedex.sdb.common;

/**
 * A flat sequence of data values, read in any of the five types.  A fill array that is large
 * enough receives the values and is returned; otherwise a new array is.
 */
public class Values {
    private final double[] values;

    public Values(double[] values) {
        this.values = values;
    }

    public double[] getDoubles() {
        return getDoubles(null);
    }

    public double[] getDoubles(double[] fill) {
        double[] r = fill != null && fill.length >= values.length ? fill : new double[values.length];
        System.arraycopy(values, 0, r, 0, values.length);
        return r;
    }

    public float[] getFloats() {
        return getFloats(null);
    }

    public float[] getFloats(float[] fill) {
        float[] r = fill != null && fill.length >= values.length ? fill : new float[values.length];
        for (int i = 0; i < values.length; i++)
            r[i] = (float) values[i];
        return r;
    }

    public int[] getInts() {
        return getInts(null);
    }

    public int[] getInts(int[] fill) {
        int[] r = fill != null && fill.length >= values.length ? fill : new int[values.length];
        for (int i = 0; i < values.length; i++)
            r[i] = (int) values[i];
        return r;
    }

    public short[] getShorts() {
        return getShorts(null);
    }

    public short[] getShorts(short[] fill) {
        short[] r = fill != null && fill.length >= values.length ? fill : new short[values.length];
        for (int i = 0; i < values.length; i++)
            r[i] = (short) values[i];
        return r;
    }

    public byte[] getBytes() {
        return getBytes(null);
    }

    public byte[] getBytes(byte[] fill) {
        byte[] r = fill != null && fill.length >= values.length ? fill : new byte[values.length];
        for (int i = 0; i < values.length; i++)
            r[i] = (byte) values[i];
        return r;
    }

    /**
     * Regroups the values, read as runs of runLength, so that the i-th values of all runs stand
     * together: point order with runLength = number of attributes gives attribute order, and
     * attribute order with runLength = number of points gives point order.
     */
    public Values reorder(int runLength) {
        int runs = runLength == 0 ? 0 : values.length / runLength;
        double[] r = new double[values.length];
        for (int i = 0; i < runs; i++)
            for (int j = 0; j < runLength; j++)
                r[j * runs + i] = values[i * runLength + j];
        return new Values(r);
    }
}
