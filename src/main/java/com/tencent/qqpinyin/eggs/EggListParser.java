/*
 * Reads the egg list XML into categories and picks the one active now. parseFile runs a SAX parse
 * with ListXmlHandler, which nests items into entry groups and groups into categories.
 * updateCurrentPeriod then compares each category's start and end time with the clock and stores
 * the first match for getCurrentPeriod. When no category is current and none lies in the future,
 * the contents of the egg directory are deleted, unless setEnabled(false) was called.
 */
package com.tencent.qqpinyin.eggs;

import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用于对彩蛋文件列表进行解析
 * */
public final class EggListParser {

	/**读取出来的彩蛋包配置信息*/
	private List<EasterEggCategory> periods = null;
	/**读取出来的当前彩蛋分类信息*/
	private EasterEggCategory currentPeriod = null;
	/**全部彩蛋过期时是否允许删除彩蛋目录*/
	private boolean enabled = true;
	
	/**
	 * 对彩蛋列表配置文件进行读取
	 * */
	public boolean parseFile(String path) {
		// Succeeds only when the file exists, is non-empty and yields at least one category. Parse
		// errors are printed and leave periods as it was.
		boolean success = false;
		if(path != null && FileUtils.existsNonEmpty(path)) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Needed because ListXmlHandler matches tags by localName, which SAX fills in only
				// in namespace-aware mode.
				factory.setNamespaceAware(true);
				// These features keep the parser from loading external entities and DTDs. A
				// feature the parser does not know is only logged by disableFeature, and parsing
				// goes on.
				disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
				disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
				disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
				SAXParser parser = factory.newSAXParser();
				FileInputStream fis = new FileInputStream(path);
				//实例化并进行XML解析
				ListXmlHandler dh = new ListXmlHandler();
				parser.parse(fis, dh);
				periods = dh.getPeriods();
				fis.close();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(periods != null && !periods.isEmpty()) {
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * Unknown or unsupported features are printed and ignored, while a
	 * ParserConfigurationException still propagates to parseFile.
	 */
	private static void disableFeature(SAXParserFactory factory, String name)
			throws ParserConfigurationException {
		try {
			factory.setFeature(name, false);
		} catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		} catch (SAXNotSupportedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取该彩蛋的所有套装
	 */
	public List<EasterEggCategory> getPeriods() {
		return periods;
	}
	
	/**
	 * 更新当前显示的套装列表
	 * @return 是否读取到了有效套装列表
	 * */
	public boolean updateCurrentPeriod() {
		// Times come from the handler: title holds startTime and description holds endTime, both
		// in "yyyy-MM-dd HH:mm:ss". Categories are checked in file order and the first whose range
		// strictly contains now wins, so a moment exactly at the start or end does not match.
		boolean success = false;
		if(periods != null) {
			int length = periods.size();
			// This local shadows the field. It becomes false once any category has not started
			// yet, and the directory is cleared only when it stays true and the field is true as
			// well. Example: with one ended category and one starting tomorrow nothing is deleted;
			// with only ended categories the contents of keyEasterDir are removed.
			boolean enabled = true;
			for(int index = 0; index < length; index++) {
				 EasterEggCategory info = periods.get(index);
				 String startTime = info.getTitle();
				 String endTime = info.getDescription();
				 if(startTime != null && startTime.length() > 0
						 && endTime != null && endTime.length() > 0) {
					 long currentTime = System.currentTimeMillis();
					 Date dateCur = new Date(currentTime);
					 Date dateStart = EggListParser.parseDate(startTime,
							 "yyyy-MM-dd HH:mm:ss");
					 Date dateEnd = EggListParser.parseDate(endTime,
							 "yyyy-MM-dd HH:mm:ss");
					 // A category whose time fails to parse is skipped and does not block
					 // deletion.
					 if(dateStart != null && dateEnd != null) {
						 if(dateCur.after(dateStart) && dateCur.before(dateEnd)) {
							 //获取到当前有效的配置信息
							 currentPeriod = info;
							 return true;
						 } else if(dateCur.before(dateStart)) {
							 enabled = false;
						 }
					 }
				 } else {
				 	// A category missing either time ends the scan at once: false is returned,
				 	// nothing is deleted and currentPeriod is left unchanged.
				 	return success;
				 }
			}
			if(enabled && this.enabled) {
				FileUtils.deleteDirectoryContents(EasterEggManager.keyEasterDir, true);
			}
		}
		// currentPeriod keeps its earlier value when nothing matches.
		return success;
	}
	
	/**
	 * 设定当前彩蛋列表是否可以使用
	 * @param enabled 是否可用
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * 将日期字符串转换为日期对象
	 * @param source 起始及结束日期
	 * @param format 日期格式
	 * @return 日期对象
	 */
	private static Date parseDate(String source, String format) {
		// Parses in the default time zone and returns null, after printing the error, when the
		// text does not fit the format.
		Date date = null;
		DateFormat df = new SimpleDateFormat(format);
		try {
			date = df.parse(source);
		} catch(ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 获取当前日期对应的分类信息，应确认{@link #updateCurrentPeriod()} 被调用后才有结果
	 * @return 当前日期对应的彩蛋分类信息
	 * */
	public EasterEggCategory getCurrentPeriod() {
		return currentPeriod;
	}
	
	/**
	 * 解析彩蛋XML列表文件
	 * */
	private final class ListXmlHandler extends DefaultHandler {
        //解析彩蛋XML列表内容
        //xml特征
        private String typeId = null;				//类别标识
        /**
         * These attribute fields hold the values of the latest element of each kind and are never
         * reset, so an element that omits an attribute inherits the value from the previous one.
         */
        private String afterCircle = null;			//语音连续播放次数
        private String entryId = null;				//入口标识
        private String entityId = null;				//彩蛋标识
        
        //数据信息
        private String typeName = null;				//类别名
        private String startTime = null;			//起始时间
        private String endTime = null;				//结束时间
        private String keyMarker = null;			//入口页面标识符
        private String picNum = null;				//入口页面图片个数
        private String soundNum = null;				//入口页面最大重复播放次数
        private String loop = null;					//语音是否循环播放
        private String picUrl = null;				//入口/彩蛋图片地址
        private String picType = null;				//入口/彩蛋图片类型
        private String keytoneUrl = null;			//入口/彩蛋语音地址
        private String scope = null;				//该彩蛋适用语言
        private String isAfter = null;				//入口彩蛋是否为默认（0为否）
        
        //解析数据
        private List<EasterEggCategory> periods = null;
        /**
         * Reused buffers: currentPeriod gathers the groups of the l_type being read and
         * currentEntry the items of the l_entry being read. Each is cleared at its start tag and
         * copied into the new category or group at the end tag.
         */
        private List<EasterEggGroup> currentPeriod = null;
        private List<EasterEggInfo> currentEntry = null;
        
        /**
         * 获取该彩蛋的所有套装
         */
        public List<EasterEggCategory> getPeriods() {
        	return periods;
        }
        
        @Override
        public InputSource resolveEntity(String publicId, String systemId)
                throws IOException, SAXException {
        	// Any external entity resolves to empty text, so such references expand to nothing.
        	return new InputSource(new StringReader(""));
        }
        
        @Override
        public void startDocument() throws SAXException {
        	super.startDocument();
        	periods = new ArrayList<EasterEggCategory>();
        	currentPeriod = new ArrayList<EasterEggGroup>();
        	currentEntry = new ArrayList<EasterEggInfo>();
        }
        
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Only three tags are handled: l_type opens a category, l_entry a group inside it,
            // l_entity an item inside that group; other elements are passed over.
            if(localName.equals("l_type")) {									//彩蛋分类
            	currentPeriod.clear();
            	int index = attributes.getIndex("id");
            	if(index != -1) {
            		typeId = attributes.getValue(index);
            	}
            	index = attributes.getIndex("name");
            	if(index != -1) {
            		typeName = attributes.getValue(index);
            		// The name attribute is Base64; if decoding throws, the raw attribute text is
            		// kept.
            		try {
						typeName = Base64.decodeString(typeName);
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            	index = attributes.getIndex("startTime");
            	if(index != -1) {
            		startTime = attributes.getValue(index);
            	}
            	index = attributes.getIndex("endTime");
            	if(index != -1) {
            		endTime = attributes.getValue(index);
            	}
            } else if(localName.equals("l_entry")) {							//彩蛋入口
            	currentEntry.clear();
            	int index = attributes.getIndex("id");
            	if(index != -1) {
            		entryId = attributes.getValue(index);
            	}
            	index = attributes.getIndex("keyMarker");
            	if(index != -1) {
            		keyMarker = attributes.getValue(index);
            	}
            	index = attributes.getIndex("picNum");
            	if(index != -1) {
            		picNum = attributes.getValue(index);
            	}
            	index = attributes.getIndex("soundNum");
            	if(index != -1) {
            		soundNum = attributes.getValue(index);
            	}
            	index = attributes.getIndex("loop");
            	if(index != -1) {
            		loop = attributes.getValue(index);
            	}
            	index = attributes.getIndex("afterCircle");
            	if(index != -1) {
            		afterCircle = attributes.getValue(index);
            	}
            } else if(localName.equals("l_entity")) {							//彩蛋
            	int index = attributes.getIndex("id");
            	if(index != -1) {
            		entityId = attributes.getValue(index);
            	}
            	index = attributes.getIndex("pic_url");
            	if(index != -1) {
            		picUrl = attributes.getValue(index);
            	}
            	index = attributes.getIndex("pic_type");
            	if(index != -1) {
            		picType = attributes.getValue(index);
            	}
            	index = attributes.getIndex("keytone_url");
            	if(index != -1) {
            		keytoneUrl = attributes.getValue(index);
            	}
            	index = attributes.getIndex("scope");
            	if(index != -1) {
            		scope = attributes.getValue(index);
            	}
            	index = attributes.getIndex("isAfter");
            	if(index != -1) {
            		isAfter = attributes.getValue(index);
            	}
            } // end if
        }
        
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // Text content is ignored; all data comes from attributes.
            super.characters(ch, start, length);
        }
        
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // A category is built only when an id was seen and is kept only if at least one group
            // made it in, so a type whose entries all failed is dropped.
            if(localName.equals("l_type")) {
            	try {
            		if(typeId != null) {
            			EasterEggCategory category = new EasterEggCategory();
            			category.setName(typeName);
            			category.setTitle(startTime);
            			category.setDescription(endTime);
            			Iterator<EasterEggGroup> iterator = currentPeriod.iterator();
            			while(iterator.hasNext()) {
            				category.addEntry(iterator.next());
            			}
            			if(!category.isEntriesEmpty()) {
            				periods.add(category);
            			}
            		}
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            } // end if
            if(localName.equals("l_entry")) {
            	try {
            		if(keyMarker != null) {
            			EasterEggGroup entry = new EasterEggGroup();
            			entry.setName(keyMarker);
            			// picNum, soundNum and loop must be integers. A missing or non-numeric
            			// value throws NumberFormatException, caught below, so that whole group is
            			// dropped while parsing goes on.
            			entry.setSlotCount(Integer.parseInt(picNum));
            			entry.setMaxRepeat(Integer.parseInt(soundNum));
            			entry.setCurrent(Integer.parseInt(loop));
            			entry.setKey(afterCircle);
            			Iterator<EasterEggInfo> iterator = currentEntry.iterator();
            			while(iterator.hasNext()) {
            				entry.addEntry(iterator.next());
            			}
            			currentPeriod.add(entry);
            		}
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            } // end if
            if(localName.equals("l_entity")) {
            	try {
            		if(entityId != null) {
            			EasterEggInfo entity = new EasterEggInfo();
            			// pic_url goes to id, pic_type to path, keytone_url to key, and scope to
            			// language.
            			entity.setId(picUrl);
            			entity.setPath(picType);
            			entity.setKey(keytoneUrl);
            			entity.setLanguage(scope);
            			// Default unless isAfter is exactly "0"; a null value counts as default.
            			entity.setDefault(!"0".equals(isAfter));
            			currentEntry.add(entity);
            		}
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            } // end if
        }
        
    }
	
}
