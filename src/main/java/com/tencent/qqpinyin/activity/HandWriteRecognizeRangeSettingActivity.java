/*
 * Lets the user pick which handwriting recognition ranges are active from a multiple-choice list.
 * The stored bitmask is expanded into ten check states on create, each row click flips that row's
 * bit, and the mask is written back together with a keyboard reset on pause.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

public class HandWriteRecognizeRangeSettingActivity extends CustomTitleBarListActivity {
	// user settings
	private SettingsManager settings;

	public CharSequence[] rangeNames = null;
	public boolean[] checkedItems = null;

	/**
	 * Row positions, used as the case labels in indexToFlag.
	 */
	private final int itemIndex0 = 0;
	private final int itemIndex1 = 1;
	private final int itemIndex2 = 2;
	private final int itemIndex3 = 3;
	private final int itemIndex4 = 4;
	private final int itemIndex5 = 5;
	private final int itemIndex6 = 6;
	private final int itemIndex7 = 7;
	private final int itemIndex8 = 8;
	private final int itemIndex9 = 9;

	/**
	 * Working copy of the stored mask; only onPause persists it.
	 */
	int checkedMask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = SettingsManager.getInstance();

		checkedMask = settings.getHwRecoRange();
		checkedItems = maskToChecked(checkedMask);
		rangeNames = getResources().getStringArray(R.array.reco_range_array);

		setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_multiple_choice, rangeNames));
		ListView lv = getListView();
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Restores the visible check marks from the expanded mask.
		for (int i = 0; i < checkedItems.length; i++) {
			lv.setItemChecked(i, checkedItems[i]);
		}
	}

	@Override
	public void onListItemClick(android.widget.ListView l, android.view.View v,
			int position, long id) {
		int mask = indexToFlag(position);

		// XOR flips the row's bit, matching the list's own check toggle. For example, mask 0x05
		// with row 2 (0x04) clicked becomes 0x01.
		checkedMask = checkedMask ^ mask;
	}

	@Override
	public void onPause() {
		super.onPause();
		settings.setHwRecoRange(checkedMask);
		settings.resetKeyboardState();
	}

	/**
	 * Rows 0 to 7 read bits 0x01 to 0x80, while rows 8 and 9 read 0x200 and 0x400. Bit 0x100 has
	 * no row, so toggles never change it and it is saved as it was read.
	 */
	private boolean[] maskToChecked(int checkedMask) {
		boolean[] checked = new boolean[10];
		checked[0] = (checkedMask & 0x00000001) == 0x00000001;
		checked[1] = (checkedMask & 0x00000002) == 0x00000002;
		checked[2] = (checkedMask & 0x00000004) == 0x00000004;
		checked[3] = (checkedMask & 0x00000008) == 0x00000008;
		checked[4] = (checkedMask & 0x00000010) == 0x00000010;
		checked[5] = (checkedMask & 0x00000020) == 0x00000020;
		checked[6] = (checkedMask & 0x00000040) == 0x00000040;
		checked[7] = (checkedMask & 0x00000080) == 0x00000080;

		checked[8] = (checkedMask & 0x00000200) == 0x00000200;
		checked[9] = (checkedMask & 0x00000400) == 0x00000400;

		return checked;
	}

	/**
	 * Mirrors maskToChecked row for row. Positions outside 0 to 9 return 0, which leaves the mask
	 * unchanged under XOR.
	 */
	private int indexToFlag(int position) {
		int mask = 0;
		switch (position) {
		case itemIndex0:
			mask = 0x00000001;
			break;
		case itemIndex1:
			mask = 0x00000002;
			break;
		case itemIndex2:
			mask = 0x00000004;
			break;
		case itemIndex3:
			mask = 0x00000008;
			break;
		case itemIndex4:
			mask = 0x00000010;
			break;
		case itemIndex5:
			mask = 0x00000020;
			break;
		case itemIndex6:
			mask = 0x00000040;
			break;
		case itemIndex7:
			mask = 0x00000080;
			break;
			
		case itemIndex8:
			mask = 0x00000200;
			break;
		case itemIndex9:
			mask = 0x00000400;
			break;
		default:
			
			break;
		}

		return mask;
	}

	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
