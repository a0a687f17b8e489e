// Stand-in for the SAX reader of the maker's XML parser utilities (outside code that can't be had).
// It hands the parse on to the JDK's SAX parser, seen through the SAX1 DocumentHandler interface.
package com.lanvebex.xmlparser.xmlutils;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class SAXReader {
    private DocumentHandler m_DocumentHandler;
    private ErrorHandler m_ErrorHandler;

    public void setDocumentHandler(DocumentHandler p_Handler) {
        m_DocumentHandler = p_Handler;
    }

    public void setErrorHandler(ErrorHandler p_Handler) {
        m_ErrorHandler = p_Handler;
    }

    public void parse(InputSource p_Source) throws SAXException, IOException {
        XMLReaderAdapter l_Parser;
        try {
            l_Parser = new XMLReaderAdapter(SAXParserFactory.newInstance().newSAXParser().getXMLReader());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        if (m_DocumentHandler != null) l_Parser.setDocumentHandler(m_DocumentHandler);
        if (m_ErrorHandler != null) l_Parser.setErrorHandler(m_ErrorHandler);
        l_Parser.parse(p_Source);
    }
}
