/*
 * Keeps a user's phrases, grouped into categories, in an in-memory expAll tree backed by an XML
 * file and a Java-serialized cache. It also keeps a separate recommended-phrase list, and both are
 * synchronised with a server by version number. The constructor loads the tree, seeding the XML
 * from an asset when absent and letting the serialized cache override it, and then loads the
 * recommend list. The public edit methods change the tree and tag entries "new", "modified",
 * "delete" or "synced", and saveExpressions writes it to the cache. A caller picks a sync with
 * requestSync or requestRecommendSync, then run compares versions, downloads, merges, uploads and
 * dispatches the result codes in a message.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.model.SyncGroup;
import com.tencent.qqpinyin.model.SyncItem;
import com.tencent.qqpinyin.model.SyncSnapshot;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.CommonWordsApi;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.expAllType.expAll;
import com.tencent.qqpinyin.task.expAllType.expCategory;
import com.tencent.qqpinyin.task.expAllType.expContent;
import com.tencent.qqpinyin.task.expAllType.expRecommend;
import com.tencent.qqpinyin.task.expAllType.sequence;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Works as a chainable task: requestSync or requestRecommendSync set operation and return this,
 * and run acts on that value. Each file path is rebuilt on use: under the external data directory
 * when storage is available and roomy, otherwise under the app data directory.
 */
public class UsefulExpressionTask extends BaseTask {
	private final String tag = "UsefulExpressionTask";
	private Context appContext = null;
	private CommonWordsApi protocol = null;
	private HttpTransport transport = null;
	/**
	 * account and useAuth are set together by loadCredentials; while useAuth is false every
	 * request uses a bare URL and account stays empty.
	 */
	private String account = "";
	private String secret = "";
	private int port = 80;
	private boolean useAuth;
	private final String expressionRelPath = "/expression.xml";
	private final String expressionFileName = "expression.xml";
	private final String recommendFileName = "recommend.xml";
	private String expressionFilePath;
	private String modifiedFilePath;
	private final String modifiedRelPath = "/modified.dat";
	private final String sequenceRelPath = "/sequence.dat";
	private final String recommendRelPath = "/recommend.xml";
	private final String recFlagRelPath = "/rec.dat";
	/**
	 * 80 * 1024 = 81920 bytes; addContent refuses new entries once modified.dat is larger than
	 * this.
	 */
	private final int sizeThreshold = 80 * 1024;
	/**
	 * Set to 108 by requestSync and 111 by requestRecommendSync; run switches on it, and any other
	 * value, including the initial 0, makes run send only the option.
	 */
	private int operation = 0;
	private String pendingText = "";
	private String pendingNote = "";
	/**
	 * The tree every edit and sync method works on; resetExpressions, applyServerExpressions and
	 * the rollback in syncExpressions replace it as a whole, so references held elsewhere can go
	 * stale.
	 */
	private expAll expressions = null;
	private sequence sequence = new sequence();
	private expRecommend recommend = null;
	/**
	 * Recommend list parsed from the bundled asset; loadRecommendFile uses it instead of the
	 * stored file when the asset's version is higher or the file cannot be parsed.
	 */
	private expRecommend latestRecommend = null;
	/**
	 * Last code from syncRecommend during a full sync; getCategoriesBundle reports it next to the
	 * category list.
	 */
	private int showRecommend;
	/**
	 * Raw asset text as last read by loadDefaultRecommend, with line breaks removed.
	 */
	private String recommendXml = "";
	/**
	 * Scratch holders: mergeWithServer builds each appended server entry in contentToAdd and
	 * appendContent builds its new entry in newEntry; neither field is read elsewhere.
	 */
	private expContent contentToAdd = null;
	private expContent newEntry = null;
	/**
	 * Class names, besides those in the packages of expAll and SyncSnapshot, that openCacheStream
	 * lets the cache stream resolve; "[Ljava.lang.Object;" is the JVM name of Object[], so arrays
	 * of other element types are refused.
	 */
	private static final List<String> CACHE_JDK_CLASSES = Arrays.asList(
			"java.lang.String", "java.lang.Number", "java.lang.Long",
			"java.lang.Integer", "java.lang.Boolean", "java.lang.Enum",
			"java.util.ArrayList", "java.util.LinkedList", "java.util.Vector",
			"[Ljava.lang.Object;");

	/**
	 * Order matters: credentials come first so any later request has them, and the tree is loaded
	 * before checkAccountChange because loading sets expressionFilePath and modifiedFilePath, the
	 * paths deleteModifiedFiles removes on an account switch. The in-memory tree keeps the old
	 * data until the next resetExpressions. The recommend list is loaded last, filling recommend
	 * and latestRecommend from the stored file and the asset.
	 */
	public UsefulExpressionTask(Context context, Handler handler) {
		super(context, handler);
		appContext = context;
		if (context != null) {
			protocol = new CommonWordsApi(context);
			transport = new HttpTransport();
			loadCredentials();
		}
		resetExpressions();
		checkAccountChange();
		recommend = new expRecommend();
		latestRecommend = new expRecommend();
		loadRecommendFile(recommendRelPath);
	}

	/**
	 * Drops the current tree and reloads it from expression.xml and modified.dat, so unsaved
	 * in-memory edits are lost; call saveExpressions first to keep them.
	 */
	public void resetExpressions() {
		expressions = new expAll();
		loadExpressionFile(expressionRelPath);
	}

	/**
	 * Re-reads recommend.xml, for example after a sync has rewritten it; the asset copy still wins
	 * when its version is higher.
	 */
	public void loadRecommend() {
		loadRecommendFile(recommendRelPath);
	}

	/**
	 * The "list" entry holds one bundle per category with "cid" and "cname"; both "list" and
	 * "showrecommend" are left out when there are no categories, so callers then get an empty
	 * bundle.
	 */
	public Bundle getCategoriesBundle() {
		Bundle result = new Bundle();
		ArrayList<String> returnedList = new ArrayList<String>();
		ArrayList<Bundle> bundledList = buildCategoryList();
		if (bundledList.size() > 0) {
			result.putParcelableArrayList("list", bundledList);
			result.putInt("showrecommend", showRecommend);
		}
		return result;
	}

	/**
	 * Returns 0 when a category with that cid was renamed and flagged "modified", -1 otherwise;
	 * the change lives only in memory until saveExpressions.
	 */
	public int renameCategory(int categoryId, String newName) {
		boolean success = setCategoryName(categoryId, newName);
		return success ? 0 : -1;
	}

	/**
	 * "list" is always present, empty when the cid is unknown; entries flagged "delete" are
	 * hidden, though they stay in the tree until a sync removes them.
	 */
	public Bundle getContentsBundle(int categoryId) {
		Bundle result = new Bundle();
		ArrayList<String> returnedList = new ArrayList<String>();
		ArrayList<Bundle> bundledList = buildContentList(categoryId);
		if (bundledList.size() >= 0) {
			result.putParcelableArrayList("list", bundledList);
		}
		return result;
	}

	/**
	 * Returns 0 on success and -1 when the category or id is not found; an entry only moves from
	 * "synced" to "modified", so a "new" one stays new.
	 */
	public int editContent(int categoryId, long contentId, String newContent) {
		boolean success = setContentText(categoryId, contentId, newContent);
		return success ? 0 : -1;
	}
	
	/**
	 * The size check comes first: when modified.dat already exceeds 81920 bytes nothing is added
	 * and -2 is returned. Otherwise the result is 0 when the cid exists and -1 when it does not,
	 * and the new entry lives only in memory until saveExpressions.
	 */
	public int addContent(int categoryId, String content) {
		if (isCacheLarge(modifiedRelPath) == true) {
			return -2;
		}
		
		boolean success = appendContent(categoryId, content);
		return success ? 0 : -1;
	}

	/**
	 * Returns 0 when both ids were found in the category at different positions, -1 otherwise,
	 * including when fromId equals toId.
	 */
	public int moveContent(int categoryId, long fromId, long toId) {
		boolean success = moveContentWithin(categoryId, fromId, toId);
		return success ? 0 : -1;
	}

	/**
	 * Entries are only flagged "delete" here and the next sync removes them; 0 when at least one
	 * id matched.
	 */
	public int deleteContents(int categoryId, ArrayList<Long> contentIds) {
		boolean success = markContentsDeleted(categoryId, contentIds);
		return success ? 0 : -1;
	}

	/**
	 * Returns this so a caller can chain into running the task; run then syncs the phrases first
	 * and the recommend list second.
	 */
	public UsefulExpressionTask requestSync() {
		operation = 108;
		return this;
	}

	/**
	 * Reading the texts removes the rec.dat flag file as a side effect, so hasRecFlagFile reports
	 * false afterwards.
	 */
	public ArrayList<String> getRecommendTexts() {
		deleteRecFlagFile();
		return collectRecommendTexts();
	}

