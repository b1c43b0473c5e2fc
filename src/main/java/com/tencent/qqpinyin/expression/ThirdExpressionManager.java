/*
 * Keeps the expression panel's pack lists and sends single expressions into the focused app. The
 * constructor starts a background reload that fills onlineExps from ExpRepository and thirdExps
 * from the local third.log. buildExpViews and getTabs then turn both lists into tab icons and tab
 * controllers in the same order, recommend first. fetchRecommendExps replaces thirdExps from the
 * network, prunes packs not downloaded and rewrites the file. The static sendExp chooses a
 * delivery route by target package and editor extras: an SDK message, a share intent, a private
 * InputConnection command, a media-input command, or "[name]" text. The com.tencent.mm route
 * chains delayed steps through a main-looper handler and static flags.
 */
package com.tencent.qqpinyin.expression;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.RecThirdData;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ImageCache;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpItemAd;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.provider.FileProviderUtils;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.widget.CustomServiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Instance state is guarded by synchronized methods, because reload and fetchRecommendExps run on
 * TaskExecutor threads while the UI builds views and tabs. The sending helpers are static and keep
 * no per-instance state.
 */
public class ThirdExpressionManager {

	private Context context;

	/**
	 * The ExpRepository singleton. It supplies the online pack list and the isDownloaded check
	 * used to prune thirdExps.
	 */
	private ExpRepository thirdExpManager;

	private SkinComponents host;

	/**
	 * Static but overwritten by every constructor call, so fetchRecommendExps sends whichever user
	 * was current when the last instance was built.
	 */
	private static User currentUser;

