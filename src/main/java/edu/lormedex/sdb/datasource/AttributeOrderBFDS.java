package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A binary file holding field 0 of every record, then field 1 of every record, ...; the records in the axis ordering. */
public class AttributeOrderBFDS extends BinaryFileDataSource {
    public AttributeOrderBFDS(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao, String URL, ByteOrder endian) {
        super(name, rd, b, ao, URL, endian);
    }

    protected void decode(ByteBuffer buf, BasicBlock b) {
        int n = b.size();
        for (int f = 0; f < recordNumFields; f++)
            for (int r = 0; r < n; r++) {
                setDatum(f, recordDesc.getStorageType(f), tempDatum, buf);
                b.set(r * recordNumFields + f, tempDatum.getDouble(f));
            }
    }
}
