package edu.lormedex.sdb.common;

/** An {@link SDBError} report; see there. */
public class XMLReaderError extends SDBError {
    public XMLReaderError(int level, String msg) {
        super(level, msg);
    }
}
