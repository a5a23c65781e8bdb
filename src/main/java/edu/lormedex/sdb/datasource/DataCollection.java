package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.BytesOnlyRecordDescriptor;
import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.DimensionalityError;
import edu.lormedex.sdb.common.FieldIDMapper;
import edu.lormedex.sdb.common.IllegalArgumentError;
import edu.lormedex.sdb.common.RecordDescriptor;
import edu.lormedex.sdb.common.RecordSpec;
import edu.lormedex.sdb.common.SDBError;
import edu.lormedex.sdb.common.SDBException;
import edu.lormedex.sdb.common.Values;

/** This is an abstract superclass of most data source classes, including {@link BasicBlock}.
 *
 * @see BasicBlock
 */
public abstract class DataCollection implements Indexable {
    

    // Instance variables
    /** The {@link ISBounds} instance describing the dimensionality and
     * extent of this data source.
     */
    protected ISBounds           bounds;

    /**
     * The {@link RecordDescriptor} associated with this data source, describing the storage structure of the
     * individual values.
     */
    protected RecordDescriptor   recordDesc;

    /** The dimensionality of this data source.
     */
    protected int           dimensionality;

    /**  The number of values in each data record.  In a multidimensional array, each element
     * in the array has the same size and format.
     */
    protected int           numAttributes;

    /** Indicates the order in which the attributes of the points on this data
     * source are stored.  The options are pointOrder, which means that all of
     * the values from a point together in the Values array, or attributeOrder,
     * which means that one attribute of each point in the data source is stored
     * together.
     */
    protected int dataOrder = 0;

    /**
     * Constant definition for data point order.
     */
    public static final int pointOrder = 0;
    /**
     * Constant definition for attribute order.
     */
    public static final int attributeOrder = 1;

    /** This indicates the order in which axes are traversed when returning
     * points or blocks of points from this data source.
     */
    protected AxisOrdering axisOrdering = null;

    /** Ordering weights for the axes of this dataset, used to compute the
     * flattened offset of a point in the internal storage.
     */
    protected long[] axisWeights = null;
    
 
    /**
     * Constructor for subclass instantiation
     * Meant to be the simplest entry point for Data collection, with the default axis order.
     * 
     * @param inBounds  target bounds of new Data collection
     * @param rd		Record descriptor of the Data collection
     */
    protected DataCollection(ISBounds inBounds, RecordDescriptor rd) {
        // The bounds are copied, so later changes to the caller's ISBounds do not move this
        // collection.
        this.bounds = new ISBounds(inBounds);
        dimensionality = bounds.dim();
        this.setRecordDescriptor(rd);
        // This must follow the bounds and dimensionality assignments. A null ordering is replaced
        // by a default built from dimensionality, and the axis weights are computed from bounds.
        this.setAxisOrdering(null);
    }  
    
    /**
     * Constructor for subclass instantiation with a given axis order.
     * 
     * @param inBounds  target bounds of new Data collection
     * @param rd		Record descriptor of the Data collection
     * @param ordering  axis ordering of the Data collection, or null for the default ordering
     */
    protected DataCollection(ISBounds inBounds, RecordDescriptor rd, AxisOrdering ordering) {
        this.bounds = new ISBounds(inBounds);
        dimensionality = bounds.dim();
        this.setRecordDescriptor(rd);
        // As in the other constructor, bounds and dimensionality are set first because
        // setAxisOrdering reads both to build the weights.
        this.setAxisOrdering(ordering);
    }  
    
     /**
     * Leave uninitialized for use in subclasses
     * 
     */
    protected DataCollection() {
    }


    /**
     * Returns a new {@link Datum} holding the record at the indexed location.
     *
     * @param location IndexSpaceID of indexed record.
     * @return A new Datum containing the values of the record.
     */
    public Datum datum(IndexSpaceID location) {
        // The Datum is built from the full record descriptor, so it satisfies the size check in
        // the two-argument datum.
        Datum theDatum = createDatum();
        datum(theDatum, location);
        return theDatum;
    }

    /**
     * Returns a new {@link Datum} holding the attributes selected by <code>recSpec</code>
     * of the record at the indexed location.
     *
     * @param location IndexSpaceID of indexed record.
     * @param recSpec  RecordSpec that specifies the attributes of the record.
     * @return A new Datum containing the selected values of the record.
     */
    public Datum datum(IndexSpaceID location, RecordSpec recSpec) {
        // RecordSpec forms forward through their FieldIDMapper, so subclasses only need to
        // implement the mapper versions.
        return datum(location, recSpec.getFieldIDMapper());
    }

    /**
     * Returns a new {@link Datum} holding the attributes selected by <code>theMapper</code>
     * of the record at the indexed location.
     *
     * @param location  IndexSpaceID of indexed record.
     * @param theMapper FieldIDMapper that specifies the attributes of the record.
     * @return A new Datum containing the selected values of the record.
     */
    public Datum datum(IndexSpaceID location, FieldIDMapper theMapper) {
        // The Datum is sized by the mapper rather than the full record, so it fits the selected
        // fields.
        Datum theDatum = createDatum(theMapper);
        datum(theDatum, location, theMapper);
        return theDatum;
    }

    /**
     * Copies the values of the record at the indexed location into the provided {@link Datum}.
     *
     * @param   theData             Destination for the record values; must have one value per attribute.
     * @param   location            IndexSpaceID of the record, in this data collection's coordinates.
     */
    public void datum(Datum theData, IndexSpaceID location) {
        // The Datum must hold exactly one value per attribute of the full record. A Datum built
        // from a FieldIDMapper with fewer fields belongs with the three-argument datum form
        // instead.
        if (theData.size() != this.getNumAttributes())
            new IllegalArgumentError(1, "Datum is not the right size for this datasource.");
        else {
            // The clone gives the subtraction a separate IndexSpaceID of the same kind as location
            // to write into.
            IndexSpaceID sti = (IndexSpaceID) location.clone();
            // The offset from the lower corner is written into the clone, so pdatum receives
            // zero-based coordinates. For example, with a lower corner of (10,20), a location of
            // (12,25) reaches pdatum as (2,5).
            location.subtract(sti, this.getBounds().getLower());
            this.pdatum(theData, sti);
        }
    }

    void pdatum(Datum theData, IndexSpaceID location) {
        new SDBError(0, "Not implemented");
    }

   
    /**
     * Returns a particular logical record from this datasource.
     * 
     * Copies values from this datasource's attributes corresponding to the indexed location into the by value Datum given.
     * 
     * @param theDatum
     *            Datum receiver for source data.
     * @param location
     *            IndexSpaceID of indexed record.
     * @param theMapper
     *            FieldIDMapper that specifies the order and size of attributes on the record.
     */
    public abstract void datum(Datum theDatum, IndexSpaceID location, FieldIDMapper theMapper);

