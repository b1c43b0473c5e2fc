/*
 * Keeps a user's categorized common phrases in memory, stores them on disk as an XML file plus a
 * serialized snapshot, and syncs them and a separate list of recommended phrases with a server.
 * The constructor loads the local copy, seeding it from bundled assets when no file exists. The
 * public edit methods change the in-memory expAll and tag categories and items with the flags
 * "new", "modified", "delete" or "synced". saveModified writes the snapshot that
 * readExpressionFile lays over the XML on the next load. After setSyncMode or setPushMode, run
 * compares server and local versions, merges through mergeSync, uploads, and posts a result code
 * and a bundle through the handler; files go to the SD card data directory when it is mounted and
 * writable, otherwise to the app's data directory.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.model.SyncGroup;
import com.tencent.qqpinyin.model.SyncItem;
import com.tencent.qqpinyin.model.SyncSnapshot;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.CommonWordsClient;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class ExpressionTask extends MessageTask {
	private final String taskName = "UsefulExpressionTask";
	/**
	 * Names starting with a slash are appended either to the SD card data directory or to the app
	 * data directory; the two names without a slash are asset file names read through
	 * AssetManager.
	 */
	private final String expressionPath = "/expression.xml";
	private final String expressionFileName = "expression.xml";
	private final String recommendFileName = "recommend.xml";
	/**
	 * Serialized snapshot of expressionData written by saveModified; it keeps the sync flags that
	 * the XML file does not hold.
	 */
	private final String modifiedPath = "/modified.dat";
	private final String sequencePath = "/sequence.dat";
	private final String recommendPath = "/recommend.xml";
	/**
	 * Empty marker file: saveRecFile creates it, hasRecFile checks for it and clearRecommendCache
	 * deletes it, and nothing here reads or writes its contents.
	 */
	private final String recPath = "/rec.dat";
	/**
	 * 80 * 1024 = 81920 bytes; once the snapshot file grows past this size, addContent returns -2
	 * instead of adding.
	 */
	private final int maxFileSize = 80*1024;
	/**
	 * Used for resource strings, assets and the app data directory throughout, so most methods
	 * need it to be non-null.
	 */
	private Context context8;
	/**
	 * Set when UpdateService.detectProxy returns details; each request then goes through
	 * transport.configure with userName and port instead of setUrl.
	 */
	private boolean useProxy;
	/**
	 * Holds the last computed path of expression.xml, except after addContent, which points it at
	 * the snapshot file; deleteCachedFiles deletes whatever path it holds at that moment.
	 */
	private String modifiedFilePath;
	/**
	 * Snapshot file path, recomputed before each read or write of the snapshot and later used by
	 * deleteCachedFiles.
	 */
	private String modifiedDataPath;
	private CommonWordsClient protocol = null;
	private HttpTransport transport = null;
	//代理
	private String userName = "";
	private String password = "";
	/**
	 * Passed with userName to transport.configure when a proxy is in use.
	 */
	private int port = 80;
	//操作相关
	private int mode = 0;
	/**
	 * Result of the last syncPushVersion call in mode 108 (0, 256, 4096 or -104), handed to the UI
	 * through getCategories.
	 */
	private int showRecommend;
	private String pendingText = "";
	private String extraText = "";
	/**
	 * The working copy that every edit and sync step reads and writes; loadExpression and the
	 * first-merge path of mergeSync replace the whole object.
	 */
	private expAllType.expAll expressionData = null;
	private expAllType.sequence sequence = new expAllType.sequence();
	/**
	 * localRecommend is what getRecommendList returns; serverRecommend is filled from the bundled
	 * recommend.xml asset in loadRecommendFile and serves only as its fallback or replacement.
	 */
	private expAllType.expRecommend localRecommend = null;
	private expAllType.expRecommend serverRecommend = null;
	/**
	 * Raw text of the bundled recommend.xml asset, kept by loadRecommendAsset.
	 */
	private String recommendXml = "";
	/**
	 * Scratch fields holding the last item built by mergeSync and by addExpressionLocal,
	 * respectively.
	 */
	private expAllType.expContent newContent = null;
	private expAllType.expContent newExpression = null;
	//=========================================
	//                 公共方法
	//=========================================
	public ExpressionTask(Context context, Handler handler){
		// Sets up networking and proxy details, loads the local phrases, and then checks whether
		// the signed-in account has changed since the last run; loading comes first because it
		// fills the path fields that deleteCachedFiles uses.
		super(context, handler);
		context8 = context;
		// Without a context, protocol and transport stay null and no proxy is detected.
		if(context != null){
			protocol = new CommonWordsClient(context);
			transport = new HttpTransport();
			String[] info = UpdateService.detectProxy();
			if(info != null){
				useProxy = true;
				userName = info[0];
				password = info[1];
			}
		}
		loadExpression();
		SettingsManager st = SettingsManager.getInstance();
		// The account ID saved by setForSwitch during an earlier construction, compared below with
		// the current one.
		String oldUserID = st.getForSwitch();
		String newUserID = null;
		User uInfo = SettingsManager.getInstance().getUserInfo();
		if(uInfo!=null){
			newUserID = uInfo.getUserId();
			if(newUserID != null){
				// Only the first 32 characters are kept, and that form is both what setForSwitch
				// stores and what gets compared.
				newUserID = newUserID.substring(0, 32);
			}
		}
		boolean bNeedFirstMerge = st.isNeedFirstMerge();
		// When a different account is now signed in and no first merge is pending, the previous
		// account's XML and snapshot files are deleted and the data is reloaded, which reseeds
		// expression.xml from the asset.
		if(!bNeedFirstMerge && oldUserID != null && (newUserID != null && !oldUserID.equals(newUserID))){
			deleteCachedFiles();
			loadExpression();
		}
		if(newUserID != null){
			// Remembers the current account for the next comparison and refreshes the dictionary
			// categories.
			st.setForSwitch(newUserID);
			SettingsManager.getInstance().initDictCategories();
		}
		// Both recommendation fields start as empty objects before loadRecommendFile replaces them
		// with parsed data.
		localRecommend = new expAllType.expRecommend();
		serverRecommend = new expAllType.expRecommend();
		loadRecommend();
	}
	
	/**
	 * Starts from an empty expAll, then loadExpressionFile assigns the parsed result, which is
	 * null only when the XML file is missing or cannot be opened.
	 */
	public final void loadExpression(){
		expressionData = new expAllType.expAll();
		loadExpressionFile(expressionPath);
	}
	
	/**
	 * Reads the downloaded recommend.xml if present, falling back to the bundled asset.
	 */
	public final void loadRecommend(){
		loadRecommendFile(recommendPath);
	}
	
	/**
	 * Returns a bundle with "list" (one bundle per category holding "cid" and "cname") and
	 * "showrecommend"; with no categories the bundle is empty.
	 */
	public final Bundle getCategories(){
		Bundle bundles = new Bundle();
		ArrayList<Bundle> catList = new ArrayList<Bundle>();
		catList = buildCategoryBundles();
		if(catList.size() > 0){
			bundles.putParcelableArrayList("list", catList);
			bundles.putInt("showrecommend", showRecommend);
		}
		return bundles;
	}
	
	/**
	 * Renames the first category with the given cid and flags it "modified", so a later mergeSync
	 * keeps the local name instead of taking the server's; returns 0 on success and -1 when no
	 * category matches.
	 */
	public final int renameCategory(int cid, String cName){
		boolean isDone = false;
		if(expressionData != null && expressionData.aExpCategoryList != null){
			for(int i=0; i<expressionData.aExpCategoryList.size(); i++){
				if(expressionData.aExpCategoryList.get(i).getCid() == cid){
					expressionData.aExpCategoryList.get(i).setCname(cName);
					expressionData.aExpCategoryList.get(i).setCateSyncFlag("modified");
					isDone = true;
					break;
				}
			}
		}
		int ret = isDone ? 0 : -1;
		return ret;
	}

	/**
	 * Returns a bundle whose "list" holds the category's items, minus those marked "delete"; the
	 * list is put even when it is empty or the cid is unknown.
	 */
	public final Bundle getExpressions(int cid){
		Bundle bundles = new Bundle();
		ArrayList<Bundle> exprList = new ArrayList<Bundle>();
		exprList = getExpressionBundles(cid);
		if(exprList.size() >= 0){
			bundles.putParcelableArrayList("list", exprList);
		}
		return bundles;
	}
	
	/**
	 * Changes the text of the item with the given eid inside category cid; returns 0 when the item
	 * is found and -1 otherwise.
	 */
	public final int updateContent(int cid, long eid, String content){
		boolean isDone = false;
		if(expressionData != null && expressionData.aExpCategoryList != null){
			for(int i=0; i<expressionData.aExpCategoryList.size() && !isDone; i++){
				if(expressionData.aExpCategoryList.get(i).getCid() == cid){
					for(int j=0; j<expressionData.aExpCategoryList.get(i).cExpContentList.size(); j++){
						if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid() == eid){
							isDone = true;
							expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setContent(content);
							// Only a "synced" item becomes "modified"; a "new" item stays new so
							// it is still treated as never sent, and a "delete" item keeps its
							// flag.
							if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag().equals("synced")){
								expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("modified");
							}
							break;
						}
					}
				}
			}
		}
		int ret = isDone ? 0 : -1;
		return ret;
	}
	
	/**
	 * Adds a phrase to the front of category cid. Returns -2 when the snapshot file is over 81920
	 * bytes, 0 when the phrase is added and -1 when no category has that cid; the size check reads
	 * the snapshot, not expression.xml.
	 */
	public final int addContent(int cid, String content){
		int ret;
		boolean isLarge;
		if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
			// This also leaves modifiedFilePath pointing at the snapshot, which changes what
			// deleteCachedFiles later removes.
			modifiedFilePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + modifiedPath;
		}else{
			modifiedFilePath = context8.getApplicationInfo().dataDir + modifiedPath;
		}
		File file = new File(modifiedFilePath);
		isLarge = file.exists() && file.length()>maxFileSize;
		if(isLarge){
			ret = -2;
		}else{
			boolean isDone = addExpressionLocal(cid, content);
			ret = isDone ? 0 : -1;
		}
		return ret;
	}
	
	/**
	 * Moves one item to another item's position within category cid by copying eid, content and
	 * flag field by field instead of moving list entries, so each shifted object takes on its
	 * neighbour's values. Returns -1 when either eid is missing or both name the same item.
	 */
	public final int moveContent(int cid, long sourceEid, long targetEid){
		boolean isDone = false;
		if(expressionData != null && expressionData.aExpCategoryList != null){
			for(int i=0; i<expressionData.aExpCategoryList.size(); i++){
				if(expressionData.aExpCategoryList.get(i).getCid() == cid){
					int sourcePos = -1;
					int targetPos = -1;
					for(int j=0; j<expressionData.aExpCategoryList.get(i).cExpContentList.size(); j++){
						if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid() == sourceEid){
							sourcePos = j;
						}
						long targetTmpeid = expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid();
						if(targetTmpeid == targetEid){
							targetPos = j;
						}
					}
					// Forward move: the items after the source shift up by one. Example with
					// [A,B,C,D], source A at 0 and target C at 2: B and C copy into positions 0
					// and 1, and A's saved values go to 2, giving [B,C,A,D].
					if(targetPos > sourcePos && sourcePos>=0){
						long tmpEid = expressionData.aExpCategoryList.get(i).cExpContentList.get(sourcePos).getEid();
						String tmpContent = expressionData.aExpCategoryList.get(i).cExpContentList.get(sourcePos).getContent();
						String tmpFlag = expressionData.aExpCategoryList.get(i).cExpContentList.get(sourcePos).getSyncFlag();
						for(int j=sourcePos+1; j<=targetPos; j++){
							expressionData.aExpCategoryList.get(i).cExpContentList.get(j-1).setEid(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid());
							expressionData.aExpCategoryList.get(i).cExpContentList.get(j-1).setContent(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getContent());
							expressionData.aExpCategoryList.get(i).cExpContentList.get(j-1).setSyncFlag(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag());
						}
						expressionData.aExpCategoryList.get(i).cExpContentList.get(targetPos).setEid(tmpEid);
						expressionData.aExpCategoryList.get(i).cExpContentList.get(targetPos).setContent(tmpContent);
						expressionData.aExpCategoryList.get(i).cExpContentList.get(targetPos).setSyncFlag(tmpFlag);
						isDone = true;
						break;
					}else if(sourcePos > targetPos && targetPos>=0){
						long tmpEid = expressionData.aExpCategoryList.get(i).cExpContentList.get(sourcePos).getEid();
						String tmpContent = expressionData.aExpCategoryList.get(i).cExpContentList.get(sourcePos).getContent();
						String tmpFlag = expressionData.aExpCategoryList.get(i).cExpContentList.get(sourcePos).getSyncFlag();
						for(int j=sourcePos; j>=targetPos+1; j--){
							expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setEid(expressionData.aExpCategoryList.get(i).cExpContentList.get(j-1).getEid());
							expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setContent(expressionData.aExpCategoryList.get(i).cExpContentList.get(j-1).getContent());
							expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag(expressionData.aExpCategoryList.get(i).cExpContentList.get(j-1).getSyncFlag());
						}
						expressionData.aExpCategoryList.get(i).cExpContentList.get(targetPos).setEid(tmpEid);
						expressionData.aExpCategoryList.get(i).cExpContentList.get(targetPos).setContent(tmpContent);
						expressionData.aExpCategoryList.get(i).cExpContentList.get(targetPos).setSyncFlag(tmpFlag);
						isDone = true;
						break;
					}
				}
			}
		}
		int ret = isDone ? 0 : -1;
		return ret;
	}
	
	/**
	 * Marks matching items "delete" instead of removing them; getExpressionBundles hides them and
	 * mergeSync drops them during sync. Returns 0 if at least one eid matched and -1 otherwise.
	 */
	public final int deleteContents(int cid, ArrayList<Long> iDList){
		boolean isDone = false;
		if(expressionData != null && expressionData.aExpCategoryList != null){
			for(int i=0; i<expressionData.aExpCategoryList.size(); i++){
				if(expressionData.aExpCategoryList.get(i).getCid() == cid){
					for(int j=0; j<expressionData.aExpCategoryList.get(i).cExpContentList.size(); j++){
						for(int n=0; n<iDList.size(); n++){
							if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid() == iDList.get(n)){
								expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("delete");
								isDone = true;
								break;
							}
						}
					}
				}
			}
		}
		int ret = isDone ? 0 : -1;
		return ret;
	}
		
	// mode 108: sync expressions, then recommendations
	public final ExpressionTask setSyncMode(){
		// Returns this so the setter can be chained; run reads mode.
		mode = 108;
		return this;
	}
	
	/**
	 * Deletes the rec.dat marker and returns a copy of the current recommended phrases.
	 */
	public final ArrayList<String> clearRecommendCache(){
		ArrayList<String> recommendList;
		String rFilePath;
		// The rec.dat paths check only that the card is mounted, not that it is writable, and
		// saveRecFile and hasRecFile use the same test, so all three resolve the same file.
		if(StorageUtils.isSdcardMounted()){
			rFilePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + recPath;
		}else{
			rFilePath = context8.getApplicationInfo().dataDir + recPath;
		}
		File rFile = new File(rFilePath);
		if(rFile.exists()){
			rFile.delete();
		}
		recommendList = getRecommendList();
		return recommendList;
	}
	
	// mode 111: only recommendations
	public final ExpressionTask setPushMode(){
		// Returns this for chaining, like setSyncMode.
		mode = 111;
		return this;
	}
	
	/**
	 * Serializes the whole expressionData, flags included, to the snapshot file; readModified
	 * prefers it over the XML on the next load, so local edits survive a restart before any sync.
	 * Returns 0 on success and -1 on failure.
	 */
	public final int saveModified(){
		boolean isSucc = false;
		if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
			modifiedDataPath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + this.modifiedPath;
		}else{
			modifiedDataPath = context8.getApplicationInfo().dataDir + this.modifiedPath;
		}
		File file = new File(modifiedDataPath);
		isSucc = writeObjectFile(file, expressionData);
		int ret = isSucc ? 0 : -1;
		return ret;
	}
	//=========================================
	//                 工具方法
	//=========================================
	private static String writeExpressionXml(expAllType.expAll tmpExpression, FileOutputStream fos, String tarStr ){    
        XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();
        String retXml = null;
        try {
        	if(tarStr.equals("local")){
        		serializer.setOutput(fos, "utf-8");
        	}else{
        		serializer.setOutput(writer);
        	}
            serializer.startDocument("utf-8", true);  
            serializer.startTag(null, "list");
            //版本
            serializer.startTag(null, "version");
            serializer.text(String.valueOf(tmpExpression.getVersion()));
            serializer.endTag(null, "version");

            for (expAllType.expCategory category : tmpExpression.aExpCategoryList){
                serializer.startTag(null, "cate");
                  //分类id     
                 serializer.startTag(null, "cid");    
                 serializer.text(String.valueOf(category.getCid())); 
                 serializer.endTag(null, "cid");         
                 //分类名称     
                 serializer.startTag(null, "cname");    
                 serializer.text(category.getCname());    
                 serializer.endTag(null, "cname");  
                 //常用语
                 for (expAllType.expContent contents : category.cExpContentList){
                	 serializer.startTag(null, "txt");
                	 //常用语id
                	 serializer.startTag(null, "tid");
                	 serializer.text(String.valueOf(contents.getEid()));
                	 serializer.endTag(null, "tid");
                	 //常用语内容
                	 serializer.startTag(null, "content");
                	 serializer.text(contents.getContent());
                	 serializer.endTag(null, "content");
                	 serializer.endTag(null, "txt");
                 }
                 serializer.endTag(null, "cate");
            }
        
            serializer.endTag(null, "list"); 
            serializer.endDocument();  
            // Only the stream target is flushed, so the bytes reach fos before
            // writeExpressionXmlFile closes it.
            if(tarStr.equals("local")){
            	serializer.flush();
            }
            retXml = writer.toString();
        }catch (Exception e) {
        	e.printStackTrace();
        }   
        return retXml;  
    } 
	
	/**
	 * Picks the recommendations to show: the bundled asset goes into serverRecommend, and if the
	 * downloaded file exists it is parsed into localRecommend. Returns false only when that file
	 * exists but fails to parse, in which case the asset data is used.
	 */
	private boolean loadRecommendFile(String recName){
		String recPath = "";
		boolean isOK = true;
		if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
			recPath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + recName;
		}else{
			recPath = context8.getApplicationInfo().dataDir + recName;
		}
		serverRecommend = loadRecommendAsset();
		File rFile = new File(recPath);
		if(rFile.exists()){
			localRecommend = readRecommendFile(rFile);
			if(serverRecommend!=null && localRecommend!=null){
				// Both versions come from parseRecommendXml, which takes them from the stored
				// recommend-version setting when a version tag is present, not from the file text.
				if(serverRecommend.getVersion()>localRecommend.getVersion()){
					localRecommend = serverRecommend;
				}
			}
			if(localRecommend == null){
				isOK = false;
				localRecommend = serverRecommend;
			}
		}else{
			localRecommend = serverRecommend;
		}
		return isOK;
	}		
	
	/**
	 * Makes sure expression.xml exists, seeding it from the asset, and creates a .nomedia file in
	 * the SD data directory so the media scanner skips it. It then reads the data into
	 * expressionData and returns whether anything was loaded.
	 */
	private boolean loadExpressionFile(String exprsName){
		String NoMediasPath;
		if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
			NoMediasPath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + "/.nomedia";
			modifiedFilePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + exprsName;
		}else{
			NoMediasPath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + "/.nomedia";
			modifiedFilePath = context8.getApplicationInfo().dataDir + exprsName;
		}
		File mFile = new File(modifiedFilePath);
		if(!mFile.exists()){
			expAllType.expAll assetExp = new expAllType.expAll();
			assetExp = loadExpressionAsset();
			File bFile = mFile.getParentFile();
	        if (bFile != null && !bFile.exists()) {
	        	bFile.mkdirs();
	        }   
			writeExpressionXmlFile(mFile, assetExp);
		}
		//添加nomedia文件
		File nMediaFile = new File(NoMediasPath);
		if(!nMediaFile.exists()){
			try{
				nMediaFile.createNewFile();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		expressionData = readExpressionFile(mFile);
		if(expressionData!=null){
			// With exactly one category, a bless category with cid 2 and flag "new" is appended
			// and the snapshot is saved, so a store holding only the common category gains the
			// second one and keeps it across loads.
			if(ListUtils.size(expressionData.aExpCategoryList)==1){
				expAllType.expCategory aExpCategory = new  expAllType.expCategory();
				aExpCategory.setCid(2);
				aExpCategory.setCname(context8.getString(R.string.txt_bless));
				aExpCategory.setCateSyncFlag("new");
				expressionData.aExpCategoryList.add(aExpCategory);
				//保存常用语到修改文件夹内
				saveModified();
			}
		}
		return (expressionData!=null) ? true : false;
	}
	
    /**
     * Returns null when the file is missing, cannot be opened or does not parse.
     */
    private static expAllType.expRecommend readRecommendFile(File fileName){
    	expAllType.expRecommend retReCommend = null;
    	FileInputStream fis;
    	if(!fileName.exists())
    		return retReCommend;
    	try {
	    	fis = new FileInputStream(fileName);
	    } catch (FileNotFoundException e) {    
	    	e.printStackTrace();
	    	return retReCommend;
	    }
	    retReCommend = parseRecommendXml(fis, "", true);
		return retReCommend; 
    }
    
    /**
     * Parses the XML, then lets readModified replace it with the snapshot when one can be read.
     * The result is then normalized: with more than one category, mergeBlessCategory folds
     * everything except the bless category into one category named 常用语; with exactly one category,
     * that category is renamed 常用语. An empty result falls back to the bundled asset.
     */
    private expAllType.expAll readExpressionFile(File fileName){
    	expAllType.expAll tmpExpression = null;
    	FileInputStream fis;
    	if(!fileName.exists())
    		return tmpExpression;
    	try {
	    	fis = new FileInputStream(fileName);
	    } catch (FileNotFoundException e) {    
	    	e.printStackTrace();
	    	return tmpExpression;
	    }
	    tmpExpression = parseExpressionXml(fis, "", true);
        tmpExpression = readModified(tmpExpression);
	    if(tmpExpression.aExpCategoryList.size() > 1){
	    	tmpExpression = mergeBlessCategory(tmpExpression);
	    }else{
	    	if((tmpExpression.aExpCategoryList.size()!=0) && (!tmpExpression.aExpCategoryList.get(0).getCname().equals("常用语"))){
	    		tmpExpression.aExpCategoryList.get(0).setCname("常用语");
	    	}
	    }
	    if(tmpExpression==null || tmpExpression.aExpCategoryList==null || tmpExpression.aExpCategoryList.size()<=0){
	    	tmpExpression = loadExpressionAsset();
	    }
		return tmpExpression; 
    }
    
    // converts data stored in the legacy serialized format
	private static expAllType.expAll parseExpressionXml(SyncSnapshot legacyTmpExpression) {
		// Field mapping from the legacy types: group state becomes cid, group name becomes cname,
		// item timestamp becomes eid and item path becomes content, while both sync statuses are
		// copied as flags.
		expAllType.expAll tmpExpression = new expAllType.expAll();
		tmpExpression.setVersion(legacyTmpExpression.getVersion());
		for (SyncGroup category : legacyTmpExpression.groups) {
			expAllType.expCategory aExpCategory = new expAllType.expCategory();
			aExpCategory.setCid(category.getState());
			aExpCategory.setCname(category.getName());
			aExpCategory.setCateSyncFlag(category.getSyncStatus());
			
			for (SyncItem contents : category.items) {
				expAllType.expContent aExpContents = new expAllType.expContent();
				aExpContents.setEid(contents.getTimestamp());
				aExpContents.setContent(contents.getPath());
				aExpContents.setSyncFlag(contents.getSyncStatus());
				aExpCategory.cExpContentList.add(aExpContents);
			}    
			tmpExpression.aExpCategoryList.add(aExpCategory);
		}
		return tmpExpression;
	}
	 
    /**
     * Builds a new expAll with at most two categories. The first is a combined category with cid
     * 1, name 常用语 and flag "modified", holding in order the items of every category whose name is
     * not the bless string; the second is the bless category, if one is found. Example: [A with 3
     * items, bless, C with 2 items] becomes [常用语 with A's 3 then C's 2 items, bless]. Item objects
     * are shared with the input, not copied, and when several categories carry the bless name only
     * the last one found is kept.
     */
    private expAllType.expAll mergeBlessCategory(expAllType.expAll tmpExpression){
    	expAllType.expAll retExpression = new expAllType.expAll();
    	expAllType.expCategory blessCategory = null;
    	expAllType.expCategory commonCategory = new expAllType.expCategory();
    	retExpression.setVersion(tmpExpression.getVersion());
    	for(int i=0; i<tmpExpression.aExpCategoryList.size(); i++){
    		if(tmpExpression.aExpCategoryList.get(i).getCname().equals(context8.getString(R.string.txt_bless))){
    			blessCategory =tmpExpression.aExpCategoryList.get(i);
    		}else{
    			for(int j=0; j<tmpExpression.aExpCategoryList.get(i).cExpContentList.size(); j++){
    				commonCategory.cExpContentList.add(tmpExpression.aExpCategoryList.get(i).cExpContentList.get(j));
    			}
    		}
    	}
		commonCategory.setCid(1);
		commonCategory.setCname("常用语");
		commonCategory.setCateSyncFlag("modified");
		retExpression.aExpCategoryList.add(commonCategory);
		if(blessCategory!=null)
			retExpression.aExpCategoryList.add(blessCategory);
    	return retExpression;
    }
	
	/**
	 * Returns the snapshot in place of origExpression when the snapshot file exists and can be
	 * read, trying the current expAll class first and then a legacy SyncSnapshot; a missing file
	 * or any failure returns origExpression unchanged.
	 */
	private expAllType.expAll readModified(expAllType.expAll origExpression){
		expAllType.expAll retExpression;
		FileInputStream fis;
		ObjectInputStream ois;
		try {
			if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
				modifiedDataPath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + this.modifiedPath;
			}else{
				modifiedDataPath = context8.getApplicationInfo().dataDir + this.modifiedPath;
			}
			File file = new File(modifiedDataPath);
			if(!file.exists()){
				return origExpression;
			}
			// Opening the ObjectInputStream reads the stream header, so an empty or damaged file
			// already fails here and falls through to the outer catch.
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			try {
				try {
					retExpression = (expAllType.expAll)(ois.readObject());
				} catch (ClassCastException | ClassNotFoundException | IOException e1) {
					// not in the current format: read the file again as legacy data
					ois.close();
					fis.close();
					// The stream is reopened because the failed readObject has already consumed
					// bytes, and a fresh ObjectInputStream has to start at the header.
					fis = new FileInputStream(file);
					ois = new ObjectInputStream(fis);
					SyncSnapshot aLegacyExpression = (SyncSnapshot)(ois.readObject());
					retExpression = parseExpressionXml(aLegacyExpression);
				}
			} catch (Throwable e1) {
				ois.close();
				fis.close();
				throw e1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return origExpression;
		}
		// A close failure after a successful read is only logged; the read result is still
		// returned.
		try {
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retExpression;
	}
	
	/**
	 * Reads recommendation XML from fis when isStream is true, otherwise from mString. A <list>
	 * tag creates the result, the text fields are copied, and each <content> adds one phrase in
	 * document order. Returns null when there is no <list> tag or parsing throws.
	 */
	private static expAllType.expRecommend parseRecommendXml(FileInputStream fis, String mString, boolean isStream) {
		expAllType.expRecommend tmpExpressionList = null;
		expAllType.expRecommend aExpRecommend = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			if (isStream){
				parser.setInput(fis, "utf-8");
			}else{
				parser.setInput(new StringReader(mString));
			}
			int event = parser.getEventType();
	
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("list".equals(parser.getName())) {
						tmpExpressionList = new expAllType.expRecommend();
					} else if ("version".equals(parser.getName())){
						// Non-numeric version text throws NumberFormatException, which the catch
						// below turns into a null result.
						if (tmpExpressionList != null){
							// the version in the file is only checked to be a number; the stored one is used
							Long.valueOf(parser.nextText());
							tmpExpressionList.setVersion(SettingsManager.getInstance().getRecommendVersion());
						}
					} else if ("starttime".equals(parser.getName())){
						if (tmpExpressionList != null){
							tmpExpressionList.setStartTime(parser.nextText());
						}
					} else if ("endtime".equals(parser.getName())) {
						if (tmpExpressionList != null){
							tmpExpressionList.setEndTime(parser.nextText());
						}
					} else if ("cname".equals(parser.getName())) {
						if (tmpExpressionList != null){
							tmpExpressionList.setCname(parser.nextText());
						}
					} else if ("titlepicpath".equals(parser.getName())) {
						if (tmpExpressionList != null){
							tmpExpressionList.setTitlePicPath(parser.nextText());
						}
					} else if ("secondpicpath".equals(parser.getName())) {
						if (tmpExpressionList != null){
							tmpExpressionList.setSecondPicPath(parser.nextText());
						}
					} else if ("titlepicname".equals(parser.getName())) {
						if (tmpExpressionList != null){
							tmpExpressionList.setTitlePicName(parser.nextText());
						}
					} else if ("secondpicname".equals(parser.getName())) {
						if (tmpExpressionList != null){
							tmpExpressionList.setSecondePicName(parser.nextText());
						}
					} else if ("content".equals(parser.getName())){
						if (tmpExpressionList != null){
							String tmContent = parser.nextText();
							tmpExpressionList.cExpRecommendList.add(tmContent);
						}
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
			aExpRecommend = tmpExpressionList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return aExpRecommend;
	}

	/**
	 * Builds an expAll from XML read from fis or from mString. A <cate> start tag creates a
	 * category and a <txt> start tag creates an item; field tags fill whichever one is open, and
	 * the end tags </txt> and </cate> append it to its parent. Unlike parseRecommendXml, the
	 * object built so far is returned even when parsing throws, so a truncated or malformed file
	 * yields the categories completed before the error.
	 */
	private static expAllType.expAll parseExpressionXml(FileInputStream fis, String mString, boolean isStream) {
		expAllType.expAll tmpExpressionList = new expAllType.expAll();
		expAllType.expCategory tmpCategory = null;
		expAllType.expContent tmpContent = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			if (isStream){
				parser.setInput(fis, "utf-8");
			}else{
				parser.setInput(new StringReader(mString));
			}
			int event = parser.getEventType();
	
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("list".equals(parser.getName())) {
						// A <list> tag starts a fresh result, discarding anything read before it.
						tmpExpressionList = new expAllType.expAll();
					} else if ("version".equals(parser.getName())){
						String version = parser.nextText();
						long tmExpressionVersion = Long.valueOf(version);
						if (tmpExpressionList != null){
							tmpExpressionList.setVersion(tmExpressionVersion);
						}
					} else if ("cate".equals(parser.getName())){
						tmpCategory = new expAllType.expCategory();
					} else if ("cid".equals(parser.getName())) {
						if (tmpCategory != null){
							String cid = parser.nextText();
							int cidtemp = Integer.valueOf(cid);
							tmpCategory.setCid(cidtemp);
						}
					} else if ("cname".equals(parser.getName())) {
						if (tmpCategory != null){
							String cname = parser.nextText();
							tmpCategory.setCname(cname);
						}
					} else if ("txt".equals(parser.getName())) {
						tmpContent = new expAllType.expContent();
					} else if ("tid".equals(parser.getName())) {
						if (tmpContent != null){
							String tid = parser.nextText();
							long tempTid = Long.valueOf(tid);
							tmpContent.setEid(tempTid);
						}
					} else if ("content".equals(parser.getName())) {
						if (tmpContent != null){
							String tmContent = parser.nextText();
							tmpContent.setContent(tmContent);
						}
					} else if ("syncflag".equals(parser.getName())) {
						if (tmpContent != null){
							String tmSyncflag = parser.nextText();
							tmpContent.setSyncFlag(String.valueOf(tmSyncflag));
						}
					}
					break;
				case XmlPullParser.END_TAG:
	
					if ("txt".equals(parser.getName())) {
						if(tmpCategory!=null){
							tmpCategory.cExpContentList.add(tmpContent);
							tmpContent = null;
						}
					} else if ("cate".equals(parser.getName())) {
						tmpExpressionList.aExpCategoryList.add(tmpCategory);
						tmpCategory = null;
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return tmpExpressionList;
	}
	
	/**
	 * Writes Msg to fileName under the data directory in the platform default charset, replacing
	 * any old content; returns false on any exception. Used to store the downloaded recommend.xml.
	 */
	private boolean writeFile(String fileName, String Msg){
		String filePath = "";
		boolean isWritten = false;
		try{
			if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
				filePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + fileName;
			}else{
				filePath = context8.getApplicationInfo().dataDir + fileName;
			}
			File aFile = new File(filePath);
			if(!aFile.exists()){
				File bFile = aFile.getParentFile();
		        if (bFile != null && !bFile.exists()) {
		        	bFile.mkdirs();
		        }   
				aFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(aFile);
			fos.write(Msg.getBytes());
			fos.flush();
			fos.close();
			isWritten = true;
		}catch(Exception e){
			e.printStackTrace();
			isWritten = false;
		}
		return isWritten;
	}
	
	/**
	 * Serializes obj with Java serialization, replacing the file's contents, so every object in
	 * the expAll graph must be Serializable; returns false on any exception.
	 */
	private static boolean writeObjectFile(File fileName, expAllType.expAll obj){
		boolean result = false;
		try{
			if(!fileName.exists()){
		        File parent = fileName.getParentFile();
		        if (parent != null && !parent.exists()) {
		            parent.mkdirs();
		        }   
	        	fileName.createNewFile();
	        }
			FileOutputStream fos = new FileOutputStream(fileName);  
			ObjectOutputStream oos = new ObjectOutputStream(fos);  
			oos.writeObject(obj);  
			oos.close();  
			fos.close(); 
			result = true;
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Creates the file and its directory if needed, then writes obj as XML through the "local"
	 * mode of writeExpressionXml.
	 */
	private static boolean writeExpressionXmlFile(File fileName, expAllType.expAll obj){
		boolean result = false;
		FileOutputStream fos = null;
		try{
			if(!fileName.exists()){
		        File parent = fileName.getParentFile();
		        if (parent != null && !parent.exists()) {
		            parent.mkdirs();
		        }   
	        	fileName.createNewFile();
	        }
			fos = new FileOutputStream(fileName);  
	        writeExpressionXml(obj, fos, "local");  
			fos.close(); 
			result = true;
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Reads assets/expression.xml line by line and parses the joined text. Lines are joined
	 * without separators, so line breaks between tags disappear before parsing; after a read
	 * failure, whatever was read so far is still parsed.
	 */
	private expAllType.expAll loadExpressionAsset(){
		expAllType.expAll tmpExpression = new expAllType.expAll();
		String res = "";
		AssetManager am = context8.getResources().getAssets();
		try {
		    InputStream is = am.open(expressionFileName);
		    InputStreamReader isr = new InputStreamReader(is);
		    BufferedReader br = new BufferedReader(isr);
		    String line = "";
		    while(true){
		    	line = br.readLine();
		    	if(line == null){
		    		break;
		    	}
		    	res += line;
		    }
		} catch(Exception e) {
		    e.printStackTrace();
		}
		tmpExpression = parseExpressionXml(null, res, false);
		return tmpExpression;
	}
	
	/**
	 * Reads recommend.xml the same way as loadExpressionAsset reads its asset, also keeping the
	 * raw text in recommendXml; returns null when the text does not parse into a list.
	 */
	private expAllType.expRecommend loadRecommendAsset(){
		expAllType.expRecommend aExpRecommend = new expAllType.expRecommend();
		String res = "";
		AssetManager am = context8.getResources().getAssets();
		try {
		    InputStream is = am.open(recommendFileName);
		    InputStreamReader isr = new InputStreamReader(is);
		    BufferedReader br = new BufferedReader(isr);
		    String line = "";
		    while(true){
		    	line = br.readLine();
		    	if(line == null){
		    		break;
		    	}
		    	res += line;
		    }
		} catch(Exception e) {
		    e.printStackTrace();
		}
		recommendXml = res;
		aExpRecommend = parseRecommendXml(null, res, false);
		return aExpRecommend;
	}
	
	/**
	 * Returns true as soon as any category or item has a flag other than "synced", so pending
	 * deletes count as changes; expressionData must be non-null here.
	 */
	private boolean hasUnsynced(){
		expAllType.expAll tmpExpressionList = expressionData;
		for (expAllType.expCategory category : tmpExpressionList.aExpCategoryList) {
			if(!category.getCateSyncFlag().equals("synced")){
				return true;
			}else{
				for (expAllType.expContent contents : category.cExpContentList) {
					if((!contents.getSyncFlag().equals("synced"))){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Syncs the phrases and returns a code for run: 0 on success, -104 when the server or the
	 * upload reports -104, and 65536 when no version, no server data or a failed upload comes
	 * back. A local version above the server's is treated as 0, which forces a download. Example:
	 * local 7 and server 5 give local 0, so the server copy is fetched and merged; local 5 and
	 * server 5 upload only if something is unsynced.
	 */
	private int syncVersion(){
		long localVersion = 0;
		long serverVersion = fetchVersion("getver");
		if(serverVersion == -104){
			return -104;
		}else if(serverVersion == -101){
			return 65536;
		}
		int ret = 0;
		if(expressionData!=null){
			long tmpVer = expressionData.getVersion();
			localVersion = tmpVer>serverVersion? 0:tmpVer;
		}
		if(localVersion == serverVersion){
			if(hasUnsynced()){
				// mergeSync(null) only commits local flags, marking everything synced and dropping
				// deleted items, so the uploaded XML holds the current local list; in first-merge
				// mode it also clears the first-merge setting.
				mergeSync(null);
				int uploadRet = uploadCommonWords();
				if(uploadRet == -104){
					ret = -104;
				}else if(uploadRet == 0){
					ret = 0;
				}else{
					ret = 65536;
				}
			}else{
				ret = 0;
			}
		}else if(serverVersion>localVersion){
			expAllType.expAll serverExpression = new expAllType.expAll();
			serverExpression = fetchExpressionServer();
			if(serverExpression != null){
				// Without local changes, the server copy is merged in, stamped with the server
				// version and written to both the XML and the snapshot. With local changes, the
				// merged result is uploaded, and uploadCommonWords saves it when the server
				// returns a newer version.
				if(!hasUnsynced()){
					//把服务器的数据写到本地
					mergeSync(serverExpression);
					expressionData.setVersion(serverVersion);
					if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
						modifiedFilePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + expressionPath;
					}else{
						modifiedFilePath = context8.getApplicationInfo().dataDir + expressionPath;
					}
					writeExpressionXmlFile(new File(modifiedFilePath), expressionData);
					if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
						modifiedDataPath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + this.modifiedPath;
					}else{
						modifiedDataPath = context8.getApplicationInfo().dataDir + this.modifiedPath;
					}
					writeObjectFile(new File(modifiedDataPath), expressionData);
					ret = 0;
				}else{
					mergeSync(serverExpression);
					int uploadRet = uploadCommonWords();
					if(uploadRet == -104){
						ret = -104;
					}else if(uploadRet == 0){
						ret = 0;
					}else{
						ret = 65536;
					}
				}
			}else{
				ret = 65536;
			}
		}
		return ret;
	}
	
	/**
	 * Checks the recommendation version: -104 is passed through, 4096 means no version could be
	 * read, 256 means the local list is current, and 0 means a newer list was fetched. Example:
	 * local 3 and server 4 trigger a fetch; local 4 and server 4 return 256. After a failed fetch,
	 * localRecommend becomes null and getRecommendList returns an empty list.
	 */
	private int syncPushVersion(){
		int ret = 0;
		long localVersion = 0;
		long serverVersion = fetchVersion("getpushver");
		if(serverVersion == -104){
			ret = -104;
			return ret;
		}else if(serverVersion == -101){
			ret = 4096;
			return ret;
		}
		if(localRecommend != null)
			localVersion = localRecommend.getVersion();
		if(serverVersion>localVersion){
			localRecommend = fetchRecommendServer(serverVersion);
			ret = 0;
		}else{
			ret = 256;
		}
		return ret;
	}
	
	/**
	 * One bundle per category, in list order, holding the keys cid and cname.
	 */
	private ArrayList<Bundle> buildCategoryBundles(){
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		if(expressionData != null && expressionData.aExpCategoryList !=null){
			for(expAllType.expCategory category :expressionData.aExpCategoryList){
				Bundle b = new Bundle();
				b.putInt("cid", category.getCid());
				b.putString("cname", category.getCname());
				bundles.add(b);
			}
		}
		return bundles;
	}
	
	/**
	 * Lists the items of category cid in order, skipping those marked "delete"; the eid is sent
	 * under the key "tid", the same name the XML uses.
	 */
	private ArrayList<Bundle> getExpressionBundles(int cid){
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		if(expressionData != null && expressionData.aExpCategoryList !=null){
			for(expAllType.expCategory category :expressionData.aExpCategoryList){
				if(category.getCid() == cid){
					for(expAllType.expContent content :category.cExpContentList){
						if(!content.getSyncFlag().equals("delete")){
							Bundle b = new Bundle();
							b.putLong("tid", content.getEid());
							b.putString("content", content.getContent());
							bundles.add(b);
						}
					}
				}
			}	
		}
		return bundles;
	}
	
	/**
	 * Builds a "new" item whose eid is one past the largest eid in any category and inserts it at
	 * index 0 of category cid. Example: eids 3 and 9 across categories give 10. Returns false when
	 * no category has that cid.
	 */
	private boolean addExpressionLocal(int cid, String tempContent){
		boolean mark = false;
		int index = 0;
		if(expressionData != null && expressionData.aExpCategoryList !=null){
			long maxEid = maxEid(null);
			for(int i=0; i<expressionData.aExpCategoryList.size(); i++){
				if(expressionData.aExpCategoryList.get(i).getCid() == cid){
					newExpression = new expAllType.expContent();
					newExpression.setEid(maxEid + 1);
					newExpression.setContent(tempContent);
					newExpression.setSyncFlag("new");
					index = i;
					mark = true;
					break;
				}
			}
		}
		if(mark){
			expressionData.aExpCategoryList.get(index).cExpContentList.add(0, newExpression);
		}
		return mark;
	}
	
	/**
	 * Copies the strings into a new list, which is empty when localRecommend or its list is null.
	 */
	private ArrayList<String> getRecommendList(){
		ArrayList<String> recommendList = new ArrayList<String>();
		if(localRecommend != null && localRecommend.cExpRecommendList!=null){
			for(String item: localRecommend.cExpRecommendList){
				recommendList.add(item);
			}
		}
		return recommendList;
	}
	
	/**
	 * GETs the server copy of the phrases, passes the body through
	 * CommonWordsClient.parseWordsResult and parses the result as expression XML. Returns null
	 * when no URL is available, the response has no entity, or the request fails.
	 */
	private expAllType.expAll fetchExpressionServer(){
		expAllType.expAll aExpAll = null;
		String url = protocol.getWordsQueryUrl();
		if(url != null){
			if(transport !=null){
				transport.reset();
			}
			if(useProxy){
				transport.configure(url, userName, port);
			}else{
				transport.setUrl(url);
			}
			try{
				HttpEntity entity = transport.request("GET", 1, null, null);
				if(entity != null){
					byte[] data = null;
					data = EntityUtils.toByteArray(entity);
					// new String(data) decodes the body with the platform default charset.
					String byteStr = new String(data);
					byteStr = CommonWordsClient.parseWordsResult(byteStr);
					aExpAll = parseExpressionXml(null, byteStr, false);
				}
			}catch(ConnectionException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return aExpAll;
	}
	
	/**
	 * GETs the recommendation list. On success the parsed object gets serverVersion, the version
	 * is stored in settings, and the raw XML is written to recommend.xml, where loadRecommendFile
	 * finds it next time. Returns null on failure, including a body that does not parse into a
	 * list.
	 */
	private expAllType.expRecommend fetchRecommendServer(long serverVersion){
		expAllType.expRecommend aExpAll = null;
		String url = protocol.getPushWordsUrl();
		if(url != null){
			if(transport !=null){
				transport.reset();
			}
			if(useProxy){
				transport.configure(url, userName, port);
			}else{
				transport.setUrl(url);
			}
			try{
				HttpEntity entity = transport.request("GET", 1, null, null);
				if(entity != null){
					byte[] rData = null;
					rData = EntityUtils.toByteArray(entity);
					String sData = new String(rData);
					sData = CommonWordsClient.parseWordsResult(sData);
					aExpAll = parseRecommendXml(null, sData, false);
					aExpAll.setVersion(serverVersion);
					SettingsManager st = SettingsManager.getInstance();
					st.setRecommendVersion(serverVersion);
					writeFile(recommendPath, sData);
				}
			}catch(ConnectionException e){
				e.printStackTrace();
				return null;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		return aExpAll;
	}
	
	/**
	 * Returns the largest eid in expressionData and, when msgXml is given, in msgXml too, or 0
	 * when there are no items. Example: local eids 4 and 7 with server eids 2 and 12 give 12.
	 */
	private long maxEid(expAllType.expAll msgXml){
		long maxEid = 0;
		for(int i=0; i<expressionData.aExpCategoryList.size(); i++){
			for(int j=0; j<expressionData.aExpCategoryList.get(i).cExpContentList.size(); j++){
				if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid()>maxEid){
					maxEid = expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid();
				}
			}
		}
		if(msgXml != null){
			for(int i=0; i<msgXml.aExpCategoryList.size(); i++){
				for(int j=0; j<msgXml.aExpCategoryList.get(i).cExpContentList.size(); j++){
					if(msgXml.aExpCategoryList.get(i).cExpContentList.get(j).getEid()>maxEid){
						maxEid = msgXml.aExpCategoryList.get(i).cExpContentList.get(j).getEid();
					}
				}
			}
		}
		return maxEid;
	}
	
	/**
	 * Merges server data msgXml into expressionData and settles every sync flag. Categories are
	 * paired by list index, so both lists are expected to hold the common category first and the
	 * bless category second. In first-merge mode, local edits are committed, local items whose
	 * text the server lacks are appended to the server data, and that data then replaces
	 * expressionData. Otherwise each item is resolved by eid and flag against the server copy, and
	 * a null or empty msgXml only commits local flags.
	 */
	private void mergeSync(expAllType.expAll msgXml){
		SettingsManager st = SettingsManager.getInstance();
		boolean bNeedFirstMerge = st.isNeedFirstMerge();
		if(bNeedFirstMerge){
			// Clears the first-merge setting so later syncs take the eid-based path below.
			saveSyncFlag(false);
			ArrayList<Integer> removeList = new ArrayList<Integer>();
			int cateCount = expressionData.aExpCategoryList.size();
			for(int i=0; i<cateCount; i++){
				expressionData.aExpCategoryList.get(i).setCateSyncFlag("synced");
				int contentCount = expressionData.aExpCategoryList.get(i).cExpContentList.size();
				removeList.clear();
				for(int j=0; j<contentCount; j++){
					if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag().equals("delete")){
						removeList.add(Integer.valueOf(j));
					}
					expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("synced");
				}
				// removeList is ascending and each removal shifts later items left, so each index
				// is reduced by the number already removed. Example: [1,3] removes index 1 and
				// then index 2.
				int cc = 0;
				for(Integer v:removeList){
					expressionData.aExpCategoryList.get(i).cExpContentList.remove(v.intValue()-cc);
					cc++;
				}
			}
			
			if(msgXml!=null && msgXml.aExpCategoryList.size()!=0){
				ArrayList<Integer> addList = new ArrayList<Integer>();
				int localCateCount = expressionData.aExpCategoryList.size();
				long nextEid = maxEid(msgXml);
				// A server list with a single category gets a bless category appended, so index 1
				// exists when the local data has a bless category in that position.
				if(msgXml.aExpCategoryList.size()<=1){
					expAllType.expCategory aExpCategory = new  expAllType.expCategory();
					aExpCategory.setCid(2);
					aExpCategory.setCname(context8.getString(R.string.txt_bless));
					aExpCategory.setCateSyncFlag("new");
					msgXml.aExpCategoryList.add(aExpCategory);
				}
				for(int i=0; i<localCateCount; i++){
					int localContentCount = expressionData.aExpCategoryList.get(i).cExpContentList.size();
					addList.clear();
					for(int j=0; j<localContentCount; j++){
						String content = expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getContent();
						// Compares text within the same category index, so local items the server
						// already holds with the same text are not duplicated.
						if(!containsContent(msgXml, i, content)){
							addList.add(Integer.valueOf(j));
						}
					}
					for(Integer v:addList){
						expAllType.expContent aExpContent = new expAllType.expContent();
						// Fresh eids continue past the largest in either list. Example: nextEid 12
						// gives the added items 13, 14 and so on.
						aExpContent.setEid(++nextEid);
						aExpContent.setContent(expressionData.aExpCategoryList.get(i).cExpContentList.get(v.intValue()).getContent());
						aExpContent.setSyncFlag("synced");
						msgXml.aExpCategoryList.get(i).cExpContentList.add(aExpContent);
					}
				}
				// The local version is kept; syncVersion or uploadCommonWords sets the new one
				// afterwards.
				msgXml.setVersion(expressionData.getVersion());
				expressionData = msgXml;
			}
			
		}else{
			ArrayList<Integer> removeList = new ArrayList<Integer>();
			ArrayList<Integer> addList = new ArrayList<Integer>();
			ArrayList<Integer> replaceEid = new ArrayList<Integer>();
			int localCateCount = 0;
			// Without server data, only local flags are committed: everything becomes synced and
			// deleted items are removed.
			if(msgXml==null || msgXml.aExpCategoryList.size()<=0){
				localCateCount = expressionData.aExpCategoryList.size();
				for(int i=0; i<localCateCount; i++){
					removeList.clear();
					int cc = 0;
					expressionData.aExpCategoryList.get(i).setCateSyncFlag("synced");
					int localContentCount = expressionData.aExpCategoryList.get(i).cExpContentList.size();
					for(int j=0; j<localContentCount; j++){
						if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag().equals("delete")){
							removeList.add(Integer.valueOf(j));
						}
						expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("synced");
					}
					for(Integer v:removeList){
						expressionData.aExpCategoryList.get(i).cExpContentList.remove(v.intValue()-cc);
						cc++;
					}
				}
			}else{		
				localCateCount = expressionData.aExpCategoryList.size();
				// currentLargestEid starts at the largest eid on either side and grows as local
				// new items are renumbered or kept.
				long currentLargestEid = maxEid(msgXml);
				if(msgXml.aExpCategoryList.size()<=1){
					expAllType.expCategory aExpCategory = new  expAllType.expCategory();
					aExpCategory.setCid(2);
					aExpCategory.setCname(context8.getString(R.string.txt_bless));
					aExpCategory.setCateSyncFlag("new");
					msgXml.aExpCategoryList.add(aExpCategory);
				}
				for(int i=0; i<localCateCount; i++){
					int cid = expressionData.aExpCategoryList.get(i).getCid();
					// Category names are matched by cid: a synced local category takes the
					// server's name, while a renamed one keeps its own name and becomes synced.
					for(int j=0; j<msgXml.aExpCategoryList.size(); j++){
						if(cid == msgXml.aExpCategoryList.get(j).getCid()){
							if(expressionData.aExpCategoryList.get(i).getCateSyncFlag().equals("synced")){
								expressionData.aExpCategoryList.get(i).setCname(msgXml.aExpCategoryList.get(j).getCname());
							}
							if(expressionData.aExpCategoryList.get(i).getCateSyncFlag().equals("modified")){
								expressionData.aExpCategoryList.get(i).setCateSyncFlag("synced");
							}
							break;
						}
					}
					removeList.clear();
					addList.clear();
					replaceEid.clear();
					int localContentCount = expressionData.aExpCategoryList.get(i).cExpContentList.size();
					// Each local item is matched against the server item with the same eid in the
					// same category index. A synced item takes the server text and a modified one
					// keeps the local text. A delete item is removed when its text still matches
					// the server's; otherwise it is revived with the server text. A new item is
					// kept, but the server item with that eid is also added and the local one is
					// renumbered.
					for(int j=0; j<localContentCount; j++){
						long tmpEid = expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid();
						boolean notFound = true;
						for(int k=0; k<msgXml.aExpCategoryList.get(i).cExpContentList.size(); k++){
							if(tmpEid == msgXml.aExpCategoryList.get(i).cExpContentList.get(k).getEid()){
								String localSyncFlag = expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag();
								notFound = false;
								if(localSyncFlag.equals("synced")){
									expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setContent(msgXml.aExpCategoryList.get(i).cExpContentList.get(k).getContent());
								} 
								if(localSyncFlag.equals("modified")){
									expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("synced");
								}
								if(localSyncFlag.equals("delete")){
									String localContent = expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getContent();
									String serverContent = msgXml.aExpCategoryList.get(i).cExpContentList.get(k).getContent();
									if(localContent.equals(serverContent)){
										removeList.add(j);
									}else{
										expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setContent(msgXml.aExpCategoryList.get(i).cExpContentList.get(k).getContent());
										expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("synced");
									}
								}
								if(localSyncFlag.equals("new")){
									expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("synced");
									// The server item is queued here because the check below still
									// sees the local item's old eid and would treat the server
									// item as already present.
									addList.add(k);
									replaceEid.add(j);
								}
								break;
							}
						}
						// Local items the server lacks: synced ones are removed as deleted
						// elsewhere, delete ones are removed, and modified ones are kept. New ones
						// are kept and are renumbered only when their eid is not above the current
						// largest. Example: with a largest of 20, a new item with eid 25 keeps 25
						// and raises the largest to 25.
						if(notFound){
							if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag().equals("synced")){
								removeList.add(j);
							}
							if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag().equals("modified")){
								expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("synced");
							}
							if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag().equals("delete")){
								removeList.add(j);
							}
							if(expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getSyncFlag().equals("new")){
								expressionData.aExpCategoryList.get(i).cExpContentList.get(j).setSyncFlag("synced");
								long currentEid = expressionData.aExpCategoryList.get(i).cExpContentList.get(j).getEid();
								if(currentEid<=currentLargestEid){
									replaceEid.add(j);
								}else{
									currentLargestEid = currentEid;
								}
							}
						}
					}
					// Server items whose eid is absent from the local category are queued to be
					// appended.
					for(int j=0; j<msgXml.aExpCategoryList.get(i).cExpContentList.size(); j++){
						long xmlEid = msgXml.aExpCategoryList.get(i).cExpContentList.get(j).getEid();
						boolean notFound = true;
						for(int k=0; k<expressionData.aExpCategoryList.get(i).cExpContentList.size(); k++){
							long modEid = expressionData.aExpCategoryList.get(i).cExpContentList.get(k).getEid();
							if(xmlEid == modEid){
								notFound = false;
								break;
							}
						}
						if(notFound){
							addList.add(j);
						}
					}
					// Renumbering runs after all comparisons, so the eid checks above still see
					// the original values. Example: a largest of 20 and two queued items give eids
					// 21 and 22.
					for(Integer v:replaceEid){
						currentLargestEid++;
						expressionData.aExpCategoryList.get(i).cExpContentList.get(v.intValue()).setEid(currentLargestEid);
					}
					int cc = 0;
					// Removal runs before appending, so the indices in removeList still point at
					// the original items; renumbering changes no positions.
					for(Integer v:removeList){
						expressionData.aExpCategoryList.get(i).cExpContentList.remove(v.intValue()-cc);
						cc++;
					}
					// Queued server items are appended to the end of the local category as synced
					// copies carrying the server's eid and text.
					for(Integer v:addList){
						newContent = new expAllType.expContent();
						newContent.setEid(msgXml.aExpCategoryList.get(i).cExpContentList.get(v.intValue()).getEid());
						newContent.setContent(msgXml.aExpCategoryList.get(i).cExpContentList.get(v.intValue()).getContent());
						newContent.setSyncFlag("synced");
						expressionData.aExpCategoryList.get(i).cExpContentList.add(newContent);
					}
				}
			}
		}
	}
	
	/**
	 * Sends expressionData to the server as XML in a form-encoded POST body built by
	 * protocol.buildUploadBody. The reply is read as a number: -104 returns -104, -101 returns 1,
	 * and a value above the local version becomes the new version and both local files are
	 * rewritten. Any other value returns 0 without saving, and a missing entity or an exception
	 * returns 1.
	 */
	private int uploadCommonWords(){
		int ret = 0;
		String xmlString = writeExpressionXml(expressionData, null, "server"); 
		if(transport != null){
			transport.reset();
		}
		if(useProxy){
			// The app's version name is sent as the V query parameter.
			transport.configure("http://config.example/commonwords/upload_cwords?V="+SettingsManager.getInstance().getSoftVersionName(), userName, port);
		}else{
			transport.setUrl("http://config.example/commonwords/upload_cwords?V="+SettingsManager.getInstance().getSoftVersionName());
		}
		try{
			Header[] headers = {new BasicHeader("Content-type","application/x-www-form-urlencoded")};
			byte[] data = protocol.buildUploadBody(xmlString);
			ByteArrayEntity byteData = new ByteArrayEntity(data);
			HttpEntity entity = transport.request("POST", 1, headers, byteData);
			if(entity!=null){
				byte[] postData = null;
				postData = EntityUtils.toByteArray(entity);
				String postString = new String(postData);
				long uploadRetLong = CommonWordsClient.parseLongResult(postString);
				if(uploadRetLong == -104){
					ret = -104;
				}else if(uploadRetLong == -101){
					ret = 1;
				}else if(uploadRetLong > expressionData.getVersion()){
					expressionData.setVersion(uploadRetLong);
					if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
						modifiedFilePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + expressionPath;
					}else{
						modifiedFilePath = context8.getApplicationInfo().dataDir + expressionPath;
					}
					writeExpressionXmlFile(new File(modifiedFilePath), expressionData);
					if(StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()){
						modifiedDataPath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + this.modifiedPath;
					}else{
						modifiedDataPath = context8.getApplicationInfo().dataDir + this.modifiedPath;
					}
					writeObjectFile(new File(modifiedDataPath), expressionData);
				}
			}else{
				ret = 1;
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = 1;
		}
		return ret;
	}
	
	/**
	 * Asks the server for a version number, with type "getver" for phrases or "getpushver" for
	 * recommendations. Returns -101 when no URL is available, there is no entity or the request
	 * fails; otherwise returns the number parsed from the first line of the reply.
	 */
	private long fetchVersion(String type){
		long serverVersion = -101;
		String url = protocol.getCommonWordsUrl(type);
		if(url !=null){
			if(transport != null){
				transport.reset();
			}
			if(useProxy){
				transport.configure(url, userName, port);
			} else {
				transport.setUrl(url);
			}
			try{
				HttpEntity entity = transport.request("GET", 1, null, null);
				if(entity != null){
					byte[] data=null;
					data = EntityUtils.toByteArray(entity);
					String dataString = new String(data);
					serverVersion = CommonWordsClient.parseFirstLineLong(dataString);
				}
			}catch(ConnectionException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return serverVersion;
	}
	
	/**
	 * Creates the empty rec.dat marker, along with its directory, if it is absent; hasRecFile then
	 * returns true until clearRecommendCache deletes it.
	 */
	public final void saveRecFile(){
		String recFilePath;
		if(StorageUtils.isSdcardMounted()){
			recFilePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + recPath;
		}else{
			recFilePath = context8.getApplicationInfo().dataDir + recPath;
		}
		File file = new File(recFilePath);
		if(!file.exists()){
        	File bFile = file.getParentFile();
            if (bFile != null && !bFile.exists()) {
            	bFile.mkdirs();
            }   
            try{
            	file.createNewFile();
            }catch(IOException e){
            	e.printStackTrace();
            }
		}
	}
	
	/**
	 * True when the rec.dat marker exists at the mount-based path.
	 */
	public final boolean hasRecFile(){
		String recFilePath;
		if(StorageUtils.isSdcardMounted()){
			recFilePath = StorageUtils.getSdcardPath() + context8.getString(R.string.sdcard_data_path) + recPath;
		}else{
			recFilePath = context8.getApplicationInfo().dataDir + recPath;
		}
		File file = new File(recFilePath);
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
	//=========================================
	//                 定义任务
	//=========================================
	@Override
	public final void run() {
		// message.what carries the result code, and message.obj carries a bundle with "option" set
		// to mode. In mode 108, what holds the phrase sync code, while the recommendation code
		// goes into "showrecommend" and the showRecommend field; in mode 111 the recommendation
		// code fills both. Other modes post the bundle without running any sync.
		message = obtainMessage();
		if(message != null){
			Bundle bundles = new Bundle();
			ArrayList<String> reData = new ArrayList<String>();
			bundles.putInt("option", mode);
			switch(mode){
			case 108:{
				int syncRet = syncVersion();
				message.what = syncRet;
				showRecommend = syncPushVersion();
				bundles.putInt("showrecommend", showRecommend);
				break;
			}
			case 111:{
				message.what = syncPushVersion();
				bundles.putInt("showrecommend", message.what);
				break;
			}
			default:{
				break;
			}
			}
			message.obj = bundles;
			postMessage(message);
		}
	}

	/**
	 * True when the category at index pos0 holds an item whose text exactly equals content; pos0
	 * must be a valid index and content non-null.
	 */
	private static boolean containsContent(expAllType.expAll aExpAll, int pos0, String content){
		boolean included = false;
		int mSize = aExpAll.aExpCategoryList.get(pos0).cExpContentList.size();
		for(int i=0; i<mSize; i++){
			String tmp = aExpAll.aExpCategoryList.get(pos0).cExpContentList.get(i).getContent();
			if(content.equals(tmp)){
				included = true;
				break;
			}
		}
		return included;
	}
	
	/**
	 * When no first merge is pending, deletes the local XML and snapshot and turns first merge on,
	 * so the next sync joins the local data with the server copy instead of resolving by eid. The
	 * stored account ID is cleared in every case.
	 */
	public final void resetSyncState(){
		SettingsManager st = SettingsManager.getInstance();
		boolean needFristMerge = st.isNeedFirstMerge();
		if(!needFristMerge){
			deleteCachedFiles();
			saveSyncFlag(true);
		}
		st.clearForSwitch();
	}
	
	/**
	 * Deletes the files at the paths this instance last computed, leaving the in-memory
	 * expressionData as it is.
	 */
	private void deleteCachedFiles(){
		if(modifiedFilePath != null && modifiedFilePath.length()>0){
			File tmpFile = new File(modifiedFilePath);
			if(tmpFile.exists()){
				tmpFile.delete();
			}
		}
		if(modifiedDataPath != null && modifiedDataPath.length()>0){
			File tmpFile = new File(modifiedDataPath);
			if(tmpFile.exists()){
				tmpFile.delete();
			}
		}
	}
	
	/**
	 * Stores the first-merge setting and then reinitializes the dictionary categories through
	 * SettingsManager.
	 */
	private static void saveSyncFlag(boolean needFristMerge){
		SettingsManager st = SettingsManager.getInstance();
		st.setNeedFirstMerge(needFristMerge);
		st.initDictCategories();
	}
}
