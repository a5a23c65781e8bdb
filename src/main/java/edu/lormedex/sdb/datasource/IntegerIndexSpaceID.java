package edu.lormedex.sdb.datasource;

/** An {@link IndexSpaceID} holding its own copy of the coordinates. */
public class IntegerIndexSpaceID extends IndexSpaceID {
    public IntegerIndexSpaceID(int[] coords) {
        super(coords.clone());
    }

    public IntegerIndexSpaceID(IndexSpaceID other) {
        this(other.coords);
    }
}
