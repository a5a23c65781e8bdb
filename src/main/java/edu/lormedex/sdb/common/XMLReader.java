/*
 * Parses one XML file into a DOM document and hands it to a subclass to read. Both constructors
 * call start, which sets the file name (null becomes "xml.xml") and the verbose flag, calls the
 * setDefaults hook and then parse. parse builds a validating, namespace-aware builder, stores the
 * result in doc and calls the subclass's processDoc. The static helpers turn an element's text
 * into Integer or Float values and Vectors into primitive arrays. Parse failures are printed and
 * reported through SDBError instead of being thrown.
 */
package edu.lormedex.sdb.common;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/** This class reads xml files and will be passed in the XML object by the 
 * various data sources and arrays.
 */
public abstract class XMLReader
{
    protected String inputFileName;
    protected DOMParser parser;

    protected String keyElement;
    
    protected boolean verbose = false;
    /**
     * Stays null until a parse succeeds; processDoc reads the parsed tree from here.
     */
    protected Document doc = null;

    public XMLReader (String inf, boolean v)
    {
        start(inf, v);
    } // XMLReader

    public XMLReader (String inf)
    {
        start(inf, false);
    } // XMLReader
    
    /**
     * This runs inside the superclass constructor, so a subclass's setDefaults and processDoc run
     * before that subclass's own field initializers.
     */
    protected void start(String inf, boolean v)
    {
        setInputFileName(inf);
        verbose = v;
        
        setDefaults();

        try
        {
            parse();
        }
        catch (Exception e) {e.printStackTrace();}
    }

    protected void setInputFileName(String inf)
    {
        if (inf != null) inputFileName = inf; else inputFileName = "xml.xml";
    }
    
    protected void setDefaults() {}

    /* must be implemented by the concrete classes */
    protected abstract boolean processDoc();

    /**
     * Empty input gives 0, and " 7 " gives 7. A string of only spaces passes the length check,
     * trims to "" and throws NumberFormatException.
     */
    protected static Integer sToI(String s)
    {
        if (s.length() == 0)
            return (Integer.valueOf(0));
        else
            return (Integer.valueOf(s.trim()));
    }

    protected static int sToi(String s)
    {
        if (s.length() == 0)
            return (0);
        else
            return (Integer.parseInt(s.trim()));
    }

    /**
     * An empty Vector yields the one-element array {0}, not an empty array. Every element must be
     * an Integer, or the cast throws ClassCastException.
     */
    protected static int[] vectorToIntArray (Vector v)
    {
        int[] array;
        if (v.size() == 0)
        {
            array = new int[1];
            array[0] = 0;
        }
        else
        {
            array = new int[v.size()];
            for (int i = 0; i < v.size(); i++)
                array[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return array;
    }

    protected void parse()
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(true);
        dbf.setNamespaceAware(true);
        // DocumentBuilderFactory can only recognise whitespace in element content when validation
        // is on, so this setting depends on setValidating(true).
        dbf.setIgnoringElementContentWhitespace(true);
        try
        {
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            builder.setEntityResolver(new XMLEntityResolver());
            InputSource is = new InputSource(inputFileName);
            doc = builder.parse(is);
            // The boolean that processDoc returns is ignored.
            processDoc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Reported with code 1 after the stack trace; doc keeps its earlier value when parsing
            // fails.
            new SDBError(1, e.toString());
        }
    } // parse

    protected static Integer makeChildrenInteger(Node node)
    {
        String s = makeChildrenText(node);
        if (s != null)
            return (sToI(s));
        else
            return (Integer.valueOf(0));
    }

    /**
     * Unlike sToI there is no trim here; Float.valueOf itself ignores leading and trailing
     * whitespace.
     */
    protected static Float sToF(String s)
    {
        if (s.length() == 0)
            return (Float.valueOf(0));
        else
            return (Float.valueOf(s));
    }

    protected static float[] vectorToFloatArray (Vector v)
    {
        float[] array;
        if (v.size() == 0)
        {
            array = new float[1];
            array[0] = 0;
        }
        else
        {
            array = new float[v.size()];
            for (int i = 0; i < v.size(); i++)
                array[i] = ((Float) v.elementAt(i)).floatValue();
        }
        return array;
    }

    protected static Float makeChildrenFloat(Node node)
    {
        String s = makeChildrenText(node);
        if (s != null)
            return (sToF(s));
        else
            return (Float.valueOf(0));
    }

    /**
     * Returns an empty string for a null node, so callers always get a String back.
     */
    protected static String makeChildrenText(Node node)
    {
        if (node == null)
            return (new String());
        else
        {
            StringBuffer buffer = new StringBuffer();
            return (makeChildrenText1(node, buffer));
        }
    }

    /**
     * Appends Text values in document order and recurses into Element and EntityReference
     * children, skipping comments. For example, <a>1<b>2</b>3</a> gives "123".
     */
    protected static String makeChildrenText1(Node node, StringBuffer buffer)
    {
        for (Node ch = node.getFirstChild(); ch != null; ch = ch.getNextSibling())
            if ((ch instanceof Element) || (ch instanceof EntityReference))
                buffer.append(makeChildrenText(ch));
            else
            if (ch instanceof Text)
                buffer.append(ch.getNodeValue());
        return (buffer.toString());
    }
    
    /**
     * Splits on whitespace, so "1 2 3" gives {1, 2, 3}. Null or blank input returns null. A bad
     * token such as "4 x" reports XMLReaderError and also returns null.
     */
    public int[] processArrayOfInt (String axisString)
    {
        int[] axis = null;
        int len;

        if (axisString != null)
        {
            Vector<String> axisList = new Vector<String>();

            StringTokenizer st = new StringTokenizer (axisString);
            while (st.hasMoreTokens())
            	{
                	axisList.add(st.nextToken());
            	}

            len = axisList.size();
            if (len > 0)
            {
                axis = new int[len];
                for (int i=0; i< len; i++)
                {
                    try
                    {
                        axis[i] = sToi(axisList.elementAt(i).trim ());
                    }
                    catch (java.lang.NumberFormatException e)
                    {
                        String message = "Error: The value for Axis " + i + " is not an integer: " + axisList.elementAt(i);
                        new XMLReaderError (1, message);
                        axis = null;
                        break;
                    }
                }
            }
        }
        return (axis);
    }
}
