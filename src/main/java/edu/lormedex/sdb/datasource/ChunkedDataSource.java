package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.RecordDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A binary file cut into chunks of the descriptor's chunk dimensions: the chunks one after
 * another in the default order of the chunk grid (the last ones clipped to the bounds), each
 * chunk's records by point in the default order.
 */
public class ChunkedDataSource extends BinaryFileDataSource {
    /** The chunk grid: one point per chunk. */
    protected ISBounds partitioningBounds;

    public ChunkedDataSource(String name, ISBounds partitioningBounds, ISBounds dsBounds, String filename,
                             AxisOrdering ao, RecordDescriptor rd) {
        super(name, rd, dsBounds, ao, filename, ByteOrder.BIG_ENDIAN);
        this.partitioningBounds = new ISBounds(partitioningBounds);
    }

    protected void decode(ByteBuffer buf, BasicBlock b) {
        int[] chunk = fdlDescriptor.getChunkDimensions().refCoords();
        int[] lower = bounds.getLowerArray(), upper = bounds.getUpperArray();
        ISIterator c = new ISIterator(partitioningBounds);
        for (c.init(); c.valid(); c.next()) {
            int[] lo = new int[dimensionality], hi = new int[dimensionality];
            for (int a = 0; a < dimensionality; a++) {
                lo[a] = lower[a] + c.getCoord(a) * chunk[a];
                hi[a] = Math.min(lo[a] + chunk[a] - 1, upper[a]);
            }
            ISIterator p = new ISIterator(new ISBounds(lo, hi));
            for (p.init(); p.valid(); p.next()) {
                Datum d = readRecord(buf);
                for (int f = 0; f < numAttributes; f++)
                    b.set(p, f, d.getDouble(f));
            }
        }
    }
}
