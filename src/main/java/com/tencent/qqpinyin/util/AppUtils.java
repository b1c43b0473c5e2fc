/*
 * Static helpers for the input method. They size keyboard skins from the shorter screen side,
 * parse numbers leniently, build skin folder paths and choose a toolbar theme. They also assemble
 * and encrypt a report payload and adjust views and popup windows, partly through reflection. Most
 * size helpers scale the shorter side by a design length over 720, while getMinSideRatio and
 * getScreenMinSideRatio divide by ImeSkinController.designHeight instead. The report path runs
 * buildPayloadJson, then SecurityProxy's TeaEncode, then ISO-8859-1 decoding and URL encoding.
 * getMirroredEdges computes a large-screen flag once and keeps it in a static field.
 */
package com.tencent.qqpinyin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.SecurityProxy;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.theme.CustomToolboardTheme;
import com.tencent.qqpinyin.toolboard.theme.NightToolboardTheme;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Returns -1 when the skin manager has no skin for key. Keys of 10000 or more whose skin path
     * ends in ".qis" give 3, and every other found skin gives its own skinType.
     */
    public static int getDictSourceType(final long key) {
        final com.tencent.qqpinyin.settings.SkinInfo skinData = SkinManager.getInstance().getSkinById(key);
        if (skinData == null) {
            return -1;
        }
        return key >= 10000L && skinData.skinPath != null && skinData.skinPath.endsWith(".qis")
                ? 3 : skinData.skinType;
    }

    /**
     * On a tie both arguments are the same value, so either is returned.
     */
    public static float minOf(int w, int h) {
        return w > h ? h : w;
    }

    /**
     * Maps a shorter side of 720 to 486, so a 1080x1920 screen gives 1080 / 720 * 486 = 729.
     */
    public static float scaleBy486(int w, int h) {
        float mi = minOf(w, h);
        return mi / 720f * 486;
    }

    /**
     * Adds the 96 and 486 shares, which is 582/720 of the shorter side: 1080 gives 144 + 729 =
     * 873.
     */
    public static float getSkinHeight(int w, int h) {
        return scaleBy96(w, h) + scaleBy486(w, h);
    }

    /**
     * Adds the 96 and 360 shares, which is 456/720 of the shorter side: 1080 gives 144 + 540 =
     * 684.
     */
    public static float getSkinHeightWithHeader(int w, int h) {
        return scaleBy96(w, h) + scaleBy360(w, h);
    }

    /**
     * Maps a shorter side of 720 to 96, so 1080 gives 144.
     */
    public static float scaleBy96(int w, int h) {
        float mi = minOf(w, h);
        return mi / 720f * 96;
    }

    /**
     * Uses the same formula as scaleBy96, so both give equal results for any input.
     */
    public static float scaleBy96Alt(int w, int h) {
        float mi = minOf(w, h);
        return mi / 720f * 96;
    }

    public static float maxOf(int w, int h) {
        return w > h ? w : h;
    }

    /**
     * Maps a shorter side of 720 to 360, so 1080 gives 540.
     */
    public static float scaleBy360(int w, int h) {
        float mi = minOf(w, h);
        return mi / 720f * 360;
    }

    /**
     * Divides the smaller of the composer's selection end and composing end by
     * ImeSkinController.designHeight. scaleByRatio and getMirroredEdges both divide by this ratio.
     */
    private static float getMinSideRatio(final Composer composer) {
        final int selectionEnd = composer.getSelectionEnd();
        final int composingEnd = composer.getComposingEnd();
        final float r = Math.min(selectionEnd, composingEnd) /
                ImeSkinController.designHeight;
        return r;
    }

    /**
     * @return The ratio min(screen-side) / referential-side-len.
     */
    public static float getScreenMinSideRatio() {
        final Context context = QQPYInputMethodApplication.getContext();
        return Math.min(context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels) /
                ImeSkinController.designHeight;
    }

    /**
     * A ratio of 0 returns value unscaled, so no infinite result comes from the float division.
     */
    public static float scaleByRatio(Composer composer, int value) {
        final float r = getMinSideRatio(composer);
        return r == 0 ? value : value / r;
    }

    /**
     * -1 means not yet computed, 1 means a large screen and 0 means not large. getMirroredEdges
     * sets it once, and later display changes in the same process do not recompute it.
     */
    private static int largeScreenState = -1;
    /**
     * Returns a two-element array: the first entry comes from bounds.right and the second from
     * bounds.left, each divided by the composer ratio.
     */
    public static int[] getMirroredEdges(final Rect bounds, final Composer renderContext) {
        final float ratio = getMinSideRatio(renderContext);
        // A zero ratio leaves the edges unscaled, as in scaleByRatio.
        final float divisor = ratio == 0 ? 1 : ratio;
        if (largeScreenState == -1) {
            final Context context = QQPYInputMethodApplication.getContext();
            final int minSideLen = Math.min(context.getResources()
                    .getDisplayMetrics().heightPixels, context.getResources().getDisplayMetrics().widthPixels);
            final float dpi = context.getResources().getDisplayMetrics().density;
            // Converts the shorter side from pixels to dp, and 400 dp or more counts as large. For
            // example 1080 px at density 3 is 360 dp, which is not large.
            final int minSidePadding = (int) (minSideLen / dpi);
            largeScreenState = minSidePadding >= 400 ? 1 : 0;
        }
        final boolean largeScreen = largeScreenState == 1;
        // On a screen that is not large, the right edge is stretched by 1.13 and reduced by 96 *
        // ratio / 3 before dividing. For example right 300 with ratio 1.5 gives (339 - 48) / 1.5 =
        // 194.
        final int[] mirror = largeScreen ? new int[] {
                (int) (bounds.right / divisor),
                (int) (bounds.left / divisor)
        } : new int[] {
                (int) ((bounds.right * 1.13 - 96f * ratio / 3) / divisor),
                (int) (bounds.left / divisor)
        };
        return mirror;
    }

    /** The screen density (pixels per dp) of the device. */
    public static float getDensity() {
        // Reads the system resources, so no Context is needed.
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The preference key that records the welcome guide as shown for this app version, so that
     * each new version shows it once.
     */
    public static String getGuideShownKey(Context context) {
        return "welcome_guide_shown_" + AppPackageUtil.getAppVersion(context);
    }

    /**
     * Null, empty and unparsable text all give 0; "12a" or "3000000000" print a stack trace first.
     */
    public static int parseIntOrZero(final String value) {
        int intValue = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return intValue;
    }

    /**
     * Empty or malformed text gives 0 through the caught NumberFormatException. Float.parseFloat
     * accepts surrounding whitespace, so " 1.5 " gives 1.5.
     */
    public static float parseFloatOrZero(final String value) {
        float floatValue = 0.0f;
        try {
            floatValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return floatValue;
    }

    /**
     * Falls back to defValue instead of 0, so ("", 5) and ("x", 5) both give 5.
     */
    public static int parseIntOrDefault(final String value, final int defValue) {
        int intValue = defValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return intValue;
    }

    /**
     * Integer.decode accepts a sign and the "0x", "#" and leading "0" prefixes. So "0x1F" and
     * "#1F" give 31 and "010" gives 8, while other text gives 0.
     */
    public static int decodeIntOrZero(final String value) {
        int intValue = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = Integer.decode(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return intValue;
    }

    /**
     * Joins the data directory and the resource string with no separator added, so any slash comes
     * from the resource text.
     */
    public static String getSkinBoardFolder(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        String linshi_path = context.getString(R.string.skin_board_file_folder);
        return  dataDir + linshi_path;
    }

    /**
     * Builds the path the same way as getSkinBoardFolder, using the toolbar folder resource.
     */
    public static String getSkinToolbarFolder(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        String linshi_path = context.getString(R.string.skin_toolbar_file_folder);
        return  dataDir + linshi_path;
    }

    /**
     * In landscape with the floating keyboard off, the two scale factors swap and width uses
     * scaleHeight. Every other case uses scaleWidth.
     */
    public static float getWidthScale(Context context) {
        return !FloatingKeyboardController.isFloatingEnabled()
                && context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE
                ? ImeSkinController.scaleHeight : ImeSkinController.scaleWidth;
    }

    /**
     * Mirrors getWidthScale: docked landscape returns scaleWidth and every other case returns
     * scaleHeight.
     */
    public static float getHeightScale(Context context) {
        return !FloatingKeyboardController.isFloatingEnabled()
                && context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE
                ? ImeSkinController.scaleWidth : ImeSkinController.scaleHeight;
    }

    /**
     * Both branches of the two getters yield the same pair, so this is min(scaleWidth,
     * scaleHeight) in every orientation.
     */
    public static float getMinScale(Context context) {
        return Math.min(getWidthScale(context), getHeightScale(context));
    }

    /**
     * Returns options[1] when the setting tied to on is active and options[0] otherwise. A
     * one-element array is returned without reading settings.
     */
    public static String pickStringByConfig(final int on, final String[] options,
                                            final Context context) {
        if (options.length == 1) {
            return options[0];
        }
        // value selects the alternate label at index 1
        boolean value = false;
        final SettingsManager manager  = SettingsManager.getInstance();
        // Code 7 tests whether the trad/simp setting equals the resource default for traditional.
        // Code 10 tests floating keyboard off, 15 tests the option disabled and 18 tests night
        // mode non-zero; any other code keeps value false.
        switch (on) {
            case 7:
                value = (manager.getTradSimpConf() ==
                        context.getResources().getInteger(R.integer.default_tradsimp_trad_conf));
                break;
            case 10:
                value = !FloatingKeyboardController.isFloatingEnabled();
                break;
            case 15:
                value = !manager.isOptionEnabled();
                break;
            case 18:
                value = manager.getNightMode() != 0;
                break;
        }
        return value ? options[1] : options[0];
    }

    /**
     * Used only when the skin manager has no toolbar skin. The night theme is chosen when no
     * default skin was found but a night skin was, and when no skin style is loaded to take the
     * colours from. Never returns null.
     */
    public static ToolboardStyle createToolboardPanel(Context context) {
        ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
        if (style == null) {
            if (SkinPanelState.defaultSkinFound || !SkinPanelState.nightSkinFound) {
                // An IOException while loading the custom theme falls back to the night theme, so
                // a style is still returned.
                try {
                    style = new CustomToolboardTheme(context);
                } catch (IOException e) {
                    style = new NightToolboardTheme(context);
                }
            } else {
                style = new NightToolboardTheme(context);
            }
        }
        return style;
    }

    /**
     * Delegates to saveBitmapPng, so the output is PNG whatever extension path has.
     */
    public static boolean saveBitmap(final Bitmap bmp, final String path) {
        return saveBitmapPng(bmp, path);
    }

    public static boolean saveBitmapPng(final Bitmap bmp, final String path) {
        // Takes everything up to and including the last '/' as the folder and creates it first.
        // The mkdirs result is not checked, and a folder that still cannot be written surfaces
        // below as FileNotFoundException, returning false.
        File file = new File(path.substring(0, path.lastIndexOf("/") + 1));
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            boolean ret = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return ret;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Formats the timestamp of classes.dex inside the installed APK as yyyyMMdd in the default
     * time zone. Any exception, including a missing entry that makes ze null, falls back to the
     * build_time string resource.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getBuildDate(final Context context) {
        final String buildTime = context.getString(R.string.build_time);
        String date;
        try {
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            date = format.format(new Date(time));
            zf.close();
        } catch (Exception e) {
            date = buildTime;
        }
        return date;
    }

    /**
     * Returns null when the JSON is empty, when TeaEncode gives null or no bytes, or when either
     * encoding step fails. Otherwise it returns the URL-encoded ciphertext.
     */
    public static String buildEncryptedPayload(final Context context, final int reportType, final User user) {
        StringBuffer body = new StringBuffer();
        try {
            final String json = buildPayloadJson(context, reportType, user);
            body.append(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String content = null;
        if (!TextUtils.isEmpty(body.toString())) {
            // String.getBytes() here uses the platform default charset.
            byte[] outBuffer = SecurityProxy.getInstance().TeaEncode(body.toString().getBytes(), 0);
            if (outBuffer != null && outBuffer.length != 0) {
                String raw;
                try {
                    // ISO-8859-1 maps each byte to one char from 0 to 255, so the ciphertext
                    // survives inside a String. URL-encoding with the same charset turns each char
                    // back into one byte, so a byte 0xE9 becomes "%E9".
                    raw = new String(outBuffer, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return content;
                } catch (Exception e) {
                    e.printStackTrace();
                    return content;
                }
                if (!"".equals(raw)) {
                    try {
                        content = URLEncoder.encode(raw, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return content;
    }

    /**
     * Writes data (word statistics for type 1, an empty array otherwise), sgid, deviceid, platform
     * "2" and sign. It adds ip only when non-empty and login_type only for type 4. user must be
     * non-null, since getSgid runs before any check.
     */
    private static String buildPayloadJson(final Context context, final int reportType,
                                           final User user) {
        DeviceProfile deviceInfo = DeviceProfile.Holder.get(context);
        String sgid = user.getSgid();
        // The sign field is DigestUtils.digest of sgid followed by a fixed suffix.
        String safeStr = sgid + "SIGN_SALT_PLACEHOLDER";
        UpdateService.getInstance(context);
        // The value named clientIp comes from getDeviceId and is sent under "ip".
        String clientIp = UpdateService.getInstance(context).getDeviceId();
        JSONObject jsonObject = new JSONObject();
        try {
            if (reportType == 1) {
                // Malformed statistics make JSONArray throw before any field is put. The catch
                // then returns "{}", which the caller still encrypts because it is not empty.
                String reportJson = WordStatistics.getInstance().toJsonString();
                jsonObject.put("data", new JSONArray(reportJson));
            } else {
                jsonObject.put("data", new JSONArray("[]"));
            }
            jsonObject.put("sgid", sgid);
            jsonObject.put("deviceid", deviceInfo.getDeviceId());
            if (!TextUtils.isEmpty(clientIp))
                jsonObject.put("ip", clientIp);
            jsonObject.put("platform", "2");
            jsonObject.put("sign", DigestUtils.digest(safeStr.getBytes()));
            if (reportType == 4) {
                jsonObject.put("login_type", user.getLoginType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Grows the view's hit rectangle, in parent coordinates, by the amount on every side and
     * installs it as the parent's touch delegate. This replaces any delegate the parent already
     * had. A view with no parent is left unchanged.
     */
    public static void expandTouchArea(final View view, final int increasePxWidthHeight) {
        View parentView = (View)view.getParent();
        if (parentView != null) {
            Rect hitRect = new Rect();
            view.getHitRect(hitRect);
            hitRect.top -= increasePxWidthHeight;
            hitRect.left -= increasePxWidthHeight;
            hitRect.bottom += increasePxWidthHeight;
            hitRect.right += increasePxWidthHeight;
            parentView.setTouchDelegate(new TouchDelegate(hitRect, view));
        }
    }

    /**
     * Compares calendar year, month and day in the default time zone against the current time.
     */
    public static boolean isSameDay(final long dateInMillisec) {
        final Calendar myDateTime = Calendar.getInstance();
        myDateTime.setTimeInMillis(dateInMillisec);
        final Calendar current = Calendar.getInstance();
        return myDateTime.get(Calendar.YEAR) == current.get(Calendar.YEAR) &&
                myDateTime.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                myDateTime.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Offsets the drawing rect by the view's on-screen location, so x and y must be screen
     * coordinates such as MotionEvent raw values.
     */
    public static boolean isPointInView(final View view, final float x, final float y) {
        Rect r = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(r);
        view.getLocationOnScreen(location);
        r.offset(location[0], location[1]);
        // this cast leads to information loss.
        return r.contains((int)x, (int)y);
    }

    /**
     * Returns 0 below API 14, when no navigation bar is detected, or when the framework dimen is
     * absent.
     */
    public static int getNavigationBarHeight(Context context) {
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Resources rs = context.getResources();
            // Looks up the framework's boolean resource by name, where an id of 0 means it was not
            // found.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            } else {
                // Without the system flag, assume a navigation bar when no hardware menu/back keys exist.
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                hasNavigationBar = !hasMenuKey && !hasBackKey;
            }
        }

        if (hasNavigationBar) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }

        return 0;
    }

    public static void setOverlayWindowType(PopupWindow aWindow) {
        setWindowLayoutTypeCompat(aWindow, 1999);
    }

    public static void setAppWindowType(PopupWindow aWindow) {
        setWindowLayoutTypeCompat(aWindow, 1000);
    }

    /**
     * Finds setWindowLayoutType by name among PopupWindow's public methods and invokes the first
     * match. With no such method nothing happens, and invocation errors are printed rather than
     * thrown.
     */
    public static void setWindowLayoutTypeCompat(PopupWindow window, int layoutType) {
        Method[] methods = PopupWindow.class.getMethods();
        for (Method m : methods) {
            if (m.getName().equals("setWindowLayoutType")) {
                try {
                    m.invoke(window, layoutType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Reads TextView's cursor drawable resource id, tints that drawable with SRC_IN and stores it
     * twice in the Editor's mCursorDrawable array. All steps run before the final set, so any
     * exception, such as a field absent on a platform, leaves the cursor unchanged.
     */
    public static void setCursorColor(EditText editText, int cursorColor){
        try{
        Field fCursorDrawableRes =
                TextView.class.getDeclaredField("mCursorDrawableRes");
        fCursorDrawableRes.setAccessible(true);
        int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
        Field fEditor = TextView.class.getDeclaredField("mEditor");
        fEditor.setAccessible(true);
        Object editor = fEditor.get(editText);
        Drawable drawable = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
        drawable.setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
        Drawable[] drawables = {drawable, drawable};
        Field cursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
        cursorDrawable.setAccessible(true);
        cursorDrawable.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    public static boolean isSmallScreen() {
        DisplayMetrics elDisplayMetrics = QQPYInputMethodApplication.getContext().getResources().getDisplayMetrics();
        int minSideLen = Math.min(elDisplayMetrics.heightPixels, elDisplayMetrics.widthPixels);
        // A shorter side of 480 px or less, or a density of 120 dpi (DisplayMetrics.DENSITY_LOW),
        // counts as small.
        return minSideLen <= 480 || elDisplayMetrics.densityDpi == 120;
    }


    /**
     * The part of a nine-patch image inside its padding, where its main colour is sampled. A null
     * bitmap or padding gives null, so the whole image is sampled.
     */
    public static Rect getColorSampleRect(Rect padding, Bitmap bitmap) {
        if (bitmap == null || padding == null) return null;
        int right = bitmap.getWidth() - padding.right;
        int bottom = bitmap.getHeight() - padding.bottom;
        // Padding that leaves no area gives null, and negative left or top padding is clamped to
        // 0. For example a 100x50 bitmap with padding 10 on every side gives Rect(10, 10, 90, 40).
        if (padding.left >= right || padding.top >= bottom) return null;
        return new Rect(Math.max(0, padding.left), Math.max(0, padding.top), right, bottom);
    }
}
