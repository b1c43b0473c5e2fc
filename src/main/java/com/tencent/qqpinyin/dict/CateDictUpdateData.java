/*
 * Parses a dictionary catalogue XML file into a tree of DictCatalog nodes. Catalogue nodes hold
 * sub-nodes, and leaf nodes carry a DictItem with download details. Each catalogue that gets
 * registered is stored by category number in a static map, which findCategoryByNo reads.
 * getInstance parses into a fresh root numbered ROOT_NO, while updateData re-parses into a root
 * the caller supplies. The map and the reference count are static, so every instance shares them,
 * and constructing a new instance replaces the map.
 */
package com.tencent.qqpinyin.dict;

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

public class CateDictUpdateData {

    private Context mContext;
    public static final String ROOT_NO = "0";
    public static int ITEM_TYPE_CATALOG = 1;
    public static int ITEM_TYPE_DICT = 2;
    private static String mDictXmlName = null;
    // DictCatalog entries keyed by category number
    private static HashMap mDictCateMap;
    private CateDictUpdateData mInstance = null;

    /**
     * Raised by each getInstance that parses successfully and lowered by releaseInstance.
     */
    private static int mRefCount = 0;

    protected CateDictUpdateData(Context context, String xmlFileName) {
        mContext = context;
        mDictXmlName = xmlFileName;

        mDictCateMap = new HashMap();
    }

    /**
     * The root catalogue is a local variable that is not kept, so callers reach the parsed data
     * only through the map. A failed parse returns null and does not raise the reference count.
     */
    public static CateDictUpdateData getInstance(Context context, String xmlFileName) {
        DictCatalog dictCatalog = new DictCatalog();
        dictCatalog.mCateNo = ROOT_NO;
        // the constructor sets up the map that parsing fills
        CateDictUpdateData cateSetting = new CateDictUpdateData(context, xmlFileName);
        if (parseXMLFile(xmlFileName, dictCatalog)) {
            mRefCount++;
            return cateSetting;
        }
        return null;
    }

    public void releaseInstance() {
        mRefCount--;
        if (mRefCount == 0) {
            mInstance = null;
        }
    }

    /**
     * Clearing the old children first makes the re-parse replace the tree instead of appending to
     * it. The catalogue's mSubCates must already be non-null. Map entries from the earlier parse
     * stay in place unless a new catalogue with the same number overwrites them.
     */
    public boolean updateData(String xmlFileName, DictCatalog dictCatalog) {
        dictCatalog.mSubCates.clear();
        return parseXMLFile(xmlFileName, dictCatalog);
    }

    /**
     * Walks the tree depth-first. Each l_type child becomes a catalogue node and is parsed
     * recursively, each l_file child becomes a leaf, and children with any other name, such as
     * text nodes, are skipped.
     */
    private static void parseNode(Node node, DictCatalog parentCatalog) {
        if (node == null || parentCatalog == null) {
            return;
        }

        NodeList l_typeNodes;
        Node nNode;
        Node attrNode;

        NamedNodeMap atrri;
        l_typeNodes  = node.getChildNodes();
        int nodeLength = l_typeNodes.getLength();
        // A node without children returns before the map update at the end, so an empty catalogue
        // is never registered and findCategoryByNo gives null for it.
        if (nodeLength == 0)
            return;

        for (int nIndex = 0; nIndex < nodeLength; ++nIndex)
        {
            nNode  = l_typeNodes.item(nIndex);

            String s  = nNode.getNodeName();

            if (s.equalsIgnoreCase("l_type"))
            {
                if (parentCatalog.mSubCates == null)
                parentCatalog.mSubCates = new ArrayList();

                DictCatalog lTypeCatalog = new DictCatalog();

                lTypeCatalog.mItemType = ITEM_TYPE_CATALOG;

                atrri = nNode.getAttributes();

                // Get attribute "id"
                attrNode = atrri.getNamedItem("id");
                if (attrNode != null) {
                    lTypeCatalog.mCateNo = attrNode.getNodeValue();
                }

                // Get attribute "name"
                attrNode = atrri.getNamedItem("name");
                if (attrNode != null) {
                    // Catalogue and dictionary names are stored Base64-encoded, while descr and
                    // the other text attributes are kept as written.
                    lTypeCatalog.mCateName = Base64.decodeString(attrNode.getNodeValue());
                }

                // Get attribute "number"
                attrNode = atrri.getNamedItem("number");
                if (attrNode != null) {
                    // A non-numeric value makes parseInt throw NumberFormatException. Nothing here
                    // catches it, so it propagates out of parseXMLFile.
                    lTypeCatalog.mCateNumber = Integer.parseInt(attrNode.getNodeValue());
                }

                parentCatalog.mSubCates.add(lTypeCatalog);

                parseNode(nNode, lTypeCatalog);
            }

            if (s.equalsIgnoreCase("l_file"))
            {
                if (parentCatalog.mSubCates == null)
                    parentCatalog.mSubCates = new ArrayList();

                DictCatalog lFileCatalog = new DictCatalog();
                lFileCatalog.mDictItem = new DictItem();

                atrri = nNode.getAttributes();
                lFileCatalog.mItemType = ITEM_TYPE_DICT;


                attrNode = atrri.getNamedItem("name");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mDictName = Base64.decodeString(attrNode.getNodeValue());
                }

                attrNode = atrri.getNamedItem("wordnumber");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mWordNum = Integer.parseInt(attrNode.getNodeValue());
                }

                attrNode = atrri.getNamedItem("size");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mSize = Integer.parseInt(attrNode.getNodeValue());
                }

