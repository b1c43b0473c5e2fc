package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.qqpinyin.activity.HandwriteSettingActivity;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.SettingBoardItemView;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.bean.ToolboardItemBean;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

/** What the keyboard does with the settings its boards and settings screens write. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsJobsTest {

    @Rule
    public final StandInRule server = new StandInRule();

    private QQPYInputMethodService service;
    private final EditorInfo field = new EditorInfo();

    /** Switched off on the settings board, crazy doutu's item shows its "off" icon. */
    @Test
    public void settingsBoardItemShowsTheStateItSwitched() throws Exception {
        SettingsManager.getInstance().setCrazyDoutuEnabled(true);
        startKeyboard();
        SettingBoardItemView doutu = settingsBoardItem(openSettingsBoard(), 24);
        Bitmap on = icon(doutu);
        doutu.findViewById(R.id.container_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsManager.getInstance().isCrazyDoutuEnabled());
        assertFalse(on.sameAs(icon(settingsBoardItem(openSettingsBoard(), 24))));
    }

    /**
     * With night mode not following the system, the settings board's night item switches to the
     * night skin (id 0) and a second tap back to the day skin (id 1), each with its own message.
     */
    @Test
    public void nightItemSwitchesToTheNightSkinAndBack() throws Exception {
        SettingsManager.getInstance().setNightMode(0);
        startKeyboard();
        SettingsManager.getInstance().setFollowSystemDarkMode(false);
        // A fresh install installs the night skin in the background (this JVM's settings may
        // already hold the version a fresh install records).
        SkinManager.getInstance().installNightSkin();
        BackgroundJobs.idleUntil(() -> SkinManager.getInstance().getSkinById(0L) != null);
        String[] said = {"Night mode on", "Night mode off"};
        for (long skin = 0; skin < 2; skin++) {
            settingsBoardItem(openSettingsBoard(), 18).findViewById(R.id.container_bg).performClick();
            long expected = skin;
            BackgroundJobs.idleUntil(Duration.ofMillis(100), () -> SkinManager.getInstance().getCurrentSkinId() == expected);
            assertEquals(skin, SettingsManager.getInstance().getSkinId());
            assertEquals(said[(int) skin], ShadowToast.getTextOfLatestToast());
            assertTrue(find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class).isShown());
        }
    }

    /** The keyboard imports the contacts when it first shows, and not again the same day. */
    @Test
    public void contactsAreImportedOnceADay() throws Exception {
        SettingsManager.getInstance().setContactAutoUpdate(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        startKeyboard();
        // Each import keeps the contacts it read in this file.
        File imported = new File(FileUtils.getAppDataDir(service) + service.getString(R.string.contact_buffer_file));
        BackgroundJobs.idleUntil(Duration.ofMillis(100), imported::exists);
        assertTrue(imported.exists());

        service.onFinishInputView(true);
        service.onStartInputView(field, false);
        assertFalse(((Handler) ReflectionHelpers.getField(service, "serviceHandler")).hasMessages(12));
    }

    /** Defaults restored in the settings (the skin kept) rebuild the running keyboard. */
    @Test
    public void restoredDefaultsRebuildTheKeyboard() throws Exception {
        startKeyboard();
        SkinPanelBase before = panel();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackgroundJobs.idleUntil(() -> panel() != before);
        assertNotSame(before, panel());
    }

    /**
     * A setting left on the handwriting screen reaches the running keyboard: the recognition mode
     * its handwriting view uses (an input settings list: SettingsKeysJoinedTest).
     */
    @Test
    public void handwritingSettingReachesTheRunningKeyboard() throws Exception {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setKeyboardHandwriting(true);
        settings.setHwRecognizePort(3);
        startKeyboard();
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        View handwriting = platform.getCandidateController().getHandwriteView();
        ActivityController<HandwriteSettingActivity> hw = Robolectric.buildActivity(HandwriteSettingActivity.class).setup();
        PreferenceRows.click(hw.get(), R.string.hw_recognize_mode_port_key);
        ListView modes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        modes.performItemClick(null, 3, modes.getItemIdAtPosition(3));
        shadowOf(Looper.getMainLooper()).idle();
        hw.pause();
        assertEquals(5, (int) ReflectionHelpers.getField(handwriting, "reconginazeMode"));
    }

    @After
    public void forgetQueuedJobs() {
        // JobIntentService keeps the job scheduler of this test's application for later tests.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /** Starts the keyboard as the system does for a plain text field, the privacy terms agreed. */
    private void startKeyboard() throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.packageName = "com.example.editor";
        RunningKeyboard.startInput(service, new EditText(service), field);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SkinPanelBase panel() {
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        return platform.getComponents().getThemeLoader().getCurrentPanel();
    }

    /** Taps the toolbar's settings-board item and returns the board's view. */
    private View openSettingsBoard() {
        View item = find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class).findViewById(1);
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "panelView");
    }

    private static SettingBoardItemView settingsBoardItem(View board, int type) {
        for (SettingBoardItemView item : findAll(board, SettingBoardItemView.class, new ArrayList<>())) {
            if (((ToolboardItemBean) ReflectionHelpers.getField(item, "item")).getType() == type) {
                return item;
            }
        }
        throw new AssertionError("no item " + type);
    }

    private static Bitmap icon(SettingBoardItemView item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.iv_icon)).getDrawable()).getBitmap();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        List<T> found = findAll(view, type, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}
