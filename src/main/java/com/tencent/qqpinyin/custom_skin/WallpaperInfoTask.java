/*
 * Loads the wallpaper list off the UI thread. doInBackground fetches the JSON for the current user
 * through ConfigApiClient and parses it into the activity's shared mWallpaperInfo. onPostExecute
 * refreshes the list, hides the loading view and shows the offline view when nothing was parsed.
 */
package com.tencent.qqpinyin.custom_skin;

import android.os.AsyncTask;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.settings.ConfigSetting;

import org.json.JSONException;

class WallpaperInfoTask extends AsyncTask<Void, Void, Wallpaperinfo>{
	
	final CustomSkinEntryActivity activity;
	
	WallpaperInfoTask(CustomSkinEntryActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Wallpaperinfo doInBackground(Void... params) {
		User user = ConfigSetting.getInstance().getUser();
		ConfigApiClient nEngine=ConfigApiClient.getInstance();
		String json = nEngine.getWallpaperListInfo(activity,user);
		
		Wallpaperinfo wallpaperinfo = null;
		try {
			wallpaperinfo = activity.parseWallpaperInfo(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return wallpaperinfo;
	}
	
	@Override
	protected void onPostExecute(Wallpaperinfo result) {
		activity.mAdapter.notifyDataSetChanged();
		activity.mLoadingView.setAlpha(0);
         if(result==null)
         {
             activity.networkDisconnect();
         }
		super.onPostExecute(result);
	}
}