    /**
     * Returns a particular logical record from this datasource.
     * 
     * Copies values from this datasource's attributes corresponding to the indexed location into the by value Datum given.
     * 
     * @param theDatum
     *            Destination for subData.
     * @param location
     *            IndexSpaceID of indexed record.
     * @param recSpec
     *            RecordSpec that specifies the order and size of attributes on the record.
     */
    public void datum(Datum theDatum, IndexSpaceID location, RecordSpec recSpec) {
        // The call is reduced to the mapper form, which subclasses implement.
        datum(  theDatum,   location, recSpec.getFieldIDMapper());
    }

    /**
     * Copies a particular logical record from this datasource into the given Datum.
     * Convenience method which skips the creation of an IndexSpaceID if the coordinate array already exists.
     *
     * @param  theDatum Destination for the record values.
     * @param  coords The indices into the data source's dims.
     */
    public void datum(Datum theDatum, int[] coords) {
        // The coordinates are in this collection's index space, not zero-based, because the lower
        // corner is subtracted further down.
        datum(theDatum, new IntegerIndexSpaceID(coords));
    }

   // DataBlock derivation methods

    // These overloads return Subblocks
    /**
     * Gets a subblock of the dataset described by <code>db</code>.  The element at the lower bounds of the
     * dataset occupies the 0 position in the returned {@link DataBlock} instance.  Relative location in the block
     * is preserved but absolute location is not.
     *
     * @param   db  An {@link ISBounds} instance describing the bounds of the
     *              block to extract.
     * @return      A {@link DataBlock} instance bounded by the origin of <code>this</code> and containing
     *              any requested values.
     */
    public DataBlock subblock(ISBounds db) {
        // The new block has the shape of db but starts at the origin. A 5x5 swath with lower
        // corner (10,20) becomes a 5x5 block at (0,0), and that block's own bounds are then the
        // destination.
        DataBlock bl = createDataBlock(db.copyToOrigin());
        subblock(bl, bl.getBounds(), db);
        return bl;
    }

    /**
     * The {@link DataBlock} returned by this method contains all attributes contained by the indicated attribute Ref and fields.
     * @param rs	a RecordSpec that specifies the order and size of attributes on the record
     */
    public DataBlock subblock(RecordSpec rs){
        // Unlike the swath forms, this block is created over this collection's own bounds, keeping
        // its lower corner, and both source and destination are the full extent.
        DataBlock bl = createDataBlock(getBounds(), rs);
        subblock(bl, getBounds(), rs.getFieldIDMapper());
        return bl;
    }

    /**
     * The {@link DataBlock} returned by this method contains all attributes contained by the indicated attribute Ref and fields.
     */
    public DataBlock subblock(FieldIDMapper theMapper){
        // As with the RecordSpec form, the whole extent is copied, limited to the fields the
        // mapper selects.
        DataBlock bl = createDataBlock(getBounds(), theMapper);
        subblock(bl, getBounds(), theMapper);
        return bl;
    }


    /**
     * Gets a subblock of the dataset described by <code>swathBounds</code>.  The element at the lower bounds of the
     * dataset occupies the 0 position in the returned {@link DataBlock} instance.  Relative location in the block
     * is preserved but absolute location is not.
     *
     * @param   swathBounds  An {@link ISBounds} instance describing the bounds of the
     *              block to extract.
     * @param   recSpec    An {@link RecordSpec} instance describing the variables to
     *              include in the subblock and the order in which they appear.
     * @return      A {@link DataBlock} instance bounded by the origin of <code>this</code> and containing
     *              any requested values.
     */
    public DataBlock subblock(ISBounds swathBounds, RecordSpec recSpec) {
        // The block is sized to the swath at the origin and holds only the fields named by
        // recSpec.
        DataBlock bl = createDataBlock(swathBounds.copyToOrigin(), recSpec);
        subblock(bl, bl.getBounds(), swathBounds, recSpec);
        return bl;
    }

    /**
     * Gets a subblock of the dataset described by <code>swathBounds</code>.  The element at the lower bounds of the
     * dataset occupies the 0 position in the returned {@link DataBlock} instance.  Relative location in the block
     * is preserved but absolute location is not.
     *
     * @param   swathBounds  An {@link ISBounds} instance describing the bounds of the
     *              block to extract.
     * @param   theMapper    A {@link FieldIDMapper} instance describing the variables to
     *              include in the subblock and the order in which they appear.
     * @return      A {@link DataBlock} instance bounded by the origin of <code>this</code> and containing
     *              any requested values.
     */
    public DataBlock subblock(ISBounds swathBounds, FieldIDMapper theMapper) {
        // The block is sized to the swath at the origin and holds only the fields named by
        // theMapper.
        DataBlock bl = createDataBlock(swathBounds.copyToOrigin(), theMapper);
        subblock(bl, bl.getBounds(), swathBounds, theMapper);
        return bl;
    }

    // These methods take a datablock
    /**
     * Copies the values within <code>srcBounds</code> of this dataset into the region
     * <code>dstBounds</code> of <code>theBlock</code>.
     *
     * @param   theBlock      A reference to a datasource object to receive the subblock data.
     * @param   dstBounds     Bounds within <code>theBlock</code> that receive the data
     * @param   srcBounds     Bounds of subblock to get from <code>this</code>
     */
    public abstract void subblock(DataBlock theBlock,   ISBounds dstBounds, ISBounds srcBounds);

    /**
     * This is the core copy that subclasses implement. Every RecordSpec form and every swath-only
     * form with a mapper ends up here.
     */
    public abstract void subblock(DataBlock theBlock,   ISBounds dstBounds, ISBounds srcBounds, FieldIDMapper theMapper);

    /**
     * Gets a subblock of the dataset described by <code>swathBounds</code> into <code>theBlock</code>.
     * A {@link BasicBlock} destination is handled by {@link #subBasicBlock}.
     *
     * @param   theBlock      A reference to a datasource object to receive the subblock data.
     * @param   swathBounds  Bounds of subblock to get from <code>this</code>
     */
    public void subblock(DataBlock theBlock,   ISBounds swathBounds) {
        // A BasicBlock destination goes through the package-private hook, so subclasses in this
        // package can give it a dedicated copy path.
        if (theBlock instanceof BasicBlock)
            subBasicBlock((BasicBlock)theBlock,  theBlock.getBounds(), swathBounds);
        else
            subblock(theBlock,  swathBounds, (FieldIDMapper) null);
    }

    // package-private hook for copying into a BasicBlock destination
    void subBasicBlock   (BasicBlock theBlock,  ISBounds dstBounds, ISBounds srcBounds)  {subblock(theBlock,  dstBounds, srcBounds);}

