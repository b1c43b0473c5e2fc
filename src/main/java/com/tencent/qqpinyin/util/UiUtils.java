/*
 * UI helpers for the input method. They cover screen-size classification, scale factors derived
 * from the skin design height, and keyboard dimensions that depend on floating, fold and
 * orientation state. They also cover lenient number parsing, skin element conversion, bitmap
 * saving, and reflection hooks for popups and cursor colour. Many methods read global singletons,
 * such as SettingsManager, SkinManager and ImeSkinController statics, rather than taking state as
 * parameters. The only state held here is narrowScreenFlag, which caches the large-screen decision
 * after it is first computed.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.DrawableManager.SkinElement;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.data.api.KeyBorder;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.DefaultToolboardSkin;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UiUtils {
    /**
     * Cache for isLargeScreen: -1 means not yet computed, 0 narrow and 1 large. Once set it is
     * never recomputed, so a later change in screen size is not reflected.
     */
    private static int narrowScreenFlag = -1;

    /**
     * Returns -1 for an unknown skin id. Ids of 10000 or more whose path ends in ".qis" are
     * reported as type 3; every other skin returns its stored skinType.
     */
    public static int getSkinType(Context context, long j) {
        SkinInfo skinById = SkinManager.getInstance().getSkinById(j);
        if (skinById == null) {
            return -1;
        }
        return (j < 10000 || skinById.skinPath == null || !skinById.skinPath.endsWith(".qis")) ? skinById.skinType : 3;
    }

    /**
     * Ratio of the smaller input-controller side to ImeSkinController.designHeight; for example, a
     * short side twice designHeight gives 2.0.
     */
    public static float getScaleFactor(InputController inputController) {
        return Math.min(inputController.getShortSide(), inputController.getLongSide()) / ImeSkinController.designHeight;
    }

    /**
     * The same kind of ratio as getScaleFactor, but measured on the active context's minimum
     * screen size from ScreenUtils.
     */
    public static float getScreenWidthRatio() {
        return ScreenUtils.getMinScreenSize(AppContext.getActiveContext()) / ImeSkinController.designHeight;
    }

    public static float scaleDimension(InputController inputController, int i) {
        float scaleFactor = getScaleFactor(inputController);
        // A zero factor returns the value unscaled instead of dividing by zero. Otherwise the
        // value is divided by the factor, so 30 with factor 1.5 gives 20.
        return scaleFactor == 0.0f ? i : i / scaleFactor;
    }

    public static boolean isLargeScreen() {
        if (narrowScreenFlag == -1) {
            Context applictionContext = QQPYInputMethodApplication.getApplictionContext();
            // Compares the width in dp with 400: 1080 px at density 3.0 is 360 dp, which is below
            // 400, so the flag becomes 0 and the screen is not large.
            narrowScreenFlag = ((int) (getScreenWidth(applictionContext) / getScreenDensity(applictionContext))) < 400 ? 0 : 1;
        }
        return narrowScreenFlag == 1;
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getMinScreenSize(context);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns {right, left} of the rect, each divided by the scale factor. On screens that are not
     * large, the right value is first multiplied by 1.13 and reduced by 88 * factor / 3. With
     * factor 1 and right 100 that is (113 - 29.33) / 1, truncated to 83.
     */
    public static int[] getPaddingPixels(Rect rect, SkinComponents skinComponents) {
        float scaleFactor = getScaleFactor(skinComponents.getInputController());
        if (isLargeScreen()) {
            return new int[]{(int) (rect.right / scaleFactor), (int) (rect.left / scaleFactor)};
        }
        return new int[]{(int) (((rect.right * 1.13d) - (88.0f * scaleFactor / 3.0f)) / scaleFactor), (int) (rect.left / scaleFactor)};
    }

    /**
     * Reads the platform navigation_bar_height dimension by name and returns 0 when the resource
     * is not found. It does not check whether a bar is actually shown; getNavigationBarHeightIfAny
     * adds that check.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * Null, empty or non-numeric text yields 0, and the parse error is only logged.
     */
    public static int parseIntOrZero(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Unlike parseIntOrZero there is no emptiness check; an empty string still yields 0 through
     * the caught NumberFormatException.
     */
    public static float parseFloatOrZero(String str) {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    public static int parseIntOrDefault(String str, int i) {
        if (TextUtils.isEmpty(str)) {
            return i;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return i;
        }
    }

    /**
     * Integer.decode accepts radix prefixes, so "0x1F" and "#1F" give 31 and "010" gives 8
     * (octal). Empty or invalid text returns the default.
     */
    public static int decodeIntOrDefault(String str, int i) {
        if (TextUtils.isEmpty(str)) {
            return i;
        }
        try {
            return Integer.decode(str).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return i;
        }
    }

    /**
     * Uses plain string concatenation, so the data directory or the resource string must supply
     * any path separator.
     */
    public static String getSkinBoardFolder(Context context) {
        return FileUtils.getAppDataDir(context) + context.getString(R.string.skin_board_file_folder);
    }

    /**
     * When floating is on or the orientation is not 2, the height comes from
     * ImeSkinController.scaleWidth, otherwise from scaleHeight. In fold layout the value is
     * multiplied by the matching ScreenScaler ratio. The context argument is unused; the active
     * context decides the orientation.
     */
    public static float getKeyboardHeight(Context context) {
        if (FloatingKeyboardController.isFloatingEnabled() || AppContext.getActiveContext().getResources().getConfiguration().orientation != 2) {
            float f = ImeSkinController.scaleWidth;
            return DisplayModeHelper.shouldUseFoldLayoutNow() ? ImeSkinController.scaleWidth * ScreenScaler.getWidthRatio() : f;
        }
        float f2 = ImeSkinController.scaleHeight;
        return DisplayModeHelper.shouldUseFoldLayoutNow() ? ImeSkinController.scaleHeight * ScreenScaler.getHeightRatio() : f2;
    }

    /**
     * Mirrors getKeyboardHeight: under the same conditions it picks scaleHeight where that method
     * picks scaleWidth, and the other way round. In fold layout each value is multiplied by its
     * own ScreenScaler ratio.
     */
    public static float getKeyboardWidth(Context context) {
        if (FloatingKeyboardController.isFloatingEnabled() || AppContext.getActiveContext().getResources().getConfiguration().orientation != 2) {
            float f = ImeSkinController.scaleHeight;
            return DisplayModeHelper.shouldUseFoldLayoutNow() ? ImeSkinController.scaleHeight * ScreenScaler.getHeightRatio() : f;
        }
        float f2 = ImeSkinController.scaleWidth;
        return DisplayModeHelper.shouldUseFoldLayoutNow() ? ImeSkinController.scaleWidth * ScreenScaler.getWidthRatio() : f2;
    }

    /**
     * Ignores the context and returns ScreenScaler's minimum ratio.
     */
    public static float getScreenStyleScale(Context context) {
        return ScreenScaler.getMinRatio();
    }

    // Picks the first or second variant depending on the setting that the given id refers to
    public static Object selectByConfig(int i, Object[] objArr, Context context) {
        // A single-element array is returned as is. Any other array needs at least two elements,
        // because index 1 is read whenever the condition below holds.
        if (objArr.length == 1) {
            return objArr[0];
        }
        boolean z = true;
        int i2 = 0;
        SettingsManager settingsManager = SettingsManager.getInstance();
        // Each case decides whether index 1 is chosen. For example, id 18 with night mode 2 picks
        // objArr[1], and id 10 with floating enabled picks objArr[0]. Id 7 picks index 1 only when
        // the trad/simp setting equals the default trad value, and unknown ids fall to index 0.
        switch (i) {
            case 7:
                if (settingsManager.getTradSimpConf() != context.getResources().getInteger(R.integer.default_tradsimp_trad_conf)) {
                    z = false;
                }
                break;
            case 10:
                z = !FloatingKeyboardController.isFloatingEnabled();
                break;
            case 15:
                z = !settingsManager.isKeyboardHandwriting();
                break;
            case 18:
                z = settingsManager.getNightMode() != 0;
                break;
            case 20:
                z = DefaultInputController.isTranslatorActive();
                break;
            case 24:
                z = !settingsManager.isCrazyDoutuEnabled();
                break;
            case 28:
                z = !settingsManager.isMagicVoiceEnabled();
                break;
            default:
                z = false;
                break;
        }
        if (z) {
            i2 = 1;
        }
        return objArr[i2];
    }

    /**
     * Returns the skin manager's toolboard config, or a new DefaultToolboardSkin when none is set.
     */
    public static ToolboardSkin getToolBoardView(Context context) {
        ToolboardSkin toolboardConfig = SkinManager.getInstance().getToolboardConfig();
        if (toolboardConfig == null) {
            if (BoardSwitches.isDefaultSkinActive()) {
                return new DefaultToolboardSkin(context);
            }
            toolboardConfig = new DefaultToolboardSkin(context);
        }
        return toolboardConfig;
    }

    public static boolean saveBitmap(Bitmap bitmap, String str) {
        return saveBitmapAs(bitmap, str, true);
    }

    /**
     * Writes the bitmap to a path, first creating the parent directories named by everything up to
     * the last '/'. true selects PNG and false selects JPEG, both at quality 100. Returns false
     * for a null bitmap or an I/O failure, and otherwise the result of compress.
     */
    public static boolean saveBitmapAs(Bitmap bitmap, String str, boolean z) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(str.substring(0, str.lastIndexOf("/") + 1));
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(str);
            Bitmap.CompressFormat compressFormat = z ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            boolean z2 = bitmap.compress(compressFormat, 100, fileOutputStream);
            fileOutputStream.close();
            return z2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Formats a fixed timestamp as yyyyMMdd in the default time zone; the build_time string
     * resource is returned only if formatting throws.
     */
    public static String getBuildTime(Context context) {
        String string = context.getString(R.string.build_time);
        try {
            return new SimpleDateFormat("yyyyMMdd").format(new Date(1749782792885L));
        } catch (Exception unused) {
            return string;
        }
    }

    /**
     * Compares the year, month and day of the given epoch millis with the current time, both in
     * the default time zone, so midnight in that zone is the boundary.
     */
    public static boolean isSameDay(long j) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        Calendar instance2 = Calendar.getInstance();
        return instance.get(1) == instance2.get(1) && instance.get(2) == instance2.get(2) && instance.get(5) == instance2.get(5);
    }

    /**
     * Shifts the view's drawing rect by the view's on-screen location, so f and f2 must be raw
     * screen coordinates. An unscrolled 50x50 view at (100, 200) covers (100, 200) to (150, 250):
     * the point (120.7, 210) truncates to (120, 210) and is inside, while x = 150 is outside
     * because Rect.contains excludes the right edge.
     */
    public static boolean isPointInView(View view, float f, float f2) {
        Rect rect = new Rect();
        int[] iArr = new int[2];
        view.getDrawingRect(rect);
        view.getLocationOnScreen(iArr);
        rect.offset(iArr[0], iArr[1]);
        return rect.contains((int) f, (int) f2);
    }

    /**
     * Before SDK 14 it reports no bar. Otherwise the platform config_showNavigationBar boolean
     * decides when it exists; without it, a bar is assumed only when there is no permanent menu
     * key and no hardware key with code 4.
     */
    public static boolean hasNavigationBar(Context context) {
        int i = Build.VERSION.SDK_INT;
        if (i < 14) {
            return false;
        }
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (identifier > 0) {
            return resources.getBoolean(identifier);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(4);
    }

    public static int getNavigationBarHeightIfAny(Context context) {
        return !hasNavigationBar(context) ? 0 : getNavigationBarHeight(context);
    }

    /**
     * Copies a KeyBorder into a new SkinElement: bounds go to padding, legacy padding to style,
     * padding rect to margin and alpha to size. The resource id is found by looking up the
     * border's name in the key-value store. A null border gives null.
     */
    public static SkinElement toSkinLayoutInfo(KeyBorder keyBorder, KeyValueStore keyValueStore) {
        if (keyBorder == null) {
            return null;
        }
        SkinElement skinElement = new SkinElement();
        skinElement.setPadding(keyBorder.getBounds());
        skinElement.setStyle(keyBorder.getLegacyPadding());
        skinElement.setResourceId(keyValueStore.getInt(keyBorder.getName()));
        skinElement.setMargin(keyBorder.getPaddingRect());
        skinElement.setSize(keyBorder.getAlpha());
        return skinElement;
    }

    /**
     * Style 7 treats the padding as insets from the bitmap edges: a 100x60 bitmap with padding
     * (10, 5, 10, 5) gives (10, 5, 90, 55). Style 5 uses the padding values as absolute
     * coordinates, and any other style returns an empty rect.
     */
    public static Rect getBorderRect(SkinElement skinElement, Bitmap bitmap) {
        Rect rect = new Rect();
        Rect padding = skinElement.getPadding();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (skinElement.getStyle() == 7) {
            rect.left = padding.left;
            rect.top = padding.top;
            rect.right = width - padding.right;
            rect.bottom = height - padding.bottom;
        } else if (skinElement.getStyle() == 5) {
            rect.left = padding.left;
            rect.top = padding.top;
            rect.right = padding.right;
            rect.bottom = padding.bottom;
        }
        return rect;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void setPopupWindowToast(PopupWindow popupWindow) {
        setPopupWindowLayoutType(popupWindow, 1999);
    }

    public static void setPopupWindowSystemOverlay(PopupWindow popupWindow) {
        setPopupWindowLayoutType(popupWindow, 1000);
    }

    // Calls PopupWindow.setWindowLayoutType through reflection
    public static void setPopupWindowLayoutType(PopupWindow popupWindow, int i) {
        // Invokes the first public method with this name and stops there, whether or not the call
        // succeeds. If no such method exists, nothing happens.
        for (Method method : PopupWindow.class.getMethods()) {
            if (method.getName().equals("setWindowLayoutType")) {
                try {
                    method.invoke(popupWindow, Integer.valueOf(i));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    // Tints the cursor drawable by replacing the editor's cursor drawables through reflection
    public static void setCursorColor(EditText editText, int i) {
        // Reads the cursor resource id and the Editor object from TextView fields, then tints that
        // drawable with SRC_IN so only its shape takes the new colour. The same drawable is then
        // stored in both slots of the editor's cursor array. Any reflection or lookup failure is
        // swallowed, and the cursor stays as it was.
        try {
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            int i2 = declaredField.getInt(editText);
            Field declaredField2 = TextView.class.getDeclaredField("mEditor");
            declaredField2.setAccessible(true);
            Object obj = declaredField2.get(editText);
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), i2);
            drawable.setColorFilter(i, PorterDuff.Mode.SRC_IN);
            Drawable[] drawableArr = {drawable, drawable};
            Field declaredField3 = obj.getClass().getDeclaredField("mCursorDrawable");
            declaredField3.setAccessible(true);
            declaredField3.set(obj, drawableArr);
        } catch (Exception unused) {
        }
    }

    /**
     * The screen counts as small when its minimum side is at most 480 px or its density is 120
     * dpi.
     */
    public static boolean isSmallScreen() {
        int minScreenSize = ScreenUtils.getMinScreenSize(AppContext.getActiveContext());
        DisplayMetrics displayMetrics = AppContext.getActiveContext().getResources().getDisplayMetrics();
        return minScreenSize <= 480 || displayMetrics.densityDpi == 120;
    }

    public static int saveLayerCompat(Canvas canvas, Paint paint, RectF rectF) {
        // SDK 21 and later use the two-argument saveLayer; older versions pass the flags value 31
        // explicitly. Both return the save count for a later restoreToCount.
        return Build.VERSION.SDK_INT >= 21 ? saveLayer(canvas, paint, rectF) : saveLayerLegacy(canvas, paint, rectF);
    }

    public static int saveLayerLegacy(Canvas canvas, Paint paint, RectF rectF) {
        return canvas.saveLayer(rectF, paint, 31);
    }

    public static int saveLayer(Canvas canvas, Paint paint, RectF rectF) {
        return canvas.saveLayer(rectF, paint);
    }

    public static float minDimension(int i, int i2) {
        return i > i2 ? i2 : i;
    }

    /**
     * Scales a 466-unit height from a 720-unit reference by the smaller side: 1080 gives 1080 /
     * 720 * 466 = 699.
     */
    public static float getScaledHeight(int i, int i2) {
        return minDimension(i, i2) / 720.0f * 466.0f;
    }

    /**
     * Applies the same scaling to 88 units, so a smaller side of 1080 gives 132.
     */
    public static float getScaledWidth(int i, int i2) {
        return minDimension(i, i2) / 720.0f * 88.0f;
    }
}
