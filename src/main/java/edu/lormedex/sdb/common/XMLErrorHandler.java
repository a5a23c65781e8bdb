package edu.lormedex.sdb.common;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reports parser warnings (level 2) and errors, such as validation errors (level 1), as
 * XMLReaderErrors and lets the parse go on. A fatal error is reported (level 0) and thrown.
 */
public class XMLErrorHandler implements ErrorHandler {

    public XMLErrorHandler() {
    }

    public void warning(SAXParseException e) {
        new XMLReaderError(2, message(e));
    }

    public void error(SAXParseException e) {
        new XMLReaderError(1, message(e));
    }

    public void fatalError(SAXParseException e) throws SAXException {
        new XMLReaderError(0, message(e));
        throw e;
    }

    private static String message(SAXParseException e) {
        return e.getSystemId() + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage();
    }
}
