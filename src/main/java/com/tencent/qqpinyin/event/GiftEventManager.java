/*
 * Keeps one gift configuration shared across the app. It loads a cached bean from settings,
 * refreshes it with a network request, downloads every resource the bean lists into a folder per
 * gift id under storage, and builds bitmaps and a frame animation from those files. The response
 * callback uses the result code to clear, keep, reload or replace the bean, then starts downloads.
 * Each finished or already saved file rechecks readiness and may flip the active state. setActive
 * stores that state and notifies java.util.Observable observers with a Boolean, while isActive
 * posts GiftStateEvent codes on the EventBus when the time-window status changes. callbackHandler
 * is one field shared by all requests, so the handler from the latest fetch, preload or download
 * call receives the messages for every pending download.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 礼物管理：拉取礼物配置、下载礼物资源并通知观察者
 */
public class GiftEventManager extends Observable {

	/**
	 * Lazily created singleton; volatile so the double-checked creation in getInstance publishes a
	 * fully built object.
	 */
	private static volatile GiftEventManager instance;
	/**
	 * Last value passed to setActive; addListener and removeListener reset it to false so that the
	 * next setActive(true) notifies observers again.
	 */
	private boolean active = false;
	/**
	 * Settings gift content last read by loadBean; getInstance rereads the bean when settings hold
	 * a different value.
	 */
	private static String cachedKey;

	/**
	 * Whether a result code of 3 shows the upgrade toast; each fetchGift call sets it.
	 */
	private boolean showToast = false;
	/**
	 * Last status isActive computed (1000 outside the window, 1001 inside); a GiftStateEvent is
	 * posted only when it changes, so a first status of 1000 posts nothing.
	 */
	private int currentStatus = 1000;

	/**
	 * Animation built by buildAnimation, reused while the color filter it was built with still
	 * matches the night-mode filter.
	 */
	private GifAnimationDrawable cachedDrawable = null;
	private ColorFilter colorFilter = null;
	/**
	 * 请求回调
	 */
	private JsonDataParser<GiftEventBean> giftCallback = new JsonDataParser<GiftEventBean>() {
		@Override
		public void onResult(GiftEventBean target) {
			// A null parse result leaves the bean and flags untouched and skips the parser's own
			// onResult.
			if (target == null) {
				return; // ignored.
			}

			switch (target.getResult()) {
			// Codes -1 and 2 wipe stored settings and saved files, report inactive to observers,
			// drop the bean and post state 1000.
			case -1:
			case 2:
				clearGift();
				currentBean = null;
				EventBus.getDefault().post(new GiftStateEvent(1000));
				break;
			// Code 3 drops the bean in memory only, keeps the stored configuration, and sends
			// message 0 to the waiting handler.
			case 3:
				if (showToast) {
					String content = "当前版本不支持该内容，请升级到最新版！";
					ToastUtil.makeText(context, content, Toast.LENGTH_LONG).show();
				}
				currentBean = null;
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(0);
				}
				break;
			// Code 1 rereads the stored configuration and keeps it only while the current time is
			// inside its window; isActive may also clear an expired gift here.
			case 1:
				currentBean = loadBean();
				if (!isActive()) {
					currentBean = null;
				}
				break;
			case 0:
				currentBean = target;
				break;
			default:
				break;
			}
			// Reset before downloading so the first resource found ready triggers setActive(true)
			// and a fresh notification; a null bean makes downloadResources return at once.
			active = false;
			downloadResources(currentBean);
			super.onResult(target);
		}

