/*
 * Lets the user view and maintain a list of single-character symbols held by the Settings
 * singleton, shown as a grid. onCreate takes the list from Settings. Grid taps and the options
 * menu lead to EditSymbol, AddSymbol and delSymbol, which change that list in place and call
 * UpdateContent to rebind the grid. onPause hands the list back to Settings. New text comes from
 * an EditDialog, and only the first character of the trimmed input is kept; empty input and any
 * symbol already in the list are rejected with a toast.
 */
package com.tencent.qqpinyin.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;

import java.util.LinkedList;

public class SymbolList extends Activity implements
		AdapterView.OnItemClickListener {
	private static String TAG = "QQPY::SymbolList";

	private Context mContext;

	/**
	 * These are static, so every instance of the activity shares them and each onCreate overwrites
	 * them; the dialog callbacks read them when OK is pressed, not when the dialog opened.
	 */
	private static GridView gridView;
	private static int mSelectItem; // 当前选中的
	private static LinkedList<String> symbols;

	private static final int MENU_EDIT = Menu.FIRST;
	private static final int MENU_ADD = Menu.FIRST + 1;
	private static final int MENU_DEL = Menu.FIRST + 2;

	/**
	 * AddSymbol refuses to add once the list holds this many entries; editing and deleting are not
	 * limited.
	 */
	private static final int MAX_SYMBOL_NUM = 128;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mContext = this;
		setContentView(R.layout.symbol_list);

		symbols = Settings.getInstance().getSymbolList();

		gridView = (GridView) findViewById(R.id.myGridView1);
		gridView.setSelected(true);
		gridView.setOnItemClickListener(this);

		mSelectItem = 0;
		UpdateContent();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hands back the same list object the menu actions changed, so leaving the screen is what
		// stores the edits.
		Settings.getInstance().setSymbolList(symbols);

		if (symbols.size() != 0) {
			gridView.setSelection(0);
		}
	}

	/**
	 * A tap edits the tapped cell directly by passing its position, instead of the -1 that means
	 * "use the grid's selection".
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		gridView.setSelection(position);
		EditSymbol(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Add items to menu
		menu.add(0, MENU_EDIT, 0, R.string.edit);
		menu.add(0, MENU_ADD, 0, R.string.add);
		menu.add(0, MENU_DEL, 0, R.string.del);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_EDIT:
			// With -1, EditSymbol uses the grid's current selection, which is -1
			// (AdapterView.INVALID_POSITION) when no cell is selected, so that case ends with the
			// no-selection toast.
			EditSymbol(-1);
			break;

		case MENU_ADD:
			AddSymbol();
			break;

		case MENU_DEL:
			delSymbol();
			break;
		}
		return true;
	}

	/**
	 * Builds a fresh adapter around the live list on every call; each action calls this after
	 * changing the list so the grid shows the change.
	 */
	public void UpdateContent() {
		ArrayAdapter<String> array = new ArrayAdapter<String>(mContext,
				R.layout.list_row, symbols);
		gridView.setAdapter(array);
	}

	/**
	 * 编辑符号
	 */
	public void EditSymbol(int pos) {
		if (pos == -1) {
			mSelectItem = gridView.getSelectedItemPosition();
		} else {
			mSelectItem = pos;
		}
		if (mSelectItem == -1) {
			Toast toast = Toast
					.makeText(
							mContext,
							R.string.symbol_no_select_message,
							100);
			toast.show();
		} else {
			final EditDialog dialog = new EditDialog(
					mContext,
					mContext.getString(R.string.edit), symbols.get(mSelectItem));
			dialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							String text = dialog.getInputText();

							// The index is checked again when OK is pressed, since mSelectItem is
							// a shared static field that is read only at this point.
							if (mSelectItem >= 0
									&& mSelectItem < symbols.size()) {
								if (text.trim().length() == 0) {
									Toast toast = Toast
											.makeText(
													mContext,
													R.string.symbol_empty_message,
													100);
									toast.show();
								} else {
									// Only the first character of the trimmed input is kept, e.g.
									// "  #x " becomes "#".
									String str = text.trim().substring(0, 1);
									// Scans every entry; a match shows a toast and returns before
									// set, so the list stays as it was.
									for (int i = 0; i < symbols.size(); ++i) {
										if (symbols.get(i).equals(str)) {
											Toast toast = Toast
													.makeText(
															mContext,
															R.string.symbol_duplicate_message,
															100);
											toast.show();
											return;
										}
									}
									symbols
											.set(
													mSelectItem,
													str);
									UpdateContent();
								}
							} else {
								Toast toast = Toast
										.makeText(
												mContext,
												R.string.symbol_no_select_message,
												100);
								toast.show();
							}
						}
					});

			dialog.show();
		}
	}

	/**
	 * 添加符号
	 */
	public void AddSymbol() {
		if (symbols.size() >= MAX_SYMBOL_NUM) {
			Toast toast = Toast.makeText(mContext,
					R.string.symbol_full_message,
					100);
			toast.show();
		} else {
			final EditDialog dialog = new EditDialog(
					mContext,
					mContext.getString(R.string.add), "");
			dialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							String text = dialog.getInputText();

							if (text.trim().length() == 0) {
								Toast toast = Toast
										.makeText(
												mContext,
												R.string.symbol_empty_message,
												100);
								toast.show();
							} else {
								// Same first-character and duplicate rules as in EditSymbol.
								String str = text.trim().substring(0, 1);
								for (int i = 0; i < symbols.size(); ++i) {
									if (symbols.get(i).equals(str)) {
										Toast toast = Toast
												.makeText(
														mContext,
														R.string.symbol_duplicate_message,
														100);
										toast.show();
										return;
									}
								}
								// New symbols go to index 0, so existing entries shift one place
								// right.
								symbols.addFirst(str);
								UpdateContent();
							}
						}
					});

			dialog.show();
		}
	}

	/**
	 * 删除
	 */
	public void delSymbol() {
		// Deletion always works on the grid's current selection; unlike EditSymbol it takes no
		// position argument.
		mSelectItem = gridView
				.getSelectedItemPosition();

		if (mSelectItem == -1) {
			Toast toast = Toast.makeText(mContext,
					R.string.symbol_no_select_message,
					100);
			toast.show();
		} else if (mSelectItem >= 0 && mSelectItem < symbols.size()) {
			// The int argument picks LinkedList.remove(int), which removes by index, not by value.
			symbols.remove(gridView
					.getSelectedItemPosition());
			UpdateContent();
		} else {
			Toast toast = Toast.makeText(mContext,
					R.string.symbol_no_select_message,
					100);
			toast.show();
		}
	}
}
