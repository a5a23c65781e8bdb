package edu.lormedex.sdb.common;

/** An {@link SDBError} report; see there. */
public class InternalFaultError extends SDBError {
    public InternalFaultError(int level, String msg) {
        super(level, msg);
    }
}
