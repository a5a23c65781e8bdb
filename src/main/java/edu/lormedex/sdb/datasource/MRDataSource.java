package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.Datum;
import edu.lormedex.sdb.common.FieldIDMapper;
import edu.lormedex.sdb.common.SDBError;

import java.io.File;
import java.util.ArrayList;

public class MRDataSource extends DataSource
{
    class DSFile
    {
	public DataSource ds;
	public File file;

	DSFile(DataSource ds, File file) {
            this.ds = ds;
            this.file = file;
        }
    }

    //  Resolution hierarchy and current position in it
    ArrayList<ArrayList<DSFile>> hierarchy = new ArrayList<ArrayList<DSFile>>();
    int curLevel = 0;
    int curWhich = 0;
    DataSource curDS = null;

    /**
       The MRDataSource constructor.
       Creates a multi-resolution (MR) representation given the name of the
       base dataset ($name.root) and the FDL descriptor, which indicates the
       location of the actual data. Only the root (finest) DataSource is
       created here; coarser levels are added on demand.
       @param aname the name of the abstract DataSource
       @param fdl the FDL descriptor object, containing the data source info
    */
    public MRDataSource(String aname, FDLDescriptor fdl)
    {
        super(aname);

        fdlDescriptor = fdl;
        //  Ex:  $SDBHOME/data/xdr/node00/density
        //  For XDR, $SDBHOME/data/xdr is actual root of hierarchy (considered
        //	as single data set)
	//  TODO: fix URL to be absolute
        String mrFilename = fdl.getDataFileURL();
        String rootFilename = mrFilename;
	String dataFilename = "data";  // default is typical for MR
        //  Get the directory (path) and filename from the full data filename
        int slash = mrFilename.lastIndexOf(File.separatorChar);
        // A separator at index 0 is not split, so "/data" stays whole as the root. With no
        // separator at all, the whole name is the root directory and "data" is the file inside it.
        // Example: "/a/b/density" gives root "/a/b" and data file "density".
        if (slash > 0) {
            dataFilename = mrFilename.substring(slash + 1);
            rootFilename = mrFilename.substring(0, slash);
        }
	fdl.setDataFileURL(mrFilename);

        //  Make sure root directory exists
        File mrRootDir = new File(rootFilename);
        // On this and the next early return the error is only reported: the hierarchy stays empty
        // and curDS stays null.
        if (!mrRootDir.isDirectory()) {
	    new SDBError(0, "MultiRes hierarchy root must be a directory. Specified name is not: " + mrRootDir);
            return;
        }

        // Ensure data file exists
	dataFilename = rootFilename + File.separator + dataFilename;
	File dataFile = new File(dataFilename);
        if (!dataFile.exists()) {
            new SDBError(0, "MRDataSource: Can't find data file: " + dataFilename);
            return;
        }               
        // The descriptor now names the full data file path, which the level-0 DataSource is
        // created from.
        fdlDescriptor.setDataFileURL(dataFilename);

        //  Create the hierarchy root; also sets curDS
	curDS = DataSource.create(name + ".root", fdlDescriptor);
        addToLevel(0, curDS, dataFile);

	// These members are copied from DS
	updateMembers();
    }
    //  Updates simple variables from the DataSource object
    protected void updateMembers() {
        // These are shared references to the current level's state. Call this after every change
        // of curDS, or the bounds and record description describe the previous level.
        recordDesc = curDS.recordDesc;
	axisWeights = curDS.axisWeights;
        bounds = curDS.bounds;
        dataOrder = curDS.dataOrder;         
        dimensionality = curDS.dimensionality;         
        isActivated = curDS.isActivated;         
        numAttributes = curDS.numAttributes;         
	axisOrdering = curDS.axisOrdering;
    }
    //  Find the "data" dir and the (single) data file below that
    protected File getDataFile(File root) {
	File data = null;
	File rootData = new File(root + "/data");
	// "data" may be the file itself, or a directory holding exactly one regular file. Anything
	// else yields null.
	if (rootData.isFile())
	    data = rootData;
	else if (rootData.isDirectory()) {
	    File[] entries = rootData.listFiles();
	    File[] files = getFiles(entries);
	    if (files.length == 1 && files[0].isFile())
		data = files[0];
	    else 
		new SDBError(0, "MRDataSource: Ambiguous choice for root data file in " + root);
	}
	return data;
    }
    //  Finds the FDL file having a specific prefix, down the tree
    //  Note: not currently checking for ambiguity
    private File getFDLFile(File root, String prefix) {
	String[] suffix = { ".xfdl", ".fdl", ".xml" };
	File fdl = null;
	String base = root + "/" + prefix;
	boolean found = false;
	// The update clause runs after each body, so suffixes are tried in order and the loop stops at
	// the first existing file. fdl is never null once the loop ends.
	for (int i=0; i < suffix.length && !found; i++, found=fdl.exists())
	    fdl = new File(base + suffix[i]);
	
	//  If we couldn't find an fdl file with the .xfdl/.fdl/.xml extension (or data prefix), try prefix as dirname
	if (!fdl.exists()) {
	    // Example with root "/r" and prefix "data": after /r/data.xfdl, .fdl and .xml, search
	    // inside /r/data, then fall back to /r/data/.xfdl and the like.
	    File dataDir = new File(base);
	    //  An empty prefix names root itself, so descending would never end
	    if (!prefix.isEmpty() && dataDir.isDirectory()) {
		fdl = getFDLFile(dataDir, prefix);
		if (fdl == null)  // If no FDL file found below subdir, look in subdir root
		    fdl = getFDLFile(dataDir, "");
	    } else
		fdl = null;
	}
	return fdl;
    }
    //  Creates the DataSource for the given level
    private DataSource createDS(File fdlFile, int level) {
	//  Create the DataSource by passing to the DS factory
	System.out.println(fdlFile.getAbsolutePath());
	System.out.println(fdlFile.getName());
	// Level DataSources are named like "MRtest.1".
	DataSource ds = DataSource.create(name + "." + level, fdlFile.getAbsolutePath());
	addToLevel(level, ds, fdlFile);
	return ds;
    }
    //  Adds the current set to the array for the level (used at level 0 by constructor)
    protected void addToLevel(int level, DataSource ds, File file) {
	DSFile dsf = new DSFile(ds, file);
	ArrayList<DSFile> levelList = null;
	// hierarchy.add(level, ...) needs level <= hierarchy.size(). Levels must therefore be filled
	// in order with no gaps, or it throws IndexOutOfBoundsException.
	if (level < hierarchy.size())
	    levelList = hierarchy.get(level);
	if (levelList != null)  // Array for the level already exists
	    levelList.add(dsf);
	else {  // First entry for that level
	    levelList = new ArrayList<DSFile>();
	    levelList.add(dsf);
	    hierarchy.add(level, levelList);
	}
    }
    //  Returns the DSFile object given level and index
    private DSFile getDSFile(int level, int which) {
	DSFile dsf = null;
	// A negative or too-large level or index also lands here: the error is reported and null is
	// returned.
	try {
	    //  Attempt to get the levelList
	    ArrayList<DSFile> levelList = hierarchy.get(level);
	    dsf = levelList.get(which);
	} catch (IndexOutOfBoundsException iobex) {
	    new SDBError(1, "MRDataSource.getDSFile:  Nonexistent resolution choice " + which + " at level " + level);
	}
	return dsf;
    }

