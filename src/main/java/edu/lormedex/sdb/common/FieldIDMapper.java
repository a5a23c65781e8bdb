package edu.lormedex.sdb.common;

/** Picks fields of a record, in order: entry i is the index of the source field that becomes field i. */
public class FieldIDMapper {
    private final int[] fieldIDs;

    public FieldIDMapper(int[] fieldIDs) {
        this.fieldIDs = fieldIDs.clone();
    }

    /** The number of fields picked. */
    public int size() {
        return fieldIDs.length;
    }

    /** The source field that becomes field i. */
    public int getFieldID(int i) {
        return fieldIDs[i];
    }
}
