package edu.lormedex.sdb.common;

/**
 * An error report. Constructing one prints its level and message on standard error; it is
 * never thrown, and the code that reports it goes on.  Level 0 is the most severe.
 */
public class SDBError {
    protected int level;
    protected String msg;

    public SDBError(int level, String msg) {
        this.level = level;
        this.msg = msg;
        System.err.println(getClass().getSimpleName() + " (level " + level + "): " + msg);
    }
}
