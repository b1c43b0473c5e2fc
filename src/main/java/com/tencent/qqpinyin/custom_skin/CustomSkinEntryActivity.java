/*
 * Shows downloadable wallpapers grouped by category, along with camera and album entries, and
 * turns the chosen picture into a cropped image for a custom keyboard skin. onCreate checks the
 * network. When it is up, init builds the list and WallpaperInfoTask fills the shared
 * mWallpaperInfo that WallpaperAdapter reads; when it is down, an offline view with the same two
 * entries is shown. A pick then runs through a chain of activity results: camera (3) or album (1)
 * leads to cropping (5), cropping leads to preview (7), and the preview's result is passed back to
 * this activity's caller.
 */
package com.tencent.qqpinyin.custom_skin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.ImageCache.ImageCacheParams;
import com.tencent.qqpinyin.custom_skin.util.ImageFetcher;
import com.tencent.qqpinyin.custom_skin.util.Utils;
import com.tencent.qqpinyin.media.CropImageActivity;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.util.SkinUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.crash.ErrorLogger;

/**
 * 联网获取壁纸的界面
 * 
 */
public class CustomSkinEntryActivity extends Activity implements View.OnClickListener {

	// 自定义皮肤大图保存路径
	private String mImageFilePath = "";
	private String mImageFileDir = "";
	private static final String TAG = "CustomSkinEntryActivity";
	/**拍照文件名前缀*/
	private final String mImageFileName = "tmp_avatar";
	/**相机拍照路径*/
	private Uri mImageUri = null;
	/**日志输出控制*/
	private boolean showErrorCode = true;
	
	// 传递uri的key值
	public static final String IMAGE_URI_NAME = "image_uri";

	/**
	 * Created only in init, so it stays null on the offline path; the lifecycle methods check it
	 * for that reason.
	 */
	ImageFetcher mImageFetcher;

	private ListView mListView;
	
	private ImageView mCameraIv;
	private ImageView mPhotoIv;
    private ImageView mIvNoNetwork;
    private TextView mTvNoNetwork;
    ProgressView mLoadingView; 

	WallpaperAdapter mAdapter;
	
	/**
	 * Shared with WallpaperAdapter and WallpaperInfoTask; parseWallpaperInfo clears and refills
	 * this same instance instead of replacing it.
	 */
	Wallpaperinfo mWallpaperInfo = new Wallpaperinfo();

	/**
	 * Side length in pixels of each square thumbnail. The fetcher uses it as its request size, and
	 * WallpaperAdapter uses it as the cell layout size.
	 */
	int mItemSize;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(2130903074);
		
