package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A binary file holding field 0 of every record, then field 1 of every record, ...; the records in the axis ordering. */
public class AttributeOrderBFDS extends BinaryFileDataSource {
    /** The fields as the file holds them, whatever useBytesOnly() makes of the records. */
    private final RecordDescriptor fileDesc;

    public AttributeOrderBFDS(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao, String URL, ByteOrder endian) {
        super(name, rd, b, ao, URL, endian);
        fileDesc = rd;
    }

    protected void decode(ByteBuffer buf, BasicBlock b) {
        int n = b.size();
        // Field f of the file fills one field of each record, or, after useBytesOnly(), one per byte.
        for (int f = 0, first = 0; f < recordNumFields; f++) {
            int width = numAttributes == recordNumFields ? 1 : fileDesc.byteSize(f);
            for (int r = 0; r < n; r++)
                for (int k = first; k < first + width; k++) {
                    setDatum(k, recordDesc.getStorageType(k), tempDatum, buf);
                    b.set(r * numAttributes + k, tempDatum.getDouble(k));
                }
            first += width;
        }
    }
}
