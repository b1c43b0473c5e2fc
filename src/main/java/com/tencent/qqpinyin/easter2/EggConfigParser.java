/*
 * Parses an easter-egg XML configuration with SAX into a list of EasterCategory objects, then
 * finds the category whose time window contains the current time. Elements nest as l_type, l_entry
 * and l_entity. Values come only from attributes, and each level is built when its end tag closes,
 * from the children collected since its start tag. loadConfig must run first, because
 * findActiveEntry works on the list it stores, and getCurrentType only has meaning after
 * findActiveEntry has returned true. When no category is running or upcoming, findActiveEntry can
 * delete the easter resource directory; setNotifyOnExpire turns that off.
 */
package com.tencent.qqpinyin.easter2;

import com.tencent.qqpinyin.util.BytesUtil;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 文言蛋配置文件解析器
 */
public class EggConfigParser {
	/**
	 * Set only by findActiveEntry when it finds a match, and not reset when a later call finds
	 * nothing, so it can still hold an earlier match.
	 */
	private EasterCategory currentType = null;
	/**
	 * Replaced only when a parse reaches its end; if parsing throws, the list from an earlier load
	 * stays and decides loadConfig's result.
	 */
	private List<EasterCategory> types = null;

	/**
	 * Defaults to true, so an expired configuration's resource directory is deleted unless a
	 * caller turns this off first.
	 */
	private boolean notifyOnExpire = true;

	public EggConfigParser() {
	}

	/**
	 * 解析输入的数据
	 *
	 * @param configPath
	 * @return boolean
	 */
	public boolean loadConfig(String configPath) {
		// A missing or empty file returns false without touching the list already loaded.
		if(configPath == null || !FileUtils.existsNonEmpty(configPath)) {
			return false;
		}
		InputStream inputStream = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handler matches local names, which only a namespace-aware parser reports
			factory.setNamespaceAware(true);
			SAXParser saxloader = factory.newSAXParser();
			inputStream = new FileInputStream(configPath);
			ConfigSaxHandler handler = new ConfigSaxHandler();
			saxloader.parse(inputStream, handler);
			// The handler builds fresh lists for each document, so this replaces the previous
			// result instead of adding to it.
			types = handler.getTypes();
			inputStream.close();
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
		} catch(SAXException e) {
			e.printStackTrace();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		// Success means at least one category survived parsing; a well-formed file whose
		// categories all lack an id or valid schemes also returns false.
		return types != null && !types.isEmpty();
	}

	public List<EasterCategory> getTypes() {
		return types;
	}

	/**
	 * 查找当前时间是否有匹配的文言蛋
	 *
	 * @return false:没有正在进行的类型,true:找到正在进行的类型
	 */
	public boolean findActiveEntry() {
		// Walks categories in list order and stops at the first whose window holds the current
		// time, so an earlier category wins when windows overlap. The handler stores a category's
		// start time as its icon path and its end time as its description, which is why those
		// getters are read here.
		if(types == null) {
			return false;
		}
		int size = types.size();
		boolean expire = true;
		EasterCategory type = null;
		for(int i = 0; i < size; i++) {
			type = types.get(i);
			String startTime = type.getIconPath();
			String endTime = type.getDescription();
			// A category with either time missing or empty ends the search with false at once,
			// skipping later categories and the expiry cleanup.
			if(startTime != null && startTime.length() > 0 && endTime != null && endTime.length() > 0) {
				Date nowDate = new Date(System.currentTimeMillis());
				Date startDate = parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
				Date endDate = parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
				// A category whose times fail to parse is skipped without being marked as
				// upcoming.
				if(startDate == null || endDate == null) {
					continue;
				}
				// Both bounds are exclusive: at exactly the start instant a category is neither
				// active nor upcoming, so it counts toward expiry.
				if(nowDate.after(startDate) && nowDate.before(endDate)) {
					currentType = type;
					return true;
				} else if(nowDate.before(startDate)) {
					expire = false;
				}
			} else {
				return false;
			}
		}
		// expire stays true only when no category starts in the future, and an empty list also
		// takes this path. For example, a single category that ended yesterday deletes the
		// directory, while one starting tomorrow keeps it.
		if(expire && notifyOnExpire) {
			FileUtils.deleteDirectoryWithRename(EasterManager.keyeasterPath, true);
		}
		return false;
	}

	/**
	 * 处理文言的过期状态。
	 */
	public void setNotifyOnExpire(boolean status) {
		notifyOnExpire = status;
	}

