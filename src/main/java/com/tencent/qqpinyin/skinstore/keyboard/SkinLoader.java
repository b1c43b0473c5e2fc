/*
 * Loads one category of DIY skin resources: it resolves per-category directories under the app's
 * files dir, unpacks a bundled or downloaded zip, finds the category's .ini file, parses it into
 * iniConfig and calls the subclass hook onSkinLoaded. Subclasses then build drawables with
 * loadDrawable, whose stretch margins come from layout entries in that ini, so an ini must be
 * loaded before loadDrawable is given a non-empty layout key. Static helpers also fetch and unpack
 * a guide archive and locate a mask image. Each directory lookup creates its directory and a
 * .nomedia entry as a side effect.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public abstract class SkinLoader {

    /**
     * These type codes select the subdirectory name, the bundled asset zip and the string resource
     * naming the category's base directory.
     */
    public static final int SKIN_TYPE_BG = 0;
    public static final int SKIN_TYPE_KEY = 1;
    public static final int SKIN_TYPE_FONT = 2;
    public static final int SKIN_TYPE_SOUND = 3;
    public static final int SKIN_TYPE_ANIM = 4;

    public int skinType;
    public String skinPath;
    public String skinDir;
    /**
     * Null until loadSkinZip finds an ini file or loadIniFile runs.
     */
    protected IniFile iniConfig;

    protected Context context;
    protected boolean keepCache;

    public SkinLoader(Context context, boolean keepCache) {
        this.context = context;
        this.keepCache = keepCache;
    }

    public void setSkinPathAndType(int defaultSkinType, String skinPath) {
        this.skinType = defaultSkinType;
        this.skinPath = skinPath;
    }

    /**
     * Copy or unzip failures are only printed, so the method still looks for an ini in the type's
     * subdirectory; onSkinLoaded runs only if one is found.
     */
    public void loadSkinZip(int defaultSkinType) throws IOException {
        // copy the bundled skin zip out of the assets and unpack it
        String destDir = getSkinDirectory(context, defaultSkinType, 0);
        String assetName = getZipPath(defaultSkinType);
        File file = new File(assetName);
        // The copy keeps the asset's file name, so "skin_diy/bg.zip" lands as bg.zip inside the
        // index-0 directory.
        String destFilePath = destDir + File.separator + file.getName();
        try {
            FileUtils.copyAssetToDirectory(context, assetName, destDir);
            ZipUtil.unzip(destFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The recorded type is SKIN_TYPE_BG whatever defaultSkinType was passed; skinPath becomes
        // the copied zip's path.
        int skinType = SKIN_TYPE_BG;
        setSkinPathAndType(skinType, destFilePath);
        String dirName = getSkinTypeDir(defaultSkinType);
        File f = new File(destDir + File.separator + dirName);
        if (f.exists() && f.isDirectory()) {
            File[] iniFiles = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return !TextUtils.isEmpty(s) && s.endsWith(".ini");
                }
            });
            if (iniFiles != null && iniFiles.length > 0) {
                // Only the first listed ini is used, and File.listFiles gives no guaranteed order
                // when several exist.
                File iniFile = iniFiles[0];
                skinDir = iniFile.getParent();
                IniFile ini = new IniFile();
                ini.load(iniFile);
                iniConfig = ini;
                onSkinLoaded();
            }
        }
    }

    /**
     * Loads an ini that already exists on disk, with skinDir set to its parent directory so
     * relative resources resolve there.
     */
    public void loadIniFile(String iniPath, int defaultSkinType) throws IOException {
        File iniFile = new File(iniPath);
        skinDir = iniFile.getParent();
        IniFile ini = new IniFile();
        ini.load(iniFile);
        iniConfig = ini;
        onSkinLoaded();
    }

    /**
     * Returns the mask image path only when the file exists and is larger than 1024 bytes,
     * otherwise ""; getSkinDirectory also creates the directory as a side effect.
     */
    public static String getMaskResultPath(Context context, int index) {
        String skinDir = SkinLoader.getSkinDirectory(context, SKIN_TYPE_BG, index);
        String dirName = SkinLoader.getSkinTypeDir(SKIN_TYPE_BG);
        File file = new File(skinDir + File.separator + dirName, "mask_result.png");
        if (file.exists() && file.length() > 1024) {
            return file.getAbsolutePath();
        }
        return "";
    }

    protected abstract void onSkinLoaded();

    /**
     * Maps key groups 0 to 3 to asset zips A to D; any other value yields "".
     */
    protected String getKeyZipPath(int defaultSkinType) {
        String zipPath = "";
        switch (defaultSkinType) {
            case 0:
                zipPath = "skin_diy/keyA.zip";
                break;
            case 1:
                zipPath = "skin_diy/keyB.zip";
                break;
            case 2:
                zipPath = "skin_diy/keyC.zip";
                break;
            case 3:
                zipPath = "skin_diy/keyD.zip";
                break;
        }
        return zipPath;
    }

    /**
     * Builds filesDir + category resource string + separator + index, joining the base path and
     * resource with no separator added, then creates the directory and ensures the .nomedia entry.
     */
    public static String getSkinDirectory(Context context, int skinType, int index) {
        int nameRes = getSkinDiyNameRes(skinType);
        String basedir = getFilesDirPath(context);
        String destDir = context.getResources().getString(nameRes) + File.separator + index;
        destDir = basedir + destDir;
        FileUtils.createDirectory(destDir);
        ensureNoMediaFile(context, basedir);
        return destDir;
    }

    /**
     * Same layout as getSkinDirectory for the key category, but the last path segment is a group
     * letter, with out-of-range groups falling back to "A".
     */
    protected static String getSkinDirectoryForLetter(Context context, int groupIndex) {
        int nameRes = getSkinDiyNameRes(SKIN_TYPE_KEY);
        String basedir = getFilesDirPath(context);
        String destDir = context.getResources().getString(nameRes) + File.separator + getGroupLetter(groupIndex);
        destDir = basedir + destDir;
        FileUtils.createDirectory(destDir);
        ensureNoMediaFile(context, basedir);
        return destDir;
    }

    /**
     * Places a .nomedia entry under the shared skin DIY directory when absent, so Android's media
     * scanner skips its images and sounds.
     */
    private static void ensureNoMediaFile(Context context, String basedir) {
        String noMediaFilePath = basedir + context.getResources().getString(R.string.sdcard_skin_diy)
                + File.separator + ".nomedia";
        File file = new File(noMediaFilePath);
        if (!file.exists()) {
            FileUtils.createDirectory(noMediaFilePath);
        }
    }

    private static String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * With no margins the file is wrapped as a plain BitmapDrawable; with margins a decoded bitmap
     * is used as a nine-patch, or stretched by the ini insets when it has no chunk; an undecodable
     * file becomes a transparent drawable.
     */
    protected Drawable loadDrawable(String imagePath, String layout) {
        Drawable drawable;
        Rect p = parseLayoutMargins(layout);
        if (p == null) {
            drawable = new BitmapDrawable(context.getResources(), imagePath);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(chunk)) {
                    drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
                } else {
                    Rect insets = new Rect();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Margins are distances from each edge and are turned into coordinates: a
                    // 100x60 bitmap with left 10 and right 20 gets insets from x 10 to 80.
                    insets.set(p.left, p.top, width - p.right, height - p.bottom);
                    drawable = NinePatchUtils.create(context, bitmap, insets);
                }
            } else {
                drawable = new ColorDrawable(Color.TRANSPARENT);
            }
        }
        return drawable;
    }

    // reads "flag,start,end" triples from the ini section; a flag of 1 means no stretch margins
    private Rect parseLayoutMargins(String key) {
        // Requires iniConfig to be loaded, since a non-empty key is looked up there.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Flags default to 1, so missing entries or ones without exactly three parts yield null;
        // e.g. horizontal "0,10,20" with vertical "0,5,5" gives Rect(10, 5, 20, 5), and
        // non-numeric parts make parseInt throw.
        int[] x = {1, 0, 0}, y = {1, 0, 0};
        String v = (String) iniConfig.getValue(key, "layout_vertical");
        String h = (String) iniConfig.getValue(key, "layout_horizontal");
        if (!TextUtils.isEmpty(v) && !TextUtils.isEmpty(h)) {
            String[] param0 = v.split(",");
            String[] param1 = h.split(",");
            if (param0.length == 3 && param1.length == 3) {
                x[0] = Integer.parseInt(param1[0]);
                x[1] = Integer.parseInt(param1[1]);
                x[2] = Integer.parseInt(param1[2]);
                y[0] = Integer.parseInt(param0[0]);
                y[1] = Integer.parseInt(param0[1]);
                y[2] = Integer.parseInt(param0[2]);
            }
        }
        if (x[0] == 1 || y[0] == 1) {
            return null;
        }
        return new Rect(x[1], y[1], x[2], y[2]);
    }

    /**
     * Deletes the existing type subdirectory before unzipping so old files do not mix with the new
     * ones, then removes .png files lying directly in skinDir; returns the ini's absolute path
     * only when exactly one exists, otherwise "", including after any exception.
     */
    public static String extractSkinAndFindIni(String skinDir, String zipFilePath, int skinType) {
        String skinTypeDir = getSkinTypeDir(skinType);
        String iniPath = "";
        try {
            FileUtils.deleteDirectoryWithRename(skinDir + File.separator + skinTypeDir, true);
            ZipUtil.unzip(zipFilePath);
            File file = new File(skinDir);
            if (file.exists() && file.isDirectory()) {
                File[] pngs = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return !TextUtils.isEmpty(s) && s.endsWith(".png");
                    }
                });
                if (pngs != null && pngs.length > 0) {
                    for (File png : pngs) {
                        com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteRecursively(png);
                    }
                }
            }
            File f = new File(skinDir + File.separator + skinTypeDir);
            if (f.exists() && f.isDirectory()) {
                File[] iniFiles = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return !TextUtils.isEmpty(s) && s.endsWith(".ini");
                    }
                });
                if (iniFiles != null && iniFiles.length == 1) {
                    iniPath = iniFiles[0].getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iniPath;
    }

    /**
     * Does nothing when the guide setting is off; otherwise fetches the guide archive into the
     * skin DIY guide directory.
     */
    public static void downloadGuide(Context context) {

        if (!SettingsManager.getInstance().isSkinDiyGuideEnabled()) {
            return;
        }

        // download the guide archive unless a complete copy is already stored
        String basedir = getFilesDirPath(context);
        String destDir = basedir + context.getResources().getString(R.string.sdcard_skin_diy)
                + File.separator + "guide";
        FileUtils.createDirectory(destDir);
        ensureNoMediaFile(context, basedir);
        String destFilePath = destDir + File.separator + "xiezhendongtu.zip";
        File file = new File(destFilePath);
        boolean needDownload = false;
        // A missing file or one of at most 102400 bytes is treated as absent or incomplete and
        // downloaded again.
        if (!file.exists()) {
            needDownload = true;
        } else if (file.length() <= 100 * 1024) {
            needDownload = true;
        }
        if (needDownload) {
            String guideUrl = "https://static.example/s3/a/200821/xiezhendongtu.zip";
            // Caching and retries are disabled; the handler ignores both result and error, so only
            // the written file at the download path shows success.
            Request request = new Request(context, guideUrl);
            request.addHeader("Cache-Control", "no-cache");
            request.setTag(guideUrl);
            request.setRetryEnabled(false);
            request.setFromCache(false);
            FileResponseHandler fileResponseHandler = new FileResponseHandler() {
                @Override
                public void onError(AppException exception) {
                }

                @Override
                public void onResult(FileEntity fileEntity) {
                }
            };
            fileResponseHandler.setDownloadPath(destFilePath);
            request.setCallback(fileResponseHandler);
            RequestManager.getInstance().addRequest(request);
        }
    }

    /**
     * Unpacks the stored guide archive and returns its directory; on failure it returns "" and
     * deletes the archive, so the next downloadGuide call finds no file and fetches it again.
     */
    public static String extractGuide(Context context) {
        String basedir = getFilesDirPath(context);
        String destDir = context.getResources().getString(R.string.sdcard_skin_diy)
                + File.separator + "guide";
        destDir = basedir + destDir;
        FileUtils.createDirectory(destDir);
        ensureNoMediaFile(context, basedir);
        String destFilePath = destDir + File.separator + "xiezhendongtu.zip";
        try {
            ZipUtil.unzip(destFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            destDir = "";
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(destFilePath);
        }
        return destDir;
    }

    /**
     * Unknown types map to "", which makes callers look in the parent directory itself.
     */
    protected static String getSkinTypeDir(int skinType) {
        String dir = "";
        switch (skinType) {
            case SKIN_TYPE_BG:
                dir = "bg";
                break;
            case SKIN_TYPE_FONT:
                dir = "font";
                break;
            case SKIN_TYPE_KEY:
                dir = "key";
                break;
            case SKIN_TYPE_SOUND:
                dir = "sound";
                break;
            case SKIN_TYPE_ANIM:
                dir = "key_anim";
                break;
        }
        return dir;
    }

    /**
     * There is no bundled archive for SKIN_TYPE_ANIM or unknown types, which get "".
     */
    private String getZipPath(int skinType) {
        String path = "";
        switch (skinType) {
            case SKIN_TYPE_BG:
                path = "skin_diy/bg.zip";
                break;
            case SKIN_TYPE_KEY:
                path = "skin_diy/key.zip";
                break;
            case SKIN_TYPE_FONT:
                path = "skin_diy/font.zip";
                break;
            case SKIN_TYPE_SOUND:
                path = "skin_diy/sound.zip";
                break;
            default:
                break;
        }
        return path;
    }

    private static String getGroupLetter(int typeIndex) {
        String name = "A";
        switch (typeIndex) {
            case 0:
                name = "A";
                break;
            case 1:
                name = "B";
                break;
            case 2:
                name = "C";
                break;
            case 3:
                name = "D";
                break;
        }
        return name;
    }

    /**
     * Unknown types fall back to the background category's resource.
     */
    private static int getSkinDiyNameRes(int skinType) {
        int resId = R.string.sdcard_skin_diy_bg;
        switch (skinType) {
            case SKIN_TYPE_KEY:
                resId = R.string.sdcard_skin_diy_key;
                break;
            case SKIN_TYPE_FONT:
                resId = R.string.sdcard_skin_diy_font;
                break;
            case SKIN_TYPE_SOUND:
                resId = R.string.sdcard_skin_diy_sound;
                break;
            case SKIN_TYPE_ANIM:
                resId = R.string.sdcard_skin_diy_animation;
                break;
        }
        return resId;
    }

}
