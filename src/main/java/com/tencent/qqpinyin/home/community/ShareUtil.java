/*
 * Routes a share request to one of five social channels through ShareManager, and prepares the
 * bitmaps and files such a share needs. loadShareBitmap builds a thumbnail by chaining
 * downloadBitmap, flattenOnWhite and cropSquareThumbnail, falling back to the bundled logo
 * resource when a step yields null. saveBitmap writes a bitmap as PNG into the directory from
 * getShareTempDir. The install checks look up a fixed package name and report whether the package
 * manager knows it.
 */
package com.tencent.qqpinyin.home.community;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.share.api.ShareApi.ShareManager;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareUtil {

    /**
     * 根据 shareId 选择分享渠道。
     */
    public static void share(Activity activity, int shareId, String title, String description, String url, String imageUrl) {
        // Ids 1 to 5 map to shareWeixin, shareWeixinFriend, shareQQ, shareQZone and shareWeibo in
        // that order; any other id matches no case and nothing is shared.
        switch (shareId) {
            case 1:
                shareWeixin(activity, title, description, url, imageUrl);
                break;
            case 2:
                shareWeixinFriend(activity, title, description, url, imageUrl);
                break;
            case 3:
                shareQQ(activity, title, description, url, imageUrl);
                break;
            case 4:
                shareQZone(activity, title, description, url, imageUrl);
                break;
            case 5:
                shareWeibo(activity, title, description, url, imageUrl);
                break;
        }
    }

    private static void shareWeibo(Activity activity, String title, String description, String url, String imageUrl) {
        // Unlike the other four channels, Weibo gets imageUrl unchanged, with no fallback icon
        // when it is null or empty.
        ShareManager.getInstance().shareToWeibo(activity, title, description, url, imageUrl);
    }

    private static void shareWeixinFriend(Activity activity, String title, String description, String url, String imageUrl) {
        // A null or empty imageUrl is replaced by a fixed icon URL so the share always carries an
        // image; the QQ and QZone senders do the same.
        String iconUrl = TextUtils.isEmpty(imageUrl) ? "https://cdn.example/icon.png" : imageUrl;
        ShareManager.getInstance().shareToWeixinFriend(activity, title, description, url, iconUrl);
    }

    private static void shareWeixin(Activity activity, String title, String description, String url, String imageUrl) {
        String iconUrl = TextUtils.isEmpty(imageUrl) ? "https://cdn.example/icon.png" : imageUrl;
        ShareManager.getInstance().shareToWeixin(activity, title, description, url, iconUrl);
    }

    private static void shareQZone(Activity activity, String title, String description, String url, String imageUrl) {
        String iconUrl = TextUtils.isEmpty(imageUrl) ? "https://cdn.example/icon.png" : imageUrl;
        ShareManager.getInstance().shareToQQZone(activity, title, description, url, iconUrl);
    }

    private static void shareQQ(Activity activity, String title, String description, String url, String imageUrl) {
        String iconUrl = TextUtils.isEmpty(imageUrl) ? "https://cdn.example/icon.png" : imageUrl;
        ShareManager.getInstance().shareToQQ(activity, title, description, url, iconUrl);
    }

    public static boolean isWeixinInstalled(Context context) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is unknown, which
            // becomes false; the GET_UNINSTALLED_PACKAGES flag also lets it find a package that
            // was removed but kept its data.
            context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 检测新浪微博是否安装。
     */
    public static boolean isWeiboInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.sina.weibo", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 加载用于分享的缩略图；下载失败时使用默认 logo。内存不足时返回当前结果（可能为 null）。
     */
    public static Bitmap loadShareBitmap(Context context, String imageUrl) {
        // Stays null until a thumbnail is built; on OutOfMemoryError whatever value it holds at
        // that moment is returned.
        Bitmap result = null;
        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                Bitmap network = null;
                try {
                    // A failure here leaves result null: downloadBitmap returns null on error, and
                    // flattenOnWhite and cropSquareThumbnail both pass null through, so the
                    // fallback below takes over.
                    network = downloadBitmap(imageUrl);
                    Bitmap logo = flattenOnWhite(network);
                    result = cropSquareThumbnail(logo);
                    // flattenOnWhite drew the download into a new bitmap, so the downloaded one is
                    // no longer needed and is released.
                    if (network != null && !network.isRecycled()) {
                        network.recycle();
                    }
                } catch (Exception e) {
                    result = null;
                    e.printStackTrace();
                }
            }
            // The bundled logo goes through the same flatten-and-crop steps, so both paths give a
            // thumbnail of at most 150x150 on white.
            if (result == null || result.isRecycled()) {
                Bitmap defaultBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.version_logo);
                Bitmap flat = flattenOnWhite(defaultBmp);
                result = cropSquareThumbnail(flat);
            }
        } catch (OutOfMemoryError e) {
            // 内存不足时直接返回当前结果
        }
        return result;
    }

    /**
     * 从 URL 下载 Bitmap。
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            // Any exception on connect, read or decode is logged and null is returned; the stream
            // and connection are closed in finally either way.
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(10000);
            conn.connect();
            is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving memory for the
            // downloaded image.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /** 将 Bitmap 铺在白色背景上 */
    public static Bitmap flattenOnWhite(Bitmap src) {
        if (src == null) {
            return null;
        }
        // A new ARGB_8888 bitmap of the same size is filled white and the source drawn at the
        // origin, so transparent pixels come out white; the source is left as is.
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dest);
        c.drawColor(0xFFFFFFFF);
        c.drawBitmap(src, 0, 0, null);
        c.save();
        c.restore();
        return dest;
    }

    /**
     * 裁成正方形缩略图（最大 150x150），原图不回收。
     */
    public static Bitmap cropSquareThumbnail(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap ret = null;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        if (height == -1 || width == -1) {
            return null;
        }
        try {
            if (height > width) {
                // Portrait: a width-by-width square is cut from the middle rows. For 200x400, y =
                // 200 - (100 + 1) = 99, taking rows 99 to 298, then scaled to 150x150. When height
                // is just over width, y can go negative (4x5 gives 2 - 3 = -1), so it is clamped
                // to 0.
                int y = height / 2 - (width / 2 + 1);
                ret = Bitmap.createBitmap(bitmap, 0, y < 0 ? 0 : y, width, width);
                if (ret != null && !ret.isRecycled()) {
                    int maxsize = 150;
                    if (width > maxsize) {
                        // Scaling uses no filtering; the intermediate crop is recycled once the
                        // scaled copy exists.
                        Bitmap top = Bitmap.createScaledBitmap(ret, 150, 150, false);
                        ret.recycle();
                        ret = top;
                    }
                } else {
                    ret = null;
                }
            } else if (height < width) {
                // Landscape mirrors the portrait case: a height-by-height square from the middle
                // columns, scaled down when height exceeds 150.
                int x = width / 2 - (height / 2 + 1);
                ret = Bitmap.createBitmap(bitmap, x < 0 ? 0 : x, 0, height, height);
                if (ret != null && !ret.isRecycled()) {
                    int maxsize = 150;
                    if (height > maxsize) {
                        Bitmap top = Bitmap.createScaledBitmap(ret, 150, 150, false);
                        ret.recycle();
                        ret = top;
                    }
                } else {
                    ret = null;
                }
            } else {
                if (height > 150) {
                    ret = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                } else {
                    // A square of 150 or less is returned as the very same bitmap object, so
                    // callers must not recycle the input while still using the result.
                    ret = bitmap;
                }
            }
        } catch (OutOfMemoryError | Exception e) {
            ret = null;
        }
        if (ret != null && !ret.isRecycled()) {
            return ret;
        }
        return null;
    }

    /**
     * 将 Bitmap 保存为 PNG 到临时目录，返回保存路径。
     * @param b       待保存的 Bitmap
     * @param fileName 文件名
     * @param recycle  是否在使用后回收 Bitmap
     * @return 保存成功的绝对路径，失败返回空字符串
     */
    public static String saveBitmap(Context context, Bitmap b, String fileName, boolean recycle) {
        String ret = "";
        try {
            if (b == null) {
                return "";
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            String tempDir = getShareTempDir(context);
            File file = new File(tempDir, fileName);
            // The path is returned only when the write helper reports a positive value; otherwise
            // ret stays empty.
            boolean finish = FileUtils.writeBytesToFile(file.getAbsolutePath(), bytes) > 0;
            if (finish) {
                ret = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the null-bitmap and exception returns, so with recycle
            // true the caller must not use b afterwards.
            if (recycle) {
                BitmapDrawableUtils.recycleBitmap(b);
            }
        }
        return ret;
    }

    /**
     * 获取分享用临时目录（有 SD 卡用 sdcard_exp_temp_path，否则用 exp_temp_folder）。
     */
    public static String getShareTempDir(Context context) {
        String dir;
        // Uses the shared storage root when storage is available, otherwise the app's data
        // directory; both sub-paths come from string resources and end with a separator.
        if (StorageUtil.isStorageAvailable()) {
            dir = StorageUtil.getStorageRoot() + context.getString(R.string.sdcard_exp_temp_path) + File.separator;
        } else {
            dir = FileUtils.getAppDataDir(context) + context.getString(R.string.exp_temp_folder) + File.separator;
        }
        File file = new File(dir);
        if (!file.exists()) {
            FileUtils.createDirectory(dir);
        }
        // A .nomedia file keeps the media scanner from indexing the images saved here, so
        // temporary share files do not show up in gallery apps.
        if (!new File(dir + File.separator + ".nomedia").exists()) {
            FileUtils.createFileIfAbsent(dir + File.separator + ".nomedia");
        }
        return dir;
    }
}