	/**
	 * Returns null, after logging, when the text does not match the pattern. SimpleDateFormat is
	 * lenient by default, so an out-of-range field such as month 13 rolls into the next year
	 * instead of failing. A new formatter is built on each call.
	 */
	public static Date parseDate(String dateStr, String format) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(dateStr);
		} catch(ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public EasterCategory getCurrentType() {
		return currentType;
	}

	/**
	 * Exceptions from BytesUtil.decode propagate; readTypeAttributes catches them and keeps the
	 * undecoded name.
	 */
	public static String decodeText(String content) throws Exception {
		return BytesUtil.decode(content);
	}

	/**
	 * xml解析控制器
	 */
	private class ConfigSaxHandler extends DefaultHandler {
		/**
		 * Each group of attribute fields holds the most recent element of one level and is read
		 * again in endElement. l_entity elements reset only their own fields, so the entry and
		 * type fields still hold the enclosing element's values when it closes.
		 */
		private String typeId = null;
		private String afterCircle = null;
		private String entryId = null;
		private String entityId = null;
		private String typeName = null;
		private String startTime = null;
		private String endTime = null;
		private String keyMarker = null;
		private String picNum = null;
		private String soundNum = null;
		private String loop = null;
		private String picUrl = null;
		private String picType = null;
		private String keytoneUrl = null;
		private String scope = null;
		private String isAfter = null;

		/**
		 * types collects finished categories, while entries and entities collect the children of
		 * the currently open type and entry.
		 */
		private List<EasterCategory> types = null;
		private List<EasterScheme> entries = null;
		private List<ItemSpec> entities = null;

		public ConfigSaxHandler() {
		}

		public List<EasterCategory> getTypes() {
			return types;
		}

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			// Returning an empty source instead of null stops the parser from fetching the
			// entity's systemId, so every external entity reads as empty text.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// New lists at each document start keep results from separate parses apart.
			types = new ArrayList<EasterCategory>();
			entries = new ArrayList<EasterScheme>();
			entities = new ArrayList<ItemSpec>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("l_type")) {
				// Child lists are cleared when each parent starts. Attribute fields are reset
				// before each element's attributes are read, so an absent attribute reads as null.
				entries.clear();
				readTypeAttributes(attributes);
			} else if(localName.equals("l_entry")) {
				entities.clear();
				readEntryAttributes(attributes);
			} else if(localName.equals("l_entity")) {
				readEntityAttributes(attributes);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Element text is ignored; every value comes from attributes.
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(localName.equals("l_type")) {
				try {
					// Categories without an id are dropped; the id is checked but not stored.
					if(typeId != null) {
						EasterCategory type = new EasterCategory();
						type.setName(typeName);
						type.setIconPath(startTime);
						type.setDescription(endTime);
						for(EasterScheme entry : entries) {
							type.addScheme(entry);
						}
						// A category left with no valid schemes is not added to the result.
						if(!type.isSchemesEmpty()) {
							types.add(type);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(localName.equals("l_entry")) {
				try {
					// keyMarker is required; the entry's id attribute is read but not used.
					if(keyMarker != null) {
						EasterScheme entry = new EasterScheme();
						entry.setName(keyMarker);
						// picNum, soundNum and loop must all be integers. For example, soundNum=""
						// or a missing loop makes parseInt throw, and the catch below drops the
						// whole entry along with its items.
						entry.setMinCount(Integer.parseInt(picNum));
						entry.setMaxCount(Integer.parseInt(soundNum));
						entry.setOffset(Integer.parseInt(loop));
						entry.setShortcut(afterCircle);
						for(ItemSpec entity : entities)
							entry.addEntry(entity);
						entries.add(entry);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(localName.equals("l_entity")) {
				try {
					// An item is kept only if it has an id attribute.
					if(entityId != null) {
						ItemSpec entity = new ItemSpec();
						entity.setWord(picUrl);
						entity.setPath(picType);
						entity.setKey(keytoneUrl);
						entity.setLanguage(scope);
						// Only the exact value "0" turns this off; a missing isAfter or any other
						// text, such as "1" or "false", sets it.
						entity.setDefault(!"0".equals(isAfter));
						entities.add(entity);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void readTypeAttributes(Attributes attributes) {
			typeId = typeName = startTime = endTime = null;
			int id = attributes.getIndex("id");
			if(id != -1) {
				typeId = attributes.getValue(id);
			}
			id = attributes.getIndex("name");
			if(id != -1) {
				typeName = attributes.getValue(id);
				try {
					// The name is the only attribute passed through decodeText; if decoding fails,
					// typeName keeps the raw attribute text.
					typeName = decodeText(typeName);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			id = attributes.getIndex("startTime");
			if(id != -1) {
				startTime = attributes.getValue(id);
			}
			id = attributes.getIndex("endTime");
			if(id != -1) {
				endTime = attributes.getValue(id);
			}
		}

		private void readEntryAttributes(Attributes attributes) {
			entryId = keyMarker = picNum = soundNum = loop = afterCircle = null;
			int id = attributes.getIndex("id");
			if(id != -1) {
				entryId = attributes.getValue(id);
			}
			id = attributes.getIndex("keyMarker");
			if(id != -1) {
				keyMarker = attributes.getValue(id);
			}
			id = attributes.getIndex("picNum");
			if(id != -1) {
				picNum = attributes.getValue(id);
			}
			id = attributes.getIndex("soundNum");
			if(id != -1) {
				soundNum = attributes.getValue(id);
			}
			id = attributes.getIndex("loop");
			if(id != -1) {
				loop = attributes.getValue(id);
			}
			id = attributes.getIndex("afterCircle");
			if(id != -1) {
				afterCircle = attributes.getValue(id);
			}
		}

		private void readEntityAttributes(Attributes attributes) {
			entityId = picUrl = picType = keytoneUrl = scope = isAfter = null;
			int id = attributes.getIndex("id");
			if(id != -1) {
				entityId = attributes.getValue(id);
			}
			id = attributes.getIndex("pic_url");
			if(id != -1) {
				picUrl = attributes.getValue(id);
			}
			id = attributes.getIndex("pic_type");
			if(id != -1) {
				picType = attributes.getValue(id);
			}
			id = attributes.getIndex("keytone_url");
			if(id != -1) {
				keytoneUrl = attributes.getValue(id);
			}
			id = attributes.getIndex("scope");
			if(id != -1) {
				scope = attributes.getValue(id);
			}
			id = attributes.getIndex("isAfter");
			if(id != -1) {
				isAfter = attributes.getValue(id);
			}
		}

	}

}