    /**
     * Gets a subblock of the dataset described by <code>swathBounds</code> into <code>theBlock</code>.
     * 
     * @param theBlock  the {@link DataBlock} that is updated by this method (modified by side effect)
     * @param swathBounds  the ISBounds of the swath within <code>this</code> from which data are extracted by this method
     * @param recSpec   the RecordSpec describing the values read from this DSBlock
     */
    public void subblock(DataBlock theBlock, ISBounds swathBounds, RecordSpec recSpec) {
    	// This forwards to the mapper form, which decides between a direct copy and a shifted,
    	// clipped source region.
    	subblock(theBlock, swathBounds, recSpec.getFieldIDMapper());
    }

    /**
     * Gets a subblock of the dataset described by <code>swathBounds</code> into <code>theBlock</code>.
     * If the shapes differ, the source region takes the shape of the block's bounds, starting at the
     * lower corner of <code>swathBounds</code> and clipped to the bounds of this dataset.
     * @param theBlock  the {@link DataBlock} that is updated by this method (modified by side effect)
     * @param swathBounds  the ISBounds of the swath within <code>this</code> from which data are extracted by this method
     * @param theMapper   the FieldIDMapper describing the values read from this DSBlock
     */
    public void subblock(DataBlock theBlock, ISBounds swathBounds, FieldIDMapper theMapper) {
        ISBounds otherBnds = theBlock.getBounds();
        // When the shapes match, the swath is copied point for point into the whole block without
        // any adjustment.
        if (swathBounds.equalShape(otherBnds))
            subblock(theBlock, otherBnds, swathBounds, theMapper);
        else{
            // The bounds differ in shape here, so the source region takes the block's shape, moved
            // to start at the lower corner of the swath. A 10-wide block asked for at lower corner
            // 95 of a 100-wide dataset is cut back to the 5 points that exist.
            ISBounds newBnds = otherBnds.copyTo(swathBounds.copyLower());
            // The intersection is computed only when the moved region would run past this
            // collection's bounds.
            if (!bounds.contains(newBnds))
                newBnds = bounds.intersection(newBnds);
            // The destination stays the block's full bounds, while the source may have been
            // clipped to fewer points.
            subblock(theBlock, otherBnds, newBnds, theMapper);
        }
    }

    /**
     * Gets a subblock of the dataset described by <code>swathBounds</code> into <code>theBlock</code>.
     * @param theBlock  the {@link DataBlock} that is updated by this method (modified by side effect)
     * @param dstBounds  the ISBounds of the swath within the destination {@link DataBlock} instance where data are inserted
     * @param swathBounds  the ISBounds of the swath within <code>this</code> from which data are extracted by this method
     * @param recSpec   the RecordSpec describing the values read from this DSBlock
     */
    public void subblock(DataBlock theBlock, ISBounds dstBounds, ISBounds swathBounds, RecordSpec recSpec) {
        // This forwards to the abstract mapper form with explicit destination bounds.
        subblock(theBlock, dstBounds, swathBounds, recSpec.getFieldIDMapper());
    }

    /**
     * Fills each {@link DataBlock} of <code>dsStencil</code> from the bounds paired with it in the stencil.
     * @param dsStencil  the list of {@link DataBlock}-{@link ISBounds} pairs
     */
    public void subblock(DSBlockStencil dsStencil) {
        // A single bounds object of this dimensionality is allocated once and refilled for each
        // stencil entry.
        ISBounds testBounds = new ISBounds(dimensionality);
        DataBlock theBlock;
        int i, size = dsStencil.size();
        for (i = 0; i < size; i++) {
            // The call fills testBounds with the bounds paired with block i, so testBounds must be
            // read before the next iteration overwrites it.
            theBlock = dsStencil.getIndexedBlockAndBounds(testBounds, i);
            subblock(theBlock, testBounds);
        }
    }

    // DataCollection bounds methods

    /** Returns the dimensionality of this data collection.
     * @return The number of dimensions of this data collection's index space.
     */
    public final int dim() {
        return dimensionality;
    }
    /** Returns a copy of the bounds object describing the bounds of this
     * DataCollection instance.  The returned bounds may be used normally.
     * @return a copy of the bounds instance
     */
    public final ISBounds copyBounds() {
        // A clone is returned so callers can change it freely, unlike the live object from
        // getBounds().
        return (ISBounds) bounds.clone();
    }

    /** Get the {@link ISBounds} object that describes the bounds of
     * this data collection.  The bounds are the <b>real</b> bounds of the
     * data collection and not a copy.  <b>Modifying the bounds object will
     * corrupt this data collection in unpredictable ways.</b>  If you need
     * to modify the bounds object, create a {@link ISBounds} instance from the
     * bounds -- Make bnds = new ISBounds(getBounds()).
     * @return the bounds instance of the data collection.
     */
    public final ISBounds getBounds() {
        return bounds;
    }
    /** get the dimensions of the datasets bounds in an array.
     * @return The dimensions of the dataset's bounds in an int array.
     */
    public final int[] getDimensionsArray() {
        return bounds.getDimensionsArray();
    }
    /** Get the lower bounds of this DataCollection as an array.
     * @return the lower bounds of this dataset as an int[].
     */
    public final int[] getLowerBoundsArray() {
        return bounds.getLowerArray();
    }
    /** Get the upper bounds of this DataCollection as an array.
     * @return the upper bounds of this dataset as an int[].
     */
    final int[] getUpperBoundsArray() {
        return bounds.getUpperArray();
    }

    // Access to data-order methods
    /** Returns the data order, which may be pointOrder or attributeOrder.
     *
     @return The data order of this DataCollection, which may be pointOrder
     * or attributeOrder.
     */
    public final int getDataOrder() {
        return dataOrder;
    }
    /** Sets the data order, which must be pointOrder or attributeOrder;
     * any other value raises an error and leaves the order unchanged.
     * @param storageOrder The new data order.
     */
    final void setDataOrder(int storageOrder) {
        switch (storageOrder) {
            case pointOrder:
            case attributeOrder:
                dataOrder = storageOrder;
                break;
            default:
                // Any value other than pointOrder or attributeOrder skips the assignment, so
                // dataOrder keeps its previous value.
                new SDBError(1, "Invalid attribute storage order value.");
                break;
        }
    }
    /** Extract the flattened offset for a specified DSID in thie DataSource's
     * binned data.  If the argument DSID does not have the correct
     * dimensionality, an error is raised and the method returns zero.
     * @param  dsid The coordinates for which the index is computed.
     * @return      The offset into this DataSource's internal block for record
     *              specified by dsid, or zero (and an error) if dsid
     *              has the wrong dimensionality.
     */
    protected final int computeOffset(IndexSpaceID dsid) {
        // The coordinates are only read, in the order computeOffset expects them.
        return computeOffset(dsid.refCoords());
    }
    /** Extract the flattened offset for a specified DSID in thie DataSource's
     * binned data.  If the argument DSID does not have the correct
     * dimensionality, an error is raised and the method returns zero.
     * @param  dsid The coordinates for which the index is computed.
     * @return      The offset into this DataSource's internal block for record
     *              specified by dsid, or zero (and an error) if dsid
     *              has the wrong dimensionality.
     */
    protected final int computeOffset(int[] dsid) {
        int offset = 0;
        try {
            // Only the first dimensionality entries are read. A longer array has its extra entries
            // ignored, and a shorter one reaches the catch below.
            for ( int i = 0; i < dimensionality; i++) {
                // Each coordinate is multiplied by its axis weight and the products are summed.
                // With weights {3,1}, coordinates (2,1) give 2*3 + 1*1 = 7.
                offset += dsid[i] * axisWeights[i];
            }
            return offset;
        } catch (ArrayIndexOutOfBoundsException ioobe) {
            // A coordinate array, or a weight array, shorter than dimensionality lands here.
            new DimensionalityError(0,
                "computeOffset argument has the wrong dimensionality.");
            // Zero is also the real offset of the first record, so the return value alone cannot
            // show that the dimensionality was wrong.
            return 0;
        }
    }


