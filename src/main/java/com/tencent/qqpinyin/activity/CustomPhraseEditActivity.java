/*
 * Lets the user browse, add, edit and delete custom phrases: an input string mapped to a phrase at
 * a candidate position from 1 to 9, stored in the input engine through IMProxy. On create, every
 * entry is read from the engine into two maps. One is keyed by phrase and input, for duplicate
 * checks. The other is a sorted map of letter buckets, which refreshList flattens into the adapter
 * rows and positionOfIndex uses for the letter bar. A tap or long press copies the chosen row into
 * selectedEntry and originalEntry, which the dialogs then act on. Each engine change is also
 * logged to the sync store, saved on pause.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.CustomPhraseEntry;
import com.tencent.qqpinyin.data.CustomPhraseSync;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.StringPool;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterConfirmDialog;
import com.tencent.qqpinyin.widget.expand.LetterIndexBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class CustomPhraseEditActivity extends CustomTitleBarActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, LetterIndexBar.IndexChangeListener {
	private IMProxy imProxy;
	private CustomPhraseAdapter adapter;
	private ListView listView;
	private CustomPhraseSync phraseStore;
	/**
	 * Adapter row of the chosen entry, or -1 for none. removeEntry drops the row at this index, so
	 * it must point at the entry being removed.
	 */
	private int selectedPosition = -1;
	/**
	 * The live entry being edited or deleted. A null value makes the dialog and savePhrase take
	 * the add path.
	 */
	private CustomPhraseEntry selectedEntry;
	/**
	 * Copy of the chosen entry's fields, taken at selection time. It is used to log the old
	 * version to the sync store and to put it back if a replacement fails.
	 */
	private CustomPhraseEntry originalEntry;
	private View rightView;
	private View leftView;
	private PersonalCenterConfirmDialog editDialog;
	/**
	 * Set when a save is attempted. It is cleared on success, on cancel, or once an edit passes
	 * validation. While it stays set, openAddDialog keeps the text left in the dialog instead of
	 * blanking it.
	 */
	private boolean inputPending = false;
	/**
	 * Sorted by key, so rows come out A to Z and then the digit bucket, whose non-ASCII key sorts
	 * after the letters.
	 */
	private Map<String, List<CustomPhraseEntry>> entriesByIndex = new TreeMap<String, List<CustomPhraseEntry>>();
	/**
	 * Keyed by phrase + "_" + inputString. addEntry ignores an entry whose key is already present.
	 */
	private Map<String, CustomPhraseEntry> entriesByKey = new HashMap<String, CustomPhraseEntry>();
	private LetterIndexBar indexBar;
	private LinearLayout indexPopup;
	private TextView indexPopupText;
	/**
	 * Drives only the row highlight in getView. It can be cleared while selectedEntry is still
	 * set.
	 */
	private boolean hasSelection = false;
	
	private Field dialogFlagField;
	/**
	 * Redraws the rows when the delayed message from dispatchTouchEvent arrives. The message code
	 * is not checked.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	/**
	 * The engine proxy and the sync store must exist before loadSpecialCands runs, because it
	 * fills the maps and the adapter that initViews set up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_phrase_edit);
		imProxy = IMProxy.GetInstance();
		phraseStore = new CustomPhraseSync(this);
		initViews();
		loadSpecialCands();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Persists the sync records queued by adds, edits and deletes each time the screen leaves the
	 * foreground.
	 */
	protected void onPause() {
		super.onPause();
		phraseStore.saveRecords();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// On finger-up the highlight flag drops, but the redraw waits 300 ms, so the pressed row
		// stays marked until its touch has finished.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(selectedEntry != null){
				hasSelection = false;
				refreshHandler.sendEmptyMessageDelayed(1, 300);
				
			}
		}
		return super.dispatchTouchEvent(event);
		
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Back clears the selection before the normal handling, which may close a dialog or the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetSelection();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The row's fields are copied into originalEntry before anything can change them, because
	 * savePhrase later removes and nulls selectedEntry. Returning true consumes the long press, so
	 * onItemClick does not also run.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedEntry = (CustomPhraseEntry) adapter.getItem(position);
		originalEntry = new CustomPhraseEntry();
		originalEntry.setInputString(selectedEntry.getInputString());
		originalEntry.setPhrase(selectedEntry.getPhrase());
		originalEntry.setCandPosition(selectedEntry.getCandPosition());
		selectedPosition = position;
		hasSelection = true;
		showItemMenu();
		adapter.notifyDataSetChanged();
		return true; 
	}

	/**
	 * Takes the same snapshot as a long press but goes straight to the edit dialog.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedEntry = (CustomPhraseEntry) adapter.getItem(position);
		originalEntry = new CustomPhraseEntry();
		originalEntry.setInputString(selectedEntry.getInputString());
		originalEntry.setPhrase(selectedEntry.getPhrase());
		originalEntry.setCandPosition(selectedEntry.getCandPosition());
		selectedPosition = position;
		hasSelection = true;
		openEditDialog();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onIndexChanged(String s) {
		if (s != null) {
			if (positionOfIndex(s) != -1) {
				listView.setSelection(positionOfIndex(s));
			}
			indexPopup.setVisibility(View.VISIBLE);
			indexPopupText.setText(s);
		} else {
			indexPopup.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_list);
		adapter = new CustomPhraseAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		rightView = findViewById(R.id.ll_right);
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddDialog();
			}
		});
		leftView = findViewById(R.id.ll_Left);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		indexBar = (LetterIndexBar) findViewById(R.id.lib_index);
		indexBar.setIndexChangeListener(this);
		indexPopup = (LinearLayout) findViewById(R.id.ll_indexPopup);
		indexPopupText = (TextView) findViewById(R.id.tv_indexPopup);
		

	}

	/**
	 * Asks the engine for its entry count and gives it three buffers sized for that many. The
	 * count the engine returns is then taken as the number of entries to read.
	 */
	private void loadSpecialCands() {
		if (imProxy == null) {
			return;
		}
		int count = imProxy.getSpecialCandNum();
		final short charsPerCand = 128; // chars reserved per candidate in the buffers

		char[] inputStringBuffer = new char[count * charsPerCand];
		short[] candPositions = new short[count];
		char[] candCharBuffer = new char[count * charsPerCand];
		count = imProxy.getAllSpecialCand(inputStringBuffer, candPositions, candCharBuffer);
		
		int inputStringBufferOffset = 0;
		int candCharBufferOffset = 0;
		CustomPhraseEntry item = null;
		StringPool pool = new StringPool();
		StringBuilder inputStringSB = null, candCharSB = null;
		for (int i = 0; i < count; i++) {
			// Strings lie back to back in each buffer, and each read moves its offset past the
			// string plus one separating char. For example, reading "ab" at offset 0 moves the
			// next read to offset 3.
			inputStringSB = pool.readString(inputStringBuffer, inputStringBufferOffset);
			candCharSB = pool.readString(candCharBuffer, candCharBufferOffset);
			if (inputStringSB != null) {
				inputStringBufferOffset += inputStringSB.length() + 1;
			}
			if (candCharSB != null) {
				candCharBufferOffset += candCharSB.length() + 1;
			}
			if (inputStringSB != null && inputStringSB.length() > 0 && candCharSB != null && candCharSB.length() > 0) {
				item = new CustomPhraseEntry();
				item.phrase = candCharSB.substring(0, candCharSB.length() / 2);
				item.inputString = inputStringSB.substring(0, inputStringSB.length() / 2);
				item.candPosition = candPositions[i];
			}
			// addEntry ignores null and any phrase/input pair that is already present.
			addEntry(item);
		}
		// Rows are built once, after all reads are done.
		refreshList();

	}

	private void openAddDialog() {
		// A null selection gives the dialog the add title and sends savePhrase down the add path.
		selectedEntry = null;
		originalEntry = selectedEntry;
		showPhraseDialog();
		// After a failed save that was not cancelled, the earlier text stays in place so the user
		// can correct it.
		if (!inputPending) {
			editDialog.updateDialogEditText("", "", "1");
		}
	}

	private void openEditDialog() {
		if (selectedEntry != null) {
			showPhraseDialog();
			editDialog.updateDialogEditText(selectedEntry.inputString, selectedEntry.phrase,
					"" + selectedEntry.candPosition);
		}
	}

	/**
	 * 显示删除确认对话框
	 */
	private void showDeleteConfirm() {
		PersonalCenterConfirmDialog deleteDialog = PersonalCenterConfirmDialog.createDialog(this);
		deleteDialog.setMessage(getString(R.string.customphrase_del_dialog_msg));
		deleteDialog.setLeftButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				resetSelection();
			}
		});
		deleteDialog.setRightButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (selectedEntry != null) {
					// deletePhrase removes the entry from the engine first, and only then from the
					// maps and the row at selectedPosition. Code 2 is what the sync store gets for
					// removals, here and in savePhrase.
					if (deletePhrase(selectedEntry)) {
						phraseStore.addRecord(selectedEntry, 2);
						ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_del_success), Toast.LENGTH_SHORT);
					} else {
						ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_del_fail), Toast.LENGTH_SHORT);
					}
					selectedEntry = null;
					originalEntry = selectedEntry;
				}
			}
		});
		deleteDialog.show();
	}

	private void showPhraseDialog() {
		// One dialog is built on first use and reused. Later calls only show it again if it is
		// hidden, then reset its title and focus.
		if (editDialog == null) {

			editDialog = PersonalCenterConfirmDialog.createDialog(CustomPhraseEditActivity.this);
			editDialog.setCustomPraseEditDialog(true);
			editDialog.setLeftButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					inputPending = false;
					editDialog.dismiss();
					resetSelection();
				}
			});
			// No listener is set here. The real one goes onto the button view in onShow, so the
			// dialog closes only when savePhrase returns true, and otherwise stays open with its
			// toast.
			editDialog.setRightButton(getString(R.string.ok), null);
			editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					View rightBtn = editDialog.getRightButton();
					rightBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (savePhrase()) {
								editDialog.dismiss();
							} else {
								// 不要dismiss dialog. 提示信息已经在后面弹出.
							}
						}
					});
				}
			});
			editDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back dismisses the dialog. Returning false still lets the key go on to the
					// default handling.
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						editDialog.dismiss();
					}
					return false;
				}
			});
			editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only selectedEntry is cleared. originalEntry keeps the last snapshot until
					// the next selection or reset.
					selectedEntry = null;

				}
			});
			editDialog.show();

		} else if (!editDialog.isShowing()) {

			editDialog.show();
		}
		if (editDialog != null) {
			String titleStr;
			if (selectedEntry != null)
				titleStr = "编辑";
			else {
				titleStr = "添加";
			}
			editDialog.setDialogTitle(getString(R.string.customphrase_dialog_title, titleStr));
		}

		editDialog.requestCustomPraseEditFocus();

	}

	/**
	 * Validates the dialog fields, rejects duplicates, replaces or adds the entry in the engine
	 * and the maps, and logs the change. Returns true when the dialog may close, and false to keep
	 * it open after a toast.
	 */
	private boolean savePhrase() {
		inputPending = true;
		hasSelection = false;
		adapter.notifyDataSetChanged();
		
		
		
		// When the engine reports exactly this many entries, adding is refused. True is returned,
		// so the dialog closes.
		if (imProxy.getSpecialCandNum() == 120000) {
			ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_add_fail_too_many), Toast.LENGTH_LONG);
			return true;
		}
		// edit fields: 1 input string, 2 phrase, 3 candidate position
		String inputStr = editDialog.getItemEditStr(1);
		// The input string may hold only a–z, A–Z and 2–9; the phrase only has to be non-blank.
		if (isBlank(inputStr)) {
			ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_inputstring_not_null), Toast.LENGTH_LONG);
			return false;
		}
		if (hasInvalidChar(inputStr)) {
			ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_inputstring_not_contain_invalid_char),
					Toast.LENGTH_LONG);
			return false;
		}
		String phrase = editDialog.getItemEditStr(2);
		if (isBlank(phrase)) {
			ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_custompharse_not_null), Toast.LENGTH_LONG);
			return false;
		}
		String posStr = editDialog.getItemEditStr(3);
		// A blank position becomes 1. Any value outside 1 to 9 keeps the dialog open.
		if (isBlank(posStr)) {
			posStr = "1";
		}
		int pos = Integer.valueOf(posStr);
		
		if (pos > 9 || pos < 1) {
			ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_candpostion_not_zero), Toast.LENGTH_LONG);
			return false;
		}
		// Sets the dialog flag before any engine change is attempted.
		setDialogFlag(true);
		if (selectedEntry != null) {
			inputPending = false;
			// Nothing changed, so nothing is written and the dialog closes.
			if ((phrase.equals(selectedEntry.phrase)) && (inputStr.equals(selectedEntry.inputString))
					&& (posStr.equals(String.valueOf(selectedEntry.candPosition)))) {
				return true;
			}
			// 编辑词条时，检查新词条是不是已经存在
			Set<Entry<String, CustomPhraseEntry>> set = entriesByKey.entrySet();
			Iterator<Entry<String, CustomPhraseEntry>> iter = set.iterator();
			while (iter.hasNext()) {
				Entry<String, CustomPhraseEntry> e = iter.next();
				CustomPhraseEntry item = e.getValue();
				// The entry being edited is skipped, as judged by its equals method.
				if (selectedEntry.equals(item)) {
					continue;
				}
				// Another entry clashes when it shares the input string and either the position or
				// the phrase. For example, editing abc=x to abc=y at position 2 fails if abc=z
				// already sits at position 2.
				if ((inputStr.equals(item.inputString)) && (posStr.equals(String.valueOf(item.candPosition)))
						&& (!(phrase.equals(item.phrase)))) {
					showLongToast(getString(R.string.customphrase_tip_phrase_has_exist).replace("XXXX", item.phrase));
					return false;
				}
				if ((inputStr.equals(item.inputString)) && (!(posStr.equals(String.valueOf(item.candPosition))))
						&& (phrase.equals(item.phrase))) {
					showLongToast(getString(R.string.customphrase_tip_phrase_has_exist).replace("XXXX", item.phrase));
					return false;
				}
				if ((inputStr.equals(item.inputString)) && (posStr.equals(String.valueOf(item.candPosition)))
						&& (phrase.equals(item.phrase))) {
					showLongToast(getString(R.string.customphrase_tip_phrase_has_exist).replace("XXXX", item.phrase));
					return false;
				}
			}
		} else {
			// For a new entry, the same phrase/input pair at any position is a duplicate. So is
			// any entry already holding this input at this position.
			CustomPhraseEntry _item = entriesByKey.get(phrase + "_" + inputStr);
			if (_item != null) {
				showLongToast(getString(R.string.customphrase_tip_phrase_has_exist).replace("XXXX", phrase));
				return false;
			}
			Set<Entry<String, CustomPhraseEntry>> set = entriesByKey.entrySet();
			Iterator<Entry<String, CustomPhraseEntry>> iter = set.iterator();
			while (iter.hasNext()) {
				Entry<String, CustomPhraseEntry> e = iter.next();
				CustomPhraseEntry item = e.getValue();
				if ((inputStr.equals(item.inputString)) && (posStr.equals(String.valueOf(item.candPosition)))) {
					showLongToast(getString(R.string.customphrase_tip_phrase_has_exist).replace("XXXX", item.phrase));
					return false;
				}
			}
		}
		// Captured before selectedEntry is nulled below, so the logging afterwards still knows
		// whether this was an add or an edit.
		boolean isAdd = (selectedEntry == null);
		if (selectedEntry != null) {
			// When only the position changed, the engine is not asked to delete before the add
			// below; only the local entry and its row are removed. For example, moving abc=hello
			// from position 1 to 2 skips deleteSpecialCand.
			if ((inputStr.equals(selectedEntry.inputString)) && (phrase.equals(selectedEntry.phrase))) {
				removeEntry(selectedEntry);
				selectedEntry = null;

			} else {
				// Otherwise the old pair is deleted from the engine first. If that fails, nothing
				// has changed yet and the dialog stays open.
				if (!(imProxy != null && imProxy.deleteSpecialCand(selectedEntry.inputString, selectedEntry.phrase))) {
					ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_edit_fail), Toast.LENGTH_LONG);
					return false;
				}
				removeEntry(selectedEntry);
				selectedEntry = null;
			}
		}
		if (imProxy != null) {
			// The position was already checked to be 1–9, so it fits a short; 1 is the fallback.
			int pos_short = 1;
			try {
				pos_short = Short.parseShort(posStr);
			} catch (Exception e) {
			}
			if (imProxy.addSpecialCand(inputStr, phrase, (short) pos_short, true)) {
				CustomPhraseEntry entry = new CustomPhraseEntry();
				entry.phrase = phrase;
				entry.inputString = inputStr;
				try {
					entry.candPosition = Integer.parseInt(posStr);
				} catch (Exception e) {
					entry.candPosition = 1;
				}
				addEntry(entry);
				refreshList();
				inputPending = false;
				// An add logs the new entry with code 1. An edit logs the old snapshot with code 2
				// and then the new entry with code 1.
				if (isAdd) {
					phraseStore.addRecord(entry, 1);
					ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_add_success), Toast.LENGTH_SHORT);
				} else {
					if (originalEntry != null)
						phraseStore.addRecord(originalEntry, 2);
					phraseStore.addRecord(entry, 1);
					
					
					ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_edit_success), Toast.LENGTH_SHORT);
				}
				return true;
			} else {
				// After a failed edit, the old entry is already gone locally and possibly from the
				// engine, so restoreOriginal tries to bring it back.
				if (!isAdd && originalEntry != null) {
					restoreOriginal(inputStr, phrase);
				}
				ToastUtil.getInstance(null).show(getString(R.string.customphrase_tip_add_fail), Toast.LENGTH_LONG);
				return false;
			}
		}
		return true;
	}

	private void showLongToast(String str) {
		ToastUtil.getInstance(null).show(str, Toast.LENGTH_LONG);
	}

	/**
	 * Puts the entry being edited back after the new phrase could not be added. If the engine
	 * will not take it back either, its deletion is recorded.
	 */
	private void restoreOriginal(String inputStr, String phrase) {
		// If input and phrase match the old ones, savePhrase skipped the engine delete. The engine
		// then still holds the old candidate, and only the local copy needs adding back.
		boolean engineKept = inputStr.equals(originalEntry.inputString) && phrase.equals(originalEntry.phrase);
		if (engineKept || imProxy.addSpecialCand(originalEntry.inputString, originalEntry.phrase,
				(short) originalEntry.candPosition, true)) {
			addEntry(originalEntry);
			refreshList();
			selectedEntry = originalEntry;
		} else {
			// Here the engine has lost the old entry, so its removal is logged to keep the sync
			// store in step.
			phraseStore.addRecord(originalEntry, 2);
		}
	}

	/**
	 * Long-press menu showing input=phrase. Delete opens a confirmation and Edit opens the edit
	 * dialog, both on the same selection.
	 */
	private void showItemMenu() {

		PersonalCenterConfirmDialog menuDialog = PersonalCenterConfirmDialog.createDialog(CustomPhraseEditActivity.this);
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.setMessage(selectedEntry.inputString + "" + "=" + selectedEntry.phrase);
		menuDialog.setMsgTextColor(getResources().getColor(R.color.custom_del_dialog_text_msg));
		menuDialog.setLeftButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				showDeleteConfirm();

			}

		});
		menuDialog.setRightButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				openEditDialog();
			}

		});
		menuDialog.show();

	}

	/**
	 * With selectedPosition at -1 no row matches, so the redraw shows no highlight whatever
	 * hasSelection holds.
	 */
	private void resetSelection() {
		selectedPosition = -1;
		selectedEntry = null;
		originalEntry = selectedEntry;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Writes the flag into the dialog field that dialogFlagField refers to, using reflection. It
	 * does nothing unless both are set, and access errors are only printed.
	 */
	private void setDialogFlag( boolean flag) {
		if (dialogFlagField != null && editDialog != null) {
			try {
				dialogFlagField.setBoolean(editDialog, flag);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true at the first char outside a–z, A–Z and 2–9, so 0 and 1 count as invalid. Null
	 * or empty input returns false; savePhrase has already ruled those out with isBlank.
	 */
	private boolean hasInvalidChar(String str) {
		if ((str == null) || (str.length() <= 0)) {
			return false;
		}
		char[] charArray = str.toCharArray();
		for (char c : charArray) {
			if (((c < 'a') || (c > 'z')) && ((c < '2') || (c > '9')) && ((c < 'A') || (c > 'Z'))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Both strings must be non-empty and the engine delete must succeed before the local entry is
	 * removed. Otherwise it returns false and nothing changes.
	 */
	private boolean deletePhrase(CustomPhraseEntry item) {
		String phrase = item.phrase;
		String inputStr = item.inputString;
		if ((inputStr.length() > 0) && (phrase.length() > 0)) {
			if (imProxy != null && imProxy.deleteSpecialCand(inputStr, phrase)) {
				removeEntry(item);
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Does nothing when the phrase/input key is unknown. The adapter row removed is the one at
	 * selectedPosition, not one found by value, so callers must have selectedPosition on this
	 * entry's row.
	 */
	private void removeEntry(CustomPhraseEntry item) {
		if (entriesByKey.get(item.phrase + "_" + item.inputString) != null) {
			entriesByKey.remove(item.phrase + "_" + item.inputString);
			String key = indexKeyOf(item.inputString);
			if (key != null && ((entriesByIndex.get(key)) != null)) {

				entriesByIndex.get(key).remove(item);

				adapter.removeAt(selectedPosition);

			}

		}
	}

	/**
	 * Returns true only when the entry is new and gets a bucket. An entry whose input does not
	 * start with a letter or a digit still goes into entriesByKey, so it counts in duplicate
	 * checks, but it appears in no row.
	 */
	private boolean addEntry(final CustomPhraseEntry item) {
		if (item == null) {
			return false;
		}
		String k = item.phrase + "_" + item.inputString;
		if (entriesByKey.get(k) == null) {
			entriesByKey.put(k, item);
			String key = indexKeyOf(item.inputString);
			if (key != null) {
				List<CustomPhraseEntry> items = entriesByIndex.get(key);
				if (items == null) {
					items = new ArrayList<CustomPhraseEntry>();
					entriesByIndex.put(key, items);
				}
				items.add(item);
				return true;

			}
		}
		return false;
	}

	/**
	 * Buckets by the first char of the trimmed input. A letter becomes its upper-case form, a
	 * digit becomes the digit key, and anything else gives null. For example, " hello" gives "H"
	 * and "9ab" gives the digit key.
	 */
	private String indexKeyOf(String str) {
		if ((isBlank(str)) || (str.length() <= 0))
			return null;
		str = str.trim().substring(0, 1).toLowerCase(Locale.CHINA);
		if ((str.charAt(0) >= 'a') && (str.charAt(0) <= 'z')) {
			str = str.toUpperCase(Locale.CHINA);
		} else {
			if ((str.charAt(0) >= '0') && (str.charAt(0) <= '9')) {
				str = "数字";
			} else {
				str = null;
			}
		}
		return str;
	}

	/**
	 * Rebuilds the whole row list from the buckets in map order, sorting each bucket in place by
	 * input string and then by position. This keeps row indexes in line with positionOfIndex.
	 */
	private void refreshList() {
		List<CustomPhraseEntry> items = new ArrayList<CustomPhraseEntry>();
		Set<Entry<String, List<CustomPhraseEntry>>> set = entriesByIndex.entrySet();
		Iterator<Entry<String, List<CustomPhraseEntry>>> iter = set.iterator();
		while (iter.hasNext()) {
			Entry<String, List<CustomPhraseEntry>> e = iter.next();
			List<CustomPhraseEntry> _items = e.getValue();
			int length = _items.size();
			if (length > 0) {
				Collections.sort(_items, new Comparator<CustomPhraseEntry>() {

					@Override
					public int compare(CustomPhraseEntry lhs, CustomPhraseEntry rhs) {
						int ic = lhs.inputString.compareTo(rhs.inputString);
						if (ic == 0) {
							return lhs.candPosition > rhs.candPosition ? 1 : -1;
						} else {
							return ic;
						}
					}
				});
				for (CustomPhraseEntry item : _items) {
					items.add(item);
				}
			}
		}

		adapter.setEntries(items);

	}

	/**
	 * The bar's "#" stands for the digit bucket. For a key with rows, this adds up the sizes of
	 * the buckets before it, in the same order refreshList uses. For example, A with 3 rows and B
	 * with 2 put C at row 5. A missing or empty key gives -1.
	 */
	private int positionOfIndex(String key) {
		if ("#".equals(key)) {
			key = "数字";
		}
		if (entriesByIndex.containsKey(key) && (!entriesByIndex.containsKey(key) || (entriesByIndex.get(key).size() != 0))) {
			int pos = 0;
			Set<Entry<String, List<CustomPhraseEntry>>> set = entriesByIndex.entrySet();
			Iterator<Entry<String, List<CustomPhraseEntry>>> iter = set.iterator();
			while (iter.hasNext()) {
				Entry<String, List<CustomPhraseEntry>> e = iter.next();
				if (e.getKey().equals(key))
					break;
				int length = e.getValue().size();
				if (length > 0) {
					pos += length;
				}
			}
			return pos;
		} else {
			return -1;
		}
	}

	/**
	 * A string of only whitespace also counts as blank.
	 */
	private static boolean isBlank(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the sync store before the screen goes away.
		if (phraseStore != null) {
			phraseStore.release();
		}
		super.onDestroy();
	}


	/**
	 * Rows come from the flat list that refreshList passes in. entries stays null, and getCount
	 * returns 0, until the first setEntries.
	 */
	private class CustomPhraseAdapter extends BaseAdapter {
		private Context context;
		private List<CustomPhraseEntry> entries = null;


		public CustomPhraseAdapter(Context context_) {
			this.context = context_;
		}

		/**
		 * Copies the items into the adapter's own list, so later changes to the caller's list do
		 * not reach the rows.
		 */
		public void setEntries(List<CustomPhraseEntry> items) {

			if (entries == null) {
				entries = new ArrayList<CustomPhraseEntry>();
			} else {
				entries.clear();
			}
			entries.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * Drops one row without rebuilding from the maps; removeEntry relies on this to keep the
		 * rows and the maps in step.
		 */
		public void removeAt(int index) {
			if (entries == null) {
				return;
			}
			entries.remove(index);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (entries == null || entries.size() == 0) ? 0 : entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.custom_phrase_item_even, parent, false);
				holder.rowView = convertView.findViewById(R.id.ll_customPhrase_item);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_customPhrase);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CustomPhraseEntry item = entries.get(position);
			holder.textView.setText(item.inputString + "=" + item.phrase);
			if (position == selectedPosition && hasSelection) {
				holder.rowView.setBackgroundColor(getResources().getColor(R.color.expand_menu_bg));
			} else if (position % 2 == 0) {
				holder.rowView.setBackgroundColor(getResources().getColor(R.color.custom_phrase_bg_even));
			} else {
				holder.rowView.setBackgroundColor(getResources().getColor(R.color.white));
			}

			return convertView;
		}

	}

	/**
	 * Caches the row's views on the row's tag, so getView skips the lookups when a row is reused.
	 */
	static final class  ViewHolder {
		private View rowView;
		private TextView textView;
	}
	
	
	/**
	 * Reports each user interaction to the monitor before the normal handling.
	 */
	@Override
	public void onUserInteraction()
    {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
