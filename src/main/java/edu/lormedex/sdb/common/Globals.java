package edu.lormedex.sdb.common;

/** Settings shared by the whole library. */
public class Globals {
    /** The extra indentation of each nested level in the toString(indent) methods. */
    public static String toStringIndent = "    ";
}
