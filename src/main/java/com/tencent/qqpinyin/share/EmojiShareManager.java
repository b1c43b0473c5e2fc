/*
 * Keeps a single shared table of image emoji read from a list file on external storage, keyed by
 * skin name, and sends those images into the current editor. init stores the host, creates the
 * image loader and the config parser, and queues a background parse. prepareEmojiFiles and the
 * shareEmoji message handler repeat that parse, which also queues downloads of any missing images.
 * The lookup methods answer only while configReady holds. shareEmojiTo chooses, by the editor's
 * package, between sending a cached image, rendering the title onto a base image, or committing
 * plain text. init must run before any sharing or preload call, because those use loader, host and
 * emojiConfig without null checks.
 */
package com.tencent.qqpinyin.share;

import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.easter.GuessWordTask;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpFileUtil;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

public class EmojiShareManager
{
	/**
	 * Parsed entries keyed by skin name. A parse replaces them only when it is active and yields
	 * at least one entry, so an empty parse leaves the old entries in place.
	 */
	private Map<String, SkinInfo> emojiMap = null;

	private static EmojiShareManager instance = null;

	/**
	 * Static and read while the class loads, because EASTER_LIST_PATH below is built from it at
	 * that point.
	 */
	private static Context appContext = QQPYInputMethodApplication.getContext();
	private ActivityConfig emojiConfig = null;
	/**
	 * Copied from emojiConfig.isActive() after every parse. Each lookup method returns false or
	 * null while this is false, so nothing is offered before the first parse completes.
	 */
	private boolean configReady = false;

	/**
	 * True while a parse runs. The queued runs skip their whole parse when it is already set.
	 */
	private boolean loading = false;

	public static final String EASTER_LIST_PATH = StorageUtils.getSdcardPath() + appContext.getString(R.string.sdcard_easter_path)
			+ File.separator + "list.xml";

	private EasterImageLoader loader = null;
	private SkinHost host = null;
	/**
	 * File-name prefix for images rendered by drawTextOnImage. shareEmojiTo rebuilds the same name
	 * from it to find those renders, so both places must keep using this field.
	 */
	private String prefix = "drawEasterSend_";
	private LruCache<String, Drawable> drawableCache = null;

	private EmojiShareManager()
	{
		emojiMap = new HashMap<String, SkinInfo>();
		// The cache holds the nine-patch drawables that loadDrawable builds, keyed by the remote
		// path rather than the local file.
		drawableCache = new LruCache<String, Drawable>(40 * 1024);
	}

