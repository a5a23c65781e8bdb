package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.FieldIDMapper;
import edu.lormedex.sdb.common.RecordSpec;
import edu.lormedex.sdb.common.SDBError;

public abstract class ARRSCellDataSource extends CellDataSource
{
  protected DataSource pointDS;
  protected ARRSTree tree;
  protected ARRSTree subtree;

  // Default constructor.
  public ARRSCellDataSource()
  {
    super();
    this.pointDS = null;
    this.tree = null;
    this.subtree = null;
  }

  /**
 * Constructor for this DataSource object.
 * @param tree the ARRSTree with which this DataSource is associated.
 * @param pointds the pointDS point DataSource that holds the data
 *        associated with the cells in the ARRSTree.
 */
  public ARRSCellDataSource(ARRSTree tree, DataSource pointds )
  {
    super();
    this.pointDS = pointds;
    this.tree = tree;
    this.subtree = null;
    init();
  }
  
  @Override
  public void activate()
  {
	  pointDS.activate();
  }

  @Override
  public void deactivate()
  {
	  pointDS.deactivate();
  }  

  public void setBaseBounds(ISBounds basebounds)
  {
     this.bounds = (ISBounds) basebounds.clone();
  }

/**
 * Sets the PointDS DataSource member object.
 */
  public void setPointDS(DataSource pds)
  {
    this.pointDS = pds;
  }

/**
 * Sets the ARRSTree  member object.
 */
  public void setARRSTree(ARRSTree tree)
  {
    if (this.tree != null)
        this.tree.treeClear();

    this.tree = tree;

    // if pointDS is already set then
    // we can continue with Initialization.

    if (this.pointDS != null)
	  init();
  }

  protected void init()
  {
    if (this.tree != null)
    {
      this.bounds = tree.getNode(0).getBaseBounds();
      this.dimensionality = bounds.dim();
      this.recordDesc = pointDS.getRecordDescriptor();
      this.numAttributes = pointDS.getNumAttributes();
    }
  }

  /**
 * Returns a reference to the ARRSTree associated with this
 * CellDataSource object.
 */
  public ARRSTree getARRSTree()
  {
    return this.tree;
  }

  /**
 * Returns a reference to the PointDS point DataSource
 * contained in this CellDataSource object.
 */
  public DataSource getPointDS()
  {
    return pointDS;
  }

  public int size()
  {
    return -1;
  }

  /**
 * Returns the base region associated with this DataSource object.
 */
  public ISBounds getBaseBounds()
  {
    return this.bounds;
  }

  /**
 * Sets the Datum at the given index space id.  This method is non-functional
 * with respect to ar cells, and will throw an SDBError(2)
 * @param isid IndexSpaceID object specifying index address of the datum to set.
 * @param d the Datum object containing the value to insert.
 */
  public void setDatum(IndexSpaceID isid, Datum d)
  {
    new SDBError(2, "Unimplemented AR Cell functionality.");
  }


  /**
 * The bread and butter of contained DataSources, this method must be implemented by the
 * fully concrete classes.  This should return the subblock described by
 * the ISBounds object.  Essentially, this method encompasses the mapping
 * that takes place between the coordinate system of the original DataSource
 * and the coordinates of this DataSource.
 * <p>Warning: <b>this may not be a physical block.</b>
 * @param query an ISBounds object specifying the subblock of values.
 */
  public abstract DataBlock subblock(ISBounds query);

  public abstract void subblock(DataBlock db, ISBounds query);

  /**
 * Sets the database with the specified subbounds of the
 * sourceBounds.  This is nonsensical, since we have not Array
 * object to modify.
 *
 * @param db the DataBlock to modify
 * @param sourceBounds specifies the region to modify.
 * @param subbounds specifies a subregion of this DataSource to put in <code>db</code>.
 * @exception SDBError(2) thrown whenever this functionality is invoked.
 */
  public void subblock(DataBlock db, ISBounds sourceBounds,
							   ISBounds subbounds)
  {
    new SDBError( 2,
								    "Unimplemented AR Cell functionality.");
  }

  /**
  * Sets the database with the specified subbounds of the query.
  * This is also nonsensical, and results in an SDBError being thrown
  * whenever it is invoked.
  *
  * @param db the DataBlock to modify
  * @param sourceBounds specifies the region to modify.
  * @param subbounds specifies a subregion of this DataSource to put in <code>db</code>.
  * The field components of subbounds specify which record fields are to be put in db.
  * @exception SDBError(2) thrown whenever this functionality is invoked.
  */
  public void subblock( DataBlock db, ISBounds sourceBounds,
							ISBounds subbounds, FieldIDMapper field_id_map_)
  {
    new SDBError( 2,
								    "Unimplemented AR Cell functionality.");
  }

  /**
 * The data operation is nonsensical for non leaf data.
 * @exception SDBError(2) thrown whenever this functionality is invoked.
 */
  public Datum[] data()
  {
    new SDBError(2,
                                   "Unimplemented AR Cell functionality.");
    return null;
  }

  /**
 * The datum operation is nonsensical for non leaf data, so this operation
 * results in an SDBError being thrown whenever it is invoked.
 *
 * @exception SDBError(2) thrown whenever this functionality is invoked.
 */
  public void datum(Datum d, IndexSpaceID isid)
  {
    new SDBError(2,
									"Unimplemented AR Cell functionality.");
  }

  /**
 * The datum operation is nonsensical for non leaf data, so this operation
 * results in an SDBError being thrown whenever it is invoked.
 *
 * @exception SDBError(2) thrown whenever this functionality is invoked.
 */
  public void datum(Datum d, IndexSpaceID isid, FieldIDMapper field_id_map_)
  {
    new SDBError(2,
								   "Unimplemented AR Cell functionality.");
  }

  /**
 * The datum operation is nonsensical for non leaf data, so this operation
 * results in an SDBError being thrown whenever it is invoked.
 *
 * @exception SDBError(2) thrown whenever this functionality is invoked.
 */
  public void datum(Datum d, IndexSpaceID isid, RecordSpec fields)
  {
    new SDBError(2,
								   "Unimplemented AR Cell functionality.");
  }

  // Upper / Return Cell Operations.
  public abstract void urCellBlock(DataBlock db, ISBounds query, ISBounds subbounds);
}
