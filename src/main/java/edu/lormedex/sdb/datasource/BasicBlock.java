package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.FieldIDMapper;
import edu.lormedex.sdb.common.RecordDescriptor;
import edu.lormedex.sdb.common.Values;

/**
 * The in-memory {@link DataBlock}: the records of its bounds, all fields of a record together,
 * the records in the block's axis ordering.
 */
public class BasicBlock extends DataCollection implements DataBlock {
    private final double[] data;

    public BasicBlock(ISBounds b, RecordDescriptor rd) {
        this(b, rd, null);
    }

    public BasicBlock(ISBounds b, RecordDescriptor rd, AxisOrdering ao) {
        super(b, rd, ao);
        data = new double[size() * numAttributes];
    }

    /** Sets a field of the record at p (in this block's coordinates). */
    public void set(IndexSpaceID p, int field, double v) {
        IndexSpaceID zb = (IndexSpaceID) p.clone();
        p.subtract(zb, bounds.getLower());
        set(offset(zb) * numAttributes + field, v);
    }

    /** Sets the value at a place of the storage: field f of the r-th stored record is at r * numAttributes + f. */
    public void set(int index, double v) {
        data[index] = recordDesc.narrow(index % numAttributes, v);
    }

    /** The storage offset of a zero-based point, which must lie inside the bounds. */
    private int offset(IndexSpaceID zb) {
        int[] dims = bounds.getDimensionsArray();
        for (int i = 0; i < dimensionality; i++)
            if (zb.getCoord(i) < 0 || zb.getCoord(i) >= dims[i])
                throw new IndexOutOfBoundsException("Point " + zb + " from the lower corner is outside " + bounds);
        return computeOffset(zb);
    }

    private void read(Datum theDatum, IndexSpaceID zb, FieldIDMapper theMapper) {
        int base = offset(zb) * numAttributes;
        for (int i = 0; i < theDatum.size(); i++)
            theDatum.setDouble(i, data[base + (theMapper == null ? i : theMapper.getFieldID(i))]);
    }

    void pdatum(Datum theDatum, IndexSpaceID location) {
        read(theDatum, location, null);
    }

    public void datum(Datum theDatum, IndexSpaceID location, FieldIDMapper theMapper) {
        IndexSpaceID zb = (IndexSpaceID) location.clone();
        location.subtract(zb, bounds.getLower());
        read(theDatum, zb, theMapper);
    }

    public void subblock(DataBlock theBlock, ISBounds dstBounds, ISBounds srcBounds) {
        subblock(theBlock, dstBounds, srcBounds, (FieldIDMapper) null);
    }

    /** Copies the points of srcBounds, with the fields theMapper picks, to the same places from the lower corner of dstBounds. */
    public void subblock(DataBlock theBlock, ISBounds dstBounds, ISBounds srcBounds, FieldIDMapper theMapper) {
        BasicBlock to = (BasicBlock) theBlock;
        ISIterator it = new ISIterator(srcBounds);
        IndexSpaceID from = new IntegerIndexSpaceID(new int[dimensionality]);
        IndexSpaceID at = new IntegerIndexSpaceID(new int[dimensionality]);
        for (it.init(); it.valid(); it.next()) {
            for (int a = 0; a < dimensionality; a++) {
                from.coords[a] = it.coords[a] - bounds.lower.coords[a];
                at.coords[a] = it.coords[a] - srcBounds.lower.coords[a] + dstBounds.lower.coords[a] - to.bounds.lower.coords[a];
            }
            int src = offset(from) * numAttributes, dst = to.offset(at) * to.numAttributes;
            for (int i = 0; i < to.numAttributes; i++)
                to.data[dst + i] = data[src + (theMapper == null ? i : theMapper.getFieldID(i))];
        }
    }

    /** The values in storage order. */
    public Values getValues() {
        return new Values(data.clone());
    }
}
