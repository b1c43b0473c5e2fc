/*
 * A list-based picker that browses from a root path given in the intent extras and returns a file
 * path, or a folder path plus a typed name, under selectFileName. pathStack tracks the visited
 * directories, and listDirectory rebuilds the parallel fileNames and filePaths lists. A choice is
 * confirmed by tapping a file or through the options menu; both run registerInputMethodReceiver.
 * That method checks selectedPath and either returns it through initHomeKeyWatcher or, in folder
 * mode, first asks for a file name.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class FileListActivity extends CustomTitleBarListActivity implements View.OnKeyListener {

	private List<String>				fileNames	= null;
	private List<String>				filePaths	= null;
	private String						rootPath	= null;
	private String						fileType	= null;
	/**
	 * A single suffix rather than a list; null lets every file through.
	 */
	private String						filterSuffix 		= null;
	private String						selectedPath		= null;
	private Stack<String>				pathStack	= null;
	private Intent						intent;
	private Bundle						extras;
	private Context						context;
	private TextView					pathText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_list);
		context = this;
		pathText = (TextView) findViewById(R.id.mPath);
		intent = getIntent();
		extras = intent.getExtras();
		pathStack = new Stack<String>();
		// Lets onKey below handle Back for moving through the list.
		getListView().setOnKeyListener(this);
		fileType = extras.getString(context.getString(R.string.dict_mgr_file_type));
		filterSuffix = extras.getString(context.getString(R.string.dict_mgr_file_filter));
		rootPath = extras.getString(context.getString(R.string.dict_mgr_file_root_path));
		if (fileType.equals(context.getString(R.string.dict_mgr_file_type)))
			selectedPath = rootPath;
		pathStack.push(rootPath);
		listDirectory(rootPath);
	}
	
    @Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
        v.setSelected(true);
        File f = new File(filePaths.get(position));
		selectedPath = filePaths.get(position);
        v.setBackgroundColor(getResources().getColor(R.color.white));
		if(f.isDirectory()) {
			// In file mode a directory is never a valid pick; in folder mode the tapped directory
			// stays selected, so the Add menu item exports into it.
			if (fileType.equals(context.getString(R.string.dict_mgr_file_type_file)))
				selectedPath = null;
			pathStack.push(filePaths.get(position));
			listDirectory(filePaths.get(position));
		} else {
			// Tapping a file confirms it through the same checks as the Add menu item.
			registerInputMethodReceiver();
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	   super.onCreateOptionsMenu(menu);
	   menu.add(0, 1, 0, R.string.add);	
	   menu.add(0, 2, 0, R.string.back);	
	   return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);

		switch(item.getItemId())
		{
		case 1:
			registerInputMethodReceiver();
			break;
		case 2:
			// Going back from the menu returns a cancelled result.
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}
		return true;
	}
	
	private void initHomeKeyWatcher(){
		// Hands selectedPath back with RESULT_OK, in the launching intent's own extras under
		// selectFileName.
		extras.putString("selectFileName", selectedPath);
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void registerInputMethodReceiver() {
		// A list position selected with the keys takes precedence over the last tapped path.
		if (getSelectedItemPosition() != -1)
			selectedPath = filePaths.get(getSelectedItemPosition());
		if(selectedPath == null){
			new QAlertDialog(this,
					getString(R.string.alert),
					getString(R.string.choose_file_isnull_message),
					1).show();
		}else if(fileType.equals(context.getString(R.string.dict_mgr_file_type_file)) && new File(selectedPath).isDirectory()){
			new QAlertDialog(this,
					getString(R.string.alert),
					getString(R.string.not_file_hint),
					1).show();
		}else{
			if (fileType.equals(context.getString(R.string.dict_mgr_file_type_folder))){
				final EditText  fileName = new EditText(context);
				final QAlertDialog  dialog = new QAlertDialog(context,
						context.getString(R.string.export_user_dic),
						fileName,
						1);
				dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
						// Only the characters below reject a name; a rejection clears the
						// reflected mShowing flag, so the close after this click is skipped.
						String textStr = dialog.GetInputText();
						try{
							String[] illegal_filename_char = {"\\","/",":","*","|","\"","<",">"};
							for (int i=0; i<illegal_filename_char.length; i++)
							if(textStr.contains(illegal_filename_char[i])){
								ToastUtil.makeText(context, context.getString(R.string.file_name_limit), 0).show();
								Field field = dlg.getClass().getSuperclass().getDeclaredField( "mShowing" );
								field.setAccessible(true);
								field.set(dlg, false);
								return;
							}
							Field field = dlg.getClass().getSuperclass().getDeclaredField( "mShowing" );
							field.setAccessible(true);
							field.set(dlg, true);
						}catch(Exception e){
							e.printStackTrace();
						}
						if (!textStr.endsWith(".txt"))
							textStr += ".txt";
						// canSaveAs returns true for every name, so a name that passes the
						// character check is always appended to the folder path and returned.
						boolean canSave = canSaveAs(textStr);
						if (canSave){
							selectedPath = selectedPath + "/" + textStr;
							initHomeKeyWatcher();
						}
					}
				});
				dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
						
						try{
							Field field = dlg.getClass().getSuperclass().getDeclaredField( "mShowing" );
							field.setAccessible(true);
							// Restores the flag before dismissing, because a rejected OK click may
							// have cleared it.
							field.set(dlg, true);
							dlg.dismiss();
						}catch(Exception e){
						}
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dlg, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							try{
								Field field = dlg.getClass().getSuperclass().getDeclaredField( "mShowing" );
								field.setAccessible(true);
								field.set(dlg, true);
								dlg.dismiss();
							}catch(Exception e){
							}
							return true;
						}
						return false;
					}
				});
				dialog.show();
			}else{
				initHomeKeyWatcher();
			}
		}
		  
		
	}
	
	private void listDirectory(String path) {
		pathText.setText(path);
		fileNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();
		File f = new File(path);
		File[] files = f.listFiles();
		// A path that is unreadable or not a directory shows an empty list, without the root and
		// parent entries.
		if (files == null) {
			setListAdapter(new FileAdapter(this, fileNames, filePaths));
			return;
		}
		// Below the root, two entries come first: index 0 points at rootPath and index 1 at the
		// parent directory. Both act as ordinary directory taps, so picking the parent pushes it
		// onto the stack, and Back then returns to the child.
		if (!path.equals(rootPath)) {
			fileNames.add("b1");
			filePaths.add(rootPath);
			fileNames.add("b2");
			filePaths.add(f.getParent());
		}
		for (int i=0; i<files.length; i++) {
			File file = files[i];
			// Folder mode lists only directories; no entries are hidden by name here.
			if (fileType.equals(context.getString(R.string.dict_mgr_file_type_folder)) && !file.isDirectory())
				continue;
			if (filterSuffix == null) {
				fileNames.add(file.getName());
				filePaths.add(file.getPath());
			} else {
				if (file.isDirectory()) {
					fileNames.add(file.getName());
					filePaths.add(file.getPath());
				} else {
					if (file.getName().endsWith(filterSuffix)) {
						fileNames.add(file.getName());
						filePaths.add(file.getPath());
					}
				}
			}
		}   
		setListAdapter(new FileAdapter(this, fileNames, filePaths));	
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the root, Back is left to the default handling, which closes the screen without a
			// result.
			if (pathStack.size() == 1)
			{
				return false;
			}
			// Pops only on key up, so a single press moves up one level.
			if( event.getAction()==KeyEvent.ACTION_UP ){
				pathStack.pop();
				listDirectory(pathStack.lastElement());
			}
			return true;
		}
		return false;
	}

	boolean canSaveAs(String textStr) {
		return true;
	}

	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
	
}
