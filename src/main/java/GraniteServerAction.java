/*
 * Serves the commands of GraniteServer. Each command object reads its arguments from a Vector and
 * looks up objects registered with the server by integer id. It computes one value in run, and
 * test turns that value into exactly one reply through send. Data sources, time series, iterators
 * and subblocks made by commands are registered with the server and their ids returned, so later
 * commands reach them through find or iterator. The typed families share one run each and differ
 * only in the type code, which fixes both the cast of the result and the empty value sent on
 * failure. Iterators keep their position between commands, so Init, Next and Valid act on state
 * held by the server.
 */
import edu.lormedex.sdb.common.RecordDescriptor;
import edu.lormedex.sdb.datasource.DataCollection;
import edu.lormedex.sdb.datasource.DataSource;
import edu.lormedex.sdb.datasource.ISBounds;
import edu.lormedex.sdb.datasource.ISIterator;
import edu.lormedex.sdb.datasource.IndexSpaceID;
import edu.lormedex.sdb.datasource.IntegerIndexSpaceID;
import edu.lormedex.sdb.datasource.PhysicalDataSource;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * The actions of the GraniteServer commands. Each action computes its value in {@link #run} and
 * replies exactly once through {@link GraniteServer#sendData}: status 0 with the value, or status 1
 * with an empty value of the same kind when the command fails (unknown id, object of the wrong
 * kind, wrong argument count, or an exception from the library).
 *
 * @see GraniteServer
 */
public abstract class GraniteServerAction implements Predicate<Vector<Object>> {
    /** Type codes of the typed commands. */
    static final int D = 0, F = 1, I = 2, S = 3, B = 4;
    /**
     * Indexed by the type codes above, so the order must match D, F, I, S, B; emptyArray and
     * castAll build arrays of the element class found here.
     */
    private static final Class<?>[] TYPES = {double.class, float.class, int.class, short.class, byte.class};

    /** The server whose objects the action uses and through which it replies. */
    protected final GraniteServer server;
    /** The value sent with status 1. */
    private final Object empty;
    /** The reply type of a typed command (D, F, I, S or B). */
    final int type;

    /**
     * An untyped command whose failure reply is int 0 (an autoboxed Integer), with the type code
     * left at D.
     */
    public GraniteServerAction(GraniteServer server) {
        this(server, 0);
    }

    /**
     * The runtime class of empty picks the sendData overload for the failure reply, so a command
     * that replies with a double must pass 0.0, not 0.
     */
    GraniteServerAction(GraniteServer server, Object empty) {
        this(server, empty, D);
    }

    /** A typed command: its reply is one value of the type, or an array of them. */
    GraniteServerAction(GraniteServer server, int type, boolean array) {
        // For example, type F with array false gives a Float 0.0f, and type S with array true
        // gives a short[0]; each matches what run returns on success.
        this(server, array ? emptyArray(type) : zero(type), type);
    }

    private GraniteServerAction(GraniteServer server, Object empty, int type) {
        this.server = server;
        this.empty = empty;
        this.type = type;
    }

    /** Computes the reply value; throws on failure. */
    abstract Object run(Vector<Object> args) throws Exception;

    /** Runs the command and sends its one reply. */
    public boolean test(Vector<Object> args) {
        Object value;
        try {
            value = run(args);
        } catch (Exception ex) {
            // Failure carries a message written by the action, so its stack trace is dropped. Any
            // other exception, such as a ClassCastException from an argument of the wrong type or
            // an index error from too few arguments, is logged with its trace.
            String msg = getClass().getSimpleName() + ": " + ex.getMessage();
            server.logError(args, msg, ex instanceof Failure ? null : ex);
            server.logSendAction((byte) 1, typeName(empty), 0);
            // Every path through test sends exactly one reply, so a failure also answers, with the
            // empty value of the command's kind.
            send((byte) 1, empty);
            return false;
        }
        // An array is logged with its length and a single value with count 1.
        server.logSendAction((byte) 0, typeName(value), value.getClass().isArray() ? Array.getLength(value) : 1);
        send((byte) 0, value);
        return true;
    }

    private void send(byte status, Object v) {
        // Dispatch is on the runtime class, so run must return a boxed primitive or a primitive
        // array of one of the five types; anything else reaches the byte[] cast of the last
        // branch.
        if (v instanceof Integer)
            server.sendData(status, ((Integer) v).intValue());
        else if (v instanceof Double)
            server.sendData(status, ((Double) v).doubleValue());
        else if (v instanceof Float)
            server.sendData(status, ((Float) v).floatValue());
        else if (v instanceof Short)
            server.sendData(status, ((Short) v).shortValue());
        else if (v instanceof Byte)
            server.sendData(status, ((Byte) v).byteValue());
        else if (v instanceof int[])
            server.sendData(status, (int[]) v);
        else if (v instanceof double[])
            server.sendData(status, (double[]) v);
        else if (v instanceof float[])
            server.sendData(status, (float[]) v);
        else if (v instanceof short[])
            server.sendData(status, (short[]) v);
        else
            server.sendData(status, (byte[]) v);
    }

    private static String typeName(Object v) {
        return v.getClass().getSimpleName();
    }

    /** A failure found by the action itself (logged without a stack trace). */
    static class Failure extends RuntimeException {
        Failure(String msg) {
            super(msg);
        }
    }

    // ---- helpers ----

    static int intArg(Vector<Object> args, int i) {
        // Unboxes through a cast, so a non-Integer argument throws ClassCastException, which test
        // reports as status 1.
        return (Integer) args.get(i);
    }

    /** The registered object with the id at args[i], which must be of class c. */
    <T> T find(Vector<Object> args, int i, Class<T> c) {
        // isInstance is false for null, so an unknown id and an object of the wrong class both
        // fail, with messages that tell the two apart.
        Object o = server.findGraniteObject(intArg(args, i));
        if (!c.isInstance(o))
            throw new Failure("id " + args.get(i) + (o == null ? " is unknown" : " is not a " + c.getSimpleName()));
        return c.cast(o);
    }

    static void checkCount(Vector<Object> args, int expected) {
        if (args.size() != expected)
            throw new Failure(args.size() + " arguments given, " + expected + " expected");
    }

    static void checkAttr(DataCollection dc, int attr) {
        if (attr < 0 || attr >= dc.getNumAttributes())
            throw new Failure("no attribute " + attr);
    }

    /** The point given by the rest of args from start on, which must lie in dc's bounds. */
    IndexSpaceID point(DataCollection dc, Vector<Object> args, int start) {
        // Requires exactly start + dim arguments, so one coordinate too many fails just as one too
        // few does.
        checkCount(args, start + dc.dim());
        IndexSpaceID p = server.getISIDFromArgs(args, dc.dim(), start);
        if (!dc.getBounds().contains(p))
            throw new Failure("point outside the bounds " + dc.getBounds());
        return p;
    }

    /** The region lower... upper... given by the rest of args from start on, inside dc's bounds. */
    ISBounds region(DataCollection dc, Vector<Object> args, int start) {
        // Lower coordinates come first, then upper ones, 2 * dim in all; for example, in 2-D with
        // start 1 the region takes args 1 through 4.
        checkCount(args, start + 2 * dc.dim());
        ISBounds b = server.getBoundsFromArgs(args, dc.dim(), start);
        if (!dc.getBounds().contains(b))
            throw new Failure("region " + b + " outside the bounds " + dc.getBounds());
        return b;
    }

    static int[] concat(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static Object emptyArray(int type) {
        // A zero-length array of the type's element class, for example float[0] for F.
        return Array.newInstance(TYPES[type], 0);
    }

    static Object zero(int type) {
        return cast(type, 0);
    }

    /** v converted to the type as a Java cast does. */
    static Object cast(int type, double v) {
        // Each branch autoboxes into the wrapper of its type, which decides the sendData overload.
        // Narrowing follows Java: 3.9 becomes int 3 and -3.9 becomes -3, while 300.7 to byte goes
        // through int 300 and keeps the low 8 bits, giving 44.
        switch (type) {
            case D:
                return v;
            case F:
                return (float) v;
            case I:
                return (int) v;
            case S:
                return (short) v;
            default:
                return (byte) v;
        }
    }

    static Object castAll(int type, double[] v) {
        // Array.set unboxes each boxed value into the primitive array made for the same type code,
        // so the element class and the cast always agree.
        Object r = Array.newInstance(TYPES[type], v.length);
        for (int i = 0; i < v.length; i++)
            Array.set(r, i, cast(type, v[i]));
        return r;
    }

    /**
     * Every attribute at the float location x, multilinear between the 2^d grid points around
     * it. Corners with weight 0 are not read, so a location on the upper edge reads no further.
     */
    static double[] interpolate(DataCollection dc, float[] x) {
        // The location holds one coordinate per dimension; the callers check the argument count
        // before reading it.
        int d = x.length;
        int[] lo = dc.getBounds().getLowerArray(), up = dc.getBounds().getUpperArray();
        int[] base = new int[d];
        double[] frac = new double[d];
        for (int i = 0; i < d; i++) {
            // Written as a negated conjunction so that a NaN coordinate, for which both
            // comparisons are false, also fails.
            if (!(x[i] >= lo[i] && x[i] <= up[i]))
                throw new Failure("location outside the bounds " + dc.getBounds());
            // Clamping base to up[i] gives a coordinate on the upper edge frac 0, so its high
            // corner gets weight 0 and is skipped. With bounds 0..4, x 4.0 gives base 4 and frac
            // 0, and corner 5 is never read; x 2.5 gives base 2 and frac 0.5.
            base[i] = Math.min((int) Math.floor(x[i]), up[i]);
            frac[i] = (double) x[i] - base[i];
        }
        double[] sum = new double[dc.getNumAttributes()];
        int[] corner = new int[d];
        // Bit i of c chooses the high (base + 1) or the low corner in dimension i, and the weight
        // is the product of frac or 1 - frac over all dimensions. In 2-D with frac (0.25, 0.5), c
        // = 3 takes both high corners with weight 0.25 * 0.5 = 0.125, and the four weights add up
        // to 1.
        for (int c = 0; c < (1 << d); c++) {
            double w = 1;
            for (int i = 0; i < d; i++) {
                boolean high = (c >> i & 1) == 1;
                corner[i] = base[i] + (high ? 1 : 0);
                w *= high ? frac[i] : 1 - frac[i];
            }
            // Skipping zero weights also means that an integer coordinate reads only its own grid
            // line, never the next one.
            if (w == 0)
                continue;
            double[] v = dc.datum(new IntegerIndexSpaceID(corner)).getDoubles();
            // Sums each attribute separately, so the result has getNumAttributes entries in
            // attribute order.
            for (int a = 0; a < sum.length; a++)
                sum[a] += w * v[a];
        }
        return sum;
    }

    /** A time series: the time and the data source id of each step. */
    static final class TimeSeries {
        final double[] times;
        final int[] ids;

        TimeSeries(double[] times, int[] ids) {
            this.times = times;
            this.ids = ids;
        }

        int step(int k) {
            // Returns k unchanged when it indexes both arrays, so callers can write
            // ids[ts.step(k)]; a negative or too large k fails.
            if (k < 0 || k >= ids.length)
                throw new Failure("no step " + k);
            return k;
        }
    }

    /** An iterator over the blocks of a fixed extent that tile some bounds, the last ones clipped. */
    static final class BoundsIterator {
        final ISBounds bounds;
        final int[] extent;
        final ISIterator grid;

        BoundsIterator(ISBounds bounds, int[] extent) {
            this.bounds = bounds;
            this.extent = extent;
            int[] dims = bounds.getDimensionsArray();
            int[] last = new int[dims.length];
            for (int i = 0; i < dims.length; i++)
                last[i] = (dims[i] + extent[i] - 1) / extent[i] - 1;
            // grid walks block indices, not data coordinates; current maps an index back to
            // coordinates.
            grid = new ISIterator(new ISBounds(new int[dims.length], last));
            grid.init();
        }

        /** lower... upper... of the current block. */
        int[] current() {
            int[] lo = bounds.getLowerArray(), up = bounds.getUpperArray();
            int[] r = new int[2 * lo.length];
            for (int i = 0; i < lo.length; i++) {
                // Block k starts k extents above the lower bound and ends extent - 1 later,
                // clipped to the upper bound; with lower 0, upper 9 and extent 4, block 2 covers
                // 8..9.
                r[i] = lo[i] + grid.getCoord(i) * extent[i];
                r[lo.length + i] = Math.min(r[i] + extent[i] - 1, up[i]);
            }
            return r;
        }
    }

    /** The current position of an iterator (point or bounds), or a failure past the end. */
    int[] position(Object it) {
        if (it instanceof BoundsIterator) {
            BoundsIterator bi = (BoundsIterator) it;
            // fail is typed int[] only so it can stand in a conditional; it always throws.
            return bi.grid.valid() ? bi.current() : fail("past the end");
        }
        ISIterator pi = (ISIterator) it;
        // clone gives the reply an array of its own, apart from the one refCoords returns.
        return pi.valid() ? pi.refCoords().clone() : fail("past the end");
    }

    static int[] fail(String msg) {
        throw new Failure(msg);
    }

    ISIterator gridOf(Object it) {
        // Init, Next and Valid work on the same ISIterator whether the object is a point iterator
        // or the block grid of a BoundsIterator.
        return it instanceof BoundsIterator ? ((BoundsIterator) it).grid : (ISIterator) it;
    }

    Object iterator(Vector<Object> args) {
        Object o = server.findGraniteObject(intArg(args, 0));
        // Only these two classes count as iterators, so any other id fails here before a cast
        // could throw.
        if (!(o instanceof ISIterator || o instanceof BoundsIterator))
            throw new Failure("id " + args.get(0) + " is not an iterator");
        return o;
    }

    // ---- families ----

    /** One attribute at a point: id attr coord... */
    abstract static class AttrAt extends GraniteServerAction {
        AttrAt(GraniteServer s, int type) {
            super(s, type, false);
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            // The attribute is read and checked before point checks the argument count, so a call
            // with only an id fails with an index error and is still answered with status 1.
            int attr = intArg(a, 1);
            checkAttr(dc, attr);
            // The datum's double value is cast to the command's type; for example, GetInt of 2.7
            // replies 2.
            return cast(type, dc.datum(point(dc, a, 2)).getDouble(attr));
        }
    }

    /** Every attribute at a point: id coord... */
    abstract static class AllAt extends GraniteServerAction {
        AllAt(GraniteServer s, int type) {
            super(s, type, true);
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            return castAll(type, dc.datum(point(dc, a, 1)).getDoubles());
        }
    }

    /** Every value of a source, by attribute or by point: id */
    abstract static class Every extends GraniteServerAction {
        final boolean byAttr;

        Every(GraniteServer s, int type, boolean byAttr) {
            super(s, type, true);
            this.byAttr = byAttr;
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            // byAttr picks which of the library's two layouts is returned; castAll converts either
            // one element by element.
            return castAll(type, (byAttr ? dc.getValuesByAttribute() : dc.getValuesByPoint()).getDoubles());
        }
    }

    /** One attribute interpolated at a location: id attr x... */
    abstract static class InterpOne extends GraniteServerAction {
        InterpOne(GraniteServer s, int type) {
            super(s, type, false);
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            int attr = intArg(a, 1);
            checkAttr(dc, attr);
            // Checked after the attribute, so the location is exactly dim float arguments from
            // index 2 on.
            checkCount(a, 2 + dc.dim());
            // Interpolates every attribute and keeps one, so the cost is the same 2^d corner reads
            // as for InterpAll.
            return cast(type, interpolate(dc, server.getLocFromArgs(a, dc.dim(), 2))[attr]);
        }
    }

    /** Every attribute interpolated at a location: id x... */
    abstract static class InterpAll extends GraniteServerAction {
        InterpAll(GraniteServer s, int type) {
            super(s, type, true);
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            checkCount(a, 1 + dc.dim());
            return castAll(type, interpolate(dc, server.getLocFromArgs(a, dc.dim(), 1)));
        }
    }

    // ---- data sources and time series ----

    public static class DSCreate extends GraniteServerAction {
        public DSCreate(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            // The arguments are the name, then the file path.
            DataSource ds = DataSource.create((String) a.get(0), (String) a.get(1));
            if (ds == null)
                throw new Failure("no data source from " + a.get(1));
            // activate is called before the source gets an id.
            ds.activate();
            return server.addGraniteObject(ds);
        }
    }

    public static class TSCreate extends GraniteServerAction {
        public TSCreate(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) throws Exception {
            String name = (String) a.get(0);
            // Made absolute so that getParentFile below is the series file's directory, even for a
            // bare file name.
            File file = new File((String) a.get(1)).getAbsoluteFile();
            List<Double> times = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath())) {
                // Each line is a time and a path, split at the first run of whitespace so the path
                // may contain spaces. A blank line trims to empty and splits into one empty word,
                // which is skipped.
                String[] w = line.trim().split("\\s+", 2);
                if (w[0].isEmpty())
                    continue;
                if (w.length < 2)
                    throw new Failure("bad series line '" + line + "'");
                File fdl = new File(w[1]);
                if (!fdl.isAbsolute())
                    fdl = new File(file.getParentFile(), w[1]);
                // Step k is named name.k, since ids.size() is the number of steps added so far.
                DataSource ds = DataSource.create(name + "." + ids.size(), fdl.getPath());
                if (ds == null)
                    throw new Failure("no data source from " + fdl);
                ds.activate();
                // Double.valueOf throws NumberFormatException on a bad time, which test reports as
                // status 1.
                times.add(Double.valueOf(w[0]));
                ids.add(server.addGraniteObject(ds));
            }
            // An empty or all-blank file fails instead of registering a series with no steps.
            if (ids.isEmpty())
                throw new Failure("no steps in " + file);
            // Unboxed into parallel arrays, so times[k] and ids[k] describe step k, in file order.
            double[] t = new double[ids.size()];
            int[] id = new int[ids.size()];
            for (int k = 0; k < t.length; k++) {
                t[k] = times.get(k);
                id[k] = ids.get(k);
            }
            return server.addGraniteObject(new TimeSeries(t, id));
        }
    }

    public static class NumSteps extends GraniteServerAction {
        public NumSteps(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            return find(a, 0, TimeSeries.class).ids.length;
        }
    }

    public static class GetStep extends GraniteServerAction {
        public GetStep(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            TimeSeries ts = find(a, 0, TimeSeries.class);
            // Replies the registered id of step k's data source, which other commands take as
            // their first argument.
            return ts.ids[ts.step(intArg(a, 1))];
        }
    }

    public static class GetTime extends GraniteServerAction {
        public GetTime(GraniteServer s) {
            // Empty is 0.0 so that the failure reply is a double, like the success reply.
            super(s, 0.0);
        }

        Object run(Vector<Object> a) {
            TimeSeries ts = find(a, 0, TimeSeries.class);
            return ts.times[ts.step(intArg(a, 1))];
        }
    }

    public static class Subblock extends GraniteServerAction {
        public Subblock(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            // The region must lie inside dc's bounds; the subblock is registered and its new id
            // returned.
            return server.addGraniteObject(dc.subblock(region(dc, a, 1)));
        }
    }

    // ---- reads ----

    public static class GetDouble extends AttrAt {
        public GetDouble(GraniteServer s) {
            super(s, D);
        }
    }

    public static class GetFloat extends AttrAt {
        public GetFloat(GraniteServer s) {
            super(s, F);
        }
    }

    public static class GetInt extends AttrAt {
        public GetInt(GraniteServer s) {
            super(s, I);
        }
    }

    public static class GetShort extends AttrAt {
        public GetShort(GraniteServer s) {
            super(s, S);
        }
    }

    public static class GetByte extends AttrAt {
        public GetByte(GraniteServer s) {
            super(s, B);
        }
    }

    public static class GetDoubles extends AllAt {
        public GetDoubles(GraniteServer s) {
            super(s, D);
        }
    }

    public static class GetFloats extends AllAt {
        public GetFloats(GraniteServer s) {
            super(s, F);
        }
    }

    public static class GetInts extends AllAt {
        public GetInts(GraniteServer s) {
            super(s, I);
        }
    }

    public static class GetShorts extends AllAt {
        public GetShorts(GraniteServer s) {
            super(s, S);
        }
    }

    public static class GetBytes extends AllAt {
        public GetBytes(GraniteServer s) {
            super(s, B);
        }
    }

    public static class GetDoublesByAttr extends Every {
        public GetDoublesByAttr(GraniteServer s) {
            super(s, D, true);
        }
    }

    public static class GetFloatsByAttr extends Every {
        public GetFloatsByAttr(GraniteServer s) {
            super(s, F, true);
        }
    }

    public static class GetIntsByAttr extends Every {
        public GetIntsByAttr(GraniteServer s) {
            super(s, I, true);
        }
    }

    public static class GetShortsByAttr extends Every {
        public GetShortsByAttr(GraniteServer s) {
            super(s, S, true);
        }
    }

    public static class GetBytesByAttr extends Every {
        public GetBytesByAttr(GraniteServer s) {
            super(s, B, true);
        }
    }

    public static class GetDoublesByPoint extends Every {
        public GetDoublesByPoint(GraniteServer s) {
            super(s, D, false);
        }
    }

    public static class GetFloatsByPoint extends Every {
        public GetFloatsByPoint(GraniteServer s) {
            super(s, F, false);
        }
    }

    public static class GetIntsByPoint extends Every {
        public GetIntsByPoint(GraniteServer s) {
            super(s, I, false);
        }
    }

    public static class GetShortsByPoint extends Every {
        public GetShortsByPoint(GraniteServer s) {
            super(s, S, false);
        }
    }

    public static class GetBytesByPoint extends Every {
        public GetBytesByPoint(GraniteServer s) {
            super(s, B, false);
        }
    }

    // ---- byte order ----

    public static class GetByteOrder extends GraniteServerAction {
        public GetByteOrder(GraniteServer s) {
            // Byte 0 as the empty value makes both replies a single byte.
            super(s, (byte) 0);
        }

        Object run(Vector<Object> a) {
            ByteOrder bo = find(a, 0, PhysicalDataSource.class).getByteOrder();
            // 1 means little endian and 0 big endian.
            return (byte) (bo == ByteOrder.LITTLE_ENDIAN ? 1 : 0);
        }
    }

    public static class SetByteOrder extends GraniteServerAction {
        public SetByteOrder(GraniteServer s) {
            super(s, (byte) 0);
        }

        Object run(Vector<Object> a) {
            PhysicalDataSource ds = find(a, 0, PhysicalDataSource.class);
            String order = (String) a.get(1);
            // Matching ignores case, so "BIG" and "Little" are both accepted.
            if (order.equalsIgnoreCase("big"))
                ds.setByteOrder(ByteOrder.BIG_ENDIAN);
            else if (order.equalsIgnoreCase("little"))
                ds.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            else
                throw new Failure("byte order '" + order + "' is neither big nor little");
            // Replies the order read back after setting, coded as in GetByteOrder.
            return (byte) (ds.getByteOrder() == ByteOrder.LITTLE_ENDIAN ? 1 : 0);
        }
    }

    // ---- information ----

    public static class GetDimensions extends GraniteServerAction {
        public GetDimensions(GraniteServer s) {
            // The empty int[0] keeps the failure reply an int array, like the dimensions.
            super(s, new int[0]);
        }

        Object run(Vector<Object> a) {
            return find(a, 0, DataCollection.class).getDimensionsArray();
        }
    }

    public static class GetNumDimensions extends GraniteServerAction {
        public GetNumDimensions(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            return find(a, 0, DataCollection.class).dim();
        }
    }

    public static class GetNumAttributes extends GraniteServerAction {
        public GetNumAttributes(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            return find(a, 0, DataCollection.class).getNumAttributes();
        }
    }

    /**
     * The same command under a second name; it inherits run unchanged.
     */
    public static class NumAttributes extends GetNumAttributes {
        public NumAttributes(GraniteServer s) {
            super(s);
        }
    }

    public static class GetAttributeNames extends GraniteServerAction {
        public GetAttributeNames(GraniteServer s) {
            super(s, new byte[0]);
        }

        Object run(Vector<Object> a) {
            StringBuilder sb = new StringBuilder();
            for (String n : find(a, 0, DataCollection.class).getAttributeNames())
                sb.append(n).append('\n');
            // Each name is followed by a newline and the whole is encoded as UTF-8: names u and v
            // give 4 bytes, u, newline, v, newline. With no names the success reply is a
            // zero-length array, the same bytes as the failure reply.
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    public static class GetStorageTypes extends GraniteServerAction {
        public GetStorageTypes(GraniteServer s) {
            super(s, new int[0]);
        }

        Object run(Vector<Object> a) {
            RecordDescriptor rd = find(a, 0, DataCollection.class).getRecordDescriptor();
            // One storage code for each field of the record descriptor, in field order.
            int[] types = new int[rd.size()];
            for (int i = 0; i < types.length; i++)
                types[i] = rd.getStorageType(i);
            return types;
        }
    }

    // ---- interpolation ----

    public static class InterpDouble extends InterpOne {
        public InterpDouble(GraniteServer s) {
            super(s, D);
        }
    }

    public static class InterpFloat extends InterpOne {
        public InterpFloat(GraniteServer s) {
            super(s, F);
        }
    }

    public static class InterpInt extends InterpOne {
        public InterpInt(GraniteServer s) {
            super(s, I);
        }
    }

    public static class InterpShort extends InterpOne {
        public InterpShort(GraniteServer s) {
            super(s, S);
        }
    }

    public static class InterpByte extends InterpOne {
        public InterpByte(GraniteServer s) {
            super(s, B);
        }
    }

    public static class InterpDoubles extends InterpAll {
        public InterpDoubles(GraniteServer s) {
            super(s, D);
        }
    }

    public static class InterpFloats extends InterpAll {
        public InterpFloats(GraniteServer s) {
            super(s, F);
        }
    }

    public static class InterpInts extends InterpAll {
        public InterpInts(GraniteServer s) {
            super(s, I);
        }
    }

    public static class InterpShorts extends InterpAll {
        public InterpShorts(GraniteServer s) {
            super(s, S);
        }
    }

    public static class InterpBytes extends InterpAll {
        public InterpBytes(GraniteServer s) {
            super(s, B);
        }
    }

    // ---- iterators and bounds ----

    public static class NewIterator extends GraniteServerAction {
        public NewIterator(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            // With only an id the whole bounds are walked; otherwise exactly 2 * dim more
            // arguments give a region inside them.
            ISIterator it = new ISIterator(a.size() == 1 ? dc.getBounds() : region(dc, a, 1));
            // Started here, so a new iterator needs no Init before its first Next or Valid.
            it.init();
            return server.addGraniteObject(it);
        }
    }

    public static class NewBoundsIterator extends GraniteServerAction {
        public NewBoundsIterator(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            DataCollection dc = find(a, 0, DataCollection.class);
            checkCount(a, 1 + dc.dim());
            int[] extent = server.getIntsFromArgs(a, dc.dim(), 1);
            // A zero extent would divide by zero in BoundsIterator's block count and a negative
            // one would give a wrong count, so both fail here.
            for (int e : extent)
                if (e <= 0)
                    throw new Failure("block extent " + e + " is not positive");
            return server.addGraniteObject(new BoundsIterator(dc.getBounds(), extent));
        }
    }

    public static class Init extends GraniteServerAction {
        public Init(GraniteServer s) {
            super(s, new int[0]);
        }

        Object run(Vector<Object> a) {
            Object it = iterator(a);
            // Restarts the walk and replies with its first position: a point for an ISIterator, or
            // lower... upper... of the first block for a BoundsIterator. An empty walk fails as
            // past the end.
            gridOf(it).init();
            return position(it);
        }
    }

    public static class Next extends GraniteServerAction {
        public Next(GraniteServer s) {
            super(s, new int[0]);
        }

        Object run(Vector<Object> a) {
            Object it = iterator(a);
            ISIterator g = gridOf(it);
            // An iterator already past the end is not advanced. After next, position fails if that
            // step went past the end, so stepping off the last position replies status 1 even
            // though the step was taken.
            if (!g.valid())
                throw new Failure("past the end");
            g.next();
            return position(it);
        }
    }

    public static class Valid extends GraniteServerAction {
        public Valid(GraniteServer s) {
            super(s);
        }

        Object run(Vector<Object> a) {
            // Replies an int, 1 or 0, because send has no boolean case.
            return gridOf(iterator(a)).valid() ? 1 : 0;
        }
    }

    public static class GetBounds extends GraniteServerAction {
        public GetBounds(GraniteServer s) {
            super(s, new int[0]);
        }

        Object run(Vector<Object> a) {
            Object o = server.findGraniteObject(intArg(a, 0));
            // A BoundsIterator's bounds are those of its current block, which fails past the end;
            // a point iterator has no bounds here.
            if (o instanceof BoundsIterator)
                return position(o);
            if (!(o instanceof DataCollection))
                throw new Failure("id " + a.get(0) + " has no bounds");
            ISBounds b = ((DataCollection) o).getBounds();
            // Replies the lower coordinates, then the upper ones; lower (0, 0) and upper (9, 4)
            // give [0, 0, 9, 4].
            return concat(b.getLowerArray(), b.getUpperArray());
        }
    }
}
