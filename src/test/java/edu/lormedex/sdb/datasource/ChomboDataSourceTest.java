package edu.lormedex.sdb.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.UncheckedIOException;
import org.junit.Test;

/**
 * chombo/two_boxes.hdf5: the 4x3 domain (1,1)-(4,3) at level 0, in boxes (1,1)-(4,1) and
 * (1,2)-(4,3), two components; component c at (i,j) holds 100*c + 10*i + j. Made once with
 * Debian's python3-h5py (import h5py, numpy as np):
 * <pre>
 * boxes = [((1, 1), (4, 1)), ((1, 2), (4, 3))]
 * with h5py.File("two_boxes.hdf5", "w") as f:
 *     g = f.create_group("level_0")
 *     t = np.dtype([("lo_i", "i4"), ("lo_j", "i4"), ("hi_i", "i4"), ("hi_j", "i4")])
 *     g["boxes"] = np.array([lo + hi for lo, hi in boxes], dtype=t)
 *     g["data:datatype=0"] = np.array([100 * c + 10 * i + j for lo, hi in boxes for c in range(2)
 *         for j in range(lo[1], hi[1] + 1) for i in range(lo[0], hi[0] + 1)], dtype="f8")
 * </pre>
 * (plus the root attributes num_components, component_0/1 and level_0/data:offsets=0).
 */
public class ChomboDataSourceTest {

    private static DataSource open() {
        String fdl = ChomboDataSourceTest.class.getResource("/chombo/two_boxes.xfdl").getPath();
        DataSource ds = DataSource.create("chombo", fdl);
        assertTrue(ds instanceof ChomboDataSource);
        ds.activate();
        return ds;
    }

    private static double value(int c, int i, int j) {
        return 100 * c + 10 * i + j;
    }

    @Test
    public void readsEveryCellOfBothBoxes() {
        DataSource ds = open();
        double[] byPoint = ds.getDoublesByPoint();
        float[] b = ds.getFloats(1);
        assertEquals(24, byPoint.length);
        int n = 0;
        for (int i = 1; i <= 4; ++i) {
            for (int j = 1; j <= 3; ++j, ++n) {
                IndexSpaceID p = new IntegerIndexSpaceID(new int[] {i, j});
                assertEquals(value(0, i, j), ds.datum(p).getDouble(0), 0);
                assertEquals(value(1, i, j), ds.getDouble(p, 1), 0);
                assertEquals(value(0, i, j), byPoint[2 * n], 0);
                assertEquals(value(1, i, j), byPoint[2 * n + 1], 0);
                assertEquals(value(1, i, j), b[n], 0);
            }
        }
    }

    @Test(expected = UncheckedIOException.class)
    public void missingDataFileFailsOnFirstRead() {
        FDLDescriptor fdld = open().getFDLDescriptor();
        fdld.setDataFileURL("missing.hdf5");
        DataSource ds = DataSource.create("chombo", fdld);
        ds.activate();
        ds.getDouble(new IntegerIndexSpaceID(new int[] {1, 1}), 0);
    }
}
