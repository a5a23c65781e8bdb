package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.IllegalArgumentError;
import edu.lormedex.sdb.common.InternalFaultError;
import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/** This models a data file with data values which are ...
 * <ul>
 * <li> binary encoded </li>
 * <li> of some data type (Integer, float, etc.) that resolves into an edu.lormedex.sdb.common.Datum </li>
 * <li> found in the file in up to 2 major formats (point ordered or field ordered) </li>
 * <li> conform to a Little-endian or Big-endian binary byte ordering. </li>
 * </ul>
 *
 * This class is inherited from by AttributeOrderBFDS and PointOrderBFDS
 * which correspond to the 2 major file formats a raw binary file can take
 * as software view to it.
 *
 */
public abstract class BinaryFileDataSource extends PhysicalDataSource
{
    // raFile files offer choice of read-only or read-write, and are transparent to byte-order.
    //
    protected RandomAccessFile raFile;
    protected FileChannel fChannel;

    protected int [] steps;
    protected int leastSignificantAxis;

    protected int recordByteSize;
    protected int recordNumFields;

    protected Datum tempDatum;

    protected IntegerIndexSpaceID iterCopy;
    protected IntegerIndexSpaceID bufferIterCopy;
    protected IndexSpaceID dimensions;
    protected IndexSpaceID bufferUpper;

    protected long iniOffset = 0;  // how far in to start

    protected int srcRodSize;
    protected int srcRodByteSize;

    /**
     * Constructor for BinaryFileDataSource.
     */
    public BinaryFileDataSource(String name, RecordDescriptor recordDesc,
                                ISBounds theBounds, AxisOrdering ao,
                                String URL, ByteOrder endian)
    {
        this (name, recordDesc, theBounds, ao, URL, endian, 0);
    } // Constructor

    public BinaryFileDataSource(String name, RecordDescriptor recordDesc,
                                ISBounds theBounds, AxisOrdering ao,
                                String URL, ByteOrder endian, int offset)
    {
        super(name, recordDesc, theBounds, ao, URL);

        recordByteSize = recordDesc.byteSize();
        recordNumFields = recordDesc.size();

        this.tempDatum = this.recordDesc.createDatum();
        this.endian = endian;

        int d = dim();
        this.dimensions = theBounds.getDimensions();

        this.leastSignificantAxis = axisOrdering.getLeastSignificantAxis();
        setSteps();

        this.iterCopy = new IntegerIndexSpaceID(new int[d]);
        this.bufferIterCopy = new IntegerIndexSpaceID(new int[d]);
        this.bufferUpper = new IntegerIndexSpaceID(new int[d]);

        this.iniOffset = offset;

        srcRodSize = theBounds.getDimensions().getCoord(leastSignificantAxis);
        srcRodByteSize = srcRodSize * recordDesc.byteSize();
    } // Constructor

    public void activate()
    {
        super.activate();
        try
        {
            raFile  = new RandomAccessFile(getURL(), "r");
            fChannel = raFile.getChannel();
        }
        catch(IOException e)
        {
            new FileError(1,
                    "Error opening RandomAccessFile: " + e);
        }
    }

