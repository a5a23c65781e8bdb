package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

/**
 * A GraniteRemoteClient for a remote descriptor of Chombo data (a URL ending in _hdf5.xfdl).
 */
public class ChomboRemoteClient extends GraniteRemoteClient {

    public ChomboRemoteClient(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao,
            String dsURL, String tag) {
        super(name, rd, b, ao, dsURL, tag);
    }
}
