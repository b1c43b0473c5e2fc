/*
 * Loads easter-egg entries from an XML list on external storage in a background task, keeps them
 * in a map by key, and downloads and caches their skin, gif and image resources through
 * EasterImageLoader. Every lookup returns false or null until a load has run and the parser has
 * reported that the current time is inside its window. sendEmoji sends an item according to the
 * package of the focused editor. For the WeChat package it shares a gif or an image with the typed
 * word drawn on it, for QQ it uses a private command or a share intent, and otherwise it commits
 * plain text. init must run first because it sets host, the loader and the parser, which the other
 * methods use.
 */
package com.tencent.qqpinyin.easter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpImageUtils;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.provider.FileProviderUtils;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EasterManager {
	/**
	 * Captured from the application when the class loads; pathXmlPath below needs it during static
	 * initialisation.
	 */
	private static Context context = QQPYInputMethodApplication.getApplictionContext();

	private static EasterManager instance;

	/**
	 * Built once from the external storage root, a path held in a string resource and the file
	 * name list.xml.
	 */
	public static final String pathXmlPath = ((Environment.getExternalStorageDirectory()
			+ context.getString(R.string.sdcard_easter_path)) + File.separator + "list.xml");

	private SkinComponents host;

	private EasterXmlFileParser parser = null;
	/**
	 * Set from the parser's time-window check on every load, even when the parse gives no items,
	 * so an expired window turns all lookups off while keeping the old map.
	 */
	private boolean loaded = false;
	private EasterImageLoader resourceStore = null;
	/**
	 * Start of every rendered image file name; drawTextOverlay saves under it and sendItem and
	 * sendToEditor rebuild the same name, so all three must stay in step.
	 */
	private String keyPrefix = "drawEasterSend_";
	/**
	 * Holds nine-patch drawables keyed by resource path; it is cleared whenever a load replaces
	 * the items and by clearCache.
	 */
	private LruCache<String, Drawable> drawableCache = null;
	/**
	 * True while loadItems runs; the tasks posted by init and reload skip loading when it is set.
	 */
	private boolean loading = false;

	private Map<String, EasterItem> items = new HashMap<>();

	private EasterManager() {
		drawableCache = new LruCache<>(40960);
	}

	/**
	 * Lazy singleton created under a class lock with a second null check, so concurrent first
	 * calls build only one instance.
	 */
	public static EasterManager getInstance() {
		if (instance == null) {
			synchronized (EasterManager.class) {
				if (instance == null) {
					instance = new EasterManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Frees the loader's resources and drops cached drawables, but keeps the parsed items and the
	 * loaded flag.
	 */
	public void clearCache() {
		if (resourceStore != null) {
			resourceStore.release();
		}
		if (drawableCache != null) {
			drawableCache.clear();
		}
	}

	public EasterImageLoader getResourceStore() {
		return resourceStore;
	}

	/**
	 * Must come before reload and any send, because those dereference the loader, the parser and
	 * host set here.
	 */
	public void init(SkinComponents host) {
		this.host = host;
		resourceStore = new EasterImageLoader(EasterImageLoader.sdcardEasterCachePath);
		parser = new EasterXmlFileParser();
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				if (!loading) {
					loadItems();
				}
			}
		});
	}

	public void reload() {
		// Nothing is reloaded when the list file is missing or empty.
		if (!FileUtils.existsNonEmpty(pathXmlPath)) {
			return;
		}
		if (parser != null && pathXmlPath != null) {
			TaskExecutor.submit(new Runnable() {
				@Override
				public void run() {
					if (!loading) {
						loadItems();
					}
				}
			});
		}
	}

	/**
	 * The old items are replaced only when the window is open and the parse returned entries, so a
	 * failed or empty parse keeps the previous map.
	 */
	private void loadItems() {
		loading = true;
		Map<String, EasterItem> itemed = parser.parse(pathXmlPath);
		loaded = parser.isBetweenTime();

		if (loaded && itemed != null && itemed.size() > 0) {
			items.clear();
			items.putAll(itemed);

			if (drawableCache != null)
				drawableCache.clear();

			// The first pass records each resource that is not yet cached; skin paths are flagged
			// true so they are decoded into drawables after download, while gif and image paths
			// only need the file. Skins that are already cached are decoded straight away.
			Iterator iter = items.entrySet().iterator();

			// 待下载的资源路径 -> 下载完成后是否加载为 Drawable
			Map<String, Boolean> temped = new HashMap<String, Boolean>();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				final EasterItem item = (EasterItem) entry.getValue();

				if (item.getSkinPath() != null) {
					if (!FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getSkinPath(), null))) {
						// The first flag recorded for a path wins, and a path shared by several
						// items is downloaded once.
						if (temped.get(item.getSkinPath()) == null) {
							temped.put(item.getSkinPath(), true);
						}
					} else {
						loadDrawable(item.getSkinPath());
					}
				}

				if (item.getGifPath() != null) {
					if (!FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getGifPath(), null))) {
						if (temped.get(item.getGifPath()) == null) {
							temped.put(item.getGifPath(), false);
						}
					}
				}

				if (item.getImagePath() != null) {
					if (!FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getImagePath(), null))) {
						if (temped.get(item.getImagePath()) == null) {
							temped.put(item.getImagePath(), false);
						}
					}
				}
			}
			iter = temped.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				final String path = (String) entry.getKey();
				final Boolean visible = (Boolean) entry.getValue();

				// The file is checked again before downloading, because it may have arrived since
				// the first pass.
				if (path != null && !FileUtils.existsNonEmpty(resourceStore.resolveCachePath(path, null))) {
					resourceStore.loadBitmap(path, null, new EasterImageLoader.BitmapCallback() {
						@Override
						public void onBitmapLoaded(String loadedPath) {
							// Only paths flagged true in the first pass, which are skin paths, are
							// turned into drawables once their download finishes.
							if (visible) {
								loadDrawable(path);
							}
						}
					});
				}
			}
		}

		loading = false;
	}

	public boolean hasItem(String key) {
		if (!loaded)
			return false;
		if (key != null && items != null && items.size() > 0) {
			return items.get(key) != null;
		}
		return false;
	}

	/**
	 * Compares word with the candidate last stored by pickRandom for that key; it returns false
	 * until a pick has been made.
	 */
	public boolean matchesChosen(String key, String word) {
		if (!loaded)
			return false;
		if (word != null && items != null && items.size() > 0) {
			EasterItem item = getItem(key);
			if (item != null && item.getChosen() != null) {
				return item.getChosen().equals(word);
			}
		}
		return false;
	}

	public String pickRandomItem(String key) {
		if (!loaded)
			return null;
		if (key != null && items != null && items.size() > 0) {
			EasterItem item = items.get(key);
			if (item != null)
				return item.pickRandom();
		}
		return null;
	}

	public EasterItem getItem(String key) {
		if (!loaded)
			return null;
		if (key != null && items != null && items.size() > 0) {
			return items.get(key);
		}
		return null;
	}

	/**
	 * Returns 0, a fully transparent colour int, for null or for anything Color.parseColor
	 * rejects, such as "red-ish" or "#12".
	 */
	public static int parseColor(String color) {
		if (color == null)
			return 0;
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Gives the cached drawable if there is one, otherwise decodes the cached file. Drawables that
	 * are not bitmap-backed give null. Only nine-patch bitmaps are wrapped and cached; plain
	 * bitmaps are returned uncached and decoded again on each call. Any exception yields null.
	 */
	public Drawable loadDrawable(String path) {
		try {
			Drawable drawable = drawableCache.get(path);
			if (drawable != null)
				return drawable;

			drawable = Drawable.createFromPath(resourceStore.resolveCachePath(path, null));

			if (drawable != null) {
				if (!(drawable instanceof BitmapDrawable)) {
					return null;
				}

				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				byte[] c = bitmap.getNinePatchChunk();
				if (NinePatch.isNinePatchChunk(c)) {
					drawable = new NinePatchDrawable(context.getResources(), bitmap, c, new Rect(), null);
					drawableCache.put(path, drawable);
				}
			} else {
				return null;
			}

			return drawable;
		} catch (Exception e) {

		}
		return null;
	}

	public void scheduleRefresh() {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one. The message branch then stores arg1 as the easter version and
		// reloads items on that thread.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					int version = msg.arg1;
					SettingsManager.getInstance().setEasterVersion(version);
					SettingsManager.getInstance()
							.hasPendingWrites(16);

					// The cache directory is recreated before loading, because loadItems writes
					// downloads into it.
					resourceStore.createCacheDir();
					loadItems();
					break;
				}
				super.handleMessage(msg);
			}
		};
		TaskExecutor.submit(new GuessWordTask(context, h));
	}

	/**
	 * item may be null here, since sendEmoji calls this without an item. The text is committed
	 * with the cursor placed after it.
	 */
	private void commitText(EasterItem item, String text) {
		host.getInputController().commitText(text, 1);
		host.getMessageHandler().handleCallback(6002, text, "add");

		host.getMessageHandler().handleCallback(5034, 0, 0);
	}

	/**
	 * Sends an item into the WeChat package. When the resource is not cached yet, the text is
	 * committed as a fallback and a download starts, so a later send can share the file.
	 */
	private void sendItem(final EasterItem item, final String text) {

		if (item.getGifPath() != null) {
			String path = resourceStore.resolveCachePath(item.getGifPath(), null);
			// Takes the text after the last dot, compared case-insensitively: "anim/x.GIF" gives
			// "gif", so the file is fetched raw rather than decoded as a bitmap.
			boolean isGif = item.getGifPath().substring(item.getGifPath().lastIndexOf(".") + 1, item.getGifPath().length())
					.toLowerCase().equals("gif") ? true : false;

			if (FileUtils.existsNonEmpty(path)) {
				host.getMessageHandler().handleCallback(5034, 0, 0);
				shareEmoji(text, path, isGif);
			} else {
				commitText(item, item.getFirst() + text);

				if (isGif) {
					resourceStore.loadFile(item.getGifPath(), new EasterImageLoader.FileCallback() {
						@Override
						public void onFileLoaded(String path, String key) {
						}
					});
				} else
					resourceStore.loadBitmap(item.getGifPath(), null, new EasterImageLoader.BitmapCallback() {
						@Override
						public void onBitmapLoaded(String path) {
						}
					});
			}

		} else if (item.getImagePath() != null) {
			// With the base image missing, prepareEmojiImage can render only if the loader returns
			// a bitmap right away, so text is committed this time.
			if (!FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getImagePath(), null))) {
				prepareEmojiImage(item, text);
				String txt = stripPrefix(item, text);
				commitText(item, item.getFirst() + txt);
				return;
			} else {
				resourceStore.resolveCachePath(item.getImagePath(), null);
				StringBuilder builder = new StringBuilder();

				// Rebuilds the rendered file path as cache dir + keyPrefix + text + "_" + font
				// name + "_" + file name. For example, with text "新年快乐" and font "default" the
				// name is "drawEasterSend_新年快乐_default_" followed by the loader's file name for
				// the image.
				builder.append(resourceStore.getCacheDir());
				builder.append(this.keyPrefix);
				builder.append(text);
				builder.append("_");
				builder.append(FontManager.getInstance().getCurrentFontName());
				builder.append("_");
				builder.append(resourceStore.buildFileName(item.getImagePath(), null));

				String info = builder.toString();

				// A word and font pair that has not been rendered yet is drawn now, before the
				// share, because drawTextOverlay runs synchronously when the base bitmap is ready.
				if (!FileUtils.existsNonEmpty(info)) {
					prepareEmojiImage(item, text);
				}

				host.getMessageHandler().handleCallback(5034, 0, 0);

				shareEmoji(text, info, false);
			}
		} else {
			String txt = stripPrefix(item, text);
			commitText(item, item.getFirst() + txt);
		}
	}

	private void shareEmoji(String word, String emojiPath, boolean animated) {
		if (emojiPath == null)
			return;
		// A WeChat version code of 520 or above means the file path is committed into the editor;
		// lower versions go through the SDK share below.
		int versionCode = ExpressionInputController.getAppVersionCode(host.getContext(), "com.tencent.mm");
		boolean isSupportGif = versionCode >= 520;

		if (animated) {
			if (isSupportGif) {
				if (host != null && host.getInputController() != null) {
					host.getInputController().commitText(emojiPath, 1);
				}
			} else {
				WXEmojiObject emoji = new WXEmojiObject();
				emoji.emojiPath = emojiPath;
				WXMediaMessage msg = new WXMediaMessage(emoji);

				msg.title = "Emoji Title";
				msg.description = "Emoji Description";

				File file = new File(emojiPath);
				// The whole gif file is used as the thumbnail, with its length narrowed to int.
				int length = (int) file.length();
				msg.thumbData = ExpImageUtils.readFileRange(emojiPath, 0, length);
				ShareUtils.shareToWeixinNoListener(QQPYInputMethodApplication.getApplictionContext(), 0, msg);
			}
		} else {
			if (isSupportGif) {
				if (host != null && host.getInputController() != null) {
					host.getInputController().commitText(emojiPath, 1);
				}

			} else {
				File file = new File(emojiPath);
				if (!file.exists()) {
					ToastUtil.makeText(context, "请检查图片是否存在", 0).show();
					return;
				}

				WXImageObject imageObject = new WXImageObject();
				imageObject.setImagePath(emojiPath);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imageObject;

				msg.description = "";

				Bitmap bmp = BitmapFactory.decodeFile(emojiPath);
				// The thumbnail is half size, so a 400x300 image gives 200x150. The full bitmap is
				// recycled once it has been scaled, because only the thumbnail is kept.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
				bmp.recycle();
				msg.thumbData = ExpImageUtils.bitmapToPngBytes(thumbBmp, true);

				ShareUtils.shareToWeixinNoListener(QQPYInputMethodApplication.getApplictionContext(), 0, msg);
			}
		}
	}

	/**
	 * Sends an item into the QQ package. It mirrors sendItem but delivers through sendToQQ, and it
	 * strips a prefix already typed before committing the fallback text.
	 */
	private void sendToEditor(EasterItem item, final String text, EditorInfo info) {

		if (item.getGifPath() != null) {
			String path = resourceStore.resolveCachePath(item.getGifPath(), null);

			if (FileUtils.existsNonEmpty(path)) {
				host.getMessageHandler().handleCallback(5034, 0, 0);
				sendToQQ(item, text, path, info);
			} else {
				String txt = stripPrefix(item, text);
				commitText(item, item.getFirst() + txt);

				if (item.getGifPath().substring(item.getGifPath().lastIndexOf(".") + 1, item.getGifPath().length())
						.toLowerCase().equals("gif")) {
					resourceStore.loadFile(item.getGifPath(), new EasterImageLoader.FileCallback() {
						@Override
						public void onFileLoaded(String path, String key) {
						}
					});
				} else
					resourceStore.loadBitmap(item.getGifPath(), null, new EasterImageLoader.BitmapCallback() {
						@Override
						public void onBitmapLoaded(String path) {
						}
					});
			}

		} else if (item.getImagePath() != null) {
			if (!FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getImagePath(), null))) {
				prepareEmojiImage(item, text);
				String txt = stripPrefix(item, text);
				commitText(item, item.getFirst() + txt);

				return;
			} else {
				resourceStore.resolveCachePath(item.getImagePath(), null);
				StringBuilder builder = new StringBuilder();

				builder.append(resourceStore.getCacheDir());
				builder.append(this.keyPrefix);
				builder.append(text);
				builder.append("_");
				builder.append(FontManager.getInstance().getCurrentFontName());
				builder.append("_");
				builder.append(resourceStore.buildFileName(item.getImagePath(), null));

				String info2 = builder.toString();

				if (!FileUtils.existsNonEmpty(info2))
					prepareEmojiImage(item, text);

				host.getMessageHandler().handleCallback(5034, 0, 0);
				sendToQQ(item, text, info2, info);
			}
		} else {
			String txt = stripPrefix(item, text);
			commitText(item, item.getFirst() + txt);
		}
	}

	private void sendToQQ(EasterItem item, String text, String expPath, EditorInfo info) {
		// Returns without doing anything when the path, the text or the editor info is null, so
		// nothing is committed in that case.
		if (expPath == null || text == null || info == null)
			return;
		int versionCode = ExpressionInputController.getAppVersionCode(context, "com.tencent.mobileqq");

		// The private command route needs a QQ version code of at least 270 and the editor extras
		// key SOGOU_EXPRESSION set to 1. Otherwise a share intent is used when a matching handler
		// exists, and plain text is committed as a last resort.
		if (versionCode >= 270 && info.extras != null && info.extras.getInt("SOGOU_EXPRESSION") == 1) {
			// 标准输入（qq表情+外部表情）
			// 表情分享到QQ（使用私有命令分享表情）
			sendPrivateCommand(0, "", expPath);
		} else if (isAppInstalled("com.tencent.mobileqq")) {
			Intent it = new Intent();
			it.setPackage("com.tencent.mobileqq");
			it.setAction(Intent.ACTION_SEND);
			it.setType("image/jpeg");
			it.putExtra("android.intent.extra.TEXT", text);

			host.getContext();
			File file1 = new File(expPath);
			// The read grant lets QQ open the FileProvider content URI. FLAG_ACTIVITY_NEW_TASK is
			// required because the activity is started from the input service and not from an
			// activity.
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			it.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getUriForFile(context, file1));

			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			host.getInputController().getInputService().startActivity(it);
		} else {
			commitText(item, item.getFirst() + text);
		}
	}

	/**
	 * Looks for any activity that handles ACTION_SEND for image/jpeg whose lowercased package or
	 * activity name contains uri. uri itself is not lowercased, so callers pass it in lower case.
	 */
	private boolean isAppInstalled(String uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		List<ResolveInfo> resInfos = InstalledAppListMonitor.queryIntentActivities(host.getInputController().getInputService().getPackageManager(),
				intent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String pkgName = resInfo.activityInfo.packageName;

				if (!pkgName.toLowerCase().contains(uri) && !resInfo.activityInfo.name.toLowerCase().contains(uri)) {
					continue;
				}

				return true;
			}
		}
		return false;
	}

	public void sendEmoji(String key, String text) {
		EasterItem item = getItem(key);
		// Before a load completes getItem returns null, so the text is committed unchanged; items
		// with neither gif nor image get their first part put in front of the text.
		if (item == null || (item.getGifPath() == null && item.getImagePath() == null)) {
			commitText(item, (item == null ? "" : item.getFirst()) + text);
			return;
		}

		EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
		// A missing EditorInfo counts as an empty package and falls through to the plain text
		// branch.
		String pkgName = (editorInfo == null) ? "" : editorInfo.packageName;

		if ("com.tencent.mm".equals(pkgName)) {
			sendItem(item, text);
		} else if ("com.tencent.mobileqq".equals(pkgName)) {
			sendToEditor(item, text, editorInfo);
		} else {
			String txt = stripPrefix(item, text);
			commitText(item, item.getFirst() + txt);
		}

		// Logged only for items that have a gif or image, after they have been routed.
		PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b127");
	}

	// 光标前的文字已是前缀时，去掉 text 开头的前缀
	private String stripPrefix(EasterItem item, String text) {
		// Reads as many characters before the cursor as the prefix has. If they match the start of
		// text, that part is dropped so it is not typed twice: with a two-character prefix, text
		// "ABcd" and "AB" before the cursor, the result is "cd".
		String content = host.getInputController().getTextBeforeCursorOrEmpty(item.getPrefix().length());
		if (content != null && text != null && text.length() >= item.getPrefix().length()) {
			String prefix = text.substring(0, item.getPrefix().length());
			if (content.equals(prefix)) {
				String txt = text.substring(item.getPrefix().length());
				return txt;
			}
		}

		return text;
	}

	/**
	 * Its only caller passes 0 and "", so the path branch is taken. It sends the file path under
	 * the key QQINPUT_EXP_PATH, wrapped in a batch edit, and exceptions are printed and swallowed.
	 */
	private void sendPrivateCommand(int expressionPackageID, String eid, String expPath) {
		if (host == null)
			return;

		InputConnection ic = host.getInputController().getInputConnection();
		Bundle params = new Bundle();

		String expressionId = eid;

		int tag = expressionPackageID;
		try {

			if (tag != 0 && !expressionId.equals("")) {
				params.putInt("PACKAGE_ID", tag); // expressionPackageID
				params.putString("EXP_ID", expressionId); // expressionId

				ic.beginBatchEdit();
				ic.performPrivateCommand("com.tencent.qqpinyin.qqexp", params); // 提交私有命令
				ic.endBatchEdit();
			} else {
				params.putString("QQINPUT_EXP_PATH", expPath); // 外部表情没有expressionPackageID
																// 以及expressionId

				ic.beginBatchEdit();
				ic.performPrivateCommand("com.tencent.qqpinyin.expression", params); // 提交分享图片外部表情
				ic.endBatchEdit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void prepareEmojiImage(EasterItem item, final String text) {
		// The callback does nothing, so a bitmap that arrives later is not rendered here; a later
		// send renders it when it finds the rendered file missing.
		Bitmap bitmap = resourceStore.loadBitmap(item.getImagePath(), null, new EasterImageLoader.BitmapCallback() {
			@Override
			public void onBitmapLoaded(String path) {
			}
		});
		if (bitmap != null && bitmap.isRecycled() == false)
			drawTextOverlay(bitmap, item, text);
	}

	// 在图片上分两列绘制文字，并保存到缓存目录
	private void drawTextOverlay(Bitmap bitmap, EasterItem item, String word) {
		if (word == null)
			return;

		if (bitmap == null || bitmap.isRecycled())
			return;

		if (word.length() < 1)
			return;

		int oW = bitmap.getWidth();
		int oH = bitmap.getHeight();
		Bitmap op = Bitmap.createBitmap(oW, oH, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(op);
		Paint p = new Paint();
		p.setAntiAlias(true); // 设置抗锯齿
		p.setStyle(Paint.Style.FILL);

		c.drawBitmap(bitmap, new Matrix(), p);

		p.setColor(parseColor(item.getColor()));// 设置颜色
		p.setTypeface(FontManager.getInstance().getTypeface());

		// Text size scales with image width, oW / 4.6, so a 460-pixel-wide image asks for size 100
		// before dpToPx.
		p.setTextSize(ToolboardManager.dpToPx(0, oW / 4.6f));

		// The width of one CJK character is used as the row step for both columns.
		float heightA = p.measureText("羊");

		p.setTextAlign(Paint.Align.LEFT); // 左对齐
		float left = 0;

		// oH / 2 is integer division, and 1.4 steps are added because drawText places text by its
		// baseline. For example, with oH 200, a word of 4 characters and a step of 40, top is 100
		// - 40 + 56 = 116.
		float top = oH / 2 - word.length() * heightA / 4;
		top += 1.4f * heightA;

		// The left column holds indices 0..length/2-1 at 0.2 of the width, and the right column
		// starts at length/2+1 at 0.57 of the width. For a five-character word that puts 0 and 1
		// on the left and 3 and 4 on the right, and index 2 is not drawn.
		for (int i = 0; i < word.length() / 2; i++) {
			float x = left + 0.2f * oW;
			float y = (int) (i * heightA) + top;
			c.drawText("" + word.charAt(i), x, y, p);
		}

		for (int i = word.length() / 2 + 1; i < word.length(); i++) {
			float x = left + 0.57f * oW;
			float y = (int) ((i - word.length() / 2 - 1) * heightA) + top;
			c.drawText("" + word.charAt(i), x, y, p);
		}

		c.save();
		c.restore();

		// This name has no directory part and must equal what sendItem and sendToEditor append
		// after getCacheDir().
		StringBuilder builder = new StringBuilder();

		builder.append(this.keyPrefix);
		builder.append(word);
		builder.append("_");
		builder.append(FontManager.getInstance().getCurrentFontName());
		builder.append("_");
		builder.append(resourceStore.buildFileName(item.getImagePath(), null));

		String info = builder.toString();

		Bitmap.CompressFormat fomat = getCompressFormat(item);
		// The quality value 50 only affects JPEG; Bitmap.compress ignores it for PNG.
		resourceStore.saveBitmap(op, info, fomat, 50);

		op.recycle();
	}

	private Bitmap.CompressFormat getCompressFormat(EasterItem item) {
		Bitmap.CompressFormat fomat = Bitmap.CompressFormat.PNG;
		if (item != null && item.getImagePath() != null) {
			// Only a ".jpg" extension, compared case-insensitively, selects JPEG; "x.jpeg" and
			// every other extension are saved as PNG.
			String extension = item.getImagePath().substring(item.getImagePath().lastIndexOf("."));
			extension = extension.toLowerCase();
			if (".jpg".equals(extension))
				fomat = Bitmap.CompressFormat.JPEG;
		}
		return fomat;
	}

	/**
	 * Starts downloads for an item's skin, image and gif when they are not cached yet, so a later
	 * send finds them. A gif whose extension is "gif" is fetched as a raw file, and any other
	 * extension goes through bitmap loading.
	 */
	public void prefetch(IQSCtrl qsCtrl, String key, String word) {
		EasterItem item = getItem(key);
		if (item == null)
			return;

		if (item.getSkinPath() != null && !FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getSkinPath(), null))) {
			resourceStore.loadBitmap(item.getSkinPath(), null, new EasterImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(String path) {
				}
			});
		}

		if (item.getImagePath() != null && !FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getImagePath(), null))) {
			resourceStore.loadBitmap(item.getImagePath(), null, new EasterImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(String path) {
				}
			});
		}

		if (item.getGifPath() != null && !FileUtils.existsNonEmpty(resourceStore.resolveCachePath(item.getGifPath(), null))) {
			if (item.getGifPath().substring(item.getGifPath().lastIndexOf(".") + 1, item.getGifPath().length()).toLowerCase()
					.equals("gif")) {
				resourceStore.loadFile(item.getGifPath(), new EasterImageLoader.FileCallback() {
					@Override
					public void onFileLoaded(String path, String key) {
					}
				});
			} else {
				resourceStore.loadBitmap(item.getGifPath(), null, new EasterImageLoader.BitmapCallback() {
					@Override
					public void onBitmapLoaded(String path) {
					}
				});
			}
		}
	}

}
