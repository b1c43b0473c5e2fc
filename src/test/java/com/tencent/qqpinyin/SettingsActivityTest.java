/*
 * Works the settings screen's rows and menu under Robolectric and checks where each one leads: the
 * screens its rows start, the sign-in asked of a signed-out user, the restore-defaults task, and
 * the update offer with its download. The StandInRule field runs around every test, so the
 * screen's requests have a server to answer. Tests that wait on work off the main thread poll in
 * 10 ms steps for at most 500 rounds, about 5 s. Each round idles the main looper so that results
 * posted from a worker are delivered.
 */
package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.activity.UserCenterLoginActivity;
import com.tencent.qqpinyin.activity.InputSettingActivity;
import com.tencent.qqpinyin.activity.KeyboardSettingActivity;
import com.tencent.qqpinyin.activity.DownloadService;
import com.tencent.qqpinyin.activity.VersionInfoActivity;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * As a JUnit rule it is applied around each test method, so each test gets its own server.
     */
    @Rule
    public final StandInRule server = new StandInRule();

    @Test
    public void entriesOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // getNextStartedActivity pops started intents in order, so each click is checked before
        // the next one is made.
        PreferenceRows.click(activity, R.string.main_set_input_set_key);
        assertEquals(InputSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        PreferenceRows.click(activity, R.string.main_set_keyboard_set_key);
        assertEquals(KeyboardSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        PreferenceRows.click(activity, R.string.about_input_version_info_set_key);
        assertEquals(VersionInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalCenterRowAsksASignedOutUserToSignIn() throws Exception {
        // Clears the account singletons that still hold an earlier test's Application, so the row
        // sees this test's signed-out state.
        SignedOutAccount.forgetEarlierApplications();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        PreferenceRows.click(activity, R.string.main_set_personal_center_set_key);
        // Read from the application's shadow, where starts made through the application context
        // are recorded.
        assertEquals(UserCenterLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoringDefaultsResetsSettingsAndKeepsTheSkin() throws InterruptedException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance();
        // Turns a setting away from its default so the restore has something to undo. The skin id
        // is noted to check that it survives.
        settings.setBallonHint(false);
        long skin = settings.getSkinId();

        // The menu item with id 1 brings up the confirm dialog for the restore.
        shadowOf(activity).clickMenuItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The task runs on a worker thread and reports back with a dialog.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == confirm; i++) {
            Thread.sleep(10);
            // Delivers what the worker posted. The loop ends once a newer dialog replaces the
            // confirm dialog, or after 500 rounds.
            ShadowLooper.idleMainLooper();
        }

        assertEquals(activity.getString(R.string.main_set_recover_default_succ),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // True again means the restore put the balloon hint back to its default.
        assertTrue(settings.isBallonHint());
        assertEquals(skin, settings.getSkinId());
    }

    /**
     * The settings screen asks the update server as it opens; the app (6.0.0) is older than the
     * server's version, so the update row offers it, and the dialog's "Download" starts the
     * package download.
     */
    @Test
    public void newerVersionIsOfferedAndItsDownloadStarts() throws Exception {
        // The agreement is given here, so the screen keeps the update row and makes its check.
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference row = activity.getPreferenceScreen().findPreference(activity.getString(R.string.main_set_check_update_set_key));
        // The row's widget layout becomes preference_widget_icon only once the server's answer has
        // arrived, so the test waits for it for up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && row.getWidgetLayoutResource() != R.layout.preference_widget_icon; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(R.layout.preference_widget_icon, row.getWidgetLayoutResource());

        PreferenceRows.click(activity, R.string.main_set_check_update_set_key);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 6.2: faster candidates and new skins.", shadowOf(offer).getMessage().toString());
        // The positive button starts the download. Idling lets the posted service start run so
        // that it is recorded.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The url_key extra hands the package address from the server's answer to the download
        // service.
        assertEquals("https://static.example/updates/qqinput-6.2.0.20.apk", download.getStringExtra("url_key"));
    }
}
