package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.RecordDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A binary file holding all fields of a record together, the records in the axis ordering. */
public class PointOrderBFDS extends BinaryFileDataSource {
    public PointOrderBFDS(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao, String URL, ByteOrder endian) {
        super(name, rd, b, ao, URL, endian);
    }

    protected void decode(ByteBuffer buf, BasicBlock b) {
        for (int r = 0, i = 0; r < b.size(); r++) {
            Datum d = readRecord(buf);
            for (int f = 0; f < numAttributes; f++)
                b.set(i++, d.getDouble(f));
        }
    }
}