	/**
	 * Incremented each time the second delayed share step runs. Once it reaches 3,
	 * onWeixinShareDone may skip the text commits and share directly.
	 */
	private static int retryCount = 0;
	/**
	 * Each flag is true while its handler message (1 or 2) is queued, so a newer request can
	 * remove the older message first.
	 */
	private static boolean weixinSharePending = false;
	private static boolean qqSharePending = false;
	/**
	 * Set only while null, so the first host that shares stays the one used by the delayed steps
	 * and reportCommitLength.
	 */
	private static SkinComponents pendingHost = null;
	protected Typeface iconTypeface;
	/**
	 * Only one tips dialog exists at a time; showWeixinOneKeyTips dismisses any earlier one before
	 * creating a new one.
	 */
	private static CustomServiceDialog tipsDialog;
	/**
	 * Runs the delayed share steps on the main thread. Message 1 runs onWeixinShareDone and
	 * message 2 runs onQqShareDone, each with a Pair of file path and Uri. A message whose obj is
	 * not a Pair is ignored.
	 */
	private static Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && msg.obj instanceof Pair) {
                Pair data = (Pair) msg.obj;
                onWeixinShareDone((String) data.first, (Uri) data.second);
            } else if (msg.what == 2 && msg.obj instanceof Pair) {
                Pair data = (Pair) msg.obj;
                onQqShareDone((String) data.first, (Uri) data.second);
            }
        }
    };
	/**
	 * onlineExps is cleared and refilled in place, so the list object never changes. thirdExps can
	 * be replaced outright by fetchRecommendExps.
	 */
	private List<ExpInfo> onlineExps = new ArrayList<ExpInfo>();
	private List<ExpInfo> thirdExps = new ArrayList<ExpInfo>();

	/**
	 * Written by buildExpViews; it tells whether view tag 0 belongs to the recommend tab.
	 */
	private boolean hasRecommend = false;

	/**
	 * Loads the icon font from the host's font manager, falling back to the asset file. It then
	 * schedules an asynchronous reload, so both lists may still be empty when the constructor
	 * returns.
	 */
	public ThirdExpressionManager(SkinComponents host) {
		super();
		this.host = host;
		this.context = QQPYInputMethodApplication.getApplictionContext();
		this.thirdExpManager = ExpRepository.getInstance();
		currentUser = UserManager.getInstance().getCurrentUser();
		iconTypeface = this.host.getComponentRegistry().getFontManager().loadTypeface("fonts/QSIcon.ttf");
		if (iconTypeface == null) {
			iconTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/QSIcon.ttf");
		}
		loadData();
	}

	protected void loadData() {
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				reload();
			}
		});
	}

	/**
	 * Synchronized so a reload cannot interleave with buildExpViews, getTabs or the thirdExps
	 * pruning on the same instance.
	 */
	private synchronized void reload() {
		loadOnlineExps();
		loadThirdExpsFromFile();
	}

	/**
	 * carouselPos is used directly as an onlineExps index, with no shift for a recommend tab, and
	 * must be non-negative. Any index at or past the size returns null.
	 */
	public ExpInfo getExpInfo(int carouselPos) {
		if (onlineExps != null && onlineExps.size() > carouselPos) {
			return onlineExps.get(carouselPos);
		}
		return null;
	}

	public boolean hasRecommend() {
		return hasRecommend;
	}

	// 线上表情包tab view数据
	public synchronized List<View> buildExpViews() {
		List<View> views = new ArrayList<>();
		// Every size below is a base pixel value times this scale. With scale 1.5 the icon box is
		// 81 px square and the badge is 54 by 33 px.
		float scale = ScreenScaler.getMinScale();
		hasRecommend = false;
		if (CollectionUtils.isNotEmpty(thirdExps)) {
			DataImageView iv = new DataImageView(context, "face_recommend");
			int color;
			// With the default skin the tab color is a resource color passed through the
			// night-mode tint; any other skin takes its color from the toolboard config.
			if (BoardSwitches.defaultSkinActive) {
				color = NightModeFilter.tintColor(ContextCompat.getColor(context, R.color.exp_third_recomend_tab_color));
			} else {
				color = SkinManager.getInstance().getToolboardConfig().getTabColor();
			}
			EmojiManager.loadCateIcon(iv, color, color, "face_recommend", scale, 48);
			// The recommend tab gets tag 0 and online packs get tags 1..n in onlineExps order
			// (0..n-1 without it), each its page in the pager.
			// Views and tabs must stay in the same order.
			iv.setTag(0);
			views.add(iv);
			hasRecommend = true;
		}

		int length = (int) (54F * scale);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(length,
				length, Gravity.CENTER);

		int tipsWidth = (int) (36F * scale);
		int tipsHeight = (int) (22F * scale);

		// The starting index continues after the recommend tab. With a recommend tab and three
		// online packs, the tags are 0, 1, 2 and 3.
		if (CollectionUtils.isNotEmpty(onlineExps)) {

			int index = hasRecommend ? 1 : 0;
			for (ExpInfo info : onlineExps) {
				ImageView icon = new ImageView(context);
				icon.setColorFilter(NightModeFilter.getColorFilter());
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				// iconUrl2 is loaded by Glide as a local File, not as a URL; an empty value leaves
				// the icon blank.
				if (!TextUtils.isEmpty(info.iconUrl2)) {
					Glide.with(context).load(new File(info.iconUrl2)).dontAnimate().into(icon);
				}
				FrameLayout fl = new FrameLayout(context);
				fl.addView(icon, lp);

				// 非纯gif小标签
				if (info.labelType > 0 || (info.isGif && info.expType != 1)) {
					FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
							tipsWidth, tipsHeight, Gravity.BOTTOM
									| Gravity.RIGHT);
					TextView tips = new TextView(context);
					tips.setTextColor(NightModeFilter.tintColor(0xFF3399FF));
					GradientDrawable d = DrawableFactory.createRoundedRectWithStroke(
							NightModeFilter.tintColor(0xEFFFFFFF), scale * 3,
							NightModeFilter.tintColor(0xFF3399FF), 1);

					int textId = R.string.label_gif;
					float textSize = 16F * scale;
					switch (info.labelType) {
					case 1:
						textId = R.string.label_story;
						textSize = 14F * scale;
						break;
					case 2:
						textId = R.string.label_long_pic;
						textSize = 14F * scale;
						break;
					}

					DeprecatedViewHelper.setBackground(tips, d);
					tips.setText(textId);

					// These margins, together with the bottom-right gravity, pin the badge over
					// the lower right part of the 54-unit icon.
					lp1.rightMargin = (int) (28F * scale);
					lp1.bottomMargin = (int) (10F * scale);

					tips.setGravity(Gravity.CENTER);
					tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					fl.addView(tips, lp1);
				}

				fl.setClickable(true);

				fl.setTag(index++);
				views.add(fl);
			}
		}

		return views;
	}

	// 线上表情包tab按钮数据
	public synchronized List<BaseExpressionController> getTabs() {

		// 线上表情数据为空时才重新加载
		if (CollectionUtils.isEmpty(onlineExps)) {
			// Reloads on the calling thread only when the list is empty, so a filled list is
			// reused as it is.
			loadOnlineExps();
		}

		// 过滤第三方表情
		if (CollectionUtils.isNotEmpty(thirdExps)) {
			// Ad entries (expType -1) are always kept; any other entry whose pack is not
			// downloaded is dropped. The file is rewritten only if something was removed.
			boolean hasExpire = false;
			Iterator<ExpInfo> ite = thirdExps.iterator();
			while (ite.hasNext()) {
				ExpInfo e = ite.next();
				if (e.expType != -1 && !thirdExpManager.isDownloaded(e)) {
					ite.remove();
					hasExpire = true;
				}
			}
			if (hasExpire) {
				saveThirdExpsToFile();
			}
		}

		List<BaseExpressionController> tabs = new ArrayList<>();

		// 第三方表情包
		if (CollectionUtils.isNotEmpty(thirdExps)) {
			// All recommended packs share one tab, which comes first, and each online pack gets
			// its own tab after it. This is the same order as buildExpViews, so tab i matches view
			// tag i.
			BaseExpressionController t = new ThirdSubjectTab(host, thirdExps,
					3);
			tabs.add(t);
		}

		if (CollectionUtils.isNotEmpty(onlineExps)) {
			for (ExpInfo info : onlineExps) {
				BaseExpressionController t = new ThirdTab(host, info,
						0);
				tabs.add(t);
			}
		}
		return tabs;
	}

	public synchronized void clearOnlineExps() {
		if (onlineExps != null) {
			onlineExps.clear();
		}
	}

	private void loadOnlineExps() {
		// Clearing and then adding keeps the same list object, so code holding a reference to
		// onlineExps sees the new contents.
		List<ExpInfo> newData = thirdExpManager.getExpList(true);
		onlineExps.clear();
		onlineExps.addAll(newData);
	}

	// -------------------以下操作thirdExps数据--------------------------------
	private static String getThirdLogPath(Context c) {
		// Creates the parent directories but not the file itself; readers check that the file
		// exists and is non-empty.
		String path = FileUtils.getAppDataDir(c) + "/Exp/online/third.log";
		File f = new File(path);
		if (!f.exists()) {
			File p = f.getParentFile();
			if (p != null && !p.exists()) {
				p.mkdirs();
			}
		}
		return path;
	}

	private static String getSdcardThirdLogPath(Context c) {
		// When storage is missing or short on space, this returns an empty string instead of a
		// path.
		if (StorageUtil.isStorageAvailable(c)
				&& StorageUtil.hasEnoughSpace(c)) {
			String path = StorageUtil.getStorageRoot(c)
					+ c.getString(R.string.sdcard_data_path)
					+ "/Exp/online/third.log";
			return path;
		}
		return "";
	}

	public static void moveThirdLog(Context c) {
		// The copy into app-data storage happens before the external copy is deleted, so the data
		// is never removed before it is copied.
		String sdcardPath = getSdcardThirdLogPath(c);
		FileUtils.copyFile(sdcardPath, getThirdLogPath(c));
		FileUtils.deleteDirectoryContents(sdcardPath, true);
	}

	/**
	 * Decodes third.log into thirdExps. Entries are appended to the current list, which is not
	 * cleared first; any exception or OutOfMemoryError clears the whole list.
	 */
	private void loadThirdExpsFromFile() {

		String path = getThirdLogPath(context);

		if (!FileUtils.existsNonEmpty(path)) {
			return;
		}

		// Needed because fetchRecommendExps can replace thirdExps with whatever list the server
		// response returned.
		if (thirdExps == null) {
			thirdExps = new ArrayList<ExpInfo>();
		}

		byte[] thirdData = FileUtils.readFileBytes(path);
		if (thirdData != null) {
			try {
				int index = 0;
				if (thirdData.length <= 0) {
					return;
				}
				String exp_string = new String(thirdData, "UTF-8");
				// The writer ends every token with a space. String.split drops trailing empty
				// strings, so the final separator adds no token, while an empty field in the
				// middle still counts as one token.
				String[] exp_slices = exp_string.split(" ");

				int sliceCount = exp_slices.length;
				int singleCount = 9;
				int singleExpDataCount = 9;

				// Each record is exactly 9 tokens. 18 tokens give two records; 17 or 0 tokens load
				// nothing.
				if (sliceCount <= 0 || (sliceCount % singleExpDataCount != 0)) {
					return;
				}

				for (int i = index; i < sliceCount; i += singleCount) {
					ExpInfo t = new ExpInfo();
					int ver = 0;
					try {
						// The second token tells the two record kinds apart: only the literal -1
						// marks an ad. In a normal record this token is the name, which usually
						// fails to parse and leaves ver at 0.
						ver = Integer.parseInt(exp_slices[i + 1]);
					} catch (Exception e) {
					}

					if (ver == -1) {
						// 广告EXP
						t.expType = ver;
						// An ad's tokens are pkgId, -1, picture, action URL, share URL, share
						// picture, share title and share summary. The ninth token repeats expType
						// and is not read.
						t.setExpPkgId(TextUtils.isEmpty(exp_slices[i]) ? "0"
								: exp_slices[i]);
						ExpItemAd ad = new ExpItemAd();
						ad.expAdPicUrl = exp_slices[i + 2];
						ad.actUrl = exp_slices[i + 3];
						ad.actShareUrl = exp_slices[i + 4];
						ad.actSharePic = exp_slices[i + 5];
						ad.actShareTitle = exp_slices[i + 6];
						ad.actShareSummary = exp_slices[i + 7];
						t.adInfo = ad;
					} else {
						t.setExpPkgId(exp_slices[i]);
						t.setExpName(exp_slices[i + 1]);
						t.setIconUrl(exp_slices[i + 2]);
						// Active unless the token is "0" or "false"; the writer stores isActive()
						// as "true" or "false".
						t.setActive(!"0".equals(exp_slices[i + 3]) && !"false".equals(exp_slices[i + 3]));
						// A non-numeric version or order throws NumberFormatException. That
						// exception is caught below and discards every entry already loaded.
						t.setVersion(Integer.valueOf(exp_slices[i + 4]));

						String ext = exp_slices[i + 5];
						// A comma-separated field with exactly four parts holds hot, gif,
						// labelType and expType. For example "1,0,2,0" gives hot true, gif false,
						// labelType 2 and expType 0. Other comma counts are ignored, and a field
						// without a comma is kept raw through setExtra.
						if (!TextUtils.isEmpty(ext) && ext.contains(",")) {
							String[] fs = ext.split(",");
							if (fs != null && fs.length == 4) {
								t.hot = "1".equals(fs[0]);
								t.isGif = "1".equals(fs[1]);
								try {
									t.labelType = Integer.parseInt(fs[2]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									t.expType = Integer.parseInt(fs[3]);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} else {
							t.setExtra(ext);
						}

						// 非广告EXP
						t.setOrder(Integer.valueOf(exp_slices[i + 6]));
						t.setLongDesc(exp_slices[i + 7]);
						t.setZipUrl(exp_slices[i + 8]);

					}

					thirdExps.add(t);
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				thirdExps.clear();
			} catch (Exception e) {
				e.printStackTrace();
				thirdExps.clear();
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
				thirdExps.clear();
			}
		}
	}

	/**
	 * 将thirdExps写入本地third.log
	 * 
	 * @return 是否写入成功
	 */
	public boolean saveThirdExpsToFile() {
		// Returns false when the list is empty (after deleting any existing file) or when writing
		// fails. Returns true once the file has been written.
		String path = getThirdLogPath(context);
		try {
			if (CollectionUtils.isEmpty(thirdExps)) {
				if (FileUtils.existsNonEmpty(path)) {
					FileUtils.deleteFile(path);
				}
				return false;
			}
			// The old file is deleted and an empty one created, so the final write replaces the
			// contents rather than appending to them.
			if (FileUtils.existsNonEmpty(path)) {
				FileUtils.deleteFile(path);
			}
			String splitstr = " ";
			File file = new File(path);

			if (!file.exists()) {
				File p = file.getParentFile();
				if (p != null && !p.exists()) {
					p.mkdirs();
				}
				file.createNewFile();
			}
			if (thirdExps == null || thirdExps.size() <= 0) {
				return true;
			}

			StringBuilder sb = new StringBuilder();
			for (ExpInfo t : thirdExps) {

				// 过滤掉expressme表情包
				if ("expressme".equals(t.getExpPkgId())) {
					continue;
				}

				ExpItemAd ad = t.adInfo;
				// An ad record is written in the same 9-token layout the reader expects, with
				// expType repeated as the ninth token to keep the count.
				if (t.expType == -1 && ad != null) {
					sb.append(t.getExpPkgId());
					sb.append(splitstr);
					sb.append(t.expType);
					sb.append(splitstr);
					sb.append(ad.expAdPicUrl);
					sb.append(splitstr);
					sb.append(ad.actUrl);
					sb.append(splitstr);
					sb.append(ad.actShareUrl);
					sb.append(splitstr);
					sb.append(ad.actSharePic);
					sb.append(splitstr);
					sb.append(ad.actShareTitle);
					sb.append(splitstr);
					sb.append(ad.actShareSummary);
					sb.append(splitstr);
					sb.append(t.expType);
					sb.append(splitstr);
				} else {
					String icon = StringHelper.trimOrEmpty(t.getIconUrl());

					// 扩展字段
					StringBuilder ext = new StringBuilder().append(t.hot ? "1" : "0").append(",")
							.append(t.isGif ? "1" : "0").append(",").append(t.labelType).append(",")
							.append(t.expType);

					sb.append(t.getExpPkgId());
					sb.append(splitstr);
					sb.append(t.getExpName());
					sb.append(splitstr);
					sb.append(icon);
					sb.append(splitstr);
					sb.append(t.isActive());
					sb.append(splitstr);
					sb.append(t.getVersion());
					sb.append(splitstr);
					sb.append(ext.toString());
					sb.append(splitstr);
					sb.append(t.getOrder());
					sb.append(splitstr);
					sb.append(t.getLongDesc());
					sb.append(splitstr);
					sb.append(t.getZipUrl());
					sb.append(splitstr);
				}
			}

			String content = sb.toString();
			if (!TextUtils.isEmpty(content) && FileUtils.existsNonEmpty(path))
				FileUtils.deleteFile(path);
			// getBytes uses the platform default charset, which is UTF-8 on Android and matches
			// the reader's decoding.
			FileUtils.writeBytesToFile(path, content.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError e) {
			// Deleting the file on OutOfMemoryError means no half-written log is left for the next
			// load.
			FileUtils.deleteFile(path);
			return false;
		}
		return true;
	}

	public void fetchRecommendExps() {
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on a background thread and sends the stored request version. A null
				// response leaves every setting and list untouched.
				RecThirdData data = ConfigApiClient.getInstance().fetchStickerIndex(context,
						currentUser,
						SettingsManager.getInstance().getRecThirdRequestVer());

				if (data == null) {
					return;
				}

				List<ExpInfo> lists = data.getLists();

				// Only a response with status "0" and a non-empty list is applied. A changed
				// version (compared case-insensitively) also marks the data as updated.
				if (CollectionUtils.isNotEmpty(lists)
						&& "0".equals(data.getStatus())) {
					SettingsManager.getInstance().setRecThirdLoaded(true);
					if (!SettingsManager.getInstance().getRecThirdLocalVer().equalsIgnoreCase(data.getVer())) {
						SettingsManager.getInstance().setRecThirdUpdated(true);
					}
					SettingsManager.getInstance().setRecThirdLocalVer(data.getVer());
					// The swap, pruning and save happen under the instance lock, so they cannot
					// interleave with reload or getTabs. The broadcast goes out only after the new
					// list is on disk.
					synchronized (ThirdExpressionManager.this) {
						thirdExps = lists;
						SettingsManager.getInstance().hasPendingWrites(16);
						removeExpiredExps();
						saveThirdExpsToFile();
					}
					SettingsManager.getInstance().setRecThirdRequestVer(data.getVer());
					Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
					context.sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * Uses the same pruning rule as getTabs: ad entries stay, and undownloaded packs are removed
	 * and persisted.
	 */
	private synchronized void removeExpiredExps() {
		if (CollectionUtils.isNotEmpty(thirdExps)) {
			boolean hasExpire = false;
			Iterator<ExpInfo> ite = thirdExps.iterator();
			while (ite.hasNext()) {
				ExpInfo e = ite.next();
				if (e.expType != -1 && !thirdExpManager.isDownloaded(e)) {
					ite.remove();
					hasExpire = true;
				}
			}
			if (hasExpire) {
				saveThirdExpsToFile();
			}
		}
	}

	/**
	 * Returns whether any recommended entries remain after pruning.
	 */
	public boolean refreshThirdExps() {
		removeExpiredExps();
		if (CollectionUtils.isNotEmpty(thirdExps)) {
			return true;
		}
		return false;
	}

	// -------------------以上操作thirdExps数据--------------------------------

	public static void shareExp(ExpItem item, SkinComponents host,
			int specifyPackageId) {
		// On API 23 to 28, when storage write permission is missing, this only starts the
		// permission request; the expression is not sent by this call.
		if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29
				&& !PermissionUtils.hasPermission(AppContext.getAppContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			PermissionManager.from(AppContext.getAppContext())
					.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
					.setFallbackStrategy(new DelegatingStrategy(
							"存储权限申请",
							"用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
					.setStrategy(new ActivityStrategy("存储权限申请",
									"请在设置-应用-Acme键盘中开启“存储”权限，以正常使用相关功能。"))
					.execute();
		} else {
			sendExp(item, host, specifyPackageId, null, true);
		}

	}

	private static boolean isExpUriProtocolSupported() {
		EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
		// Bundle.getInt returns 0 for a missing key, so each flag counts only when it is
		// explicitly 1.
		return (editorInfo != null
				&& editorInfo.extras != null
				&& (editorInfo.extras.getInt("SOGOU_EXPRESSION") == 1 || editorInfo.extras
						.getInt("SUPPORT_SOGOU_EXPRESSION") == 1));
	}

	public static boolean canSendExpression() {

		EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
		// With no editor the package is empty and hasMediaInputSupport(null) is false, so the
		// result falls to the extras check, which is false for a null editor.
		String packagename = editorInfo == null ? "" : editorInfo.packageName;

		if ("com.tencent.mm".equals(packagename)
				|| ExpressionInputController.isQqPackage(packagename)
				|| hasMediaInputSupport(editorInfo)) {
			return true;
		} else {
			return isExpUriProtocolSupported();
		}

	}

	private static String commitExpUri(SkinComponents host,
			String targetPackageName, String path) {
		// Returns the Uri string on success and null on any failure. sendExp ignores the return
		// value.
		if (host == null || host.getContext() == null || host.getInputController() == null) {
			return null;
		} else {
			InputConnection inputConnection = host.getInputController().getInputConnection();
			if (inputConnection == null) {
				return null;
			}
			// The batch edit opens before the file checks, so every early return below closes it
			// before leaving.
			inputConnection.beginBatchEdit();
			File file;
			boolean exists;
			try {
				file = new File(path);
				exists = file.exists();
			} catch (Exception e) {
				e.printStackTrace();
				inputConnection.endBatchEdit();
				return null;
			}
			if (!exists) {
				inputConnection.endBatchEdit();
				return null;
			}
			Uri uri = FileProviderUtils.getUriForFile(host.getContext(), file);
			if (uri == null) {
				inputConnection.endBatchEdit();
				return null;
			}
			try {
				// A failed grant is only logged; the command is still sent with the Uri.
				host.getContext().grantUriPermission(targetPackageName, uri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle param = new Bundle();
			param.putParcelable("EXP_PATH_URI", uri);
			inputConnection.performPrivateCommand(
					"com.evrovan.inputmethod.exp.commit", param);
			inputConnection.endBatchEdit();
			return uri.toString();
		}
	}

	public static void shareToWeixin(SkinComponents host,
			String targetPackageName, String path) {
		// First step of the delayed share. The Uri is committed as text now, and message 1 runs
		// 600 ms later. A second call inside that window removes the queued message, so only the
		// latest share continues.
		Uri uri = getGrantedUri(host, targetPackageName, path);
		if (uri == null) {
			return;
		}
		host.getInputController().commitText(uri.toString(), 1);

		if (pendingHost == null) {
			pendingHost = host;
		}

		if (weixinSharePending) {
			delayHandler.removeMessages(1);
		}
		weixinSharePending = true;
		delayHandler.sendMessageDelayed(
				delayHandler.obtainMessage(1, Pair.create(path, uri)), 600);
	}

	private static void onWeixinShareDone(String path, Uri uri) {
		weixinSharePending = false;

		if (uri != null) {
			reportCommitLength(uri.toString());
		}

		// After three completed cycles, and on API 30 or higher with com.tencent.mm targeting API
		// 30 or higher, the second step is skipped and the image is shared directly. For example,
		// on the fourth share retryCount is 3 and this branch is taken.
		if (retryCount >= 3 && Build.VERSION.SDK_INT >= 30
				&& AppPackageUtil.getTargetSdkVersion(QQPYInputMethodApplication.getApplictionContext(), "com.tencent.mm") >= 30) {
			ShareUtils.shareImageToWeixin(uri);
			return;
		}

		SkinComponents host = pendingHost;
		if (host == null) {
			return;
		}

		InputController controller = host.getInputController();
		// Commits the file path as text, then queues message 2 for 600 ms later, replacing any
		// message 2 already queued.
		if (controller != null && !TextUtils.isEmpty(path)) {
			controller.commitText(path, 1);
		}

		if (qqSharePending) {
			delayHandler.removeMessages(2);
		}
		qqSharePending = true;
		delayHandler.sendMessageDelayed(
				delayHandler.obtainMessage(2, Pair.create(path, uri)), 600);
	}

	private static void onQqShareDone(String path, Uri uri) {
		qqSharePending = false;
		// Counting happens here, so only cycles that reach the second step move retryCount toward
		// the direct-share threshold.
		retryCount++;
		reportCommitLength(path);
		if (uri != null) {
			ShareUtils.shareImageToWeixin(uri);
		}
	}

	private static void reportCommitLength(String commitContent) {
		// Uses pendingHost, not the host of the current call, and passes the length of the
		// committed text. For example a 60-character Uri string gives sendSelection(60, 0).
		SkinComponents host = pendingHost;
		if (host == null || commitContent == null) {
			return;
		}
		InputController controller = host.getInputController();
		if (controller != null) {
			controller.sendSelection(commitContent.length(), 0);
		}
	}

	/**
	 * Drops queued share steps only; retryCount and pendingHost are left unchanged.
	 */
	public static void cancelPendingShares() {
		if (weixinSharePending) {
			weixinSharePending = false;
			delayHandler.removeMessages(1);
		}
		if (qqSharePending) {
			qqSharePending = false;
			delayHandler.removeMessages(2);
		}
	}

	private static Uri getGrantedUri(SkinComponents host,
			String targetPackageName, String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		Uri uri = FileProviderUtils.getUriForFile(host.getContext(), file);
		if (uri == null) {
			return null;
		}
		try {
			// The mode value 1 equals Intent.FLAG_GRANT_READ_URI_PERMISSION.
			host.getContext().grantUriPermission(targetPackageName, uri,
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Same as getGrantedUri but takes a plain Context, so it works without a host.
	 */
	private static Uri getGrantedUriForContext(Context context,
			String targetPackageName, String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		Uri uri = FileProviderUtils.getUriForFile(context, file);
		if (uri == null) {
			return null;
		}
		try {
			context.grantUriPermission(targetPackageName, uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	// 发送表情
	// item： 表情信息
	// host：键盘实例
	// specifyPackageId：指定发送给第三方输入框，无则填0
	// targetPackageName: 目标包名，为空时取当前editorinfo的包名
	// checkHelper: 发送微信表情时候，是否检查表情助手辅助功能开启情况
	public static void sendExp(ExpItem item, SkinComponents host,
			int specifyPackageId, String targetPackageName, boolean checkHelper) {
		EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
		// An explicit target package wins; otherwise the current editor's package is used, or an
		// empty string when there is no editor.
		if (TextUtils.isEmpty(targetPackageName)) {
			targetPackageName = editorInfo == null ? "" : editorInfo.packageName;
		}

		if ("com.tencent.mm".equals(targetPackageName)) {
			// When the helper check fails it may already have queued the tip dialog, and the send
			// is abandoned. Pingbacks, including b132, are then skipped.
			if (checkHelper && Build.VERSION.SDK_INT >= 16
					&& !checkEmotionHelperEnabled(host.getContext(), host, false)) {
				return;
			}
			// com.tencent.mm at version code 520 or higher takes the delayed commit-and-share
			// route; older versions get an SDK media message.
			boolean openApi = ExpressionInputController.getAppVersionCode(host.getContext(),
					"com.tencent.mm") >= 520;
			// A pack counts as gif only if its gif path is set and the file really is a gif;
			// otherwise the static picture is used.
			boolean formattedExp = !TextUtils.isEmpty(item.expPicGifUrl)
					&& com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(item.expPicGifUrl);

			if (formattedExp) {
				String personalized = ScreenshotHelper.cacheGifToSdcard(host.getContext(), item.expPicGifUrl);
				if (openApi) {
					if (host != null && host.getInputController() != null) {
						shareToWeixin(host, targetPackageName, personalized);
					}
				} else {
					WXEmojiObject emoji = new WXEmojiObject();
					emoji.emojiPath = personalized;
					WXMediaMessage msg = new WXMediaMessage(emoji);
					msg.title = "Emoji Title";
					msg.description = "Emoji Description";

					// The whole cached gif file, from byte 0 to its length, is used as the message
					// thumbnail.
					msg.thumbData = ExpImageUtils.readFileRange(personalized, 0,
							(int) new File(personalized).length());
					ShareUtils.shareToWeixinNoListener(QQPYInputMethodApplication.getApplictionContext(), 0, msg);
				}

			} else {
				String imagePath = item.expPicUrl;
				if (item.needConvert) {
					// Converted items send a PNG copy that ImageCache produces from the original
					// picture.
					imagePath = ImageCache.saveBitmapAsPng(host.getContext(), item.expPicUrl);
				}

				if (openApi) {
					if (host != null && host.getInputController() != null) {
						shareToWeixin(host, targetPackageName, imagePath);
					}
				} else {
					try {
						String originImagePath = imagePath;
						File file = new File(originImagePath);
						// Returning here also skips every pingback, including the b132 at the end.
						if (!file.exists()) {
							Toast.makeText(host.getContext(), "请检查图片是否存在",
									Toast.LENGTH_SHORT).show();
							return;
						}

						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(originImagePath);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						msg.description = "";
						// The thumbnail is half size; for example 400 by 300 becomes 200 by 150. A
						// file BitmapFactory cannot decode gives null, and the resulting exception
						// is caught below, so nothing is shared.
						Bitmap bmp = BitmapFactory.decodeFile(originImagePath);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
								bmp.getWidth() / 2, bmp.getHeight() / 2, true);
						bmp.recycle();
						msg.thumbData = ExpImageUtils.bitmapToPngBytes(thumbBmp,
								true);
						ShareUtils.shareToWeixinNoListener(QQPYInputMethodApplication.getApplictionContext(), 0, msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b112");
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
		} else if (ExpressionInputController.isQqPackage(targetPackageName)) {

			boolean formattedExp = !TextUtils.isEmpty(item.expPicGifUrl)
					&& com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(item.expPicGifUrl);
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b111");

			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");

			String realUserPath = item.expPicUrl;

			// Choice of file path: a real gif uses a cached gif copy, a converted item uses a PNG
			// copy, and any other item uses the original picture path.
			if (formattedExp) {
				realUserPath = ScreenshotHelper.cacheGifToSdcard(host.getContext(), item.expPicGifUrl);
			} else if (item.needConvert) {
				realUserPath = ImageCache.saveBitmapAsPng(host.getContext(), item.expPicUrl);
			}

			boolean mobileqqSupported = "com.tencent.mobileqq"
					.equals(targetPackageName);
			boolean timSupported = "com.tencent.tim".equals(targetPackageName);
			int versionCode = ExpressionInputController.getAppVersionCode(host.getContext(),
					"com.tencent.mobileqq");

			// The direct commit is used only for com.tencent.tim, or for com.tencent.mobileqq at
			// version 270 or higher, and only when the editor sets either expression flag. When
			// both flags are set, the Uri-based command wins.
			if ((timSupported || (mobileqqSupported && (versionCode >= 270)))
					&& (editorInfo != null) && (editorInfo.extras != null)
					&& ((editorInfo.extras.getInt("SOGOU_EXPRESSION") == 1) || (editorInfo.extras
							.getInt("SUPPORT_SOGOU_EXPRESSION") == 1))) {
				if (editorInfo.extras.getInt("SUPPORT_SOGOU_EXPRESSION") == 1) {

					commitExpByUri(specifyPackageId, item.expItemId, realUserPath,
							host);
				} else {
					commitQqExp(specifyPackageId, item.expItemId, realUserPath, host);
				}

			} else if (hasShareTarget(targetPackageName, host)) {
				try {
					Intent intent = new Intent();
					intent.setPackage(targetPackageName);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_TEXT, item.expPicText);

					Context context = host.getContext();
					File file = new File(realUserPath);
					Uri uri;

					// From API 24 a FileProvider content Uri with a read grant is required. Older
					// versions accept a plain file Uri.
					if (Build.VERSION.SDK_INT >= 24) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						uri = FileProvider.getUriForFile(context,
								"com.tencent.qqpinyin.provider", file);
					} else {
						uri = Uri.fromFile(file);
					}

					intent.putExtra(Intent.EXTRA_STREAM, uri);
					// NEW_TASK is needed because the activity is started from the input service,
					// not from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					host.getInputController().getInputService().startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				sendAsText(item, host);
			}

		} else if (hasMediaInputSupport(editorInfo)) {
			boolean formattedExp = !TextUtils.isEmpty(item.expPicGifUrl)
					&& com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(item.expPicGifUrl);

			// A gif goes only if the editor lists "image/gif", and a static picture only if it
			// lists "image/png"; otherwise the name is sent as text. The raw paths are passed
			// without the PNG conversion or gif caching used above.
			if (formattedExp) {
				if (isGifSupported(editorInfo)) {
					sendGifPath(item.expPicGifUrl, host);
				} else {
					sendAsText(item, host);
				}
			} else {
				if (isPngSupported(editorInfo)) {
					commitMediaInput(host, item.expPicUrl, "image/png");
				} else {
					sendAsText(item, host);
				}
			}
		} else if (isExpUriProtocolSupported()) {
			boolean formattedExp = !TextUtils.isEmpty(item.expPicGifUrl)
					&& com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(item.expPicGifUrl);
			// Chooses the file path the same way as the QQ-family branch, then commits it as a
			// granted Uri.
			String realUserPath = formattedExp ? ScreenshotHelper.cacheGifToSdcard(
					host.getContext(), item.expPicGifUrl)
					: (item.needConvert ? ImageCache.saveBitmapAsPng(host.getContext(), item.expPicUrl)
							: item.expPicUrl);

			commitExpUri(host, targetPackageName, realUserPath);

		} else {
			sendAsText(item, host);
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b113");
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
		}

		PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");

	}

	/**
	 * 以文本形式发送表情名
	 * 
	 * @param item
	 *            表情数据
	 * @param host
	 *            输入控制器
	 */
	private static void sendAsText(ExpItem item, SkinComponents host) {
		// For example expPicText "smile" is committed as "[smile]". The handwriting board is
		// closed first when it is showing.
		String content = "[" + item.expPicText + "]";
		if (ToolboardManager.isHandwriteBoardShowing()) {
			if (host != null && host.getAnimator().getToolbar().getToolboardManager() != null) {
				host.getAnimator().getToolbar().getToolboardManager().closeBoard(13);
			}
		}
		if (host != null && host.getInputController() != null) {
			host.getInputController().commitText(content, 1);
		}
		host.getMessageHandler().handleCallback(6002, content,
				null);
	}

	private static void sendGifPath(String path, SkinComponents host) {

		commitMediaInput(host, path, "image/gif");
	}

	private static void commitMediaInput(SkinComponents host, String path,
			String type) {
		if (host != null) {
			// The path is sent as a plain string, with no Uri or permission grant. Any failure,
			// including a missing connection, is caught and logged.
			InputConnection inputConnection = host.getInputController().getInputConnection();
			Bundle param = new Bundle();
			try {
				param.putString("extra_content", type);
				param.putString("extra_value", path);
				inputConnection.beginBatchEdit();
				inputConnection.performPrivateCommand(
						"media_input_aciton", param);
				inputConnection.endBatchEdit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isGifSupported(EditorInfo editor) {
		return supportsMimeType(editor, "image/gif");
	}

	private static boolean isPngSupported(EditorInfo editor) {
		return supportsMimeType(editor, "image/png");
	}

	public static boolean isMp3Supported(EditorInfo editor) {
		return supportsMimeType(editor, "voice/mp3");
	}

	/**
	 * The match is exact and case-sensitive against the editor's "media_input_support_content"
	 * array. For example ["image/gif","image/png"] supports gif and png but not mp3.
	 */
	private static boolean supportsMimeType(EditorInfo editor, String mimeType) {
		String[] mimetypes = getMediaInputTypes(editor);
		if (mimetypes != null) {
			for (int i = 0, len = mimetypes.length; i < len; i++) {
				if (mimeType.equals(mimetypes[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasMediaInputSupport(EditorInfo editor) {
		// Any non-null array counts as support, even an empty one.
		return getMediaInputTypes(editor) != null;
	}

	private static String[] getMediaInputTypes(EditorInfo editor) {
		String[] mimeTypes = null;
		if (editor != null && editor.extras != null) {
			mimeTypes = editor.extras
					.getStringArray("media_input_support_content");
		}
		return mimeTypes;
	}

	private static boolean hasShareTarget(String targetName, SkinComponents host) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		// Only activities that handle ACTION_SEND for image/jpeg are considered.
		List<ResolveInfo> infoList = InstalledAppListMonitor.queryIntentActivities(
				host.getInputController().getInputService().getPackageManager(), share, 0);
		if (!infoList.isEmpty()) {
			for (ResolveInfo info : infoList) {
				// The activity's package and class names are lower-cased before the match, but
				// targetName is not. Any name that contains targetName counts, so
				// "com.tencent.tim" matches any package or class name that includes that text.
				if (info.activityInfo.packageName.toLowerCase(Locale.CHINA)
						.contains(targetName)
						|| info.activityInfo.name.toLowerCase(Locale.CHINA)
								.contains(targetName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void commitQqExp(int specifyPackageId, String expId,
			String path, SkinComponents host) {
		if (host != null) {
			InputConnection inputConnection = host.getInputController().getInputConnection();
			Bundle param = new Bundle();
			try {
				// A non-zero package id together with a non-empty expId sends an id-based command;
				// otherwise the file path is sent. A null expId throws inside the try, so nothing
				// is sent.
				if (specifyPackageId != 0 && !expId.equals("")) {
					param.putInt("PACKAGE_ID", specifyPackageId);
					param.putString("EXP_ID", expId);
					inputConnection.beginBatchEdit();
					inputConnection.performPrivateCommand(
							"com.tencent.qqpinyin.qqexp", param);
					inputConnection.endBatchEdit();
				} else {
					param.putString("QQINPUT_EXP_PATH", path);
					inputConnection.beginBatchEdit();
					inputConnection.performPrivateCommand(
							"com.tencent.qqpinyin.expression",
							param);
					inputConnection.endBatchEdit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 以文件Uri协议发送表情
	 * 
	 * @param path
	 *            图片完整路径。
	 */
	private static void commitExpByUri(int specifyPackageId, String expId,
			String path, SkinComponents host) {
		if (host != null) {
			InputConnection inputConnection = host.getInputController().getInputConnection();
			Bundle param = new Bundle();
			try {
				if (specifyPackageId != 0 && !expId.equals("")) {
					param.putInt("PACKAGE_ID", specifyPackageId);
					param.putString("EXP_ID", expId);
					inputConnection.beginBatchEdit();
					inputConnection.performPrivateCommand(
							"com.tencent.qqpinyin.qqexp", param);
					inputConnection.endBatchEdit();
				} else {
					// The read grant always goes to com.tencent.mobileqq, whichever package was
					// the target. A null Uri from a missing file is still put into the command.
					String userName = "com.tencent.mobileqq";
					Uri uri = getGrantedUriForContext(
							AppContext.getAppContext(),
							userName, path);
					param.putParcelable("EXP_PATH_URI", uri);
					inputConnection.beginBatchEdit();
					inputConnection.performPrivateCommand(
							"com.evrovan.inputmethod.exp.commit", param);
					inputConnection.endBatchEdit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查表情助手辅助功能是否开启，未开启时在竖屏下弹出提示
	 * 
	 * @param fromOneKey 是否在一键发送统计
	 * @return false 表示已弹出提示
	 */
	private static boolean checkEmotionHelperEnabled(final Context context,
			final SkinComponents host, final boolean fromOneKey) {
		// 首次检查时直接放行
		if (!fromOneKey && !SettingsManager.getInstance().isWeixinOneKeyChecked()) {
			SettingsManager.getInstance().setWeixinOneKeyChecked(true);
			return true;
		}

		boolean toggleOneKeyShow = SettingsManager.getInstance().isShowWeixinOneKeySendTips();
		AccessibilityManager accessibilityManager = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Only enabled services registered with generic feedback are listed. A match on the
		// helper's service id allows the send and turns the tip setting off if it was on.
		List<AccessibilityServiceInfo> infoList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
		for (AccessibilityServiceInfo info : infoList) {
			if (info.getId().equals("com.tencent.qqpinyin/.accessibility.EmotionHelperService")) {
				if (toggleOneKeyShow) {
					SettingsManager.getInstance().disableWeixinTips();
					SettingsManager.getInstance().hasPendingWrites(16);
				}
				return true;
			}
		}

		// The tip is shown only on a portrait, non-floating keyboard, posted to the main thread.
		// Returning false makes sendExp abandon the send. In landscape or floating mode the send
		// goes ahead.
		if (toggleOneKeyShow || fromOneKey) {
			if (isPortraitPhone(host.getContext())) {
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						showWeixinOneKeyTips(context, host, fromOneKey);
					}
				});
				
				SettingsManager.getInstance().disableWeixinTips();
				SettingsManager.getInstance().hasPendingWrites(16);
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b495");
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查微信快发表情
	 */
	public static boolean isEmotionHelperAvailable(SkinComponents host) {
		// True when one-key send is off or the API is below 16. Otherwise it runs the check with
		// fromOneKey true, which skips the first-check bypass and, in portrait, shows the tip even
		// when the tip setting is off.
		return !SettingsManager.getInstance().isWeixinOneKeySendEnabled()
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
				|| checkEmotionHelperEnabled(host.getContext(), host, true);
	}

	/**
	 * A floating keyboard never counts as a portrait phone, so it never gets the tip.
	 */
	private static boolean isPortraitPhone(Context context) {
		// With no context, resources or configuration this returns false, so no tip is shown.
		if (context == null || context.getResources() == null
				|| context.getResources().getConfiguration() == null) {
			return false;
		}
		int configOrientation = context.getResources().getConfiguration().orientation;
		boolean isTablet = FloatingKeyboardController.isFloatingEnabled();
		return (configOrientation == Configuration.ORIENTATION_PORTRAIT && !isTablet);
	}
	
	private static void showWeixinOneKeyTips(final Context context, final SkinComponents host, final boolean fromOneKey) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		if(tipsDialog != null){
			tipsDialog.dismiss();
			tipsDialog = null;
		}
		// The dialog is attached to the keyboard view's window token, since the input service has
		// no activity window of its own.
		tipsDialog = new CustomServiceDialog(context, host.getAnimator().getKeyboardView().getWindowToken());
		tipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = layoutInflater.inflate(R.layout.dialog_weixin_onekey_send_tips, null, false);
		tipsDialog.setContentView(dialogView);
		tipsDialog.setCanceledOnTouchOutside(false);

		GradientDrawable dB1 = DrawableFactory.createRoundedRect(0xFFFFFFFF, DensityUtils.dip2px(context, 5));
		DeprecatedViewHelper.setBackground(dialogView.findViewById(R.id.v_weixin_onekey_send_container), dB1);

		String weixinSendDesc = context.getResources().getString(R.string.weixin_onekey_send_desc);
		String weixinSendHighLight = context.getResources().getString(R.string.weixin_onekey_send_highlight);
		((TextView) dialogView.findViewById(R.id.tv_weixin_onekey_send_desc)).setText(SpanUtils.setColorSpan(weixinSendDesc, weixinSendHighLight, 0xFF3399FF));

		((ImageView) dialogView.findViewById(R.id.iv_weixin_onekey_send_img)).setImageResource(R.drawable.ic_crazy_doutu_weixin_tips);

		ImageView ivClose = (ImageView) dialogView.findViewById(R.id.iv_weixin_onekey_send_close);
		View tvOpen = dialogView.findViewById(R.id.tv_weixin_onekey_send_open);

		int radius = DensityUtils.dip2px(context, 3);

		DeprecatedViewHelper.setBackground(tvOpen, DrawableFactory.createPressedSelector(
				DrawableFactory.createRoundedRect(0xFF3399FF, radius),
				DrawableFactory.createRoundedRect(ColorBlendUtils.blend(0x1A000000, 0xFF3399FF), radius)));

		ivClose.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(context,
				R.drawable.ic_face_panel_close_fav, Color.parseColor("#ff969ca6"),
				Color.parseColor("#7f969ca6")));

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The reminder toast appears only when the dialog came from the one-key check;
				// closing the dialog turns the tip setting off in both cases.
				if (fromOneKey) {
					String message = context.getResources().getString(R.string.crazy_doutu_open_assist_tips);
					ToastUtil.getInstance(host).show((CharSequence) message, Toast.LENGTH_SHORT);
				}
				SettingsManager.getInstance().disableWeixinTips();
				SettingsManager.getInstance().hasPendingWrites(16);
				if(tipsDialog != null){
					tipsDialog.dismiss();
					tipsDialog = null;
				}
			}
		});

		tvOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the accessibility settings screen cannot be opened, the tip is turned off and
				// a toast says the feature is unsupported. b496 is logged whether or not the
				// screen opened.
				if (Build.VERSION.SDK_INT >= 16) {
					try {
						Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						SettingsManager.getInstance().disableWeixinTips();
						SettingsManager.getInstance().hasPendingWrites(16);
						Toast.makeText(context, R.string.weixin_one_key_unsupported_tips, Toast.LENGTH_SHORT).show();
					}
				}
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
						.log("b496");
				
				if(tipsDialog != null){
					tipsDialog.dismiss();
					tipsDialog = null;
				}
			}
		});

		tipsDialog.show();
	}
	
	public static void dismissTipsDialog(){
		// A dialog reference that is not currently showing is kept, not cleared.
		if(tipsDialog != null && tipsDialog.isShowing()){
			tipsDialog.dismiss();
			tipsDialog = null;
		}
	}

	public static boolean isEmotionHelperEnabled() {
		// Scans for the same service as checkEmotionHelperEnabled but never shows UI. When the
		// service is found, it turns the tip setting off if it was on.
		if (Build.VERSION.SDK_INT < 16) {
			return false;
		}
		boolean enabled = false;
		boolean hasStartOncekey = SettingsManager.getInstance().isShowWeixinOneKeySendTips();
		AccessibilityManager accessibilityManager = (AccessibilityManager) QQPYInputMethodApplication
				.getApplictionContext().getSystemService(
						Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> infoList = accessibilityManager
				.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
		for (AccessibilityServiceInfo info : infoList) {
			if (info.getId().equals(
					"com.tencent.qqpinyin/.accessibility.EmotionHelperService")) {
				enabled = true;
				if (hasStartOncekey) {
					SettingsManager.getInstance().disableWeixinTips();
					SettingsManager.getInstance().hasPendingWrites(16);
				}
				break;
			}
		}
		return enabled;
	}

}
