/*
 * Lets the user export the input method's symbol categories to a text file on external storage,
 * import such a file back as user-defined categories, or delete the user symbol files to restore
 * the defaults. Preference clicks go to startExport, to launchImportPicker, or to a confirmation
 * dialog that leads to startRestore. The picker's answer comes back through onActivityResult,
 * which checks existence, size and byte-order mark before startImport runs. Each operation shows a
 * spinner that cannot be dismissed, does its file work on a named background thread, and reports
 * through a UI-thread Handler with what 0 for success and -1 for failure.
 */
package com.tencent.qqpinyin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.SymbolManager;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.StreamUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.FastXmlSerializer;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlSerializer;

public class SymbolFileManagerSettingActivity extends CustomTitleBarPrefActivity
		implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Set to this activity in onCreate; the background Runnables use it for getString and
	 * getFilesDir.
	 */
	private Context context = null;

	private PreferenceScreen preferenceScreen = null;
	private Preference exportPreference = null;
	private Preference importPreference = null;
	private Preference restorePreference = null;

	/**
	 * Upper bound in bytes, 100 * 1024 = 102400, for a picked import file; a larger file is
	 * rejected in onActivityResult before it is parsed.
	 */
	private static int maxFileSize = 100 * 1024; // 100K

	private IMAdaptSogou imAdapter = null;
	/**
	 * Export target, built in onCreate as storage root + sdcard_data_path + "/" + symbolFileName;
	 * it stays null until onCreate has run.
	 */
	private String symbolFilePath = null;
	/**
	 * App-data file that caches the live 最近 category line during an import; importSymbols rewrites
	 * it and the import Handler deletes it after either outcome.
	 */
	private String normalCategoryFilePath = null;

	// symbol file name
	private String symbolFileName = "symbol_android.txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		imAdapter = IMAdaptSogou.getInstance();

		// initialize symbol file path
		symbolFilePath = StorageUtil.getStorageRoot()
				+ context.getString(R.string.sdcard_data_path) + "/"
				+ symbolFileName;
		normalCategoryFilePath = FileUtils.getAppDataDir(context)
				+ context.getString(R.string.symbol_normal_cate_file);
		// The symbol engine is terminated while this screen is open; a successful import or
		// restore calls SymbolProcessInitialize on the same adapter.
		imAdapter.SymbolProcessTerminate();

		addPreferencesFromResource(R.xml.symbolfilemanagersetting);

		// Has to follow addPreferencesFromResource, because it looks up preferences that the XML
		// creates.
		bindPreferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false refuses every value change; this screen acts only on clicks.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The key is compared with the three key strings in turn; any other key does nothing.
		String key = preference.getKey();
		if (key.equals(SymbolFileManagerSettingActivity.this
				.getString(R.string.input_set_symbol_file_manager_export_set_key))) {
			startExport();
		} else if (key.equals(SymbolFileManagerSettingActivity.this
				.getString(R.string.input_set_symbol_file_manager_import_set_key))) {
			launchImportPicker();
		} else if (key.equals(SymbolFileManagerSettingActivity.this
				.getString(R.string.input_set_symbol_file_manager_restore_set_key))) {
			// Restore deletes files, so it starts only from the dialog's positive button; no
			// negative action is set here.
			QAlertDialog dialog = new QAlertDialog(
					SymbolFileManagerSettingActivity.this,
					SymbolFileManagerSettingActivity.this
							.getString(R.string.restore_symbol_title),
					SymbolFileManagerSettingActivity.this
							.getString(R.string.restore_symbol_msg),
					2);
			dialog.setPositiveButton(
					SymbolFileManagerSettingActivity.this
							.getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startRestore();
						}
					});
			dialog.show();
		}
		// Returning false leaves the click unconsumed, so the framework's default handling still
		// runs.
		return false;
	}

	private void bindPreferences() {
		preferenceScreen = this.getPreferenceScreen();
		if (preferenceScreen != null) {
			preferenceScreen
					.setOnPreferenceChangeListener(SymbolFileManagerSettingActivity.this);
			preferenceScreen
					.setOnPreferenceClickListener(SymbolFileManagerSettingActivity.this);
		}

		// Each preference is looked up by its key and given this activity as its listener, so
		// clicks on export, import and restore all arrive in onPreferenceClick.
		exportPreference = preferenceScreen.findPreference(this
				.getString(R.string.input_set_symbol_file_manager_export_set_key));
		if (exportPreference != null) {
			exportPreference
					.setOnPreferenceClickListener(SymbolFileManagerSettingActivity.this);
		}
		importPreference = preferenceScreen.findPreference(this
				.getString(R.string.input_set_symbol_file_manager_import_set_key));
		if (importPreference != null) {
			importPreference
					.setOnPreferenceClickListener(SymbolFileManagerSettingActivity.this);
		}

		restorePreference = preferenceScreen.findPreference(this
				.getString(R.string.input_set_symbol_file_manager_restore_set_key));
		if (restorePreference != null) {
			restorePreference
					.setOnPreferenceClickListener(SymbolFileManagerSettingActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker falls to default and does nothing. The
		// chosen path arrives in the "selectFileName" extra.
		switch (resultCode) {
		case RESULT_OK: {
			Bundle b = data == null ? null : data.getExtras();
			String fileName = null;
			if (b != null) {
				fileName = b.getString("selectFileName");
			}

			switch (requestCode) {
			// Request code 2 is the code that launchImportPicker passes to startActivityForResult.
			case 2: // import symbol file
			{

				// check symbol file is whether exist
				if (this.fileExists(fileName)) {
					// detect file size and file encoding format
					int size = this.getFileSize(fileName);
					// Checks run in this order: existence, size 0, size above maxFileSize, then
					// byte-order mark. Only a UTF-16 file of 1 to 102400 bytes reaches
					// startImport; a UTF-8 file with BOM (code 3) gets the format message.
					if (size == 0) // file is empty
					{
						ToastUtil.makeText(
								context,
								R.string.import_symbol_file_empty_msg,
								Toast.LENGTH_SHORT).show();
					} else if (size > SymbolFileManagerSettingActivity.maxFileSize) {
						ToastUtil
								.makeText(context,
										R.string.import_symbol_file_toobig_msg,
										Toast.LENGTH_SHORT).show();
					} else {
						int encode = this.detectFileEncoding(fileName);
						// 1: UTF-16 little endian, 2: UTF-16 big endian
						if (encode == 1 || encode == 2) {
							this.startImport(fileName);
						} else {
							ToastUtil
									.makeText(context,
											R.string.import_symbol_file_format_msg,
											Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					ToastUtil.makeText(context,
							R.string.import_symbol_file_no_exist_msg,
							Toast.LENGTH_SHORT).show();
				}

			}
				break;
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Returns false after a dialog when storage is unavailable; otherwise opens FileGridActivity
	 * on "txt" files under the storage root in "import" view, and the result returns to
	 * onActivityResult with request code 2.
	 */
	private boolean launchImportPicker() {

		// check whether sdcard storage is available
		if (!StorageUtil.isStorageAvailable()) {
			QAlertDialog qdialog = new QAlertDialog(context,
					getString(R.string.import_symbol_dict),
					getString(R.string.import_symbol_file_no_sdcard_msg),
					1);
			qdialog.show();
			return false;
		}

		Intent intent = new Intent();
		intent.setClass(context, FileGridActivity.class);
		Bundle bd = new Bundle();
		bd.putString(context.getString(R.string.dict_mgr_file_type),
				context.getString(R.string.dict_mgr_file_type_file));
		bd.putString(context.getString(R.string.dict_mgr_file_filter), "txt");
		bd.putString(context.getString(R.string.dict_mgr_file_root_path),
				StorageUtil.getStorageRoot());
		String key = "viewType";
		String value = "import";
		bd.putString(key, value);
		intent.putExtras(bd);

		startActivityForResult(intent, 2);

		return true;
	}

	/**
	 * import symbols
	 */
	private void startImport(final String filePath) {
		final ProgressDialog mProgress = new ProgressDialog(context);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(context
				.getString(R.string.import_symbol_waiting_msg));
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();

		// Built on the UI thread, so handleMessage runs there even though the worker thread sends
		// the message; what 0 shows the success dialog with the file path, and any other value
		// shows a failure toast.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mProgress.cancel();
					File file = new File(filePath);
					String message = String
							.format(context
									.getString(R.string.import_symbol_success_msg),
									file.getPath());
					QAlertDialog qdialog = new QAlertDialog(context,
							context.getString(R.string.import_symbol_dict),
							message, 1);
					qdialog.show();
				} else {
					mProgress.cancel();
					ToastUtil.makeText(context, R.string.import_symbol_fail_msg,
							Toast.LENGTH_SHORT).show();
				}
				// The cached recent-category file is removed whichever way the import ended.
				FileUtils.deleteFileSafely(normalCategoryFilePath);
			}
		};

		Runnable run = new Runnable() {
			@Override
			public void run() {
				// importSymbols runs off the UI thread; SymbolProcessInitialize is called from
				// this worker only when it returns true.
				boolean ret = importSymbols(filePath);
				if (ret) {
					// update symbol dict
					imAdapter.SymbolProcessInitialize();
				}
				int retCode = ret ? 0 : -1;

				Message message = handler.obtainMessage();
				message.what = retCode;
				handler.sendMessage(message);
			}
		};

		Thread thread = new Thread(run);
		thread.setName("SymbolImportTask");
		thread.start();
	}

	/**
	 * Returns false with a dialog when storage is missing or hasEnoughStorage fails; otherwise it
	 * starts thread SymbolExportTask and returns true before the write has finished.
	 */
	private boolean startExport() {
		// check whether sdcard storage is available
		if (!StorageUtil.isStorageAvailable()) {
			QAlertDialog qdialog = new QAlertDialog(context,
					getString(R.string.export_symbol_dict),
					getString(R.string.export_symbol_file_no_sdcard_msg),
					1);
			qdialog.show();
			return false;
		}

		if (!this.hasEnoughStorage()) {
			QAlertDialog qdialog = new QAlertDialog(context,
					getString(R.string.export_symbol_dict),
					getString(R.string.export_symbol_file_no_enough_space_msg),
					1);
			qdialog.show();
			return false;
		}

		final ProgressDialog mProgress = new ProgressDialog(context);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(context
				.getString(R.string.export_symbol_waiting_msg));
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mProgress.cancel();
					// The success text names the file and the data folder, not the full storage
					// path.
					String message = String.format(context
							.getString(R.string.export_symbol_success_msg),
							symbolFileName,
							context.getString(R.string.sdcard_data_path));
					QAlertDialog qdialog = new QAlertDialog(context,
							context.getString(R.string.export_symbol_dict),
							message, 1);
					qdialog.show();
				} else {
					mProgress.cancel();
					ToastUtil.makeText(context, R.string.export_symbol_fail_msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		Runnable run = new Runnable() {
			@Override
			public void run() {
				boolean ret = exportSymbols(symbolFilePath);
				int retCode = ret ? 0 : -1;

				Message message = handler.obtainMessage();
				message.what = retCode;
				handler.sendMessage(message);
			}
		};

		Thread thread = new Thread(run);
		thread.setName("SymbolExportTask");
		thread.start();

		return true;
	}

	/**
	 * export symbols
	 */
	private boolean exportSymbols(String filePath) {
		// Writes a header string, then one line per category in the form "[name]  sym1  sym2",
		// using the two-space separator that importSymbols splits on and the same "unicode"
		// encoding it decodes with. Any exception gives false.
		try {

			// open a new file
			FileUtils.createDirectory(new File(filePath).getParent());
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);

			// write header
			String line = context.getString(R.string.symbol_file_comment_msg);
			byte[] outbuf = EncodingUtils.getBytes(line, "unicode");
			fileOutputStream.write(outbuf);

			// write symbol category
			int categoryCount = imAdapter.SymbolProcessGetCateTotal();
			for (int i = 0; i < categoryCount; ++i) {
				String categoryName = imAdapter.SymbolProcessGetCateNamePtr(i);
				line = "[" + categoryName + "]  ";
				int symbolCount = imAdapter.SymbolProcessGetCateSymbolTotal(i);
				for (int j = 0; j < symbolCount; j++) {
					// Symbols of length 0 and null symbols are left out, so no empty field is
					// written between separators.
					int len = imAdapter.SymbolProcessGetCateSymbolLenByWin(i, j);
					if (len == 0) {
						continue;
					}
					String symbol = imAdapter
							.SymbolProcessGetCateSymbolPtrByWin(i, j);
					if (symbol != null) {
						line += symbol;
						line += "  ";
					}
				}

				// Trim removes the two spaces after the last symbol; a category with no symbols
				// becomes just "[name]", which import rejects because two spaces do not follow the
				// bracket.
				line = line.trim();
				line += "\n";
				// skip to write Recently/Frequent user symbols
				if (categoryName.equals("最近") || categoryName.equals("常用")
						|| categoryName.equals("CommonUse")) {
					// 最近, 常用 and CommonUse lines are never exported; on import the live 最近
					// category is carried over by writeRecentCategory instead.
					continue;
				}
				outbuf = EncodingUtils.getBytes(line, "unicode");
				fileOutputStream.write(outbuf);
			}
			fileOutputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * write the recently symbol category into a file
	 */
	private boolean writeRecentCategory() {
		// Writes the first category named 最近 to normalCategoryFilePath as one "[name]  symbols"
		// line and stops. When no such category exists nothing is written and it still returns
		// true; only an exception gives false.
		try {
			// write symbol category
			int categoryCount = imAdapter.SymbolProcessGetCateTotal();
			for (int i = 0; i < categoryCount; ++i) {
				String line = "";
				String categoryName = imAdapter.SymbolProcessGetCateNamePtr(i);
				if (categoryName.equals("最近")) {
					line = "[" + categoryName + "]  ";
					int symbolCount = imAdapter
							.SymbolProcessGetCateSymbolTotal(i);
					for (int j = 0; j < symbolCount; j++) {
						int len = imAdapter.SymbolProcessGetCateSymbolLenByWin(
								i, j);
						if (len == 0) {
							continue;
						}
						String symbol = imAdapter
								.SymbolProcessGetCateSymbolPtrByWin(i, j);
						if (symbol != null) {
							line += symbol;
							line += "  ";
						}
					}

					line = line.trim();
					line += "\n";

					// open normal category file
					FileOutputStream fileOutputStream = new FileOutputStream(
							this.normalCategoryFilePath);
					byte[] outbuf = EncodingUtils.getBytes(line, "unicode");
					fileOutputStream.write(outbuf);
					fileOutputStream.close();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * import symbols
	 */
	private boolean importSymbols(String filePath) {
		// check cache symbol cate file
		File normalCategoryFile = new File(this.normalCategoryFilePath);
		// The old cache is removed first, so a recent category from an earlier run is never merged
		// in.
		if (normalCategoryFile.exists()) {
			FileUtils.deleteFileSafely(this.normalCategoryFilePath);
		}

		// write RecentSymbolCategory to cache symbol cate file
		this.writeRecentCategory();

		String content = null;
		String cache = null;
		try {
			File symbolFile = new File(filePath);
			if (symbolFile.exists()) {
				FileInputStream fileInputStream = new FileInputStream(
						symbolFile);
				// Reads the whole file into a buffer sized by available(); the "unicode" decoding
				// uses the byte-order mark that onActivityResult required.
				byte[] inbuf = new byte[fileInputStream.available()];
				fileInputStream.read(inbuf);
				fileInputStream.close();
				content = EncodingUtils.getString(inbuf, "unicode");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// A missing file or empty text fails before any parsing.
		if (content == null || content.length() == 0) {
			return false;
		}

		try {
			if (normalCategoryFile.exists()) {
				FileInputStream fileInputStream = new FileInputStream(
						normalCategoryFile);
				byte[] inbuf = new byte[fileInputStream.available()];
				fileInputStream.read(inbuf);
				fileInputStream.close();
				cache = EncodingUtils.getString(inbuf, "unicode");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The cache text is placed in front of the file text, so the first cacheLineCount entries
		// of lines come from the cache. Only lines at or after that index add to importedCount.
		// Example: the cache "[最近]  a  b\n" splits into 1 line, so lines[0] is cached and lines[1]
		// onward come from the file.
		int cacheLineCount = 0;
		if (cache != null && !cache.equals("")) {
			content = cache + content;
			cacheLineCount = cache.split("\n").length;
		}

		String[] lines = content.split("\n");
		int lineCount = lines.length;
		ArrayList<ParsedCategory> array = new ArrayList<ParsedCategory>();
		List<CharSequence> categoryOrder = new ArrayList<CharSequence>();
		Map<CharSequence, SymbolManager.Category> map = new HashMap<CharSequence, SymbolManager.Category>();
		int maxLen = 0;
		int importedCount = 0;

		for (int i = 0; i < lineCount; ++i) {
			String line = lines[i];
			line = line.trim();
			if (line == null || line.length() == 0) {
				continue;
			}

			boolean validCategory = false;
			int iLeftBracket = line.indexOf('[');
			int iRightBracket = line.indexOf(']');
			// A line is a candidate only when its first '[' sits at index 0 or 1 of the trimmed
			// line and comes before the first ']'.
			if (iLeftBracket == -1 || iRightBracket == -1
					|| iLeftBracket >= iRightBracket || iLeftBracket >= 2) {
				continue; // invalid line
			}
			String categoryName = line.substring(iLeftBracket + 1,
					iRightBracket).trim();
			// Valid only when at least two spaces follow ']' and the trimmed name is not empty.
			// Example: "[Math]  +  -  ×" gives name "Math" and rest "  +  -  ×"; "[Math] +" has a
			// single space and is skipped.
			if (line.substring(iRightBracket + 1).startsWith("  ")
					&& categoryName != null && categoryName.length() >= 1) {
				validCategory = true;
			}

			// now parse symbols from this line
			if (validCategory) {
				line = line.substring(iRightBracket + 1).trim();
				// Splits on exactly two spaces, so a single space stays inside a symbol. "a   b"
				// with three spaces splits to "a" and " b"; trimming gives "b", and empty pieces
				// are dropped.
				String[] symbols = line.split("  ");

				ParsedCategory category = new ParsedCategory();
				category.name = categoryName;
				if (category.name.length() > maxLen) {
					maxLen = category.name.length();
				}

				int symbolCount = symbols.length;
				for (int j = 0; j < symbolCount; ++j) {
					String symbolText = symbols[j];
					symbolText = symbolText.trim();
					if (symbolText == null || symbolText.equals(""))
						continue;

					category.symbols.add(symbolText);
					if (symbolText.length() > maxLen) {
						maxLen = symbolText.length();
					}
				}

				// add new cate
				if (category.symbols.size() > 0) {
					// A category that ends up with no symbols is not added.
					array.add(category);
					if (i >= cacheLineCount) {
						importedCount++;
					}
				}
			}
		}

		int categoryCount = array.size();
		// A file with no valid category lines fails this check even if the cached recent
		// category had symbols.
		if (categoryCount == 0 || importedCount == 0) {
			return false;
		}

		// ----------save as user symbol file
		for (int i = 0; i < categoryCount; ++i) {
			SymbolManager.Category category = new SymbolManager.Category();
			List<CharSequence> symbols = new ArrayList<CharSequence>();

			ParsedCategory parsedCategory = array.get(i);
			int symbolCount = parsedCategory.symbols.size();
			// categoryOrder keeps the first position of each name, while remove and put let a
			// later line replace the earlier symbols. Example: "[A]  x", "[B]  y", "[A]  z" give
			// order A, B, with A holding only z. Since cache lines come first, a 最近 line in the
			// file replaces the cached one.
			if (!categoryOrder.contains(parsedCategory.name)) {
				categoryOrder.add(parsedCategory.name);
			}

			for (int j = 0; j < symbolCount; ++j) {
				symbols.add(j, parsedCategory.symbols.get(j));
			}

			category.symbols = symbols;
			// The display name travels as the map key; this empty name becomes the XML comment
			// attribute, and userDefined true is what writeSymbolXml needs to emit the category.
			category.name = "";
			category.userDefined = true;
			category.selected = false;

			map.remove(parsedCategory.name);
			map.put(parsedCategory.name, category);
		}

		// write to xml file
		StringBuilder builder = new StringBuilder();
		builder.append(context.getFilesDir().getPath());
		builder.append(context
				.getString(R.string.symbol_user_import_file));
		// writeSymbolXml returns no status, so importSymbols returns true once it has been called.
		this.writeSymbolXml(builder.toString(), categoryOrder, map);

		return true;
	}

	/**
	 * On thread SymbolRestoreTask, deletes the common-frequency file and the user import file from
	 * getFilesDir, each only when it exists and is non-empty; a file with nothing to delete counts
	 * as success. The UI-thread Handler calls SymbolProcessResetCateSeqence and
	 * SymbolProcessInitialize only when both steps succeeded.
	 */
	private boolean startRestore() {
		final ProgressDialog mProgress = new ProgressDialog(context);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(context.getString(R.string.restore_symbol_waiting));
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mProgress.cancel();
					// update symbol dict
					imAdapter.SymbolProcessResetCateSeqence();
					imAdapter.SymbolProcessInitialize();
					ToastUtil.makeText(context, R.string.restore_symbol_success_msg,
							Toast.LENGTH_SHORT).show();
				} else {
					mProgress.cancel();
					ToastUtil.makeText(context, R.string.restore_symbol_fail_msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		Runnable run = new Runnable() {
			@Override
			public void run() {
				boolean ret1 = true;
				StringBuilder builder1 = new StringBuilder();
				builder1.append(context.getFilesDir().getPath());
				builder1.append(context
						.getString(R.string.symbol_common_freq_file));
				String commonFreqFile = builder1.toString();
				if (FileUtils.existsNonEmpty(commonFreqFile)) {
					ret1 = FileUtils.deleteFile(commonFreqFile);
				}

				boolean ret2 = true;
				StringBuilder builder2 = new StringBuilder();
				builder2.append(context.getFilesDir().getPath());
				builder2.append(context
						.getString(R.string.symbol_user_import_file));
				String userImportFile = builder2.toString();
				if (FileUtils.existsNonEmpty(userImportFile)) {
					ret2 = FileUtils.deleteFile(userImportFile);
				}

				boolean ret = ret1 && ret2;
				int retCode = ret ? 0 : -1;

				Message message = handler.obtainMessage();
				message.what = retCode;
				handler.sendMessage(message);
			}
		};

		Thread thread = new Thread(run);
		thread.setName("SymbolRestoreTask");
		thread.start();

		return true;
	}

	/**
	 * One parsed line: the trimmed category name and its non-empty symbols in file order. Both
	 * fields start non-null so parsing can add to them at once.
	 */
	private class ParsedCategory {
		public String name = null;
		public ArrayList<String> symbols = null;

		ParsedCategory() {
			symbols = new ArrayList<String>();
			name = "";
		}
	}

	/**
	 * detect file encoding format
	 * 
	 * @param fileName
	 *            file absolute path
	 * @return file encoding: 1 UTF-16 little endian, 2 UTF-16 big endian,
	 *         3 UTF-8 with BOM, -1 otherwise
	 */
	int detectFileEncoding(String fileName) {
		// Returns -1 for an empty file, for an exception such as a missing file, and for any
		// unknown leading bytes. A file of one or two bytes still compares against the zero-filled
		// rest of the buffer.
		int encoding = -1;
		byte[] buffer = new byte[3];
		File f = new File(fileName);
		BufferedInputStream input = null;

		try {
			input = new BufferedInputStream(new FileInputStream(f));
			input.mark(3);

			if (input.read(buffer, 0, 3) == -1) {
				encoding = -1;
			} else {
				// Java bytes are signed, so -1,-2 is FF FE (UTF-16 little endian), -2,-1 is FE FF
				// (big endian), and -17,-69,-65 is EF BB BF (UTF-8 with BOM).
				if (buffer[0] == -1 && buffer[1] == -2) {
					encoding = 1;
				} else if (buffer[0] == -2 && buffer[1] == -1) {
					encoding = 2;
				} else if (buffer[0] == -17 && buffer[1] == -69
						&& buffer[2] == -65) {
					encoding = 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
					input = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return encoding;
	}

	private boolean hasEnoughStorage() {
		if (StorageUtil.isStorageAvailable()) {
			String storagePath = Environment.getExternalStorageDirectory()
					.getPath();
			StatFs fs = new StatFs(storagePath);
			int mblock = fs.getBlockSize();
			long i = fs.getAvailableBlocks();
			// The int block size times the long count is done in long arithmetic. Example: 4096 ×
			// 30 = 122880 bytes, or 120 KB, which passes; 4096 × 25 gives exactly 100 KB, which
			// fails because more than 100 is needed.
			long freeResource = mblock * i / 1024; // K unit
			if (freeResource > 100) // if remains large than 100K
			{
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * get file size we should make sure the file exist before invoke this
	 * method
	 * 
	 * @param path
	 *            file absolute path
	 * @return file size(byte unit)
	 */
	public int getFileSize(String path) {
		// Returns 0 when the file is missing or cannot be opened, the same as for an empty file;
		// onActivityResult calls fileExists first to tell these apart.
		int size = 0;
		FileInputStream is = null;
		try {
			File f = new File(path);
			if (f.exists()) {
				is = new FileInputStream(f);
				size = is.available();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return size;
	}

	public void writeSymbolXml(String file, List<CharSequence> categoryOrder,
			Map<CharSequence, SymbolManager.Category> categoryMap) {
		// Overwrites the file with UTF-8 XML: a Symbols root holding one Category for each
		// userDefined entry in categoryOrder, with name, column, comment and user="true"
		// attributes and a Symbol child for each text. An IOException stops the write silently,
		// and the stream is closed in every case.
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file, false);
			XmlSerializer serializer = new FastXmlSerializer();
			serializer.setOutput(stream, "utf-8");
			serializer.startDocument(null, true);
			serializer.startTag(null, "Symbols");

			int symbolCatSize = categoryOrder.size();
			for (int i = 0; i < symbolCatSize; ++i) {
				SymbolManager.Category category = categoryMap.get(categoryOrder
						.get(i));

				// store other cates
				if (category.userDefined == true) {
					serializer.startTag(null, "Category");
					serializer.attribute(null, "name", categoryOrder.get(i)
							.toString());
					serializer.attribute(null, "column",
							Integer.toString(category.column));
					serializer.attribute(null, "comment", category.name);
					serializer.attribute(null, "user", "true");
					int symbolSize = category.symbols.size();
					for (int j = 0; j < symbolSize; ++j) {
						CharSequence symbol = category.symbols.get(j);
						serializer.startTag(null, "Symbol");
						serializer.attribute(null, "text", symbol.toString());
						serializer.endTag(null, "Symbol");
					}
					serializer.endTag(null, "Category");
				}
			}

			serializer.endTag(null, "Symbols");
			serializer.endDocument();
		} catch (IOException e) {
			// write error
		} finally {
			StreamUtils.closeQuietly(stream);
		}
	}

	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