    /** Returns the volume of this data source's index space (limited to a 32-bit integer result.
     @return The number of records in this Data Source.
     */
    public int size() {
        // The count is limited to a 32-bit int, and exceptions from the bounds propagate to the
        // caller. longVolume() covers larger index spaces.
        return bounds.volume();
    }

    /** Returns the volume of this data source's index space, or zero if it
     * cannot be computed.
     @return The number of records in this Data Source.
     */
    public int volume() {
        // Unlike size(), this method catches SDBException, reports it on standard error and
        // returns zero.
        try {
            return bounds.volume();
        } catch (SDBException ex) {
            System.err.println("DataCollection.volume(): " + ex.getMessage());
            return 0;
        }
    }



    /** Returns the volume of this data source's index space.  This is
     * a long value because an index space can exceed the size of a 32-bit
     * integer.
     @return The volume of this DataSource object's index space.
     */
    public final long longVolume() {
        // Use this instead of size() or volume() when the product of the extents may exceed an
        // int.
        return bounds.longVolume();
    }

    /** Sets this DataCollection object's bounds and recomputes the axis weights.
     * @param b The new bounds for this DataCollection.  This cannot be null.
     */
    protected final void setBounds(ISBounds b) {
        if (b != null) {
            bounds = (ISBounds) b.clone();
            // The dimensionality is taken from the lower corner of the copied bounds, which keeps
            // dim() consistent with the bounds that computeOffset weights.
            dimensionality = bounds.copyLower().dim();
            // The weights are built from the current axisOrdering, so setAxisOrdering must have
            // run first. Both public-style constructors do this, but the no-argument constructor
            // leaves axisOrdering null.
            axisWeights = axisOrdering.makeAxisWeights(bounds);
        } else
            new IllegalArgumentError(1,
                       "Datasource.setBounds() was passed a null reference");
    }

    // record operations

    /** Get the number of attributes in this DataCollection object.
     * @return the number of attributes of each data record in this
     * data source.
     */
    public final int getNumAttributes() {
        return numAttributes;
    }

    /** Get an array of the attribute names of this data collection.
     * @return An array of the names of the attributes of this dataset.
     */
    public final String[] getAttributeNames() {
        return recordDesc.getFieldNames();
    }

    /** Return the storage type of this record description.
     * @return The storage type of the internal record descriptor.
     */
    public final int         getStorageType() {
        return recordDesc.getStorageType();
    }

    /** Return the RecordDescriptor for this DataCollection. The reference is to
     * a copy of the RecordDescriptor used in the DataColllection so that
     * changes to it cannot modify the DataCollection's record description.
     * @return A copy of the RecordDescriptor of the content type of the data
     * records for this DataColllection instance.
     */
    public final RecordDescriptor getRecordDescriptor() {
        // Each call returns a new copy. Changes to it do not reach this collection.
        return recordDesc.copy();
    }



    /** Return the byteSize of a data record in the dataset.
     * @return The total number of bytes needed to store a data record
     * described by the RecordDescriptor for this dataset.
     */
    public final int byteSize() {
        return recordDesc.byteSize();
    }

    /** Change this data set to bytes-only storage.
     */
    public void useBytesOnly() {
        // The current descriptor is wrapped rather than replaced, so the new descriptor is built
        // from the existing field layout.
        recordDesc = new BytesOnlyRecordDescriptor(recordDesc);
        // The attribute count is refreshed because the bytes-only descriptor may hold a different
        // number of fields. The size check in datum(Datum, IndexSpaceID) and the index check in
        // getValues(int) both rely on it.
        numAttributes = recordDesc.size();
    }

    /** Sets the {@link RecordDescriptor} associated with this datasource.
     * The argument is copied.
     * @param r The new {@link RecordDescriptor} instance.
     */
    protected final void setRecordDescriptor(RecordDescriptor r) {
        // On a null argument both assignments are skipped, leaving the previous descriptor and
        // count in place.
        if (r != null) {
            // The descriptor is copied, so the caller's instance can change without affecting this
            // collection.
            recordDesc = r.copy();
            // numAttributes is kept in step with the descriptor, because size checks throughout
            // read the count rather than the descriptor.
            numAttributes = recordDesc.size();
        } else
            new IllegalArgumentError(1,
                       "Datasource.setRecordDescriptor() was passed a null reference");
    }

    // point order methods
    /** Get the order in which axes are evaluated and subblock elements
     * are generated in a DataBlock returned by this Datasource object.
     * The AxisOrdering returned is a copy, so no changes to it have
     * any effect on the storage policy for this data source.
     * @return A copy of the axis storage order of the this DataBlock.
     */
    public AxisOrdering getAxisOrdering () {
        // Only a copy is returned. Collections built with the no-argument constructor have no
        // ordering until setAxisOrdering runs.
        return (AxisOrdering) axisOrdering.clone();
    }
    /** Set the order in which axes are evaluated and subblock elements
     * are generated in a DataBlock returned by this Datasource object.
     * The input AxisOrdering is copied so that no changes to the original
     * have any effect on the storage policy of this data source.  If the
     * argument is null, the method sets the axisOrdering property of
     * this object to a default AxisOrdering.  In either case, the axis
     * weights are recomputed from the new ordering.
     * @param newOrder A reference to an AxisOrdering instance or null.
     */
    public void setAxisOrdering(AxisOrdering newOrder) {
        if (newOrder == null) {
            // The default ordering is sized by the current dimensionality, so this depends on
            // bounds having been set first.
            axisOrdering = new AxisOrdering(dimensionality);
        } else {
            // A copy is stored, so later changes to the caller's ordering have no effect here.
            axisOrdering = newOrder.copy();
        }
        // The weights are recomputed on every change of ordering, so computeOffset always follows
        // the latest ordering and bounds.
        axisWeights = axisOrdering.makeAxisWeights(bounds);
    }
    /** Gets the storage order weighting value for a specified axis.
     *
     * @param      axis The axis for which the weight is returned.
     * @return           The storage order weighting value for a specified axis.
     */ 
    public final long getAxisWeight(int axis) {
        // There is no range check here. An axis outside 0 to dim()-1 throws
        // ArrayIndexOutOfBoundsException.
        return axisWeights[axis];
    }
    /** Gets a copy of the internal axis weights array.
     * @return  A copy of the internal axis weights array.
     */
    public final long[] getAxisWeights() {
        // The returned array is a copy, so callers cannot alter the weights used by computeOffset.
        return axisWeights.clone();
    }