    //  Accessor methods for the DataSource object
    public DataSource getDataSource() {
        DSFile dsf = getDSFile(curLevel, curWhich);
	if (dsf == null)
	    return null;
	return dsf.ds;
    }
    public DataSource getDataSource(int level) {
        DSFile dsf = getDSFile(level, 0);
	if (dsf == null)
	    return null;
	return dsf.ds;
    }
    public DataSource getDataSource(int level, int which) {
        DSFile dsf = getDSFile(level, which);
	if (dsf == null)
	    return null;
	return dsf.ds;
    }
    //  Accessor methods for the File object (copy of location portion of the FDL URI)
    public File getDataFile() {
        DSFile dsf = getDSFile(curLevel, 0);
	if (dsf == null)
	    return null;
	return dsf.file;
    }
    public File getDataFile(int level) {
        DSFile dsf = getDSFile(level, 0);
	if (dsf == null)
	    return null;
	return dsf.file;
    }
    public File getDataFile(int level, int which) {
        DSFile dsf = getDSFile(level, which);
	if (dsf == null)
	    return null;
	return dsf.file;
    }

    //  Methods for getting member information about the hierarchy
    public int curLevel() {
        return curLevel;
    }
    public int curWhich() {
        return curWhich;
    }
    public int getNumResolutionLevels() {
        return hierarchy.size();
    }
    public int getNumDSatLevel(int level) {
	// A level that does not exist counts as 0 DataSources.
	int retval = 0;
        try {
            ArrayList<DSFile> levelList = hierarchy.get(level);
            retval = levelList.size();
	}
	catch (IndexOutOfBoundsException iobex) {
	}
	return retval;
    }

