/*
 * Decides once whether the device is foldable, and later whether it is currently folded.
 * detectFoldDevice must run first. It sets the static detected flag from a model list or, failing
 * that, from manufacturer and system-feature probes. Some of those probes also record which
 * posture source to use later. isFolded and isFoldedInConfig read that source from system
 * settings, falling back to the screen-layout size, and applyFoldUi picks the fold or default
 * ScreenInfo dimensions from the result.
 */
package com.tencent.qqpinyin.fold;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.util.DeviceProfile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FoldDeviceDetector {

    /**
     * This flag is reset to false at the start of every detectFoldDevice call. The posture flags
     * below are never reset and keep any earlier true value.
     */
    private static boolean detected = false;
    private static int modelIndex = 0;
    private static boolean isHuaweiPosture = false;
    private static boolean isHonorPosture = false;
    private static boolean isMultiDisplay = false;

    private static final String[] knownModels = {
            "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    };

    private static final int[] modelIndexes = {};

    public static boolean isFoldDevice() {
        return detected;
    }

    /**
     * Checks sources in a fixed priority: multi-display posture, then the hn_ fold setting, then
     * the hw_ one, then the current configuration's screen size. The first source that applies
     * decides alone, so a device with a posture flag never reaches the size check.
     */
    public static boolean isFolded(Context context) {
        if (isFoldDevice()) {
            if (isMultiDisplay) {
                return isDevicePostureFolded(context);
            }
            if (isHonorPosture) {
                return isHnFoldMode(context);
            }
            if (isHuaweiPosture) {
                return isHuaweiFoldMode(context);
            }
            // Only a masked size exactly equal to LARGE counts as folded; XLARGE and smaller sizes
            // do not.
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like isFolded, except that the hw_ setting is tested before the hn_ one and the size
     * comes from newConfig instead of the context's current configuration.
     */
    public static boolean isFoldedInConfig(Context context, Configuration newConfig) {
        if (isFoldDevice()) {
            if (isMultiDisplay) {
                return isDevicePostureFolded(context);
            }
            if (isHuaweiPosture) {
                return isHuaweiFoldMode(context);
            }
            if (isHonorPosture) {
                return isHnFoldMode(context);
            }
            if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDevicePostureFolded(Context context) {
        try {
            // A missing setting reads as 0. Values of 2 and above count as folded, so 2 gives true
            // and 1 gives false.
            int devicePosture = Settings.Global.getInt(context.getContentResolver(), "device_posture", 0);
            return devicePosture >= 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void detectFoldDevice(Context context) {
        detected = false;

        String model = DeviceProfile.Holder.get(context).getModel();
        int i = 0;
        // The names are compared ignoring case, and i tracks the position so the matching entry of
        // modelIndexes can be read.
        for (String knownModel : knownModels) {
            if (knownModel.equalsIgnoreCase(model)) {
                detected = true;
                // If modelIndexes has no entry at i, the exception is caught, modelIndex keeps its
                // earlier value and the device still counts as detected.
                try {
                    modelIndex = modelIndexes[i];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            i++;
        }

        if (!detected) {
            // The probes run in order and stop at the first true result, so later probes never
            // run. For example, if isOplusFold succeeds, isMultiDisplayDevice is skipped and
            // isMultiDisplay keeps its earlier value.
            detected = isHuaweiFold(context)
                    || isOplusFold(context)
                    || isMultiDisplayDevice()
                    || isVivoFoldable(context)
                    || isHonorFold(context);
        }
    }

    private static boolean isHuaweiFold(Context context) {
        if (!"".equalsIgnoreCase(DeviceProfile.Holder.get(context).getManufacturer())) {
            return false;
        }
        if (context == null) {
            return false;
        }
        try {
            final PackageManager pm = context.getPackageManager();
            // The result is kept so that isFolded and isFoldedInConfig later read the hw_ fold
            // setting.
            isHuaweiPosture = pm.hasSystemFeature("com.huawei.hardware.sensor.posture");
            return isHuaweiPosture;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isHonorFold(Context context) {
        if (!"HONOR".equalsIgnoreCase(DeviceProfile.Holder.get(context).getManufacturer())) {
            return false;
        }
        try {
            final PackageManager pm = context.getPackageManager();
            // The result is kept so that the hn_ fold setting becomes the posture source.
            isHonorPosture = pm.hasSystemFeature("com.hihonor.hardware.sensor.posture");
            return isHonorPosture;
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    private static boolean isHnFoldMode(Context context) {
        int posture = 0;
        try {
            // getInt without a default throws when the setting is absent. The catch leaves posture
            // at 0, which reads as not folded, and only the exact value 1 means folded.
            posture = Settings.Global.getInt(context.getContentResolver(), "hn_fold_display_mode_prepare");
        } catch (Exception e) {
            // ignore
        }
        return posture == 1;
    }

    private static boolean isHuaweiFoldMode(Context context) {
        int posture = 0;
        try {
            // Handled the same way as the hn_ setting: an absent setting or any value other than 1
            // means not folded.
            posture = Settings.Global.getInt(context.getContentResolver(), "hw_fold_display_mode_prepare");
        } catch (Exception e) {
            // ignore
        }
        return posture == 1;
    }

    /**
     * Only the three listed brands are probed. The feature manager is reached by reflection, so a
     * missing class or method is caught and reported as not foldable.
     */
    private static boolean isOplusFold(Context context) {
        boolean isOplusFold = false;
        try {
            if (isOppoBrand(context)) {
                Class<?> oplusFeatureManagerClass = Class.forName("com.oplus.content.OplusFeatureConfigManager");
                Method methodGetInstance = oplusFeatureManagerClass.getMethod("getInstance");
                Object oplusFeatureManager = methodGetInstance.invoke(null);

                Method methodHasFeature = oplusFeatureManagerClass.getDeclaredMethod("hasFeature", String.class);
                Object hasFold = methodHasFeature.invoke(oplusFeatureManager, "oplus.hardware.type.fold");
                // A null or non-Boolean result leaves the answer false.
                if (hasFold instanceof Boolean) {
                    isOplusFold = (boolean) hasFold;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return isOplusFold;
    }

    private static boolean isOppoBrand(Context context) {
        String brand = DeviceProfile.Holder.get(context).getBrand();
        return "OPPO".equalsIgnoreCase(brand)
                || "OnePlus".equalsIgnoreCase(brand)
                || "realme".equalsIgnoreCase(brand);
    }

    /**
     * Makes the same fold-or-default choice as DisplayModeHelper.onConfigurationChanged, but does
     * not update that class's flag.
     */
    public static void applyFoldUi(Context context) {
        if (isFoldDevice()) {
            if (isFoldedInConfig(context, context.getResources().getConfiguration())) {
                ScreenInfo.getInstance().applyFoldScreen(context);
            } else {
                ScreenInfo.getInstance().getDefaultScreen().apply(context);
            }
        }
    }

    public static int getModelIndex() {
        return modelIndex;
    }

    /**
     * Reads a system property through reflection on SystemProperties.getInt with a default of 0.
     * Only the value 2 marks the device as multi-display, which also makes the device_posture
     * setting the posture source.
     */
    private static boolean isMultiDisplayDevice() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            Object object = getMethod.invoke(null, "persist.sys.muiltdisplay_type", 0);
            isMultiDisplay = ((Integer) object).intValue() == 2;
            return isMultiDisplay;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isVivoBrand(Context context) {
        String manu = DeviceProfile.Holder.get(context).getManufacturer();
        return "vivo".equalsIgnoreCase(manu);
    }

    /**
     * Only the matching manufacturer reaches the reflective call. The static getDeviceType result
     * must equal "foldable", and any exception gives false.
     */
    private static boolean isVivoFoldable(Context context) {
        if (isVivoBrand(context)) {
            try {
                Class<?> ftDeviceInfoClass = Class.forName("android.util.FtDeviceInfo");
                Method getDeviceTypeMethod = ftDeviceInfoClass.getMethod("getDeviceType");
                return "foldable".equals(getDeviceTypeMethod.invoke(ftDeviceInfoClass));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
