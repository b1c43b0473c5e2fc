/*
 * Parses an XML dictionary list file into LexiconNode entries and hands them out a page at a time
 * through a lazily created singleton. loadDicts clears the list, resets the page offset and
 * parses. Each later call, and loadDicts with a null path, returns the next page without parsing
 * again. setPageSize needs a positive value first, or every page is empty. Entries whose dic_id is
 * already listed are dropped.
 */
package com.tencent.qqpinyin.catedict;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.util.BytesUtil;

public class DictListParser {
	private static DictListParser instance;
	private static String xmlPath;
	/**
	 * Static, so it is shared across the singleton and cleared on every load.
	 */
	private static ArrayList<LexiconNode> dictList = null;
	
	/**
	 * Index of the next entry to hand out. getPage advances it by the number of entries it
	 * returns.
	 */
	private int offset = 0;
	private int pageSize = 0;
	private String dictType = null;
	
	protected DictListParser() {
		dictList = new ArrayList<LexiconNode>();
	}
	
	public static DictListParser getInstance() {
		if (instance == null) {
			instance = new DictListParser();
		}
		return instance;
	}
	
	public void setXmlPath(String path) {
		xmlPath = path;
	}
	
	public int getCount(){
		return dictList.size();
	}
	
	public ArrayList<LexiconNode> loadDicts(String xmlPath, String cellId) {
		if (xmlPath != null) {
			offset = 0;
			this.dictType = cellId;
			dictList.clear();
			setXmlPath(xmlPath);
			parseXml();
		}
		return getPage();
	}
	
	/**
	 * For example, with 25 entries and pageSize 10, successive calls return items 0–9, then 10–19,
	 * then 20–24, then empty lists.
	 */
	private ArrayList<LexiconNode> getPage() {
		ArrayList<LexiconNode> sub = new ArrayList<LexiconNode>();
		int start = offset;
		int i = start;
		int len = dictList.size();
		for (; i < len && i < (pageSize + start); i++) {
			sub.add(dictList.get(i));
			offset ++;
		}
		return sub;
	}
	
	/**
	 * Returns false only when the file cannot be read or parsed. The list container is chosen in
	 * this order: the first l_type element below the root, then the root itself if it is l_type,
	 * then the first l_file below the root, then the root if it is l_file. The root checks are
	 * needed because getElementsByTagName searches descendants only.
	 */
	private boolean parseXml(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Element docE = null;

		try {
			DocumentBuilder docB = dbf.newDocumentBuilder();
			docE = docB.parse(new FileInputStream(xmlPath)).getDocumentElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (docE == null) {
			return false;
		}
		NodeList nodes = docE.getElementsByTagName("l_type");
		if(nodes != null && nodes.getLength() != 0){
			parseDictNodes(nodes.item(0));
		} else {
			if(docE.getNodeName().equals("l_type")){
				parseDictNodes(docE);
			} else{
				NodeList nodes2 = docE.getElementsByTagName("l_file");
				if(nodes2 != null && nodes2.getLength() != 0){
					parseDictNodes(nodes2.item(0));
				} else {
					if(docE.getNodeName().equals("l_file")){
						parseDictNodes(docE);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Only direct children named l_file, in any case, become entries, with type 2. Missing
	 * attributes leave fields at their defaults.
	 */
	private void parseDictNodes(Node iterator) {
		if (iterator != null) {
			NodeList subNodes = iterator.getChildNodes();
			int len = subNodes.getLength();
			if (len == 0) return;
			for(int i = 0; i < len; i++){
				Node subNode = subNodes.item(i);
				String nodeName = subNode.getNodeName();
				if(nodeName.equalsIgnoreCase("l_file")){
					LexiconNode sub = new LexiconNode();
					sub.file = new DictInfo();
					NamedNodeMap map = subNode.getAttributes();
					sub.type = 2;
					Node node = map.getNamedItem("name");
					if(node != null){
						sub.file.name = BytesUtil.decodeText(node.getNodeValue());
					}
					node = map.getNamedItem("wordnumber");
					if(node != null){
						sub.file.wordNumber = Integer.parseInt(node.getNodeValue());
					}
					node = map.getNamedItem("size");
					if(node != null){
						// Lowercased so "12K" is handled like "12k". For example, "12k" becomes 12
						// × 1024 = 12,288 and "3m" becomes 3,145,728; any other value is parsed as
						// a plain byte count.
						String size = node.getNodeValue().toLowerCase();
						if(size.contains("k")){
							String scan = size.replaceAll("k", "");
							sub.file.size = Integer.parseInt(scan) * 1024;
						}else  if(size.contains("m")){
							String scan = size.replaceAll("m", "");
							sub.file.size = Integer.parseInt(scan) * 1024 * 1024;
						}else {
							sub.file.size = Integer.parseInt(node.getNodeValue());
						}
					}
					node = map.getNamedItem("downloadnum");
					if(node != null){
						sub.file.downloadNum = Integer.parseInt(node.getNodeValue());
					}
					node = map.getNamedItem("version");
					if(node != null){
						sub.file.version = node.getNodeValue();
					}
					node = map.getNamedItem("url");
					if(node != null){
						// The same value is stored in both fields. The id attribute below is
						// treated the same way.
						sub.file.url = sub.file.fileUrl = node.getNodeValue();
					}
					node = map.getNamedItem("lastupdate");
					if(node != null){
						sub.file.lastUpdate = node.getNodeValue();
					}
					node = map.getNamedItem("id");
					if(node != null){
						sub.file.id = sub.file.serverId = node.getNodeValue();
					}
					node = map.getNamedItem("dic_id");
					if(node != null){
						sub.file.dicId = node.getNodeValue();
					}
					node = map.getNamedItem("example");
					if(node != null){
						sub.file.example = BytesUtil.decodeText(node.getNodeValue());
					}
					node = map.getNamedItem("author");
					if(node != null){
						sub.file.author = BytesUtil.decodeText(node.getNodeValue());
					}
					if(isUniqueDict(sub)){
						dictList.add(sub);
					}
				}
			}
		}
	}

	/**
	 * Linear scan on dicId, so loading n entries costs about n²/2 comparisons.
	 */
	private boolean isUniqueDict(LexiconNode sub) {
		for(int i=0;i<dictList.size();i++){
			if(dictList.get(i).file.dicId.equals(sub.file.dicId)){
				return false;
			}
		}
		return true;
	}
	
	public void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}
	
}
