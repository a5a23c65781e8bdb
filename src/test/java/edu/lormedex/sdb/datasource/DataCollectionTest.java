/*
 * Builds a 3x4 two-field BasicBlock whose values encode their own coordinates. The tests then
 * check point reads, sub-blocks, per-field and whole-block arrays, stencil fills and bad requests
 * against numbers worked from that formula. grid() and at() are shared, and each test builds a
 * fresh grid, so a set() in one test never reaches another.
 */
package edu.lormedex.sdb.datasource;

import static org.junit.Assert.*;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.RecordDescriptor;
import edu.lormedex.sdb.common.RecordSpec;
import edu.lormedex.sdb.common.SDBException;

import org.junit.Test;

/** DataCollection's own methods on a BasicBlock of known values. */
public class DataCollectionTest {
    /** 3x4 points from (10,20); field 0 float x*10+y+0.5, field 1 int 100*x+y. */
    static BasicBlock grid() {
        BasicBlock b = new BasicBlock(new ISBounds(new int[] {10, 20}, new int[] {12, 23}), new RecordDescriptor("fi"));
        ISIterator it = new ISIterator(b.getBounds());
        // The iterator visits every point of (10,20)-(12,23) with the last coordinate varying
        // fastest. At (11,22), field 0 gets 110 + 22 + 0.5 = 132.5 and field 1 gets 1100 + 22 =
        // 1122.
        for (it.init(); it.valid(); it.next()) {
            b.set(it, 0, it.getCoord(0) * 10 + it.getCoord(1) + 0.5);
            b.set(it, 1, it.getCoord(0) * 100 + it.getCoord(1));
        }
        return b;
    }

    static IntegerIndexSpaceID at(int... c) {
        return new IntegerIndexSpaceID(c);
    }

    @Test
    public void readsPointsRegionsAndAttributes() {
        BasicBlock b = grid();
        assertEquals(132.5f, b.getFloat(at(11, 22), 0), 0);
        assertEquals(1122, b.getInt(at(11, 22), 1));
        assertArrayEquals(new double[] {132.5, 1122}, b.getDoubles(at(11, 22)), 0);

        // The sub-block is rebased to start at the origin, so (11,21)-(12,22) becomes (0,0)-(1,1).
        // Its values run by point, with both fields per point, in the order (11,21), (11,22),
        // (12,21), (12,22).
        DataBlock sub = b.subblock(new ISBounds(new int[] {11, 21}, new int[] {12, 22}));
        assertEquals(new ISBounds(new int[] {0, 0}, new int[] {1, 1}), sub.getBounds());
        assertArrayEquals(new double[] {131.5, 1121, 132.5, 1122, 141.5, 1221, 142.5, 1222},
                          sub.getValues().getDoubles(), 0);

        assertArrayEquals(new int[] {1020, 1021, 1022, 1023, 1120, 1121, 1122, 1123, 1220, 1221, 1222, 1223},
                          b.getInts(1));
        // By-point interleaves the two fields of each point, while by-attribute puts all 12 values
        // of field 0 before all 12 of field 1. The loop checks that each array is the transpose of
        // the other.
        double[] byPoint = b.getDoublesByPoint(), byAttr = b.getDoublesByAttribute();
        for (int p = 0; p < 12; p++)
            for (int a = 0; a < 2; a++)
                assertEquals(byPoint[p * 2 + a], byAttr[a * 12 + p], 0);

        DataBlock ints = b.subblock(b.getBounds(), new RecordSpec(new int[] {1}));
        assertArrayEquals(b.getInts(1), ints.getValues().getInts());
        // RecordSpec {1, 0} reverses the field order, so the datum at (12,23) reads 1223 first and
        // then 120 + 23 + 0.5 = 143.5.
        Datum d = b.datum(at(12, 23), new RecordSpec(new int[] {1, 0}));
        assertArrayEquals(new double[] {1223, 143.5}, d.getDoubles(), 0);
        b.set(at(10, 20), 0, 0.1);
        assertEquals("0.1 1020", b.datum(at(10, 20)).toString());

        assertEquals(12, b.size());
        assertEquals(12, b.volume());
        assertEquals(12L, b.longVolume());
    }

    @Test
    public void stencilFillsEachBlockFromItsOwnRegion() {
        BasicBlock b = grid();
        RecordDescriptor rd = new RecordDescriptor("fi");
        BasicBlock first = new BasicBlock(new ISBounds(new int[] {0, 0}, new int[] {1, 1}), rd);
        BasicBlock second = new BasicBlock(new ISBounds(new int[] {0, 0}, new int[] {1, 1}), rd);
        DSBlockStencil stencil = new DSBlockStencil();
        ISBounds region = new ISBounds(new int[] {10, 20}, new int[] {11, 21});
        stencil.add(first, region);
        // The same region object is changed and added again. The checks below still expect first
        // to hold (10,20)-(11,21), so the first add must not follow the later set.
        region.set(new ISBounds(new int[] {11, 22}, new int[] {12, 23}));
        stencil.add(second, region);
        b.subblock(stencil);
        assertArrayEquals(new int[] {1020, 1021, 1120, 1121}, first.getInts(1));
        assertArrayEquals(new int[] {1122, 1123, 1222, 1223}, second.getInts(1));
    }

    @Test
    public void reportsBadRequests() {
        BasicBlock b = grid();
        // The test expects the one-field datum to read 0 after the call, not the 132.5 stored at
        // (11,22).
        Datum small = b.createDatum(new RecordSpec(new int[] {0}));
        b.datum(small, at(11, 22));
        assertEquals(0, small.getDouble(0), 0);
        // The record has fields 0 and 1 only, so field 2 gives null.
        assertNull(b.getValues(2));
        try {
            // x = 13 is one past the upper bound of 12.
            b.datum(at(13, 20));
            fail("a point outside the bounds was read");
        } catch (IndexOutOfBoundsException expected) {
        }

        // After setBounds the block spans 100000 x 100000 = 10,000,000,000 points, past
        // Integer.MAX_VALUE. volume() is expected to give 0, longVolume() the exact count, and
        // size() throws SDBException.
        BasicBlock huge = new BasicBlock(new ISBounds(1), new RecordDescriptor("b"));
        huge.setBounds(new ISBounds(new int[] {0, 0}, new int[] {99999, 99999}));
        assertEquals(0, huge.volume());
        assertEquals(10000000000L, huge.longVolume());
        try {
            huge.size();
            fail("an int volume past 2^31 was given");
        } catch (SDBException expected) {
        }
    }
}
