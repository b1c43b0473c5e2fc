/*
 * Parses a category-dictionary XML file into a tree of CategoryDictLog nodes and indexes each
 * parsed category node by its number string. parseXMLFile reads the file with external entities
 * turned off, takes the first "lexicon_type" element (falling back to "l_type") and hands it to
 * parseNode. parseNode turns each "l_type" child into a catalog node that it parses in turn, and
 * each "l_file" child into a leaf holding a CategoryDictItem. The map lives in the instance, and
 * GetInstance builds a new one on every call, so lookups see only nodes parsed through the same
 * object.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.util.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CategoryDictDataManager {

	private CategoryDictDataManager mInstance = null;
	private HashMap mCateDictMap = null;
	
	public static CategoryDictDataManager GetInstance(Context context, String cateDictLogPath){
		return new CategoryDictDataManager(context, cateDictLogPath);
	}
	
	private CategoryDictDataManager(Context context, String cateDictLogPath){
		mCateDictMap = new HashMap();
	}
	
	/**
	 * Returns null for a number that has not been parsed through this instance.
	 */
	public CategoryDictLog GetCategoryByStringNumber(String number){
		CategoryDictLog log = null;
		
		log = (CategoryDictLog)mCateDictMap.get(number);
		
		return log;
	}
	
	/**
	 * Null arguments or a node with no children return before the put at the end, so such a
	 * category is never registered in the map.
	 */
	private void parseNode(Node catenode, CategoryDictLog catelog){
		if(catenode == null || catelog == null){
			return;
		}
		
		NodeList cateinfo = catenode.getChildNodes();
		int cnum = cateinfo.getLength();
		if(cnum == 0){
			return;
		}
		
		for(int i = 0; i<cnum; i++) {
			Node n = cateinfo.item(i);
			
			String nodename = n.getNodeName();
			// The name is Base64-decoded and number is parsed as an int; a NumberFormatException
			// is not among the caught exceptions and leaves parseXMLFile.
			if(nodename.equalsIgnoreCase("l_type")){
				//find element
				if(catelog.mSubCates == null){
					catelog.mSubCates = new ArrayList();
				}
				CategoryDictLog subcat = new CategoryDictLog();

				subcat.mItemType = CategoryDictItem.ITEM_TYPE_CATALOG;
				NamedNodeMap map = n.getAttributes();
				Node attrnode = map.getNamedItem("id");
				if(attrnode != null){
					subcat.mCateNo = attrnode.getNodeValue();
				}
				attrnode = map.getNamedItem("name");
				if(attrnode != null){
					subcat.mCateName = Base64.decodeString(attrnode.getNodeValue());
				}

				attrnode = map.getNamedItem("number");
				if(attrnode != null){
					subcat.mCateNumber = Integer.parseInt(attrnode.getNodeValue());
				}
				catelog.mSubCates.add(subcat);

				// Recursion is depth-first, so subcategories are registered in the map before
				// their parent.
				parseNode(n, subcat);
			}
			
			// Only name is decoded here; wordnumber and size are parsed as ints, and descr, ver,
			// url, lastupdate and id are stored raw.
			if(nodename.equalsIgnoreCase("l_file")){
				if(catelog.mSubCates == null){
					catelog.mSubCates = new ArrayList();
				}
				CategoryDictLog subcat = new CategoryDictLog();
				subcat.mDictItem = new CategoryDictItem();
				NamedNodeMap map = n.getAttributes();
				subcat.mItemType = CategoryDictItem.ITEM_TYPE_DICT;

				Node attrnode = map.getNamedItem("name");
				if(attrnode != null){
					subcat.mDictItem.mDictName = Base64.decodeString(attrnode.getNodeValue());
				}
				attrnode = map.getNamedItem("wordnumber");
				if(attrnode != null){
					subcat.mDictItem.mWordNum = Integer.parseInt(attrnode.getNodeValue());
				}
				attrnode = map.getNamedItem("size");
				if(attrnode != null){
					subcat.mDictItem.mSize = Integer.parseInt(attrnode.getNodeValue());
				}
				attrnode = map.getNamedItem("descr");
				if(attrnode != null){
					subcat.mDictItem.mDescription = attrnode.getNodeValue();
				}
				attrnode = map.getNamedItem("ver");
				if(attrnode != null){
					subcat.mDictItem.mVersion = attrnode.getNodeValue();
				}
				attrnode = map.getNamedItem("url");
				if(attrnode != null){
					subcat.mDictItem.mFileUrl = attrnode.getNodeValue();
				}
				attrnode = map.getNamedItem("lastupdate");
				if(attrnode != null){
					subcat.mDictItem.mLastupdate = attrnode.getNodeValue();
				}
				attrnode = map.getNamedItem("id");
				if(attrnode != null){
					subcat.mDictItem.mId = attrnode.getNodeValue();
				}
				
				catelog.mSubCates.add(subcat);
			}
			
		}

		// Keyed by mCateNo, so a later node with the same id replaces the earlier entry.
		mCateDictMap.put(catelog.mCateNo, catelog);
	}

	/**
	 * Clears the old children first so reparsing does not duplicate them; mSubCates must be
	 * non-null, while map entries from earlier parses remain.
	 */
	public boolean updateData(String xmlLog, CategoryDictLog cateDict){
		cateDict.mSubCates.clear();

		return parseXMLFile(xmlLog, cateDict);
	}
	
	public boolean parseXMLFile(String xmlLog, CategoryDictLog cateDict){
		
		boolean rets = false;
		FileInputStream ins = null;
		
		try {
		     DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		     if (factory == null){
		      return rets;
		     }
		     // 禁止解析外部实体
		     try {
		    	 // If the parser rejects these features, parsing goes on with its default
		    	 // settings.
		    	 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		     } catch (ParserConfigurationException e) {
		    	 // 解析器不支持这些特性时沿用默认设置
		     }
		     DocumentBuilder builder;
		     builder = factory.newDocumentBuilder();
		     if (builder == null){
		      return rets;
		     }
		     
		     ins = new FileInputStream(xmlLog);
		     Document doc = builder.parse(ins);
		     if (doc == null){
		      return rets;
		     }
		     

		     Element root = doc.getDocumentElement();
		     ins.close();
		     if (root == null){
		    	 return rets;
		     }
		     
		     // getElementsByTagName searches all descendants in document order, and only the first
		     // match is parsed.
		     NodeList root2 = root.getElementsByTagName("lexicon_type");
		     if (root2 == null || root2.getLength() == 0){
		    	 root2 = root.getElementsByTagName("l_type");
		     }

		     if (root2 != null && root2.getLength() != 0){
		    	 parseNode(root2.item(0), cateDict);
		     }
		     
		     // Returns true even when neither tag is present and nothing was parsed.
		     rets = true;
		    } catch (ParserConfigurationException e) {
		     rets = false;
		     e.printStackTrace();
		    } catch (FileNotFoundException e) {
		     rets = false;
		     e.printStackTrace();
		    } catch (SAXException e) {
		     rets = false;
		     e.printStackTrace();
		    } catch (IOException e) {
		     rets = false;
		     e.printStackTrace();
		    }
		     
		   return rets;
		}

}