		@Override
		public void onError(AppException ex) {
			super.onError(ex);
		}
	};
	private GiftEventBean currentBean;
	private Handler callbackHandler;// 许多请求复用的监听器
	private Context context;

	/**
	 * Reads the stored configuration at once; loadBean never returns null, so currentBean is set
	 * until a callback code drops it.
	 */
	private GiftEventManager() {
		context = QQPYInputMethodApplication.getApplictionContext();
		currentBean = loadBean();
	}

	private void reloadBean() {
		currentBean = loadBean();
	}

	/**
	 * When cachedKey is set and differs from the stored gift content, the existing instance
	 * rereads its bean; the instance is created on the first call.
	 */
	public static synchronized GiftEventManager getInstance() {
		if (cachedKey == null || cachedKey.equals(SettingsManager.getInstance().getGiftContent())) {
			// ok
		} else {
			instance.reloadBean();
		}
		if (instance == null) {
			synchronized (GiftEventManager.class) {
				if (instance == null) {
					instance = new GiftEventManager();
				}
			}
		}
		return instance;
	}

	/**
	 * These four getters return the bean's share URL, share title, share summary and share picture
	 * in that order, each null when there is no bean.
	 */
	public String getTitle() {
		if (currentBean != null) {
			return currentBean.getShareUrl();
		}
		return null;
	}

	public String getSubtitle() {
		if (currentBean != null) {
			return currentBean.getShareTitle();
		}
		return null;
	}

	public String getIconUrl() {
		if (currentBean != null) {
			return currentBean.getShareSummary();
		}
		return null;
	}

	public String getLinkUrl() {
		if (currentBean != null) {
			return currentBean.getSharePic();
		}
		return null;
	}

	/**
	 * 判断当前是否处于活动时间内，状态变化时发送GiftStateEvent；活动已结束则清除礼物
	 */
	public boolean isActive() {
		int status = 1000;
		if (currentBean != null) {
			long start = currentBean.getStartTime();
			long end = currentBean.getEndTime();
			// The clock is converted to seconds to compare with start and end: with start 100 and
			// end 200, a time of 150 gives 1001, exactly 100 or 200 stays 1000, and 201 clears the
			// gift.
			long current = System.currentTimeMillis() / 1000;
			if (current > end) {
				// clearGift wipes settings and files and calls setActive(false), but currentBean
				// itself stays set.
				clearGift();
			} else if (current > start && current < end) {
				status = 1001;
			}
		}
		if (status != currentStatus) {
			currentStatus = status;
			EventBus.getDefault().post(new GiftStateEvent(status));
		}
		return status == 1001;
	}

	public String getDescription() {
		if (currentBean == null) {
			return "";
		}
		return currentBean.getName();
	}

	/**
	 * 从网络获取礼物配置，不弹出Toast提示
	 * @param handler
	 */
	public void refresh(Handler handler) {
		showToast = false;
		fetchGift(handler, false);
	}

	/**
	 * 从网络获取礼物配置
	 * @param handler
	 * @param showToast 版本不支持时是否弹出提示
	 */
	public void fetchGift(Handler handler, boolean showToast) {
		this.showToast = showToast;
		// buildRequestParams reads currentBean's id, so a bean is loaded first if the callback had
		// dropped it.
		if (currentBean == null) {
			currentBean = loadBean();
		}
		// Replaces the shared handler used by every later download callback, even when the request
		// below is skipped.
		callbackHandler = handler;
		List<KeyValue> parameters = buildRequestParams();
		RequestWrapper<GiftEventBean> helper = new RequestWrapper<GiftEventBean>(context, "https://config.example/input/android/widget/showact?q=", parameters);
		helper.setTag("https://config.example/input/android/widget/showact?q=");
		helper.setCacheEnabled(true);
		helper.setCallback(giftCallback);
		// Only one configuration request runs at a time; while one with this tag is queued, the
		// call only updates the toast flag and the handler.
		if (RequestManager.getInstance().hasTag("https://config.example/input/android/widget/showact?q=")) {
			return;
		}
		RequestManager.getInstance().addRequest(helper.getRequest());
	}

	/**
	 * Builds the id, ver and screen parameters; screen joins the two values from
	 * updateScaleFromScreen with '*', so 1080 and 1920 give 1080*1920.
	 */
	private List<KeyValue> buildRequestParams() {
		List<KeyValue> parameters = new ArrayList<KeyValue>();
		KeyValue idValue = new KeyValue();
		idValue.setKey("id");
		idValue.setValue(currentBean.getId());
		KeyValue versionValue = new KeyValue();
		versionValue.setKey("ver");
		versionValue.setValue(Long.valueOf(AppVersionUtil.getVersionCode(context)));
		KeyValue screenValue = new KeyValue();
		screenValue.setKey("screen");
		int[] metrics = BitmapHelper.updateScaleFromScreen(context);
		screenValue.setValue(metrics[0] + "*" + metrics[1]);
		parameters.add(idValue);
		parameters.add(versionValue);
		parameters.add(screenValue);
		return parameters;
	}

	//下载礼物的全部资源
	public void downloadResources(GiftEventBean bean) {
		if (bean == null) { //No gift
			return;
		}
		String id = bean.getId();
		if (TextUtils.isEmpty(id)) {
			return;
		}
		// Resources go to storage root + temp path + '/' + id, one folder per gift, which is the
		// path getResourceDir also builds.
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + id;
		if (!TextUtils.isEmpty(bean.getIconUrl())) {
			downloadFile(bean.getIconUrl(), resourceDir);
		}
		if (!TextUtils.isEmpty(bean.getVideo())) {
			downloadFile(bean.getVideo(), resourceDir);
		}
		if (!TextUtils.isEmpty(bean.getIconEnUrl())) {
			downloadFile(bean.getIconEnUrl(), resourceDir);
		}
		if (!TextUtils.isEmpty(bean.getSurprise())) {
			downloadFile(bean.getSurprise(), resourceDir);
		}
		if (bean.getGifFrames() != null && bean.getGifFrames().size() > 0) {
			for (GiftEventBean.GifFrame frame : bean.getGifFrames()) {
				downloadFile(frame.url, resourceDir);
			}
		}
	}

	/**
	 * Returns the URL from its last slash on, slash included (a/b/c.png gives /c.png), or null for
	 * an empty URL; a URL with no slash makes substring throw StringIndexOutOfBoundsException.
	 */
	private String getFileName(String resource) {
		if (TextUtils.isEmpty(resource)) {
			return null;
		}
		return resource.substring(resource.lastIndexOf("/"));
	}

	//判断资源文件是否已经缓存
	private boolean isFileCached(String resource, String resourceDir) {
		// Looks for the file under resourceDir by the URL's last path segment.
		String name = resource.substring(resource.lastIndexOf("/"));
		File file = new File(resourceDir + "/" + name);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when every non-empty resource URL of the bean has a saved file; each missing file
	 * is requested as it is found, so calling this also starts downloads, and a bean that lists no
	 * resources counts as ready.
	 */
	public boolean areResourcesReady() {
		if (currentBean == null) { //No gift
			return false;
		}
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + currentBean.getId();
		boolean allFileCached = true;
		if (!TextUtils.isEmpty(currentBean.getIconUrl())) {
			boolean cached = isFileCached(currentBean.getIconUrl(), resourceDir);
			if (!cached) {
				downloadFile(currentBean.getIconUrl(), resourceDir);
				allFileCached = false;
			}
		}
		if (!TextUtils.isEmpty(currentBean.getVideo())) {
			boolean cached = isFileCached(currentBean.getVideo(), resourceDir);
			if (!cached) {
				downloadFile(currentBean.getVideo(), resourceDir);
				allFileCached = false;
			}
		}
		if (!TextUtils.isEmpty(currentBean.getIconEnUrl())) {
			boolean cached = isFileCached(currentBean.getIconEnUrl(), resourceDir);
			if (!cached) {
				downloadFile(currentBean.getIconEnUrl(), resourceDir);
				allFileCached = false;
			}
		}
		if (!TextUtils.isEmpty(currentBean.getSurprise())) {
			boolean cached = isFileCached(currentBean.getSurprise(), resourceDir);
			if (!cached) {
				downloadFile(currentBean.getSurprise(), resourceDir);
				allFileCached = false;
			}
		}
		if (currentBean.getGifFrames() != null && currentBean.getGifFrames().size() > 0) {
			for (GiftEventBean.GifFrame frame : currentBean.getGifFrames()) {
				if (!isFileCached(frame.url, resourceDir)) {
					downloadFile(frame.url, resourceDir);
					allFileCached = false;
				}
			}
		}
		return allFileCached;
	}

	/*
	 * 下载动画的各帧图片
	 */
	public void preloadFrames(Handler handler) {
		if (currentBean == null) { //No gift
			return;
		}
		String id = currentBean.getId();
		if (TextUtils.isEmpty(id)) {
			return;
		}
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + id;
		// This handler replaces the shared one and gets message 1 for each frame already saved,
		// and 0 or 1 for each finished download.
		callbackHandler = handler;
		if (currentBean.getGifFrames() != null && currentBean.getGifFrames().size() > 0) {
			for (GiftEventBean.GifFrame frame : currentBean.getGifFrames()) {
				downloadFile(frame.url, resourceDir);
			}
		}
	}

	/**
	 * 获取静态图，gif返回null
	 */
	public Bitmap getStaticBitmap() {
		if (currentBean == null || TextUtils.isEmpty(currentBean.getSurprise())) {
			return null;
		}
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + currentBean.getId();
		// A .gif surprise, in any letter case, gives null; other formats are decoded from the
		// saved file.
		if (currentBean.getSurprise() != null && currentBean.getSurprise().toLowerCase().endsWith(".gif")) {
			return null;
		}
		return decodeStaticImage(currentBean.getSurprise(), resourceDir);
	}

	public boolean isOneShot() {
		// A playTimes of -1 marks a gift that loops without end (true here); any other count plays
		// its frames once.
		if (currentBean != null && currentBean.getPlayTimes() == -1) {
			return true;
		}
		return false;
	}

	public AnimationDrawable getAnimation() {
		// Always asks for the night-mode variant.
		AnimationDrawable anim = buildAnimation(true);
		return anim;
	}

	public Drawable getFirstFrame() {
		// Only the first frame's saved file is wrapped; calling isActive here may also post a
		// state event or clear an expired gift.
		if (!isActive() || currentBean == null || currentBean.getGifFrames() == null) {
			return null;
		}
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + currentBean.getId();
		ArrayList<GiftEventBean.GifFrame> frames = currentBean.getGifFrames();
		if (frames.isEmpty()) {
			return null;
		}
		String frame = frames.get(0).url;
		Drawable image = loadDrawable(frame, resourceDir);
		return image;
	}
	/**
	 * 用已下载的各帧按各自时长构建帧动画，帧缺失时重新下载并返回null
	 * @param nightMode 是否应用夜间模式滤镜
	 */
	public AnimationDrawable buildAnimation(boolean nightMode) {
		// With nightMode false the filter is cleared first, so a cached animation is reused only
		// if the night filter is currently null too; the comparison is by reference, so a new
		// filter object forces a rebuild.
		if (nightMode == false) {
			colorFilter = null;
		}
		if (cachedDrawable != null && colorFilter == NightModeFilter.getColorFilter()) {
			return cachedDrawable;
		}
		// Requires a current bean, because currentBean is dereferenced without a null check.
		if (currentBean.getGifFrames() == null) {
			return null;
		}
		cachedDrawable = new GifAnimationDrawable();
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + currentBean.getId();
		ArrayList<GiftEventBean.GifFrame> frames = currentBean.getGifFrames();
		// With five frames, playTimes -1 adds frames 0 to 3; any other playTimes adds all five.
		int end = frames.size();
		// A looping gift (playTimes -1) leaves out the closing copy of its first frame.
		if (isOneShot()) {
			end -= 1;
		}
		if (nightMode == true) {
			colorFilter = NightModeFilter.getColorFilter();
		}
		for (int i = 0; i < end; i ++) {
			GiftEventBean.GifFrame frame = frames.get(i);
			Drawable image = loadDrawable(frame.url, resourceDir);
			// One missing frame discards the partial animation and requests every frame again;
			// passing null also clears the shared handler, so earlier handlers stop getting
			// download messages.
			if (image == null) {
				cachedDrawable = null;
				preloadFrames(null);
				return null;
			}
			// apply night mode color filter.
			image.setColorFilter(colorFilter);
			cachedDrawable.addFrame(image, frame.duration);
		}
		// With playTimes -1, setOneShot(false) makes the platform animation repeat; otherwise it
		// stops after one pass.
		cachedDrawable.setOneShot(!isOneShot());
		return cachedDrawable;
	}

	/**
	 * Decodes the saved file named by the URL's last segment; returns null when the file is
	 * absent, and BitmapFactory also returns null for data it cannot decode.
	 */
	private Bitmap decodeStaticImage(String resource, String resourceDir) {
		String name = resource.substring(resource.lastIndexOf("/"));
		File file = new File(resourceDir + "/" + name);
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(resourceDir + "/" + name);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Wraps the saved file through the BitmapDrawable path constructor; returns null when the file
	 * is absent.
	 */
	private Drawable loadDrawable(String resource, String resourceDir) {
		String name = resource.substring(resource.lastIndexOf("/"));
		File file = new File(resourceDir + "/" + name);
		if (file.exists()) {
			Drawable image = new BitmapDrawable(resourceDir + "/" + name);
			return image;
		} else {
			return null;
		}
	}

	private String getResourceDir() {
		if (currentBean == null) {
			return null;
		}
		String id = currentBean.getId();
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		return storageRoot + tempRoot + "/" + id;
	}

	/**
	 * Returns the surprise image's expected path whether or not the file exists; with an empty
	 * surprise URL the name part becomes the text null.
	 */
	public String getImagePath() {
		if (currentBean == null) {
			return null;
		}
		String root = getResourceDir();
		return root + "/" + getFileName(currentBean.getSurprise());
	}

	/** The gift's static picture (the file getImagePath names), or null when none is saved. */
	public Bitmap getStaticIcon() {
		if (currentBean == null || TextUtils.isEmpty(currentBean.getSurprise())) {
			return null;
		}
		return decodeStaticImage(currentBean.getSurprise(), getResourceDir());
	}

	/**
	 * Expected path of the saved video file, or null when the bean has no video; the file itself
	 * is not checked.
	 */
	public String getIconPath() {
		if (currentBean == null || TextUtils.isEmpty(currentBean.getVideo())) {
			return null;
		}
		String root = getResourceDir();
		return root + "/" + getFileName(currentBean.getVideo());
	}

	/*
	 * 下载指定资源，结果通过handler通知
	 */
	public void downloadIcon(Handler handler, String resource) {
		if (currentBean == null) { //No gift
			return;
		}
		String id = currentBean.getId();
		if (TextUtils.isEmpty(id)) {
			return;
		}
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + id;
		callbackHandler = handler;
		// An empty URL reports failure at once with message 0 instead of downloading.
		if (!TextUtils.isEmpty(resource)) {
			downloadFile(resource, resourceDir);
		} else if (callbackHandler != null) {
			callbackHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Checks only the main icon: true when its file is saved, whatever the state of the other
	 * resources.
	 */
	public boolean isCached() {
		if (currentBean == null) {
			return false;
		}
		String storageRoot = StorageUtil.getStorageRoot();
		String tempRoot = context.getResources().getString(R.string.sdcard_temp_path);
		String resourceDir = storageRoot + tempRoot + "/" + currentBean.getId();
		if (!TextUtils.isEmpty(currentBean.getIconUrl()) && isFileCached(currentBean.getIconUrl(), resourceDir)) {
			return true;
		}
		return false;
	}

	public void preloadAll(Handler handler) {
		if (currentBean == null) { //No gift
			return;
		}
		// Both icon variants share one handler, which can therefore get two messages, 0 for any
		// variant whose URL is empty.
		downloadIcon(handler, currentBean.getIconUrl());
		downloadIcon(handler, currentBean.getIconEnUrl());
	}

	/*
	 * 各个observer都在这注册
	 */
	public void addListener(Observer observer) {
		// Resetting active lets the next readiness check notify with true again, so the new
		// observer hears it even if the gift was already active.
		active = false;
		this.addObserver(observer);
	}

	public void removeListener(Observer observer) {
		active = false;
		this.deleteObserver(observer);
	}

	//下载资源文件到指定目录，文件已存在则直接通知
	private void downloadFile(String resource, String resourceDir) {
		FileUtils.ensureDirectory(resourceDir);
		int index = resource.lastIndexOf("/");
		int beginIndex = index + 1;
		// Here the name skips the slash, so a/b/c.png saves to resourceDir/c.png.
		String name = resource.substring(beginIndex);
		String target = resourceDir + "/" + name;
		File file = new File(target);
		if (file.exists()) {
			// For a saved file, readiness plus an active window flips the active state, and
			// message 1 goes out either way.
			if (areResourcesReady() && isActive()) {
				setActive(true);
			}
			if (callbackHandler != null) {
				callbackHandler.sendEmptyMessage(1);
			}
			return;
		}
		// Requests are tagged with their URL, so repeat calls while a download is queued add
		// nothing and send no message.
		if (RequestManager.getInstance().hasTag(resource)) { //have been added
			return;
		}
		FileResponseHandler downloadCallback = new FileResponseHandler() {
			@Override
			public void onResult(FileEntity target) {
				// Unlike the saved-file branch, this does not check the time window before
				// activating.
				if (areResourcesReady()) {
					setActive(true);
				}
				if (callbackHandler != null) {
					Message message = callbackHandler.obtainMessage();
					// Message 0 marks an empty result and 1 a stored file; the handler current
					// when the download finishes receives it.
					if (target == null || TextUtils.isEmpty(target.data)) {
						message.what = 0;
					} else {
						message.what = 1;
					}
					callbackHandler.sendMessage(message);
				}
				super.onResult(target);
			}

			@Override
			public void onError(AppException ex) {
				super.onError(ex);
			}
		};
		Request request = new Request<FileEntity>(context, resource);
		request.setTag(resource);
		// Retries are off, and Cache-Control: no-cache asks servers and caches for a fresh copy.
		request.setRetryEnabled(false);
		request.addHeader("Cache-Control", "no-cache");
		downloadCallback.setDownloadPath(target);
		request.setCallback(downloadCallback);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Synchronized, and a repeated value returns early, so observers see each change once; the
	 * value is stored in settings before observers receive it as a Boolean.
	 */
	private synchronized void setActive(boolean active) {
		if (this.active == active) {
			return;
		}
		this.active = active;
		SettingsManager.getInstance().setGiftActive(active);
		setChanged();
		notifyObservers(active);
	}

	//读取缓存的礼物配置，构建bean
	private GiftEventBean loadBean() {
		String key = SettingsManager.getInstance().getGiftContent();
		GiftEventBean bean = new GiftEventBean(key);
		// Recording the key lets getInstance spot later changes to the stored content.
		cachedKey = key;
		return bean;
	}

	//清除礼物：删除本地配置和缓存
	protected void clearGift() {
		SettingsManager.getInstance().setGiftContent(null);
		SettingsManager.getInstance().setGiftActive(false);
		// The folder path comes from currentBean, so this must run while the bean is still set;
		// the callback's codes -1 and 2 keep that order.
		String root = getResourceDir();
		if (!TextUtils.isEmpty(root)) {
			FileUtils.deleteQuietly(root);
		}
		setActive(false);
	}

	//按中英文取用户图标并缩放
	public Bitmap loadUserIcon(int size, boolean englishMode) throws FileNotFoundException {
		// Needs a current bean, since it is dereferenced before loadScaledBitmap's null check.
		String userIconUrl = englishMode ? currentBean.getIconEnUrl() : currentBean.getIconUrl();
		return loadScaledBitmap(size, userIconUrl);
	} 

	//把已下载的图片缩放到指定尺寸
	private Bitmap loadScaledBitmap(int size, String url) throws FileNotFoundException {
		// An empty URL gives null, while a URL whose file is not saved throws
		// FileNotFoundException.
		if (currentBean == null || TextUtils.isEmpty(url)) {
			return null;
		}
		String root = getResourceDir();
		String filepath = root + "/" + getFileName(url);
		File file = new File(filepath);
		if (!file.exists()) {
			throw new FileNotFoundException("gift static user icon not found.");
		}
		Bitmap original = BitmapFactory.decodeFile(filepath);
		Bitmap scaled = ExpressionBitmapCache.scaleBitmapToSize(original, 1F, size, size);
		// The original is recycled only when scaling produced a new bitmap, because the same
		// object may come back.
		if (original != scaled) {
			BitmapHelper.recycleBitmap(original);
		}
		return scaled;
	}
}
