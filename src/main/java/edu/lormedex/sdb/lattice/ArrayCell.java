package edu.lormedex.sdb.lattice;

/** A cell of an array lattice. */
public interface ArrayCell {
}
