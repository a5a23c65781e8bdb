package edu.lormedex.sdb.common;

import edu.lormedex.sdb.datasource.BasicBlock;
import edu.lormedex.sdb.datasource.DataBlock;
import edu.lormedex.sdb.datasource.ISBounds;

import java.util.Arrays;

/**
 * Describes the fields of a data record, in order, and creates the {@link Datum} and
 * {@link DataBlock} objects that hold such records.
 */
public class RecordDescriptor {
    protected AttributeDescriptor[] attrs;

    /**
     * Builds a record from one letter per field: <code>b s i f d</code> for byte, short, int,
     * float and double. The fields are named attr0, attr1, ...
     */
    public RecordDescriptor(String spec) {
        attrs = new AttributeDescriptor[spec.length()];
        for (int i = 0; i < attrs.length; i++) {
            // Each letter stands at the index of its storage type code.
            int code = "--b--s-ifd".indexOf(spec.charAt(i));
            attrs[i] = new AttributeDescriptor(code < 0 ? spec.substring(i, i + 1) : AttributeDescriptor.TYPE_NAMES[code],
                                               "attr" + i);
        }
    }

    public RecordDescriptor(AttributeDescriptor[] attrs) {
        this.attrs = attrs.clone();
    }

    public RecordDescriptor copy() {
        return new RecordDescriptor(attrs);
    }

    /** The number of fields. */
    public int size() {
        return attrs.length;
    }

    /** The number of bytes of one record in a binary file. */
    public int byteSize() {
        int n = 0;
        for (AttributeDescriptor a : attrs)
            n += a.byteSize();
        return n;
    }

    /** The number of bytes of one field in a binary file. */
    public int byteSize(int field) {
        return attrs[field].byteSize();
    }

    /** The storage type code that every field shares, or 0 when the fields differ. */
    public int getStorageType() {
        int type = attrs.length == 0 ? 0 : attrs[0].getStorageType();
        for (AttributeDescriptor a : attrs)
            if (a.getStorageType() != type)
                return 0;
        return type;
    }

    /** The storage type code of one field: byte 2, short 5, int 7, float 8, double 9. */
    public int getStorageType(int field) {
        return attrs[field].getStorageType();
    }

    /** Converts v to the storage type of a field, as a Java cast does. */
    public double narrow(int field, double v) {
        return attrs[field].narrow(v);
    }

    public String[] getFieldNames() {
        String[] names = new String[attrs.length];
        for (int i = 0; i < names.length; i++)
            names[i] = attrs[i].getFieldName();
        return names;
    }

    public String[] getFieldTypes() {
        String[] types = new String[attrs.length];
        for (int i = 0; i < types.length; i++)
            types[i] = attrs[i].getFieldType();
        return types;
    }

    /** The descriptor of the fields that theMapper picks, in its order; all fields for a null mapper. */
    public RecordDescriptor select(FieldIDMapper theMapper) {
        if (theMapper == null)
            return this;
        AttributeDescriptor[] picked = new AttributeDescriptor[theMapper.size()];
        for (int i = 0; i < picked.length; i++)
            picked[i] = attrs[theMapper.getFieldID(i)];
        return new RecordDescriptor(picked);
    }

    public Datum createDatum() {
        return new Datum(this);
    }

    public Datum createDatum(RecordSpec recSpec) {
        return createDatum(recSpec.getFieldIDMapper());
    }

    public Datum createDatum(FieldIDMapper theMapper) {
        return new Datum(select(theMapper));
    }

    /** A new Datum of this record holding the values of source. */
    public Datum createDatum(Datum source) {
        return createDatum(source, (FieldIDMapper) null);
    }

    public Datum createDatum(Datum source, RecordSpec recSpec) {
        return createDatum(source, recSpec.getFieldIDMapper());
    }

    /** A new Datum of the fields that theMapper picks, holding those values of source. */
    public Datum createDatum(Datum source, FieldIDMapper theMapper) {
        Datum d = createDatum(theMapper);
        for (int i = 0; i < d.size(); i++)
            d.setDouble(i, source.getDouble(theMapper == null ? i : theMapper.getFieldID(i)));
        return d;
    }

    public DataBlock createDataBlock(ISBounds b) {
        return new BasicBlock(b, this);
    }

    public DataBlock createDataBlock(ISBounds b, RecordSpec recSpec) {
        return createDataBlock(b, recSpec.getFieldIDMapper());
    }

    public DataBlock createDataBlock(ISBounds b, FieldIDMapper theMapper) {
        return new BasicBlock(b, select(theMapper));
    }

    public boolean equals(Object o) {
        return o instanceof RecordDescriptor && Arrays.equals(attrs, ((RecordDescriptor) o).attrs);
    }

    public int hashCode() {
        return Arrays.hashCode(attrs);
    }

    public String toString(String indent) {
        return indent + Arrays.toString(attrs);
    }

    public String toString() {
        return toString("");
    }
}