		findViews();
		boolean isNetConnect=checkConnection(CustomSkinEntryActivity.this);
		if(isNetConnect)
		{
			init();
			getWallpaperListInfo();
		}
		else 
		{
			networkDisconnect();
		}	
	}
	
	/**
	 * True only when an active network exists and is connected or connecting; with no active
	 * network (null) it returns false.
	 */
	private boolean checkConnection(Context context)
    {
        ConnectivityManager nConnectivityManager     =    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nNetworkInfo = nConnectivityManager.getActiveNetworkInfo();
        if(nNetworkInfo!=null&&nNetworkInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }
	
	private void findViews() {
		mListView = (ListView) findViewById(R.id.wallpapers_grid);
        mIvNoNetwork=(ImageView) findViewById(2131624135);
        mTvNoNetwork=(TextView)findViewById(R.id.tv_networkerror_info);
        mLoadingView = (ProgressView)findViewById(R.id.loading);
	}
	
	/**
	 * Reached from onCreate when offline and from WallpaperInfoTask when no list was parsed. It
	 * makes the loading view transparent, shows the no-network image and text, and hides the list.
	 */
	final void networkDisconnect(){
	    mLoadingView.setAlpha(0);
        mIvNoNetwork.setVisibility(View.VISIBLE); 
	    mTvNoNetwork.setVisibility(View.VISIBLE); 
	    findViewById(2131624134).setVisibility(View.VISIBLE);
	    mListView.setVisibility(View.GONE);
	    
	    // The buttons are looked up in the activity layout here because the list header that
	    // otherwise holds them is either hidden with the list or was never inflated.
	    mCameraIv = (ImageView) findViewById(R.id.camera_photo);
        mPhotoIv = (ImageView) findViewById(R.id.album_photo);
        mCameraIv.setOnClickListener(this);
        mPhotoIv.setOnClickListener(this);
	}
	
	private void init() {

		ImageCacheParams cacheParams = new ImageCacheParams(this, "/QQInput/Temp");
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of mem class

		// Computed before the fetcher is created, because the fetcher takes it as its target image
		// size.
		mItemSize = getRequestSize();
		
		mImageFetcher = new ImageFetcher(getApplicationContext(), mItemSize);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setLoadingImage(2130837963);
		
		// The camera and album buttons sit in a list header so they scroll with the wallpapers.
		// The header is added before setAdapter, which older Android versions require.
		View header = getLayoutInflater().inflate(2130903073, mListView, false);
		mCameraIv = (ImageView) header.findViewById(R.id.camera_photo);
		mPhotoIv = (ImageView) header.findViewById(R.id.album_photo);
		mCameraIv.setOnClickListener(this);
		mPhotoIv.setOnClickListener(this);
		mListView.addHeaderView(header);
		
		mAdapter = new WallpaperAdapter(this,getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading is paused only while flinging on pre-Honeycomb devices; every other
				// state, including idle, resumes it.
				if (scrollState == ListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Before Honeycomb pause image loading while flinging
					if (!Utils.hasHoneycomb()) {
						mImageFetcher.setPauseWork(true);
					}
				} else {
					mImageFetcher.setPauseWork(false);
				}				
			}});
		
	}
	
	/**
	 * 异步获取壁纸列表
	 * */
	private void getWallpaperListInfo(){
		new WallpaperInfoTask(this).execute();
	}
	
	/**
	 * Half the shorter screen side, so two square thumbnails fit across a row in either
	 * orientation; 1080x1920 and 1920x1080 both give 540.
	 */
	private int getRequestSize(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if(dm.heightPixels > dm.widthPixels){
			return dm.widthPixels/2;
		}else{
			return dm.heightPixels/2;
		}
	}

	/**
	 * Lets pending image work stop early and writes the cache out. onResume clears the early-exit
	 * flag and redraws the list so that cells skipped meanwhile load again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
	}
	
	/**
	 * Runs on WallpaperInfoTask's background thread. Null or empty input returns null and leaves
	 * mWallpaperInfo untouched; otherwise the shared object is cleared, refilled category by
	 * category and returned. A missing status, msg, timestamp or data key throws JSONException.
	 */
	public Wallpaperinfo parseWallpaperInfo(String jsonStr)throws JSONException{
		Wallpaperinfo wallpaperinfo = null;
		if(jsonStr == null || jsonStr.length() == 0){
			return wallpaperinfo;
		}
		JSONObject jsonObj = new JSONObject(jsonStr);
		mWallpaperInfo.clear();
		mWallpaperInfo.setStatus(jsonObj.getInt("status"));
		mWallpaperInfo.setMsg(jsonObj.getString("msg"));
		mWallpaperInfo.setTimestap(jsonObj.getLong("timestamp"));
		JSONObject dataObj = jsonObj.getJSONObject("data");
		
		Iterator<String> it = dataObj.keys();
		while(it.hasNext()){
			String key = it.next();
			parseTypeItem(dataObj.getJSONObject(key));
		}
		return mWallpaperInfo;
	}
	
	/**
	 * Adds a title row (type 0) followed by one type-1 entry per list element. The index goes
	 * through Integer.decode, so "12" and "0x0C" both give 12, and a non-numeric index throws
	 * NumberFormatException.
	 */
	private void parseTypeItem(JSONObject jsonObj )throws JSONException {
		String catalog = jsonObj.getString("catalog");
		String index = jsonObj.getString("index");
		JSONArray array = jsonObj.getJSONArray("list");
		
		int groupPosition = mWallpaperInfo.addNewType(catalog, Integer.decode(index));
		
		int length = array.length();
		
		// 0: 分组标题, 1: 图片行
		mWallpaperInfo.addInfo(groupPosition, 0, null, null, null, catalog);
		String id;
		String previewUrl;
		String provider;
		for(int j = 0 ; j < length; j++){
			JSONObject obj = array.getJSONObject(j);
			id = obj.getString("id");
			previewUrl = obj.getString("preview_url");
			provider = obj.getString("provider");
			mWallpaperInfo.addInfo(groupPosition, 1, id, previewUrl, provider,catalog);
			
		}
	}

	@Override
	public void onClick(View v) {
		// The header and the offline layout use the same button ids, so both sets of buttons route
		// here.
		int id = v.getId();
		switch (id) {
		case R.id.camera_photo:
			takeCamera();
			break;
		case R.id.album_photo:
			try{
				takePhoto();
			}catch (ActivityNotFoundException e) {
	            Toast.makeText(this, "未安装图片浏览器！", 0).show();
	        }
			break;
		}
	}
	// 调用相机拍照
	private void takeCamera() {

		SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 18);
		// Appending the current milliseconds makes each shot's path unique, as in
		// tmp_avatar<millis>.jpg. The Uri is kept in mImageUri because onActivityResult case 3
		// crops that file rather than reading the returned intent.
		if (QSDCard.exist()) {
			mImageFileDir = QSDCard.getPath() + getString(2131165533);
			mImageFilePath = mImageFileDir + File.separator + mImageFileName + String.valueOf(System.currentTimeMillis()) + ".jpg";
			File vDirFile = new File(mImageFileDir);
			if (!vDirFile.isDirectory()) {
				vDirFile.mkdirs();
			}
			mImageUri = Uri.fromFile(new File(mImageFilePath));
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		} else {
			showNoSDCardAlert();
		}

	}

	// 调用系统相册
	private void takePhoto() {
		SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 17);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}

	// 没有SDCard时显示提示
	private void showNoSDCardAlert() {
		QAlertDialog dlg = new QAlertDialog(this, this.getString(2131166524), this.getString(2131166529),
				1);
		dlg.setPositiveButton(this.getString(2131166188), null);
		dlg.show();
	}
	
	/**
	 * Opens CropImageActivity for a local picture, using the portrait keyboard size as the aspect
	 * ratio. If the query resolves the intent, a copy with the first match's component set
	 * explicitly is started; otherwise the original is started. Both use request code 5. A null
	 * uri does nothing, and while showErrorCode is true any exception is logged and shown in a
	 * toast.
	 */
	public void cropPhoto(Uri uri, boolean isFromCamera, int requestCode) {
		if (uri == null) {
			return;
		}
		try {
			int[] keyboardPicSize = getAspectXY();
			int aspectx =keyboardPicSize[0]; // 竖屏键盘宽度
			int aspecty =keyboardPicSize[1]; // 竖屏键盘高度

			Intent intent = new Intent(CustomSkinEntryActivity.this, CropImageActivity.class);
			intent.setType("image/*");
			PackageManager pm = getPackageManager();
			List<ResolveInfo> appList = pm.queryIntentActivities(intent,0);
			intent.setData(uri);
			// For codes 3 and 4 the crop is written back to the same Uri, replacing the captured
			// file; album picks get no output location.
			if (requestCode == 3 || requestCode == 4) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			intent.putExtra("aspectX", aspectx);
			intent.putExtra("aspectY", aspecty);
			intent.putExtra("scale", false);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			Intent i = new Intent(intent);
			if (appList.size() > 0) {
				ResolveInfo ri = appList.get(0);
				i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
				startActivityForResult(i, 5);
			} else {
				startActivityForResult(intent, 5);
			}
		} catch (Exception e) {
			if(showErrorCode){
				ErrorLogger.writeError(e, "制作皮肤 图片剪切失败 错误编码203");
				Toast.makeText(this, "制作皮肤 图片剪切失败 错误编码203", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Crops an online wallpaper. No data Uri is set; the tapped cell's id and the provider looked
	 * up in mWallpaperInfo are passed as extras instead. This overload does not catch exceptions.
	 */
	public void cropPhoto(String pictureId) {
		int[] keyboardPicSize = getAspectXY();
		int aspectx =keyboardPicSize[0]; // 竖屏键盘宽度
		int aspecty =keyboardPicSize[1]; // 竖屏键盘高度

		Intent intent = new Intent(CustomSkinEntryActivity.this, CropImageActivity.class);
		intent.setType("image/*");
		PackageManager pm = getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(intent,0);
		
		intent.putExtra("aspectX", aspectx);
		intent.putExtra("aspectY", aspecty);
		intent.putExtra("scale", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		// 自定义皮肤的ID并传递到裁剪界面
		String provider = mWallpaperInfo.getProviderById(pictureId);
		intent.putExtra("wallpaper_id", pictureId);
		intent.putExtra("wallpaper_provider", provider);
		
		Intent i = new Intent(intent);
		if (appList.size() > 0) {
			ResolveInfo ri = appList.get(0);
			i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
			startActivityForResult(i, 5);
		} else {
			startActivityForResult(intent, 5);
		}
	}

	/**
	 * Codes 1 and 8 crop the Uri returned by the picker, and 3 crops the camera file in mImageUri.
	 * Code 5 opens the preview after a crop. Codes 1, 3, 5 and 8 continue only on RESULT_OK, while
	 * code 7 forwards the preview's result code, whatever it is, and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
		case 8:
			if (data != null && resultCode == RESULT_OK) {
				cropPhoto(data.getData(), (requestCode == 1 || requestCode == 8), requestCode);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				cropPhoto(mImageUri, (requestCode == 3), requestCode);
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				showPriviewActivity(data);
                //将剪切留下的原文件删除
				if(mImageUri != null){
				    QFile.delete(mImageUri.getPath());
				}
			}
			
			break;
		case 7:
			setResult(resultCode);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies the crop result's extras and data Uri and adds mImageUri under IMAGE_URI_NAME.
	 * Request code 7 makes its result close this activity; any exception is printed, and then no
	 * preview opens.
	 */
	private void showPriviewActivity(Intent data) {
		try {
			Intent intent = new Intent(CustomSkinEntryActivity.this, CustomSkinPreviewActivity.class);
            intent.putExtras(data);
			intent.setData(data.getData());
			intent.putExtra(IMAGE_URI_NAME, mImageUri);
			startActivityForResult(intent, 7);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns {width, height} of the portrait keyboard for the current screen, computed by
	 * SkinUtil and truncated to int.
	 */
	private int[] getAspectXY(){
		DisplayMetrics	 displayMetrics = getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		return new int[]{(int) SkinUtil.getkeyboardPortWidth(widthPixels, heightPixels),(int) SkinUtil.getKeyboardPortSrcHeight(widthPixels, heightPixels)};
	}
}
