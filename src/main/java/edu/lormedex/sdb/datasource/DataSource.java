/*
 * Defines the abstract base for named data sources over an index space, and static factories that
 * pick and build a concrete subclass from an FDL or DDL descriptor. Factories branch on a leading
 * "@" or a ".hdf5" suffix in the raw data file name. They then branch on the URL prefix or scheme
 * for remote clients, and otherwise on the file type and field layout for ASCII or binary files.
 * Most factory paths store the descriptor in fdlDescriptor, which the metadata accessors read. The
 * isActivated flag is toggled by activate/deactivate, and checkActivated lets subclasses force
 * activation before use.
 */
package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Globals;
import edu.lormedex.sdb.common.MetadataCollection;
import edu.lormedex.sdb.common.RecordDescriptor;
import edu.lormedex.sdb.common.SDBError;
import edu.lormedex.sdb.common.Values;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class DataSource extends DataCollection {
    protected String name;
    /**
     * Null from every constructor; the factories assign it afterwards, and getMetadataCollection,
     * setMetadataCollection and getFDLDescriptor rely on that assignment.
     */
    protected FDLDescriptor fdlDescriptor;
    protected String wsName;
    /**
     * Only activate and deactivate change this flag; checkActivated reads it through the final
     * isActivated accessor.
     */
    protected boolean isActivated = false;


    protected DataSource(String dsname) {
        fdlDescriptor = null;
        name = dsname;
    }


    protected DataSource(String aname, RecordDescriptor r, ISBounds db) {
        super(db, r);
        fdlDescriptor = null;
        name = aname;
    }


    protected DataSource(String aname, ISBounds db) {
        this(aname, new RecordDescriptor("f"), db);
        fdlDescriptor = null;
    }


    /**
     * Passes on the other source's name, record descriptor and bounds only; its FDL descriptor and
     * activation state are not carried over, so the new source starts with a null descriptor and
     * inactive.
     */
    protected DataSource(DataSource ds) {
        this(ds.name, ds.recordDesc, ds.bounds);
    }


    public void activate() {
        isActivated = true;
    }


    public void deactivate() {
        isActivated = false;
    }


    public final boolean isActivated() {
        return isActivated;
    }


    public String getName() {
        return name;
    }


    /**
     * Reads the whole extent by taking a subblock over this source's own bounds.
     */
    public Values getValues() {
        return subblock(bounds).getValues();
    }


    public MetadataCollection getMetadataCollection() {
        return fdlDescriptor.getMetadata();
    }


    public void setMetadataCollection(MetadataCollection mc) {
        fdlDescriptor.setMetadata(mc);
    }


    public FDLDescriptor getFDLDescriptor() {
        return fdlDescriptor;
    }


    /**
     * Both branches build an IntegerIndexSpaceID from id, so the result is the same whether or not
     * bounds are set.
     */
    public IndexSpaceID copyBestID(IndexSpaceID id) {
        if (bounds == null) {

            //may not be capable yet.
            return new IntegerIndexSpaceID(id);
        } else {
            return new IntegerIndexSpaceID(id);
        }

    }


    /**
     * Walks every point of the bounds and appends each datum followed by a tab. After each point
     * it scans axes from the last down to axis 1, appending one newline per axis that sits at its
     * upper bound and stopping at the first that does not. In 3D, a point at the upper end of both
     * trailing axes gets two newlines, which leaves a blank line between planes. Axis 0 is never
     * checked.
     */
    public String dumpData() {
        int d = dim();

        ISIterator iter = new ISIterator(bounds);
        String retVal = new String();
        for (iter.init(); iter.valid(); iter.next()) {
            retVal += datum(iter) + "\t";

            for (int i = d - 1; i > 0; --i) {
                if (iter.getCoord(i) != bounds.copyUpper().getCoord(i)) {
                    break;
                }
                retVal += "\n";
            }
        }
        return retVal;
    }


    @Override
    public String toString() {
        return toString("");
    }

    public String toString(String indent) {
        // The record descriptor is rendered one indent level deeper than the other fields.
        String indent2 = indent + Globals.toStringIndent;

        StringBuffer result = new StringBuffer();
        result.append(indent + "DataSource:\n");

        result.append(indent + "name=" + name);
        result.append("\n");

        result.append(indent + "dimensionality=");
        result.append(dimensionality);
        result.append("\n");

        result.append(indent + "bounds=");
        result.append(bounds);
        result.append("\n");

        result.append(indent + "number of attributes=");
        result.append(numAttributes);
        result.append("\n");

        result.append(indent + "recordDescriptor=");
        result.append(recordDesc.toString(indent2));
        result.append("\n");

        return new String(result);
    }


    /**
     * Only shape and record layout are compared; name, descriptor and activation state are
     * ignored, so two differently named sources over the same bounds and fields are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DataSource)) {
            return false;
        }
        DataSource d = (DataSource)o;
        return bounds.equals(d.bounds) && recordDesc.equals(d.recordDesc);
    }


    /**
     * Hashes what equals compares: bounds and record descriptor.
     */
    public int hashCode() {
        return bounds.hashCode() * 31 + recordDesc.hashCode();
    }


    public static final DataSource create(String dsName, String xmlFile) {
        // The test is on the bare suffix "ddl" with no dot, so any name ending in those letters
        // takes the DDL path. On that path dsName is not used, and the returned source keeps
        // whatever name the DDL reader gave it.
        if (xmlFile.endsWith("ddl")) {
            // read in the all DS specified as roots in the given DDL file
            XDDLReader ddlReader = new XDDLReader(xmlFile);
            DataSource[] allDS = ddlReader.getAllPublicDS();
            // A null array and an empty one both mean no root and get the same level-0 SDBError;
            // more than one root gets a level-2 SDBError, and the first root is still returned.
            if (allDS == null) {
                new SDBError(0, "DDL file has no specified 'root';  cannot be used to create a DataSource.");
            } else if (allDS.length == 0) {
                new SDBError(0, "DDL file has no specified 'root';  cannot be used to create a DataSource.");
            } else if (allDS.length > 1) {
                new SDBError(2, "DDL file has " + allDS.length + " 'roots'; " + " first one chosen; may not be correct.");
            }
            return (allDS == null || allDS.length == 0) ? null : allDS[0];
        } else {
            FDLDescriptor fdld = FDLDescriptor.create(xmlFile);
            return create(dsName, fdld);
        }
    }


    public static final DataSource create(String dsName, String fdlfile,
            String fileServerURL) {
        // Always builds a RemoteBFDS through createRemote, whatever the URL scheme.
        FDLDescriptor fdld = FDLDescriptor.create(fdlfile);
        return createRemote(dsName, fdld, fileServerURL);
    }


    public static final DataSource createRemote(String dsName, FDLDescriptor fdld, String fileServerURL) {
        ISBounds dsBounds = fdld.getBounds();
        RecordDescriptor dsRecordDescriptor = fdld.getRecordDescriptor();

        DataSource ds = null;
        AxisOrdering dsOrdering = fdld.getAxisOrdering();
        // The resolved data file URL is used, so a local file found next to the descriptor is
        // passed as a directory-prefixed path.
        String dsFilename = fdld.getDataFileURL();
        ds = new RemoteBFDS(dsName, dsRecordDescriptor, dsBounds, dsOrdering, dsFilename, fileServerURL);

        ds.fdlDescriptor = fdld;
        return ds;
    }


    public static final DataSource createRemote(String dsName, String fdlfile, String fileServerURL) {
        FDLDescriptor fdld = FDLDescriptor.create(fdlfile);
        return createRemote(dsName, fdld, fileServerURL);
    }


    public static final DataSource createRemoteUDP(String dsName, FDLDescriptor fdld, String fileServerURL) {
        ISBounds dsBounds = fdld.getBounds();
        RecordDescriptor dsRecordDescriptor = fdld.getRecordDescriptor();

        DataSource ds = null;
        AxisOrdering dsOrdering = fdld.getAxisOrdering();
        String dsFilename = fdld.getDataFileURL();
        // Same construction as createRemote, but the client is a RemoteUDPClient.
        ds = new RemoteUDPClient(dsName, dsRecordDescriptor, dsBounds, dsOrdering, dsFilename, fileServerURL);

        ds.fdlDescriptor = fdld;
        return ds;
    }


    public static final DataSource createRemoteUDP(String dsName, String fdlfile,
            String fileServerURL) {
        FDLDescriptor fdld = FDLDescriptor.create(fdlfile);
        // Reaches createRemoteUDP(String, FDLDescriptor, String) through
        // createRemoteDataSourceUDP, which takes the descriptor and name in the opposite order.
        return createRemoteDataSourceUDP(fdld, dsName, fileServerURL);
    }


    public static final DataSource createRemoteDataSourceUDP(
            FDLDescriptor fdld,
            String dsName,
            String fileServerURL) {

        return createRemoteUDP(dsName, fdld, fileServerURL);
    }


    public static final DataSource createRemoteClient(String dsName,
            FDLDescriptor fdld,
            String fileServerURL) {
        // Unlike createRemote, this goes through the scheme-based selection, so the client class
        // depends on the data file URL.
        return createRemoteDataSource(dsName, fdld, fileServerURL);
    }


    public static final DataSource createRemoteClient(String dsName,
            String fdlfile,
            String fileServerURL) {

        FDLDescriptor fdld = FDLDescriptor.create(fdlfile);
        return createRemoteClient(dsName, fdld, fileServerURL);
    }


    public static final DataSource createRemoteDataSource(String dsName, String fdlfile, String fileServerURL) {
        FDLDescriptor fdld = FDLDescriptor.create(fdlfile);
        return createRemoteDataSource(dsName, fdld, fileServerURL);
    }


    /**
     * Picks the client class from the URI scheme, compared without regard to case. "sudp" gives a
     * UDP client. "udt", "tcp" and "udp" give a Chombo client when the URL ends in "_hdf5.xfdl",
     * and a Granite client otherwise. fileServerURL is used only on the "sudp" path. A URL that
     * does not parse or has any other scheme, or none, is reported and null is returned.
     */
    public static final DataSource createRemoteDataSource(String dsName, FDLDescriptor fdld, String fileServerURL) {
        ISBounds dsBounds = fdld.getBounds();
        RecordDescriptor dsRecordDescriptor = fdld.getRecordDescriptor();
        AxisOrdering dsOrdering = fdld.getAxisOrdering();
        String dsURL = fdld.getDataFileURL();

        URI remoteSourceURI = null;
        try {
            remoteSourceURI = new URI(fdld.getDataFileURL());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (URISyntaxException userror) {
            userror.printStackTrace();
        }
        // When the URL fails to parse, the URI stays null and the scheme is null, so control falls
        // to the "Not a remote data file URL" branch.
        String scheme = (remoteSourceURI == null) ? null : remoteSourceURI.getScheme();

        DataSource ds = null;
        if (scheme == null) {
            new SDBError(2, "Not a remote data file URL: " + dsURL);
        } else if (scheme.equalsIgnoreCase("sudp")) {
            ds = createRemoteUDP(dsName, fdld, fileServerURL);
        } else if (scheme.equalsIgnoreCase("udt") || scheme.equalsIgnoreCase("tcp") || scheme.equalsIgnoreCase("udp")) {
            if (dsURL.toLowerCase().endsWith("_hdf5.xfdl")) {
                ds = new ChomboRemoteClient(dsName, dsRecordDescriptor, dsBounds, dsOrdering, dsURL, "ChomboFoobar");
            } else {
                ds = new GraniteRemoteClient(dsName, dsRecordDescriptor, dsBounds, dsOrdering, dsURL, "foobar");
            }
        } else {
            new SDBError(2, "Unknown remote scheme: " + dsURL);
        }

        // ds stays null for a URL with no known scheme.
        if (ds != null) {
            ds.fdlDescriptor = fdld;
        }
        return ds;
    }


    /**
     * Checks run in a fixed order, and the first match returns. A raw name starting with "@" gives
     * a multi-resolution source, and a raw name ending in ".hdf5" gives a Chombo source. Next, a
     * remote prefix on the resolved URL goes to createRemoteDataSource. Otherwise the file type
     * "ascii" or "binary" decides the class. The first two returns skip the fdlDescriptor
     * assignment at the end.
     */
    public static final DataSource create(String dsName, FDLDescriptor fdld) {
        ISBounds dsBounds = fdld.getBounds();
        RecordDescriptor dsRecordDescriptor = fdld.getRecordDescriptor();

        DataSource ds = null;
        AxisOrdering dsOrdering = fdld.getAxisOrdering();
        String dsFilename = fdld.getDataFileString();

        // The unresolved string is tested so the "@" marker is seen as written; storing the name
        // without it makes later getDataFileURL calls resolve the bare file name.
        if (dsFilename.startsWith("@")) {
            fdld.setDataFileURL(dsFilename.substring(1));
            return new MRDataSource(dsName, fdld);
        }

        if (dsFilename.endsWith(".hdf5")) {
            return new ChomboDataSource(dsName, fdld);
        }

        String dsURL = fdld.getDataFileURL();
        // "sudp" is matched without "://", unlike the other three prefixes.
        if (dsURL.startsWith("sudp") || 
            dsURL.startsWith("udp://") || 
            dsURL.startsWith("udt://") || 
            dsURL.startsWith("tcp://")) {
            // The data URL is passed as the file server URL, which createRemoteDataSource uses
            // only for the "sudp" scheme.
            return createRemoteDataSource(dsName, fdld, dsURL);
        }

        if (fdld.getDataFileType().equals("ascii")) {
            //Use the default
            ds = new TextFileDataSource(
                    dsName,
                    dsRecordDescriptor,
                    dsBounds,
                    dsOrdering,
                    dsURL);
        } else if (fdld.getDataFileType().equals("binary")) {
            int fieldLayout = fdld.getFieldLayout();
            if (fdld.isChunkedFileFormat()) {
                IndexSpaceID chunkDimensions = fdld.getChunkDimensions();
                // The partitioning index space is built from the data extents divided by the chunk
                // dimensions, while the full bounds are passed separately.
                ISBounds partitioningBounds = new ISBounds(dsBounds.getDimensions().divide(chunkDimensions));
                ds = new ChunkedDataSource(
                        dsName,
                        partitioningBounds,
                        dsBounds,
                        dsURL,
                        dsOrdering,
                        dsRecordDescriptor);
                ((BinaryFileDataSource)ds).setByteOrder(fdld.getByteOrder());
            } else {
                // 0 = fields stored by point, 1 = fields stored by attribute
                switch (fieldLayout) {
                    // The attributeOrder and pointOrder constants are inherited from
                    // DataCollection; any other layout value hits the default and leaves ds unset.
                    case attributeOrder:
                        ds = new AttributeOrderBFDS(
                                dsName,
                                dsRecordDescriptor,
                                dsBounds,
                                dsOrdering,
                                dsURL,
                                fdld.getByteOrder());
                        break;
                    case pointOrder:
                        ds = new PointOrderBFDS(
                                dsName,
                                dsRecordDescriptor,
                                dsBounds,
                                dsOrdering,
                                dsURL,
                                fdld.getByteOrder());
                        break;
                    default:
                        new SDBError(0, "Unknown file format");
                }
            }
            ((BinaryFileDataSource)ds).setFileOffset(fdld.getFileOffset());
        } else {
            new SDBError(2, "Unknown file type.");
        }

        // ds is null here only for an unknown file type or layout.
        if (ds != null) {
            ds.fdlDescriptor = fdld;
        }

        return ds;
    }


    public String getStatistics() {
        return "";
    }


    /**
     * Runs the program at "bin/trc" under the user's home directory and blocks until it exits; any
     * failure, including a missing program, is printed to standard output and not rethrown.
     */
    public void clearCache() {
        Runtime r = java.lang.Runtime.getRuntime();
        try {
            String trcpath = System.getProperty("user.home") + "/bin/trc";
            r.exec(trcpath).waitFor();
        } catch (Exception e) {
            System.out.println(e);
        }
    }


    public static void main(String[] args) {
    }


    /**
     * Subclasses call this before touching data: an inactive source gets a level-2 SDBError naming
     * it, is then activated, and the caller carries on.
     */
    protected final void checkActivated() {
        if (!isActivated()) {
            new SDBError(2, "Implicit activate() of " + name);
            activate();
        }
    }
}
