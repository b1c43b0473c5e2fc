/*
 * Shows a horizontal strip of tab titles from the dict_tab_titles array above a list of entries.
 * Tapping a tab stores its position in mDictType and calls UpdateDictContent, which rebinds the
 * list. Its switch has only a default branch, so every tab shows the same items list. The list
 * also gets a context menu with a header and two items, ids 0 and 1, and their selection is passed
 * on to the superclass.
 */
package com.tencent.qqpinyin.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ListView;

import com.tencent.qqpinyin.R;

import java.util.LinkedList;

public class UserDictActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnCreateContextMenuListener {

	private Context mContext;
	private ListView mListView;
	private int mDictType;
	private Gallery mGallery;
	private LinkedList<String> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.dict_display);

		mListView = (ListView) findViewById(R.id.mylist);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnCreateContextMenuListener(this);

		// This is only the starting value; the first tab tap replaces it with the tapped position.
		mDictType = 1;
		mGallery = (Gallery) findViewById(R.id.mygallery);
		ArrayAdapter<String> gallery = new ArrayAdapter<String>(this,
				R.layout.list_row, getResources().getStringArray(
						R.array.dict_tab_titles));
		mGallery.setAdapter(gallery);
		mGallery.setBackgroundColor(Color.BLUE);
		items = new LinkedList<String>();
		items.add("a");
		items.add("b");
		items.add("c");
		UpdateDictContent();
		mGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						mDictType = position;
						UpdateDictContent();
					}
				});
	}

	/**
	 * Builds a new adapter around items on each call, so changes to items show only after this
	 * runs again.
	 */
	private void UpdateDictContent() {
		switch (mDictType) {
		default:
			ArrayAdapter<String> array = new ArrayAdapter<String>(mContext,
					R.layout.list_row, items);
			mListView.setAdapter(array);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Returning false leaves the long press unconsumed, so the list goes on to open the context
	 * menu built in onCreateContextMenu.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd-ContextMenu");
		menu.add(0, 0, 0, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd0");
		menu.add(0, 1, 0, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd1");
	}

	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}
}
