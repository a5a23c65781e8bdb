package edu.lormedex.sdb.common;

/** An {@link SDBError} report; see there. */
public class IllegalArgumentError extends SDBError {
    public IllegalArgumentError(int level, String msg) {
        super(level, msg);
    }
}
