package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.FieldIDMapper;
import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A data source whose records are read once, on the first access after activation, into a
 * {@link BasicBlock} of the source's bounds, record descriptor and axis ordering; every read is
 * then served from that block.  A failed read throws UncheckedIOException.
 */
public abstract class CellDataSource extends DataSource {
    /** The records, or null until they are read (again). */
    protected BasicBlock block = null;

    protected CellDataSource() {
        super((String) null);
    }

    protected CellDataSource(String name, RecordDescriptor rd, ISBounds b) {
        super(name, rd, b);
    }

    /** Fills b, which has this source's bounds, record descriptor and axis ordering, with the records. */
    protected abstract void readBlock(BasicBlock b) throws IOException;

    /** The records, read first if they are not yet. */
    protected BasicBlock block() {
        checkActivated();
        if (block == null) {
            BasicBlock b = new BasicBlock(bounds, recordDesc, axisOrdering);
            try {
                readBlock(b);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read the data of " + name + ": " + e.getMessage(), e);
            }
            block = b;
        }
        return block;
    }

    /** The records are read again, as bytes, on the next access. */
    public void useBytesOnly() {
        super.useBytesOnly();
        block = null;
    }

    void pdatum(Datum theDatum, IndexSpaceID location) {
        block().pdatum(theDatum, location);
    }

    public void datum(Datum theDatum, IndexSpaceID location, FieldIDMapper theMapper) {
        block().datum(theDatum, location, theMapper);
    }

    public void subblock(DataBlock theBlock, ISBounds dstBounds, ISBounds srcBounds) {
        block().subblock(theBlock, dstBounds, srcBounds);
    }

    public void subblock(DataBlock theBlock, ISBounds dstBounds, ISBounds srcBounds, FieldIDMapper theMapper) {
        block().subblock(theBlock, dstBounds, srcBounds, theMapper);
    }
}