    public void deactivate()
    {
        super.deactivate();
        try
        {
            fChannel.close();
            raFile.close();
            raFile = null;
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Reads the records from the file offset on and decodes them into b.
     */
    protected void readBlock(BasicBlock b) throws IOException
    {
        if (fChannel == null)
            throw new IOException("Data file not open: " + getURL());
        ByteBuffer buffer = ByteBuffer.allocate(size() * recordByteSize).order(endian);
        int n = 0;
        while (buffer.hasRemaining() && n >= 0)
            n = fChannel.read(buffer, iniOffset + buffer.position());
        if (buffer.hasRemaining())
            throw new EOFException(getURL() + " holds fewer than " + size() + " records after offset " + iniOffset);
        buffer.flip();
        decode(buffer, b);
    }

    /**
     * Decodes the records of buffer, from its position on, into b.
     */
    protected abstract void decode(ByteBuffer buffer, BasicBlock b);

    /**
     * Reads each record as its bytes from now on, one byte field per byte, as the file holds them.
     */
    public void useBytesOnly()
    {
        super.useBytesOnly();
        tempDatum = recordDesc.createDatum();
    }

    /**
     * Reads the fields of the next record of buffer into tempDatum and returns it.
     */
    protected Datum readRecord(ByteBuffer buffer)
    {
        for (int f = 0; f < numAttributes; f++)
            setDatum(f, recordDesc.getStorageType(f), tempDatum, buffer);
        return tempDatum;
    }

    public void setFileOffset (long offset)
    {
	iniOffset = offset;
    }

    public long getFileOffset ()
    {
	return iniOffset;
    }


    /* (non-Javadoc)
     * @see edu.lormedex.sdb.datasource.DataSource#setAxisOrdering(edu.lormedex.sdb.datasource.AxisOrdering)
     */
    public void setAxisOrdering(AxisOrdering ao)
    {
    	super.setAxisOrdering(ao);
    	setSteps();
    }



    protected void setDatum(int fieldNum, int storageType, Datum datumSlot, ByteBuffer buffer)
    {
        switch(storageType)
        {
            case 2: // byte
                datumSlot.setByte(fieldNum, buffer.get());
                break;
            case 5: // short
                datumSlot.setShort(fieldNum, buffer.getShort());
                break;
            case 7: // int
                datumSlot.setInt(fieldNum, buffer.getInt());
                break;
            case 8: // float
                datumSlot.setFloat(fieldNum, buffer.getFloat());
                break;
            case 9: // double
                datumSlot.setDouble(fieldNum, buffer.getDouble());
                break;

            default:
                new InternalFaultError(0,
                        "Unsupported storage type code in BinaryFileDataSource.readValue:"
                        + storageType);
        }
    }

    private void setByteArray(byte [] buffer,
    	final int bufferIndex, final int storageType,
    	byte [] recordBytes, int recordByteIndex)
    {
        int j;
        switch(storageType)
        {
            case 2: // byte
                recordBytes[recordByteIndex++] = buffer[bufferIndex];
                break;
            case 5: // short
            	for(j = 0; j < 2; j++)
                {
                	recordBytes[recordByteIndex++] = buffer[bufferIndex + j];
                }
                break;
            case 7: // int
                for(j = 0; j < 4; j++)
                {
                	recordBytes[recordByteIndex++] = buffer[bufferIndex + j];
                }
                break;
            case 8: // float
                for(j = 0; j < 4; j++)
                {
                	recordBytes[recordByteIndex++] = buffer[bufferIndex + j];
                }
                break;
            case 9: // double
                for(j = 0; j < 8; j++)
                {
                	recordBytes[recordByteIndex++] = buffer[bufferIndex + j];
                }
                break;

            default:
                new IllegalArgumentError(0,
                        "Unsupported storage type code in BinaryFileDataSource.readValue:"
                        + storageType);
        }
    }

	/* (non-Javadoc)
 * @see edu.lormedex.sdb.datasource.DataSource#toString()
 */
public String toString()
    {
        StringBuffer result = new StringBuffer("BinaryFileDataSource: ");
        result.append("raFile="+ raFile +"\n");
        if(endian.equals(ByteOrder.BIG_ENDIAN))
        {
            result.append("            format=big-endian\n");
        }
        else
        {
            result.append("            format=little-endian\n");
        }
        result.append(super.toString());
        return new String(result);
    }

	/* (non-Javadoc)
 * @see edu.lormedex.sdb.datasource.CellDataSource#equals(java.lang.Object)
 */
public boolean equals(Object o)
    {
            if(o instanceof BinaryFileDataSource)
            {
                BinaryFileDataSource d = (BinaryFileDataSource) o;
                return (endian.equals(d.endian)) && (super.equals(d));
            }
            else
            {
                return false;
            }
    }

	/* (non-Javadoc)
 * @see edu.lormedex.sdb.datasource.CellDataSource#hashCode()
 */
public int hashCode()
    {
        return endian.hashCode() * 31 + super.hashCode();
    }

private static String toBinaryString(int i, int numDigits)
{
    int bitMask = (int) (Math.pow(2, numDigits) - 1);
    i &= bitMask;
    String bits = Integer.toBinaryString(i);
    int numPadChars = numDigits - bits.length();

    for(int j = 0; j < numPadChars; j++)
    {
        bits = "0" + bits;
    }

    return bits;
  }

  public static BinaryFileDataSource createBinaryFileDataSource(String name, RecordDescriptor recordDesc,
                              ISBounds theBounds, AxisOrdering axisOrdering, String URL,
                              ByteOrder endian, int dataOrder)
    {
        return (dataOrder == pointOrder
                    ? (BinaryFileDataSource) new PointOrderBFDS(name, recordDesc, theBounds, axisOrdering, URL, endian)
                    : new AttributeOrderBFDS(name, recordDesc, theBounds, axisOrdering, URL, endian)
        );
    }

   private static void printArray(int[][] a)
   {
	   for (int i=0; i<a.length; i++)
	   {
		   System.out.print("[");
		   for (int j=0; j<a[0].length; j++)
			   System.out.print(a[i][j] + " ");
		   System.out.println("]");
	   }
   }
   private static void printArray_oneD(int[] a)
   {
	   System.out.print("[");
	   for (int i=0; i<a.length; i++)
		   System.out.print(a[i] + " ");
	   System.out.println("]");
   }
	private void setSteps()
    {
        int d = dim();
        this.dimensions = bounds.getDimensions();
        // All axes but the last one in the axis ordering get a step of 1;
        // the last axis gets its own length as step size.
        steps = new int[d];
        for(int i=0; i< d-1; i++)
        {
                        steps[this.axisOrdering.getAxis(i)] = 1;
        }
        steps[this.axisOrdering.getAxis(d-1)] = dimensions.getCoord( this.axisOrdering.getAxis(d-1) );
    }
 	
	 public static void main(String[] args)
    {
		int [] oneD = {0, 1};
		int [][] twoD = 
			{
				{0, 1},
				{2, 3}
			};
	   
		printArray_oneD(oneD); printArray(twoD);
		
		BinaryFileDataSource.toBinaryString(0x4, 4);
	   
		BinaryFileDataSource bfds = new AttributeOrderBFDS(null, null, null, null, null, ByteOrder.BIG_ENDIAN);
		bfds.setByteArray(null, 0, 0, (byte [])null, 0);
    } // void main(String[] args)
} // BinaryFileDataSource
