/*
 * Keeps two lists of third-party sticker packs, the installed ones from ExpPackManager and a
 * recommended list, and turns them into tab header views and ThirdTab pages for the expression
 * panel. The constructor queues a background read of the recommended list from a space-separated
 * log file. That list is pruned of packs that are already installed and written back after
 * changes. When recommendations exist, getTabViews and buildTabs both put a recommend entry first,
 * so every installed pack's tag and tab index move up by one. The static helpers deliver a chosen
 * sticker to the focused app: by committed text or an SDK request for the package in
 * weixinPackage, by a private IME command or a SEND intent for packages that isQqPackage accepts,
 * and as bracketed text anywhere else.
 */
package com.tencent.qqpinyin.expression;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpItemAd;
import com.tencent.qqpinyin.thirdexp.ExpPackManager;
import com.tencent.qqpinyin.thirdexp.ImageCache;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.widget.IMEDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

public final class ThirdExpManager {
	private SkinHost skinCallback;
	private ExpPackManager thirdExpHelper;
	/**
	 * Installed packs, filled lazily by loadExpList and emptied by clearAll; indices here carry no
	 * recommend-tab offset.
	 */
	private List<ExpInfo> expList;
	/**
	 * Recommended packs read from the log file; package-visible so ThirdExpRefreshTask can swap in
	 * a freshly fetched list.
	 */
	List<ExpInfo> cachedExps;
	private List<View> tabViews;
	private List<ThirdTab> thirdTabs;
	private boolean hasRecommendTab;
	Context context;
	/**
	 * At most one share tip dialog is referenced at a time; a new one dismisses the previous, and
	 * both buttons clear this field.
	 */
	static IMEDialog shareTipDialog;
	/**
	 * Shared with ThirdExpRefreshTask, which passes it to the sticker index request.
	 */
	static User currentUser;
	protected Typeface iconTypeface;

	public ThirdExpManager(SkinHost callback) {
		expList = new ArrayList<>();
		cachedExps = new ArrayList<>();
		hasRecommendTab = false;
		skinCallback = callback;
		context = QQPYInputMethodApplication.getAppContext();
		thirdExpHelper = ExpPackManager.getInstance();
		// The skin engine's font loader is tried first; the bundled asset copy is the fallback
		// when it returns null.
		iconTypeface = skinCallback.getSkinEngine().getFontLoader().loadFont("fonts/QSIcon.ttf");
		currentUser = SettingsManager.getInstance().getUserInfo();
		if (iconTypeface == null) {
			iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/QSIcon.ttf");
		}
		// Reading the log runs on the task queue, so cachedExps can still be empty when
		// getTabViews or buildTabs first run.
		QTaskService.enqueue(new Runnable() {
			public final void run() {
				loadRecommendedExps();
			}
		});
	}

	/**
	 * Position indexes expList directly, so a caller holding a tab tag must subtract the recommend
	 * offset first; positions past the end give null.
	 */
	public final ExpInfo getExpInfo(int position) {
		if (expList != null && expList.size() > position) {
			return expList.get(position);
		}
		return null;
	}

	public final boolean hasRecommendTab() {
		return hasRecommendTab;
	}

