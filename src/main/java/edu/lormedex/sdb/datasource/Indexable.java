package edu.lormedex.sdb.datasource;

/** Marks a collection whose records are reached by an {@link IndexSpaceID}. */
public interface Indexable {
}