    // creation of new objects

    /** Create a Datum object from this Data Source's internal
     * {@link RecordDescriptor}.
     * @return A Datum instance created from the internal content type
     * of this Data source.
     */
    public final Datum createDatum() {
        return recordDesc.createDatum();
    }


    /** Create a Datum object from this Data Source's internal
     * {@link RecordDescriptor}, restricted by a {@link RecordSpec}.
     * @param recSpec The RecordSpec that specifies the attributes 
     * to be included in the new Datum instance.
     * @return A Datum instance defined by recSpec.
     */
    public final Datum createDatum(RecordSpec recSpec) {
        return recordDesc.createDatum(recSpec);
    }

    /** Create a Datum object from this Data Source's internal
     * {@link RecordDescriptor}, restricted by a {@link FieldIDMapper}.
     * @param theMapper The FieldIDMapper that specifies the attributes 
     * to be included in the new Datum instance.
     * @return A Datum instance defined by theMapper.
     */
    public final Datum createDatum(FieldIDMapper theMapper) {
        return recordDesc.createDatum(theMapper);
    }

    /**
     * Constructs a {@link Datum} from the values in an existing {@link Datum}.
     * The internal {@link RecordDescriptor} must be 
     * compatible with that of the <code>source</code> argument. <br>
     * N.B.  This method does <b>NOT</b> get data from this dataset; {@link #datum} does.
     * @param       source a {@link Datum} instance with values to use in the result
     * @return      A {@link Datum} with contents compatible with this {@link DataCollection}
     *      instance's internal {@link RecordDescriptor}.
     */
    public final Datum createDatum(Datum source) {
        return recordDesc.createDatum(source);
    }

    /**
     * Constructs a {@link Datum} from the values in an existing {@link Datum}.
     * The internal {@link RecordDescriptor} must be 
     * compatible with that of the <code>source</code> argument. <br>
     * N.B.  This method does <b>NOT</b> get data from this dataset; {@link #datum} does.
     * @param       source a {@link Datum} instance with values to use in the result
     * @param       recSpec a {@link RecordSpec} instance that specifies the attributes of the 
     * result {@link Datum} that should be initialized from the corresponding attributes on 
     * <code>source</code>.
     * @return      A {@link Datum} with values copied from <code>source</code> and attributes
     * that match the requirements of <code>recSpec</code>.
     */
    public final Datum createDatum(Datum source, RecordSpec recSpec) {
        return recordDesc.createDatum(source, recSpec);
    }

    /**
     * Constructs a {@link Datum} from the values in an existing {@link Datum}.
     * The internal {@link RecordDescriptor} must be 
     * compatible with that of the <code>source</code> argument. <br>
     * N.B.  This method does <b>NOT</b> get data from this dataset; {@link #datum} does.
     * @param       source a {@link Datum} instance with values to use in the result
     * @param       theMapper a {@link FieldIDMapper} instance that specifies the attributes 
     * of the result {@link Datum} that should be initialized from the corresponding attributes 
     * on <code>source</code>.
     * @return      A {@link Datum} with contents compatible with this {@link DataCollection}
     *      instance's internal {@link RecordDescriptor}.
     */
    public final Datum createDatum(Datum source, FieldIDMapper theMapper) {
        return recordDesc.createDatum(source, theMapper);
    }

    // DataBlock creation methods

    /** Create a {@link DataBlock} object from this Data Source's internal {@link RecordDescriptor}.
     * @param b The bounds instance that defines the bounds of the new block.
     * @return A DataBlock instance created from the internal content type of this dataset.
     */
    public final DataBlock createDataBlock(ISBounds b) {
        return recordDesc.createDataBlock(b);
    }

    /** Create a {@link DataBlock} object from this Data Source's internal {@link RecordDescriptor}.  The
     * {@link RecordSpec} specifies the attributes that are included in the new {@link DataBlock}
     * instance.
     * @param b The bounds instance that defines the bounds of the block.
     * @param recSpec The RecordSpec that specifies the attributes 
     * to be included in the new DataBlock instance.
     * @return A DataBlock instance created from the internal content type of this datasource.
     */
    public final DataBlock createDataBlock(ISBounds b, RecordSpec recSpec) {
        return recordDesc.createDataBlock(b, recSpec);
    }

    /** Create a {@link DataBlock} object from this Data Source's internal {@link RecordDescriptor}.  The
     * {@link FieldIDMapper} specifies the attributes that are included in the new {@link DataBlock}
     * instance.
     * @param b The bounds instance that defines the bounds of the block.
     * @param theMapper The FieldIDMapper that specifies the attributes 
     * to be included in the new DataBlock instance.
     * @return A DataBlock instance created from the internal content type of this datasource.
     */
    public final DataBlock createDataBlock(ISBounds b, FieldIDMapper theMapper) {
        return recordDesc.createDataBlock(b, theMapper);
    }

    // element operations

    /**  Gets, as a double value, an attribute of the point identified by {@link IndexSpaceID} argument, 
     * which is of the same dimensionality as this DataSource instance's index space.
     @param      isid A IndexSpaceID defining a location the indexed data record.
     @param      attr The index of the indicated attribute.
     @return The value of the indexed attribute in the specified record as a double.
     */
    public double getDouble(IndexSpaceID isid, int attr) {
        // Each call builds a complete Datum just to read one attribute. For repeated reads, reuse
        // one Datum with datum(Datum, IndexSpaceID).
        return datum(isid).getDouble(attr);
    }

    /**  Gets, as a float value, an attribute of the point identified by 
     * the {@link IndexSpaceID} argument, 
     * which is of the same dimensionality as this DataSource instance's index space.
     @param      isid A IndexSpaceID defining a location in a BasicBlock.
     @param      attr The index of the indicated attribute.
     @return The value of the indexed attribute in the specified record as a float.
     */
    public float getFloat(IndexSpaceID isid, int attr) {
        return datum(isid).getFloat(attr);
    }

    /** Gets, as a int value, an attribute of the point identified by 
     * the {@link IndexSpaceID} argument, 
     * which is of the same dimensionality as this DataSource instance's index space.
     @param      isid A IndexSpaceID defining a location in a BasicBlock.
     @param      attr The index of the indicated attribute.
     @return The value of the indexed attribute in the specified record as an int.
     */
    public int getInt(IndexSpaceID isid, int attr) {
        return datum(isid).getInt(attr);
    }

