/*
 * Edits one of three custom symbol lists (Chinese, English or number) as newline-separated text
 * and stores it in SettingsManager as a JSON array of strings. show() inflates the editor and its
 * buttons, then loadSymbolConfigSetting fills it from the stored JSON, or from built-in defaults
 * that it saves at once. OK keeps the dialog open with a toast unless there are 4 to 16 non-blank
 * lines. Otherwise saveSymbolConfigSetting converts, stores and calls initDictCategories. Delete
 * and enter inject key presses, and restore refills the defaults after a confirmation.
 */
package com.tencent.qqpinyin.widget;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.QTaskService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;

public class SymbolEditorDialog extends BaseCustomDialog {
	
	/**
	 * Allowed range of non-blank lines, and the longest symbol kept in chars; longer lines are cut
	 * to six when converted.
	 */
	private static final int SYMBOL_ARRAY_MAX_NUM = 16;
	private static final int SYMBOL_ARRAY_MIN_NUM = 4;
	private static final int SYMBOL_CHAR_LIMIT = 6;
	
	/**
	 * The editor holds one symbol per line.
	 */
	private static final String SYMBOL_SPLIT = "\n";
	
	public static final int SYMBOL_TYPE_CHINESE = 1;
	public static final int SYMBOL_TYPE_ENGLISH = 2;
	public static final int SYMBOL_TYPE_NUMBER  = 3;

	private AlertDialog mDialog = null;
	private Context mContext = null;
	private EditText mInputSymbols = null;
	
	private SettingsManager mConfigSetting;

	private int mSymbolType = SYMBOL_TYPE_CHINESE;
	/**
	 * Editor text as loaded. Saving compares against it to decide whether to show the success
	 * toast.
	 */
	private String mOriginalContent = null;
	
	public static String[] sDefaultChineseSymbolArray = new String[] {
		"，", "。", "？", "！", "、", "～", "…", "：", "；", ".", "@"};
	
	public static String[] sDefaultEnglishSymbolArray = new String[] {
		",", ".", "?", "@", "\'", "~", "!", "…", ":", "/"};
	
	public static String[] sDefaultNumberSymbolArray = new String[] {
		"/","*","+","-","%",":","=","_","#"};
			
	public SymbolEditorDialog(Context context, int symbolType) {
		super(context);
		mContext = context;
		mSymbolType = symbolType;
		mConfigSetting = SettingsManager.getInstance();
	}

