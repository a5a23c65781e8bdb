package edu.lormedex.sdb.datasource;

import java.util.Arrays;

/** A point of an integer index space: one coordinate per axis. */
public abstract class IndexSpaceID implements Cloneable {
    protected int[] coords;

    protected IndexSpaceID(int[] coords) {
        this.coords = coords;
    }

    public int dim() {
        return coords.length;
    }

    public int getCoord(int axis) {
        return coords[axis];
    }

    /** The coordinates themselves, not a copy. */
    public int[] refCoords() {
        return coords;
    }

    public Object clone() {
        try {
            IndexSpaceID c = (IndexSpaceID) super.clone();
            c.coords = coords.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** Writes this point less subtrahend, axis by axis, into result. */
    public void subtract(IndexSpaceID result, IndexSpaceID subtrahend) {
        for (int i = 0; i < coords.length; i++)
            result.coords[i] = coords[i] - subtrahend.coords[i];
    }

    /** This point divided by other, axis by axis, rounded up. */
    public IndexSpaceID divide(IndexSpaceID other) {
        int[] q = new int[coords.length];
        for (int i = 0; i < q.length; i++)
            q[i] = (coords[i] + other.coords[i] - 1) / other.coords[i];
        return new IntegerIndexSpaceID(q);
    }

    public boolean equals(Object o) {
        return o instanceof IndexSpaceID && Arrays.equals(coords, ((IndexSpaceID) o).coords);
    }

    public int hashCode() {
        return Arrays.hashCode(coords);
    }

    public String toString() {
        return Arrays.toString(coords);
    }
}