    /** Gets, as a short value, an attribute of the point identified by 
     * the {@link IndexSpaceID} argument, 
     * which is of the same dimensionality as this DataSource instance's index space.
     @param      isid A IndexSpaceID defining a location in a BasicBlock.
     @param      attr The index of the indicated attribute.
     @return The value of the indexed attribute in the specified record as a short.
     */
    public short getShort(IndexSpaceID isid, int attr) {
        return datum(isid).getShort(attr);
    }

    /** Gets, as a byte value, an attribute of the point identified by 
     * the {@link IndexSpaceID} argument, 
     * which is of the same dimensionality as this DataSource instance's index space.
     @param      isid A IndexSpaceID defining a location in a BasicBlock.
     @param      attr The index of the indicated attribute.
     @return A byte value.
     */
    public byte getByte(IndexSpaceID isid, int attr) {
        return datum(isid).getByte(attr);
    }

    // record getters: all attributes of the point at a location

    /** Gets all attributes of the point at <code>isid</code> as doubles.
     * @param isid The location of the point.
     * @return The attribute values of the point.
     */
    public double[] getDoubles(IndexSpaceID isid) {
        // A new full-record Datum is built on every call.
        return datum(isid).getDoubles();
    }

    /** Gets all attributes of the point at <code>isid</code> as doubles.
     * @param isid The location of the point.
     * @param fill An array to receive the values.
     * @return The attribute values of the point.
     */
    public double[] getDoubles(IndexSpaceID isid, double[] fill) {
        return datum(isid).getDoubles(fill);
    }

    /** Gets all attributes of the point at <code>isid</code> as floats.
     * @param isid The location of the point.
     * @return The attribute values of the point.
     */
    public float[] getFloats(IndexSpaceID isid) {
        return datum(isid).getFloats();
    }

    /** Gets all attributes of the point at <code>isid</code> as floats.
     * @param isid The location of the point.
     * @param fill An array to receive the values.
     * @return The attribute values of the point.
     */
    public float[] getFloats(IndexSpaceID isid, float[] fill) {
        return datum(isid).getFloats(fill);
    }

    /** Gets all attributes of the point at <code>isid</code> as ints.
     * @param isid The location of the point.
     * @return The attribute values of the point.
     */
    public int[] getInts(IndexSpaceID isid) {
        return datum(isid).getInts();
    }

    /** Gets all attributes of the point at <code>isid</code> as ints.
     * @param isid The location of the point.
     * @param fill An array to receive the values.
     * @return The attribute values of the point.
     */
    public int[] getInts(IndexSpaceID isid, int[] fill) {
        return datum(isid).getInts(fill);
    }

    /** Gets all attributes of the point at <code>isid</code> as shorts.
     * @param isid The location of the point.
     * @return The attribute values of the point.
     */
    public short[] getShorts(IndexSpaceID isid) {
        return datum(isid).getShorts();
    }

    /** Gets all attributes of the point at <code>isid</code> as shorts.
     * @param isid The location of the point.
     * @param fill An array to receive the values.
     * @return The attribute values of the point.
     */
    public short[] getShorts(IndexSpaceID isid, short[] fill) {
        return datum(isid).getShorts(fill);
    }

    /** Gets all attributes of the point at <code>isid</code> as bytes.
     * @param isid The location of the point.
     * @return The attribute values of the point.
     */
    public byte[] getBytes(IndexSpaceID isid) {
        return datum(isid).getBytes();
    }

    /** Gets all attributes of the point at <code>isid</code> as bytes.
     * @param isid The location of the point.
     * @param fill An array to receive the values.
     * @return The attribute values of the point.
     */
    public byte[] getBytes(IndexSpaceID isid, byte[] fill) {
        return datum(isid).getBytes(fill);
    }

    // attribute getters: one attribute of every point, as for getValues(int)

    /** Gets the values of one attribute of every point as doubles.
     * @param attr The index of the attribute.
     * @return The values of the attribute.
     */
    public double[] getDoubles(int attr) {
        // Each call copies this attribute across the whole bounds before converting it.
        return getValues(attr).getDoubles();
    }

    /** Gets the values of one attribute of every point as doubles.
     * @param attr The index of the attribute.
     * @param fill An array to receive the values.
     * @return The values of the attribute.
     */
    public double[] getDoubles(int attr, double[] fill) {
        return getValues(attr).getDoubles(fill);
    }

    /** Gets the values of one attribute of every point as floats.
     * @param attr The index of the attribute.
     * @return The values of the attribute.
     */
    public float[] getFloats(int attr) {
        return getValues(attr).getFloats();
    }

    /** Gets the values of one attribute of every point as floats.
     * @param attr The index of the attribute.
     * @param fill An array to receive the values.
     * @return The values of the attribute.
     */
    public float[] getFloats(int attr, float[] fill) {
        return getValues(attr).getFloats(fill);
    }

    /** Gets the values of one attribute of every point as ints.
     * @param attr The index of the attribute.
     * @return The values of the attribute.
     */
    public int[] getInts(int attr) {
        return getValues(attr).getInts();
    }

    /** Gets the values of one attribute of every point as ints.
     * @param attr The index of the attribute.
     * @param fill An array to receive the values.
     * @return The values of the attribute.
     */
    public int[] getInts(int attr, int[] fill) {
        return getValues(attr).getInts(fill);
    }

    /** Gets the values of one attribute of every point as shorts.
     * @param attr The index of the attribute.
     * @return The values of the attribute.
     */
    public short[] getShorts(int attr) {
        return getValues(attr).getShorts();
    }

    /** Gets the values of one attribute of every point as shorts.
     * @param attr The index of the attribute.
     * @param fill An array to receive the values.
     * @return The values of the attribute.
     */
    public short[] getShorts(int attr, short[] fill) {
        return getValues(attr).getShorts(fill);
    }

    /** Gets the values of one attribute of every point as bytes.
     * @param attr The index of the attribute.
     * @return The values of the attribute.
     */
    public byte[] getBytes(int attr) {
        return getValues(attr).getBytes();
    }

    /** Gets the values of one attribute of every point as bytes.
     * @param attr The index of the attribute.
     * @param fill An array to receive the values.
     * @return The values of the attribute.
     */
    public byte[] getBytes(int attr, byte[] fill) {
        return getValues(attr).getBytes(fill);
    }

    // point data getValuesByPoint methods

    /** Gets the internal double-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as double.  This is a convenience method that is equivalent to getValuesByPoint().getDoubles().
     * @return An array of double values in which each numeric-valued attribute of each point is
     * represented by a double value.
     */
    public double[] getDoublesByPoint() {
        // If the data are stored by attribute, the whole dataset is reordered before conversion.
        return getValuesByPoint().getDoubles();
    }

