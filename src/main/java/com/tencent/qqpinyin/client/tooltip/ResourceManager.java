/*
 * Loads tooltip resources once into a shared instance. It holds skin bitmaps keyed by drawable
 * name and a map from a key's display string to its long-press candidate strings. GetInstance
 * builds the instance on its first call, and the constructor loads the pictures and then parses
 * the raw XML. Lookups after that only read the two maps.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.PlatformSpecClass;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final public class ResourceManager {

	// 单例模式对象
	private static ResourceManager resourceMgr;
	
	public HashMap<String,String[]> m_CharMap;
	public HashMap<String,Bitmap>   m_PicMap;
	
	/**
	 * The position in this array is the skin id used by LookupPicture.
	 */
	private static final String[] m_PicStrSets = {"",
			"tooltip_white_skin",
			"tooltip_white_skin"};
	
	private ResourceManager(Context aContext) throws Exception {
		m_CharMap = new HashMap<String,String[]>();
		m_PicMap = new HashMap<String,Bitmap>();
		
		// A null context leaves both maps empty, and because the instance is cached, the resources
		// are never loaded later.
		if(aContext == null) return;
		LoadPictures(aContext);
		LoadCharMap(aContext);
	}
	
	/**
	 * Not synchronized. An exception from XML parsing propagates and leaves resourceMgr null, so
	 * the next call tries again.
	 */
	public static ResourceManager GetInstance(Context aContext)
			throws Exception {
		if (resourceMgr == null) {
			resourceMgr = new ResourceManager(aContext);
		}

		return resourceMgr;
	}
	
	private boolean LoadPictures(Context aContext) {
		Resources res = aContext.getResources();
		if (res == null) {
			return false;
		}
		m_PicMap.clear();
		Bitmap image;
		int ImgId;
		
		for (String anImgStr:m_PicStrSets) {
			ImgId = aContext.getResources().getIdentifier(anImgStr,"drawable",aContext.getPackageName());
			// A bitmap that fails to load is left out of the map, so LookupPicture returns null
			// for that skin.
			image = PlatformSpecClass.LoadBitmap(res,ImgId);
			if(image != null)
				m_PicMap.put(anImgStr,image);
		}
		
		return true;
	}
	
	private boolean LoadCharMap(Context aContext) throws Exception {
		if (m_CharMap == null)
			m_CharMap = new HashMap<String,String[]>();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		if(dbf == null) return false;
	
		DocumentBuilder db = dbf.newDocumentBuilder();
		if (db == null) return false;
		
		InputStream is = aContext.getResources().openRawResource(R.raw.tooltip_data);
		if(is == null) return false;
		
		Document doc = db.parse(is);
		if(doc == null) return false;
		
		Element root = doc.getDocumentElement();
		if(root == null) return false;
		// Each "b" element yields one entry. The text of its first "K" child is the key, and the
		// text of every "I" element under a "C" child forms the candidate array in document order.
		// A "C" that comes before any "K" is dropped, and a later array for the same key replaces
		// the earlier one.
		NodeList nodes = root.getElementsByTagName("b");
		for(int i = 0;i < nodes.getLength();i++) {
			
			NodeList nl = nodes.item(i).getChildNodes();
			
			String keyString = null;
			for(int j = 0;j < nl.getLength();j++) {
				Node n = nl.item(j);
				
				if(n.getNodeName().compareToIgnoreCase("K") == 0) {
					if(keyString == null) {
						if(n.hasChildNodes()) {
							keyString = n.getFirstChild().getNodeValue();
						}
					}
				} else if(n.getNodeName().compareToIgnoreCase("C") == 0) {
					
					Element Citem = (Element) n;
					NodeList itemList = Citem.getElementsByTagName("I");
					String[] candList = new String[itemList.getLength()];
				
					for(int k = 0;k < itemList.getLength();k++) {
						Node it = itemList.item(k);
						candList[k] = it.getFirstChild().getNodeValue();
					}
					
					if(keyString != null) {
						m_CharMap.put(keyString, candList);
					}
					
				}
			}
		}
		
		return true;
	}
	
	public Bitmap LookupPicture(int nSkinId)
	{
		if(m_PicMap == null) return null;
		// Skin ids outside the array return null rather than throwing.
		if(nSkinId < 0 || nSkinId >= m_PicStrSets.length) return null;
		return m_PicMap.get(m_PicStrSets[nSkinId]);
	}
	
	/**
	 * Returns the stored array itself, so callers share it; a null or unknown key gives null.
	 */
	public String[] LookupLongPressCands(String keyString) {
		if(m_CharMap == null || keyString == null) return null;
		return m_CharMap.get(keyString);
	}
}
