/*
 * Settings screen that shows how much voice input traffic was used and lets the user clear the
 * counts. The counts come from a VoiceTrafficRecorder created in onCreate, and refreshSummaries
 * formats them into the preference summaries, running again after each clear. A clear happens at
 * once when the config says to skip confirmation, or otherwise through a dialog that is built on
 * first use and whose view holds a checkbox.
 */
package com.tencent.qqpinyin.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.voicerecoapi.VoiceTrafficRecorder;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VoiceTrafficSettingActivity extends PreferenceActivity 
								implements Preference.OnPreferenceClickListener{
	private Preference lastSetPref;
	private Preference totalSetPref;
	private Preference clearSetPref;

	/**
	 * Thousands grouping with up to two decimals, so 1536 bytes gives "1.5 KB".
	 */
	private static NumberFormat sizeFormat = new DecimalFormat("##,###.##");
	private View clearDialogView;
	CheckBox clearCheckBox;
	private AlertDialog clearDialog;
	boolean clearWithoutConfirm;
	
	/**
	 * Zero or negative sizes give "0 KB". Sizes above 1048576 bytes switch to MB, so exactly
	 * 1048576 shows as "1,024 KB" and 2097152 as "2 MB".
	 */
	private static String formatSize(long size) {
        if (size <= 0) {
            return "0 KB";
        } else if (size > 1048576) {
            return sizeFormat.format(size / 1048576.0d) + " MB";
        } else {
            return sizeFormat.format(size / 1024.0d) + " KB";
        }
    }
	
	final void refreshSummaries() {
		lastSetPref.setSummary(getString(R.string.voice_traffic_last_set_summary, 
				formatSize(trafficStats.getLastSentBytes() + trafficStats.getLastReceivedBytes())));
		
		// The total summary gets two values: Wi-Fi sent plus received, and all traffic minus that
		// Wi-Fi part.
		long uploadTotal = trafficStats.getWifiSentBytes() + trafficStats.getWifiReceivedBytes();
		long downloadTotal = trafficStats.getTotalSentBytes() + trafficStats.getTotalReceivedBytes();
		totalSetPref.setSummary(getString(R.string.voice_traffic_total_set_summary, 
				formatSize(uploadTotal),
				formatSize(downloadTotal - uploadTotal)));
		
		// With nothing recorded there is nothing to clear, so the clear item is disabled.
		if (downloadTotal <= 0)
		{
			clearSetPref.setEnabled(false);
		}
		else
		{
			clearSetPref.setEnabled(true);
		}
	}

	// Skips the clear confirmation from now on.
	static boolean access$400(VoiceTrafficSettingActivity activity) {
		// Sets the flag on this instance only; onCreate reads the stored value from config.
		activity.clearWithoutConfirm = true;
		return true;
	}
	
	VoiceTrafficRecorder trafficStats;
	ConfigSetting config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.voicetraffic);
		
		trafficStats = new VoiceTrafficRecorder(this);
		config = ConfigSetting.getInstance();

        // Inflate for clear dialog
		clearDialogView = LayoutInflater.from(this).inflate(
				        R.layout.voice_traffic_clear_dialog, null); 
		clearCheckBox = (CheckBox)clearDialogView.findViewById(
						R.id.voice_traffic_clear_dialog_ck);
		
		lastSetPref = findPreference(getString(R.string.voice_traffic_last_set_key));
        totalSetPref = findPreference(getString(R.string.voice_traffic_total_set_key));
        clearSetPref = findPreference(getString(R.string.voice_traffic_clear_set_key));
        clearSetPref.setOnPreferenceClickListener(this);
        
        refreshSummaries();
        
        // Read after refreshSummaries; onPreferenceClick uses it to decide whether to show the
        // dialog.
        clearWithoutConfirm = config.isClearTrafficWithoutConfirm();
		
	}

    /**
     * Only the clear preference is acted on, and true is returned for every click, marking it
     * handled.
     */
    public boolean onPreferenceClick(Preference pref) {
        
    	if (pref.getKey().equals(getString(R.string.voice_traffic_clear_set_key))) { 
    		
    		if (clearWithoutConfirm) {
    			if (trafficStats != null) {
	    			trafficStats.clear();
	    			refreshSummaries();
    			} 
    		} else {
	    		// Prepare for clear
	    		if (clearDialog == null) {
	    			// Built once and then reused; ClearConfirmListener gets this activity, and the
	    			// cancel button has no listener, so it only closes the dialog.
	    			clearDialog =  new QAlertDialog(this)
	    			                    .setTitle(R.string.voice_traffic_clear_dialog_title)
	    			                    .setPositiveButton(R.string.voice_traffic_clear_dialog_btn_sure, 
	    			                    		new ClearConfirmListener(this))
	    			                    .setNegativeButton(R.string.voice_traffic_clear_dialog_btn_cancel, 
	    			                    		null)
	    			                    .setView(clearDialogView)
	    			                    .create();
	    		} // end if (clearDialog == null)
	    		// Keeps a quick second tap from showing the same dialog again while it is already
	    		// up.
	    		if (!clearDialog.isShowing()) {
	    			clearDialog.show();
	    		}    		
    		}
    		
    	} // end if (pref.getKey().equals(getString(R.string.voice_traffic_clear_set_key)))
    	
        return true;
    }
}
