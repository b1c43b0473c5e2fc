/*
 * Edits the fuzzy options as a multi-choice list. A long from SettingsManager is unpacked by
 * FlagBits into one boolean per flag, taps toggle those booleans, and onPause packs them back,
 * saves them and resets the keyboard state.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FlagBits;

public class FuzzySettingActivity extends CustomTitleBarListActivity {
	
	public CharSequence[] items = null;
	
	public boolean[] checked = null;
	
	private SettingsManager settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.settings = SettingsManager.getInstance();
		
		long settingValue = this.settings.getFuzzySetting();
		this.checked = FlagBits.unpackLongFlags(settingValue);
		
		this.items = getResources().getStringArray(R.array.fuzzy_array);
		
		ArrayAdapter adapter = null;
			
		adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_multiple_choice, this.items);
		setListAdapter(adapter);
		
		ListView lv = getListView();
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Checks are applied by index from the flag array, so position i of fuzzy_array shows flag
		// i.
		for (int i = 0; i < this.checked.length; ++i) {
			lv.setItemChecked(i, this.checked[i]);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// This array, not the ListView's own check state, is what onPause saves, so it must be
		// toggled on every click.
		this.checked[position] = !this.checked[position];
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Saved on every pause, even if nothing was changed.
		this.settings.setFuzzySetting(FlagBits.packLongFlags(this.checked));
		
		this.settings.resetKeyboardState();
	}

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
