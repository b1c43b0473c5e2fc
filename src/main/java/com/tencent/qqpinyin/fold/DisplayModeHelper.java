/*
 * Records whether a foldable device is in its folded state and switches the keyboard's stored
 * display modes. onConfigurationChanged, or applyConfiguration with the current configuration,
 * stores FoldDeviceDetector's folded result in a static flag and applies the matching ScreenInfo
 * dimensions. shouldUseFoldLayout later reads that flag. The toggle methods flip a display mode in
 * SettingsManager, then send message 1011 to the skin's message handler with values read from
 * KeyLayoutSize.
 */
package com.tencent.qqpinyin.fold;

import android.content.Context;
import android.content.res.Configuration;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;

public class DisplayModeHelper {

    /**
     * Holds FoldDeviceDetector's folded result, not the screen orientation, which isLandscape
     * reads separately. It is volatile so a write from a configuration callback is seen by other
     * threads.
     */
    private static volatile boolean landscapeFlag = false;

    /**
     * Returns true only on a detected fold device whose flag is set and whose floating keyboard is
     * off. The context argument is not read.
     */
    public static boolean shouldUseFoldLayout(Context context) {
        if (FoldDeviceDetector.isFoldDevice()) {
            if (DisplayModeHelper.isLandscapeFlag()) {
                return !FloatingKeyboardController.isFloatingEnabled();
            }
        }
        return false;
    }

    /**
     * Returns false when there is no active context, resources or configuration.
     */
    public static boolean isLandscape() {
        Context context = AppContext.getActiveContext();
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
            return Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation;
        }
        return false;
    }

    public static boolean shouldUseFoldLayoutNow() {
        return DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext());
    }

    public static boolean isLandscapeFlag() {
        return landscapeFlag;
    }

    public static void setLandscapeFlag(boolean landscapeFlag) {
        DisplayModeHelper.landscapeFlag = landscapeFlag;
    }

    /**
     * Devices not detected as foldable skip this entirely, so the flag and the screen dimensions
     * keep their earlier values.
     */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        if (FoldDeviceDetector.isFoldDevice()) {
            if (FoldDeviceDetector.isFoldedInConfig(context, newConfig)) {
                DisplayModeHelper.setLandscapeFlag(true);
                ScreenInfo.getInstance().applyFoldScreen(context);
            } else {
                DisplayModeHelper.setLandscapeFlag(false);
                ScreenInfo.getInstance().getDefaultScreen().apply(context);
            }
        }
    }

    public static void applyConfiguration(Context context) {
        DisplayModeHelper.onConfigurationChanged(context, context.getResources().getConfiguration());
    }

    public static int getDisplayModeValue(boolean landscape) {
        if (landscape) {
            return SettingsManager.getInstance().getLandscapeDisplayMode();
        }
        return SettingsManager.getInstance().getPortraitDisplayMode();
    }

    /**
     * Only fold devices reset both stored modes to 0; on other devices the settings are left
     * alone.
     */
    public static void resetDisplayMode() {
        if (FoldDeviceDetector.isFoldDevice()) {
            SettingsManager.getInstance().setPortraitDisplayMode(0);
            SettingsManager.getInstance().setLandscapeDisplayMode(0);
        }
    }

    public static void toggleFoldMode(SkinComponents skinInterface) {
        if (skinInterface == null || skinInterface.getInputController() == null) {
            return;
        }
        SettingsManager settings = SettingsManager.getInstance();
        KeyLayoutSize size = KeyLayoutSize.fromSettings(settings);
        int newKeyboardType = size.getSecondary();
        // A secondary size of 2 flips the portrait mode, and any other value flips the landscape
        // mode. In both cases 0 becomes 1 and every other value, such as 2, becomes 0.
        boolean shouldSwitch = 2 == newKeyboardType;
        if (shouldSwitch) {
            settings.setPortraitDisplayMode(settings.getPortraitDisplayMode() == 0 ? 1 : 0);
        } else {
            settings.setLandscapeDisplayMode(settings.getLandscapeDisplayMode() == 0 ? 1 : 0);
        }
        settings.hasPendingWrites(1);
        int newOrientation = size.getPrimary();
        // The orientation mode is OR-ed with the secondary size into a single argument for
        // callback 1011.
        int switchParam = skinInterface.getInputController().getOrientationMode() | newKeyboardType;
        skinInterface.getMessageHandler().handleCallback(1011, newOrientation, switchParam);
    }

    /**
     * Flips the landscape mode so that 2 becomes 1 and any other value, including 0, becomes 2.
     * KeyLayoutSize is then read after the change.
     */
    public static void switchToAltMode(SkinComponents skinInterface) {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setLandscapeDisplayMode(settings.getLandscapeDisplayMode() == 2 ? 1 : 2);
        settings.hasPendingWrites(1);
        KeyLayoutSize size = KeyLayoutSize.fromSettings(settings);
        int newOrientation = size.getPrimary();
        int switchParam = size.getSecondary() | skinInterface.getInputController().getOrientationMode();
        skinInterface.getMessageHandler().handleCallback(1011, newOrientation, switchParam);
    }
}