	/**
	 * Views are built once and the same list is returned until clearAll empties it. Tags map to
	 * tabs: with recommendations and three packs the tags are 0 (recommend), 1, 2, 3; without
	 * recommendations they are 0, 1, 2.
	 */
	public final List<View> getTabViews() {
		if (tabViews == null) {
			tabViews = new ArrayList<>();
		} else if (!tabViews.isEmpty()) {
			return tabViews;
		}
		if (ListUtils.isEmpty(expList)) {
			loadExpList();
		}
		float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		int offset = 0;
		hasRecommendTab = false;
		// Pruning happens before the emptiness check, so recommendations the user already
		// installed cannot produce a recommend tab on their own.
		pruneInstalledExps();
		if (ListUtils.isNotEmpty(cachedExps)) {
			offset = 1;
			ExpTextButton recommendTab = new ExpTextButton(context, "EE86", "EE86", "推荐", iconTypeface, 0);
			int textColor = context.getResources().getColor(R.color.exp_third_recomend_tab_color);
			// Under the default or night skin the resource color goes through the night-mode
			// filter; any other skin supplies its toolboard text color.
			recommendTab.setTextColor(SkinPanelState.defaultSkinFound || SkinPanelState.nightSkinFound ? NightMode.applyToColor(textColor) : SkinManager.getInstance().getToolboardSkin().getTextColor());
			recommendTab.setButtonSize((int) (55.0F * scale));
			recommendTab.setWidth((int) (55.0F * scale));
			recommendTab.setTag(0);
			recommendTab.setGravity(17);
			tabViews.add(recommendTab);
			hasRecommendTab = true;
		}
		// Sizes use the smaller of the two skin scale factors so icons stay square; for example,
		// scale 0.5 gives a 30x30 icon and an 18x11 corner badge.
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams((int) (60.0F * scale), (int) (60.0F * scale), 17);
		int cornerWidth = (int) (36.0F * scale);
		int cornerHeight = (int) (22.0F * scale);
		int size = expList.size();
		for (int index = 0; index < size; index++) {
			ExpInfo info = expList.get(index);
			ImageView imageView = new ImageView(context);
			imageView.setColorFilter(NightMode.getColorFilter());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// iconUrl is loaded as a local file path; when it is empty the image view stays blank.
			if (!TextUtils.isEmpty(info.iconUrl)) {
				Picasso.with(context).load(new File(info.iconUrl)).config(Bitmap.Config.RGB_565).noPlaceholder().onlyScaleDown().into(imageView);
			}
			FrameLayout container = new FrameLayout(context);
			container.addView(imageView, iconParams);
			// A badge is shown for any positive sendType, or for a GIF pack whose expType is not
			// 1.
			if (info.sendType > 0 || (info.isGif && info.expType != 1)) {
				FrameLayout.LayoutParams cornerParams = new FrameLayout.LayoutParams(cornerWidth, cornerHeight, 85);
				TextView tagView = new TextView(context);
				tagView.setTextColor(NightMode.applyToColor(Color.parseColor("#1978dc")));
				Drawable bg = DrawableFactory.createRoundedRectWithStroke(Color.parseColor("#eef8ff"), 2, Color.parseColor("#aadcff"), 1);
				int labelRes;
				// sendType 1 gives the story label and 2 the long-picture label; any other value,
				// including 0 on a GIF pack, falls back to the GIF label.
				switch (info.sendType) {
				case 1:
					labelRes = R.string.label_story;
					break;
				case 2:
					labelRes = R.string.label_long_pic;
					break;
				default:
					labelRes = R.string.label_gif;
				}
				bg.setColorFilter(NightMode.getColorFilter());
				ViewUtils.setBackground(tagView, bg);
				tagView.setText(labelRes);
				cornerParams.rightMargin = (int) (28.0F * scale);
				cornerParams.bottomMargin = (int) (10.0F * scale);
				tagView.setGravity(17);
				tagView.setTextSize(0, 14.0F * scale);
				container.addView(tagView, cornerParams);
			}
			container.setClickable(true);
			container.setTag((index + offset));
			tabViews.add(container);
		}
		return tabViews;
	}

	/**
	 * The recommend subject tab, when present, is added before the installed packs, matching
	 * getTabViews so a tab's index equals its header's tag. Once the list is non-empty, later
	 * calls only insert a subject tab at the front: this happens when the first tab's tabType is
	 * not 3 and recommendations exist.
	 */
	public final void buildTabs() {
		if (thirdTabs == null) {
			thirdTabs = new ArrayList<>();
		} else if (!thirdTabs.isEmpty()) {
			if (thirdTabs.size() == 0) {
				thirdTabs.add(new ThirdSubjectTab(skinCallback, cachedExps));
				return;
			}
			if (thirdTabs.size() > 0 && 3 != (thirdTabs.get(0)).tabType && ListUtils.isNotEmpty(cachedExps)) {
				thirdTabs.add(0, new ThirdSubjectTab(skinCallback, cachedExps));
			}
			return;
		}
		if (ListUtils.isNotEmpty(cachedExps)) {
			ThirdTab tab = new ThirdSubjectTab(skinCallback, cachedExps);
			thirdTabs.add(tab);
		}
		if (ListUtils.isEmpty(expList)) {
			loadExpList();
		}
		if (ListUtils.isNotEmpty(expList)) {
			for (ExpInfo info : expList) {
				ThirdTab tab = new ThirdTab(skinCallback, info, 0);
				thirdTabs.add(tab);
			}
		}
	}