    /** Gets the internal double-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as double.  This is a convenience method that is equivalent to getValuesByPoint().getDoubles().
     * @param filler A double[] to receive the internal data from this DataCollection instance.
     * @return An array of double values in which each numeric-valued attribute of each point is
     * represented by a double value.
     */
    public double[] getDoublesByPoint(double[] filler) {
        return getValuesByPoint().getDoubles(filler);
    }


    /** Gets the internal float-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as float.  This is a convenience method that is equivalent to getValuesByPoint().getFloats().
     * @return An array of float values in which each numeric-valued attribute of each point is
     * represented by a float value.
     */
    public float[] getFloatsByPoint(){
        return getValuesByPoint().getFloats();
    }

    /** Gets the internal float-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as float.  This is a convenience method that is equivalent to getValuesByPoint().getFloats().
     * @param filler A float[] to receive the internal data from this DataCollection instance.
     * @return An array of float values in which each numeric-valued attribute of each point is
     * represented by a float value.
     */
    public float[] getFloatsByPoint(float[] filler) {
        return getValuesByPoint().getFloats(filler);
    }

    /** Gets the internal int-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as int.  This is a convenience method that is equivalent to getValuesByPoint().getInts().
     * @return An array of int values in which each numeric-valued attribute of each point is
     * represented by a int value.
     */
    public int[] getIntsByPoint() {
        return getValuesByPoint().getInts();
    }

    /** Gets the internal int-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as int.  This is a convenience method that is equivalent to getValuesByPoint().getInts().
     * @param filler A int[] to receive the internal data from this DataCollection instance.
     * @return An array of int values in which each numeric-valued attribute of each point is
     * represented by a int value.
     */
    public int[] getIntsByPoint(int[] filler) {
        return getValuesByPoint().getInts(filler);
    }

    /** Gets the internal short-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as short.  This is a convenience method that is equivalent to getValuesByPoint().getShorts().
     * @return An array of short values in which each numeric-valued attribute of each point is
     * represented by a short value.
     */
    public short[] getShortsByPoint() {
        return getValuesByPoint().getShorts();
    }

    /** Gets the internal short-valued data of this data collection by point, with points and attributes as for getValuesByPoint, 
     * as short.  This is a convenience method that is equivalent to getValuesByPoint().getShorts().
     * @param filler A short[] to receive the internal data from this DataCollection instance.
     * @return An array of short values in which each numeric-valued attribute of each point is
     * represented by a short value.
     */
    public short[] getShortsByPoint(short[] filler) {
        return getValuesByPoint().getShorts(filler);
    }


    /** Coerces the internal data of this data collection by point into an array of byte values.
     * @return An array of byte values in which each numeric-valued attribute of each point is
     * represented by a byte value.
     */
    public byte[] getBytesByPoint() {
        return getValuesByPoint().getBytes();
    }

    /** Coerce the internal data of this data collection by point into an array of byte values.
     * @param filler A byte[] to receive the internal data from this DataCollection instance.
     * @return An array of byte values in which each numeric-valued attribute of each point is
     * represented by a byte value.
     */
    public byte[] getBytesByPoint(byte[] filler) {
        return getValuesByPoint().getBytes(filler);
    }

    // attribute data getValuesByAttribute methods

    /** Gets the internal double-valued data of this data collection by attribute, with points and attributes as for getValuesByAttribute, 
     * as double.  This is a convenience method that is equivalent to getValuesByAttribute().getDoubles().
     * @return An array of double values in which each numeric-valued attribute of each attribute is
     * represented by a double value.
     */
    public double[] getDoublesByAttribute() {
        // If the data are stored by point, the whole dataset is reordered before conversion.
        return getValuesByAttribute().getDoubles();
    }
    
    /** Gets the internal double-valued data of this data collection by attribute, with points and attributes as for getValuesByAttribute, 
     * as double.  This is a convenience method that is equivalent to getValuesByAttribute().getDoubles().
     * @param filler A double[] to receive the internal data from this DataCollection instance.
     * @return An array of double values in which each numeric-valued attribute of each attribute is
     * represented by a double value.
     */
    public double[] getDoublesByAttribute(double[] filler) {
        return getValuesByAttribute().getDoubles(filler);
    }


    /** Gets the internal float-valued data of this data collection by attribute, with points and attributes as for getValuesByAttribute, 
     * as float.  This is a convenience method that is equivalent to getValuesByAttribute().getFloats().
     * @return An array of float values in which each numeric-valued attribute of each attribute is
     * represented by a float value.
     */
    public float[] getFloatsByAttribute() {
        return getValuesByAttribute().getFloats();
    }

    /** Coerces the internal float-valued data of this data collection by attribute, with points and attributes as for getValuesByAttribute, 
     * as float.  This is a convenience method that is equivalent to getValuesByAttribute().getFloats().
     * @param filler A float[] to receive the internal data from this DataCollection instance.
     * @return An array of float values in which each numeric-valued attribute of each attribute is
     * represented by a float value.
     */
    public float[] getFloatsByAttribute(float[] filler) {
        return getValuesByAttribute().getFloats(filler);
    }

    /** Gets the internal int-valued data of this data collection by attribute, with points and attributes as for getValuesByAttribute, 
     * as int.  This is a convenience method that is equivalent to getValuesByAttribute().getInts().
     * @return An array of int values in which each numeric-valued attribute of each point is
     * represented by a int value.
     */
    public int[] getIntsByAttribute() {
        return getValuesByAttribute().getInts();
    }

    /** Coerces the internal int-valued data of this data collection by attribute, with points and attributes as for getValuesByAttribute, as int.
     * This is a convenience method that is equivalent to getValuesByAttribute().getInts().
     * @param filler An int[] to receive the internal data from this DataCollection instance.
     * @return An array of int values in which each numeric-valued attribute of each attribute is
     * represented by a int value.
     */
    public int[] getIntsByAttribute(int[] filler) {
        return getValuesByAttribute().getInts(filler);
    }

    /** Coerces the internal data of this data collection by attribute, with points and attributes as for getValuesByAttribute, as shorts.
     * This is a convenience method that is equivalent to getValuesByAttribute().getShorts().
     * @return An array of short values in which each numeric-valued attribute of each attribute is
     * represented by a short value.
     */
    public short[] getShortsByAttribute() {
        return getValuesByAttribute().getShorts();
    }

    /** Coerces the internal data of this data collection by attribute, with points and attributes as for getValuesByAttribute, as shorts.
     * This is a convenience method that is equivalent to getValuesByAttribute().getShorts().
     * @param filler A short[] to receive the internal data from this DataCollection instance.
     * @return An array of short values in which each numeric-valued attribute of each attribute is
     * represented by a short value.
     */
    public short[] getShortsByAttribute(short[] filler) {
        return getValuesByAttribute().getShorts(filler);
    }

