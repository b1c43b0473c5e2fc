/*
 * Keeps the user's privacy-agreement state in volatile static flags. These flags mirror a
 * multi-process SharedPreferences file named "InputMethodStateUtils", and package-scoped
 * broadcasts keep them in step across processes. Writers commit to the preferences and then
 * broadcast. registerPrivacyListener loads the flags and registers a receiver that reloads them on
 * each broadcast and can notify a listener. Readers see only the in-memory flags, so they show
 * stored values only after registerPrivacyListener has run in that process. It also holds an
 * initialization flag and helpers that show or hide the soft keyboard.
 */
package com.tencent.qqpinyin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.qqpinyin.provider.MultiProcessSharedPreferences;

public class PrivacyStateUtils {
    /**
     * Volatile makes writes from any thread visible to readers; there is no other locking.
     */
    private static volatile boolean isAppInitialized = false;

    public static void setInitialized(boolean initialized) {
        isAppInitialized = initialized;
    }

    public static boolean isInitialized() {
        return isAppInitialized;
    }

    /**
     * Runs 300 ms later on the view's queue. The view is made focusable in touch mode first,
     * because requestFocus fails in touch mode otherwise. The keyboard is requested only if the
     * input method service exists.
     */
    public static void requestFocusAndShowKeyboard(final Context context, final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * In-memory copy of the "agree_input_protocol" preference; it is false until it is loaded or
     * saved.
     */
    private static volatile boolean isAgreedInputProtocol = false;
    /**
     * Copy of "is_old_user_upgrade", refreshed by the dialog-button broadcast.
     */
    private static volatile boolean isOldUserUpgrade = false;
    /**
     * The agreement value last forwarded by checkAndReportAgreement; starting false means a true
     * state is forwarded on the first check.
     */
    private static volatile boolean hasReportedAgreeProtocol = false;
    /**
     * Copy of "is_first_enter_into_keyboard"; the preference read defaults to true, but this field
     * starts false until loaded.
     */
    private static volatile boolean isFirstEnterIntoKeyboard = false;

    /**
     * Does nothing for a null context. Memory is updated first, then commit writes synchronously
     * before the broadcast, so receivers that reread the preferences see the new values. Saving
     * always clears the first-enter flag.
     */
    public static void saveAgreeInputProtocol(Context context, boolean isAgree, boolean isFromKeyboard) {
        if (context == null) return;
        isAgreedInputProtocol = isAgree;
        com.evrovan.qmethod.monitor.a_2.a(isAgree);
        isFirstEnterIntoKeyboard = false;
        new MultiProcessSharedPreferences(context, "InputMethodStateUtils")
                .edit()
                .putBoolean("agree_input_protocol", isAgree)
                .putBoolean("is_first_enter_into_keyboard", false)
                .commit();
        sendPrivacyStateChanged(context, isAgree, isFromKeyboard);
    }

    /**
     * Writes only the preferences; in-memory flags change only through a receiver registered by
     * registerPrivacyListener when the broadcast arrives.
     */
    public static void resetPrivacyState(Context context) {
        if (context == null) return;
        new MultiProcessSharedPreferences(context, "InputMethodStateUtils")
                .edit()
                .putBoolean("agree_input_protocol", false)
                .putBoolean("is_first_enter_into_keyboard", true)
                .commit();
        sendPrivacyStateChanged(context, false, false);
    }

    /**
     * setPackage limits delivery to this app's own receivers. The receiver below reads the
     * preferences rather than these extras.
     */
    private static void sendPrivacyStateChanged(Context context, boolean isAgree, boolean isFromKeyboard) {
        Intent intent = new Intent("com.tencent.qqpinyin.privacy_state_changed");
        intent.setPackage(context.getPackageName());
        intent.putExtra("agree_input_protocol", isAgree);
        intent.putExtra("is_first_enter_into_keyboard", false);
        intent.putExtra("is_from_keyboard", isFromKeyboard);
        context.sendBroadcast(intent);
    }

    // Forwards the agreement state to the privacy monitor whenever it changed since the last report
    public static boolean checkAndReportAgreement(Context context) {
        // If agreement was saved as true while the last report was false, it is forwarded once;
        // later calls do nothing until the state flips again.
        if (hasReportedAgreeProtocol != isAgreedInputProtocol) {
            hasReportedAgreeProtocol = isAgreedInputProtocol;
            com.evrovan.qmethod.monitor.a_2.a(isAgreedInputProtocol);
        }
        return isAgreedInputProtocol;
    }

    /** Whether the user has agreed to the input privacy protocol, as this process last saw it. */
    public static boolean isPrivacyAgreed(Context context) {
        return isAgreedInputProtocol;
    }

    /**
     * Whether candidates taken from the user's contacts may be shown: the privacy protocol is
     * agreed and the contacts permission is granted.
     */
    public static boolean isContactPermitted(Context context) {
        return isAgreedInputProtocol && context != null
                && context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAgreementMissing() {
        return !isAgreedInputProtocol;
    }

    /**
     * The first value is the agreement flag, and the second is the first-enter-keyboard flag.
     */
    public static Pair<Boolean, Boolean> getPrivacyStates(Context context) {
        return Pair.create(isAgreedInputProtocol, isFirstEnterIntoKeyboard);
    }

    public interface PrivacyStateListener {
        void onAgreeChanged(boolean isAgree);
    }

    /**
     * Missing preferences default to not agreed, first entry and not upgraded. Each call registers
     * another receiver that is never unregistered, and each one notifies its own listener.
     */
    public static void registerPrivacyListener(Context context, final PrivacyStateListener listener) {
        MultiProcessSharedPreferences sharedPreferences =
                new MultiProcessSharedPreferences(context, "InputMethodStateUtils");
        isAgreedInputProtocol = sharedPreferences.getBoolean("agree_input_protocol", false);
        isFirstEnterIntoKeyboard = sharedPreferences.getBoolean("is_first_enter_into_keyboard", true);
        isOldUserUpgrade = sharedPreferences.getBoolean("is_old_user_upgrade", false);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                String action = intent.getAction();
                // State is reread from preferences, so after resetPrivacyState the first-enter
                // flag becomes true even though that intent's extra says false.
                if ("com.tencent.qqpinyin.privacy_state_changed".equals(action)) {
                    MultiProcessSharedPreferences preferences =
                            new MultiProcessSharedPreferences(context, "InputMethodStateUtils");
                    boolean isAgree = preferences.getBoolean("agree_input_protocol", false);
                    isAgreedInputProtocol = isAgree;
                    isFirstEnterIntoKeyboard = preferences.getBoolean("is_first_enter_into_keyboard", true);
                    if (listener != null) {
                        listener.onAgreeChanged(isAgree);
                    }
                } else if ("com.tencent.qqpinyin.privacy_dialog_button_clicked".equals(action)) {
                    MultiProcessSharedPreferences preferences =
                            new MultiProcessSharedPreferences(context, "InputMethodStateUtils");
                    boolean isUpgrade = preferences.getBoolean("is_old_user_upgrade", false);
                    isOldUserUpgrade = isUpgrade;
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.tencent.qqpinyin.privacy_state_changed");
        filter.addAction("com.tencent.qqpinyin.privacy_dialog_button_clicked");
        // The receiver lives as long as this context, and onReceive runs on the main thread.
        context.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * True only when the user has agreed and is also marked as an upgraded old user.
     */
    public static boolean isAgreedOldUser() {
        return isAgreedInputProtocol && isOldUserUpgrade;
    }

    /**
     * Commits before broadcasting so that receivers reading "is_old_user_upgrade" get the new
     * value.
     */
    public static void saveOldUserUpgrade(Context context, boolean isUpgrade) {
        new MultiProcessSharedPreferences(context, "InputMethodStateUtils")
                .edit()
                .putBoolean("is_old_user_upgrade", isUpgrade)
                .commit();
        sendOldUserUpgradeChanged(context, isUpgrade);
    }

    private static void sendOldUserUpgradeChanged(Context context, boolean isUpgrade) {
        Intent intent = new Intent("com.tencent.qqpinyin.privacy_dialog_button_clicked");
        intent.setPackage(context.getPackageName());
        intent.putExtra("is_old_user_upgrade", isUpgrade);
        context.sendBroadcast(intent);
    }
}
