/*
 * Process-wide singleton that tracks the user's chosen candidate font. It reads the stored choice
 * from SettingsManager, checks the matching FontDatabase record against files on storage, and
 * loads the Typeface, caching it by font name. loadFonts() starts an AsyncTask that selects the
 * font in the background and then registers two receivers: font-change broadcasts switch the font
 * and refresh the skin, and media-mount broadcasts retry loading while no typeface is set.
 * setCurrentFont() keeps the selection, the Typeface and the saved setting in step, with null
 * meaning the default font. It also computes candidate font-size scale factors and offers font
 * file cleanup, installation and a font-size-level migration.
 */
package com.tencent.qqpinyin.thirdfont;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FontManager {
	
	/**
	 * This value is written to settings whenever no third-party font is selected, and
	 * getCurrentFontName() returns it when no item is current.
	 */
	public static String defaultFontName = "default";

	/** Message sent when an ftf font has been converted to ttf; the same code as FontConvertTask's. */
	public static final int FTFTOTTF_SUCC = 255;

	/**
	 * The application context is used so the singleton does not hold a shorter-lived context.
	 */
	private Context context = QQPYInputMethodApplication.getApplictionContext();

	private FontDatabase fontStore = null;
	
	/**
	 * Set when loadFonts() starts the load task; while it is true, later loadFonts() calls return
	 * without starting another task.
	 */
	private boolean loading = false;
	
	private static FontManager instance;
	private FontItem currentFontItem;       //当前选择的字体项
	/**
	 * Each entry is a scale factor relative to the default candidate size, not an absolute size.
	 */
	public float[] fontSizes;//各档候选区字体大小的配置
	private float candFontSize;
	protected Typeface typeface;

	/**
	 * Keyed by fontName, so switching back to a font already seen reuses its Typeface instead of
	 * reading the file again.
	 */
	private Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	/**
	 * When true, the constructor, reloadFonts() and loadFonts() do nothing.
	 */
	private static boolean initialized = false;
	
	private boolean receiversRegistered = false;

	private FontManager(){
		if (initialized) {
			return;
		}
		fontStore = new FontDatabase(context, 3028);
		
		//从资源文件中取
		int[] temp = context.getResources().getIntArray(R.array.cand_font_size);
		fontSizes = new float[temp.length];
		candFontSize = context.getResources().getDimension(R.dimen.cand_font_size_default);
		
		// The ratios are computed before candFontSize is rescaled below, so they do not depend on
		// screen width; e.g. a configured 20 with a default dimension of 16 gives 1.25.
		for (int i = 0; i < temp.length; i++) {
			fontSizes[i] = temp[i] * 1f / candFontSize;
		}
		// Scales the default size by screen width against a 360 reference, e.g. a width of 720
		// turns 16 into 720 / 360 * 16 = 32.
		candFontSize = ScreenInfo.getInstance().getScreenWidth() / 360f * candFontSize;
		
	}

	/**
	 * Built on first use; release() clears the instance, so the next call builds a new manager and
	 * a new FontDatabase.
	 */
	public static FontManager getInstance(){
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}
	
	public float[] getFontSizes() {
		return fontSizes;
	}
	
	public float getCandFontSize(){
		return candFontSize;
	}
	
	public void reloadFonts(){
		if (initialized) {
			return;
		}
		
		clearCache();
	}
	
	/**
	 * After clearing, the next selection creates each Typeface from its file again.
	 */
	public void clearCache(){
		typefaceCache.clear();
	}
	
	public void loadFonts(SkinComponents components){
		if (initialized) {
			return;
		}
		
		if (loading) {
			return;
		}
		// Stored so notifyFontChanged() can refresh the skin; until this runs, notifications do
		// nothing.
		this.skinCallback = components;
		loading = true;
		new FontLoadTask().execute();
	}
	
	private class FontLoadTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the main thread because it queries the database and may read font files.
			loadSelectedFont();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the main thread, so the receivers are registered only after
			// the first load has finished.
			registerReceivers();
			super.onPostExecute(result);
		}
		
		
	}

	private BroadcastReceiver fontChangeReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the file name to look up; if no record matches, findFontItem
			// gives null and setCurrentFont(null) falls back to the default font before the skin
			// is notified.
			if (intent.getAction().equals("com.tencent.qqpinyin.font_data_change")) {
				String fontFileName = intent.getStringExtra("fontfilename");
				FontItem item = (FontItem) findFontItem(fontFileName);
				FontManager.this.setCurrentFont(item);
				FontManager.this.notifyFontChanged();
			}
		}
	};
	
	private void registerReceivers(){

		IntentFilter fontFilter = new IntentFilter();
		fontFilter.addAction("com.tencent.qqpinyin.font_data_change");		
		context.registerReceiver(fontChangeReceiver, fontFilter);
		
		IntentFilter cardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		cardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		cardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		cardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		cardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		cardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file: URIs, and a filter with no data scheme would not match
		// them.
		cardFilter.addDataScheme("file");
		context.registerReceiver(mediaReceiver, cardFilter);		
	}
	
	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, for
	 * example when release() comes before the load task finished, so the exception is swallowed.
	 */
	public void release(){
		try{
			context.unregisterReceiver(fontChangeReceiver);
			context.unregisterReceiver(mediaReceiver);
		}catch(Exception e){
		}
		instance = null;

	}

	/**
	 * Unlike loadSelectedFont(), this walks every stored font without stopping at the match: the
	 * selected one gets its Typeface, and each one failing isFontValid has its directories deleted
	 * and its record passed to addItem, which calls fontStore.delete.
	 */
	public void refreshFontList() {
		Object obj = SettingsManager.getInstance().getCandFontFileName();   
		String fontFileName = null;
		List<FontItem> items = null;
		items = getFontItems();
		// With no stored fonts, or on API 23 to 28 without storage write permission, the default
		// font is selected and saved.
		if(CollectionUtils.isEmpty(items)){
			typeface = null;
			setCurrentFont(null);
			return;
		}
		if(Build.VERSION.SDK_INT>=23 &&Build.VERSION.SDK_INT<29
				&& PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=0){
			typeface = null;
			setCurrentFont(null);
			return;
		}
		fontFileName = (String) obj;
		Iterator<FontItem> itr = items.iterator();
		FontItem item = null;
		while(itr.hasNext()) {
			item = itr.next();
			if (isFontValid(item)) {
				// Settings hold the fontName that setCurrentFont saved, so the comparison is
				// against fontName, not fileName.
				if (fontFileName.equals(item.fontName)) {
					typeface = typefaceCache.get(item.fontName);
					if (typeface == null) {
						typeface = Typeface.createFromFile(item.filePath);
						typefaceCache.put(item.fontName, typeface);
					}
					currentFontItem = item;
				}
			} else {
				deleteFontDirs(item);
				addItem(item);
				// If the font being removed is the saved choice, the setting is reset to the
				// default.
				if(item.fontName.equals(SettingsManager.getInstance().getCandFontFileName())){
					setCurrentFont(null);
				}
			}
		}
		if(typeface == null){
			setCurrentFont(null);
		}
	}

	/**
	 * Clears the current selection first, then takes the first valid font whose fontName equals
	 * the saved setting, and stops there; invalid entries are left in place, not cleaned up.
	 */
	public void loadSelectedFont() {
		Object obj = SettingsManager.getInstance().getCandFontFileName();
		String fontFileName = null;
		List<FontItem> items = null;
		typeface = null;
		currentFontItem = null; 
		items = getFontItems();
		if(items == null || items.size() == 0){
			return;
		}
		if(Build.VERSION.SDK_INT>=23 &&Build.VERSION.SDK_INT<29
				&& PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=0){
			typeface = null;
			return;
		}
		fontFileName = (String) obj;
		FontItem item = null;
		int count = items.size();
		for(int i = 0; i < count; i++){
			item = items.get(i);
			if(isFontValid(item)){
				if(fontFileName.equals(item.fontName)){
					typeface = typefaceCache.get(item.fontName);
					if (typeface == null) {
						typeface = Typeface.createFromFile(item.filePath);
						typefaceCache.put(item.fontName, typeface);
					}
					currentFontItem = item;
					break;
				}
			}
		}
		// When nothing matched, the setting itself is reset to the default, so a font whose files
		// have gone missing is forgotten, not retried.
		if(typeface == null){
			setCurrentFont(null);
		}
	}
	
	public Typeface getTypeface() {
		return typeface;
	}

	public FontItem getCurrentFontItem(){
		return currentFontItem;
	}
	
	public String getCurrentFontName(){
		String fontNmae = defaultFontName;
		FontItem fontItem = getCurrentFontItem();
		if(fontItem!=null){
			fontNmae = fontItem.fontName;
		}
		
		return fontNmae;

	}
	
	/*
	 * fontItem为空表示使用默认字体
	 */
	public void setCurrentFont(FontItem fontItem) {
		// null clears both fields and saves defaultFontName.
		if(fontItem == null){
			currentFontItem = null;
			typeface = null;
			SettingsManager.getInstance().setCandFontFileName(defaultFontName);
			SettingsManager.getInstance().hasPendingWrites(1);
		}else{
			// An item that fails isFontValid only clears the typeface.
			if(isFontValid(fontItem)){
				// Re-selecting the current font by name returns early, keeping the cached Typeface
				// and skipping another settings write.
				if (currentFontItem != null && currentFontItem.fontName.equals(fontItem.fontName))
				{
					// Skip setting redundant font
					return;
				}
				currentFontItem=fontItem;
				typeface = typefaceCache.get(fontItem.fontName);
				// If the font file is missing or empty, typeface stays null while the item and the
				// setting are still updated.
				if (typeface == null && FileUtils.existsNonEmpty(fontItem.filePath)) {
					typeface = Typeface.createFromFile(fontItem.filePath);
					typefaceCache.put(fontItem.fontName, typeface);
				}
				
				SettingsManager.getInstance().setCandFontFileName(fontItem.fontName);
				SettingsManager.getInstance().hasPendingWrites(1);
			}else{
				typeface = null;
			}
		}
	}
	
	/**
	 * Inserts obj into the font store and returns the result of insert.
	 */
	public boolean containsItem(Object obj) {
		return fontStore.insert(obj);
	}
	
	/**
	 * Removes obj from the font store through delete and returns its result.
	 */
	public boolean addItem(Object obj) {
		return fontStore.delete(obj);
	}

	public Object getItem(Object obj) {
		return fontStore.findByFileName(obj);
	}

	public Object findFontItem(String fileName){
		return fontStore.findByFileName(fileName);
	}
	
	public List<FontItem> getFontItems(){
		return fontStore.listAll();
	}

	/**
	 * Refreshing first deletes invalid entries, so the returned list holds only fonts that passed
	 * isFontValid, plus any added in between.
	 */
	public List<FontItem> refreshAndGetFontItems(){
		refreshFontList();
		return fontStore.listAll();
	}

	/**
	 * Checks the stored record found for obj, not the fields of obj itself: the record must exist,
	 * storage must be available, and the font file and the two skin images must exist and be
	 * non-empty.
	 */
	public boolean isFontValid(Object obj){
		
		FontItem item = (FontItem) fontStore.findByFileName(obj);
		
		if (item == null) {

			return false;
		}
		
		if(!StorageUtil.isStorageAvailable()){//sdcard不可用没必要检测以下内容
			return false;
		}
		
		// dirPath is expected to end with "/", since the image names are appended directly.
		if(!FileUtils.existsNonEmpty(item.filePath) || !FileUtils.existsNonEmpty(item.dirPath +"setting_night.png") || !FileUtils.existsNonEmpty(item.dirPath + "setting_default.png")){

			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Clears each subdirectory of the font root whose absolute path contains item.fontName; the
	 * match is a substring, so a font named "ab" also matches a directory "abc-skin".
	 */
	public boolean deleteFontDirs(FontItem item) {
		String fontPath = StorageUtil.getStorageRoot() + context.getResources().getString(R.string.sdcard_font_path) + "/";
		File fontDir = new File(fontPath);
		if (!fontDir.isDirectory())//非目录,返回false
			return false;
		File[] files = fontDir.listFiles();
		// A null listing, which listFiles returns on an I/O error, is still reported as success.
		if (files == null)
			return true;
		for (int i = 0; i < files.length; i++)
			if (files[i].isDirectory() && files[i].getAbsolutePath().contains(item.fontName))
				FileUtils.deleteDirectoryContents(files[i].getAbsolutePath(), true);
		return true;
	}
	
	/*
	 * 字体变化消息
	 */
	public void notifyFontChanged() {
		// Releases and rebuilds the skin info so it picks up the new typeface, then notifies the
		// skin's message handler.
		if (skinCallback != null){
			skinCallback.getSkinInfo().release();
			skinCallback.getSkinInfo().refresh();
			skinCallback.getMessageHandler().handleCallback(6004, null, null);
		}
	}
	
	private SkinComponents skinCallback;
	
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
					|| Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				// Mount and scan events retry loading only while no typeface is set; the removal
				// branch below does nothing.
				if (typeface == null) {
					loadSelectedFont();
				}
			} else if (Intent.ACTION_MEDIA_REMOVED.equals(action) 
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action) 
					|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			}
		}
	};
	
	/**
	 * Converts bytes to megabytes rounded to two decimals and pads a single decimal digit, e.g.
	 * 1572864 gives 1.5, then "1.5" has length 3 and becomes "1.50M", while 10.5 MB stays "10.5M".
	 */
	public static String formatSizeMb(double size) {
		double result = size / 1024 / 1024;
		result = (double) Math.round(result * 100) / 100;
		String s = result + "";
		if (s.length() == 3) {
			s += "0";
		}
		return s + "M";
	}
	
	/**
	 * Deletes only .zip files whose path contains the font name; the final delete of the font
	 * directory succeeds only if the directory is empty by then, since File.delete does not remove
	 * a non-empty directory.
	 */
	public synchronized void deleteFontFiles(FontItem item) {
		String fontPath = StorageUtil.getStorageRoot() + context.getResources().getString(R.string.sdcard_font_path) + "/";
		File fontDir = new File(fontPath);
		if (!fontDir.isDirectory())
			return;
		File[] files = fontDir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getAbsolutePath().contains(item.fontName) && files[i].getAbsolutePath().contains(".zip"))
				files[i].delete();
		}
		fontDir.delete();
	}
	
	/**
	 * The same as deleteFontFiles, matched on a caller-supplied name instead of an item's
	 * fontName.
	 */
	public synchronized void deleteFontFilesByName(String fileName) {
		String fontPath = StorageUtil.getStorageRoot() + context.getResources().getString(R.string.sdcard_font_path) + "/";
		File fontDir = new File(fontPath);
		if (!fontDir.isDirectory())
			return;
		File[] files = fontDir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getAbsolutePath().contains(fileName) && files[i].getAbsolutePath().contains(".zip"))
				files[i].delete();
		}
		fontDir.delete();
	}
	
	/**
	 * Returns without any callback if either argument is null or the source file does not exist;
	 * otherwise the conversion runs on TaskExecutor, with the handler passed to the task.
	 */
	public void installFont(String fontFileName, String installPath, Handler handler){
		if (fontFileName == null) {
			return;
		}
		if (installPath == null) {
			return;
		}
		File fontZip = new File(fontFileName);
		if (!fontZip.exists()) {
			return;
		}
		FontConvertTask convertTask = new FontConvertTask();
		convertTask.setPaths(fontFileName, installPath);
		convertTask.setHandler(handler);
		TaskExecutor.submit(convertTask);
		
	}

	/**
	 * Remaps old levels 4 to 8 onto the new scale and leaves every other level unchanged. It must
	 * run only once per stored value, because each call remaps again, e.g. 6 becomes 5 and then 4.
	 */
	public void migrateFontSizeSetting() {
		int level = SettingsManager.getInstance().getCandidateFontLevel();
		//旧的字号等级映射到新的等级
		switch(level){
			case 4:
				level = 3;
				break;
			case 5:
				level = 4;
				break;
			case 6:
				level = 5;
				break;
			case 7:
				level = 5;
				break;
			case 8:
				level = 6;
				break;
		}
		SettingsManager.getInstance().setCandidateFontLevel(level);
	}
	
}
