package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.SDBException;

/**
 * A box of an integer index space, given by its lower and upper corners, both inclusive: the
 * extent of an axis is upper - lower + 1.
 */
public class ISBounds implements Cloneable {
    IndexSpaceID lower;
    IndexSpaceID upper;

    public ISBounds(int[] lower, int[] upper) {
        if (lower.length != upper.length)
            throw new IllegalArgumentException("ISBounds: corners of " + lower.length + " and " + upper.length + " axes");
        this.lower = new IntegerIndexSpaceID(lower);
        this.upper = new IntegerIndexSpaceID(upper);
    }

    public ISBounds(ISBounds other) {
        this(other.lower.coords, other.upper.coords);
    }

    /** The bounds of a single point at the origin. */
    public ISBounds(int dim) {
        this(new int[dim], new int[dim]);
    }

    /** The bounds from the origin with the given extents. */
    public ISBounds(IndexSpaceID dims) {
        this(new int[dims.dim()], dims.coords);
        for (int i = 0; i < dims.dim(); i++)
            upper.coords[i]--;
    }

    public Object clone() {
        return copy();
    }

    public ISBounds copy() {
        return new ISBounds(this);
    }

    /** Makes this a copy of b. */
    void set(ISBounds b) {
        lower = new IntegerIndexSpaceID(b.lower);
        upper = new IntegerIndexSpaceID(b.upper);
    }

    public int dim() {
        return lower.dim();
    }

    /** The lower corner itself, not a copy. */
    public IndexSpaceID getLower() {
        return lower;
    }

    public IndexSpaceID copyLower() {
        return new IntegerIndexSpaceID(lower);
    }

    public IndexSpaceID copyUpper() {
        return new IntegerIndexSpaceID(upper);
    }

    /** The extent of each axis. */
    public IndexSpaceID getDimensions() {
        return new IntegerIndexSpaceID(getDimensionsArray());
    }

    public int[] getDimensionsArray() {
        int[] d = new int[dim()];
        for (int i = 0; i < d.length; i++)
            d[i] = upper.coords[i] - lower.coords[i] + 1;
        return d;
    }

    public int[] getLowerArray() {
        return lower.coords.clone();
    }

    public int[] getUpperArray() {
        return upper.coords.clone();
    }

    /** Bounds of the same shape with the lower corner at the origin. */
    public ISBounds copyToOrigin() {
        return new ISBounds(getDimensions());
    }

    /** Bounds of the same shape with the lower corner at newLower. */
    public ISBounds copyTo(IndexSpaceID newLower) {
        ISBounds b = new ISBounds(newLower.coords, newLower.coords);
        for (int i = 0; i < dim(); i++)
            b.upper.coords[i] += upper.coords[i] - lower.coords[i];
        return b;
    }

    public boolean equalShape(ISBounds b) {
        return java.util.Arrays.equals(getDimensionsArray(), b.getDimensionsArray());
    }

    public boolean contains(ISBounds b) {
        return contains(b.lower) && contains(b.upper);
    }

    public boolean contains(IndexSpaceID p) {
        for (int i = 0; i < dim(); i++)
            if (p.coords[i] < lower.coords[i] || p.coords[i] > upper.coords[i])
                return false;
        return true;
    }

    /** The points that both bounds hold; an axis with none has upper below lower. */
    public ISBounds intersection(ISBounds b) {
        ISBounds r = new ISBounds(this);
        for (int i = 0; i < dim(); i++) {
            r.lower.coords[i] = Math.max(lower.coords[i], b.lower.coords[i]);
            r.upper.coords[i] = Math.min(upper.coords[i], b.upper.coords[i]);
        }
        return r;
    }

    /** The number of points.
     * @throws SDBException when it does not fit an int */
    public int volume() {
        long v = longVolume();
        if (v > Integer.MAX_VALUE)
            throw new SDBException("volume " + v + " of " + this + " exceeds an int");
        return (int) v;
    }

    public long longVolume() {
        long v = 1;
        for (int d : getDimensionsArray())
            v *= Math.max(d, 0);
        return v;
    }

    public boolean equals(Object o) {
        return o instanceof ISBounds && lower.equals(((ISBounds) o).lower) && upper.equals(((ISBounds) o).upper);
    }

    public int hashCode() {
        return lower.hashCode() * 31 + upper.hashCode();
    }

    public String toString() {
        return lower + ".." + upper;
    }
}
