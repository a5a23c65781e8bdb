package edu.lormedex.sdb.datasource;

/** A node of an {@link ARRSTree}: a cell over its base bounds. */
public class ARRSNode {
    private final ISBounds baseBounds;

    public ARRSNode(ISBounds baseBounds) {
        this.baseBounds = new ISBounds(baseBounds);
    }

    public ISBounds getBaseBounds() {
        return new ISBounds(baseBounds);
    }
}
