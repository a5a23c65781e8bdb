package edu.lormedex.sdb.datasource;

import io.jhdf.HdfFile;
import io.jhdf.api.Dataset;
import io.jhdf.exceptions.HdfException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The level-0 data of a Chombo HDF5 file: group level_0, dataset "boxes" (lo and hi corner of
 * each box) and dataset "data:datatype=0" (for each box, each component, the box's cells with
 * axis 0 fastest). Component k is field k.
 */
public class ChomboDataSource extends CellDataSource {
    private static final String AXES = "ijk";


    public ChomboDataSource(String name, FDLDescriptor fdld) {
        super(name, fdld.getRecordDescriptor(), fdld.getBounds());
        // The factory does not attach the descriptor on the Chombo path.
        fdlDescriptor = fdld;
    }


    /**
     * Places every cell of every level-0 box at its point. Components beyond the descriptor's
     * fields are skipped.
     */
    protected void readBlock(BasicBlock b) throws IOException {
        int d = dim();
        try (HdfFile file = new HdfFile(new File(fdlDescriptor.getDataFileURL()))) {
            int[][] boxes = readBoxes(file.getDatasetByPath("level_0/boxes"), d);
            double[] data = (double[])file.getDatasetByPath("level_0/data:datatype=0").getDataFlat();

            long cells = 0;
            for (int[] box : boxes) {
                cells += cellCount(box, d);
            }
            int numComps = (int)(data.length / cells);
            int numFields = Math.min(numComps, getNumAttributes());

            int k = 0;
            for (int[] box : boxes) {
                int n = cellCount(box, d);
                for (int c = 0; c < numFields; ++c) {
                    int[] p = new int[d];
                    System.arraycopy(box, 0, p, 0, d);
                    IndexSpaceID point = new IntegerIndexSpaceID(p);
                    int[] coords = point.refCoords();
                    for (int i = 0; i < n; ++i) {
                        b.set(point, c, data[k + c * n + i]);
                        // next cell, axis 0 fastest
                        for (int a = 0; a < d && ++coords[a] > box[d + a]; ++a) {
                            coords[a] = box[a];
                        }
                    }
                }
                k += numComps * n;
            }
        } catch (HdfException e) {
            throw new IOException(e.getMessage(), e);
        }
    }


    /**
     * Each row: lo[0..d-1], hi[0..d-1]. Reads a compound dataset (lo_i, lo_j, ..., hi_i, ...) or
     * an int array of 2*d columns.
     */
    private static int[][] readBoxes(Dataset ds, int d) {
        if (!ds.isCompound()) {
            return (int[][])ds.getData();
        }
        Map<?, ?> members = (Map<?, ?>)ds.getData();
        int numBoxes = ds.getDimensions()[0];
        int[][] boxes = new int[numBoxes][2 * d];
        for (int a = 0; a < d; ++a) {
            int[] lo = (int[])members.get("lo_" + AXES.charAt(a));
            int[] hi = (int[])members.get("hi_" + AXES.charAt(a));
            for (int i = 0; i < numBoxes; ++i) {
                boxes[i][a] = lo[i];
                boxes[i][d + a] = hi[i];
            }
        }
        return boxes;
    }


    private static int cellCount(int[] box, int d) {
        int n = 1;
        for (int a = 0; a < d; ++a) {
            n *= box[d + a] - box[a] + 1;
        }
        return n;
    }
}
