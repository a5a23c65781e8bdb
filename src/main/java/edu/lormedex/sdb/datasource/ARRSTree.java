package edu.lormedex.sdb.datasource;

import java.util.ArrayList;

/** The tree of cells that an {@link ARRSCellDataSource} is built on. */
public class ARRSTree {
    private final ArrayList<ARRSNode> nodes = new ArrayList<ARRSNode>();

    public void treeClear() {
        nodes.clear();
    }

    public ARRSNode getNode(int index) {
        return nodes.get(index);
    }
}
