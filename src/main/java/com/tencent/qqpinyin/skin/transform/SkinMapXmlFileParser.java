/*
 * Reads a skin-mapping XML file with SAX and returns one SkinIniItem per style element. Child
 * elements of a style store section keys, states and a background colour in handler fields. When
 * the style closes, IniFileParserMgr.parser() turns those into an item that gets the style name
 * and colour, and the item is appended to the list. The manager passed to parse() must already
 * point at a skin folder, since each style end reads the INI maps through it.
 */
package com.tencent.qqpinyin.skin.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SkinMapXmlFileParser {
    
  /**
   * Set by parse() and read by the handler at each style end.
   */
  IniFileParserMgr mIniFileParserMgr = null;

  /**
   * Parses the given input stream and returns the skin mapping.
   */
  public List parse(InputStream in, IniFileParserMgr fileParser)
      throws IOException, ParserConfigurationException, SAXException {
    mIniFileParserMgr = fileParser;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    SAXParser parser = factory.newSAXParser();
    SkinMappingParserHandler handler = new SkinMappingParserHandler(this);
    parser.parse(in, handler);
    return handler.getSkinMapping();
  }

  static class SkinMappingParserHandler extends DefaultHandler {
    
    private List mappings;
    
    private SkinIniItem mSkinIniItem;
    
    private String styleName = null;
    
    private String skinIniViewSectionKey = null;
    
    private String skinIniTextSectionKey = null;
    
    private String skinIniViewState = null;
    
    private String skinIniTextState = null;
    
    private String bgColorValue = null;
    
    final SkinMapXmlFileParser parser;  
    
    SkinMappingParserHandler(SkinMapXmlFileParser parser) {
        this.parser = parser;
    }
    
    /**
     * Returns the skin mapping.
     */  
    public List getSkinMapping() {
      return mappings;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // External entities are never loaded.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh list per document, so reusing the handler does not mix results.
        mappings = new ArrayList();      
    }    
    
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        
        super.startElement(uri, localName, name, attributes);
      // Matching on localName depends on the factory being namespace-aware; without that, SAX
      // parsers may report an empty localName.
      if (localName.equals("style")) {
          processStyle(attributes);
      } else if (localName.equals("viewSectionKey")) {        
          processBackground(attributes);
      } else if (localName.equals("textSectionKey")) {       
          processText(attributes);
      } else if (localName.equals("bgColor")) {
          processBgColor(attributes);
      } else if (localName.equals("imageState")) {
          processViewState(attributes);
      } else if (localName.equals("textState")) {
          processTextState(attributes);
      }
    }
    
    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        super.endElement(uri, localName, qName);
        // Only the four key and state fields are cleared here. styleName and bgColorValue carry
        // over into a later style that omits them.
        if (localName.equals("style")) {
            mSkinIniItem = parser.mIniFileParserMgr.parser(skinIniViewSectionKey, skinIniTextSectionKey, 
                    skinIniViewState, skinIniTextState);
            mSkinIniItem.styleName = styleName;
            mSkinIniItem.bgColorValue = bgColorValue;
            mappings.add(mSkinIniItem);
            skinIniViewSectionKey = null;
            skinIniTextSectionKey = null;
            skinIniViewState = null;
            skinIniTextState = null;          
        }
        
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException {
        super.characters(ch, start, length);
    }
    
      /**
       * getIndex() returns -1 when the attribute is absent, so the earlier value is kept. The
       * other process methods do the same with the "value" attribute.
       */
      private void processStyle(Attributes attributes) {
          int index = attributes.getIndex("name");
          if (index != -1) {
              styleName = attributes.getValue(index);
          }
      }
      
      private void processBackground(Attributes attributes) {
          int index = attributes.getIndex("value");
          if (index != -1) {
              skinIniViewSectionKey = attributes.getValue(index);
          }
      }
      
      private void processText(Attributes attributes) {
          int index = attributes.getIndex("value");
          if (index != -1) {
              skinIniTextSectionKey = attributes.getValue(index);
          }
      }
      
      private void processViewState(Attributes attributes) {
          int index = attributes.getIndex("value");
          if (index != -1) {
              skinIniViewState = attributes.getValue(index);
          }
      }
      
      private void processTextState(Attributes attributes) {
          int index = attributes.getIndex("value");
          if (index != -1) {
              skinIniTextState = attributes.getValue(index);
          }
      }
      
      private void processBgColor(Attributes attributes) {
          int index = attributes.getIndex("value");
          if (index != -1) {
              bgColorValue = attributes.getValue(index);
          }
      }
  }
}
