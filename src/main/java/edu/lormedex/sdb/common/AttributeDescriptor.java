package edu.lormedex.sdb.common;

/**
 * Describes one field of a record: its name and its storage type, one of
 * <code>byte short int float double</code>.
 */
public class AttributeDescriptor {
    /** The type names, each at the index of its storage type code. */
    static final String[] TYPE_NAMES = {null, null, "byte", null, null, "short", null, "int", "float", "double"};
    /** The byte size of each storage type code. */
    static final int[] BYTE_SIZES = {0, 0, 1, 0, 0, 2, 0, 4, 4, 8};

    private final String fieldType;
    private final String fieldName;
    private final int storageType;

    public AttributeDescriptor(String fieldType, String fieldName) {
        this.fieldType = fieldType;
        this.fieldName = fieldName;
        storageType = java.util.Arrays.asList(TYPE_NAMES).indexOf(fieldType);
        if (storageType < 0)
            new IllegalArgumentError(1, "Unknown field type: " + fieldType);
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The storage type code: byte 2, short 5, int 7, float 8, double 9. */
    public int getStorageType() {
        return storageType;
    }

    public int byteSize() {
        return storageType < 0 ? 0 : BYTE_SIZES[storageType];
    }

    /** Converts v to this field's storage type, as a Java cast does, and back to a double. */
    double narrow(double v) {
        switch (storageType) {
            case 2: return (byte) v;
            case 5: return (short) v;
            case 7: return (int) v;
            case 8: return (float) v;
            default: return v;
        }
    }

    public boolean equals(Object o) {
        return o instanceof AttributeDescriptor && fieldType.equals(((AttributeDescriptor) o).fieldType)
            && fieldName.equals(((AttributeDescriptor) o).fieldName);
    }

    public int hashCode() {
        return fieldType.hashCode() * 31 + fieldName.hashCode();
    }

    public String toString() {
        return fieldName + ":" + fieldType;
    }
}