	/**
	 * Creates the instance lazily, checking again under the class lock. The constructor creates
	 * only empty containers, so init is still required.
	 */
	public static EmojiShareManager getInstance()
	{
		if (instance == null)
		{
			synchronized (EmojiShareManager.class)
			{
				if (instance == null)
				{
					instance = new EmojiShareManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Frees the loader's resources and drops cached drawables. The parsed map and configReady are
	 * left unchanged.
	 */
	public final void release()
	{
		if (loader != null)
		{
			loader.release();
		}
		if (drawableCache != null)
		{
			drawableCache.evictAll();
		}
	}

	public final EasterImageLoader getLoader()
	{
		return loader;
	}

	/**
	 * Each call replaces loader and emojiConfig and queues a new parse, so the prefetch always
	 * goes through the newest loader.
	 */
	public final void init(SkinHost host)
	{
		this.host = host;
		loader = new EasterImageLoader(EasterImageLoader.sdcardEasterCachePath);
		emojiConfig = new ActivityConfig();
		QTaskService.enqueue(new Runnable()
		{

			@Override
			public final void run()
			{
				if (!loading)
				{
					loading = true;
					// Parsing runs on the task queue, so emojiMap and configReady change on that
					// thread while lookups may read them from other threads.
					Map<String, SkinInfo> temp = emojiConfig.parseConfig(EASTER_LIST_PATH);
					configReady = emojiConfig.isActive();
					if (configReady)
					{
						if (temp != null && temp.size() > 0)
						{
							emojiMap.clear();
							emojiMap.putAll(temp);
							if (drawableCache != null)
							{
								drawableCache.evictAll();
							}
							// Collects the missing files, keyed by path, so a file shared by
							// several skins is downloaded only once. The Boolean says whether the
							// finished download should also become a drawable, and it is true only
							// for previews.
							Iterator<Map.Entry<String, SkinInfo>> iter = emojiMap.entrySet().iterator();
							Map<String, Boolean> waitingPath = new HashMap<String, Boolean>();
							while (iter.hasNext())
							{
								Map.Entry<String, SkinInfo> entry = iter.next();
								SkinInfo skin = entry.getValue();
								if (skin.getPreviewPath() != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPreviewPath(), null)))
									{
										// Only the first skin to reach a shared path sets its
										// flag. If one skin uses a path as a preview and another
										// as a thumbnail, the flag comes from whichever is met
										// first in HashMap order.
										if (waitingPath.get(skin.getPreviewPath()) == null)
										{
											waitingPath.put(skin.getPreviewPath(), true);
										}

									}
									else
									{
										// The preview is already on disk, so it is put into
										// drawableCache right away instead of being downloaded.
										loadDrawable(skin.getPreviewPath());
									}
								}
								if (skin.getThumbnailPath() != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getThumbnailPath(), null)))
									{
										if (waitingPath.get(skin.getThumbnailPath()) == null)
										{
											waitingPath.put(skin.getThumbnailPath(), false);
										}
									}
								}
								if (skin.getPackagePath() != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPackagePath(), null)))
									{
										if (waitingPath.get(skin.getPackagePath()) == null)
										{
											waitingPath.put(skin.getPackagePath(), false);
										}
									}
								}
							}
							for (Map.Entry<String, Boolean> path : waitingPath.entrySet())
							{
								final String path2 = path.getKey();
								final Boolean value = path.getValue();
								if (path2 != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(path2, null)))
									{
										loader.loadBitmap(path2, null, new EasterImageLoader.BitmapCallback()
										{

											@Override
											public void onBitmapLoaded(String loadedPath)
											{
												// Only preview downloads (flag true) are turned into
												// drawables; thumbnails and packages are just left
												// in the cache directory.
												if (value)
												{
													loadDrawable(path2);
												}
											}
										});
									}
								}
							}
						}
					}
					loading = false;
				}
			}
		});
	}

	/**
	 * Does the same parse and prefetch as init, but only when the list file exists and is
	 * non-empty, and only once init has created emojiConfig. It reuses the current loader.
	 */
	public final void prepareEmojiFiles()
	{
		if (FileUtils.existsNonEmpty(EASTER_LIST_PATH))
		{
			if (emojiConfig != null && EASTER_LIST_PATH != null)
			{
				QTaskService.enqueue(new Runnable()
				{

					@Override
					public final void run()
					{
						if (!loading)
						{
							loading = true;
							// The same parse-and-prefetch block appears in init, here and in the
							// shareEmoji handler, so a change to the prefetch rules has to be made
							// in all three.
							Map<String, SkinInfo> temp = emojiConfig.parseConfig(EASTER_LIST_PATH);
							configReady = emojiConfig.isActive();
							if (configReady)
							{
								if (temp != null && temp.size() > 0)
								{
									emojiMap.clear();
									emojiMap.putAll(temp);
									if (drawableCache != null)
									{
										drawableCache.evictAll();
									}
									Iterator<Map.Entry<String, SkinInfo>> iter = emojiMap.entrySet().iterator();
									Map<String, Boolean> waitingPath = new HashMap<String, Boolean>();
									while (iter.hasNext())
									{
										Map.Entry<String, SkinInfo> entry = iter.next();
										SkinInfo skin = entry.getValue();
										if (skin.getPreviewPath() != null)
										{
											if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPreviewPath(), null)))
											{
												if (waitingPath.get(skin.getPreviewPath()) == null)
												{
													waitingPath.put(skin.getPreviewPath(), true);
												}

											}
											else
											{
												loadDrawable(skin.getPreviewPath());
											}
										}
										if (skin.getThumbnailPath() != null)
										{
											if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getThumbnailPath(), null)))
											{
												if (waitingPath.get(skin.getThumbnailPath()) == null)
												{
													waitingPath.put(skin.getThumbnailPath(), false);
												}
											}
										}
										if (skin.getPackagePath() != null)
										{
											if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPackagePath(), null)))
											{
												if (waitingPath.get(skin.getPackagePath()) == null)
												{
													waitingPath.put(skin.getPackagePath(), false);
												}
											}
										}
									}
									for (Map.Entry<String, Boolean> path : waitingPath.entrySet())
									{
										final String path2 = path.getKey();
										final Boolean value = path.getValue();
										if (path2 != null)
										{
											if (!FileUtils.existsNonEmpty(loader.resolveCachePath(path2, null)))
											{
												loader.loadBitmap(path2, null, new EasterImageLoader.BitmapCallback()
												{

													@Override
													public void onBitmapLoaded(String loadedPath)
													{
														if (value)
														{
															loadDrawable(path2);
														}
													}
												});
											}
										}
									}
								}
							}
							loading = false;
						}
					}
				});
			}
		}

	}

	/**
	 * True only when the config is active, the name is non-null and the map holds an entry for it.
	 */
	public final boolean hasEmoji(String skinName)
	{
		if (!configReady)
		{
			return false;
		}
		if (skinName != null)
		{
			if (emojiMap != null && emojiMap.size() > 0)
			{

				SkinInfo skin = emojiMap.get(skinName);
				if (skin != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the skin through getEmojiInfo and compares its getSelectedPath() value with word,
	 * case-sensitively. A null word, a missing skin or a null value gives false.
	 */
	public final boolean hasMatchingTag(String skinName, String word)
	{
		if (!configReady)
		{
			return false;
		}
		if (word != null)
		{
			if (emojiMap != null && emojiMap.size() > 0)
			{
				SkinInfo skin = getEmojiInfo(skinName);
				if (skin != null)
				{
					String tag = skin.getSelectedPath();
					if (tag != null)
					{
						return tag.equals(word);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the matching skin's pickRandomPath() value. It returns null when the config is
	 * inactive, the name is null or no entry exists.
	 */
	public final String getDescription(String skinName)
	{
		if (!configReady)
		{
			return null;
		}
		if (skinName != null)
		{
			if (emojiMap != null && emojiMap.size() > 0)
			{
				SkinInfo skin = emojiMap.get(skinName);
				if (skin != null)
				{
					String desc = skin.pickRandomPath();
					return desc;
				}
			}
		}
		return null;
	}

	/**
	 * The lookup behind the sharing and preload paths. It returns null when the config is
	 * inactive, the name is null, the map is empty or the name is absent.
	 */
	public final SkinInfo getEmojiInfo(String skinName)
	{
		if (!configReady)
		{
			return null;
		}
		if (skinName != null)
		{
			if (emojiMap != null && emojiMap.size() > 0)
			{
				SkinInfo skin = emojiMap.get(skinName);
				return skin;
			}
		}
		return null;
	}

	/**
	 * Any failure yields transparent. For example, "#FF0000" gives 0xFFFF0000, while null or "abc"
	 * (which Color.parseColor rejects) gives Color.TRANSPARENT.
	 */
	public static int parseColor(String colorString)
	{
		int color = Color.TRANSPARENT;
		try
		{
			if (colorString != null)
			{
				color = Color.parseColor(colorString);
			}
		}
		catch (Exception e)
		{

		}
		return color;
	}

	/**
	 * Returns a cached drawable if there is one. Otherwise it decodes the locally cached file. A
	 * nine-patch bitmap is wrapped and cached, a plain bitmap is returned without caching, and any
	 * other drawable type or any exception gives null.
	 */
	public final Drawable loadDrawable(String path)
	{
		Drawable drawable = null;
		try
		{
			drawable = drawableCache.get(path);
			if (drawable == null)
			{
				drawable = Drawable.createFromPath(loader.resolveCachePath(path, null));
				if (drawable != null)
				{
					if (drawable instanceof BitmapDrawable)
					{
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						byte[] chunk = bitmap.getNinePatchChunk();
						// Only nine-patch results enter drawableCache, so plain bitmaps are
						// decoded again on every call.
						if (NinePatch.isNinePatchChunk(chunk))
						{
							drawable = new NinePatchDrawable(appContext.getResources(),
									bitmap, chunk, new Rect(), null);
							drawableCache.put(path, drawable);
						}
					}
					else
					{
						drawable = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			drawable = null;
		}
		return drawable;
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
	 * Looper thread. The reparse in handleMessage then runs on that thread, not on the task queue.
	 */
	public final void shareEmoji()
	{

		final Handler handler = new Handler()
		{
			public void handleMessage(final Message msg)
			{
				switch (msg.what)
				{
				// Message 0 from GuessWordTask carries a version in arg1. The version is saved to
				// settings before the list file is read again.
				case 0:
					int version2 = msg.arg1;
					SettingsManager.getInstance().setEasterVersion(version2);
					SettingsManager.getInstance().hasPendingWrites(16);
					// Makes sure the loader's cache directory exists before the prefetch below
					// queues downloads into it.
					loader.createCacheDir();
					// Unlike the queued runs, this path does not test loading first. It only sets
					// the flag around its own parse.
					loading = true;
					Map<String, SkinInfo> temp = emojiConfig.parseConfig(EASTER_LIST_PATH);
					configReady = emojiConfig.isActive();
					if (configReady)
					{
						if (temp != null && temp.size() > 0)
						{
							emojiMap.clear();
							emojiMap.putAll(temp);
							if (drawableCache != null)
							{
								drawableCache.evictAll();
							}
							Iterator<Map.Entry<String, SkinInfo>> iter = emojiMap.entrySet().iterator();
							Map<String, Boolean> waitingPath = new HashMap<String, Boolean>();
							while (iter.hasNext())
							{
								Map.Entry<String, SkinInfo> entry = iter.next();
								SkinInfo skin = entry.getValue();
								if (skin.getPreviewPath() != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPreviewPath(), null)))
									{
										if (waitingPath.get(skin.getPreviewPath()) == null)
										{
											waitingPath.put(skin.getPreviewPath(), true);
										}

									}
									else
									{
										loadDrawable(skin.getPreviewPath());
									}
								}
								if (skin.getThumbnailPath() != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getThumbnailPath(), null)))
									{
										if (waitingPath.get(skin.getThumbnailPath()) == null)
										{
											waitingPath.put(skin.getThumbnailPath(), false);
										}
									}
								}
								if (skin.getPackagePath() != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPackagePath(), null)))
									{
										if (waitingPath.get(skin.getPackagePath()) == null)
										{
											waitingPath.put(skin.getPackagePath(), false);
										}
									}
								}
							}
							for (Map.Entry<String, Boolean> path : waitingPath.entrySet())
							{
								final String path2 = path.getKey();
								final Boolean value = path.getValue();
								if (path2 != null)
								{
									if (!FileUtils.existsNonEmpty(loader.resolveCachePath(path2, null)))
									{
										loader.loadBitmap(path2, null, new EasterImageLoader.BitmapCallback()
										{

											@Override
											public final void onBitmapLoaded(String loadedPath)
											{
												if (value)
												{
													loadDrawable(path2);
												}
											}
										});
									}
								}
							}
						}
					}
					loading = false;
					break;
				}
				super.handleMessage(msg);
			}
		};
		QTaskService.enqueue(new GuessWordTask(appContext, handler));
	}

	/**
	 * Commits the string into the editor through the render context, then sends two control
	 * messages to the event handler. The first message carries the same string with "add".
	 */
	private void sendPath(String path)
	{
		host.getRenderContext().commitText(path);
		host.getEventHandler().handleCtrlMessage(6002, path, "add");
		host.getEventHandler().handleCtrlMessage(5034, 0, 0);
	}

	/**
	 * With a newer com.tencent.mm install (at least 520 for GIFs, at least 440 otherwise) the file
	 * path is just committed as text. Older installs get a SendMessageToWX request aimed at a chat
	 * session.
	 */
	@SuppressWarnings("deprecation")
	private void shareImageToWx(String path, boolean isGif)
	{
		if (path != null)
		{
			IWXAPI wxApi = host.getExpressionManager().getWxApi();
			int wxVersion = ExpressionInputController.getAppVersionCode(appContext, "com.tencent.mm");
			if (isGif)
			{
				if (wxVersion >= 520)
				{
					if (host != null && host.getRenderContext() != null)
					{
						host.getRenderContext().commitText(path);
					}
				}
				else
				{
					WXEmojiObject emoji = new WXEmojiObject();
					emoji.emojiPath = path;

					WXMediaMessage msg = new WXMediaMessage(emoji);
					msg.title = "Emoji Title";
					msg.description = "Emoji Description";

					File file = new File(path);
					// The whole file is read as thumbData, so a GIF's full bytes become its
					// thumbnail.
					msg.thumbData = ExpFileUtil.readFileBytes(path, (int) file.length());

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("emoji");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					wxApi.sendReq(req);
				}

			}
			else
			{
				if (wxVersion >= 440)
				{
					if (host != null && host.getRenderContext() != null)
					{
						host.getRenderContext().commitText(path);
					}
				}
				else
				{
					File file = new File(path);
					// A missing file shows a toast and sends nothing.
					if (!file.exists())
					{
						Toast.makeText(appContext, "请检查图片是否存在", 100).show();
						return;
					}
					WXImageObject image = new WXImageObject();
					image.setImagePath(path);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = image;
					msg.description = "";
					Bitmap img = BitmapFactory.decodeFile(path);
					// The thumbnail is half size with integer division, so 401×300 becomes
					// 200×150. The decoded original is recycled, and the scaled copy is encoded to
					// PNG bytes for thumbData.
					Bitmap scaled = Bitmap.createScaledBitmap(img, img.getWidth() / 2,
							img.getHeight() / 2, true);
					img.recycle();
					msg.thumbData = ExpFileUtil.toPngBytes(scaled);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					if (wxApi != null)
					{
						wxApi.sendReq(req);
					}
				}
			}
		}
	}

	/**
	 * Tags the request with the type followed by the current millisecond count. A null type gives
	 * the digits alone.
	 */
	private static String buildTransaction(final String type)
	{
		return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis());
	}

	/**
	 * Returns without doing anything when path, title or info is null. Otherwise it picks one of
	 * three routes: a private IME command, an ACTION_SEND intent to com.tencent.mobileqq, or a
	 * text commit.
	 */
	private void commitExpression(SkinInfo skin, String title, final String path, EditorInfo info)
	{
		if (path == null || title == null)
		{
			return;
		}
		if (info == null)
		{
			return;
		}
		boolean forPrivate = false;
		int qqversionCode = ExpressionInputController.getAppVersionCode(appContext,
				"com.tencent.mobileqq");
		// Bundle.getInt returns 0 for a missing key, so only an explicit 1 from a new enough
		// com.tencent.mobileqq enables the private-command route.
		if (qqversionCode >= 270 && info.extras != null)
		{
			int hasSogouFace = info.extras.getInt("SOGOU_EXPRESSION");
			if (hasSogouFace == 1)
			{
				forPrivate = true;
			}
		}
		if (forPrivate)
		{
			if (host != null)
			{
				InputConnection ic = host.getRenderContext().getInputConnection();
				Bundle data = new Bundle();
				try
				{
					data.putString("QQINPUT_EXP_PATH", path);
					// The private command is wrapped in a batch edit. An exception is printed and
					// dropped, and no other route is tried.
					ic.beginBatchEdit();
					ic.performPrivateCommand("com.tencent.qqpinyin.expression", data);
					ic.endBatchEdit();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if (isAppInstalled("com.tencent.mobileqq"))
			{
				Intent intent = new Intent();
				intent.setPackage("com.tencent.mobileqq");
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_TEXT, title);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				host.getRenderContext().getContext().startActivity(intent);
			}
			else
			{
				// When no matching share target exists, the skin's data path plus the title is
				// committed as text.
				sendPath(skin.getDataPath() + title);
			}
		}
	}

	/**
	 * Checks for an activity that accepts an image/jpeg ACTION_SEND, not for installation as such.
	 * The test is a substring match against the lowercased package and class names, so appName
	 * must be lowercase to match.
	 */
	private boolean isAppInstalled(String appName)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		PackageManager pManager = host.getRenderContext().getContext().getPackageManager();
		List<ResolveInfo> apps = pManager.queryIntentActivities(intent, 0);
		if (!apps.isEmpty())
		{
			for (final ResolveInfo info : apps)
			{
				if (info.activityInfo.packageName.toLowerCase().contains(appName)
						|| info.activityInfo.name.toLowerCase().contains(appName))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * When there is no skin, or the skin has neither a thumbnail nor a package image, text is
	 * sent. Otherwise the editor's package picks the com.tencent.mm branch, the
	 * com.tencent.mobileqq branch, or a plain-text branch for everything else.
	 */
	public final void shareEmojiTo(String skinName, String title)
	{
		SkinInfo skin = getEmojiInfo(skinName);
		if (skin == null || (skin.getThumbnailPath() == null && skin.getPackagePath() == null))
		{
			// A null skin contributes an empty data path, so only the title is committed.
			sendPath((skin == null ? "" : skin.getDataPath()) + title);
		}
		else
		{
			// A null EditorInfo becomes an empty package name, which falls through to the
			// plain-text branch.
			EditorInfo info = ExpressionInputController.getEditorInfo();
			String pkg;
			if (info == null)
			{
				pkg = "";
			}
			else
			{
				pkg = info.packageName;
			}
			if ("com.tencent.mm".equals(pkg))
			{
				if (skin.getThumbnailPath() != null)
				{
					String path = loader.resolveCachePath(skin.getThumbnailPath(), null);
					// The extension after the last dot is lowercased and compared, so "x/a.GIF" is
					// a GIF. A path with no dot compares the whole string.
					boolean isGif = skin
							.getThumbnailPath()
							.substring(
									skin.getThumbnailPath().lastIndexOf(".") + 1,
									skin.getThumbnailPath().length()).toLowerCase().equals("gif");
					if (FileUtils.existsNonEmpty(path))
					{
						host.getEventHandler().handleCtrlMessage(5034, 0, 0);
						shareImageToWx(path, isGif);
					}
					else
					{
						// When the thumbnail is not yet cached, text is sent now and a download
						// starts, so a later share finds the file. GIFs are fetched as raw files
						// and other images through loadBitmap.
						sendPath(skin.getDataPath() + title);
						if (isGif)
						{
							loader.loadFile(skin.getThumbnailPath(),
									new EasterImageLoader.FileCallback()
									{
										@Override
										public void onFileLoaded(String loadedPath, String url)
										{
										}
									});
						}
						else
						{
							loader.loadBitmap(skin.getThumbnailPath(), null,
									new EasterImageLoader.BitmapCallback()
									{
										@Override
										public final void onBitmapLoaded(String loadedPath)
										{

										}
									});
						}
					}
				}
				else
				{
					if (skin.getPackagePath() != null)
					{
						if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPackagePath(), null)))
						{
							// The base image is not cached yet. drawTextOnImage is still attempted
							// (it returns early if loadBitmap gives no bitmap), and text is sent
							// in place of an image.
							drawTextOnImage(skin, title);
							String prefix = stripPrefix(skin, title);
							sendPath(skin.getDataPath() + prefix);
						}
						else
						{
							loader.resolveCachePath(skin.getPackagePath(), null);
							// Must equal the cache directory plus the name drawTextOnImage saves
							// under. For title "ab", font name F and file name N that name is
							// "drawEasterSend_ab_F_N", so a font change renders a new file.
							String dstPath = loader.getCacheDir() + prefix
									+ title
									+ "_"
									+ FontManager.getInstance().getCurrentFontName()
									+ "_" + loader.buildFileName(skin.getPackagePath(), null);
							// Rendering happens only when that exact file is missing, so each
							// title-and-font pair is drawn once.
							if (!FileUtils.existsNonEmpty(dstPath))
							{
								drawTextOnImage(skin, title);
							}
							host.getEventHandler().handleCtrlMessage(5034, 0, 0);
							shareImageToWx(dstPath, false);
						}
					}
					else
					{
						String prefix = stripPrefix(skin, title);
						sendPath(skin.getDataPath() + prefix);
					}
				}
			}
			else if ("com.tencent.mobileqq".equals(pkg))
			{
				// Same structure as the com.tencent.mm branch, but cached files go to
				// commitExpression and the text fallback strips the already-typed prefix.
				if (skin.getThumbnailPath() != null)
				{
					String path = loader.resolveCachePath(skin.getThumbnailPath(), null);
					if (FileUtils.existsNonEmpty(path))
					{
						host.getEventHandler().handleCtrlMessage(5034, 0, 0);
						commitExpression(skin, title, path, info);
					}
					else
					{
						String prefix = stripPrefix(skin, title);
						sendPath(skin.getDataPath() + prefix);

						boolean isGif = skin
								.getThumbnailPath()
								.substring(
										skin.getThumbnailPath().lastIndexOf(".") + 1,
										skin.getThumbnailPath().length()).toLowerCase()
								.equals("gif");
						if (isGif)
						{
							loader.loadFile(skin.getThumbnailPath(),
									new EasterImageLoader.FileCallback()
									{
										@Override
										public void onFileLoaded(String loadedPath, String url)
										{
										}
									});
						}
						else
						{
							loader.loadBitmap(skin.getThumbnailPath(), null,
									new EasterImageLoader.BitmapCallback()
									{
										@Override
										public final void onBitmapLoaded(String loadedPath)
										{

										}
									});
						}
					}
				}
				else
				{
					if (skin.getPackagePath() != null)
					{
						if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPackagePath(), null)))
						{
							drawTextOnImage(skin, title);
							String prefix = stripPrefix(skin, title);
							sendPath(skin.getDataPath() + prefix);
						}
						else
						{
							loader.resolveCachePath(skin.getPackagePath(), null);
							String dstPath = loader.getCacheDir() + prefix
									+ title
									+ "_"
									+ FontManager.getInstance().getCurrentFontName()
									+ "_" + loader.buildFileName(skin.getPackagePath(), null);
							if (!FileUtils.existsNonEmpty(dstPath))
							{

								drawTextOnImage(skin, title);
							}
							host.getEventHandler().handleCtrlMessage(5034, 0, 0);
							commitExpression(skin, title, dstPath, info);
						}
					}
					else
					{
						String prefix = stripPrefix(skin, title);
						sendPath(skin.getDataPath() + prefix);
					}
				}
			}
			else
			{
				// Every other editor gets text only, with the already-typed prefix removed.
				String prefix = stripPrefix(skin, title);
				sendPath(skin.getDataPath() + prefix);
			}
			// Logged for every share that found a skin with a thumbnail or package path, whichever
			// route it then took.
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b127");
		}

	}

	/**
	 * Reads as many characters before the cursor as the skin name has, and drops them from the
	 * title when they match the title's start. With name length 2, title "abcd" and "ab" before
	 * the cursor, it returns "cd", so the committed text completes the title without repeating it.
	 */
	private String stripPrefix(SkinInfo skin, String title)
	{
		String currentPrefix = host.getRenderContext().getTextBeforeCursor(
				skin.getSkinName().length());
		if (currentPrefix != null && title != null
				&& title.length() >= skin.getSkinName().length()
				&& currentPrefix.equals(title.substring(0, skin.getSkinName().length())))
		{
			return title.substring(skin.getSkinName().length());
		}
		else
		{
			return title;
		}
	}

	/**
	 * Draws the title in two columns onto a copy of the package image and saves the copy under the
	 * name that shareEmojiTo looks for. It returns early when no usable bitmap or no title is
	 * available.
	 */
	private void drawTextOnImage(SkinInfo skin, String title)
	{
		Bitmap bitmapFrom = loader.loadBitmap(skin.getPackagePath(), null, new EasterImageLoader.BitmapCallback()
		{
			@Override
			public final void onBitmapLoaded(String loadedPath)
			{

			}
		});
		if (bitmapFrom == null || bitmapFrom.isRecycled())
		{
			return;
		}
		// After the check above, only the empty or null title test adds anything here.
		if (title == null || bitmapFrom == null || bitmapFrom.isRecycled() || title.length() <= 0)
		{
			return;
		}
		int width = bitmapFrom.getWidth();
		int height = bitmapFrom.getHeight();
		Bitmap clone = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(clone);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		c.drawBitmap(bitmapFrom, new Matrix(), p);
		// Text colour comes from the skin's getQisPath() string via parseColor, so an unparseable
		// value gives invisible text.
		p.setColor(parseColor(skin.getQisPath()));
		p.setTypeface(FontManager.getInstance().getTypeface());
		// The size is a fraction of the bitmap width, then converted from dp. A 230-pixel-wide
		// image gives 50 before dpToPx.
		float fontSize = width / 4.6f;
		fontSize = BoardManager.dpToPx(fontSize);
		p.setTextSize(fontSize);
		// The width of one full-width glyph serves as the vertical step between characters.
		float dx = p.measureText("羊");
		p.setTextAlign(Paint.Align.LEFT);

		// Roughly centres the column. With height 200, a four-character title and dx 40: 100 − 40
		// + 56 = 116. height/2 uses integer division.
		float top = height / 2 - (float) title.length() * (dx / 4);
		top += dx * 1.4f;
		// The title is drawn in two vertical columns; the middle character is skipped
		for (int idx = 0; idx < title.length() / 2; idx++)
		{
			String text = "" + title.charAt(idx);
			// The first column sits at 20% of the width, and each character moves down one step,
			// truncated to whole pixels.
			c.drawText(text, 0 + width * 0.20f, top + (int) (idx * dx), p);
		}
		// For a five-character title, len/2 is 2: characters 0 and 1 go in the first column, and 3
		// and 4 in the second at 57% of the width, starting at the same top.
		for (int idx = title.length() / 2 + 1; idx < title.length(); idx++)
		{
			String text = "" + title.charAt(idx);
			c.drawText(text, 0 + width * 0.57f,
					top + (int) ((idx - title.length() / 2 - 1) * dx), p);
		}
		c.save(Canvas.ALL_SAVE_FLAG);
		c.restore();
		String needToDraw = prefix + title + "_"
				+ FontManager.getInstance().getCurrentFontName()
				+ "_" + loader.buildFileName(skin.getPackagePath(), null);
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		if (skin != null && skin.getPackagePath() != null)
		{
			// The format is chosen by the package path's extension. Only ".jpg" (any case) gives
			// JPEG; every other extension, including ".jpeg", stays PNG.
			String ext = skin.getPackagePath().substring(skin.getPackagePath().lastIndexOf("."))
					.toLowerCase();
			if (".jpg".equals(ext))
			{
				format = Bitmap.CompressFormat.JPEG;
			}
		}
		// Saved at quality 100, then the rendered copy is recycled because only the saved file is
		// used afterwards.
		loader.saveBitmap(clone, needToDraw, format, 100);
		clone.recycle();
	}

	/**
	 * Starts downloads for whichever of the preview, package and thumbnail files are not cached.
	 * It does nothing for an unknown skin or an inactive config. The callbacks are empty, so only
	 * the files on disk matter.
	 */
	public final void preloadImages(String skinName)
	{
		SkinInfo skin = getEmojiInfo(skinName);
		if (skin == null)
		{
			return;
		}
		if (skin.getPreviewPath() != null)
		{
			if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPreviewPath(), null)))
			{
				loader.loadBitmap(skin.getPreviewPath(), null, new EasterImageLoader.BitmapCallback()
				{
					@Override
					public final void onBitmapLoaded(String loadedPath)
					{

					}
				});
			}
		}
		if (skin.getPackagePath() != null)
		{
			if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getPackagePath(), null)))
			{
				loader.loadBitmap(skin.getPackagePath(), null, new EasterImageLoader.BitmapCallback()
				{
					@Override
					public final void onBitmapLoaded(String loadedPath)
					{

					}
				});
			}
		}
		if (skin.getThumbnailPath() != null)
		{
			if (!FileUtils.existsNonEmpty(loader.resolveCachePath(skin.getThumbnailPath(), null)))
			{
				boolean isGif = skin
						.getThumbnailPath()
						.substring(
								skin.getThumbnailPath().lastIndexOf(".") + 1,
								skin.getThumbnailPath().length()).toLowerCase().equals("gif");
				// GIF thumbnails are fetched as raw files, presumably so the animation is kept
				// intact; other thumbnails go through loadBitmap, as in shareEmojiTo.
				if (isGif)
				{
					loader.loadFile(skin.getThumbnailPath(), new EasterImageLoader.FileCallback()
					{
						@Override
						public void onFileLoaded(String loadedPath, String url)
						{
						}
					});
				}
				else
				{
					loader.loadBitmap(skin.getThumbnailPath(), null, new EasterImageLoader.BitmapCallback()
					{
						@Override
						public final void onBitmapLoaded(String loadedPath)
						{

						}
					});
				}
			}
		}
	}
}
