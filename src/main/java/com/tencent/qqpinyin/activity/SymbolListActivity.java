/*
 * Shows a list of symbol strings in a grid and lets the user edit, add or delete entries from the
 * options menu, or edit one by tapping it. The grid's adapter wraps the symbols list itself, so
 * each change is made to that list and refreshGrid then builds a new adapter. Add and edit go
 * through an EditDialog whose confirm listener receives this activity and the dialog.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.EditDialog;

import java.util.LinkedList;

public class SymbolListActivity extends Activity
				implements AdapterView.OnItemClickListener{
	private GridView gridView;
	Context context;
	/**
	 * Strings shown in the grid, in display order; adding is refused once it holds 128 entries.
	 */
	LinkedList symbols = new LinkedList();
	/**
	 * Index being edited or deleted; -1 means the grid had no selection.
	 */
	int selectedIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.symbol_list);
		gridView = (GridView) findViewById(R.id.myGridView1);
		gridView.setSelected(true);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setBackgroundColor(context.getResources().getColor(R.color.symbol_bg_color));
		gridView.setOnItemClickListener(SymbolListActivity.this);
		selectedIndex = 0;

		refreshGrid();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, 1, 0, R.string.edit);
		menu.add(0, 2, 0, R.string.add);
		menu.add(0, 3, 0, R.string.del);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Menu ids: 1 edits the selected symbol, 2 adds a new one through an empty dialog, and 3
		// deletes the selected one.
		switch (item.getItemId()) {
			case 1:
				showEditDialog(-1);
				break;
			case 2:
				if(symbols.size() >= 128){
					Toast.makeText(context, R.string.symbol_full_message, 100).show();
					break;
				}
				final EditDialog addDialog = new EditDialog(context, 
						context.getString(R.string.add), 
						"");
				addDialog.setPositiveButton(getString(R.string.ok), new AddConfirmListener(this,addDialog));
				addDialog.show();
				break;
			case 3:
				// getSelectedItemPosition returns -1 when nothing is selected, for example in
				// touch mode; the range check below also guards against a position outside the
				// list.
				selectedIndex = gridView.getSelectedItemPosition();
				if(selectedIndex == -1){
					Toast.makeText(context, R.string.symbol_no_select_message, 100).show();
					break;
				}
				if(selectedIndex >= 0 && selectedIndex < symbols.size()) {
					symbols.remove(gridView.getSelectedItemPosition());
					refreshGrid();
				} else {
					Toast.makeText(context, R.string.symbol_no_select_message, 100).show();
				}
				break;
			default:
				break;
		}		
		return true;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		gridView.setSelection(position);
		showEditDialog(position);
	}
	
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		this.refreshGrid();
	}

	/**
	 * editIndex -1 means use the grid's current selection, and a tapped position is used as given;
	 * the dialog opens with that symbol's text.
	 */
	private void showEditDialog(int editIndex) {
		if( editIndex == -1){
			selectedIndex = gridView.getSelectedItemPosition();
		}else{
			selectedIndex = editIndex;
		}
		if(selectedIndex == -1){
			Toast.makeText(context, R.string.symbol_no_select_message, 100).show();
			return;
		}

		final EditDialog editDialog = new EditDialog(context, 
				context.getString(R.string.edit), 
				(String) symbols.get(selectedIndex));
		editDialog.setPositiveButton(getString(R.string.ok), new EditConfirmListener(this, editDialog));
		editDialog.show();
	}
	
	/**
	 * A new adapter each time makes the grid show the list's current contents; it is called from
	 * onCreate, onResume and after a delete.
	 */
	public final void refreshGrid(){
		final ArrayAdapter adapter = new ArrayAdapter<String>(context, 
				R.layout.symbol_item, 
				symbols);
		
		gridView.setAdapter(adapter);
	}
}
