package edu.lormedex.sdb.common;

/** An unchecked exception thrown where a result cannot be given, such as a volume past an int. */
public class SDBException extends RuntimeException {
    public SDBException(String msg) {
        super(msg);
    }
}