    //  Standard method for setting the current DataSource (and level)
    protected boolean setCurrentDS(int newLevel) {
        return setCurrentDS(newLevel, 0);
    }
    //  Overloaded to allow specification of index
    protected boolean setCurrentDS(int newLevel, int index) {
        // Only the position changes here, and only on success. The caller must still openDS to
        // switch curDS.
        DSFile dsf = getDSFile(newLevel, index);
        if (dsf == null)
	    return false;
	curLevel = newLevel;
	curWhich = index;
	return true;
    }

    //  Methods for changing resolution level/choice of DataSource
    //  The following methods return true if change in resolution succeeded, false otherwise

    //  Finer resolution returns true if possible, always at index=0
    public boolean finer() {
	if (curLevel > 0) {
	    // Pre-decrement, so the new, finer level is the one opened.
	    openDS(--curLevel);
	    return true;
	}
	return false;
    }

    /**
       Method for setting the current data set according to a change code.
       @param changeCode value indicating the type of "movement" desired
       (< 0 means finer, 0 means finest (initial), > 0 => coarser).
       Note:  we always choose DS at index=0, to create unambiguous results.
    */
    public boolean changeResolution(int changeCode) {
        int prevLevel = curLevel;
	int desiredLevel = 0;
	if (changeCode == 0) { // shorthand for finest
            desiredLevel = 0;
	    setCurrentDS(0);
        } else { // normal case
            // Moves only among levels already in the hierarchy and never creates coarser ones.
            // Example: curLevel 1, changeCode +2, 3 levels: level 3 does not exist, so the level
            // stays 1 and the result is false.
            desiredLevel = curLevel + changeCode;
            setCurrentDS(desiredLevel);
        }
        // setCurrentDS has already moved curLevel, so a changed level means the new DataSource
        // must be opened.
        if (prevLevel != curLevel) {
            openDS(curLevel);
        }
	return (curLevel == desiredLevel);
    }

    //  Coarser resolution returns true if possible (either available in hierarchy or next DS created)
    public boolean coarser() {
	// Short-circuit: the disk is searched only when no coarser level is held yet.
	if (curLevel + 1 < hierarchy.size() || checkCoarser(curLevel)) {
	    openDS(++curLevel);
	    return true;
	}
	return false;
    }

    // Finds and creates DS at next resolution level
    protected int findCoarser(int level) {
	//  TODO:  Considering how we deal with resolution, should we keep
	//  array list of "child" dirs for each parent, so we don't descend
	//  multiple subtrees down into parents?  (Note:  for 'finer', may not
	//  be practical to cache data, so still need array of these.)
	return 0;
    }
    //  Creates a DS at the next level for each subdirectory of parent holding an FDL file
    protected int findCoarser(File parent, int level) {
	File fdlFile = null;
	int count = 0;
	//  There can be multiple directories (ex:  XDR "space-nodexx-level#" dirs)
	File[] dirs = getDirs(parent.listFiles());
	for (int i=0; i < dirs.length; i++) {
	    fdlFile = getFDLFile(dirs[i], "data");
	    if (fdlFile != null) {
		DataSource newDS = createDS(fdlFile, level+1);
		if (newDS != null)
		    count++;
	    }
	}
	System.out.println("New level" + level + " has " + count + "  new datasets");
	return count;
    }
    //  Detects and creates the next coarser dataset
    protected boolean checkCoarser(int level) {

        /*
	 * Look for directories in the "data" directory (data files)
	 * if 1 is found, great - use it
	 */

	// Presumably, grandparent dir holds prev MR resolution level dirs + output data in "data" dir
	File foundDir = null;
	File onlyOne = null;
	int count = 0;
	// Searches beside the current level's file: the data file at level 0, the FDL file above that.
	File curDir = getDataFile(level).getParentFile();
	File[] dirs = getDirs(curDir.listFiles());
	for (int i=0; i < dirs.length && foundDir == null; i++) {
		// Names from C code ("s" and "t")
	    String name = dirs[i].getName();
	    // A recognised name ends the search at once, and listFiles gives no fixed order. Without
	    // one, exactly one other directory that is not "error", "data" or hidden must exist.
	    if (name.equals("s") || name.equals("t") || name.startsWith("space") || name.startsWith("time") || name.startsWith("level")) {
		foundDir = dirs[i];
	    } else if (!name.equals("error") && !name.equals("data") && !name.startsWith(".")) {
		count++;
		onlyOne = dirs[i];
	    }
	}
	// If there is only 1 un-named dir it may be the next resolution level
	if (foundDir == null && count == 1)
	    foundDir = onlyOne;

	if (foundDir == null)
	    return false;

	File fdlFile = getFDLFile(foundDir, "data");
	if (fdlFile == null)
	    return false;

	//  Calls factory to create new DS and stores info in arraylist
	DataSource newDS = createDS(fdlFile, level + 1);
	if (newDS == null) {
	    return false;
	}
	System.out.println("New level: " + getDataFile(level + 1));

        return true;
    }

