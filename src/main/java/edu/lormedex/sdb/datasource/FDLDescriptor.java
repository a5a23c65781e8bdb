/*
 * Holds the settings read from a file descriptor: bounds, parallel field name and type lists, data
 * file location and type, field layout, chunking, byte order, file offset, axis ordering and
 * metadata. The create factory finds the descriptor file by trying known extensions, reads it with
 * XFDLReader, and records the file's directory and name. getDataFileURL resolves the stored data
 * file name against that directory, and getRecordDescriptor builds a record from the two field
 * lists taken index by index. writeFDL writes the settings back as XML to the recorded location or
 * to a given file.
 */
package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.AttributeDescriptor;
import edu.lormedex.sdb.common.IllegalArgumentError;
import edu.lormedex.sdb.common.MetadataCollection;
import edu.lormedex.sdb.common.RecordDescriptor;
import edu.lormedex.sdb.common.SDBError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Vector;

/**
 The <code>FDLDescriptor</code> class holds the information that is usually
 found in an fdl (File Descriptor Language) file.
 
 */
public class FDLDescriptor
        implements Cloneable {
    /**
     * The absolute directory of the descriptor file, set by create; checkDataFileName uses it to
     * find a relative data file, and writeFDL() uses it as the output directory.
     */
    protected String fdlFileRoot = null;
    /**
     * The bare descriptor file name set by create; joined with fdlFileRoot it is the target of
     * writeFDL().
     */
    protected String fdlFileName = null;
    protected ISBounds bounds;
    protected IndexSpaceID chunkDimensions;
    /**
     * Kept as written in the descriptor; getDataFileString returns it raw, while getDataFileURL
     * may prefix the descriptor's directory.
     */
    protected String dataFileURL;
    protected String dataFileType;
    protected int recordSize;

    /**
     * 0 = fields stored by point, 1 = fields stored by attribute
     */
    private int fieldLayout;
    /**
     * Selects the chunked path in DataSource.create and makes writeFDL emit a chunkDimensions
     * attribute.
     */
    private boolean chunkedFileFormat;
    /**
     * fieldNames and fieldTypes are parallel lists, where index i of each describes the same
     * field; getRecordDescriptor sizes the record by the names, so the types list needs at least
     * as many entries.
     */
    protected Vector<String> fieldNames;
    protected Vector<String> fieldTypes;
    protected AxisOrdering axisOrdering;
    protected long fileOffset;
    /**
     * Big-endian unless the reader or setByteOrder changes it.
     */
    protected ByteOrder endianness = ByteOrder.BIG_ENDIAN;
    protected int chomboDesiredAttribute = 0;
    private MetadataCollection metadata = null;


    public FDLDescriptor() {
        bounds = null;
        dataFileURL = "";
        // A type of "unknown" matches neither "ascii" nor "binary", so DataSource.create reports
        // "Unknown file type." for a descriptor left at this default.
        dataFileType = "unknown";
        fieldNames = new Vector<String>();
        fieldTypes = new Vector<String>();
        fieldLayout = 0;
        axisOrdering = null;
        endianness = ByteOrder.BIG_ENDIAN;
        metadata = null;
    }

    public FDLDescriptor(
            RecordDescriptor rd,
            ISBounds bnds,
            AxisOrdering axes) {
        bounds = bnds.copy();
        dataFileURL = "";
        dataFileType = "unknown";
        fieldNames = new Vector<String>();
        // The record descriptor is split into the two parallel lists so getRecordDescriptor can
        // rebuild it later.
        Collections.addAll(fieldNames, rd.getFieldNames());
        fieldTypes = new Vector<String>();
        Collections.addAll(fieldTypes, rd.getFieldTypes());
        fieldLayout = 0;
        axisOrdering = axes;
        endianness = ByteOrder.BIG_ENDIAN;
        metadata = null;
    }

    public FDLDescriptor(
            RecordDescriptor rd,
            ISBounds bnds,
            AxisOrdering axes,
            MetadataCollection metadata) {
        bounds = bnds.copy();
        dataFileURL = "";
        dataFileType = "unknown";
        fieldNames = new Vector<String>();
        Collections.addAll(fieldNames, rd.getFieldNames());
        fieldTypes = new Vector<String>();
        Collections.addAll(fieldTypes, rd.getFieldTypes());
        fieldLayout = 0;
        axisOrdering = axes;
        endianness = ByteOrder.BIG_ENDIAN;
        this.metadata = metadata;
    }

    /**
     * Lookup has three phases. A name that already ends in ".xfdl", ".fdl" or ".xml" is tried as
     * is. If that is missing, or there was no known extension, the name is tried with each
     * extension appended in that order. Finally the bare name is tried. For example "run" tries
     * run.xfdl, run.fdl, run.xml and then run; a missing "run.xfdl" goes on to try run.xfdl.xfdl
     * and the other appended names before falling back to "run.xfdl".
     */
    public static FDLDescriptor create(String fdlFileName) {
        FDLDescriptor fdld = null;
        String[] typicalExtensions = {".xfdl", ".fdl", ".xml"};
        XFDLReader reader = null;
        String fdlLoc = null;
        String newName = fdlFileName;
        File test = null;

        /* First check for known extension */
        for (int i = 0; (i < typicalExtensions.length) && (test == null); ++i) {
            if (newName.endsWith(typicalExtensions[i])) {
                test = new File(newName);
            }
        }

        /* If not found, append one of the known extensions */
        if (test == null || !test.exists()) {
            for (int i = 0; (test == null || !test.exists()) && (i < typicalExtensions.length); ++i) {
                newName = fdlFileName + typicalExtensions[i];
                test = new File(newName);
            }

            if (test == null || !test.exists()) {
                newName = fdlFileName;
                test = new File(newName);
            }
        }

        // For a missing file, an IllegalArgumentError is created and fdld stays null.
        if (test.exists()) {
            try {
                reader = new XFDLReader(newName);
            } catch (Exception ex) {
                new SDBError(
                        0,
                        "Unable to open file as .xfdl: " + newName);
            }
            // The descriptor file's absolute parent directory becomes fdlFileRoot, so relative
            // data file names resolve against it.
            fdlLoc = test.getAbsoluteFile().getParentFile().getAbsolutePath();
            fdld = reader.getFDLDescriptor();
            fdld.fdlFileRoot = fdlLoc;
            fdld.fdlFileName = test.getName();
        } else {
            new IllegalArgumentError(
                    0,
                    "Couldn't find fdl file = " + fdlFileName);
        }
        return fdld;
    }

    /**
     * Axis ordering and bounds are cloned where set. The field name and type vectors and the
     * metadata are shared, so adding a field to either object changes both. The chunked flag, chunk
     * dimensions and Chombo attribute are not copied and keep their defaults.
     */
    public Object clone() {
        FDLDescriptor fdlCopy = new FDLDescriptor();
        fdlCopy.axisOrdering = (axisOrdering == null) ? null : (AxisOrdering)axisOrdering.clone();
        fdlCopy.bounds = (bounds == null) ? null : (ISBounds)bounds.clone();
        fdlCopy.dataFileType = dataFileType;
        fdlCopy.endianness = endianness;
        fdlCopy.fdlFileRoot = fdlFileRoot;
        fdlCopy.fdlFileName = fdlFileName;
        fdlCopy.fieldLayout = fieldLayout;
        fdlCopy.fieldNames = fieldNames;
        fdlCopy.fieldTypes = fieldTypes;
        fdlCopy.fileOffset = fileOffset;
        fdlCopy.recordSize = recordSize;
        fdlCopy.dataFileURL = dataFileURL;
        fdlCopy.metadata = metadata; //it's shallow copy, thus not a static cast;

        return fdlCopy;
    }

    public String getRootDirectory() {
        return fdlFileRoot;
    }
    
    public void setRootDirectory(String newRoot) {
        fdlFileRoot = newRoot;
    }

    /**
     * Builds new AttributeDescriptor objects on each call, pairing type i with name i.
     */
    public RecordDescriptor getRecordDescriptor() {
        int elements = fieldNames.size();
        AttributeDescriptor[] attrDescs = new AttributeDescriptor[elements];
        for (int i = 0; i < elements; ++i) {
            attrDescs[i] = new AttributeDescriptor(
                    fieldTypes.elementAt(i),
                    fieldNames.elementAt(i));
        }

        return new RecordDescriptor(attrDescs);
    }

    public void setBounds(ISBounds bounds) {
        // A null argument creates an IllegalArgumentError and leaves the current bounds in place.
        if (bounds != null) {
            this.bounds = bounds.copy();
        } else {
            new IllegalArgumentError(
                    1,
                    "FDLDescriptor.setBounds() was passed a null reference");
        }
    }

    public ISBounds getBounds() {
        if (bounds != null) {
            return bounds.copy();
        } else {
            // Null until bounds are set by a constructor or setBounds.
            return null;
        }
    }

    public void setDataFileURL(String dfURL) {
        if (dfURL != null) {
            dataFileURL = dfURL;
        } else {
            new IllegalArgumentError(
                    1,
                    "FDLDescriptor.setDataFileURL() was passed a null reference");
        }
    }
    
    /**
     * The name is tried as given first. If that file does not exist, the name has no separator,
     * and a descriptor directory is known, the directory-prefixed path is tried next. For example,
     * "grid.raw" missing from the working directory with root "/data/run1" yields
     * "/data/run1/grid.raw" if that file exists. A name containing the separator, such as a remote
     * URL on a system whose separator is '/', comes back unchanged.
     */
    private String checkDataFileName(String fileName) {
      // If we can find the file where it lives, return it.
      File tester = new File(fileName);
      if (tester.exists()) {
        return fileName;
      } else {
        // If it isn't found as is, and it lacks a directory indicator,
        // prefix it with the directory that held the original XFDL file.
        if (null != fdlFileRoot)
          if (fileName.indexOf(File.separatorChar) < 0) {
            String fdlRootedName = fdlFileRoot + File.separator + fileName;
            tester = new File(fdlRootedName);
            if (tester.exists())
              return fdlRootedName;
          }
      }
      // Last best guess is the original file name.
      return fileName;  // return as-is if all else fails...
    }

    public String getDataFileURL() {
      return checkDataFileName(dataFileURL);
    }
    
    /**
     * DataSource.create reads this raw form to test for the "@" prefix and ".hdf5" suffix before
     * any directory resolution.
     */
    public String getDataFileString() {
      return dataFileURL;
    }

    public void setDataFileType(String dfType) {
        if (dfType != null) {
            dataFileType = dfType;
        } else {
            new IllegalArgumentError(
                    1,
                    "FDLDescriptor.setDataFileType() was passed a null reference");
        }
    }

    public String getDataFileType() {
        return dataFileType;
    }

    public void setRecordSize(int rs) {
        recordSize = rs;
    }

    public int getRecordSize() {
        return recordSize;
    }

    public int getDim() {
        // Needs bounds to be set.
        return bounds.dim();
    }

    public void addFieldName(String n) {
        fieldNames.addElement(n);
    }

    public void addFieldType(String t) {
        fieldTypes.addElement(t);
    }

    public void setFieldLayout(int fieldLayout) {
        this.fieldLayout = fieldLayout;
    }

    public void setFileFormat(boolean chunkedFileFormat) {
        this.chunkedFileFormat = chunkedFileFormat;
    }

    public void setChunkDimensions(IndexSpaceID id) {
        // Stored as an IntegerIndexSpaceID built from the argument.
        chunkDimensions = new IntegerIndexSpaceID(id);
    }

    public int getFieldLayout() {
        return fieldLayout;
    }

    public boolean isChunkedFileFormat() {
        return chunkedFileFormat;
    }

    public IndexSpaceID getChunkDimensions() {
        return chunkDimensions;
    }

    public int getNumberOfFields() {
        return fieldNames.size();
    }

    public void setAxisOrdering(AxisOrdering axisOrdering) {
        this.axisOrdering = axisOrdering;
    }

    public AxisOrdering getAxisOrdering() {
        return axisOrdering;
    }

    public void setFileOffset(long fileOffset) {
        this.fileOffset = fileOffset;
    }

    public long getFileOffset() {
        return fileOffset;
    }

    public ByteOrder getByteOrder() {
        return endianness;
    }

    public void setByteOrder(ByteOrder endianness) {
        this.endianness = endianness;
    }

    public boolean isBigEndian() {
        // Identity comparison against the constant: only BIG_ENDIAN gives true, and a null byte
        // order gives false.
        if (endianness == ByteOrder.BIG_ENDIAN) {
            return true;
        }
        return false;
    }

    public void setChomboDesiredAttribute(int desiredAttribute) {
        chomboDesiredAttribute = desiredAttribute;
    }

    public int getChomboDesiredAttribute() {
        return chomboDesiredAttribute;
    }

    public MetadataCollection getMetadata() {
        return metadata;
    }

    public void setMetadata(MetadataCollection meta) {
        metadata = meta;
    }

    public void writeFDL() {
        // Both parts are set by create; a descriptor built with a constructor has a null root and
        // name, so this would target a file named from "null" strings.
        writeFDL(new File(fdlFileRoot + File.separatorChar + fdlFileName));
    }

    /**
     * A failure to write the file is thrown as an UncheckedIOException.
     */
    public void writeFDL(File f) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(f));
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            writer.write("<!DOCTYPE FileDescriptor PUBLIC \"-//SDB//DTD//EN\"  \"fdl.dtd\">\n\n");

            String axisOrdering = "";

            // Joins the axis order with single spaces, so {2, 0, 1} becomes "2 0 1"; this needs a
            // non-null axis ordering with at least one entry.
            int[] order = getAxisOrdering().ordering;
            for (int i = 0; i < order.length - 1; i++) {
                axisOrdering += "" + order[i] + ' ';
            }
            axisOrdering += order[order.length - 1];

            String fieldLayout;
            // Only the point-order value maps to "byPoint"; every other layout value, including
            // unknown ones, is written as "byAttribute".
            if (getFieldLayout() == DataCollection.pointOrder) {
                fieldLayout = "byPoint";
            } else {
                fieldLayout = "byAttribute";
            }

            String fileFormat;
            if (chunkedFileFormat) {
                fileFormat = "chunked";
            } else {
                fileFormat = "native";
            }

            String byteOrder;
            // Any byte order other than BIG_ENDIAN, including null, is written as "little".
            if (getByteOrder() == ByteOrder.BIG_ENDIAN) {
                byteOrder = "big";
            } else {
                byteOrder = "little";
            }

            // FileDescriptor
            writer.write("<FileDescriptor\n");
            // The resolved URL is written, so a data file found next to the descriptor is saved as
            // a directory-prefixed path rather than as originally written.
            writer.write("\tfileName=      \"" + getDataFileURL() + "\"\n");
            writer.write("\tfileType=      \"" + getDataFileType() + "\"\n");
            writer.write("\trecordSize=    \"" + getRecordSize() + "\"\n");
            writer.write("\taxisOrdering=  \"" + axisOrdering + "\"\n");
            writer.write("\tfileOffset=    \"" + getFileOffset() + "\"\n");
            writer.write("\tfieldLayout=   \"" + fieldLayout + "\"\n");
            writer.write("\tfileFormat=    \"" + fileFormat + "\"\n");
            writer.write("\tbyteOrder=     \"" + byteOrder + "\"\n");
            if (chunkedFileFormat) {
                // One extent per axis, "[16, 16]" written as "16 16".
                writer.write("\tchunkDimensions=\"" + chunkDimensions.toString().replaceAll("[\\[\\],]", "") + "\"\n");
            }
            writer.write("                >\n\n");

            // BOUNDS
            ISBounds b = getBounds();
            if (b != null) {
                // One Bounds element is written per axis, pairing that axis's lower and upper
                // values, for example lower "0" upper "63".
                int[] lower = b.getLowerArray();
                int[] upper = b.getUpperArray();
                for (int i = 0; i < upper.length; i++) {
                    writer.write("\t<Bounds lower= \"" + lower[i] + "\" upper= \"" + upper[i] + "\"/>\n");
                }
                writer.write('\n');
            }

            // FIELDS
            String[] fieldNames = getRecordDescriptor().getFieldNames();
            String[] fieldTypes = getRecordDescriptor().getFieldTypes();
            for (int i = 0; i < fieldNames.length; i++) {
                writer.write("\t<Field fieldName= \"" + fieldNames[i] + "\" fieldType= \"" + fieldTypes[i] + "\"/>\n");
            }
            writer.write('\n');

            // Metadata
            if (getMetadata() != null) {
                // Metadata is serialised by the collection itself, one tab deeper than
                // FileDescriptor.
                writer.write(getMetadata().toXML("\t"));
            }

            writer.write("</FileDescriptor>");
            writer.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Uses the raw data file string; bounds, axis ordering and metadata are appended only when
     * set.
     */
    public String toString() {
        String result = "{ URL: " + dataFileURL + ", Type: " + dataFileType + " RecordSize: " + getRecordSize();
        if (bounds != null) {
            result += ",\nBounds: " + bounds.toString();
        }
        result += ",\nRecordDesciptor: " + getRecordDescriptor().toString();
        result += ",\nPointOrder: " + getFieldLayout();
        if (axisOrdering != null) {
            result += ",\nAxisOrdering: " + getAxisOrdering().toString() + "}";
        }
        if (metadata != null) {
            result += ",\nMetadata: " + getMetadata().toString() + "}";
        }
        return result;
    }
}
