package edu.lormedex.sdb.common;

/** A record seen as its raw bytes: one byte field for each byte of the record it is built from. */
public class BytesOnlyRecordDescriptor extends RecordDescriptor {
    public BytesOnlyRecordDescriptor(RecordDescriptor r) {
        super("b".repeat(r.byteSize()));
    }
}
