/*
 * Holds one record as doubles, one per field of its RecordDescriptor. setDouble, and every typed
 * setter through it, stores the value already narrowed to the field's storage type. The single
 * getters cast that double to the type asked for. The array getters pass their optional fill
 * array, null by default, on to Values.
 */
package edu.lormedex.sdb.common;

/**
 * One data record: a value for each field of its {@link RecordDescriptor}, kept in the field's
 * storage type and read back in any of the five types.
 */
public class Datum {
    private final RecordDescriptor recordDesc;
    private final double[] values;

    /**
     * Fields start at 0.0; only code in this package can build a Datum.
     */
    Datum(RecordDescriptor rd) {
        recordDesc = rd;
        values = new double[rd.size()];
    }

    /** The number of fields. */
    public int size() {
        return values.length;
    }

    public double getDouble(int attr) {
        return values[attr];
    }

    public float getFloat(int attr) {
        return (float) values[attr];
    }

    public int getInt(int attr) {
        return (int) values[attr];
    }

    public short getShort(int attr) {
        return (short) values[attr];
    }

    public byte getByte(int attr) {
        return (byte) values[attr];
    }

    public double[] getDoubles() {
        return getDoubles(null);
    }

    public double[] getDoubles(double[] fill) {
        return new Values(values).getDoubles(fill);
    }

    public float[] getFloats() {
        return getFloats(null);
    }

    public float[] getFloats(float[] fill) {
        return new Values(values).getFloats(fill);
    }

    public int[] getInts() {
        return getInts(null);
    }

    public int[] getInts(int[] fill) {
        return new Values(values).getInts(fill);
    }

    public short[] getShorts() {
        return getShorts(null);
    }

    public short[] getShorts(short[] fill) {
        return new Values(values).getShorts(fill);
    }

    public byte[] getBytes() {
        return getBytes(null);
    }

    public byte[] getBytes(byte[] fill) {
        return new Values(values).getBytes(fill);
    }

    public void setByte(int field, byte v) {
        setDouble(field, v);
    }

    public void setShort(int field, short v) {
        setDouble(field, v);
    }

    public void setInt(int field, int v) {
        setDouble(field, v);
    }

    public void setFloat(int field, float v) {
        setDouble(field, v);
    }

    /** Sets a field, converted to that field's storage type. */
    public void setDouble(int field, double v) {
        // Narrowing on store means a later read returns what the field can hold; for an int field,
        // 2.7 is stored as 2.0.
        values[field] = recordDesc.narrow(field, v);
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            int type = recordDesc.getStorageType(i);
            // Storage code 9 prints the full double and 8 the float; any other code prints the
            // value as a long, so 3.0 in an int field shows as 3.
            result.append(i == 0 ? "" : " ").append(type == 9 ? "" + values[i]
                                                    : type == 8 ? "" + (float) values[i] : "" + (long) values[i]);
        }
        return new String(result);
    }
}
