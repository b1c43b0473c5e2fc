/*
 * Hosts a tab screen with a single tab, labelled for online downloads, whose content is
 * FontOnlineActivity, started with a flag saying whether the network was reachable when this
 * screen was created. Back handling is split between two methods: onKeyDown consumes BACK presses,
 * and dispatchKeyEvent acts on the BACK release, leaving only when the download manager reports no
 * ready task. HOME finishes directly, and any held permission dialog is closed on destroy.
 */
package com.tencent.qqpinyin.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.thirdfont.FontDownloadManager;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

public class FontActivity extends TabActivity {
    TabHost tabHost;
    private RequestPermissionDialog permissionDialog = null;
    public static String networkAvailableKey = "networkavailable";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.font_tab);
		tabHost = getTabHost();
		Intent tab = new Intent(this, FontOnlineActivity.class);
        // The network state is read once here and is not refreshed if connectivity changes while
        // the tab is open.
        tab.putExtra(networkAvailableKey, DictConfigClient.isNetworkAvailable(this));
        
        // attachToRoot is false because setIndicator attaches the view to the tab widget itself.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_widget_font, tabHost.getTabWidget(),false);
		TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.title);
        tabTitle.setText("在线下载");
        
        // The tag "tab" is the id that the change listener compares against.
        TabSpec ts = tabHost.newTabSpec("tab").setIndicator(tabIndicator).setContent(tab);

        tabHost.addTab(ts);
        
        tabHost.setCurrentTab(0);
        
        tabHost.setOnTabChangedListener(new OnTabChangeListener(){

			public void onTabChanged(String tabId) {
				if (tabId.equals("tab")) {
				} else {
				}
			}
        	
        });
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch (keyCode) { 
			case KeyEvent.KEYCODE_HOME:
		    // HOME finishes the activity. Returning false leaves the key unconsumed.
		    // Back presses still reach this method through super.dispatchKeyEvent, because only
		    // the release is intercepted there; finishing on BACK is left to that release.
		    	finish(); 
		    	return false; 
		    case KeyEvent.KEYCODE_BACK: 
		    	return true; 
		    default: 
		    	return super.onKeyDown(keyCode, event); 
		} 
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    { 
        try
		{
			// The release is consumed even when a task is ready, so in that case BACK leaves the
			// user on this screen.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{ 
				if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0)
				{
					// 没有待处理的下载任务时才清理并退出
					if(!FontDownloadManager.getInstance().hasReadyTask())
					{
						FontDownloadManager.getInstance().cleanupTasks();
						finish();
					}
					return true;
				}
			}
		}
		catch(Exception e)
		{
		}

        return super.dispatchKeyEvent(event);         
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(permissionDialog != null)
		{
			permissionDialog.closePermissionDialog();
			permissionDialog = null;
		}
		// System.gc only asks the VM to collect, and it may do nothing.
		System.gc();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

    @Override
    public void onUserInteraction() {
        // The monitor is told of each touch, key or trackball interaction before the default
        // handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
