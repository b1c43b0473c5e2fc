/*
 * Installs a theme skin whose DIY parts may live outside the package. Unpacking first fills in
 * missing parts (sound, font, key layout, background, key animation) from a local zip cache or by
 * downloading newer ones named in server metadata. It then brightens the background and writes
 * portrait and landscape copies, and finally draws tinted function-key images into the key folder.
 * The order matters, because the background and key folders must be unzipped before they are
 * processed. The skin theme config is parsed once per installer and reused for border width, key
 * text color and alpha.
 */
package com.tencent.qqpinyin.skin.install;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.media.SkinCustomException;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skin.ini.config.BackgroundIniConfig;
import com.tencent.qqpinyin.skin.ini.config.CommonConfig;
import com.tencent.qqpinyin.skin.ini.config.SkinTheme;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.keyboard.SkinLoader;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ThemeSkinInstaller extends SkinInstaller {

	/**
	 * Filled by getConfig on first use; later calls reuse it whatever directory they pass, so one
	 * instance serves one skin.
	 */
	private SkinTheme config;

	private int skinType;

	private Context context;

	public ThemeSkinInstaller(final int skinType) {
		this.skinType = skinType;
		context = QQPYInputMethodApplication.getApplictionContext();
	}

	private SkinTheme getConfig(final String directory) throws IOException {
		if (config == null) {
			config = new SkinTheme(directory);
		}
		return config;
	}

	private int getConfigValue(final String directory) throws IOException {
		return getConfig(directory).getBorderWidth();
	}

	@Override
	public String install(final String zipFilePath, final String desFilePath, final SkinDetailBean detailBean) {
		return super.install(zipFilePath, desFilePath, detailBean);
	}

	// 主题皮肤
	@Override
	protected void unpack(final String directory) throws Exception {
		// DIY
		prepareDiyItems(directory);
		// 背景
		processBackground(directory);
		// 按键
		generateKeyImages(directory);
	}

	@Override
	protected int getSkinType() {
		return skinType;
	}

	@Override
	protected String getConfigPath(final ThemeSkinManager.ThemeConfig config, final String directory) {
		return directory + File.separator + "common_config.ini";
	}

	// 按键图片生成
	private void generateKeyImages(final String directory) throws IOException {
		// 按键边框粗细
		final int borderWidth = getConfigValue(directory);
		// 按键文字颜色
		final int fontColor = getConfig(directory).getKeyTextColor();

		// Two tints of the key text color, at factors 0.2 and 0.6, for the normal and pressed
		// function keys.
		final int fontAlpha1 = SkinColorUtils.withAlpha(fontColor, 0.2f);
		final int fontAlpha2 = SkinColorUtils.withAlpha(fontColor, 0.6f);

		// 皮肤功能键
		final Bitmap functionKey = BitmapHelper.scaleToSize(
				BitmapHelper.loadAssetBitmap("custom_skin/sogou_icon.9.png", context), borderWidth);
		final Bitmap functionKeyNormal = BitmapHelper.createTintedOverlay(functionKey, fontAlpha1);
		// The pressed image is tinted from the already tinted normal one, so both overlays stack.
		final Bitmap functionKeyDown = BitmapHelper.createTintedOverlay(functionKeyNormal, fontAlpha2);
		// 文件保存
		final String keyDirectory = directory + File.separator + "key"; // 按键配置的目录(文件夹)
		// Images are saved and recycled only when both tints exist; otherwise none of the three
		// images is written.
		if (functionKeyNormal != null && functionKeyDown != null) {
			UiUtils.saveBitmapAs(functionKeyNormal, keyDirectory + File.separator + "custom_function_normal.png", true);
			UiUtils.saveBitmapAs(functionKeyDown, keyDirectory + File.separator + "custom_function_down.png", true);
			UiUtils.saveBitmapAs(functionKey, keyDirectory + File.separator + "custom_panel_normal.png", true);
			// 回收内存
			functionKeyNormal.recycle();
			functionKeyDown.recycle();
			functionKey.recycle();
		}
		// PC单行输入框
		final Bitmap pcInput = BitmapHelper.loadAssetBitmap("skins/gray" + SkinManager.getInstance().getDpiFolder() + "/cand2_input_down.9.png", context);
		final Bitmap pcInputDown = BitmapHelper.createTintedOverlay(pcInput, fontAlpha2);
		// Returning here on a failed tint skips only the input-box image; the function keys are
		// already saved.
		if (pcInputDown == null) {
			return;
		}
		UiUtils.saveBitmapAs(pcInputDown, keyDirectory + File.separator + "cand2_input_down.9.png", true);
		// 回收内存
		pcInputDown.recycle();
	}

	/* ------DIY------开始------- */

	private void prepareDiyItems(final String directory) throws Exception {
		final CommonConfig config = new CommonConfig(QQPYInputMethodApplication.getApplictionContext(), directory);
		// 读取配置文件中设置的各个diy_id
		final String soundId = config.getSoundType(); // 声音
		final String fontId = config.getFontType(); // 字体
		final String keyboardId = config.getKeyStyleName(); // 键盘style
		final String bgId = config.getKeyboardBgType(); // 背景
		final String animId = config.getAnimationType(); // anim动画
		// Metadata is fetched once for all five ids and shared by the installers below. If the
		// request throws, unpack fails and so does the whole install.
		final SkinDIYData.SkinDIYItems items = fetchDiyItems(bgId, keyboardId, fontId, soundId, animId);
		// 声音
		installSound(soundId, directory, items);
		// 字体
		installFont(fontId, directory, items);
		// 键盘
		installKeyLayout(keyboardId, directory, items);
		// 背景
		installBackground(bgId, directory, items);
		// 动画
		installAnimation(animId, directory, items);
	}

	/**
	 * 获取diy元信息.
	 * 需要携带的参数：bgId，keyBoardId，fontId，soundId，animId. 根据id各项对应的字段为-1时，代表默认/无此项目， 注意处理.
	 */
	public static SkinDIYData.SkinDIYItems fetchDiyItems(String bgId, String keyBoardId, String fontId,
			String soundId, String animId) throws AppException {
		// The request may be answered from cache. The ids go as query parameters, and the JSON
		// result is parsed into the item bundle.
		Request request = new Request<>(QQPYInputMethodApplication.getApplictionContext(), Request.RequestMethod.GET, "https://config.skinservice.example/input/mobile_skin/skin_maker/single_source?q=");
		request.setFromCache(true);
		// Both parse entry points funnel into the base parseDataEntity, so plain-string and entity
		// responses are read the same way.
		JsonDataParser<SkinDIYData.SkinDIYItems> parser = new JsonDataParser<SkinDIYData.SkinDIYItems>() {
			@Override
			protected SkinDIYData.SkinDIYItems parseString(String data) throws AppException {
				return parseItem(data);
			}

			@Override
			protected SkinDIYData.SkinDIYItems parseDataEntity(String entity) throws AppException {
				return parseItem(entity);
			}

			protected SkinDIYData.SkinDIYItems parseItem(String result) throws AppException {
				return super.parseDataEntity(result);
			}
		};
		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("bg_id", bgId));
		params.add(new KeyValue("bt_id", keyBoardId));
		params.add(new KeyValue("font_id", fontId));
		params.add(new KeyValue("sound_id", soundId));
		params.add(new KeyValue("dey_id", animId));
		request.params = params;
		request.setCallback(parser);
		HttpURLConnection conn = HttpConnector.openConnection(request, null);
		// The connection is handed to the parser set above; failures reach the caller as
		// AppException.
		return (SkinDIYData.SkinDIYItems) request.callback.parseResponse(conn, request);
	}

	/**
	 * Downloads url into path, bypassing the cache, and returns the entity's data; callers treat
	 * an empty result as failure.
	 */
	protected String downloadFile(String url, String path) throws AppException {
		Request request = new Request<>(QQPYInputMethodApplication.getApplictionContext(),
				Request.RequestMethod.GET, url);
		request.setFromCache(false);
		FileResponseHandler handler = new FileResponseHandler() {
			@Override
			protected FileEntity parseString(String arg0) throws AppException {
				return createFileEntity(arg0);
			}
			@Override
			protected FileEntity createFileEntity(String result) throws AppException {
				return super.createFileEntity(result);
			}
		};
		handler.setDownloadPath(path);
		request.setCallback(handler);
		HttpURLConnection connection = HttpConnector.openConnection(request, null);
		return ((FileEntity) request.callback.parseResponse(connection, request)).data;
	}

	/**
	 * All five part installers follow one pattern. A part is skipped when its id is empty or the
	 * skin already has it, so content packed in the skin wins. The cached zip is dir/<id>.zip and
	 * is unzipped directly when present and the server offers nothing newer. Otherwise the server
	 * zip is downloaded to a .download file, renamed into the cache and unzipped. With no cached
	 * zip and no metadata, nothing happens and no error is raised.
	 */
	protected void installAnimation(String animId, String directory, SkinDIYData.SkinDIYItems items) throws Exception {
		if (TextUtils.isEmpty(animId) || hasFiles(directory + File.separator + "key_anim")) {
			return;
		}
		// The same type number is given to getSkinDirectory and getDownloadVersion, so the cache
		// folder and the recorded version belong to one key.
		final String dir = SkinLoader.getSkinDirectory(
				QQPYInputMethodApplication.getApplictionContext(), 4, UiUtils.parseIntOrDefault(animId, 0));
		final String animPath = dir + File.separator + animId + ".zip";
		// An id such as "../x" makes the zip resolve outside the cache folder; the part is then
		// skipped without error.
		if (!isWithinDirectory(dir, animPath)) {
			return;
		}
		final File animFile = new File(animPath);
		final long version = SkinDiyDataManager.getInstance(context).getDownloadVersion(UiUtils.parseIntOrDefault(animId, 0), 4);
		// Example: recorded version 3 against server version 5 fails this check and downloads. A
		// recorded version of 5, or missing metadata, reuses the cached zip.
		if (animFile.exists() && (items == null || items.dynamicEffect == null || version >= items.dynamicEffect.version)) {
			ZipUtil.unzip(animPath, directory);
		} else if (items != null && items.dynamicEffect != null) {
			final String url = items.dynamicEffect.zipUrl;
			final String tempPath = getDownloadPath(animPath);
			final String downloadPath = downloadFile(url, tempPath);
			if (TextUtils.isEmpty(downloadPath)) {
				throw new Exception("animation file download fail....");
			}
			// Renaming only after a successful download keeps a partial file from sitting at the
			// cache path that the exists check relies on.
			FileUtils.renameFile(tempPath, animPath);
			ZipUtil.unzip(animPath, directory);
		}
	}

	private void installBackground(String bgId, String directory, SkinDIYData.SkinDIYItems items) throws Exception {
		// Unlike the other parts, any existing bg folder counts as present, even an empty one.
		if (TextUtils.isEmpty(bgId) || new File(directory + File.separator + "bg").exists()) {
			return;
		}
		final String dir = SkinLoader.getSkinDirectory(
				QQPYInputMethodApplication.getApplictionContext(), 0, UiUtils.parseIntOrDefault(bgId, 0));
		final String bgPath = dir + File.separator + bgId + ".zip";
		if (!isWithinDirectory(dir, bgPath)) {
			return;
		}
		final File bgFile = new File(bgPath);
		final long version = SkinDiyDataManager.getInstance(context).getDownloadVersion(UiUtils.parseIntOrDefault(bgId, 0), 0);
		if (bgFile.exists() && (items == null || items.background == null || version >= items.background.version)) {
			ZipUtil.unzip(bgPath, directory);
		} else if (items != null && items.background != null) {
			final String url = items.background.zipUrl;
			final String tempPath = getDownloadPath(bgPath);
			final String downloadPath = downloadFile(url, tempPath);
			if(TextUtils.isEmpty(downloadPath)){
				throw new Exception("bg file download fail....");
			}
			FileUtils.renameFile(tempPath, bgPath);
			ZipUtil.unzip(bgPath, directory);
		}
	}

	private void installKeyLayout(String keyboardId, String directory, SkinDIYData.SkinDIYItems items) throws Exception {
		// Here presence means key/key.ini exists, the name that renameKeyIni produces below.
		if (TextUtils.isEmpty(keyboardId) || new File(directory + File.separator + "key" + File.separator + "key.ini").exists()) {
			return;
		}
		final String dir = SkinLoader.getSkinDirectory(
				QQPYInputMethodApplication.getApplictionContext(), 1, UiUtils.parseIntOrDefault(keyboardId, 0));
		final String keyPath = dir + File.separator + keyboardId + ".zip";
		if (!isWithinDirectory(dir, keyPath)) {
			return;
		}
		final File keyFile = new File(keyPath);
		final long version = SkinDiyDataManager.getInstance(context).getDownloadVersion(UiUtils.parseIntOrDefault(keyboardId, 0), 1);
		if (keyFile.exists() && (items == null || items.toolbar == null || version >= items.toolbar.version)) {
			ZipUtil.unzip(keyPath, directory);
		} else if (items != null && items.toolbar != null) {
			final String url = items.toolbar.zipUrl;
			final String tempPath = getDownloadPath(keyPath);
			final String downloadPath = downloadFile(url, tempPath);
			if(TextUtils.isEmpty(downloadPath)){
				throw new Exception("key file download fail....");
			}
			FileUtils.renameFile(tempPath, keyPath);
			ZipUtil.unzip(keyPath, directory);
		}
		// 重命名ini文件
		renameKeyIni(directory + File.separator + "key", "key.ini");
	}

	/**
	 * Renames the first .ini found in the folder to targetName and stops; a missing folder is a
	 * no-op. File.listFiles gives no fixed order, so with several .ini files which one is renamed
	 * is not fixed.
	 */
	private void renameKeyIni(final String directory, final String targetName) {
		final File file = new File(directory);
		if (!file.exists()) {
			return;
		}
		final File[] iniFiles = file.listFiles();
		for (File f : iniFiles) {
			if (f.getName().endsWith(".ini")) {
				f.renameTo(new File(directory + File.separator + targetName)); // 重命名旧的ini文件
				return;
			}
		}
	}

	/**
	 * False for a missing path, a plain file (list returns null) or an empty folder.
	 */
	private boolean hasFiles(final String directory) {
		final File file = new File(directory);
		final String[] names = file.list();
		return names != null && names.length > 0;
	}

	protected void installFont(final String fontId, final String directory, SkinDIYData.SkinDIYItems items) throws Exception {
		if (TextUtils.isEmpty(fontId) || hasFiles(directory + File.separator + "font")) {
			return;
		}
		final String dir = SkinLoader.getSkinDirectory(
				QQPYInputMethodApplication.getApplictionContext(), 2, UiUtils.parseIntOrDefault(fontId, 0));
		final String fontPath = dir + File.separator + fontId + ".zip";
		if (!isWithinDirectory(dir, fontPath)) {
			return;
		}
		final File fontFile = new File(fontPath);
		final long version = SkinDiyDataManager.getInstance(context).getDownloadVersion(UiUtils.parseIntOrDefault(fontId, 0), 2);
		if (fontFile.exists() && (items == null || items.font == null || version >= items.font.version)) {
			ZipUtil.unzip(fontPath, directory);
		} else if (items != null && items.font != null) {
			final String url = items.font.zipUrl;
			final String tempPath = getDownloadPath(fontPath);
			final String downloadPath = downloadFile(url, tempPath);
			if(TextUtils.isEmpty(downloadPath)){
				throw new Exception("font file download fail....");
			}
			FileUtils.renameFile(tempPath, fontPath);
			ZipUtil.unzip(fontPath, directory);
		}
	}

	protected void installSound(final String soundId, final String directory, SkinDIYData.SkinDIYItems items) throws Exception {
		if (TextUtils.isEmpty(soundId) || hasFiles(directory + File.separator + "sound")) {
			return;
		}
		final String dir = SkinLoader.getSkinDirectory(
				QQPYInputMethodApplication.getApplictionContext(), 3, UiUtils.parseIntOrDefault(soundId, 0));
		final String soundPath = dir + File.separator + soundId + ".zip";
		if (!isWithinDirectory(dir, soundPath)) {
			return;
		}
		final File soundFile = new File(soundPath);
		final long version = SkinDiyDataManager.getInstance(context).getDownloadVersion(UiUtils.parseIntOrDefault(soundId, 0), 3);
		if (soundFile.exists() && (items == null || items.sound == null || version >= items.sound.version)) {
			ZipUtil.unzip(soundPath, directory);
		} else if (items != null && items.sound != null) {
			final String url = items.sound.zipUrl;
			final String tempPath = getDownloadPath(soundPath);
			final String downloadPath = downloadFile(url, tempPath);
			if(TextUtils.isEmpty(downloadPath)){
				throw new Exception("sound file download fail....");
			}
			FileUtils.renameFile(tempPath, soundPath);
			ZipUtil.unzip(soundPath, directory);
		}
	}

	private String getDownloadPath(final String path) {
		return path + ".download";
	}

	/**
	 * Compares canonical paths, which resolve ".." and symlinks, and requires a separator after
	 * the base: "/a/b/x.zip" is inside "/a/b", but "/a/bc/x.zip" is not.
	 */
	private static boolean isWithinDirectory(final String baseDir, final String path) throws IOException {
		final String base = new File(baseDir).getCanonicalPath();
		final String target = new File(path).getCanonicalPath();
		final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/* ------背景------- */

	private void processBackground(final String directory) throws IOException, SkinCustomException {
		// Runs only when the bg folder exists, either because installBackground unzipped it or
		// because the package shipped one.
		final String bgDirectory = directory + File.separator + "bg";
		if (!new File(bgDirectory).exists()) {
			return;
		}
		final int bgAlpha = getBackgroundAlpha(directory);
		final BackgroundIniConfig bgConfig = new BackgroundIniConfig(QQPYInputMethodApplication.getApplictionContext(), bgDirectory);
		applyBackgroundImage(bgDirectory, bgConfig, bgAlpha);
	}

	/**
	 * The background light from common_config.ini, which becomes the offset added in
	 * applyColorMatrix.
	 */
	private int getBackgroundAlpha(final String directory) throws IOException {
		return new CommonConfig(context, directory).getBackgroundLight();
	}

	/**
	 * 将亮度值叠加到背景图的RGB通道上，并保存为横竖屏背景图。
	 */
	private void applyBackgroundImage(final String bgDirectory, final BackgroundIniConfig bgConfig, final int alpha) throws SkinCustomException {
		final String keyPicName = bgConfig.getKeyPicName();
		final Bitmap keyPic = BitmapFactory.decodeFile(bgDirectory + File.separator + keyPicName);
		if (keyPic == null) {
			return;
		}
		// With light 0, the decoded image is written unchanged to both orientation files.
		// Otherwise the brightened copy also overwrites the source picture.
		if (alpha != 0) {
			final Bitmap bitmap = applyColorMatrix(alpha, keyPic);
			if (bitmap != null) {
				FileUtils.saveBitmapToFile(bgDirectory + File.separator + keyPicName, bitmap);
				saveBackgroundImages(bitmap, bgDirectory);
				bitmap.recycle();
				keyPic.recycle();
				return;
			}
		}
		// Reached for light 0 or when applyColorMatrix returned null.
		saveBackgroundImages(keyPic, bgDirectory);
		keyPic.recycle();
	}

	/**
	 * Portrait and landscape get the same bitmap; no cropping or scaling happens here.
	 */
	private void saveBackgroundImages(final Bitmap bitmap, final String bgDirectory) {
		FileUtils.saveBitmapToFile(bgDirectory + File.separator + "background_portrait.png", bitmap);
		FileUtils.saveBitmapToFile(bgDirectory + File.separator + "background_landscape.png", bitmap);
	}

	public Bitmap applyColorMatrix(final int alpha, final Bitmap source) {
		final ColorMatrix colorMatrix = new ColorMatrix();
		// Offsets in the fifth column add alpha to R, G and B while alpha stays unchanged.
		// Channels are clamped to 0-255, so with 40 a red of 100 becomes 140 and 230 becomes 255;
		// a negative value darkens.
		final float[] matrix = new float[] { 1, 0, 0, 0, alpha, 0, 1, 0, 0, alpha, 0, 0, 1, 0, alpha, 0, 0, 0, 1, 0 };
		colorMatrix.set(matrix);
		final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		final Drawable drawable = new BitmapDrawable(source);
		drawable.setColorFilter(filter);
		drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
		// Drawing the filtered drawable onto a new ARGB_8888 bitmap of the same size yields the
		// result. The source is left unchanged, and the caller recycles it.
		final Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/* ------结束------- */

	@Override
	protected int getAlpha(final String directory) {
		// The secondary color from the theme config is stored as the skin alpha; an IOException
		// gives 255.
		try {
			return getConfig(directory).getSecondaryColor();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 255;
	}

}
