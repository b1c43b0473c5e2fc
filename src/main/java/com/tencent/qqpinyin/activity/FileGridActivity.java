/*
 * Lets the user browse storage from a root path given in the launching intent's extras and return
 * either a chosen file or a folder plus a typed file name. The extras set the mode (file or
 * folder), optional file suffixes separated by '#', the root, a default file name, and whether the
 * export or the import layout is used. pathStack keeps the visited directories, and listDirectory
 * rebuilds the parallel fileNames and filePaths lists shown in the grid. selectedPath carries the
 * pick through onItemClick, the save dialog and finishWithResult. A broadcast receiver, registered
 * in onResume and removed in onPause, closes the screen when storage is ejected.
 */
package com.tencent.qqpinyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.FileAdapter;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileGridActivity extends CustomTitleBarActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {

	/**
	 * Parallel lists rebuilt by listDirectory: index i of both describes grid cell i, and index 0
	 * is always the fixed entry that points at rootPath.
	 */
	private List<String>				fileNames	= null;
	private List<String>				filePaths	= null;
	private String						rootPath	= null;
	private String						fileType	= null;
	/**
	 * Null when no filter extra is given, and then every file is listed.
	 */
	private String[]					filterSuffixes = null;
	/**
	 * The path returned to the caller; null means nothing usable is selected, and in folder mode
	 * the save dialog appends the typed name to it.
	 */
	private String						selectedPath		= null;
	/**
	 * The top is the directory shown and the bottom entry is rootPath, so a size below 2 means the
	 * root is on screen.
	 */
	private Stack<String>				pathStack	= null;
	private Intent						intent		= null;
	private Bundle						extras		= null;
	private Context						context		= null;
	private TextView					pathText	= null;
	private GridView					gridView	= null;
	private Button						saveButton	= null;
	private Button						cancelButton	= null;
	private String						defaultFileName = null;	
	
    private MediaEjectReceiver receiver = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // The file data scheme is required because media broadcasts carry a file URI, and a filter
        // without a scheme would not match them.
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_MEDIA_EJECT);
        intent.addDataScheme("file");
        registerReceiver( receiver, intent );
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intent = getIntent();
		extras = intent.getExtras();
		pathStack = new Stack<String>();
		fileType = extras.getString(context.getString(R.string.dict_mgr_file_type));
		String suffix = extras.getString(context.getString(R.string.dict_mgr_file_filter));
		// For example, a filter extra of .txt#.dic yields two suffixes, and a file is listed if it
		// ends with either one.
		if (!TextUtils.isEmpty(suffix))
			filterSuffixes = suffix.split("#");
		rootPath = extras.getString(context.getString(R.string.dict_mgr_file_root_path));
		defaultFileName = extras.getString(context.getString(R.string.dict_file_name));
		receiver = new MediaEjectReceiver();
		// Chooses the layout before bindViews; the two layouts may hold different buttons, hence
		// the null checks in bindListeners.
		if(extras.getString("viewType").equals("export"))
		{
			setContentView(R.layout.directory_grid_export);
		}
		else
		{
			setContentView(R.layout.directory_grid_import);
		}
		bindViews();
		bindListeners();
		// Checked after the layout is set up, so a missing root closes the screen before anything
		// is listed.
		if (rootPath==null) {
			finish();
			return;
		}
		pathStack.push(rootPath);
		listDirectory(rootPath);
	}

	private void bindViews() {
		pathText = (TextView) findViewById(R.id.file_path);
		cancelButton = (Button) findViewById(R.id.cancel);
		saveButton = (Button) findViewById(R.id.save);
		gridView = (GridView) findViewById(R.id.file_grid_view);
	}
    
    private void showSaveDialog() {
    	// Two guards show an alert and keep the picker open: nothing is selected, or a directory
    	// is selected while a file is required.
    	if(null == selectedPath){
			String tim = getString(R.string.export_user_dic);
			// The title switches to the custom dictionary wording only when the default name
			// equals that dictionary's file name resource.
			if(defaultFileName != null && defaultFileName.equals(context.getString(R.string.custom_userdict_file_name)))
				tim = getString(R.string.export_custom_user_dic);
			QAlertDialog  dialog = new QAlertDialog(this,
					tim,
					getString(R.string.choose_file_isnull_message),
					1);
			dialog.show();
			return;
    	}else if(fileType.equals(context.getString(R.string.dict_mgr_file_type_file)) && new File(selectedPath).isDirectory()){
			String tim = getString(R.string.export_user_dic);
			if(defaultFileName != null && defaultFileName.equals(context.getString(R.string.custom_userdict_file_name)))
				tim = getString(R.string.export_custom_user_dic);
			QAlertDialog  dialog = new QAlertDialog(this,
					tim,
					getString(R.string.not_file_hint),
					1);
			dialog.show();
			return;
		}
		if (fileType.equals(context.getString(R.string.dict_mgr_file_type_folder))) {
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = factory.inflate(R.layout.save_user_dic, null);
			final EditText nameEdit = (EditText) v.findViewById(R.id.file_name);
			// The default name is preselected by selectAll below, so typing replaces it.
			if(defaultFileName != null)
				nameEdit.setText(defaultFileName);
			nameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Undoes an edit that pushed the text past 26 characters by cutting out the
					// count characters just inserted at start. For example, typing one character
					// at the end of a 26-character name gives start 26 and count 1, which leaves
					// the first 26 characters. The setText call fires this listener again, but the
					// shorter text no longer passes the check.
					if (nameEdit.getText().length() > 26) {
						Toast.makeText(context, R.string.save_user_dict_name_max_length_message, 200).show();
						String pastStr = s.toString();
						nameEdit.setText(pastStr.substring(0, start) + pastStr.subSequence(start + count, pastStr.length()));
						nameEdit.setSelection(nameEdit.getText().length());
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});

			nameEdit.selectAll();
			String tit = getString(R.string.export_user_dic);
			if(defaultFileName != null && defaultFileName.equals(context.getString(R.string.custom_userdict_file_name)))
				tit = getString(R.string.export_custom_user_dic);
			final QAlertDialog dialog = new QAlertDialog(context,
					tit, v,
					1);
			dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) {
					String textStr = nameEdit.getText().toString();
					try {
						// A blank or all-space name shows a toast and clears the mShowing flag
						// that reflection finds on the dialog's superclass, so the close after
						// this click is skipped and the dialog stays up; if the reflection throws,
						// the catch only logs it and the code below goes on to save.
						if (textStr.length() <= 0 || TextUtils.isEmpty(textStr.trim())) {
							ToastUtil.makeText(context, R.string.save_user_dict_name_null_message, 200).show();
							Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dlg, false);
							return;
						}
						// Any of these characters rejects the name in the same way as the blank
						// check.
						String[] illegal_filename_char = {"\\", "/", ":", "*", "|", "\"", "<", ">"};
						for (int i = 0; i < illegal_filename_char.length; i++) {
							if (textStr.contains(illegal_filename_char[i])) {
								ToastUtil.makeText(context, context.getString(R.string.file_name_limit), 100).show();
								Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dlg, false);
								return;
							}
						}
						// A valid name restores the flag so the dialog closes normally.
						Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dlg, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// For example, selectedPath /sdcard/dict and the name words give
					// /sdcard/dict/words.txt; a name that already ends in .txt is kept as it is.
					if (!textStr.endsWith(".txt"))
						textStr += ".txt";
					
					selectedPath += "/" + textStr;
					finishWithResult();
				}
			});
			dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) {

					try {
						// Restores mShowing before dismissing, because an earlier rejected OK
						// click may have cleared it, and the dismissal would then be skipped.
						Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dlg, true);
						dlg.dismiss();
					} catch (Exception e) {
					}
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
					// Back closes the dialog the same way Cancel does and is consumed; other keys
					// get the default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dlg, true);
							dlg.dismiss();
						} catch (Exception e) {
						}
						return true;
					}
					return false;
				}
			});
			dialog.show();

		} else {
			// File mode returns the picked path without asking for a name.
			finishWithResult();
		}

	}
	
	private void bindListeners() {
		gridView.setOnItemClickListener(this);
		if (saveButton != null)
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSaveDialog();
				}
			});
		// Finishing without setResult hands the caller the default cancelled result.
		if (cancelButton != null)
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	public void finishWithResult() {
		
			// The selection is added to the launching intent's own extras, so the caller gets its
			// extras back together with selectFileName.
			extras.putString("selectFileName", selectedPath);
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
		
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        v.setSelected(true);
        File f = new File(filePaths.get(position));
        selectedPath = filePaths.get(position);
        // Index 0 is the fixed root entry. At the root it closes the picker without a result;
        // deeper down it moves up one level, not straight to rootPath. With a stack of root,
        // root/a and root/a/b, tapping it pops back to root/a.
        if (position == 0 && pathStack.size()<2) {
		    finish();
		    return;
		}
        v.setBackgroundColor(getResources().getColor(R.color.white));
		if(f.isDirectory()) {
			// In file mode a directory is never a valid pick, so the selection is cleared while
			// browsing into one.
			if (fileType.equals(context.getString(R.string.dict_mgr_file_type_file)))
				selectedPath = null;
			if (position != 0) {
				pathStack.push(filePaths.get(position));
				listDirectory(filePaths.get(position));
			} else {
				pathStack.pop();
				listDirectory(pathStack.peek());
			}
		} else {
			// Tapping a file returns it at once.
			finishWithResult();
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is consumed below the root and pops one level on key up only, so the down and up
		// events of a single press pop once; at the root it returns false and the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pathStack.size() == 1)
				return false;
			if( event.getAction()==KeyEvent.ACTION_UP ){
				pathStack.pop();
				listDirectory(pathStack.lastElement());
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back at the root closes the picker without a result; deeper down it goes up one level.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (pathStack.size() < 2) {
			    finish();
			    return true;
			}
			pathStack.pop();
			listDirectory(pathStack.peek());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void listDirectory(String path) {
		pathText.setText(path);
		// In folder mode Save writes into the folder listed, also after the up entry or Back.
		if (fileType.equals(context.getString(R.string.dict_mgr_file_type_folder)))
			selectedPath = path;
		fileNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();
		File f = new File(path);
		// listFiles returns null when the path is not a readable directory, and then only the root
		// entry is shown.
		File[] files = f.listFiles();
		fileNames.add("b1");
		filePaths.add(rootPath);
		if (files == null) {
			gridView.setAdapter(new FileAdapter(this, fileNames, filePaths));
			return;
		}
		for (int i=0; i<files.length; i++) {
			File file = files[i];
			// Entries whose names start with a dot are skipped.
			if (file.getName().charAt(0) == '.')
				continue;
			// Folder mode lists only directories; otherwise directories always pass, and files
			// must match a suffix when suffixes are set.
			if (fileType.equals(context.getString(R.string.dict_mgr_file_type_folder)) && !file.isDirectory())
				continue;
			if (filterSuffixes == null) {
				fileNames.add(file.getName());
				filePaths.add(file.getPath());
			} else {
				if (file.isDirectory()) {
					fileNames.add(file.getName());
					filePaths.add(file.getPath());
				} else {
					if (matchesFilter(file.getName())) {
						fileNames.add(file.getName());
						filePaths.add(file.getPath());
					}
				}
			}
		}   
		gridView.setAdapter(new FileAdapter(this, fileNames, filePaths));	
	}
	
	/**
	 * True when the name ends with any configured suffix; it is called only when filterSuffixes is
	 * non-null.
	 */
	private boolean matchesFilter(String name) {
		if (name==null) return false;
		for (String suffix : filterSuffixes) {
			if (name.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Wrapped in try because onReceive may already have removed the receiver, and removing
			// it a second time throws.
			unregisterReceiver( receiver );
		} catch (Exception e) {
		}
	}
	
	private class MediaEjectReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive( Context context, Intent intent ) {
	    	// Ejected storage ends browsing without a result; the receiver unregisters itself, so
	    	// onPause has nothing left to remove.
	    	finish();
	    		try {
	    			FileGridActivity.this.context.unregisterReceiver(receiver);
	    		} catch (Exception e) {

	    		}
	    }
	    
	}

	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}

}
