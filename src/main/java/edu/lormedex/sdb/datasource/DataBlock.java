package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Values;

/** A block of records held in memory, as {@link DataCollection#subblock(ISBounds)} returns it. */
public interface DataBlock {
    ISBounds getBounds();

    Values getValues();
}