    //  Opens the new DataSource
    protected void openDS(int level) {
	// The old level is deactivated before the switch. The level must already exist in the
	// hierarchy.
	curDS.deactivate();
	curDS = getDataSource(level);
	curLevel = level;
	curDS.activate();
	updateMembers();  // Updates members describing the DS
    }

    //  These methods return arrays of files (from files of both types)
    private File[] getFiles(File[] entries) {
	File[] ret = null;
	ArrayList<File> temp = new ArrayList<File>();
	// entries must not be null. File.listFiles returns null when the path is not a readable
	// directory.
	for (int i=0; i < entries.length; i++)
	    if (entries[i].isFile())
		temp.add(entries[i]);
	ret = new File[temp.size()];
	for (int i=0; i < ret.length; i++)
	    ret[i] = temp.get(i);
	return ret;
    }
    private File[] getDirs(File[] entries) {
	File[] ret = null;
	ArrayList<File> temp = new ArrayList<File>();
	for (int i=0; i < entries.length; i++)
	    if (entries[i].isDirectory())
		temp.add(entries[i]);
	ret = new File[temp.size()];
	for (int i=0; i < ret.length; i++)
	    ret[i] = temp.get(i);
	return ret;
    }

    //  Overrides of methods from DataSource to handle data accesses
    //  at this level, which differ from those of DataSource
    @Override
    public void activate() {
	// Both this object and the current level must be active for data access.
	super.activate();  // Call base class method, then:
	curDS.activate();
    }

    @Override
    public void datum(Datum dtm, IndexSpaceID did)
    {
	// All data access goes to whichever level is current.
	curDS.datum(dtm, did);
    }
    @Override
    public void datum(Datum dtm, IndexSpaceID did, FieldIDMapper mp)
    {
	curDS.datum(dtm, did, mp);
    }

    @Override
    public void subblock(DataBlock theBlock, ISBounds dstBounds, ISBounds srcBounds) {
	curDS.subblock(theBlock, dstBounds, srcBounds);
    }
    @Override
    public void subblock(DataBlock theBlock, ISBounds dstBounds, ISBounds srcBounds, FieldIDMapper mp) {
	curDS.subblock(theBlock, dstBounds, srcBounds, mp);
    }

    //  Main is for testing only (xmlpath is first arg)
    public static void main(String[] args)
    {
	// The descriptor at args[0] must make the factory return an MRDataSource, or the cast throws.
	MRDataSource ds = (MRDataSource)DataSource.create("MRtest", args[0]);

	ds.activate();  // Activates the default (finest) set
        float[] farr  = ds.getFloats();
        
        System.out.println(ds.getName() + "@" + ds.curLevel + " " + farr.length);

	//  Step to coarser resolution twice
	ds.coarser();
	farr = ds.getFloats();
        System.out.println(ds.getName() + "@" + ds.curLevel + " " + ds.volume());
	ds.coarser();
	farr = ds.getFloats();
        System.out.println(ds.getName() + "@" + ds.curLevel + " " + ds.volume());
    }
    
    public static void printData(String header, float[] data) {
        System.out.println("-------------- " + header + " ---------------------");
        for (int i=0; i < data.length; i++) {
            System.out.print (data[i] + "  ");
            // Ends the line after every 8 values (i = 7, 15, ...).
            if (i % 8 == 7) System.out.println();
        }
        System.out.println("------------------------------------------------------");
    }
}