                attrNode = atrri.getNamedItem("descr");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mDescription = attrNode.getNodeValue();
                }

                attrNode = atrri.getNamedItem("ver");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mVersion = attrNode.getNodeValue();
                }

                attrNode = atrri.getNamedItem("url");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mFileUrl = attrNode.getNodeValue();
                }

                attrNode = atrri.getNamedItem("lastupdate");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mLastupdate = attrNode.getNodeValue();
                }

                attrNode = atrri.getNamedItem("id");
                if (attrNode != null) {
                    lFileCatalog.mDictItem.mId = attrNode.getNodeValue();
                }

                parentCatalog.mSubCates.add(lFileCatalog);
            }
        }

        // Registration happens after all children have been parsed, so sub-catalogues enter the
        // map before their parent. A repeated category number overwrites the earlier entry, and a
        // catalogue without an id is stored under a null key.
        mDictCateMap.put(parentCatalog.mCateNo, parentCatalog);

    }

    /**
     * Returns true whenever a document root was read, even when it contains neither lexicon_type
     * nor l_type. Missing files, parse errors and I/O errors are printed and give false.
     */
    public static boolean parseXMLFile(String xmlFileName, DictCatalog dictCatalog) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Element docElem = null;
        if (dbf != null) {
            // Refuse DOCTYPE declarations so no external entities get resolved
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // A parser that rejects this feature only prints the error, and parsing continues
                // without the setting.
                e.printStackTrace();
            }
            dbf.setExpandEntityReferences(false);
            try {
                // Get a DOM document from a file
                DocumentBuilder db = dbf.newDocumentBuilder();
                if (db == null) {
                    return false;
                }
                FileInputStream is = new FileInputStream(xmlFileName);
                Document dom = db.parse(is);
                if (dom == null) {
                    return false;
                }
                docElem = dom.getDocumentElement();
                is.close();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                docElem = null;
            }

            if (docElem != null) {

                // Uses the first lexicon_type element found anywhere below the root. If none
                // exists, it falls back to the first l_type element, whose children are parsed
                // straight into the root, so that element's own id and name are not recorded.
                NodeList l_typeNodes = docElem.getElementsByTagName("lexicon_type");
                if (l_typeNodes != null && l_typeNodes.getLength() != 0) {
                    parseNode(l_typeNodes.item(0), dictCatalog);
                } else {
                    l_typeNodes = docElem.getElementsByTagName("l_type");
                    if (l_typeNodes != null && l_typeNodes.getLength() != 0) {
                        parseNode(l_typeNodes.item(0), dictCatalog);
                    }
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a number that was never registered, including catalogues that had no
     * children.
     */
    public DictCatalog findCategoryByNo(String catNo) {
        return (DictCatalog) mDictCateMap.get(catNo);
    }

}
