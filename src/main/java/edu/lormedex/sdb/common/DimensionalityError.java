package edu.lormedex.sdb.common;

/** An {@link SDBError} report; see there. */
public class DimensionalityError extends SDBError {
    public DimensionalityError(int level, String msg) {
        super(level, msg);
    }
}