    /** Coerces the internal data of this data collection by attribute, with points and attributes as for getValuesByAttribute, as byte.
     * This is a convenience method that is equivalent to getValuesByAttribute().getBytes().
     * @return An array of byte values in which each numeric-valued attribute of each point is
     * represented by a byte value.
     */
    public byte[] getBytesByAttribute() {
        return getValuesByAttribute().getBytes();
    }

    /** Coerces the internal data of this data collection by attribute, with points and attributes as for getValuesByAttribute, as byte.
     * This is a convenience method that is equivalent to getValuesByAttribute().getBytes().
     * @param filler A byte[] to receive the internal data from this DataCollection instance.
     * @return An array of byte values in which each numeric-valued attribute of each attribute is
     * represented by a byte value.
     */
    public byte[] getBytesByAttribute(byte[] filler) {
        return getValuesByAttribute().getBytes(filler);
    }


    // getters in the internal data order

    /** Coerces the internal data of this data collection, as for the getValues method,  as double.
     * This is a convenience method that is equivalent to getValues().getDoubles().
     * @return An array of double values in which each numeric-valued attribute is
     * represented by a double value.
     */
    public double[] getDoubles() {
        // No reordering is done here, so the layout of the result depends on getDataOrder().
        return getValues().getDoubles();
    }

    /** Coerces the internal data of this data collection, as for the getValues method,  as double.
     * This is a convenience method that is equivalent to getValues().getDoubles().
     * @param filler A double[] to receive the internal data from this DataCollection instance.
     * @return An array of double values in which each numeric-valued attribute is
     * represented by a double value.
     */
    public double[] getDoubles(double[] filler) {
        return getValues().getDoubles(filler);
    }
    /** Coerces the internal data of this data collection, as for the getValues method,  as float.
     * This is a convenience method that is equivalent to getValues().getFloats().
     * @return An array of float values in which each numeric-valued attribute is
     * represented by a float value.
     */
    public float[] getFloats() {
        return getValues().getFloats();
    }

    /** Coerces the internal data of this data collection, as for the getValues method,  as float.
     * This is a convenience method that is equivalent to getValues().getFloats().
     * @param filler A float[] to receive the internal data from this DataCollection instance.
     * @return An array of float values in which each numeric-valued attribute is
     * represented by a float value.
     */
    public float[] getFloats(float[] filler) {
        return getValues().getFloats(filler);
    }

    /** Coerces the internal data of this data collection, as for the getValues method, as int.
     * This is a convenience method that is equivalent to getValues().getInts().
     * @return An array of int values in which each numeric-valued attribute is
     * represented by a int value.
     */
    public int[] getInts() {
        return getValues().getInts();
    }

    /** Coerces the internal data of this data collection, as for the getValues method, as int.
     * This is a convenience method that is equivalent to getValues().getInts().
     * @param filler A int[] to receive the internal data from this DataCollection instance.
     * @return An array of int values in which each numeric-valued attribute is
     * represented by a int value.
     */
    public int[] getInts(int[] filler) {
        return getValues().getInts(filler);
    }

    /** Coerces the internal data of this data collection, as for the getValues method, as short.
     * This is a convenience method that is equivalent to getValues().getShorts().
     * @return An array of short values in which each numeric-valued attribute is
     * represented by a short value.
     */
    public short[] getShorts() {
        return getValues().getShorts();
    }

    /** Coerces the internal data of this data collection, as for the getValues method, as short.
     * This is a convenience method that is equivalent to getValues().getShorts().
     * @param filler A short[] to receive the internal data from this DataCollection instance.
     * @return An array of short values in which each numeric-valued attribute is
     * represented by a short value.
     */
    public short[] getShorts(short[] filler) {
        return getValues().getShorts(filler);
    }

    /** Coerces the internal data of this data collection, as for the getValues method, as byte.
     * This is a convenience method that is equivalent to getValues().getBytes().
     * @return An array of byte values in which each numeric-valued attribute is
     * represented by a byte value.
     */
    public byte[] getBytes() {
        return getValues().getBytes();
    }

    /** Coerces the internal data of this data collection, as for the getValues method, as byte.
     * This is a convenience method that is equivalent to getValues().getBytes().
     * @param filler A byte[] to receive the internal data from this DataCollection instance.
     * @return An array of byte values in which each numeric-valued attribute is
     * represented by a byte value.
     */
    public byte[] getBytes(byte[] filler) {
        return getValues().getBytes(filler);
    }


    /** Gets a Values object with the same bounds, point and attribute order
     * as this DataCollection object.
     * @return A Values object with the same bounds, point and attribute order
     * as this DataCollection object
     */
    public abstract Values getValues();


    /** Gets an attribute-ordered Values object for this DataCollection instance.  
     * This is achieved by reordering the DataCollection's internal point-ordered 
     * values if necessary.
     * 
     * @return An attribute-ordered Values object for this DataCollection instance.
     */
    public Values getValuesByAttribute() {
        // When the storage order already matches, the internal Values come back without
        // reordering.
        if (this.getDataOrder() == attributeOrder)
            return getValues();

        // The current layout is point order, so the values come in runs of numAttributes per
        // point. For 3 attributes over 4 points, that is 4 runs of 3, which are regrouped into 3
        // runs of 4.
        return getValues().reorder(this.getNumAttributes());

    }

    /** Gets a point-ordered Values object for this DataCollection instance.  
     * This is achieved by reordering the DataCollection's internal attribute-ordered 
     * values if necessary.
     * 
     * @return A point-ordered Values object for this DataCollection instance.
     */
    public Values getValuesByPoint() {
        // The stored order is already point order, so no reordering is done.
        if (this.getDataOrder() == pointOrder)
            return getValues();

        // The current layout is attribute order, so the values come in runs of volume() per
        // attribute. If the volume cannot be computed, volume() returns zero.
        return getValues().reorder(this.volume());

    }


    /** Get a {@link Values} object that contains all the values for a
     * specified attribute, taken from a subblock over the whole bounds of this
     * DataCollection instance.
     * @param attr The index of an attribute in this DataCollection instance.
     * @return A {@link Values} object containing only the indicated 
     * attribute of this DataCollection instance, or null if the index is invalid.
     */
    public Values getValues(int attr) {
        // The valid range is 0 to numAttributes-1. After useBytesOnly, that count follows the
        // bytes-only descriptor.
        if (attr < 0 || attr >= this.getNumAttributes()) {
            new SDBError(1,"getValues: invalid attribute index: " + attr);
            // An invalid index yields null. The typed getters built on this method then call a
            // method on that null result.
            return null;
        }

        // A RecordSpec naming only the requested attribute, so the subblock carries one field per
        // point.
        RecordSpec rs = new RecordSpec(new int[]{attr});

        // The swath is this collection's whole bounds. Every call therefore builds a block holding
        // that attribute for every point.
        return subblock(bounds, rs).getValues();

    }
}
