/*
 * Reads a lexicon catalogue XML into a tree of LexiconNode: l_type elements become category nodes
 * with a Base64-decoded name, and l_file elements become leaf nodes carrying a DictInfo. parseNode
 * records each category it fills in a static map by id, including the root that open gives id "0".
 * getLexicon uses that map to find categories, and findLexicon searches below "0" for a file id.
 * The instance, file path and map are static and shared, and lookups need a successful open first.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;

import com.tencent.qqpinyin.util.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 词库管理器
 */
public final class LexiconManager {
	/**
	 * Set only when the instance is first created, so later open calls parse this first path, not
	 * their own file argument.
	 */
	private static String filePath;
	private Context context;
	private static LexiconManager instance = null;
	private static int refCount = 0;
	/**
	 * Keyed by category id; a repeated id is overwritten by whichever category parseNode finishes
	 * last.
	 */
	private static HashMap<String, LexiconNode> lexiconMap = null;
	public static int TYPE_CATEGORY = 1;
	public static int TYPE_FILE = 2; // 节点类型定义

	private LexiconManager(Context ctx, String file) {
		context = ctx;
		filePath = file;
		lexiconMap = new HashMap<String, LexiconNode>();
	}

	/**
	 * 打开词库管理器
	 * @param ctx 上下文
	 * @param file 词库描述文件路径
	 */
	public static LexiconManager open(Context ctx, String file) {
		LexiconManager lexiconManager = null;

		if (instance == null) {
			instance = new LexiconManager(ctx, file);
		}

		// Each open builds a new root, which replaces the map's "0" entry once parsed; older
		// category entries stay unless overwritten.
		LexiconNode root = new LexiconNode();
		root.id = "0";

		try {
			// Any exception, including NumberFormatException from a bad attribute, is caught; open
			// then returns null even though the instance already exists.
			if (parseFile(filePath, root)) {
				refCount++;
				lexiconManager = instance;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lexiconManager;
	}

	public static LexiconManager getInstance() {
		return instance;
	}

	/**
	 * 重新加载词库信息
	 * @param file 词库描述文件路径
	 * @param root 根节点
	 */
	public static boolean reload(String file, LexiconNode root) {
		boolean success = false;
		// root.children must already exist, because a fresh LexiconNode leaves it null and
		// clearing it would throw NullPointerException. A NumberFormatException from parseNode is
		// not caught here.
		root.children.clear();
		success = parseFile(file, root);
		return success;
	}
	
	/**
	 * 解析词库XML文件
	 * @param file 词库描述文件路径
	 * @param root 根节点
	 */
	private static boolean parseFile(String file, LexiconNode root) {
		DocumentBuilderFactory docBuilderFactory = null;
		DocumentBuilder docBuilder = null;
		Element element = null;
		Document docMentDoc = null;
		FileInputStream inputStream = null;

		docBuilderFactory = DocumentBuilderFactory.newInstance();
		if (docBuilderFactory == null) {
			return false;
		}

		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			if (docBuilder == null) {
				return false;
			}

			inputStream = new FileInputStream(file);
			docMentDoc = docBuilder.parse(inputStream);
			if (docMentDoc == null) {
				return false;
			}
			element = docMentDoc.getDocumentElement();
			inputStream.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			element = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			element = null;
		} catch (SAXException e) {
			e.printStackTrace();
			element = null;
		} catch (IOException e) {
			e.printStackTrace();
			element = null;
		}

		// Lookup order is the first lexicon_type descendant, else the root element if it is named
		// lexicon_type, else the first l_type descendant, else the root if it is named l_type.
		// getElementsByTagName skips the element itself, so <lexicon_type><l_type
		// id="1"/></lexicon_type> takes the second branch and category 1 becomes a child of root.
		if (element != null) {
			NodeList node = element.getElementsByTagName("lexicon_type");
			if (node == null || node.getLength() == 0) {
				if (element.getNodeName().equals("lexicon_type")) {
					parseNode(element, root);
				} else {
					node = element.getElementsByTagName("l_type");
					if (node == null || node.getLength() == 0) {
						if (element.getNodeName().equals("l_type")) {
							parseNode(element, root);
						}
					} else {
						// Only the children of that first l_type are parsed into root; the l_type
						// itself gets no node.
						parseNode(node.item(0), root);
					}
				}
			} else {
				parseNode(node.item(0), root);
			}

			// Returns true even when no matching element was found, leaving root without children.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 解析XML分类节点
	 * @param doc 要处理的节点
	 * @param node 解析结果存储节点
	 */
	private static void parseNode(Node doc, LexiconNode node) {
		Node subNodeElement = null;
		LexiconNode subNode = null;
		Node attrNode = null;
		NamedNodeMap map = null;

		if (doc == null || node == null) {
			return;
		}

		// Only direct children are examined, and text or comment nodes match neither tag and are
		// skipped. Tag names are compared ignoring case here, unlike the exact lookups in
		// parseFile.
		NodeList child = doc.getChildNodes();
		int childCount = child.getLength();
		// An element with no child nodes returns before the map update, so an empty category
		// cannot be reached through getLexicon.
		if (childCount == 0) {
			return;
		}

		for (int i = 0; i < childCount; i++) {
			subNodeElement = child.item(i);
			String typeString = subNodeElement.getNodeName();

			if (typeString.equalsIgnoreCase("l_type")) {
				// Lists are created only when a matching child appears, so a category without
				// l_type or l_file children keeps null children.
				if (node.children == null) {
					node.children = new ArrayList<LexiconNode>();
				}

				subNode = new LexiconNode();
				subNode.type = TYPE_CATEGORY;
				map = subNodeElement.getAttributes();

				attrNode = map.getNamedItem("id");
				if (attrNode != null) {
					subNode.id = attrNode.getNodeValue();
				}

				attrNode = map.getNamedItem("name");
				if (attrNode != null) {
					subNode.name = Base64.decodeString(attrNode.getNodeValue());
				}

				attrNode = map.getNamedItem("number");
				if (attrNode != null) {
					subNode.number = Integer.parseInt(attrNode.getNodeValue());
				}

				attrNode = map.getNamedItem("pic");
				if (attrNode != null) {
					subNode.picture = attrNode.getNodeValue();
				}
				node.children.add(subNode);
				parseNode(subNodeElement, subNode);
			}

			if (typeString.equalsIgnoreCase("l_file")) {
				if (node.children == null) {
					node.children = new ArrayList<LexiconNode>();
				}

				subNode = new LexiconNode();
				subNode.file = new DictInfo();
				map = subNodeElement.getAttributes();
				subNode.type = TYPE_FILE;

				attrNode = map.getNamedItem("name");
				if (attrNode != null) {
					subNode.file.name = Base64.decodeString(attrNode.getNodeValue());
				}
				attrNode = map.getNamedItem("wordnumber");
				if (attrNode != null) {
					subNode.file.wordNumber = Integer.parseInt(attrNode.getNodeValue());
				}
				attrNode = map.getNamedItem("size");
				if (attrNode != null) {
					String size = null;
					String sizeStr = attrNode.getNodeValue().toLowerCase();
					// "12k" gives 12 * 1024 = 12288 and "2M" gives 2 * 1048576 = 2097152. "k" is
					// checked first, fractions such as "1.5m" throw, and 2048m or more overflows
					// int.
					if (sizeStr.contains("k")) {
						size = sizeStr.replaceAll("k", "");
						subNode.file.size = 1024 * Integer.parseInt(size);
					} else if (sizeStr.contains("m")) {
						size = sizeStr.replaceAll("m", "");
						subNode.file.size = 1024 * 1024 * Integer.parseInt(size);
					} else {
						subNode.file.size = Integer.parseInt(attrNode.getNodeValue());
					}
				}
				attrNode = map.getNamedItem("downloadnum");
				if (attrNode != null) {
					subNode.file.downloadCount = Integer.parseInt(attrNode.getNodeValue());
				}
				attrNode = map.getNamedItem("descr");
				if (attrNode != null) {
					subNode.file.description = attrNode.getNodeValue();
				}
				attrNode = map.getNamedItem("version");
				if (attrNode != null) {
					subNode.file.version = attrNode.getNodeValue();
				}
				attrNode = map.getNamedItem("url");
				if (attrNode != null) {
					subNode.file.url = subNode.file.fileUrl = attrNode.getNodeValue();
				}
				attrNode = map.getNamedItem("lastupdate");
				if (attrNode != null) {
					subNode.file.lastUpdate = attrNode.getNodeValue();
				}
				attrNode = map.getNamedItem("id");
				if (attrNode != null) {
					// findNode matches against id; dic_id is stored separately in dicId.
					subNode.file.id = subNode.file.serverId = subNode.file.dictId = attrNode.getNodeValue();
				}
				attrNode = map.getNamedItem("dic_id");
				if (attrNode != null) {
					subNode.file.dicId = attrNode.getNodeValue();
				}
				attrNode = map.getNamedItem("pic");
				if (attrNode != null) {
					subNode.file.picture = attrNode.getNodeValue();
				}
				attrNode = map.getNamedItem("example");
				if (attrNode != null) {
					subNode.file.example = Base64.decodeString(attrNode.getNodeValue());
				}
				attrNode = map.getNamedItem("author");
				if (attrNode != null) {
					subNode.file.author = Base64.decodeString(attrNode.getNodeValue());
				}
				node.children.add(subNode);
			}
		}

		// The node is registered after its children, so for a repeated id the outer category wins.
		lexiconMap.put(node.id, node);
	}

	public static LexiconNode getLexicon(String id) {
		return lexiconMap.get(id);
	}

	/**
	 * 根据文件ID查询节点
	 * @param id 文件节点ID
	 */
	public final LexiconNode findLexicon(String id) {
		LexiconNode root = getLexicon("0");
		if (root != null) {
			return findNode(root, id);
		} else {
			return null;
		}
	}

	/**
	 * 查询子节点
	 * @param doc 要查询的节点
	 * @param id 文件节点ID
	 */
	private LexiconNode findNode(LexiconNode doc, String id) {
		LexiconNode node = null;
		List<LexiconNode> child = null;

		// A null or empty id finds nothing.
		if (doc == null || id == null || id.equals("")) {
			return null;
		}

		// The search is depth-first in document order, so the first file with the id wins.
		if (doc.type == TYPE_FILE) {
			if (doc.file.id.equals(id)) {
				return doc;
			}
		} else {
			child = doc.children;
			if (child != null) {
				for (int i = 0; i < child.size(); i++) {
					node = findNode(child.get(i), id);
					if (node != null) {
						return node;
					}
				}
			}
		}

		return null;
	}
}
