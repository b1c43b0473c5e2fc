/*
 * Manages expression packs as a process-wide singleton: pack records and their picture items live
 * in an ExpDao, and the picture files sit in one folder per pack under the external-storage pack
 * root. Downloading a pack's details goes through RequestManager, and an HttpCallback relays each
 * stage to the caller's ExpCallback. Installing turns a pack's picList JSON into items with
 * parseExpItems, points their paths into the pack folder with resolvePath, and filters and
 * identifies them with processExpItems. installExp then writes the record and items under count
 * caps and returns a numeric code. installThirdExp unzips a handed-over archive into the pack
 * folder first and then follows the same install path.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.Md5Utils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpPackManager {

	private ExpDao database = null;
	private Context context = null;
	/**
	 * Single worker thread, so tasks callers submit through getExecutor run one at a time in
	 * submission order.
	 */
	private ExecutorService executor;

	/**
	 * The instance is built on the first getInstance call, and JVM class initialization makes that
	 * creation happen once even across threads.
	 */
	static final class Holder {
		static final ExpPackManager instance = new ExpPackManager();
	}

	/**
	 * The context comes from the application class, and the DAO is built on it.
	 */
	private ExpPackManager() {
		this.context = QQPYInputMethodApplication.getContext();
		this.database = new ExpDao(this.context);
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	public static ExpPackManager getInstance() {
		return Holder.instance;
	}
	
	public final ExecutorService getExecutor() {
		return this.executor;
	}
	
	/**
	 * Returns false only when the pack root is not a directory or something throws; it still
	 * returns true when no subfolder matches. Each subfolder whose last path segment equals expid
	 * has its contents deleted.
	 */
	public final boolean deleteExpDir(String expid) {
		boolean success = true;
		try {
			String root = StorageUtils.getExternalStoragePath()+context.getResources().getString(R.string.sdcard_exp_path) + "/";
			java.io.File dir =new java.io.File(root);
			if(dir.isDirectory()){
				java.io.File[] fs = dir.listFiles();
				if(null != fs){
					for (int i=0; i<fs.length; i++) {
						if (fs[i].isDirectory()) {
							// For example, ".../exp/abc" gives the index of the last slash, so the
							// name compared is "abc".
							int index = fs[i].getAbsolutePath().lastIndexOf("/");
							if(index != -1) {
								if (expid.equals(fs[i].getAbsolutePath().substring(index+1))) {
									FileUtils.deleteDirectoryContents(fs[i].getAbsolutePath(), true);	
								}
							}
						}
					}
				}
			}else{
				success = false;
			}
		}catch (Exception ex){
			ex.printStackTrace();
			success = false;
		}
		return success;
	}
	

	public final List<ExpInfo> getExpList() {
		return this.database.getAllExpInfos(false);
	}

	public final int getExpCount() {
		return this.database.countExpInfos();
	}
	
	public final List<ExpInfo> getAllExpList() {
		return this.database.getAllExpInfos(true);
	}
	
	public final boolean isInstalled(ExpInfo exp) {
		return null == exp ? false : isNameInstalled(exp.expPkgId);
	}
	
	/**
	 * An empty id returns false without a database lookup. Otherwise the pack counts as installed
	 * only if its record exists, its iconUrl passes FileUtils.existsNonEmpty, and a folder named
	 * by the pack id exists under the root.
	 */
	public final boolean isNameInstalled(String expid) {
		if (!TextUtils.isEmpty(expid)) {
			ExpInfo info = (ExpInfo) this.database.getExpInfo(expid);
			if (null != info) {
				String root = StorageUtils.getExternalStoragePath()+ context.getResources().getString(R.string.sdcard_exp_path) + "/";
				java.io.File dataDir = new java.io.File(root + info.expPkgId);
				return FileUtils.existsNonEmpty(info.iconUrl) && dataDir.exists();
			}
		}
		return false;
	}

	public final boolean hasExps() {
		return this.database.hasAnyInstalledExp();
	}

	/**
	 * Delegates to saveExpInfo, so a call writes the record, and the boolean returned is that
	 * save's result.
	 */
	public final boolean containsExp(Object exp) {
		return this.database.saveExpInfo(exp);
	}

	/**
	 * Removes the item rows and then the pack record. Files on storage are left in place;
	 * deleteExpDir removes those.
	 */
	public final void deleteExpInfo(String expid) {
		this.database.deleteExpItems(expid);
		this.database.deleteExpInfo(expid);
	}
	
	/**
	 * Delegates to updateExpInfo and returns its result.
	 */
	public final boolean removeExp(Object exp) {
		return this.database.updateExpInfo(exp);
	}
	
	public final ExpInfo getExpInfo(String expid) {
		return (ExpInfo) this.database.getExpInfo(expid);
	}
	
	public final List<ExpItem> getExpItems(String expid) {
		return this.database.getExpItems(expid);
	}
	
	/**
	 * An empty detail URL shows a toast and returns without calling any ExpCallback method.
	 */
	public final void downloadExp(String expId, final ExpCallback callback) {
		String url = new ExpApi(this.context).getDetailUrl(expId);
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, R.string.exp_tips_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Request request = new Request(this.context, url);
		// The URL doubles as the request tag, which the hasTag check below uses to spot a request
		// already queued.
		request.tag = url;
		request.encodeParams = false;
		HttpCallback expCallback = new HttpCallback() {
			
			@Override
			protected Object parseString(String body) throws AppException {
				return ExpApi.parseExpInfo(body);
			}
			
			@Override
			public void onSuccess(Object data) {
				callback.onLoaded((ExpInfo) data);
			}
			
			@Override
			public Object processInBackground(Object entity) throws AppException {
				// The parsed ExpInfo from parseString is handed to callback.process, and its
				// return value goes back to HttpCallback.
				return callback.process((ExpInfo)entity);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				callback.onStart();
			}
			
			@Override
			public void onFailure(AppException exception) {
				// The AppException is not passed on; callers only learn that the download failed.
				callback.onFailure();
			}
		};
		request.encodeParams = false;
		request.callback = expCallback;
		// If a request with this URL is already queued, nothing is added. This caller's callback
		// then never hears back.
		if (!RequestManager.getInstance().hasTag(url)) 
			RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * Returns null for an empty string or on JSON or IO errors, and installExp turns null into
	 * code 13. When getExpDir returns "" because storage is not writable, resolved paths become
	 * bare "/name" paths.
	 */
	private static Pair<List<ExpItem>, Boolean> loadExpItems(Context context,String expId, String json) {
		Pair<List<ExpItem>, Boolean> pair = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONArray jsonArray = new JSONArray(json);
				List<ExpItem> items = parseExpItems(expId,jsonArray);
				String targetDir = getExpDir(context, expId);
				pair = processExpItems(items,targetDir);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pair;
	}

	/**
	 * Entries that are not JSON objects are skipped. Missing string keys become the optString
	 * default, expType defaults to 0 and enterOrder to -1, and every item is stamped with expId.
	 */
	public static List<ExpItem> parseExpItems(String expId,JSONArray array) {
		List<ExpItem> result = new ArrayList<ExpItem>();
		if (array != null && array.length() > 0) {
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					ExpItem item = new ExpItem();
					item.expPicGifUrl = obj.optString("expPicGifUrl");
					item.expPicText = obj.optString("expPicText");
					item.expPicUrl = obj.optString("expPicUrl");
					item.qqExpId = obj.optString("qqExpId");
					item.extraData = obj.optString("extras");
					item.category = obj.optString("category");
					item.expType = obj.optInt("expType",0);
					item.expStateImgUrl = obj.optString("expStateImgUrl");
					item.expPkgId = expId;
					item.enterOrder = obj.optInt("enterOrder",-1);
					result.add(item);
				}
			}
		}
		return result;
	}
	
	/**
	 * exp must be non-null. Its picList is the only source of items.
	 */
	public final int installExp(Context context,ExpInfo exp, boolean active, boolean limit) {
		int result;
		String pkgId = exp.expPkgId;
		Pair<List<ExpItem>, Boolean> pair = loadExpItems(context, pkgId,exp.picList);
		if (pair == null) {
			return 13;
		}
		List<ExpItem> items = pair.first;
		// This flag is processExpItems' limit flag: true when at least one file over 1 MB was
		// deleted and its item dropped.
		Boolean downloaded = pair.second;
		
		// total counts the raw JSON entries, while count counts the items that survived
		// processExpItems.
		int total = countJsonItems(exp.picList);
		int max = 32;
		int count = ListUtils.size(items);
		if (ListUtils.isEmpty(items)) {
			result = 13;
		} else if (active) {
			// For example, with 75 stored items and 10 new ones, 85 > 80 counts as an overflow.
			// With limit set the result is 12 and nothing is written; otherwise the 10 oldest
			// items are removed.
			boolean overflow = database.getExpItemCount(pkgId) + ListUtils.size(items) > 80;
			if (overflow && limit) {
				result = 12;
			} else {
				database.saveExpInfo(exp);
				if (overflow) {
					// A single item already stored under its md5 id evicts nothing.
					if (count == 1) {
						String expId = items.get(0).expItemId;
						if (!database.hasExpItem(pkgId, expId)) {
							database.removeOldestExpItems(pkgId, count);
						}
					} else {
						database.removeOldestExpItems(pkgId, count);
					}
				}
				
				// Reverses in place, so the last JSON entry reaches saveExpItems first.
				Collections.reverse(items);
				if (database.saveExpItems(pkgId, items)) {
					result = downloaded ? 9 : 0;
				} else if (count < total && downloaded) {
					// Reached only when the save failed, some entries were dropped and a file was
					// over the size limit.
					result = 13; 
				} else {
					result = 99;
				}
			}
		} else {
			// excess looks at the JSON count, not the survivors. For example, 40 entries give
			// excess even if only 20 items remain.
			boolean excess = total > 32;
			// subList is a view, so the reverse below reorders the first 32 items of the loaded
			// list.
			items = items.subList(0, Math.min(count, max));
			
			boolean ok = this.database.saveExpInfo(exp);
			Collections.reverse(items);
			if (this.database.saveExpItems(pkgId, items) && ok) {
				if (excess && downloaded) {
					result = 11;
				} else if (excess) {
					result = 10;
				} else if (downloaded) {
					result = 9;
				} else {
					result = 0;
				}
			} else {
				result = 99;
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 for an empty or malformed string.
	 */
	private static int countJsonItems(String json) {
		int count = 0;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONArray array = new JSONArray(json);
				count = array.length();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Items whose id stays empty, because every file was missing or unreadable, are left out.
	 * limit reports whether any item was dropped for size.
	 */
	private static Pair<List<ExpItem>, Boolean> processExpItems(List<ExpItem> src, String dir)
			throws FileNotFoundException, IOException {
		List<ExpItem> items = new ArrayList<ExpItem>();
		boolean limit = false;
		for (ExpItem item : src) {
			item.expPicUrl = resolvePath(dir, item.expPicUrl);
			item.expPicGifUrl = resolvePath(dir, item.expPicGifUrl);
			item.expStateImgUrl = resolvePath(dir, item.expStateImgUrl);
			
			boolean giveup = false;
			// A file over 1 MB is deleted and the whole item skipped. Otherwise the file's md5
			// becomes the item id; a missing file makes FileInputStream throw, so the id stays
			// unset.
			if (!TextUtils.isEmpty(item.expPicUrl)) {
				try {
					File file = new File(item.expPicUrl);
					// files over 1 MB are deleted and the item is skipped
					if (file.length() > 1048576L) {
						limit = giveup = true;
						com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(item.expPicUrl);
						continue;
					} else {
						item.expItemId = Md5Utils.md5Hex(new FileInputStream(
								item.expPicUrl));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// The GIF is hashed only when the still picture gave no id.
			if (TextUtils.isEmpty(item.expItemId) && !TextUtils.isEmpty(item.expPicGifUrl)) {
				try {
					File fileGif = new File(item.expPicGifUrl);
					if (fileGif.length() > 1048576L) {
						limit = giveup = true;
						com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(item.expPicGifUrl);
						continue;
					} else {
						item.expItemId = Md5Utils.md5Hex(new FileInputStream(item.expPicGifUrl));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// A readable state image overrides any id set above with its own md5 and sets expType
			// to 1.
			if (!TextUtils.isEmpty(item.expStateImgUrl)) {
				try {
					File file = new File(item.expStateImgUrl);
					if (file.length() > 1048576L) {
						limit = giveup = true;
						com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(item.expStateImgUrl);
						continue;
					} else {
						item.expItemId = Md5Utils.md5Hex(new FileInputStream(item.expStateImgUrl));
						item.expType = 1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			item.position = 0;

			if (!TextUtils.isEmpty(item.expItemId) && !giveup) {
				String path = TextUtils.isEmpty(item.expPicGifUrl) ? item.expPicUrl : item.expPicGifUrl;
				// a GIF file without a .gif extension is renamed to have one
				if (!TextUtils.isEmpty(path)
						&& (item.visible = com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(path))
						&& !path.toLowerCase(Locale.CHINA).endsWith("gif")) {
					StringBuilder sb = new StringBuilder();
					sb.append(path).append(".gif");
					item.expPicGifUrl = sb.toString();
					item.expPicUrl = sb.toString();
					
					String srcPath = path;
					String dest =  sb.toString();
					if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(dest)) {
						try {
							File srcFile = new File(srcPath);
							File destFile = new File(dest);
							srcFile.renameTo(destFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	
				}
				
				items.add(item);
			}
		}
		return Pair.create(items, limit);
	}
	
	/**
	 * Installs a pack another app hands over: the zip is unpacked into the pack's folder and the
	 * pack is installed from the picture list found at infoAddress (a URL or a file holding either
	 * the list or an object with "picList"); without one, every picture in the zip is an item.
	 * Returns installExp's code, 7 when the zip is missing and 99 on any other failure.
	 */
	public final int installThirdExp(Context context, String pkgId, String zipPath, String infoAddress) {
		if (TextUtils.isEmpty(pkgId) || TextUtils.isEmpty(zipPath)) {
			return 99;
		}
		// Rejecting separators and dot names keeps the folder built from pkgId a direct child of
		// the pack root.
		if (pkgId.contains("/") || pkgId.contains("\\") || pkgId.equals("..") || pkgId.equals(".")) {
			return 99;
		}
		if (!new File(zipPath).exists()) {
			return 7;
		}
		String dir = getExpDir(context, pkgId);
		// An empty directory means storage is not ready or not writable.
		if (TextUtils.isEmpty(dir)) {
			return 99;
		}
		try {
			com.tencent.qqpinyin.util.ZipUtil.unzip(zipPath, dir);
			String picList = TextUtils.isEmpty(infoAddress) ? listPictures(dir) : readPicList(infoAddress);
			ExpInfo exp = new ExpInfo();
			exp.expPkgId = pkgId;
			exp.picList = picList;
			// active=true with limit=false makes an overflow past 80 evict the oldest items
			// instead of returning 12.
			return installExp(context, exp, true, false);
		} catch (Exception e) {
			e.printStackTrace();
			return 99;
		}
	}

	private static String readPicList(String address) throws Exception {
		java.io.InputStream in;
		java.net.HttpURLConnection conn = null;
		// Any address starting with "http", https included, is fetched with 15-second connect and
		// read timeouts; anything else is opened as a local file.
		if (address.startsWith("http")) {
			conn = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(address);
		}
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			String json = new String(out.toByteArray(), "UTF-8").trim();
			// An object yields its picList array as text, or "" when that key is missing, which
			// later makes loadExpItems return null.
			if (json.startsWith("{")) {
				JSONArray list = new JSONObject(json).optJSONArray("picList");
				return list == null ? "" : list.toString();
			}
			return json;
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Only top-level files ending in .png, .jpg or .gif (any case) become items; subfolders are
	 * ignored and File.listFiles gives no guaranteed order.
	 */
	private static String listPictures(String dir) throws JSONException {
		JSONArray array = new JSONArray();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase(Locale.US);
				if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif"))) {
					JSONObject item = new JSONObject();
					// A GIF is its own still picture too: the store drops items without one.
					item.put("expPicUrl", "/" + file.getName());
					if (name.endsWith(".gif")) {
						item.put("expPicGifUrl", "/" + file.getName());
					}
					array.put(item);
				}
			}
		}
		return array.toString();
	}

	/**
	 * Returns "" and creates nothing when external storage is not ready or not writable. Otherwise
	 * it makes sure the folder exists and holds a .nomedia file, which Android's media scanner
	 * treats as a marker to skip the folder.
	 */
	public static String getExpDir(Context context,String expId){
		String destDirPath = "";
		if(StorageUtils.isExternalStorageReady() && StorageUtils.canWrite()){
			String expPath = context.getString(R.string.sdcard_exp_path);
			destDirPath = StorageUtils.getExternalStoragePath() + expPath + File.separator + expId; 
			if(!FileUtils.existsNonEmpty(destDirPath)){
				FileUtils.createDirectory(destDirPath);
			}
			FileUtils.createFileIfAbsent(destDirPath + File.separator + ".nomedia");
		}
		return destDirPath;
	}
	
	/**
	 * Keeps only the last segment, including its slash. For example, dir "/sd/exp/p1" with
	 * "img/b.png" gives "/sd/exp/p1/b.png"; a path without a slash is returned unchanged.
	 */
	private static String resolvePath(String dir, String path) {
		if (!TextUtils.isEmpty(path) && path.lastIndexOf("/") != -1) {
			path = String.format("%s%s", dir,path.substring(path.lastIndexOf("/")));	
		}
		return path;
	}
	
	/**
	 * downloadExp calls onStart from HttpCallback.onStart, process with the parsed info, onLoaded
	 * from onSuccess and onFailure on any failure.
	 */
	public static interface ExpCallback {

		void onStart();

		void onFailure();
		
		ExpInfo process(ExpInfo expInfo);
		
		void onLoaded(ExpInfo expInfo);

	}
	
}
