package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An ASCII file: numbers separated by white space, all fields of a record together, the records in the axis ordering. */
public class TextFileDataSource extends PhysicalDataSource {
    public TextFileDataSource(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao, String filename) {
        super(name, rd, b, ao, filename);
    }

    protected void readBlock(BasicBlock b) throws IOException {
        String[] numbers = new String(Files.readAllBytes(Paths.get(getURL()))).trim().split("\\s+");
        int n = b.size() * numAttributes;
        if (numbers.length < n)
            throw new EOFException(getURL() + " holds " + numbers.length + " numbers, not " + n);
        for (int i = 0; i < n; i++)
            b.set(i, Double.parseDouble(numbers[i]));
    }
}
