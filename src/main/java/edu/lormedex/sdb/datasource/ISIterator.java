package edu.lormedex.sdb.datasource;

/**
 * Visits the points of an {@link ISBounds} with the last axis varying fastest.  The iterator is
 * itself the current point.
 */
public class ISIterator extends IndexSpaceID {
    private final ISBounds bounds;
    private boolean valid;

    public ISIterator(ISBounds b) {
        super(b.getLowerArray());
        bounds = new ISBounds(b);
        init();
    }

    /** Moves to the first point (the lower corner). */
    public void init() {
        coords = bounds.getLowerArray();
        valid = bounds.longVolume() > 0;
    }

    public boolean valid() {
        return valid;
    }

    /** Moves to the next point; past the last one the iterator is no longer valid. */
    public void next() {
        int[] lower = bounds.lower.coords, upper = bounds.upper.coords;
        for (int i = coords.length - 1; i >= 0; i--) {
            if (coords[i] < upper[i]) {
                coords[i]++;
                return;
            }
            coords[i] = lower[i];
        }
        valid = false;
    }
}
