/*
 * Parses a dictionary search-result XML file into DictCatalog entries and hands them out page by
 * page. Calling downLoadSearchDict with a path resets the page cursor, clears the shared list,
 * parses the file and returns the first page. Calls with a null path return the following pages
 * from the same list. The list and the file path are static, and the instance is a lazily created
 * singleton, so all callers share one result set and one cursor. setmListNumMax must be given a
 * positive size first, because the page size starts at 0 and yields empty pages.
 */
package com.tencent.qqpinyin.catedict;

import com.tencent.qqpinyin.dict.DictCatalog;
import com.tencent.qqpinyin.dict.DictItem;
import com.tencent.qqpinyin.util.Base64;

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

public class SearchLoaderManager {

    /**
     * Item type assigned to every parsed entry.
     */
    private static final int ITEM_TYPE_DICT  =   2;

    private static SearchLoaderManager mInstance = null;
    private static ArrayList mSearchDictList = null;
    private static String  xmlFilePath  =   null;

    /**
     * Index of the next entry getDictList will return; each page advances it.
     */
    private int cursor  =   0;
    private String  searchText  =   null;
    
    private int mListNumMax = 0;

    protected SearchLoaderManager(){
        mSearchDictList = new ArrayList();
    }

    /**
     * Returns false when an entry with the same server id is already listed, so a repeated dic_id
     * keeps only its first occurrence.
     */
    private boolean check(DictCatalog dictCatalog){
        boolean ret = true;
        for(int i=0;i<mSearchDictList.size();i++){
            DictCatalog dictCate = (DictCatalog)mSearchDictList.get(i);
            if(dictCate.mDictItem.mServerId.equals(dictCatalog.mDictItem.mServerId)){
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns up to mListNumMax entries starting at cursor. With 25 entries and a page size of 10,
     * successive calls return indexes 0-9, 10-19 and 20-24, then empty lists once cursor reaches
     * 25.
     */
    private ArrayList getDictList(){
        ArrayList tempList = new ArrayList();
        int start = cursor;
        int i=start;
        int size = mSearchDictList.size();
        while(i<size && i<(start+mListNumMax)){
            tempList.add(mSearchDictList.get(i));
            cursor++;
            i++;
        }
        return tempList;

    }
    /**
     * Creates the instance on the first call; the constructor also replaces the static list with
     * an empty one.
     */
    public static SearchLoaderManager getInstance(){
        if(mInstance == null) {
            mInstance = new SearchLoaderManager();
        }
        return mInstance;
    }

    /**
     * Reads only the direct children of node whose name is l_file, compared case-insensitively,
     * and builds one entry from each child's attributes; other children are ignored.
     */
    private void parseNode(Node node){
        if (node == null){
            return ;
        }
        NodeList childs = node.getChildNodes();
        int lenth = childs.getLength();
        if (lenth == 0) {
            return;
        }
        for (int j = 0; j < lenth; ++j) {
            String name = null;
            Node child = childs.item(j);
            name = child.getNodeName();
            if(name.equalsIgnoreCase("l_file")){
                DictCatalog dictCate = new DictCatalog();
                dictCate.mDictItem = new DictItem();
                NamedNodeMap attr = child.getAttributes();
                dictCate.mItemType = ITEM_TYPE_DICT;
                // name, example and author are Base64-encoded and decoded here; the other
                // attributes are used as plain text or numbers.
                Node value = attr.getNamedItem("name");
                if(value != null){
                    dictCate.mDictItem.mDictName = Base64.decodeString(value.getNodeValue());
                }
                value = attr.getNamedItem("wordnumber");
                if(value != null){
                    // A non-numeric wordnumber, size or downloadnum throws NumberFormatException,
                    // which parseXMLFile does not catch.
                    dictCate.mDictItem.mWordNum = Integer.parseInt(value.getNodeValue());
                }
                value = attr.getNamedItem("size");
                if(value != null){
                    // Lowercasing first lets both "K" and "k" match: "12k" becomes 12288 bytes,
                    // "2M" becomes 2097152, and a bare number is taken as bytes.
                    String temp = value.getNodeValue().toLowerCase();
                    String temp_end = null;
                    if(temp.contains("k")){
                        temp_end = temp.replaceAll("k","");
                        dictCate.mDictItem.mSize = Integer.parseInt(temp_end)*1024;
                    }else if(temp.contains("m")){
                        temp_end = temp.replaceAll("m","");
                        dictCate.mDictItem.mSize = Integer.parseInt(temp_end)*1024*1024;
                    }else{
                        dictCate.mDictItem.mSize = Integer.parseInt(value.getNodeValue());
                    }
                }
                
                value = attr.getNamedItem("downloadnum");
                if(value != null){
                    dictCate.mDictItem.mDownloadNum = Integer.parseInt(value.getNodeValue());
                }
                value = attr.getNamedItem("version");
                if(value != null){
                    dictCate.mDictItem.mVersion = value.getNodeValue();
                }
                value = attr.getNamedItem("url");
                if(value != null){
                    dictCate.mDictItem.mFileUrl = value.getNodeValue();
                }
                value = attr.getNamedItem("lastupdate");
                if(value != null){
                    dictCate.mDictItem.mLastupdate = value.getNodeValue();
                }
                value = attr.getNamedItem("id");
                if(value != null){
                    dictCate.mDictItem.mId = value.getNodeValue();
                }
                value = attr.getNamedItem("dic_id");
                if(value != null){
                    dictCate.mDictItem.mServerId = value.getNodeValue();
                }
                value = attr.getNamedItem("example");
                if(value != null){
                    dictCate.mDictItem.mWordSample = Base64.decodeString(value.getNodeValue());
                }
                value = attr.getNamedItem("author");
                if(value != null){
                    dictCate.mDictItem.mDictAuthor = Base64.decodeString(value.getNodeValue());
                }
                // Duplicates by server id are dropped, so mSearchDictList holds only unique
                // entries.
                if(check(dictCate)){
                    mSearchDictList.add(dictCate);
                }
            }
        }
    }

    /**
     * Returns true whenever a root element was parsed, even if no entries were found; a parser,
     * SAX or I/O failure is only logged, returns false and leaves the list as it was.
     */
    private boolean parseXMLFile(){
        boolean ret = false;
        Element documentRoot = null;
        DocumentBuilder builder;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
        try {
            // Rejecting any DOCTYPE keeps external entities out; if the parser lacks this feature,
            // parsing still goes ahead without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            builder = factory.newDocumentBuilder();
            documentRoot = builder.parse(new FileInputStream(xmlFilePath)).getDocumentElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (documentRoot != null) {
            // Chooses where to read entries from: the first l_type below the root, else the root
            // itself if it is an l_type, else the parent of the first l_file, else the root if it
            // is an l_file.
            NodeList l_types = documentRoot.getElementsByTagName("l_type");
            if (l_types == null || l_types.getLength() == 0) {
                if (documentRoot.getNodeName().equals("l_type"))
                    parseNode(documentRoot);
                else {
                    NodeList l_files = documentRoot.getElementsByTagName("l_file");
                    if (l_files == null || l_files.getLength() == 0) {
                        if (documentRoot.getNodeName().equals("l_file"))
                            parseNode(documentRoot);
                    }else{
                        parseNode(l_files.item(0).getParentNode());
                    }
                }
            } else {
                Node typeNode = l_types.item(0);
                parseNode(typeNode);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * A non-null path starts a new search over that file; a null path only continues paging
     * through the current list.
     */
    public ArrayList downLoadSearchDict(String path,String inputText){
        if(path != null){
            cursor = 0;
            searchText = inputText;
            mSearchDictList.clear();
            setXmlFilePath(path);
            parseXMLFile();
        }
        return getDictList();
    }
    
    public int getSize(){
        return mSearchDictList.size();
    }

    public String getXmlFilePath() {
        return xmlFilePath;
    }

    public int getmListNumMax() {
        return mListNumMax;
    }

    public void setXmlFilePath(String xmlFilePath) {
        SearchLoaderManager.xmlFilePath = xmlFilePath;
    }

    public void setmListNumMax(int mListNumMax) {
        this.mListNumMax = mListNumMax;
    }
}
