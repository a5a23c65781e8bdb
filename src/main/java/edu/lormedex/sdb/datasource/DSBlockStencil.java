package edu.lormedex.sdb.datasource;

import java.util.ArrayList;

/** A list of blocks, each paired with the bounds of the source region that fills it. */
public class DSBlockStencil {
    private final ArrayList<DataBlock> blocks = new ArrayList<DataBlock>();
    private final ArrayList<ISBounds> regions = new ArrayList<ISBounds>();

    public void add(DataBlock block, ISBounds region) {
        blocks.add(block);
        regions.add(new ISBounds(region));
    }

    public int size() {
        return blocks.size();
    }

    /** Returns block i and copies the bounds paired with it into boundsOut. */
    public DataBlock getIndexedBlockAndBounds(ISBounds boundsOut, int i) {
        boundsOut.set(regions.get(i));
        return blocks.get(i);
    }
}
