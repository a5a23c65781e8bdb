package edu.lormedex.sdb.common;

/** Names the fields of a record to be read, by index, in order. */
public class RecordSpec {
    private final int[] fieldIndices;

    public RecordSpec(int[] fieldIndices) {
        this.fieldIndices = fieldIndices.clone();
    }

    public FieldIDMapper getFieldIDMapper() {
        return new FieldIDMapper(fieldIndices);
    }
}
