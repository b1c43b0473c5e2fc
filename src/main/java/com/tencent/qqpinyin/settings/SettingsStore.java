/*
 * Reads keyboard layout and one-hand-mode settings from a multi-process SharedPreferences file
 * whose name, keys and most defaults come from string, integer and bool resources. Each getter is
 * an independent read with no cached state. isOneHandEnabled picks the portrait or landscape flag
 * from the active configuration, and getLastKeyboardType unpacks the type byte from the stored
 * method id of the last used keyboard.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;

public class SettingsStore {
    private Context context;
    private SharedPreferences preferences;

    private SettingsStore() {
    }

    /**
     * A null context falls back to the application-wide context; otherwise the application context
     * of the given one is kept, so the store never holds the caller's own context.
     */
    public SettingsStore(Context context) {
        if (context == null) {
            this.context = QQPYInputMethodApplication.getApplictionContext();
        } else {
            this.context = context.getApplicationContext();
        }
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process changed
        // it.
        preferences = this.context.getSharedPreferences(
                this.context.getResources().getString(R.string.qqinput_config_shared_pref),
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * 返回是否开启单手模式
     *
     * @return 是开启返回true,否则返回false
     */
    public boolean isOneHandEnabled() {
        Context activeContext = AppContext.getActiveContext();
        // Without an active context, resources or configuration, one-hand mode counts as off.
        if(activeContext == null || activeContext.getResources() == null || activeContext.getResources().getConfiguration() == null){
            return false;
        }
        int hardKeyboardHidden = activeContext.getResources().getConfiguration().hardKeyboardHidden;
        int orientation = activeContext.getResources().getConfiguration().orientation;

        // hardKeyboardHidden 2 is HARDKEYBOARDHIDDEN_YES, orientation 2 is landscape and 1
        // portrait; any other combination, such as a visible hardware keyboard or an undefined
        // orientation, returns false.
        if (hardKeyboardHidden == 2 && orientation == 2) {
            return isOneHandLandEnabled();
        }
        if (hardKeyboardHidden == 2 && orientation == 1) {
            return isOneHandPortEnabled();
        }
        return false;
    }

    /**
     * 键盘大小
     */
    public int getSkinSize() {
        // Both the key and the default come from resources, so the default skin size follows the
        // resource configuration.
        return preferences.getInt(context.getString(R.string.skin_set_size_id),
                context.getResources().getInteger(
                        R.integer.default_skin_size));
    }

    /**
     * 返回竖屏是否开启单手模式
     *
     * @return 是开启返回true,否则返回false
     */
    public boolean isOneHandPortEnabled() {
        return preferences.getBoolean(context.getString(R.string.onehand_port_isopen),
                context.getResources().getBoolean(R.bool.isopen_onehand_port));
    }

    /**
     * 返回横屏是否开启单手模式
     *
     * @return 是开启返回true,否则返回false
     */
    public boolean isOneHandLandEnabled() {
        return preferences.getBoolean(context.getString(R.string.onehand_land_isopen),
                context.getResources().getBoolean(R.bool.isopen_onehand_land));
    }

    /**
     * @return 最后使用的输入法类型
     */
    public int getLastKeyboardType() {
        int last = preferences.getInt(context
                .getString(R.string.last_activity_keyboard_language_type), context
                .getResources()
                .getInteger(R.integer.default_last_activity_keyboard_type));
        // The stored last type selects which packed method id to read: 1 pinyin, 2 English; any
        // other value leaves methodId at 0.
        int methodId = 0;
        switch (last) {
            case 1:
                methodId = getLastPinyinMethod();
                break;
            case 2:
                methodId = getLastEnglishMethod();
                break;
            default:
                break;
        }
        // The type is the second byte of the packed id: 0x0301 gives (0x0301 & 0xff00) >> 8 = 3. A
        // zero id, from an unknown type or a stored zero, falls back to 2.
        if (methodId != 0) {
            int typeId = (methodId & 0xff00) >> 8;
            return typeId;
        }
        return 2;
    }

    private int getLastPinyinMethod() {
        return preferences.getInt(
                context.getString(R.string.last_soft_keyboard_activity_pinyin_method_id_and_type),
                context.getResources()
                        .getInteger(
                                R.integer.default_last_soft_keyboard_activity_pinyin_method_id_and_type));
    }

    private int getLastEnglishMethod() {
        return preferences
                .getInt(context
                                .getString(R.string.last_soft_keyboard_activity_english_method_id_and_type),
                        context.getResources()
                                .getInteger(
                                        R.integer.default_last_soft_keyboard_activity_english_method_id_and_type));
    }

    /**
     * 返回布局缩放尺寸
     */
    public float getAdjustWidthResize() {
        return preferences.getFloat(context.getString(R.string.adjust_width_resize), 1.0f);
    }

    /**
     * 返回竖屏单手模式下缩放的宽
     */
    public float getOneHandPortWidthResize() {
        // The one-hand defaults differ by orientation: portrait scales width and height by 0.75,
        // landscape scales width by 0.5 and height by 1.
        return preferences.getFloat(context.getString(R.string.onehand_port_width_resize), 0.75f);
    }

    /**
     * 返回竖屏单手模式下缩放的高
     */
    public float getOneHandPortHeightResize() {
        return preferences.getFloat(context.getString(R.string.onehand_port_height_resize), 0.75f);
    }

    /**
     * 返回横屏单手模式下缩放的宽
     */
    public float getOneHandLandWidthResize() {
        return preferences.getFloat(context.getString(R.string.onehand_land_width_resize), 0.5f);
    }

    /**
     * 返回横屏单手模式下缩放的高
     */
    public float getOneHandLandHeightResize() {
        return preferences.getFloat(context.getString(R.string.onehand_land_height_resize), 1f);
    }

    /**
     * 返回竖屏显示的位置 X
     */
    public int getOneHandPortX() {
        // Unlike Y, which defaults to 0, X defaults to Integer.MIN_VALUE when the key has never
        // been written, so an unset X is distinguishable from a stored 0.
        return preferences.getInt(context.getString(R.string.onehand_port_x), Integer.MIN_VALUE);
    }

    /**
     * 返回竖屏显示的位置 Y
     */
    public int getOneHandPortY() {
        return preferences.getInt(context.getString(R.string.onehand_port_y), 0);
    }

    /**
     * 返回横屏显示的位置 X
     */
    public int getOneHandLandX() {
        // Same Integer.MIN_VALUE default as the portrait X.
        return preferences.getInt(context.getString(R.string.onehand_land_x), Integer.MIN_VALUE);
    }

    /**
     * 返回横屏显示的位置 Y
     */
    public int getOneHandLandY() {
        return preferences.getInt(context.getString(R.string.onehand_land_y), 0);
    }

    /**
     * 返回调整完之后的左侧位置
     */
    public int getAdjustLeft() {
        return preferences.getInt(context.getString(R.string.adjust_left), 0);
    }

    /**
     * 返回调整完之后的右侧位置
     */
    public int getAdjustRight() {
        return preferences.getInt(context.getString(R.string.adjust_right), 0);
    }

}
