package edu.lormedex.sdb.common;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Serves the DTDs (fdl.dtd, ddl.dtd) from the class path root, found by the last path segment of
 * the system id. Any other entity is left to the parser.
 */
public class XMLEntityResolver implements EntityResolver {

    public XMLEntityResolver() {
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        if (systemId == null) {
            return null;
        }
        String name = systemId.substring(systemId.lastIndexOf('/') + 1);
        if (!name.endsWith(".dtd")) {
            return null;
        }
        InputStream in = XMLEntityResolver.class.getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        InputSource source = new InputSource(in);
        source.setPublicId(publicId);
        source.setSystemId(systemId);
        return source;
    }
}