	/**
	 * Stays null until buildTabs has run once.
	 */
	public final List<ThirdTab> getThirdTabs() {
		return thirdTabs;
	}

	/**
	 * Emptying these lists makes the next getTabViews and buildTabs call rebuild from ExpPackManager.
	 * cachedExps is kept.
	 */
	public final synchronized void clearAll() {
		if (expList != null) {
			expList.clear();
		}
		if (tabViews != null) {
			tabViews.clear();
		}
		if (thirdTabs != null) {
			thirdTabs.clear();
		}
	}

	/**
	 * The list is refilled in place, so other holders of the expList reference see the new
	 * contents.
	 */
	private synchronized void loadExpList() {
		List<ExpInfo> all = thirdExpHelper.getAllExpList();
		expList.clear();
		expList.addAll(all);
	}

	/**
	 * Parent directories are created when needed, but the file itself is not; the path is returned
	 * whether or not the file exists.
	 */
	private static String getThirdLogPath(Context context) {
		StringBuilder path = new StringBuilder();
		path.append(context.getApplicationInfo().dataDir);
		path.append("/Exp/online/third.log");
		File file = new File(path.toString());
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
		}
		return path.toString();
	}

	/**
	 * Moves the log from the external-storage location into the data-directory path returned by
	 * getThirdLogPath, then deletes the external copy.
	 */
	public static void syncThirdLog(Context context) {
		String oldPath = "";
		if (StorageUtils.isExternalStorageAvailable() && StorageUtils.isExternalStorageWritable()) {
			StringBuilder pathBd = new StringBuilder();
			pathBd.append(StorageUtils.getExternalStoragePath());
			pathBd.append(context.getString(R.string.sdcard_data_path));
			pathBd.append("/Exp/online/third.log");
			oldPath = pathBd.toString();
		}
		FileUtils.copyFile(oldPath, getThirdLogPath(context));
		FileUtils.deleteDirectoryContents(oldPath, true);
	}

	/**
	 * Records are appended to cachedExps without clearing it first, which is why
	 * refreshRecommendedExps calls this only when the list is empty. Each record has nine fields.
	 * In an ad record, field 1 is -1, fields 2 to 7 are ad data and field 8 is ignored. In a
	 * normal record the fields are: id, icon, name, new flag, size, time-or-config, QQ pack id,
	 * sticker image URL and zip URL.
	 */
	private synchronized void loadRecommendedExps() {
		String path = getThirdLogPath(context);
		if (!FileUtils.existsNonEmpty(path)) {
			return;
		}
		if (cachedExps == null) {
			cachedExps = new ArrayList();
		}
		byte[] data = FileUtils.readFileBytes(path);
		if (data != null) {
			try {
				if (data.length <= 0) {
					return;
				}
				String dataStr = new String(data, "UTF-8");
				// Java's split drops trailing empty strings, so the trailing space that
				// saveRecommendedExps writes adds no field. Field values must contain no spaces,
				// or the records fall out of line.
				String[] strArray = dataStr.split(" ");
				int length = strArray.length;
				// every record takes nine space-separated fields
				if (length > 0 && length % 9 == 0) {
					int i = 0;
					while (i < length) {
						int no = i;
						int i2 = i + 1;
						int expType = 0;
						try {
							expType = Integer.parseInt(strArray[i2]);
						} catch (Exception e) {
							// not a number: read as an ordinary record
						}
						ExpInfo info = new ExpInfo();
						// Only an exact "-1" in the second field marks an ad record; in a normal
						// record that field holds the icon URL, which fails to parse and leaves
						// expType at 0.
						if (expType == -1) {
							String pkgId = strArray[no];

							info.expType = expType;
							String expPkgId;
							// An empty package id is stored as "0".
							if (TextUtils.isEmpty(pkgId)) {
								expPkgId = "0";
							} else {
								expPkgId = pkgId;
							}
							info.setExpPkgId(expPkgId);
							ExpItemAd adItem = new ExpItemAd();
							adItem.expAdPicUrl = strArray[no + 2];
							adItem.actUrl = strArray[no + 3];
							adItem.actShareUrl = strArray[no + 4];
							adItem.actSharePic = strArray[no + 5];
							adItem.actShareTitle = strArray[no + 6];
							adItem.actShareSummary = strArray[no + 7];
							info.adInfo = adItem;
						} else {
							info.setExpPkgId(strArray[no]);
							info.setIconUrl(strArray[no + 1]);
							info.setExpName(strArray[no + 2]);
							String str3 = strArray[no + 3];
							// Any value other than "0" or "false" counts as new.
							info.setNew(!"0".equals(str3) && !"false".equals(str3));
							// A size or QQ pack id that is not a number throws
							// NumberFormatException; the catch below then clears the whole list,
							// including records already added.
							info.setExpSize(Integer.valueOf(strArray[no + 4]));
							String downTimeStr = strArray[no + 5];
							// A field with a comma is a config of the form
							// vip,gif,sendType,expType. For example, "1,0,2,5" gives isVip true,
							// isGif false, sendType 2 and expType 5. A comma field without exactly
							// four parts sets neither the config nor the download time.
							if (TextUtils.isEmpty(downTimeStr) || !downTimeStr.contains(",")) {
								info.setDownloadTime(downTimeStr);
							} else {
								String[] config = downTimeStr.split(",");
								if (config != null && config.length == 4) {
									info.isVip = "1".equals(config[0]);
									info.isGif = "1".equals(config[1]);
									try {
										info.sendType = Integer.parseInt(config[2]);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										info.expType = Integer.parseInt(config[3]);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							info.setQqPkgId(Integer.valueOf(strArray[no + 6]));
							info.setStickersImgUrl(strArray[no + 7]);
							info.setZipUrl(strArray[no + 8]);
						}
						cachedExps.add(info);
						i += 9;
					}
				}
			} catch (NumberFormatException e2) {
				e2.printStackTrace();
				cachedExps.clear();
			} catch (Exception e3) {
				e3.printStackTrace();
				cachedExps.clear();
			} catch (OutOfMemoryError e4) {
				e4.printStackTrace();
				cachedExps.clear();
			}
		}
	}

	/**
	 * Returns true only when there was a non-empty list to write and no exception occurred. An
	 * empty list deletes the file and returns false.
	 */
	public final boolean saveRecommendedExps() {
		boolean z = false;
		String path = getThirdLogPath(context);
		try {
			if (ListUtils.isEmpty(cachedExps)) {
				if (FileUtils.existsNonEmpty(path)) {
					FileUtils.deleteFile(path);
				}
			} else {
				if (FileUtils.existsNonEmpty(path)) {
					FileUtils.deleteFile(path);
				}
				File file = new File(path);
				if (!file.exists()) {
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					file.createNewFile();
				}
				if (cachedExps != null && cachedExps.size() > 0) {
					StringBuilder builder = new StringBuilder();
					for (ExpInfo info : cachedExps) {
						// Entries whose pack id is "expressme" are never written to the file.
						if (!"expressme".equals(info.getExpPkgId())) {
							ExpItemAd adItem = info.adInfo;
							if (info.expType == -1 && adItem != null) {
								// The ad record writes expType twice: once as field 1, which marks
								// the record on read, and again as field 8, which the reader
								// ignores. This keeps the count at nine.
								builder.append(info.getExpPkgId()).append(" ").append(info.expType).append(" ").append(adItem.expAdPicUrl).append(" ").append(adItem.actUrl).append(" ").append(adItem.actShareUrl).append(" ").append(adItem.actSharePic).append(" ").append(adItem.actShareTitle).append(" ").append(adItem.actShareSummary).append(" ").append(info.expType).append(" ");
							} else {
								StringBuilder config = new StringBuilder();
								// Config is always written in the four-part form, e.g. vip true,
								// gif false, sendType 0, expType 0 gives "1,0,0,0". The new flag
								// is written as "true" or "false", which the reader maps back
								// because only "0" and "false" mean not new.
								config.append(info.isVip ? "1" : "0").append(",").append(info.isGif ? "1" : "0").append(",").append(info.sendType).append(",").append(info.expType);
								builder.append(info.getExpPkgId()).append(" ").append(info.getIconUrl()).append(" ").append(info.getExpName()).append(" ").append(info.isNew()).append(" ").append(info.getExpSize()).append(" ").append(config.toString()).append(" ").append(info.getQqPkgId()).append(" ").append(info.getStickersImgUrl()).append(" ").append(info.getZipUrl()).append(" ");
							}
						}
					}
					String dataStr = builder.toString();
					if (!TextUtils.isEmpty(dataStr) && FileUtils.existsNonEmpty(path)) {
						FileUtils.deleteFile(path);
					}
					FileUtils.writeBytesToFile(path, dataStr.getBytes());
				}
				z = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			FileUtils.deleteFile(path);
		}
		return z;
	}

	/**
	 * Ad records (expType -1) are always kept. The file is rewritten only when at least one
	 * installed pack was removed. The lock is shared with loadRecommendedExps and loadExpList.
	 */
	final synchronized void pruneInstalledExps() {
		if (ListUtils.isNotEmpty(cachedExps)) {
			boolean isSaved = false;
			Iterator<ExpInfo> iterator = cachedExps.iterator();
			while (iterator.hasNext()) {
				ExpInfo info = iterator.next();
				if (info.expType != -1 && thirdExpHelper.isInstalled(info)) {
					iterator.remove();
					isSaved = true;
				}
			}
			if (isSaved) {
				saveRecommendedExps();
			}
		}
	}

	/**
	 * Has side effects: it prunes installed packs and may rewrite the log before answering.
	 */
	public final boolean hasRecommendedExps() {
		pruneInstalledExps();
		return ListUtils.isNotEmpty(cachedExps);
	}

	public final void refreshRecommendedExps() {
		if (ListUtils.isEmpty(cachedExps)) {
			loadRecommendedExps();
		}
	}

	/**
	 * Builds versionName, a dot, then versionCode; for example, name 7.0 and code 1420 give
	 * "7.0.1420". A null context or an unknown package gives an empty string.
	 */
	public static String getAppVersion(Context ctx, String packageName) {
		String version = "";
		if (ctx != null) {
			PackageManager pm = ctx.getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				StringBuilder builder = new StringBuilder();
				builder.append(info.versionName);
				builder.append(".").append(info.versionCode);
				version = builder.toString();
				return version;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return version;
			}
		}
		return version;
	}

	public static void shareExp(ExpItem item, SkinHost skinCallback, int mExpPackageId) {
		shareExpItem(item, skinCallback, mExpPackageId, null, true);
	}

	/**
	 * The target is targetPkg when it is given, otherwise the focused editor's package. The first
	 * branch serves the weixinPackage target, the second serves packages that isQqPackage accepts,
	 * and the last commits bracketed text. Every path ends with the final log call, except the
	 * tip-dialog return and the missing-image return.
	 */
	public static void shareExpItem(ExpItem item, SkinHost skinCallback, int mExpPackageId, String targetPkg, boolean isSupportAccessibility) {
		EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
		String imeOptionsPkg = "";
		if (TextUtils.isEmpty(targetPkg)) {
			if (editorInfo != null) {
				imeOptionsPkg = editorInfo.packageName;
			}
		} else {
			imeOptionsPkg = targetPkg;
		}
		String weixinPackage = "com.tencent.mm";
		if (weixinPackage.equals(imeOptionsPkg)) {
			// The tip dialog is shown only when all of these hold: accessibility is allowed for
			// this call, API level is 16 or higher, the EmotionHelperService is not enabled, the
			// screen is portrait, the floating keyboard is off, and the tip setting is still on.
			if (isSupportAccessibility && Build.VERSION.SDK_INT >= 16) {
				Context context = skinCallback.getContext();
				boolean showWxAcceTips = SettingsManager.getInstance().isShowWeixinOneKeySendTips();
				AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
				boolean isHelperAccessible = false;
				Iterator<AccessibilityServiceInfo> iterator = accessibilityManager.getEnabledAccessibilityServiceList(16).iterator();
				while (true) {
					if (!iterator.hasNext()) {
						break;
					}
					AccessibilityServiceInfo serviceInfo = iterator.next();
					if (serviceInfo.getId().equals("com.tencent.qqpinyin/.accessibility.EmotionHelperService")) {
						isHelperAccessible = true;
						// Finding the helper service already enabled turns the tip setting off for
						// good.
						if (showWxAcceTips) {
							SettingsManager.getInstance().disableWeixinTips();
							SettingsManager.getInstance().hasPendingWrites(16);
						}
						break;
					}
				}
				if (isHelperAccessible) {
					isSupportAccessibility = false;
				} else if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !FloatingKeyboardController.isFloatingEnabled()) {
						isSupportAccessibility = true;
					} else {
						isSupportAccessibility = false;
					}
				} else {
					isSupportAccessibility = false;
				}
				if (!isSupportAccessibility || !showWxAcceTips) {
					isSupportAccessibility = false;
				}
				// Showing the tip returns early, so the sticker is not sent on this call.
				if (isSupportAccessibility) {
					final Context con = context;
					View view = LayoutInflater.from(con).inflate(R.layout.dialog_weixin_onekey_send_tips, null);
					if (shareTipDialog != null) {
						shareTipDialog.dismiss();
						shareTipDialog = null;
					}
					shareTipDialog = new IMEDialog(con, skinCallback);
					shareTipDialog.requestWindowFeature(1);
					shareTipDialog.setContentView(view);
					shareTipDialog.setCanceledOnTouchOutside(false);
					TextView closeBtn = (TextView) view.findViewById(R.id.tv_weixin_onekey_send_close);
					View openBtn = view.findViewById(R.id.tv_weixin_onekey_send_open);
					Typeface mIconTypeface = TypefaceManager.getTypeface("QSIcon");
					if (mIconTypeface == null) {
						mIconTypeface = TypefaceManager.loadTypeface("QSIcon", con);
					}
					closeBtn.setTypeface(mIconTypeface);
					closeBtn.setText(SkinStoreConstants.IconGlyphs.CLOSE);
					closeBtn.setTextColor(ColorUtils.createPressedColorStateList(Color.parseColor("#ff494f5b"), Color.parseColor("#7f494f5b")));
					closeBtn.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View v) {
							SettingsManager.getInstance().disableWeixinTips();
							SettingsManager.getInstance().hasPendingWrites(16);
							if (shareTipDialog != null) {
								shareTipDialog.dismiss();
								shareTipDialog = null;
							}
						}
					});
					// Opens the system accessibility settings. If that fails, the tip setting is
					// turned off and a toast is shown; the dialog is dismissed either way.
					openBtn.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View v) {
							if (Build.VERSION.SDK_INT >= 16) {
								try {
									Intent mIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
									mIntent.addFlags(268435456);
									con.startActivity(mIntent);
								} catch (Exception e) {
									e.printStackTrace();
									SettingsManager.getInstance().disableWeixinTips();
									SettingsManager.getInstance().hasPendingWrites(16);
									Toast.makeText(con, R.string.weixin_one_key_unsupported_tips, 0).show();
								}
							}
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b496");
							if (shareTipDialog != null) {
								shareTipDialog.dismiss();
								shareTipDialog = null;
							}
						}
					});
					shareTipDialog.show();
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b495");
					return;
				}
			}
			// A sticker counts as a GIF only when expPicGifUrl is set and the file there is
			// detected as a GIF.
			boolean isgif = false;
			if (!TextUtils.isEmpty(item.expPicGifUrl) && com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(item.expPicGifUrl)) {
				isgif = true;
			}
			int versionCode = ExpressionInputController.getAppVersionCode(skinCallback.getContext(), weixinPackage);
			// For GIFs, target version 520 or higher receives the GIF path as committed text;
			// older versions get an emoji request through the SDK, using expPicUrl as the
			// thumbnail. For still images, version 440 or higher receives a PNG copy's path as
			// text; older versions get an image request.
			if (isgif) {
				if (versionCode >= 520) {
					String gifPath = item.expPicGifUrl;
					if (skinCallback != null && skinCallback.getRenderContext() != null) {
						skinCallback.getRenderContext().commitText(gifPath, true);
					}
				} else {
					IWXAPI api2 = skinCallback.getExpressionManager().getWxApi();
					String filename = item.expPicGifUrl;
					String picPath = item.expPicUrl;
					WXEmojiObject emoji = new WXEmojiObject();
					emoji.emojiPath = filename;
					WXMediaMessage msg = new WXMediaMessage(emoji);
					msg.title = "Emoji Title";
					msg.description = "Emoji Description";
					msg.thumbData = ExpFileUtil.readFileBytes(picPath, (int) new File(picPath).length());
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransactionId("emoji");
					req.message = msg;
					req.scene = 0;
					api2.sendReq(req);
				}
			} else if (versionCode >= 440) {
				String path = item.expPicUrl;
				ImageCache.getInstance();
				String pngPath = ImageCache.saveBitmapAsPng(skinCallback.getContext(), path);
				if (skinCallback != null && skinCallback.getRenderContext() != null) {
					skinCallback.getRenderContext().commitText(pngPath, true);
				}
			} else {
				String imagePath = item.expPicUrl;
				if (new File(imagePath).exists()) {
					IWXAPI api = skinCallback.getExpressionManager().getWxApi();
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(imagePath);
					WXMediaMessage msg2 = new WXMediaMessage();
					msg2.mediaObject = imgObj;
					msg2.description = "";
					Bitmap bmp = BitmapFactory.decodeFile(imagePath);
					// The thumbnail is the image at half size; for example, 240x240 becomes
					// 120x120.
					msg2.thumbData = ExpFileUtil.toPngBytes(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true));
					bmp.recycle();
					SendMessageToWX.Req req2 = new SendMessageToWX.Req();
					req2.transaction = buildTransactionId("img");
					req2.message = msg2;
					req2.scene = 0;
					if (api != null) {
						api.sendReq(req2);
					}
				} else {
					// A missing image file shows a toast and returns before any share logging.
					Toast.makeText(skinCallback.getContext(), "请检查图片是否存在", 0).show();
					return;
				}
			}
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b112");
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
		} else if (ExpressionInputController.isQqPackage(imeOptionsPkg)) {
			boolean isgif = false;
			if (!TextUtils.isEmpty(item.expPicGifUrl) && com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(item.expPicGifUrl)) {
				isgif = true;
			}
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b111");
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
			String expPath;
			if (isgif) {
				expPath = item.expPicGifUrl;
			} else {
				// Still images are converted to a PNG through ImageCache, and that copy's path is
				// what gets shared.
				ImageCache.getInstance();
				expPath = ImageCache.saveBitmapAsPng(skinCallback.getContext(), item.expPicUrl);
			}
			if ("com.tencent.mobileqq".equals(imeOptionsPkg) || "com.tencent.tim".equals(imeOptionsPkg)) {
				boolean isTIM = "com.tencent.tim".equals(imeOptionsPkg);
				int i = ExpressionInputController.getAppVersionCode(skinCallback.getContext(), "com.tencent.mobileqq");
				// The private-command route is used only when the editor extras have
				// SOGOU_EXPRESSION equal to 1 and either the target is the tim package or it is
				// the mobileqq package at version 270 or higher. The TIM case skips the version
				// check. Every other case uses a SEND intent or the bracketed-text fallback.
				if ((!isTIM && (imeOptionsPkg == null || !imeOptionsPkg.equals("com.tencent.mobileqq") || i < 270)) || editorInfo == null || editorInfo.extras == null || editorInfo.extras.getInt("SOGOU_EXPRESSION") != 1) {
					boolean result = hasShareTarget(imeOptionsPkg, skinCallback);
					if (result) {
						Intent intent = new Intent();
						intent.setPackage(imeOptionsPkg);
						intent.setAction("android.intent.action.SEND");
						intent.setType("image/jpeg");
						intent.putExtra("android.intent.extra.TEXT", item.expPicText);
						intent.putExtra("android.intent.extra.STREAM", Uri.parse(new StringBuilder("file://").append(expPath).toString()));
						intent.setFlags(335544320);
						skinCallback.getRenderContext().getInputMethodService().startActivity(intent);
					} else {
						// Falls back to the sticker's text in brackets; for example, "smile" is
						// committed as "[smile]", and the same string goes to event 6002.
						String content = "[" + item.expPicText + "]";
						if (skinCallback != null && skinCallback.getRenderContext() != null) {
							skinCallback.getRenderContext().commitText(content, true);
						}
						skinCallback.getEventHandler().handleEvent(6002, content, null);
					}
				} else if (skinCallback != null) {
					String qqId = item.qqExpId;
					InputConnection inputConnection = skinCallback.getRenderContext().getCurrentInputConnection();
					Bundle bundle = new Bundle();
					try {
						// With package id 0 or an empty QQ id, the file path is sent through the
						// expression command; otherwise the package and sticker ids go through the
						// qqexp command. Each command is wrapped in a batch edit.
						if (mExpPackageId == 0 || qqId.equals("")) {
							bundle.putString("QQINPUT_EXP_PATH", expPath);
							inputConnection.beginBatchEdit();
							inputConnection.performPrivateCommand("com.tencent.qqpinyin.expression", bundle);
							inputConnection.endBatchEdit();
						} else {
							bundle.putInt("PACKAGE_ID", mExpPackageId);
							bundle.putString("EXP_ID", qqId);
							inputConnection.beginBatchEdit();
							inputConnection.performPrivateCommand("com.tencent.qqpinyin.qqexp", bundle);
							inputConnection.endBatchEdit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				boolean result = hasShareTarget(imeOptionsPkg, skinCallback);
				if (result) {
					Intent intent = new Intent();
					intent.setPackage(imeOptionsPkg);
					intent.setAction("android.intent.action.SEND");
					intent.setType("image/jpeg");
					intent.putExtra("android.intent.extra.TEXT", item.expPicText);
					intent.putExtra("android.intent.extra.STREAM", Uri.parse(new StringBuilder("file://").append(expPath).toString()));
					intent.setFlags(335544320);
					skinCallback.getRenderContext().getInputMethodService().startActivity(intent);
				} else {
					String content = "[" + item.expPicText + "]";
					if (skinCallback != null && skinCallback.getRenderContext() != null) {
						skinCallback.getRenderContext().commitText(content, true);
					}
					skinCallback.getEventHandler().handleEvent(6002, content, null);
				}
			}
		} else {
			String content = "[" + item.expPicText + "]";
			if (skinCallback != null && skinCallback.getRenderContext() != null) {
				skinCallback.getRenderContext().commitText(content, true);
			}
			skinCallback.getEventHandler().handleEvent(6002, content, null);
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b113");
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
		}
		PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
	}

	/**
	 * Lists activities that accept SEND of image/jpeg and matches when the lower-cased package or
	 * class name contains pkg; pkg itself is not lower-cased. For example, "com.tencent.tim"
	 * matches any package name containing that text.
	 */
	private static boolean hasShareTarget(String pkg, SkinHost skinCallback) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("image/jpeg");
		PackageManager pm = skinCallback.getRenderContext().getInputMethodService()
				.getPackageManager();
		List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
		if (!infoList.isEmpty()) {
			for (ResolveInfo info : infoList) {
				String activityName = info.activityInfo.name;
				String pkgName = info.activityInfo.packageName;
				if (pkgName.toLowerCase(Locale.CHINA).contains(pkg)
						|| activityName.toLowerCase(Locale.CHINA).contains(pkg)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Adds the current millisecond time to the type prefix, giving a distinct transaction id for
	 * each request; a null type gives the time alone.
	 */
	private static String buildTransactionId(String type) {
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return type + System.currentTimeMillis();
	}

	/**
	 * A dialog that is no longer showing is left referenced; only a showing one is dismissed and
	 * cleared.
	 */
	public static void dismissShareTip() {
		if (shareTipDialog != null && shareTipDialog.isShowing()) {
			shareTipDialog.dismiss();
			shareTipDialog = null;
		}
	}

	/**
	 * Always false below API 16. It uses the same service lookup as shareExpItem, and likewise
	 * turns the tip setting off when the helper service is found enabled.
	 */
	public static boolean isEmotionServiceEnabled() {
		boolean emotionServiceEnable = false;
		if (Build.VERSION.SDK_INT < 16) {
			return false;
		}
		boolean showWxAcceTips = SettingsManager.getInstance().isShowWeixinOneKeySendTips();
		AccessibilityManager accessibilityManager = (AccessibilityManager) QQPYInputMethodApplication.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		Iterator<AccessibilityServiceInfo> iterator = accessibilityManager.getEnabledAccessibilityServiceList(16).iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getId().equals("com.tencent.qqpinyin/.accessibility.EmotionHelperService")) {
				emotionServiceEnable = true;

				if (showWxAcceTips) {
					SettingsManager.getInstance().disableWeixinTips();
					SettingsManager.getInstance().hasPendingWrites(16);
				}
				return emotionServiceEnable;
			}
		}
		return emotionServiceEnable;
	}
}
