package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.SDBError;

/** An {@link SDBError} report about a data file. */
public class FileError extends SDBError {
    public FileError(int level, String msg) {
        super(level, msg);
    }
}
