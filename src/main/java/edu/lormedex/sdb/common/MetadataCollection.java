package edu.lormedex.sdb.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name/value pairs describing a data set, kept in the order they were put.
 */
public class MetadataCollection extends LinkedHashMap<String, String> {

    public MetadataCollection() {
    }

    /**
     * One <code>&lt;Metadata name="..." value="..."/&gt;</code> line a pair, each line starting
     * with indent, as fdl.dtd declares it.
     */
    public String toXML(String indent) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> e : entrySet()) {
            result.append(indent).append("<Metadata name=\"").append(escape(e.getKey()))
                  .append("\" value=\"").append(escape(e.getValue())).append("\"/>\n");
        }
        return result.toString();
    }

    /**
     * Escapes s for an attribute value; tabs and line ends become character references so that
     * they survive attribute normalisation.
     */
    private static String escape(String s) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                case '\t': result.append("&#9;"); break;
                case '\n': result.append("&#10;"); break;
                case '\r': result.append("&#13;"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }
}