	/**
	 * Makes run sync only the recommend list; its code is sent both as message.what and as
	 * "showrecommend".
	 */
	public UsefulExpressionTask requestRecommendSync() {
		operation = 111;
		return this;
	}

	/**
	 * Writes the whole tree, sync flags and "delete" entries included, to modified.dat with Java
	 * serialization; expression.xml is untouched. Also records the path in modifiedFilePath for
	 * deleteModifiedFiles. Returns 0 on success and -1 on failure.
	 */
	public int saveExpressions() {
		if (StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()) {
			modifiedFilePath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path)
					+ modifiedRelPath;
		} else {
			modifiedFilePath = FileUtils.getAppDataDir(appContext)
					+ modifiedRelPath;
		}
		boolean success = saveModifiedExpressions(new File(modifiedFilePath),
				expressions);
		return success ? 0 : -1;
	}

	/**
	 * With "local" the XML goes straight into fos and the returned string is empty, since
	 * strWriter receives nothing; any other mode writes into strWriter and returns the text. Sync
	 * flags are not written, so only version, cid, cname, tid and content survive, as in
	 * <list><version>3</version><cate><cid>1</cid><cname>x</cname><txt><tid>5</tid><content>hi</content></txt></cate></list>.
	 * Returns null when serialization throws.
	 */
	private String serializeExpressions(expAll root, FileOutputStream fos,
			String serverOrLocal) {
		String outputStr = "";
		try {
			StringWriter strWriter = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			if (serverOrLocal.equals("local") == true) {
				serializer.setOutput(fos, "utf-8");
			} else {
				serializer.setOutput(strWriter);
			}

			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "list");

			serializer.startTag(null, "version");
			serializer.text(String.valueOf(root.getVersion()));
			serializer.endTag(null, "version");

			for (expCategory category : root.aExpCategoryList) {
				serializer.startTag(null, "cate");

				serializer.startTag(null, "cid");
				serializer.text(String.valueOf(category.getCid()));
				serializer.endTag(null, "cid");

				serializer.startTag(null, "cname");
				serializer.text(category.getCname());
				serializer.endTag(null, "cname");

				for (expContent content : category.cExpContentList) {
					serializer.startTag(null, "txt");

					serializer.startTag(null, "tid");
					serializer.text(String.valueOf(content.getEid()));
					serializer.endTag(null, "tid");

					serializer.startTag(null, "content");
					serializer.text(content.getContent());
					serializer.endTag(null, "content");

					serializer.endTag(null, "txt");
				}

				serializer.endTag(null, "cate");
			}

			serializer.endTag(null, "list");
			serializer.endDocument();
			// Pushes buffered output into fos, which writeExpressionXml closes right after this
			// returns.
			if (serverOrLocal.equals("local") == true) {
				serializer.flush();
			}
			outputStr = strWriter.toString();
		} catch (Exception e) {
			e.printStackTrace();
			outputStr = null;
		}

		return outputStr;
	}

	/**
	 * Returns false only when the stored file exists but does not parse; recommend then falls back
	 * to the asset copy, which is also used when no file exists or when the asset's version is
	 * higher. latestRecommend is reloaded from the asset on every call.
	 */
	private boolean loadRecommendFile(String relPath) {
		File recommendFile = null;
		String recFilePath = "";

		if (StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()) {
			recFilePath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path) + relPath;
		} else {
			recFilePath = FileUtils.getAppDataDir(appContext) + relPath;
		}

		latestRecommend = loadDefaultRecommend();
		recommendFile = new File(recFilePath);
		boolean b = true;
		if (recommendFile.exists()) {
			recommend = parseRecommendFile(recommendFile);
			if (latestRecommend != null
					&& recommend != null
					&& latestRecommend.getVersion() > recommend.getVersion()) {
				recommend = latestRecommend;
			}
			if (recommend == null) {
				recommend = latestRecommend;
				b = false;
			}
		} else {
			recommend = latestRecommend;
		}

		return b;
	}

	/**
	 * Seeds expression.xml from the bundled asset when it does not exist, makes sure a .nomedia
	 * file exists in the external data directory, then parses the file. When the result has
	 * exactly one category, the txt_bless category is added and saved to modified.dat. Returns
	 * false only when parsing gave null, and sets expressionFilePath as a side effect.
	 */
	private boolean loadExpressionFile(String relPath) {
		boolean b = true;
		File expressionFile = null;
		String noMediaPath = "";

		if (StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()) {
			noMediaPath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path)
					+ "/.nomedia";
			expressionFilePath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path) + relPath;
		} else {
			noMediaPath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path)
					+ "/.nomedia";
			expressionFilePath = FileUtils.getAppDataDir(appContext) + relPath;
		}
		expressionFile = new File(expressionFilePath);
		// A missing file is created from the asset, so a first start has the default categories on
		// disk before parsing.
		if (!expressionFile.exists()) {
			expAll defaultExpressions = new expAll();
			File parent = expressionFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			defaultExpressions = loadDefaultExpressions();
			writeExpressionXml(expressionFile, defaultExpressions);
		}
		// 创建.nomedia文件
		File nomedia = new File(noMediaPath);
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// parseExpressionFile has already applied modified.dat and folded the categories, so one
		// category here means the tree has no txt_bless category, for example after a merge that
		// found none.
		expressions = parseExpressionFile(expressionFile);
		if (expressions != null
				&& CollectionUtils.sizeOf(expressions.aExpCategoryList) == 1) {
			addBlessCategoryAndSave();
		}

		if (expressions == null) {
			b = false;
		}

		return b;
	}

	/**
	 * 给expressions添加祝福语category
	 */
	private void addBlessCategoryAndSave() {
		expCategory blessCategory = new expCategory();
		// cid 2 sits beside the folded category's cid 1; the "new" flag makes hasUnsyncedChanges
		// report it, and saveExpressions puts it into modified.dat so later loads see two
		// categories.
		blessCategory.setCid(2);
		blessCategory.setCname(appContext.getString(R.string.txt_bless));
		blessCategory.setCateSyncFlag("new");
		expressions.aExpCategoryList.add(blessCategory);
		saveExpressions();
	}

	/**
	 * 给root添加祝福语category
	 * 
	 * @param root
	 */
	private expAll addBlessCategory(expAll root) {
		// Same as addBlessCategoryAndSave but on the given tree and without saving;
		// mergeWithServer uses it so a one-category server tree gains a second slot at index 1.
		expCategory blessCategory = new expCategory();
		blessCategory.setCid(2);
		blessCategory.setCname(appContext.getString(R.string.txt_bless));
		blessCategory.setCateSyncFlag("new");
		root.aExpCategoryList.add(blessCategory);
		return root;
	}

	/**
	 * Null when the file is missing, cannot be opened or fails to parse; otherwise the stream goes
	 * to parseRecommendXml.
	 */
	private expRecommend parseRecommendFile(File inputFile) {
		expRecommend root = new expRecommend();
		if (!inputFile.exists()) {
			root = null;
			return root;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inputFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			root = null;
			return root;
		}

		root = parseRecommendXml(fis, "", true);

		return root;
	}

	/**
	 * Steps run in order: parse the XML, let modified.dat replace the result if it loads, then
	 * fold the categories. More than one category become cid 1 plus the txt_bless one, a single
	 * category gets its name reset to the fixed default name, and an empty tree is replaced by the
	 * asset defaults. Example: [cid 1 with 3 entries, cid 3 with 2 entries, txt_bless] becomes
	 * [cid 1 with 5 entries, txt_bless].
	 */
	private expAll parseExpressionFile(File inputFile) {
		expAll root = new expAll();
		if (!inputFile.exists()) {
			root = null;
			return root;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inputFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			root = null;
			return root;
		}

		root = parseExpressionXml(fis, "", true);
		root = loadModifiedExpressions(root);
		if (root.aExpCategoryList.size() > 1) {
			root = mergeBlessCategory(root);
		} else if (root.aExpCategoryList.size() == 0) {
		} else if (!root.aExpCategoryList.get(0).getCname().equals("常用语")) {// 用户把名字改变了
			root.aExpCategoryList.get(0).setCname("常用语");
		}
		// Also covers an XML file and a cache that both came out empty, such as a file holding no
		// <cate> elements.
		if (root == null || root.aExpCategoryList == null
				|| root.aExpCategoryList.size() < 1) {
			root = loadDefaultExpressions();
		}
		return root;

	}

	/**
	 * 将旧版本缓存中的SyncSnapshot转化成expAll格式
	 */
	private expAll convertLegacy(SyncSnapshot oldSnap) {
		expAll result = new expAll();
		result.setVersion(oldSnap.getVersion());
		for (SyncGroup oldGroup : oldSnap.groups) {
			expCategory newCategory = new expCategory();
			// Fields map as follows: category id from the group's getState, entry id from the
			// item's getTimestamp, entry text from the item's getPath; sync flags copy over
			// unchanged.
			newCategory.setCid(oldGroup.getState());
			newCategory.setCname(oldGroup.getName());
			newCategory.setCateSyncFlag(oldGroup.getSyncStatus());
			for (SyncItem oldItem : oldGroup.items) {
				expContent newContent = new expContent();
				newContent.setEid(oldItem.getTimestamp());
				newContent.setContent(oldItem.getPath());
				newContent.setSyncFlag(oldItem.getSyncStatus());
				newCategory.cExpContentList.add(newContent);
			}
			result.aExpCategoryList.add(newCategory);
		}

		return result;
	}

	/**
	 * 将除祝福语以外的所有category合并到常用语Category中，祝福语category保持独立。
	 */
	private expAll mergeBlessCategory(expAll all) {
		expAll allNew = new expAll();
		expCategory usualCategory = new expCategory();// 这里常用语都在usualCategory中

		expCategory blessCategory = null;

		allNew.setVersion(all.getVersion());
		for (int i = 0; i < all.aExpCategoryList.size(); i++) {
			// The category is recognised by its name matching R.string.txt_bless, so a renamed one
			// is folded in with the rest; when several match, only the last one is kept.
			if (all.aExpCategoryList.get(i).getCname()
					.equals(appContext.getString(R.string.txt_bless))) {
				blessCategory = all.aExpCategoryList.get(i);
			} else {
				for (int j = 0; j < all.aExpCategoryList.get(i).cExpContentList
						.size(); j++) {
					usualCategory.cExpContentList.add(all.aExpCategoryList
							.get(i).cExpContentList.get(j));
				}
			}
		}
		// Entries keep their ids and flags, so ids from different source categories now share one
		// list.
		usualCategory.setCid(1);
		usualCategory.setCname("常用语");
		// "modified" marks the folded category as pending, so hasUnsyncedChanges reports it and
		// mergeWithServer sets it back to "synced" after a sync; the txt_bless category keeps its
		// own flag.
		usualCategory
				.setCateSyncFlag("modified");
		allNew.aExpCategoryList.add(usualCategory);
		if (blessCategory != null) {
			allNew.aExpCategoryList.add(blessCategory);
		}
		return allNew;
	}

	/**
	 * 尝试以对象序列化的方式加载已修改文件：如果文件不存在，直接返回原对象；
	 * 如果文件存在并能以expAll载入，则返回加载后的对象；
	 * 如果不能以expAll载入，则按旧格式SyncSnapshot载入并转换。
	 */
	private expAll loadModifiedExpressions(expAll originExAll) {
		expAll result = originExAll;
		try {
			File file = null;
			if (StorageUtil.isStorageAvailable()
					&& StorageUtil.hasEnoughSpace()) {
				// Also stores the path in modifiedFilePath, which deleteModifiedFiles relies on
				// later.
				modifiedFilePath = StorageUtil.getStorageRoot()
						+ appContext.getString(R.string.sdcard_data_path)
						+ "/modified.dat";
			} else {
				modifiedFilePath = FileUtils.getAppDataDir(appContext)
						+ "/modified.dat";
			}
			file = new File(modifiedFilePath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// Opened through openCacheStream, so only the permitted classes are resolved while
				// reading.
				@SuppressWarnings("resource")
				ObjectInputStream ois = openCacheStream(fis);
				try {
					// The first attempt reads an expAll. A wrong type, unknown class, primitive
					// data or any IOException, including an InvalidClassException from
					// openCacheStream, reopens the file from the start and reads it as a
					// SyncSnapshot, converted by convertLegacy.
					expAll readAll = (expAll) ois.readObject();
					result = readAll;
				} catch (ClassCastException cce) {
					ois.close();
					fis.close();
					fis = new FileInputStream(file);
					ois = openCacheStream(fis);
					SyncSnapshot oldSnap = (SyncSnapshot) ois.readObject();
					result = convertLegacy(oldSnap);
				} catch (ClassNotFoundException e) {
					ois.close();
					fis.close();
					fis = new FileInputStream(file);
					ois = openCacheStream(fis);
					SyncSnapshot oldSnap = (SyncSnapshot) ois.readObject();
					result = convertLegacy(oldSnap);
				} catch (OptionalDataException e) {
					ois.close();
					fis.close();
					fis = new FileInputStream(file);
					ois = openCacheStream(fis);
					SyncSnapshot oldSnap = (SyncSnapshot) ois.readObject();
					result = convertLegacy(oldSnap);
				} catch (IOException e) {
					ois.close();
					fis.close();
					fis = new FileInputStream(file);
					ois = openCacheStream(fis);
					SyncSnapshot oldSnap = (SyncSnapshot) ois.readObject();
					result = convertLegacy(oldSnap);
				} finally {
					ois.close();
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * resolveClass accepts only names starting with the package prefix of expAll or of
	 * SyncSnapshot, or listed in CACHE_JDK_CLASSES; anything else throws InvalidClassException
	 * before a class is loaded. Example: a class in expAll's package passes, while
	 * "java.util.HashMap" is refused.
	 */
	private ObjectInputStream openCacheStream(FileInputStream fis)
			throws IOException {
		return new ObjectInputStream(fis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.startsWith(packagePrefix(expAll.class))
						&& !name.startsWith(packagePrefix(SyncSnapshot.class))
						&& !CACHE_JDK_CLASSES.contains(name)) {
					throw new InvalidClassException(name, "unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Keeps the trailing dot, e.g. "a.b.C" gives "a.b.", so a sibling package such as "a.bc" does
	 * not pass the startsWith check.
	 */
	private static String packagePrefix(Class<?> cls) {
		String name = cls.getName();
		return name.substring(0, name.lastIndexOf('.') + 1);
	}

	/**
	 * Reads a flat list of tags and ignores any before <list> creates the root; each <content>
	 * text is appended in document order. The <version> text is parsed only to check that it is a
	 * number, while the version stored comes from SettingsManager's recommend version. Any
	 * exception, including a non-numeric version, makes the result null.
	 */
	private expRecommend parseRecommendXml(FileInputStream fis, String xml,
			boolean isFileStream) {
		expRecommend root = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// Reads either the file stream, as UTF-8, or the given string; the other argument is
			// unused.
			if (isFileStream)
				parser.setInput(fis, "utf-8");
			else
				parser.setInput(new StringReader(xml));
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("list".equals(parser.getName())) {
						root = new expRecommend();
					} else if ("version".equals(parser.getName())) {
						if (root != null) {
							Long version = Long.valueOf(parser.nextText());
							root.setVersion(SettingsManager.getInstance()
									.getRecommendVersion());
						}
					} else if ("starttime".equals(parser.getName())) {
						if (root != null) {
							root.setStartTime(parser.nextText());
						}
					} else if ("endtime".equals(parser.getName())) {
						if (root != null) {
							root.setEndTime(parser.nextText());
						}
					} else if ("cname".equals(parser.getName())) {
						if (root != null) {
							root.setCname(parser.nextText());
						}
					} else if ("titlepicpath".equals(parser.getName())) {
						if (root != null) {
							root.setTitlePicPath(parser.nextText());
						}
					} else if ("secondpicpath".equals(parser.getName())) {
						if (root != null) {
							root.setSecondPicPath(parser.nextText());
						}
					} else if ("titlepicname".equals(parser.getName())) {
						if (root != null) {
							root.setTitlePicName(parser.nextText());
						}
					} else if ("secondpicname".equals(parser.getName())) {
						if (root != null) {
							root.setSecondePicName(parser.nextText());
						}
					} else if ("content".equals(parser.getName())) {
						if (root != null) {
							root.cExpRecommendList.add(parser.nextText());
						}
					}
					break;

				case XmlPullParser.END_TAG:
					break;
				}

				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			root = null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			root = null;
		} catch (IOException e) {
			e.printStackTrace();
			root = null;
		} catch (Exception e) {
			e.printStackTrace();
			root = null;
		}

		return root;
	}

	/**
	 * Builds two levels: a <cate> start opens currentExpCategory, a <txt> start opens
	 * currentExpContent, and the matching end tags attach each to its parent and clear the slot.
	 * <syncflag> is read when present, though serializeExpressions never writes it. Parse and
	 * number errors are printed, and the tree built so far is returned, never null. Example:
	 * <cate><cid>1</cid><txt><tid>5</tid><content>hi</content></txt></cate> gives one category cid
	 * 1 holding entry 5 "hi".
	 */
	private expAll parseExpressionXml(FileInputStream fis, String xml,
			boolean isFileStream) {
		expAll root = new expAll();
		XmlPullParser parser = Xml.newPullParser();
		expCategory currentExpCategory = null;
		expContent currentExpContent = null;

		try {
			if (isFileStream)
				parser.setInput(fis, "utf-8");
			else
				parser.setInput(new StringReader(xml));
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A new <list> starts a fresh root, discarding anything read before it.
					if ("list".equals(parser.getName())) {
						root = new expAll();
					} else if ("version".equals(parser.getName())) {
						if (root != null) {
							Long version = Long.valueOf(parser.nextText());
							root.setVersion(version);
						}
					} else if ("cate".equals(parser.getName())) {
						if (root != null) {
							currentExpCategory = new expCategory();
						}
					} else if ("cid".equals(parser.getName())) {
						if (currentExpCategory != null) {
							int cid = Integer.valueOf(parser.nextText());
							currentExpCategory.setCid(cid);
						}
					} else if ("cname".equals(parser.getName())) {
						if (currentExpCategory != null) {
							currentExpCategory.setCname(parser.nextText());
						}
					} else if ("txt".equals(parser.getName())) {
						if (root != null) {
							currentExpContent = new expContent();
						}
					} else if ("tid".equals(parser.getName())) {
						if (currentExpContent != null) {
							Long contentTid = Long.valueOf(parser.nextText());
							currentExpContent.setEid(contentTid);
						}
					} else if ("content".equals(parser.getName())) {
						if (currentExpContent != null) {
							currentExpContent.setContent(parser.nextText());
						}
					} else if ("syncflag".equals(parser.getName())) {
						if (currentExpContent != null) {
							currentExpContent.setSyncFlag(String
									.valueOf(parser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A <txt> outside any <cate> is not attached.
					if ("txt".equals(parser.getName())) {
						if (currentExpCategory != null) {
							currentExpCategory.cExpContentList
									.add(currentExpContent);
							currentExpContent = null;
						}
					} else if ("cate".equals(parser.getName())) {
						if (root != null) {
							root.aExpCategoryList.add(currentExpCategory);
							currentExpCategory = null;
						}
					}
					break;
				}

				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Overwrites the file under the chosen data directory with the text's bytes in the platform
	 * default charset, creating parent directories first; false on any exception.
	 */
	private boolean writeTextFile(String relPath, String text) {
		boolean b = false;
		try {
			String textPath = "";
			if (StorageUtil.isStorageAvailable()
					&& StorageUtil.hasEnoughSpace()) {
				textPath = StorageUtil.getStorageRoot()
						+ appContext.getString(R.string.sdcard_data_path)
						+ relPath;
			} else {
				textPath = FileUtils.getAppDataDir(appContext) + relPath;
			}
			File file = new File(textPath);
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			byte[] byteText = text.getBytes();
			fos.write(byteText);
			fos.flush();
			fos.close();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}

	/**
	 * Serializes the whole tree into the file, replacing its contents, with parent directories
	 * created first; false on any exception.
	 */
	private boolean saveModifiedExpressions(File modifiedFile, expAll root) {
		boolean b = false;
		try {
			if (!modifiedFile.exists()) {
				File parent = modifiedFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				modifiedFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(modifiedFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(root);
			oos.close();
			fos.close();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}

	/**
	 * The file is rewritten, not appended; serializeExpressions catches its own errors, so the
	 * result reflects only opening and closing the stream.
	 */
	private boolean writeExpressionXml(File expressionFile, expAll root) {
		boolean b = false;
		try {
			if (!expressionFile.exists()) {
				File parent = expressionFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				expressionFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(expressionFile);
			serializeExpressions(root, fos, "local");
			fos.close();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}

	/**
	 * True only when the file exists and is larger than 81920 bytes, so a file of exactly 81920
	 * bytes still allows additions.
	 */
	private boolean isCacheLarge(String relPath) {
		if (StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()) {
			expressionFilePath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path) + relPath;
		} else {
			expressionFilePath = FileUtils.getAppDataDir(appContext) + relPath;
		}

		File expressionFile = new File(expressionFilePath);
		if (expressionFile.exists()) {
			if (expressionFile.length() > sizeThreshold) {
				return true;
			}
		}

		return false;
	}

	/**
	 * readLine drops line breaks, so the asset text is joined into one string before parsing; a
	 * missing asset leaves the text empty, and parseExpressionXml then returns an empty tree.
	 */
	private expAll loadDefaultExpressions() {
		expAll defaultExpressions = new expAll();
		AssetManager am = appContext.getResources().getAssets();
		String text = "";
		try {
			InputStreamReader inReader = new InputStreamReader(
					am.open(expressionFileName));
			BufferedReader bufReader = new BufferedReader(inReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				text += line;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		defaultExpressions = parseExpressionXml(null, text, false);

		return defaultExpressions;
	}

	/**
	 * Same asset reading as loadDefaultExpressions; the joined text is kept in recommendXml, and
	 * the result is null when it does not parse.
	 */
	private expRecommend loadDefaultRecommend() {
		expRecommend result = new expRecommend();
		AssetManager am = appContext.getResources().getAssets();
		String text = "";
		try {
			InputStreamReader inReader = new InputStreamReader(
					am.open(recommendFileName));
			BufferedReader bufReader = new BufferedReader(inReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				text += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		recommendXml = text;
		result = parseRecommendXml(null, text, false);

		return result;
	}

	/**
	 * 如果分组或单词的同步标志不是"synced",我们就认为其有需要同步给服务器的数据
	 * 
	 * @return 是否有修改需要提交
	 */
	private boolean hasUnsyncedChanges() {
		boolean result = false;
		ForLoop: for (expCategory it0 : expressions.aExpCategoryList) {
			if (!it0.getCateSyncFlag()
					.equals("synced")) {
				result = true;
				break ForLoop;
			}

			// The inner break leaves only this loop, but result stays true from then on, so the
			// answer is unchanged.
			for (expContent it1 : it0.cExpContentList) {
				if (!it1.getSyncFlag().equals(
						"synced")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Deep copy by a serialization round trip, so later changes to the tree do not reach the copy;
	 * null when anything fails.
	 */
	private expAll copyExpressions(expAll root) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(root);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(bos.toByteArray()));
			expAll copy = (expAll) ois.readObject();
			ois.close();
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns -104 as passed on by the server, 65536 when a version check, download or upload
	 * fails, and 0 otherwise, including when nothing needed doing. Local data is written to disk
	 * only when a newer server version is adopted.
	 */
	public int syncExpressions() {
		long serverVersion = fetchVersion("getver");
		// fetchVersion yields -104 or -101 for its failure cases; any other value is a version.
		if (serverVersion == -104L) {
			return -104;
		} else if (serverVersion == -101L) {
			return 65536;
		} else {
			long currentVersion = expressions == null ? 0 : expressions
					.getVersion();
			currentVersion = currentVersion > serverVersion ? 0 : currentVersion;// 本地版本高于服务器版本时按0处理
			// Example: local 7 and server 5 makes currentVersion 0, so the download branch runs;
			// local 5 and server 5 land here, where only pending local edits matter.
			if (currentVersion == serverVersion) {// 本地版本和服务器版本一致
				if (hasUnsyncedChanges()) {// 如果有本地修改，则整理本地数据后上传
					// Taking the copy before mergeWithServer changes flags and drops deleted
					// entries lets a failed upload restore the pending state, so the next sync
					// tries again.
					expAll pending = copyExpressions(expressions);
					// With null input the merge only removes "delete" entries and marks the rest
					// "synced", unless the account-checked flag routes it to
					// applyServerExpressions.
					mergeWithServer(null);
					int uploadResult = uploadExpressions();
					if (uploadResult != 0 && pending != null) {
						expressions = pending;
					}
					if (uploadResult == -104) {
						return -104;
					} else if (uploadResult != 0) {
						return 65536;
					} else {
						return 0;
					}
				}
			} else if (serverVersion > currentVersion) {// 本地版本低于服务器版本，需要拉取最新数据到本地
				// A null download returns 65536 here before the local tree is touched.
				expAll serverExpressions = fetchExpressionsFromServer();
				if (serverExpressions == null) {
					return 65536;
				} else {// 如果有本地修改，则合并服务器数据后上传
					// uploadExpressions saves both files itself when the server answers with a
					// higher version.
					if (hasUnsyncedChanges()) {
						mergeWithServer(serverExpressions);
						int uploadResult = uploadExpressions();
						if (uploadResult == -104) {
							return -104;
						} else if (uploadResult != 0) {
							return 65536;
						}
					} else {// 没有本地修改，直接将合并后的数据存为本地最新数据
						// Without local edits the merged tree takes the server version and is
						// saved to both expression.xml and modified.dat.
						mergeWithServer(serverExpressions);
						expressions.setVersion(serverVersion);
						if (StorageUtil.isStorageAvailable()
								&& StorageUtil.hasEnoughSpace()) {
							expressionFilePath = StorageUtil.getStorageRoot()
									+ appContext
											.getString(R.string.sdcard_data_path)
									+ expressionRelPath;
						} else {
							expressionFilePath = FileUtils
									.getAppDataDir(appContext)
									+ expressionRelPath;
						}

						File expressionFile = new File(expressionFilePath);
						writeExpressionXml(expressionFile, expressions);
						File modifiedFile = null;
						if (StorageUtil.isStorageAvailable()
								&& StorageUtil.hasEnoughSpace()) {
							modifiedFilePath = StorageUtil.getStorageRoot()
									+ appContext
											.getString(R.string.sdcard_data_path)
									+ modifiedRelPath;
						} else {
							modifiedFilePath = FileUtils
									.getAppDataDir(appContext)
									+ modifiedRelPath;
						}

						modifiedFile = new File(modifiedFilePath);
						saveModifiedExpressions(modifiedFile, expressions);
					}
				}
			}

			return 0;
		}
	}

	/**
	 * Returns -104 from the server, 4096 when the version check fails, 256 when the local list is
	 * already current, and 0 after a download. The local version comes from the recommend field as
	 * loadRecommendFile filled it.
	 */
	private int syncRecommend() {
		long serverVersion = fetchVersion("getpushver");
		int result = 0;
		if (serverVersion == -104L) {
			result = -104;
		} else if (serverVersion == -101L) {
			result = 4096;
		} else {
			long currentVersion = recommend == null ? 0 : recommend
					.getVersion();
			if (serverVersion > currentVersion) {
				recommend = fetchRecommendFromServer(serverVersion);
				result = 0;
			} else {
				result = 256;
			}
		}
		return result;
	}

	/**
	 * Empty when there is no tree.
	 */
	private ArrayList<Bundle> buildCategoryList() {
		ArrayList<Bundle> result = new ArrayList<Bundle>();
		if (expressions != null) {
			if (expressions.aExpCategoryList != null) {
				for (expCategory it0 : expressions.aExpCategoryList) {
					Bundle bundle = new Bundle();
					bundle.putInt("cid", it0.getCid());
					bundle.putString("cname", it0.getCname());
					result.add(bundle);
				}
			}
		}
		return result;
	}

	/**
	 * Only the first category with the cid is renamed.
	 */
	private boolean setCategoryName(int catId, String newName) {
		boolean result = false;
		if (expressions != null) {
			if (expressions.aExpCategoryList != null) {
				loop: for (int idx = 0; idx < expressions.aExpCategoryList
						.size(); idx += 1) {
					expCategory cate = expressions.aExpCategoryList.get(idx);
					if (cate.getCid() == catId) {
						expressions.aExpCategoryList.get(idx).setCname(newName);
						expressions.aExpCategoryList.get(idx)
								.setCateSyncFlag(
										"modified");
						result = true;
						break loop;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Collects entries from every category with that cid, in list order.
	 */
	private ArrayList<Bundle> buildContentList(int catId) {
		ArrayList<Bundle> result = new ArrayList<Bundle>();
		if (expressions != null) {
			if (expressions.aExpCategoryList != null) {
				for (expCategory it0 : expressions.aExpCategoryList) {
					if (it0.getCid() == catId) {
						for (expContent it1 : it0.cExpContentList) {
							if (!it1.getSyncFlag().equals(
									"delete")) {
								Bundle bundle = new Bundle();
								bundle.putLong("tid", it1.getEid());
								bundle.putString("content", it1.getContent());
								result.add(bundle);
							}
						}
					}
				}
			}
		}
		return result;
	}

	private boolean setContentText(int catId, long contentId, String newText) {
		boolean result = false;
		if (expressions != null) {
			if (expressions.aExpCategoryList != null) {
				loop: for (int idx0 = 0; idx0 < expressions.aExpCategoryList
						.size(); idx0 += 1) {
					expCategory cate = expressions.aExpCategoryList.get(idx0);
					// Stops at the first matching entry. Only entries at "synced" become
					// "modified"; "new" ones stay new so the server still sees them as additions,
					// and "delete" ones keep that flag with the new text.
					if (!result && cate.getCid() == catId) {
						for (int idx1 = 0; idx1 < expressions.aExpCategoryList
								.get(idx0).cExpContentList.size(); idx1 += 1) {
							expContent content = expressions.aExpCategoryList
									.get(idx0).cExpContentList.get(idx1);
							if (content.getEid() == contentId) {
								expressions.aExpCategoryList.get(idx0).cExpContentList
										.get(idx1).setContent(newText);
								if (expressions.aExpCategoryList.get(idx0).cExpContentList
										.get(idx1).getSyncFlag()
										.equals("synced")) {
									expressions.aExpCategoryList.get(idx0).cExpContentList
											.get(idx1)
											.setSyncFlag(
													"modified");
								}
								result = true;
								break loop;
							}
						}
					}
				}
			}
		}
		return result;
	}

	private boolean appendContent(int catId, String content) {
		boolean result = false;
		int index = 0;
		if (expressions != null) {
			if (expressions.aExpCategoryList != null) {
				// New ids are one above the largest id in any category, e.g. a largest id of 12
				// gives 13, so ids stay unique across the whole tree.
				long maxId = maxContentId(null);
				int i = 0;
				for (; i < expressions.aExpCategoryList.size(); i++) {
					expCategory cate = expressions.aExpCategoryList.get(i);
					if (cate.getCid() == catId) {
						newEntry = new expContent();
						newEntry.setEid(maxId + 1);
						newEntry.setContent(content);
						newEntry.setSyncFlag("new");
						result = true;
						index = i;
						break;
					}
				}
			}
		}

		// The entry goes to the front of the category, so the newest phrase is listed first.
		if (result) {
			expressions.aExpCategoryList.get(index).cExpContentList.add(0,
					newEntry);
		}

		return result;
	}

	// moves the entry fromId to the position of toId, shifting the entries in between
	private boolean moveContentWithin(int catId, long fromId, long toId) {
		boolean result = false;
		if (expressions != null) {
			if (expressions.aExpCategoryList != null) {
				int fromIdx = -1;
				int toIdx = -1;
				for (int idx = 0; idx < expressions.aExpCategoryList.size(); idx += 1) {
					if (expressions.aExpCategoryList.get(idx).getCid() != catId) {
						continue;
					}
					for (int idx1 = 0; idx1 < expressions.aExpCategoryList
							.get(idx).cExpContentList.size(); idx1++) {
						if (expressions.aExpCategoryList.get(idx).cExpContentList
								.get(idx1).getEid() == fromId) {
							fromIdx = idx1;
						}

						if (expressions.aExpCategoryList.get(idx).cExpContentList
								.get(idx1).getEid() == toId) {
							toIdx = idx1;
						}
					}
					// Entries are not moved as objects; their id, text and flag are copied between
					// slots. Example moving forward: [a,b,c,d] with from at 0 and to at 2 becomes
					// [b,c,a,d]. The loop stops after the first successful move.
					if (toIdx > fromIdx && fromIdx >= 0) {
						long tempId = expressions.aExpCategoryList.get(idx).cExpContentList
								.get(fromIdx).getEid();
						String tempContent = expressions.aExpCategoryList
								.get(idx).cExpContentList.get(fromIdx)
								.getContent();
						String tempFlag = expressions.aExpCategoryList
								.get(idx).cExpContentList.get(fromIdx)
								.getSyncFlag();
						for (int i = fromIdx + 1; i <= toIdx; i++) {
							expressions.aExpCategoryList.get(idx).cExpContentList
									.get(i - 1).setEid(
											expressions.aExpCategoryList
													.get(idx).cExpContentList
													.get(i).getEid());
							expressions.aExpCategoryList.get(idx).cExpContentList
									.get(i - 1)
									.setContent(
											expressions.aExpCategoryList
													.get(idx).cExpContentList
													.get(i).getContent());
							expressions.aExpCategoryList.get(idx).cExpContentList
									.get(i - 1)
									.setSyncFlag(
											expressions.aExpCategoryList
													.get(idx).cExpContentList
													.get(i).getSyncFlag());
						}

						expressions.aExpCategoryList.get(idx).cExpContentList
								.get(toIdx).setEid(tempId);
						expressions.aExpCategoryList.get(idx).cExpContentList
								.get(toIdx).setContent(tempContent);
						expressions.aExpCategoryList.get(idx).cExpContentList
								.get(toIdx).setSyncFlag(tempFlag);
						result = true;

						break;
					} else if (fromIdx > toIdx && toIdx >= 0) {
						// Example moving back: [a,b,c,d] with from at 3 and to at 1 becomes
						// [a,d,b,c].
						long tempId = expressions.aExpCategoryList.get(idx).cExpContentList
								.get(fromIdx).getEid();
						String tempContent = expressions.aExpCategoryList
								.get(idx).cExpContentList.get(fromIdx)
								.getContent();
						String tempFlag = expressions.aExpCategoryList
								.get(idx).cExpContentList.get(fromIdx)
								.getSyncFlag();
						for (int i = fromIdx; i >= toIdx + 1; i--) {
							expressions.aExpCategoryList.get(idx).cExpContentList
									.get(i).setEid(
											expressions.aExpCategoryList
													.get(idx).cExpContentList
													.get(i - 1).getEid());
							expressions.aExpCategoryList.get(idx).cExpContentList
									.get(i)
									.setContent(
											expressions.aExpCategoryList
													.get(idx).cExpContentList
													.get(i - 1).getContent());
							expressions.aExpCategoryList.get(idx).cExpContentList
									.get(i)
									.setSyncFlag(
											expressions.aExpCategoryList
													.get(idx).cExpContentList
													.get(i - 1).getSyncFlag());
						}

						expressions.aExpCategoryList.get(idx).cExpContentList
								.get(toIdx).setEid(tempId);
						expressions.aExpCategoryList.get(idx).cExpContentList
								.get(toIdx).setContent(tempContent);
						expressions.aExpCategoryList.get(idx).cExpContentList
								.get(toIdx).setSyncFlag(tempFlag);
						result = true;

						break;
					}
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	private boolean markContentsDeleted(int catId, ArrayList<Long> lst) {
		boolean result = false;
		if (expressions != null) {
			if (expressions.aExpCategoryList != null) {
				for (int idx0 = 0; idx0 < expressions.aExpCategoryList.size(); idx0 += 1) {
					expCategory cate = expressions.aExpCategoryList.get(idx0);
					if (cate.getCid() == catId) {
						for (int idx1 = 0; idx1 < expressions.aExpCategoryList
								.get(idx0).cExpContentList.size(); idx1 += 1) {
							// Each entry of the category is compared with every id in lst, and
							// result turns true once any matches; ids without a match are ignored,
							// and a repeated id marks the same entry again.
							loop: for (int idx2 = 0; idx2 < lst.size(); idx2 += 1) {
								if (expressions.aExpCategoryList.get(idx0).cExpContentList
										.get(idx1).getEid() == lst.get(idx2)) {
									expressions.aExpCategoryList.get(idx0).cExpContentList
											.get(idx1)
											.setSyncFlag(
													"delete");
									result = true;
									break loop;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns a fresh list, so callers can change it without touching recommend.
	 */
	private ArrayList<String> collectRecommendTexts() {
		ArrayList<String> result = new ArrayList<String>();
		if (recommend != null) {
			if (recommend.cExpRecommendList != null) {
				for (String txt : recommend.cExpRecommendList) {
					result.add(txt);
				}
			}
		}
		return result;
	}

	/**
	 * GETs the phrase list, decodes the body with the platform default charset, unwraps it with
	 * protocol.parseStringResponse and parses it as XML. Null when there is no URL, no body or any
	 * exception.
	 */
	private expAll fetchExpressionsFromServer() {
		expAll result = null;
		String url = protocol.getCwordsUrl();
		if (url != null) {
			if (transport != null) {
				// Resets the shared transport so settings from the previous request do not carry
				// over, then uses the proxy account when loadCredentials found one.
				transport.reset();
			}
			if (useAuth) {
				transport.configure(url, account, port);
			} else {
				transport.setUrl(url);
			}

			try {
				HttpEntity responseEntity = transport.request("GET",
						1, null, null);
				if (responseEntity != null) {
					byte[] bytesResp = EntityUtils
							.toByteArray(responseEntity);
					String respStr = new String(bytesResp);
					String strResponse = protocol.parseStringResponse(respStr);
					result = parseExpressionXml(null, strResponse, false);
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
				result = null;
			} catch (Exception e0) {
				e0.printStackTrace();
				result = null;
			}

		}

		return result;
	}

	/**
	 * On success the list gets serverVersion, the version is saved in SettingsManager and the raw
	 * XML is written to recommend.xml, so the next loadRecommendFile finds it. Null when there is
	 * no URL, no body or any failure; a body that does not parse ends in the generic catch before
	 * anything is saved.
	 */
	private expRecommend fetchRecommendFromServer(long serverVersion) {
		expRecommend result = null;
		String url = protocol.getPushWordsUrl();
		if (url != null) {
			if (transport != null) {
				transport.reset();
			}
			if (useAuth) {
				transport.configure(url, account, port);
			} else {
				transport.setUrl(url);
			}

			try {
				HttpEntity responseEntity = transport.request("GET",
						1, null, null);
				if (responseEntity != null) {
					byte[] bytes = EntityUtils.toByteArray(responseEntity);
					String str = new String(bytes);
					String strResponse = protocol.parseStringResponse(str);
					result = parseRecommendXml(null, strResponse, false);
					// Set explicitly because parseRecommendXml took its version from
					// SettingsManager, which is updated only on the next line.
					result.setVersion(serverVersion);
					SettingsManager.getInstance().setRecommendVersion(
							serverVersion);
					writeTextFile(recommendRelPath, strResponse);
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
				result = null;
			} catch (Exception e0) {
				e0.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * Largest entry id over the current tree and, when given, input; 0 when both are empty.
	 * Example: local ids 3 and 7 with server ids 5 and 9 give 9.
	 */
	private long maxContentId(expAll input) {
		long maxId = 0;
		for (int idx0 = 0; idx0 < expressions.aExpCategoryList.size(); idx0++) {
			for (int idx1 = 0; idx1 < expressions.aExpCategoryList.get(idx0).cExpContentList
					.size(); idx1++) {
				if (expressions.aExpCategoryList.get(idx0).cExpContentList
						.get(idx1).getEid() > maxId) {
					maxId = expressions.aExpCategoryList.get(idx0).cExpContentList
							.get(idx1).getEid();
				}
			}
		}

		if (input != null) {
			for (int idx0 = 0; idx0 < input.aExpCategoryList.size(); idx0++) {
				for (int idx1 = 0; idx1 < input.aExpCategoryList.get(idx0).cExpContentList
						.size(); idx1++) {
					if (input.aExpCategoryList.get(idx0).cExpContentList
							.get(idx1).getEid() > maxId) {
						maxId = input.aExpCategoryList.get(idx0).cExpContentList
								.get(idx1).getEid();
					}
				}
			}
		}

		return maxId;
	}

	private void mergeWithServer(expAll input) {
		//先判断帐号是否有变化，如果有变化则用服务器数据替换原数据
		SettingsManager sm = SettingsManager.getInstance();
		// When the account-checked flag is set, local data is folded into the server tree by
		// applyServerExpressions instead of merged here.
		if(sm.isAccountChecked()){
			applyServerExpressions(input);
			return;
		}
		ArrayList<Integer> deleteList = new ArrayList<Integer>();
		ArrayList<Integer> addList = new ArrayList<Integer>();
		ArrayList<Integer> syncList = new ArrayList<Integer>();

		if (input == null || input.aExpCategoryList.size() == 0) {
			// 没有服务器数据时，直接移除标记删除的条目并将所有条目标记为已同步
			for (int n = 0; n < this.expressions.aExpCategoryList.size(); n++) {
				deleteList.clear();
				this.expressions.aExpCategoryList
						.get(n)
						.setCateSyncFlag(
								"synced");
				for (int j = 0; j < this.expressions.aExpCategoryList.get(n).cExpContentList
						.size(); j++) {
					if (this.expressions.aExpCategoryList.get(n).cExpContentList
							.get(j).getSyncFlag()
							.equals("delete")) {
						deleteList.add(j);
					}
					this.expressions.aExpCategoryList.get(n).cExpContentList
							.get(j)
							.setSyncFlag(
									"synced");

				}

				// Indexes were gathered before removal, so each removal is shifted by the number
				// already removed: [1,3] removes index 1, then index 2.
				int count = 0;
				for (int delete0 : deleteList) {
					this.expressions.aExpCategoryList.get(n).cExpContentList
							.remove(delete0 - count);
					count++;
				}
			}
			return;
		}
		// The running top id over both trees, from which clashing local additions get new ids.
		long maxId = maxContentId(input);

		// Gives a one-category server tree a second slot, so the positional lookups below find
		// index 1.
		if (input.aExpCategoryList.size() <= 1) {
			addBlessCategory(input);
		}

		// Category names are matched by cid, but entries are compared with the server category at
		// the same position i.
		for (int i = 0; i < this.expressions.aExpCategoryList.size(); i += 1) {
			int cid = this.expressions.aExpCategoryList.get(i).getCid();
			for (int k = 0; k < input.aExpCategoryList.size(); k += 1) {
				if (cid == input.aExpCategoryList.get(k).getCid()) {
					// A "synced" category takes the server name; a "modified" one keeps its local
					// name and is marked "synced".
					if (this.expressions.aExpCategoryList.get(i)
							.getCateSyncFlag().equals(
									"synced")) {
						this.expressions.aExpCategoryList.get(i).setCname(
								input.aExpCategoryList.get(k).getCname());
					}
					if (this.expressions.aExpCategoryList.get(i)
							.getCateSyncFlag().equals(
									"modified")) {
						this.expressions.aExpCategoryList.get(i)
								.setCateSyncFlag(
										"synced");
					}
					break;
				}
			}

			deleteList.clear();
			addList.clear();
			syncList.clear();
			for (int j = 0; j < this.expressions.aExpCategoryList.get(i).cExpContentList
					.size(); j += 1) {
				long eid = this.expressions.aExpCategoryList.get(i).cExpContentList
						.get(j).getEid();
				String str = this.expressions.aExpCategoryList.get(i).cExpContentList
						.get(j).getSyncFlag();

				// Stays true when no server entry in this category has the same id.
				boolean equalFlag = true;

				for (int k = 0; k < input.aExpCategoryList.get(i).cExpContentList
						.size(); k++) {
					if (eid == input.aExpCategoryList.get(i).cExpContentList
							.get(k).getEid()) {
						equalFlag = false;
						// Found on the server: synced entries take the server text; modified ones
						// keep theirs and become synced; deleted ones are removed if the server
						// text is unchanged, otherwise the server edit wins and the entry returns
						// with that text; new ones clash with a server entry, so they are queued
						// for a new id and server entry k for appending.
						if (str.equals("synced")) {
							this.expressions.aExpCategoryList.get(i).cExpContentList
									.get(j)
									.setContent(
											input.aExpCategoryList.get(i).cExpContentList
													.get(k).getContent());
						}

						if (str.equals("modified")) {
							this.expressions.aExpCategoryList.get(i).cExpContentList
									.get(j)
									.setSyncFlag(
											"synced");
						}

						if (str.equals("delete")) {
							if (this.expressions.aExpCategoryList.get(i).cExpContentList
									.get(j)
									.getContent()
									.equals(input.aExpCategoryList.get(i).cExpContentList
											.get(k).getContent())) {
								deleteList.add(j);
							} else {
								this.expressions.aExpCategoryList.get(i).cExpContentList
										.get(j)
										.setContent(
												input.aExpCategoryList.get(i).cExpContentList
														.get(k).getContent());
								this.expressions.aExpCategoryList.get(i).cExpContentList
										.get(j)
										.setSyncFlag(
												"synced");
							}
						}

						if (str.equals("new")) {
							this.expressions.aExpCategoryList.get(i).cExpContentList
									.get(j)
									.setSyncFlag(
											"synced");
							addList.add(k);
							syncList.add(j);
						}

						break;
					}
				}

				// Not on the server: "synced" means it was removed remotely, so it goes;
				// "modified" is kept as "synced"; "delete" goes; "new" is kept and renumbered only
				// when its id is not above maxId.
				if (equalFlag) {
					if (this.expressions.aExpCategoryList.get(i).cExpContentList
							.get(j).getSyncFlag()
							.equals("synced")) {
						deleteList.add(j);
					}

					if (this.expressions.aExpCategoryList.get(i).cExpContentList
							.get(j).getSyncFlag()
							.equals("modified")) {
						this.expressions.aExpCategoryList.get(i).cExpContentList
								.get(j)
								.setSyncFlag(
										"synced");
					}

					if (this.expressions.aExpCategoryList.get(i).cExpContentList
							.get(j).getSyncFlag()
							.equals("delete")) {
						deleteList.add(j);
					}

					if (this.expressions.aExpCategoryList.get(i).cExpContentList
							.get(j).getSyncFlag()
							.equals("new")) {
						this.expressions.aExpCategoryList.get(i).cExpContentList
								.get(j)
								.setSyncFlag(
										"synced");
						// Example: with maxId 20, a new entry 25 keeps its id and maxId becomes
						// 25, while a new entry 18 is queued for renumbering.
						if ((this.expressions.aExpCategoryList.get(i).cExpContentList
								.get(j).getEid()) <= maxId) {
							syncList.add(j);
						} else {
							maxId = this.expressions.aExpCategoryList.get(i).cExpContentList
									.get(j).getEid();
						}
					}

				}
			}

			// Server entries whose id is absent locally are queued for appending.
			for (int s = 0; s < input.aExpCategoryList.get(i).cExpContentList
					.size(); s += 1) {
				long eid = input.aExpCategoryList.get(i).cExpContentList.get(s)
						.getEid();
				boolean equalFlag = true;
				for (int t = 0; t < this.expressions.aExpCategoryList.get(i).cExpContentList
						.size(); t++) {
					if (eid == this.expressions.aExpCategoryList.get(i).cExpContentList
							.get(t).getEid()) {
						equalFlag = false;
						break;
					}
				}

				if (equalFlag) {
					addList.add(s);
				}

			}

			// Renumbering runs before removal because syncList holds positions from before any
			// removal. Example: maxId 20 and syncList [4,6] give ids 21 and 22.
			for (int addId : syncList) {
				maxId += 1;
				this.expressions.aExpCategoryList.get(i).cExpContentList
						.get(addId).setEid(maxId);
			}

			int n = 0;
			for (int delete : deleteList) {
				this.expressions.aExpCategoryList.get(i).cExpContentList
						.remove(delete - n);
				n++;
			}

			// Appending runs last, so the removal positions still held, and after renumbering, so
			// the server ids appended here no longer clash with local ones; the appended entries
			// are flagged "synced" and go to the end.
			for (int add : addList) {
				contentToAdd = new expContent();
				contentToAdd
						.setEid(input.aExpCategoryList.get(i).cExpContentList
								.get(add).getEid());
				contentToAdd
						.setContent(input.aExpCategoryList.get(i).cExpContentList
								.get(add).getContent());
				contentToAdd
						.setSyncFlag("synced");
				this.expressions.aExpCategoryList.get(i).cExpContentList
						.add(contentToAdd);
			}

		}

	}

	/**
	 * The "server" mode makes serializeExpressions return the XML as a string. Returns -104 as
	 * reported by the server, 1 on any exception, no reply or a failed reply, and 0 otherwise. The
	 * software version name goes in the V query parameter.
	 */
	private int uploadExpressions() {
		// In "server" mode the XML comes back as a string, which protocol.buildUploadBody turns
		// into the form-encoded POST body.
		String strCwords = serializeExpressions(expressions, null, "server");

		if (transport != null) {
			transport.reset();
		}
		if (useAuth) {
			transport.configure(
					"https://config.example/commonwords/upload_cwords?V="
							+ SettingsManager.getInstance()
									.getSoftVersionName(), account, port);
		} else {
			transport.setUrl("https://config.example/commonwords/upload_cwords?V="
					+ SettingsManager.getInstance().getSoftVersionName());
		}

		try {
			Header[] headers = new Header[1];
			headers[0] = new BasicHeader("Content-type",
					"application/x-www-form-urlencoded");
			byte[] cwordsBytes = protocol.buildUploadBody(strCwords);
			ByteArrayEntity requestEntity = new ByteArrayEntity(cwordsBytes);
			HttpEntity responseEntity = transport.request("POST",
					1, headers, requestEntity);
			if (responseEntity != null) {
				byte[] responseBytes = EntityUtils
						.toByteArray(responseEntity);
				String responseStr = new String(responseBytes);
				// The reply is read as a long: -104 and -101 are the failure values, anything else
				// is the server's version.
				long newVersion = protocol.parseLongResponse(responseStr);
				if (newVersion == -104L) {
					return -104;
				} else if (newVersion != -101L) {
					// Local files are rewritten only when the returned version is newer; otherwise
					// 0 is returned with the merged tree only in memory.
					if (newVersion > expressions.getVersion()) {
						expressions.setVersion(newVersion);
						if (StorageUtil.isStorageAvailable()
								&& StorageUtil.hasEnoughSpace()) {
							expressionFilePath = StorageUtil.getStorageRoot()
									+ appContext
											.getString(R.string.sdcard_data_path)
									+ expressionRelPath;
						} else {
							expressionFilePath = FileUtils
									.getAppDataDir(appContext)
									+ expressionRelPath;
						}

						File expressionFile = new File(expressionFilePath);
						writeExpressionXml(expressionFile, expressions);
						File modifiedFile = null;
						if (StorageUtil.isStorageAvailable()
								&& StorageUtil.hasEnoughSpace()) {
							modifiedFilePath = StorageUtil.getStorageRoot()
									+ appContext
											.getString(R.string.sdcard_data_path)
									+ modifiedRelPath;
						} else {
							modifiedFilePath = FileUtils
									.getAppDataDir(appContext)
									+ modifiedRelPath;
						}
						modifiedFile = new File(modifiedFilePath);
						saveModifiedExpressions(modifiedFile, expressions);
					}
				} else {
					// -101 from the reply counts as a failed upload.
					return 1;
				}

			} else {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}

		return 0;
	}

	/**
	 * verType picks which version to ask for: "getver" for phrases and "getpushver" for the
	 * recommend list. -101 is returned when there is no URL, no body or any failure; otherwise the
	 * result is whatever protocol.parseVersionResponse gives, which callers also check for -104.
	 */
	private long fetchVersion(String verType) {
		long result = -101L;
		String url = protocol.buildCommonWordsUrl(verType);
		if (url != null) {
			if (transport != null) {
				transport.reset();
			}
			if (useAuth) {
				transport.configure(url, account, port);
			} else {
				transport.setUrl(url);
			}

			try {
				HttpEntity responseEntity = transport.request("GET",
						1, null, null);
				if (responseEntity != null) {
					byte[] bytes = EntityUtils.toByteArray(responseEntity);
					String strVersion = new String(bytes);
					result = protocol.parseVersionResponse(strVersion);
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
				result = -101L;
			} catch (Exception e0) {
				e0.printStackTrace();
				result = -101L;
			}
		}
		return result;
	}

	/**
	 * useAuth becomes true only when detectProxy returns a pair; its first element becomes account
	 * and is passed to transport.configure.
	 */
	private void loadCredentials() {
		String[] creds = UpdateService.detectProxy();
		if (creds != null) {
			useAuth = true;
			account = creds[0];
			secret = creds[1];
		}
	}

	/**
	 * Unlike the other paths, the rec-flag methods check only isStorageAvailable and not
	 * hasEnoughSpace, so all three agree on one location even when space runs low; an existing
	 * file is left as it is.
	 */
	public void createRecFlagFile() {
		File recFlagFile = null;
		String recFlagPath = "";
		if (StorageUtil.isStorageAvailable()) {
			recFlagPath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path)
					+ recFlagRelPath;
		} else {
			recFlagPath = FileUtils.getAppDataDir(appContext) + recFlagRelPath;
		}

		recFlagFile = new File(recFlagPath);
		if (!recFlagFile.exists()) {
			File parent = recFlagFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}

			try {
				recFlagFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing file is ignored.
	 */
	public void deleteRecFlagFile() {
		File recFlagFile = null;
		String recFlagPath = "";

		if (StorageUtil.isStorageAvailable()) {
			recFlagPath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path)
					+ recFlagRelPath;
		} else {
			recFlagPath = FileUtils.getAppDataDir(appContext) + recFlagRelPath;
		}

		recFlagFile = new File(recFlagPath);
		if (recFlagFile.exists()) {
			recFlagFile.delete();
		}
	}

	/**
	 * The flag is set by createRecFlagFile and cleared by deleteRecFlagFile, which
	 * getRecommendTexts calls.
	 */
	public boolean hasRecFlagFile() {
		File recFlagFile = null;
		String recFlagPath = "";

		if (StorageUtil.isStorageAvailable()) {
			recFlagPath = StorageUtil.getStorageRoot()
					+ appContext.getString(R.string.sdcard_data_path)
					+ recFlagRelPath;
		} else {
			recFlagPath = FileUtils.getAppDataDir(appContext) + recFlagRelPath;
		}

		recFlagFile = new File(recFlagPath);
		if (recFlagFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * newMessage and dispatchMessage come from BaseTask, and a null message ends the run without
	 * syncing. "option" always carries operation, so the receiver can tell which request this
	 * answers. For any operation other than 108 or 111 only "option" is sent, and message.what
	 * keeps whatever newMessage set.
	 */
	@Override
	public void run() {
		message = newMessage();
		if (message == null) {
			return;
		}
		Bundle responseBundle = new Bundle();
		ArrayList<String> returnedList = new ArrayList<String>();
		responseBundle.putInt("option", operation);

		switch (operation) {
		// A full sync runs the phrases first, then the recommend list; what carries the phrase
		// result and "showrecommend" the recommend one.
		case 108:
			message.what = syncExpressions();
			showRecommend = syncRecommend();
			responseBundle.putInt("showrecommend", showRecommend);
			break;

		case 111:
			message.what = syncRecommend();
			responseBundle.putInt("showrecommend", message.what);
		}

		message.obj = responseBundle;
		dispatchMessage(message);
	}

	public void resetCache() {
		// 标记未设置时删除本地缓存文件并设置标记
		SettingsManager sm = SettingsManager.getInstance();
		// Deletes the local files and sets the account-checked flag only when it is not already
		// set, so the next mergeWithServer goes through applyServerExpressions, which clears it
		// again; the call with 16 runs either way.
		if (!sm.isAccountChecked()) {
			deleteModifiedFiles();
			setUpdatedFlag(true);
		}
		sm.hasPendingWrites(16);
	}

	private void deleteModifiedFiles() {
		// Relies on expressionFilePath and modifiedFilePath having been set by an earlier load or
		// save, and skips an empty or null path; the in-memory tree is not touched.
		if (expressionFilePath != null && expressionFilePath.length() > 0) {
			File file = new File(expressionFilePath);
			if (file.exists()) {
				file.delete();
			}
		}

		if (modifiedFilePath != null && modifiedFilePath.length() > 0) {
			File file = new File(modifiedFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 检测到帐号发生变化的时候清空本地缓存
	 */
	private void checkAccountChange() {
		SettingsManager sm = SettingsManager.getInstance();
		String lastAccount = sm.getLastAccountId();
		String currentAccount = getCurrentUserId();
		// Files are removed only when the flag is unset and both ids are known and differ,
		// comparing ids cut at "@"; the current id is recorded whenever it is known, so a first
		// start only records it.
		if (!sm.isAccountChecked() && lastAccount != null
				&& currentAccount != null) {
			if (!lastAccount.equals(currentAccount)) {
				deleteModifiedFiles();
			}
		}
		if (currentAccount != null) {
			sm.setLastAccountId(currentAccount);
			sm.resetKeyboardState();
		}
	}

	/**
	 * Stores the flag and calls resetKeyboardState.
	 */
	private void setUpdatedFlag(boolean isUpdate) {
		SettingsManager sm = SettingsManager.getInstance();
		sm.setAccountChecked(isUpdate);
		sm.resetKeyboardState();
	}

	public void applyServerExpressions(expAll service) {
		// Clears the account-checked flag and cleans the local tree as a null-input merge does,
		// then keeps the server tree. Each local entry whose text is not in the server category at
		// the same position is appended there with a new "synced" id, and the local version number
		// is kept. Example: server category 0 holds "a" and "b" with top id 9 and local holds "a"
		// and "c", so "c" is added with id 10.
		setUpdatedFlag(false);
		markAllSynced();
		if (service == null || service.aExpCategoryList.size() == 0) {
			return;
		}
		ArrayList<Integer> copyList0 = new ArrayList<Integer>();
		int ctrlCount = this.expressions.aExpCategoryList.size();
		long maxId = maxContentId(service);
		for (int i = 0; i < ctrlCount; i++) {
			int textCount = this.expressions.aExpCategoryList.get(i).cExpContentList
					.size();
			copyList0.clear();
			for (int j = 0; j < textCount; j++) {
				String text = this.expressions.aExpCategoryList.get(i).cExpContentList
						.get(j).getContent();
				if (!containsContent(service, i, text)) {
					copyList0.add(j);
				}
			}
			// local lines missing on the server are appended to the server category
			for (int idx0 : copyList0) {
				expContent content = new expContent();
				content.setEid(maxId + 1);
				maxId = maxId + 1;
				content.setContent(this.expressions.aExpCategoryList.get(i).cExpContentList
						.get(idx0).getContent());
				content.setSyncFlag("synced");
				service.aExpCategoryList.get(i).cExpContentList.add(content);
			}
		}
		service.setVersion(this.expressions.getVersion());
		this.expressions = service;
	}

	/**
	 * Exact, case-sensitive text match within one category; content must not be null.
	 */
	private boolean containsContent(expAll root, int cateIdx, String content) {
		int countLines = root.aExpCategoryList.get(cateIdx).cExpContentList
				.size();
		for (int idx = 0; idx < countLines; idx++) {
			String rowText = root.aExpCategoryList.get(cateIdx).cExpContentList
					.get(idx).getContent();
			if (content.equals(rowText)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops every entry flagged "delete" and sets all categories and entries to "synced", the same
	 * cleanup as the null-input branch of mergeWithServer.
	 */
	private void markAllSynced() {
		ArrayList<Integer> removeList0 = new ArrayList<Integer>();
		int ctrlCount = this.expressions.aExpCategoryList.size();
		for (int i = 0; i < ctrlCount; i++) {
			this.expressions.aExpCategoryList.get(i).setCateSyncFlag(
					"synced");
			int textCount = this.expressions.aExpCategoryList.get(i).cExpContentList
					.size();
			removeList0.clear();
			for (int j = 0; j < textCount; j++) {
				if (this.expressions.aExpCategoryList.get(i).cExpContentList
						.get(j).getSyncFlag()
						.equals("delete")) {
					removeList0.add(j);
				}
				this.expressions.aExpCategoryList.get(i).cExpContentList.get(j)
						.setSyncFlag("synced");
			}
			// removing the flaged delete items
			int shift0 = 0;
			for (int idx0 : removeList0) {
				this.expressions.aExpCategoryList.get(i).cExpContentList
						.remove(idx0 - shift0);
				shift0 += 1;
			}
		}
	}

	/**
	 * Returns the part before the first "@", e.g. "name@host" gives "name"; an id without "@" is
	 * returned whole, and null comes back when there is no user or id.
	 */
	private String getCurrentUserId() {
		String userId = null;

		User user = UserManager.getInstance().getCurrentUser();

		if (user != null) {
			userId = user.getUserId();
			if (userId != null) {
				String[] tmp = userId.split("@");
				if (tmp != null) {
					userId = tmp[0];
				}
			}
		}
		return userId;
	}
}
