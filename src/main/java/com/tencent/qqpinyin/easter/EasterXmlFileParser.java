/*
 * Parses an easter egg XML file with SAX into a map from decoded word to EasterItem, and stores
 * the list element's name, number and time window on the parser instance. MappingParserHandler
 * writes l_list attributes straight into those fields and buffers each l_entry's attributes until
 * its end tag, where it builds the item. isBetweenTime then compares the current time with the
 * stored window and, once the window has passed, deletes the cached XML file and the image folder.
 */
package com.tencent.qqpinyin.easter;

import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.QFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EasterXmlFileParser {
    /**
     * Filled by processList during parse; a field stays null, or keeps a value from an earlier
     * parse, when the l_list element lacks that attribute.
     */
    String name = null;
    String number = null;
    String startTime = null;
    String endTime = null;


    /**
     * Entry attributes are held in these fields. processEntry resets them for each l_entry, so an
     * attribute the entry lacks reads as null.
     */
    static class MappingParserHandler extends DefaultHandler {

	    /**
	     * Parser whose name, number and time fields processList writes into.
	     */
	    final EasterXmlFileParser parser;
	    private String id = null;
	    private String word = null;
	    private String guessWord = null;
	    private String bgUrl = null;
	    private String sendUrl = null;
	    private String fontColor = null;
	    private String sendBgUrl = null;
        /**
         * Created afresh in startDocument, so each parse returns a new map.
         */
        private Map mappings;

        MappingParserHandler(EasterXmlFileParser easterXmlFileParser) {
        	parser = easterXmlFileParser;
        }

        // external entities are never loaded
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        /**
         * Text content is ignored; only attributes carry data.
         */
        public void characters(char ac[], int i, int j) throws SAXException {
	        super.characters(ac, i, j);
	    }

	    public void endElement(String s, String s1, String s2) throws SAXException {
	        super.endElement(s, s1, s2);
	        if (s1.equals("l_entry")) {
	        	try {
		    		EasterItem item = new EasterItem();
		    		
		    		// The key is the Base64-decoded word; if decoding or building the item throws,
		    		// the entry is left out of the map.
		    		String key = decryptBASE64(word);
		    		item.setKey(key);
		    		
		    		String value = decryptBASE64(guessWord);
		    		item.setRaw(value);
		    		item.setPrefix(item.getFirst());
		    		
		    		item.setSkinPath(bgUrl);
		    		item.setGifPath(sendUrl);
		    		item.setImagePath(sendBgUrl);
		    		item.setColor(fontColor);
		    		
	            	// A later entry with the same decoded word replaces the earlier one.
	            	mappings.put(key, item);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }

	    public Map getMapping() {
	        return mappings;
	    }

	    public void startDocument() throws SAXException {
	        super.startDocument();
	        mappings = new HashMap();
	    }

	    public void startElement(String s, String s1, String s2, Attributes attributes) throws SAXException {
	        super.startElement(s, s1, s2, attributes);
	        if (s1.equals("l_list")) {
				processList(attributes);
	        } else if (s1.equals("l_entry")) {
				processEntry(attributes);
	        }
	    }

	    private void processList(Attributes attributes) {
	    	int index = -1;
	    	// getIndex returns -1 when the attribute is absent, leaving the field untouched.
	    	index = attributes.getIndex("name");
	        if (index != -1){
	        	parser.name = attributes.getValue(index);
			try {
				// If decoding throws, name keeps the raw attribute value.
				parser.name = decryptBASE64(parser.name);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        }
	        
	        index = attributes.getIndex("number");
	        if (index != -1)
	        	parser.number = attributes.getValue(index);
	        
	        // Times stay raw here; isBetweenTime parses them with the pattern yyyy-MM-dd HH:mm:ss.
	        index = attributes.getIndex("startTime");
	        if (index != -1)
	        	parser.startTime = attributes.getValue(index);
	        
	        index = attributes.getIndex("endTime");
	        if (index != -1)
	        	parser.endTime = attributes.getValue(index);
	    }

	    private void processEntry(Attributes attributes) {
	    	id = word = guessWord = bgUrl = sendUrl = fontColor = sendBgUrl = null;
	    	int index = -1;
	    	index = attributes.getIndex("id");
	        if (index != -1)
	        	id = attributes.getValue(index);
	        
	        index = attributes.getIndex("word");
	        if (index != -1)
	        	word = attributes.getValue(index);
	        
	        index = attributes.getIndex("guessWord");
	        if (index != -1)
	        	guessWord = attributes.getValue(index);
	        
	        index = attributes.getIndex("bgUrl");
	        if (index != -1)
	        	bgUrl = attributes.getValue(index);
	        
	        index = attributes.getIndex("sendUrl");
	        if (index != -1)
	        	sendUrl = attributes.getValue(index);
	        
	        index = attributes.getIndex("fontColor");
	        if (index != -1)
	        	fontColor = attributes.getValue(index);
	        
	        index = attributes.getIndex("sendBgUrl");
	        if (index != -1)
	        	sendBgUrl = attributes.getValue(index);
	    }
    }

    public static String decryptBASE64(String key) {
            return Base64.decodeString(key);
    }
    
    public String getEndTime() {
        return endTime;
    }
    
    public String getName() {
        return name;
    }
    
    public String getNumber() {
        return number;
    }
    
    public String getStartTime() {
        return startTime;
    }
    
    public boolean isBetweenTime() {
        // Returns false without deleting anything when either bound is missing or empty.
        if (startTime == null || startTime.length() <= 0 || endTime == null || endTime.length() <= 0)
            return false;
        long cur_ms = System.currentTimeMillis();
        Date currentDate = new Date(cur_ms);
        Date startDate = stringToDate(startTime, "yyyy-MM-dd HH:mm:ss");
        Date endDate = stringToDate(endTime, "yyyy-MM-dd HH:mm:ss");
        // Both comparisons are strict, so a current time exactly equal to either bound falls
        // outside the window.
        if (currentDate.after(startDate) && currentDate.before(endDate))
            return true;
        else if (currentDate.after(endDate)) {
            // Only once the end has passed are the cached XML file and the easter image folder
            // removed; a time before the start just returns false.
            QFile.deleteFile(EasterManager.pathXmlPath);
            QFile.removeAllFilesFromFolderForHuawei(ImageLoader.PATHEASTER, true); 
        }

        return false;
    }
    
    /**
     * Returns null when the file does not exist or parsing fails with one of the caught
     * exceptions, otherwise the handler's map.
     */
    public Map parse(String path) {
        Map m = null;
        if (QFile.exists(path)) {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // The handler matches elements by local name, which only a namespace-aware parser
                // reports.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                InputStream inputStream = new FileInputStream(path);
                MappingParserHandler handler = new MappingParserHandler(this);
                sp.parse(inputStream, handler);
                m = handler.getMapping();
                inputStream.close();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        
        return m;
    }
    
    /**
     * Returns null when the text does not match the pattern; a new formatter is built per call and
     * uses the default locale and time zone.
     */
    public Date stringToDate(String str, String pattern) {
    	SimpleDateFormat simpleDateFormat = null;
        Date date = null;
        try {
            simpleDateFormat = new SimpleDateFormat(pattern);
            date = simpleDateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return date;
    }
}
