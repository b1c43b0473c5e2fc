/*
 * Keeps one shared, most-recent-first list of symbols in memory. When the list is empty, each
 * public method refills it in the same order: the user file's escaped category, then its
 * "CommonUse" category, then the same escaped category from the bundled symbol XML. addRecent
 * changes only memory. refresh writes the list back under that category, so changes from addRecent
 * need a later refresh to persist.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

public class RecentSymbolManager {

	/**
	 * volatile lets the double-checked locking in getInstance hand the fully built object to other
	 * threads.
	 */
	private static volatile RecentSymbolManager instance = null;
	/**
	 * Built from the app files directory plus a file name read from string resources.
	 */
	private String filePath;
	private SymbolTableParser store;
	private List<CharSequence> recent = null;

	/**
	 * Runs the load chain once, so the first caller already sees a filled list if any source
	 * succeeds.
	 */
	private RecentSymbolManager(String _filePath) {
		filePath = _filePath
				+ QQPYInputMethodApplication.getInstance().getString(
						R.string.symbol_common_freq_file);
		store = new SymbolTableParser();
		recent = new ArrayList<CharSequence>();
		if (store.loadFromFile(filePath)) {
			recent = store
					.getSymbols("\u6700\u8fd1");
			// "CommonUse" is tried only when the user file loads but has no entries under the
			// escaped category.
			if (recent == null || recent.size() == 0) {
				recent = store
						.getSymbols("CommonUse");
			}
		}
		// Bundled XML is the last source, used when the file fails to load or neither category has
		// entries.
		if (recent == null || recent.size() == 0) {
			if (store
					.parse(QQPYInputMethodApplication.appContext
							.getResources().getXml(R.xml.qq_symbols))) {
				recent = store
						.getSymbols("\u6700\u8fd1");
			}
		}
	}

	/**
	 * The context supplies the files directory only on the first call; later calls ignore it.
	 */
	public static RecentSymbolManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RecentSymbolManager.class) {
				if (instance == null) {
					instance = new RecentSymbolManager(context.getFilesDir()
							.getPath());
				}
			}
		}
		return instance;
	}

	/**
	 * 存储最近使用的符号
	 */
	public final boolean refresh() {
		// Refills an emptied list before saving, using the same chain as the constructor.
		if (recent == null || recent.size() == 0) {
			if (store.loadFromFile(filePath)) {
				recent = store
						.getSymbols("\u6700\u8fd1");
				if (recent == null || recent.size() == 0) {
					recent = store
							.getSymbols("CommonUse");
				}
			}
			if (recent == null || recent.size() == 0) {
				if (store
						.parse(QQPYInputMethodApplication.appContext
								.getResources().getXml(R.xml.qq_symbols))) {
					recent = store
							.getSymbols("\u6700\u8fd1");
				}
			}
		}
		// Saves under the escaped category, which the constructor reads first, so on the next
		// start a saved list takes precedence over "CommonUse" and the XML.
		SymbolTableParser.saveUserCategory(filePath,
				"\u6700\u8fd1", recent);
		return true;
	}
	
	public final boolean addRecent(CharSequence code) {
		if (recent == null || recent.size() == 0) {
			if (store.loadFromFile(filePath)) {
				recent = store.getSymbols("\u6700\u8fd1");
				if (recent == null || recent.size() == 0) {
					recent = store.getSymbols("CommonUse");
				}
			}
			if (recent == null || recent.size() == 0) {
				if (store.parse(QQPYInputMethodApplication.appContext.getResources().getXml(R.xml.qq_symbols))) {
					recent = store.getSymbols("\u6700\u8fd1");
				}
			}
		}
		// Removing an existing copy before inserting at index 0 keeps entries unique; for example,
		// adding b to [a, b, c] gives [b, a, c].
		int j = recent.indexOf(code);
		if (j != -1)
			recent.remove(j);
		recent.add(0, code);
        	return true;
    	}

	/**
	 * 取得最近使用的符号
	 */
	public final List<CharSequence> getRecent() {
		if (recent == null || recent.size() == 0) {
			if (store.loadFromFile(filePath)) {
				recent = store
						.getSymbols("\u6700\u8fd1");
				if (recent == null || recent.size() == 0) {
					recent = store
							.getSymbols("CommonUse");
				}
			}
			if (recent == null || recent.size() == 0) {
				if (store
						.parse(QQPYInputMethodApplication.appContext
								.getResources().getXml(R.xml.qq_symbols))) {
					recent = store
							.getSymbols("\u6700\u8fd1");
				}
			}
		}
		// Returns the field itself, so callers' changes show up in what refresh saves.
		return recent;
	}

	/**
	 * Reads the store already in memory instead of the file, and reparses the bundled XML only
	 * when that category is empty there.
	 */
	public final void reset() {
		if (recent != null) {
			recent.clear();
		}
		List<CharSequence> allRecent = store.getSymbols("\u6700\u8fd1");
		if (allRecent == null || allRecent.size() == 0) {
			store.parse(QQPYInputMethodApplication.appContext.getResources().getXml(R.xml.qq_symbols));
		}
		recent = store.getSymbols("\u6700\u8fd1");
	}
}
