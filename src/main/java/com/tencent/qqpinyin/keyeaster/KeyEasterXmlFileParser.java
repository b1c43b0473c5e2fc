/*
 * Reads a festival configuration XML file into a list of KeyEasterFestival objects, then checks
 * which festival, if any, covers the current time. parse builds a SAX parser and feeds the file to
 * the inner ParserHandler. The handler nests l_entity records into KeyEasterEntity, those into a
 * KeyEasterBean per l_entry, and those into a KeyEasterFestival per l_type. isBetweenTime works on
 * the list stored by the last successful parse: it remembers the first matching festival for
 * checkItem, and can clear the downloaded asset folder when no festival is current or upcoming.
 */
package com.tencent.qqpinyin.keyeaster;

import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.QFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeyEasterXmlFileParser {
	
	/**
	 * Set by isBetweenTime to the first festival whose window contains the current time; a call
	 * that finds no match leaves the earlier value in place.
	 */
	private KeyEasterFestival mCheckKeyEasterFestival = null;
	// All festival
	private List mFestivalList = null;
	
	// 是否为xml解析
	private boolean isXmlParser = true;
	
	/**
	 * Used for the festival name attribute, which the file stores Base64-encoded.
	 */
	public static String decryptBASE64(String key) { 
		return Base64.decodeString(key); 
	} 
	
	/**
	 * Returns null instead of throwing when strTime does not match formatType; SimpleDateFormat
	 * uses the default locale and time zone, so parsed times are read as local time.
	 */
	public static Date stringToDate(String strTime, String formatType) { 
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);  
		try {
			date = formatter.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return date;
	} 
	
	public KeyEasterFestival checkItem() {
		return mCheckKeyEasterFestival;
	}
	
	public List getFestivalList() {
		return mFestivalList;
	}
	
	/**
	 * The match is strict on both ends: with start 10:00:00 and end 12:00:00 on the same day,
	 * 11:00:00 matches but exactly 10:00:00 or 12:00:00 does not.
	 */
	public boolean isBetweenTime() {
		if(mFestivalList != null) {
			boolean isNoTime = true; 
			//当前时间没有任何节日，也没有将来某一天的节日时，就需要删除原来的所有素材
			
			int nCount = mFestivalList.size();
			for(int i=0; i<nCount; ++i) {
				KeyEasterFestival item = (KeyEasterFestival)mFestivalList.get(i);
				String start = item.getStartTime();
				String end = item.getEndTime();
				// A festival with a missing or empty start or end stops the scan with false at
				// once, even if a later festival would match, and skips the folder cleanup below.
				if(start == null || start.length() <= 0 || end == null || end.length() <= 0) {
					return false;
				}
				Date currentTime = new Date(System.currentTimeMillis());
				Date startTime = stringToDate(start, "yyyy-MM-dd HH:mm:ss");
				Date endTime = stringToDate(end, "yyyy-MM-dd HH:mm:ss");
				// Times that fail to parse come back null, so the festival is skipped: it neither
				// matches nor counts as upcoming.
				if(startTime != null && endTime != null) {
					if(currentTime.after(startTime) && currentTime.before(endTime)) {
						mCheckKeyEasterFestival = item;
						return true;
					}
					else if(currentTime.before(startTime))
						isNoTime = false;
				}
			}
			// Reached only after no festival matched; deletion needs every festival to have
			// already ended or failed to parse, and isXmlParser not switched off through
			// setXMLParser(false).
			if(isNoTime && isXmlParser) {
				//删除彩蛋文件
				QFile.removeAllFilesFromFolderForHuawei(KeyEasterManager.keyEasterFilePath, true);
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the file exists and yields at least one festival; if parsing throws,
	 * mFestivalList keeps whatever an earlier call stored, and the result reflects that older
	 * list.
	 */
	public boolean parse(String fileName) {
		if(fileName != null && QFile.exists(fileName)) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					// Disabling external entities keeps the parser from loading outside resources
					// named in the file; a parser that rejects these features falls back to its
					// defaults.
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// 不支持时按默认配置解析
				}
				SAXParser sp = spf.newSAXParser();
				InputStream is = new FileInputStream(fileName);
				ParserHandler handler = new ParserHandler();
				sp.parse(is, handler);
				mFestivalList = handler.getList();
				is.close();
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return (mFestivalList != null && !mFestivalList.isEmpty());
		}
		return false;
	}

	public void setXMLParser(boolean isXmlParser) {
		this.isXmlParser = isXmlParser;
	}

	/**
	 * Builds the festival tree bottom-up from SAX events through shared scratch fields:
	 * startElement captures attributes and endElement turns the captured values into objects. The
	 * attribute fields are never reset, so an element that omits an attribute reuses the value
	 * left by the previous element of the same kind.
	 */
	class ParserHandler extends DefaultHandler 
	{
		private String festivalId = null;
		private String festivalInfoUrl = null;
		//Entry
		private String beanId = null;
		//Entity
		private String entityId = null; 

		private String name = null;
		private String startTime = null;
		private String endTime = null;
		
		private String keyMarker = null;
		private String picNum = null;
		private String soundNum = null;
		private String loop = null;
		private String picUrl = null;
		private String picType = null;
		private String soundUrl = null;
		private String scope = null;
		private String isAfter = null;
		
		private List mList = null;
		private List mBeanList = null;
		private List mEntityList = null;
		
	   ParserHandler() 
	   {
	      super();
	   }
	   private void processEntity(Attributes attrs) {
			int i;
			
			// getIndex returns -1 for an absent attribute, and the field then keeps its earlier
			// value.
			i = attrs.getIndex("id");
	  	    if (i != -1) {
	  	       entityId = attrs.getValue(i);
	  	    }
	  	    
	  	    i = attrs.getIndex("pic_url");
	  	    if (i != -1) {
	  	    	picUrl = attrs.getValue(i);
	  	    }
	  	    
	  	    i = attrs.getIndex("pic_type");
	  	    if (i != -1) {
	  	    	picType = attrs.getValue(i);
	  	    }
	  	    
	  	    i = attrs.getIndex("keytone_url");
	  	    if (i != -1) {
	  	    	soundUrl = attrs.getValue(i);
	  	    }
	  	    
	  	    i = attrs.getIndex("scope");
	  	    if (i != -1) {
	  	    	scope = attrs.getValue(i); 	    	
	  	    }
	  	    
	  	    i = attrs.getIndex("isAfter");
	  	    if(i != -1){
	  	    	isAfter = attrs.getValue(i);
	  	    }
	   }
	   
		private void processEntry(Attributes attrs) {
			int i;
			
			i = attrs.getIndex("id");
	  	    if (i != -1) {
	  	       beanId = attrs.getValue(i);
	  	    }
	  	    
	  	    i = attrs.getIndex("keyMarker");
	  	    if (i != -1) {
	  	    	keyMarker = attrs.getValue(i);
	  	    }
	  	    
	  	    i = attrs.getIndex("picNum");
	  	    if (i != -1) {
	  	    	picNum = attrs.getValue(i);  	    	
	  	    }
	  	    
	  	    i = attrs.getIndex("soundNum");
	  	    if (i != -1) {
	  	    	soundNum = attrs.getValue(i);  	    	  
	  	    }
	  	    
	  	    i = attrs.getIndex("loop");
	  	    if (i != -1) {
	  	    	loop = attrs.getValue(i); 
	  	    }
	  	    
	  	    // The afterCircle attribute is what ends up as the bean's festival info URL.
	  	    i = attrs.getIndex("afterCircle");
	  	    if(i != -1){
	  	    	festivalInfoUrl = attrs.getValue(i);
	  	    }
	   }
	   
	   private void processList(Attributes attrs) {
			int i;
			
			i = attrs.getIndex("id");
	  	    if (i != -1) {
	  	       festivalId = attrs.getValue(i);
	  	    }
	  	    
	  	    i = attrs.getIndex("name");
	  	    if (i != -1) {
	  	    	name = attrs.getValue(i);
	  	    	try {
					// If decoding throws, name keeps the raw attribute value already assigned
					// above.
					name = KeyEasterXmlFileParser.decryptBASE64(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
	  	    }
	  	    
	  	    i = attrs.getIndex("startTime");
	  	    if (i != -1) {
	  	    	startTime = attrs.getValue(i);  	    	
	  	    }
	  	    
	  	    i = attrs.getIndex("endTime");
	  	    if (i != -1) {
	  	    	endTime = attrs.getValue(i);  	    	
	  	    }  	        
	   }
	   
	   @Override
	   public void characters(char[] chars, int start, int length)
	         throws SAXException {
	      super.characters(chars, start, length);
	   }

	   @Override
	   public void endElement(String namespaceURI, String localName, String rawName)
	         throws SAXException {
	      super.endElement(namespaceURI, localName, rawName);
	      
	      // A festival is kept only if festivalId has been set and the beans collected under this
	      // l_type leave it non-empty.
	      if (localName.equals("l_type")){
				try {
					if (festivalId != null) {
						KeyEasterFestival item = new KeyEasterFestival();
						item.setName(name);
						item.setStartTime(startTime);
						item.setEndTime(endTime);
						
						for(int i = 0, len = mBeanList.size(); i < len; ++i) {
							KeyEasterBean t = (KeyEasterBean)mBeanList.get(i);
							item.add(t);
						}
						if (!item.isEmpty()) {
							mList.add(item);
						}
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
	      }
	      if (localName.equals("l_entry")){
	    	  try {
	    		    if (keyMarker != null) {
	    		    	KeyEasterBean item = new KeyEasterBean();
	    		    	item.setKeyMarker(keyMarker);
	    		    	// A missing or non-numeric picNum, soundNum or loop makes parseInt throw,
	    		    	// and the catch drops the whole entry: picNum="3" gives 3, but picNum=""
	    		    	// loses the entry.
	    		    	item.setPicNum(Integer.parseInt(picNum));
	    		    	item.setSoundNum(Integer.parseInt(soundNum));
	    		    	item.setLoop(Integer.parseInt(loop));
	    		    	item.setFestivalInfoUrl(festivalInfoUrl);

	    		    	for(int j = 0, len = mEntityList.size(); j < len; ++j){
	    		    		KeyEasterEntity t = (KeyEasterEntity)mEntityList.get(j);
	    		    		item.add(t);
	    		    	}
	    		    	mBeanList.add(item);
	    		    }
	    		    
	    	  } catch (Exception e) {
	    		  e.printStackTrace();
	    	  }
	      }
	      if (localName.equals("l_entity")) {
	    	  try {
	    		  if (entityId != null) {
	    			  KeyEasterEntity entity = new KeyEasterEntity();
	    			  entity.setPic_url(picUrl);
	    			  entity.setPic_type(picType);
	    			  entity.setKeytone_url(soundUrl);
	    			  entity.setScope(scope);
	    			  // Any value other than "0", including an attribute that was never seen,
	    			  // marks the entity as after.
	    			  entity.setAfter(!"0".equals(isAfter));
	    			  mEntityList.add(entity);
	    		  }
	    	  } catch (Exception e) {
	    		  e.printStackTrace();
	    	  }
	      }
	   }

	   public List getList(){
		   return mList;
	   }
	   
	   @Override
	   public void startDocument() throws SAXException {
	      super.startDocument();
	      // New lists for each document keep results from being mixed when the handler is reused;
	      // they must exist before the first element event arrives.
	      mList = new ArrayList();
	      mBeanList = new ArrayList();
	      mEntityList = new ArrayList();
	   }

	   @Override
	   public void startElement(String namespaceURI, String localName,
	         String rawName, Attributes attrs) throws SAXException {
	      super.startElement(namespaceURI, localName, rawName, attrs);

	      if (localName.equals("l_type")) {
	    	  // Clearing at the start of each l_type and l_entry scopes the collected beans and
	    	  // entities to that element; endElement copies them out before the next clear.
	    	  mBeanList.clear();
	    	  processList(attrs);
	      }
	      else if (localName.equals("l_entry")) {
	    	  mEntityList.clear();
	    	  processEntry(attrs);
	      }
	      else if (localName.equals("l_entity")) {
	    	  processEntity(attrs);
	      }
	   }
	   
	}
}
