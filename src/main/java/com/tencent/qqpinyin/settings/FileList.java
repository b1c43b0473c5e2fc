/*
 * Browses the file system from a root path and returns a chosen path to the caller. The launching
 * Intent supplies listType ("file" or "folder"), an optional filterFile suffix and rootPath.
 * GetFileDir fills the parallel items and paths lists for one directory, and clicks on directories
 * navigate into them. BackToActivity checks the choice before Back returns it as selectFileName
 * with RESULT_OK. In folder mode the user also types a file name, which is appended to the folder
 * path.
 */
package com.tencent.qqpinyin.settings;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Classname FileList
 *
 * @Function: 配置模块选择文件窗口类
 */
public class FileList extends ListActivity{

	private List<String> items = null;
	private List<String> paths = null;
	private String rootPath = null;
	private TextView mPath;
	private String listType = null;
	private String filterFile = null;
	private String selectFileName = null;
	private static String TAG = "QQPY::FileList";
	Bundle bundle;
	Intent intent;
	private Context mContext;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.directory_list);
		
		mContext = this;
		mPath = (TextView) findViewById(R.id.mPath);
		intent = getIntent();
		bundle = intent.getExtras();
		listType = bundle.getString("listType");
		filterFile = bundle.getString("filterFile");
		rootPath = bundle.getString("rootPath");
		// In folder mode the root starts selected, so confirming at once returns the root folder
		// plus the typed name.
		if(listType.equals("folder"))
			selectFileName = rootPath;
		GetFileDir(rootPath);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		v.setSelected(true);
		File file = new File(paths.get(position));
			// Every click records the path; file mode clears it again for directories so only a
			// file can be returned.
			selectFileName = paths.get(position);
			v.setBackgroundColor(R.color.white);
		if(file.isDirectory())
		{
			if(listType.equals("file")){
				selectFileName = null;
			}
			GetFileDir(paths.get(position));
		}
		else
		{
				BackToActivity();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0,1,0,R.string.add);
		menu.add(0,2,0,R.string.back);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			// Item 1 (R.string.add) confirms the current selection; item 2 cancels with
			// RESULT_CANCELED.
			case 1:
				BackToActivity();
				break;
			case 2:
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				break;
		}
		return true;
	}

	private void Back()
	{
		bundle.putString("selectFileName", selectFileName);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	private void BackToActivity() 
	{
		// A keyboard or trackball selection in the list takes precedence over the last clicked
		// path.
		if(this.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		    selectFileName = paths.get(getSelectedItemPosition());
		if(selectFileName == null)
		{
			MyAlertDialog alert = new MyAlertDialog(this, this.getString(R.string.alert), this.getString(R.string.choose_file_isnull_message),1);
			alert.show();
		}
		else{
		if(listType.equals("file"))
		{
			File file = new File(selectFileName);
			if(file.isDirectory())
			{
				MyAlertDialog alert = new MyAlertDialog(this, this.getString(R.string.alert), this.getString(R.string.not_file_hint),1);
				alert.show();
				return ;
			}
		}
		if(listType.equals("folder"))
		{
			final EditText editText = new EditText(mContext);
            final MyAlertDialog editDialog = new MyAlertDialog(mContext,mContext.getString(R.string.input_file_name_title),editText,1);
            editDialog.setPositiveButton(mContext.getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface diaInterface, int i) {
							String fileName = editDialog.GetInputText();
							// Example: "words" becomes "words.txt" and "a.txt" is kept; under
							// folder "/sdcard" the result is "/sdcard/words.txt".
							if (!fileName.endsWith(".txt")) {
								fileName = fileName + ".txt";
							}
							if (!IsValidFileName(fileName)) {
								return;
							} else {
								selectFileName = selectFileName + ("/" + fileName);
								Back();
							}
							
						}
					});
			 	editDialog.show();
		}
		else{
			Back();
		}
		}
	}

	boolean IsValidFileName(String fileName) {
		return true;
	}

	private void GetFileDir(String filePath) {
		mPath.setText(filePath);
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		File f = new File(filePath);
		File[] files = f.listFiles();
			// Below the root, two extra rows come first: "b1" leads back to rootPath and "b2" to
			// the parent folder. items and paths must stay index-aligned, since a clicked position
			// is looked up in paths.
			if(!filePath.equals(rootPath))
			{
				items.add("b1");
				paths.add(rootPath);
				
				items.add("b2");
				paths.add(f.getParent());
			}
		
		// listFiles returns null for an unreadable path or a non-directory; then only the extra
		// rows are shown.
		for(int i=0;files != null && i<files.length;i++)
		{
			File file = files[i];
			// Folder mode lists directories only; file mode lists everything when filterFile is
			// null, otherwise directories plus files whose names end with filterFile, e.g. ".txt".
			if(listType.equals("folder"))
			{
				if(file.isDirectory())
				{
					items.add(file.getName());
					paths.add(file.getPath());
				}
			}
			else
			{
				if(filterFile == null)
				{
					items.add(file.getName());
					paths.add(file.getPath());
				}
				else
				{
					if(file.isDirectory())
					{
						items.add(file.getName());
						paths.add(file.getPath());
					}
					else
					{
						if(file.getName().endsWith(filterFile))
						{
							items.add(file.getName());
							paths.add(file.getPath());
						}
					}
				}
			}
		}
		setListAdapter(new FileAdapter(this,items,paths));
	}
}
