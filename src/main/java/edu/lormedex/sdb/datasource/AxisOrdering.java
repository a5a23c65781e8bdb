package edu.lormedex.sdb.datasource;

import java.util.Arrays;

/** The order of the axes in storage, from the slowest to the fastest varying. */
public class AxisOrdering implements Cloneable {
    int[] ordering;

    /** The default ordering 0 1 ... d-1: the last axis varies fastest. */
    public AxisOrdering(int dimensionality) {
        ordering = new int[dimensionality];
        for (int i = 0; i < dimensionality; i++)
            ordering[i] = i;
    }

    public AxisOrdering(int[] ordering) {
        this.ordering = ordering.clone();
    }

    public Object clone() {
        return copy();
    }

    public AxisOrdering copy() {
        return new AxisOrdering(ordering);
    }

    /** The axis at place i, counted from the slowest. */
    public int getAxis(int i) {
        return ordering[i];
    }

    /** The fastest varying axis. */
    public int getLeastSignificantAxis() {
        return ordering[ordering.length - 1];
    }

    /** The storage step of each axis over b: 1 for the fastest axis, the product of the faster extents for the others. */
    public long[] makeAxisWeights(ISBounds b) {
        int[] dims = b.getDimensionsArray();
        long[] w = new long[ordering.length];
        long step = 1;
        for (int i = ordering.length - 1; i >= 0; i--) {
            w[ordering[i]] = step;
            step *= dims[ordering[i]];
        }
        return w;
    }

    public boolean equals(Object o) {
        return o instanceof AxisOrdering && Arrays.equals(ordering, ((AxisOrdering) o).ordering);
    }

    public int hashCode() {
        return Arrays.hashCode(ordering);
    }

    public String toString() {
        return Arrays.toString(ordering);
    }
}
