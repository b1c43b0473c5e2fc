/*
 * Lazily created single instance that loads the keyboard easter-egg configuration from a key list
 * file, tries to cache locally the images and key resources it names, and serves bitmaps, paths
 * and schemes for the current category. Loading is split between loadKeyList, which submits a
 * background check task, and a Handler that reacts to its result codes by running loadAllKeys or
 * clearing the cache. The flags keysLoaded and needsReload decide whether a new task is submitted,
 * and allReady records whether the last pass found every resource on disk. Dynamic images get a
 * frame saved as PNG from a running GIF decoder five seconds after it starts.
 */
package com.tencent.qqpinyin.easter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.skin.platform.DefaultSkinComponents;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.task.ValueCheckTask;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.widget.gifview.GifDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasterManager {

	private static EasterManager instance = null;
	/**
	 * Set from the application when the class loads, before any instance exists, because the
	 * static path constants below need it.
	 */
	private static Context appContext = QQPYInputMethodApplication.getApplictionContext();
	private SettingsManager settings;
	private EggConfigParser ownerHolder = null;
	private EasterImageLoader easterCache = null;
	private ResourceDownloader easterLoader = null;
	 private Map<String, String> shortcutMap = null;
	private EggPeriod currentItem = null;
	private boolean loaded = false;
	private DefaultSkinComponents skinPlatform = null;
	/**
	 * Keys whose local file exists. loadAllKeys fills this list and compares its size with the
	 * total key count to decide when to reload the skin.
	 */
	private List<String> resolvedKeys = new ArrayList<>();
	/**
	 * Decoders started for dynamic images. Each one's index travels in a what-3 message so the
	 * handler can fetch its frame, and isReady frees and clears them all once everything is ready.
	 */
	private List<GifDecoder> gifViews = new ArrayList<>();

	/**
	 * Set true at the start of each loadAllKeys pass and cleared by any resource that still has to
	 * be fetched or captured.
	 */
	private boolean allReady = false;
	private boolean keysLoaded = false;
	/**
	 * Stops loadKeyList from submitting a second check task while one is pending; the handler
	 * result codes and resetFlags set it again.
	 */
	private boolean needsReload = true;
	private boolean forceSkip = false;
	private boolean enabled = true;

	public static final String keyeasterPath = FileUtils.getAppDataDir(appContext)
			+ appContext.getString(R.string.keyeaster_path);
	public static final String sdcardKeyeasterPath = Environment.getExternalStorageDirectory()
			+ appContext.getString(R.string.sdcard_keyeaster_path);
	public static final String keyListPath = FileUtils.getAppDataDir(appContext)
			+ appContext.getString(R.string.keyeaster_path) + File.separator + "keyList.xml";

	private EasterManager(){
		initShortcuts();
		initialize();
	}

	public static EasterManager getInstance(){
		if (instance == null){
			synchronized (EasterManager.class){
				if (instance == null){
					instance = new EasterManager();
				}
			}
		}
		return instance;
	}

	private void resetFlags(){
		keysLoaded = false;
		needsReload = true;
	}

	/**
	 * Both shortcut commands map to the same scheme name, so findSchemeByShortcut resolves either
	 * one to that scheme of the current category.
	 */
	private void initShortcuts(){
		shortcutMap = new HashMap<>();
		shortcutMap.put("\\switch_previous_chinese", "KS");
		shortcutMap.put("\\method_qwerty_english", "KS");
	}
	
	public void setSkinPlatform(DefaultSkinComponents platform){
		skinPlatform = platform;
	}
	
	public List<String> getResolvedKeys(){
		return resolvedKeys;
	}
	
	public void stopAnimations(){
		if (easterCache != null){
			easterCache.release();
		}
		if (easterLoader != null){
			easterLoader.release();
		}
	}
	
	/**
	 * With a zero display count or a forced skip, picks an item from the scheme by count;
	 * otherwise returns the item already chosen. With offset -1 the items cycle forever: count 5
	 * over 3 items gives index 2. Otherwise offset caps the rounds: count 5 with 3 items is round
	 * 5/3+1 = 2, so offset 1 yields the default item and offset 2 yields index 2. An empty item
	 * list returns null.
	 */
	public EggPeriod selectItem(EasterScheme scheme){
		int count = settings.getEasterCount();
		if (count == 0 || forceSkip) {
			EggPeriod item = null;
			if (!scheme.isItemsEmpty()) {
				List<EggPeriod> items = scheme.getItems();
				int offset = scheme.getOffset();
				int length = items.size();
				if (offset == -1) {
					item = items.get(count % length);
				} else {
					int i = count / length + 1;
					if (i > offset) {
						item = scheme.getDefaultItem();
					} else {
						item = items.get(count % length);
					}
				}
			}
			if (item != null) {
				return item;
			}
			return null;
		}
		return currentItem;
	}
	
	public boolean isShortcutEnabled(String lingXi){
		if (ownerHolder != null && shortcutMap != null){
			return (shortcutMap.containsKey(lingXi) && isReady());
		}
		return false;
	}

	public boolean isReady(){
		if (ownerHolder == null){
			return false;
		}
		// When no period is active the flags are reset, so the next loadKeyList submits a fresh
		// check task.
		boolean periodExists = ownerHolder.findActiveEntry();
		if (!periodExists){
			resetFlags();
		}
		// The decoders are only needed until their frames are saved, so once every resource is
		// ready they are freed.
		if (allReady && !gifViews.isEmpty()){
			int len = gifViews.size();
			for (int i = 0; i < len; i++) {
				gifViews.get(i).free();
			}
			gifViews.clear();
		}
		
		return (periodExists && allReady);
	}

	public String getCurrentCategoryName(){
		EasterCategory type = ownerHolder.getCurrentType();
		if (type != null){
			return type.getName();
		}
		return null;
	}

	/**
	 * 加载一张图片，不管是动图还是静图，都只取出第一帧
	 */
	public Bitmap loadStaticBitmap(String url){
		try {
			if (url == null || "".equals(url)){
				return null;
			}
			String typeName = getCurrentCategoryName();
			if (typeName == null){
				return null;
			}
			String filePath = easterCache.resolveCachePath(url, typeName);
			if (FileUtils.existsNonEmpty(filePath)) {
				return BitmapFactory.decodeStream(new FileInputStream(filePath));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the frame PNG that the handler saves at the one-hand path. It returns null until that
	 * capture has run, or when the current category has no name.
	 */
	public Bitmap loadDynamicBitmap(String url){
		try {
			if (url == null || "".equals(url)){
				return null;
			}
			String typeName = getCurrentCategoryName();
			if (typeName == null){
				return null;
			}
			String filePath = easterCache.getOneHandPath(url, typeName);
			if (FileUtils.existsNonEmpty(filePath)) {
				return BitmapFactory.decodeStream(new FileInputStream(filePath));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public String getResourcePath(String url){
		if (url == null || "".equals(url)){
			return null;
		}
		String typeName = getCurrentCategoryName();
		if (typeName == null){
			return null;
		}
		return easterCache.resolveCachePath(url, typeName);
	}

	public void refresh(){
		if (ownerHolder != null){
			loadKeyList();
		}
	}

	public void requestDownload(){
		TaskExecutor.submit(new EggConfigTask(appContext, handler));
	}

	public void setForceSkip(boolean skip){
		forceSkip = skip;
	}

	public void setNotifyOnExpire(boolean isYes){
		if (ownerHolder != null){
			ownerHolder.setNotifyOnExpire(isYes);
		}
	}

	public EggPeriod getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(EggPeriod currentItem) {
		this.currentItem = currentItem;
	}

	/**
	 * Persists the display count that selectItem uses to pick items.
	 */
	public void incrementCount(){
		int count = settings.getEasterCount() + 1;
		settings.setEasterCount(count);
		settings.hasPendingWrites(16);
	}

	public boolean shouldShowEaster(){
		if (settings.isEasterForceShow()){
			return true;
		}
		return (!settings.isEasterClosed());
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enabled only for skin ids 1 and 2 or skin types 4, 5, 6, 9 and 10; every other skin turns
	 * the feature off.
	 */
	public void updateEnabled(SkinInfo skinInfo) {
		enabled = false;
		if (skinInfo.skinId == 1L || skinInfo.skinId == 2L) {
			enabled = true;
		} else {
			switch (skinInfo.skinType) {
				case 4:
				case 5:
				case 6:
				case 9:
				case 10:
					enabled = true;
					break;
			}
		}
	}

	public String getKeyFromScheme(EasterScheme scheme){
		//we simply choose the first key here
		if (scheme != null){
			List<String> keys = scheme.getKeys();
			// An empty key list makes get(0) throw, so callers must pass a scheme with at least
			// one key. The result is the key's local file path, not text.
			String key = keys.get(0);
			return resolveTextForKey(key);
		}
		return null;
	}

	public EasterScheme findSchemeByShortcut(String shortcut){
		if (!shortcutMap.containsKey(shortcut)){
			return null;
		}
		String schemeName = shortcutMap.get(shortcut);
		// Copies the current category's schemes, so a missing category yields an empty map and a
		// null result.
		Map<String, EasterScheme> schemeMap = new HashMap<>();
		EasterCategory type = ownerHolder.getCurrentType();
		if (type != null) {
			schemeMap.putAll(type.getSchemes());
		}
		if (schemeName != null && !schemeMap.isEmpty()){
			return schemeMap.get(schemeName);
		}
		return null;
	}

	public EasterScheme findSchemeByKey(String key){
		if (key == null){
			return null;
		}
		Map<String, EasterScheme> schemeMap = new HashMap<>();
		EasterCategory type = ownerHolder.getCurrentType();
		if (type != null) {
			schemeMap.putAll(type.getSchemes());
		}
		if (key != null && !schemeMap.isEmpty()){
			return schemeMap.get(key);
		}
		return null;
	}

	public String resolveTextForKey(String key){
		if (key == null || "".equals(key)){
			return null;
		}
		String typeName = getCurrentCategoryName();
		if (typeName == null){
			return null;
		}
		return easterLoader.getLocalPath(key, typeName);
	}
	
	/**
	 * Objects already created are kept, so calling this again only re-reads settings and retries
	 * loadKeyList.
	 */
	public void initialize(){
		settings = SettingsManager.getInstance();
		if (ownerHolder == null) {
			ownerHolder = new EggConfigParser();
		}
		if (easterCache == null) {
			easterCache = new EasterImageLoader(EasterImageLoader.keyEasterCachePath);
		}
		if (easterLoader == null){
			easterLoader = new ResourceDownloader(EasterImageLoader.keyEasterCachePath);
		}
		loadKeyList();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Result codes: 0 marks the key list loaded and runs the full resource pass, 1 marks
			// it not loaded, -6 retries loading, -5 wipes cached content, and 3 saves a GIF frame
			// posted by prepareResource.
			switch (msg.what) {
				case 0:{
					keysLoaded = true;
					needsReload = true;
					if (ownerHolder != null) {
						ownerHolder.setNotifyOnExpire(true);
					}
					loadAllKeys();
					break;
				}
				case 1:{
					keysLoaded = false;
					needsReload = true;
					if (ownerHolder != null) {
						ownerHolder.setNotifyOnExpire(false);
					}
					break;
				}
				case -6:{
					loadKeyList();
					break;
				}
                case -5:{
			/* clear the easter content if necessary */
                    if (resolvedKeys != null && !resolvedKeys.isEmpty()){
                        resolvedKeys.clear();
                    }
                    // Resetting the flags first makes the loadKeyList call below submit a new
                    // check task. The cache directory is removed and the skin pool released so no
                    // old key images stay in use.
                    resetFlags();
                    FileUtils.deleteDirectoryWithRename(EasterImageLoader.keyEasterCachePath, true);
                    if (skinPlatform != null){
                        skinPlatform.getInputClient().releaseSkinPool();
                    }
                    loadKeyList();
                    break;
                }
				case 3:{
					Bundle bundle = msg.getData();
					String oneHandPath = null;
					int currIndex = -1;
					if (bundle != null){
						oneHandPath = bundle.getString("path");
						currIndex = bundle.getInt("id");
					}
					GifDecoder gif =  null;
					// The bounds check matters because isReady may have cleared gifViews during
					// the five-second delay; in that case the frame is skipped.
					if (gifViews != null && currIndex > -1 && currIndex < gifViews.size()){
						gif = gifViews.get(currIndex);
					}
					if (gif != null) {
						Bitmap bitmap = gif.getImage();
						saveBitmap(oneHandPath, bitmap);
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void loadAllKeys(){
		List<EasterCategory> typeList = ownerHolder.getTypes();
		// Starts true; any image, frame or key file still missing clears the flag for this pass.
		allReady = true;
		int len = typeList.size(), size = 0;
		for (int i = 0; i < len; i++){
			EasterCategory type = typeList.get(i);
			if (type == null) {
				continue;
			}
			Map<String, EasterScheme> schemeMap = type.getSchemes();
			if (schemeMap == null) {
				return;
			}

			String typeName = type.getName();
			for (Map.Entry<String, EasterScheme> entry : schemeMap.entrySet()) {
				EasterScheme scheme = entry.getValue();
				List<EggPeriod> items = scheme.getItems();
				// Each item's name serves as the image key and its end-time value as the style,
				// which prepareResource compares with "dynamic".
				for (EggPeriod item : items) {
					if (item == null){
						continue;
					}
					String key = item.getName();
					String style = item.getEndTime();
					prepareResource(style, key, typeName);
				}

				EggPeriod defaultItem = scheme.getDefaultItem();
				if (defaultItem != null) {
					String key = defaultItem.getName();
					String style = defaultItem.getEndTime();
					prepareResource(style, key, typeName);
				}

				List<String> keys = scheme.getKeys();
				for (String key : keys) {
					if (key == null){
						continue;
					}
					// Counts every non-null key across all schemes, whether or not its file is
					// present yet.
					size++;
					String localPath = easterLoader.getLocalPath(key, typeName);
					if (localPath == null){
						allReady = false;
						// A missing key file starts an async download; a later pass adds it to
						// resolvedKeys.
						easterLoader.downloadAsync(key, typeName);
					}else if (!resolvedKeys.contains(key)){
						resolvedKeys.add(key);
					}
				}
			}
		}

		if (ownerHolder.findActiveEntry() && !resolvedKeys.isEmpty() && skinPlatform != null){
			// The skin is reloaded only when the resolved key count matches the number of keys
			// counted in this pass.
			if (resolvedKeys.size() == size){
				// The key sounds are loaded again from the now complete key list.
				skinPlatform.getInputClient().releaseSkinPool();
				skinPlatform.getInputClient().reload();
			}
		}
	}

	/**
	 * Needs a non-empty key list file, a parser and needsReload set. If the list is not loaded
	 * yet, it submits ValueCheckTask and clears needsReload until the handler answers; otherwise
	 * it runs the resource pass directly.
	 */
	private void loadKeyList(){
		if (!FileUtils.existsNonEmpty(keyListPath)){
			return;
		}
		if (ownerHolder == null){
			return;
		}
		if (!needsReload){
			return;
		}
		if (!keysLoaded) {
			TaskExecutor.submit(new ValueCheckTask(appContext, handler, ownerHolder, keyListPath));
			needsReload = false;
		}else{
			loadAllKeys();
		}
	}

	/**
	 * Starts a load when the image for key is not cached. For a dynamic image that is cached but
	 * has no one-hand file, it starts a GifDecoder on the cached file and posts what 3 with the
	 * decoder's index after 5000 ms, so the handler saves the current frame.
	 */
	private void prepareResource(String style, String key, String type){
		if (key != null) {
			String path = easterCache.resolveCachePath(key, type);
			if (!FileUtils.existsNonEmpty(path)) {
				allReady = false;
				easterCache.loadBitmap(key, type, new EasterImageLoader.BitmapCallback() {
					@Override
					public void onBitmapLoaded(String filePath) {

					}
				});
			}else if ("dynamic".equals(style)){
				String onoHandPath = easterCache.getOneHandPath(key, type);
				if (!FileUtils.existsNonEmpty(onoHandPath)){
					allReady = false;
					try {
						FileInputStream stream = new FileInputStream(path);
						GifDecoder gifView = new GifDecoder(stream, null);
						gifView.start();
						gifViews.add(gifView);
						Message message = Message.obtain();
						message.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("path", onoHandPath);
						bundle.putInt("id", gifViews.size() - 1);
						message.setData(bundle);
						handler.sendMessageDelayed(message, 5000);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Writes the frame as PNG to the one-hand path; PNG is lossless, so the quality value 100 has
	 * no effect. A null bitmap writes nothing.
	 */
	private void saveBitmap(String path, Bitmap bitmap){
		if (bitmap != null){
			File newOne = new File(path);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newOne));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * English counts as enabled if the English shortcut's scheme, or a scheme named ALL, has any
	 * key.
	 */
	public boolean isEnglishEnabled(){
		EasterScheme scheme = findSchemeByShortcut("\\method_qwerty_english");
		if (scheme != null && !scheme.isKeysEmpty()){
			return true;
		}
		scheme = findSchemeByKey("ALL");
		if (scheme != null && !scheme.isKeysEmpty()){
			return true;
		}
		return false;
	}

	public String getEnglishShortcut(){
		EasterScheme scheme = findSchemeByShortcut("\\method_qwerty_english");
		if (scheme != null){
			return scheme.getShortcut();
		}
		return null;
	}
}