	public AlertDialog show() {
		LayoutInflater inflater = (LayoutInflater)mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = inflater.inflate(R.layout.symboleditordialog, null);
		
		mInputSymbols = (EditText)v.findViewById(R.id.symbol_editor);
		
		Button delBTN = (Button) v.findViewById(R.id.delete);
		delBTN.setOnClickListener(mDeleteButtonListener);
		
		Button enterBTN = (Button) v.findViewById(R.id.enter);
		enterBTN.setOnClickListener(mEnterButtonListener);
		
		Button restoreBTN = (Button) v.findViewById(R.id.restore);
		restoreBTN.setOnClickListener(mRestoreButtonListener);
		
		loadSymbolConfigSetting();

		mDialog = this.create();
		mDialog.setView(v);
		mDialog.setTitle(getTitle(mSymbolType));
		mDialog.setButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Reads the showing flag declared on the superclass of the dialog's
							// runtime class. Any exception here is only printed, and the save
							// below still runs.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
		
							// Counts every non-blank line, before the 16-entry cap and six-char
							// truncation that conversion applies.
							int symbolsCount = countSymbolNum(mInputSymbols.getText().toString());
							if ( symbolsCount < SYMBOL_ARRAY_MIN_NUM
									|| symbolsCount > SYMBOL_ARRAY_MAX_NUM) {
								Toast.makeText(mContext,
										mContext.getString(R.string.symbol_editor_input_num_error_text), Toast.LENGTH_SHORT).show();
								field.set(dialog, false); // 标记为未显示，使dismiss不关闭窗口
								dialog.dismiss();
								// Returns without saving, so the editor keeps the text as typed.
								return;
								
							} else {
								field.set(dialog, true); // 恢复显示标记，允许窗口关闭
							}
		
						} catch (Exception e) {
							e.printStackTrace ();
						}
						saveSymbolConfigSetting();
					}
				});
		mDialog.setButton2(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
		
							// Restores the flag in case a rejected OK left it false; otherwise
							// cancel could not close the dialog.
							field.set(dialog, true); // 恢复显示标记，允许窗口关闭
		
						} catch (Exception e) {
						}
						dialog.cancel();
					}
		});
		mDialog.show();
		return null;
	}

	private String getTitle (int editorType) {
		String title = null;
		switch (editorType) {
			case SYMBOL_TYPE_CHINESE:
				title = mContext.getString(R.string.input_set_chinese_symbol_customization_set_title);
				break;
			case SYMBOL_TYPE_ENGLISH:
				title = mContext.getString(R.string.input_set_english_symbol_customization_set_title);
				break;
			case SYMBOL_TYPE_NUMBER:
				title = mContext.getString(R.string.input_set_number_symbol_customization_set_title);
				break;
		}
		return title;
	}
	
	private View.OnClickListener mDeleteButtonListener = 
		new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Instrumentation.sendKeyDownUpSync throws when called on the main application
	        	// thread. The click therefore only queues a task that sends a delete key press.
	        	QTaskService.enqueue(new Runnable() {
					@Override
	        		public void run () {
	        			Instrumentation inst = new Instrumentation();
	        			inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL); 
	        		}
	        	});
	        }
	    };

	private View.OnClickListener mEnterButtonListener = 
		new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Same pattern as the delete button, but it sends an enter key press.
	        	QTaskService.enqueue(new Runnable() {
					@Override
	        		public void run () {
	        			Instrumentation inst = new Instrumentation();
	        			inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER); 
	        		}
	        	});
	        }
	    };
		
	private View.OnClickListener mRestoreButtonListener = 
		new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				QAlertDialog builder = 
					new QAlertDialog(mContext);
				builder.setMessage(R.string.symbol_edit_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the editor text is replaced; nothing is stored until the main
							// dialog's OK is accepted.
							String content = getInitSymbolsText ();
							mInputSymbols.setText(content);
							mInputSymbols.setSelection(content.length());
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
				builder.setTitle(R.string.symbol_edit_title);
				builder.create().show();
	        }
	    };

	private int countSymbolNum (String text) {
		// split drops trailing empty strings and blank lines are skipped, so "a\n\n b \n" counts
		// 2.
		String[] symbols = text.split(SYMBOL_SPLIT);
		int count = 0;
		for (int i = 0; i < symbols.length; i++) {
			if (symbols[i].trim().length() != 0) {
				count++;
			}
		}
		return count;
	}
	
	private String getSymbolsFromConfig (int type) {
		String json = "";
		switch (type) {
			case SYMBOL_TYPE_CHINESE:
				json = mConfigSetting.getChineseCustomSymbol();
				break;
			case SYMBOL_TYPE_ENGLISH:
				json = mConfigSetting.getEnglishCustomSymbol();
				break;
			case SYMBOL_TYPE_NUMBER:
				json = mConfigSetting.getNumberCustomSymbol();
				break;
		}
		return json;
	}
	
	private void setSymbolsFromConfig (int type, String json) {
		switch (type) {
			case SYMBOL_TYPE_CHINESE:
				mConfigSetting.setChineseCustomSymbol(json);
				break;
			case SYMBOL_TYPE_ENGLISH:
				mConfigSetting.setEnglishCustomSymbol(json);
				break;
			case SYMBOL_TYPE_NUMBER:
				mConfigSetting.setNumberCustomSymbol(json);
				break;
		}
	}
	
	private void loadSymbolConfigSetting () {
		String json = getSymbolsFromConfig(mSymbolType);
		String content = json;
		// With nothing stored, the defaults are written immediately and initDictCategories runs,
		// so later loads take the JSON branch.
		if (TextUtils.isEmpty(json)) {
			content = getInitSymbolsText ();
			JSONArray array = convertEditorContentToJson (content);
			setSymbolsFromConfig(mSymbolType, array.toString());
			mConfigSetting.initDictCategories();
			
		} else {
			try {
				JSONArray array = new JSONArray(json);
				// If the stored JSON fails to parse, content keeps the raw JSON string, and that
				// is what the editor shows.
				content = contertJsonToEditorContent (array);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mOriginalContent = content;
		mInputSymbols.setText(content);
		mInputSymbols.setSelection(content.length());
	}
	
	private void saveSymbolConfigSetting () {
		String content = mInputSymbols.getText().toString();
		JSONArray array = convertEditorContentToJson (content);
		// Fewer than four entries after conversion leaves the stored list untouched. The toast
		// appears only when the text differs from what was loaded.
		if (array.length() >= SYMBOL_ARRAY_MIN_NUM) {
			setSymbolsFromConfig(mSymbolType, array.toString());
			mConfigSetting.initDictCategories();
			if (!content.equals(mOriginalContent)) {
				Toast.makeText(mContext, R.string.symbol_edit_modified_success,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Writes the same JSON form the settings use to a fixed file on external storage; errors are
	 * only printed.
	 */
	private void saveToFile () {
		String content = mInputSymbols.getText().toString();
		
		JSONArray array = convertEditorContentToJson (content);
		String json = array.toString();
		
		try {
			File file = new File ("/sdcard/custom_symbol.dat");
			FileOutputStream ostream = new FileOutputStream (file);
			ostream.write(json.getBytes());
			ostream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadFromFile () {
		String content = "";
		File file = new File ("/sdcard/custom_symbol.dat");
		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				// Reads the whole file into one buffer sized by available(), decodes it as UTF-8
				// and turns the JSON into editor lines. Without the file, the defaults are used.
				byte[] buffer = new byte[inputStream.available()];
		        
				inputStream.read(buffer);
				inputStream.close();
		
				content = EncodingUtils.getString(buffer, "UTF-8");
				JSONArray array = new JSONArray (content);
				content = contertJsonToEditorContent (array);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			content = getInitSymbolsText ();
		}
		mInputSymbols.setText(content);
	}
	
	private String getInitSymbolsText () {
		String[] symbols = null;
		switch (mSymbolType) {
			case SYMBOL_TYPE_CHINESE:
				symbols = sDefaultChineseSymbolArray;
				break;
			case SYMBOL_TYPE_ENGLISH:
				symbols = sDefaultEnglishSymbolArray;
				break;
			case SYMBOL_TYPE_NUMBER:
				symbols = sDefaultNumberSymbolArray;
				break;
		}
		// Joins the defaults with newlines and no trailing separator, so the number set starts
		// "/\n*\n+".
		int max = symbols.length;
		String text = "";
		for (int i = 0; i < max; i++) {
			text += symbols[i];
			text += (i < max - 1) ? SYMBOL_SPLIT : "";
		}
		return text;
	}
	
	/**
	 * Returns null for null or empty text. Each line is trimmed and blank lines are dropped. Lines
	 * over six chars are cut to six and trimmed again, and at most 16 entries are kept, so " ab
	 * cdefg" becomes "ab cde".
	 */
	private JSONArray convertEditorContentToJson (String content) {
		JSONArray array = null; 
		if (content != null && content.length() > 0) {
			String[] symbols = content.split(SYMBOL_SPLIT);
			
			try {
				array = new JSONArray ();
				for (int i = 0; i < symbols.length && array.length() < SYMBOL_ARRAY_MAX_NUM; i++) {
					String symbol = symbols[i].trim();
					
					if (symbol.length() != 0) {
						if (symbol.length() > SYMBOL_CHAR_LIMIT) {
							symbol = symbol.substring(0, SYMBOL_CHAR_LIMIT).trim();
						}
						array.put(symbol);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				array = null;
			}
		}
		return array;
	}
	
	/**
	 * 将Json格式的符号转换到编辑器格式文本
	 */
	private String contertJsonToEditorContent (JSONArray array) {
		// On a read error the lines gathered so far are returned, possibly ending with a
		// separator.
		String text = "";
		try {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				text += array.getString(i);
				text += (i < size - 1) ? SYMBOL_SPLIT : "";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
