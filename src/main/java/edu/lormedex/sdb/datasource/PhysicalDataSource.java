package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

import java.nio.ByteOrder;

/** A data source read from a data file of this machine. */
public abstract class PhysicalDataSource extends CellDataSource {
    protected String URL;
    /** The byte order of the data file. */
    protected ByteOrder endian = ByteOrder.BIG_ENDIAN;

    public PhysicalDataSource(String name, RecordDescriptor rd, ISBounds bounds, AxisOrdering ao, String URL) {
        super(name, rd, bounds);
        setAxisOrdering(ao);
        this.URL = URL;
    }

    /** The data file. */
    public String getURL() {
        return URL;
    }

    public ByteOrder getByteOrder() {
        return endian;
    }

    /** Sets the byte order the data file is read in; the records are read again on the next access. */
    public void setByteOrder(ByteOrder endian) {
        this.endian = endian;
        block = null;
    }
}
