package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.evrovan.bu.permission.bridge.BridgeActivity;
import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.activity.InputSettingActivity;
import com.tencent.qqpinyin.activity.KeyboardSettingActivity;
import com.tencent.qqpinyin.activity.VoiceSettingActivity;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.File;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

/** Settings the screens write under the names the running keyboard reads them by. */
@RunWith(RobolectricTestRunner.class)
public class SettingsKeysJoinedTest {

    @Rule
    public final StandInRule server = new StandInRule();

    private Application app;
    private QQPYInputMethodService service;
    private EditText editor;
    private SkinComponents skin;

    /**
     * Each key option of the keyboard settings set away from the expression key (the 3x3 board's
     * zero key, the 26-key board's split key, the stroke board's split key) takes that board's
     * expression key off it.
     */
    @Test
    public void keyOptionsTakeTheExpressionKeysOffTheirBoards() throws Exception {
        KeyboardSettingActivity screen = Robolectric.buildActivity(KeyboardSettingActivity.class).setup().get();
        pickOption(screen, R.string.input_set_pingyin9_zero_key, 2);
        pickOption(screen, R.string.input_set_pingyin26_split_key, 2);
        pickOption(screen, R.string.input_set_stroke_split_key, 1);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        pickLayout(R.id.kb_select_grid_cn, 0);
        assertNull(RunningKeyboard.findKey(skin, "\\key_quickface"));
        pickLayout(R.id.kb_select_grid_cn, 1);
        assertNull(RunningKeyboard.findKey(skin, "\\key_smile_search"));
        pickLayout(R.id.kb_select_grid_cn, 3);
        assertNull(RunningKeyboard.findKey(skin, "\\key_smile_search_stroke"));
    }

    /**
     * The 3x3 clear-key option picks the key beside space while a reading is typed: the first
     * entry the clear key, the second the single-word key.
     */
    @Test
    public void clearKeyOptionPicksTheKeyBesideSpace() throws Exception {
        KeyboardSettingActivity screen = Robolectric.buildActivity(KeyboardSettingActivity.class).setup().get();
        pickOption(screen, R.string.input_set_pingyin9_clear_key, 0);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        tapKey("6");
        assertNotNull(RunningKeyboard.findKey(skin, "\\key_clear"));
        pickOption(screen, R.string.input_set_pingyin9_clear_key, 1);
        tapKey("4");
        assertNull(RunningKeyboard.findKey(skin, "\\key_clear"));
        assertNotNull(RunningKeyboard.findKey(skin, "\\key_singleword"));
    }

    /**
     * With nothing typed, the key beside space on the 3x3 pinyin board is the navigation key,
     * which moves the cursor left; with the direction key off and the ellipsis key on (as an
     * upgrade leaves them) it is the ellipsis key, which types an ellipsis.
     */
    @Test
    public void idleKeyBesideSpaceMovesLeftOrTypesAnEllipsis() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        editor.setText("66");
        editor.setSelection(1);
        // The field lays out its text, which a cursor move needs.
        editor.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        editor.measure(0, 0);
        FloatRect slot = RunningKeyboard.findKey(skin, "\\key_navigation_left").getBounds();
        tapKey("\\key_navigation_left");
        assertEquals(0, editor.getSelectionStart());
        SettingsManager.getInstance().setDirectionKey(false);
        SettingsManager.getInstance().setEllipsisKey(true);
        pickLayout(R.id.kb_select_grid_cn, 0);
        RunningKeyboard.tap(skin.getAnimator().getPanelView(), slot.x + slot.width / 2, slot.y + slot.height / 2);
        assertEquals("\u202666", editor.getText().toString());
    }

    /**
     * Once the user ticks "long press space" in the voice settings, holding space is the voice
     * gesture: it asks for the microphone and types no run of spaces.
     */
    @Test
    public void spaceHeldForVoiceDoesNotRepeat() throws Exception {
        SettingsManager.getInstance().setLongPress(false);
        VoiceSettingActivity screen = Robolectric.buildActivity(VoiceSettingActivity.class).setup().get();
        PreferenceRows.click(screen, R.string.voice_set_longpress_space_set_key);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        pickLayout(R.id.kb_select_grid_cn, 0);
        FloatRect bounds = RunningKeyboard.findKey(skin, "\\key_space").getBounds();
        float x = bounds.x + bounds.width / 2;
        float y = bounds.y + bounds.height / 2;
        View view = skin.getAnimator().getPanelView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Intent request = shadowOf(app).getNextStartedActivity();
        // The user leaves the microphone request unanswered.
        Robolectric.buildActivity(BridgeActivity.class, request).setup().stop();
        idle();
        assertEquals(BridgeActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(editor.getText().length() < 2);
    }

    /**
     * With "English auto capital" unticked in the input settings, a sentence begun on the English
     * 26-key board in a field that asks for capitals starts with a small letter.
     */
    @Test
    public void autoCapitalUntickedLeavesTheSentenceStartSmall() throws Exception {
        InputSettingActivity screen = Robolectric.buildActivity(InputSettingActivity.class).setup().get();
        PreferenceRows.click(screen, R.string.input_enlish_auto_capital_upper_case_set_key);
        startKeyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        pickLayout(R.id.kb_select_grid_en, 1);
        tapKey("h");
        tapKey("i");
        assertEquals("hi", editor.getText().toString());
    }

    /**
     * With association space-select unticked in the input settings, space after an easter-egg
     * word types a space instead of sending the egg's answer.
     */
    @Test
    public void spaceSelectUntickedTypesASpaceAfterAnEggWord() throws Exception {
        SettingsManager.getInstance().setChineseAssnSpaceSel(true);
        InputSettingActivity screen = Robolectric.buildActivity(InputSettingActivity.class).setup().get();
        PreferenceRows.click(screen, R.string.input_set_chinese_assn_space_sel_set_key);
        // The keyboard fetches the server's egg list, which answers "aaa".
        new File(EasterManager.pathXmlPath).delete();
        SettingsManager.getInstance().setEasterVersion(-1);
        SettingsManager.getInstance().setLastDailyTaskTime(0L);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        BackgroundJobs.idleUntil(() -> EasterManager.getInstance().hasItem("aaa"));
        for (char key : "222".toCharArray()) {
            tapKey(String.valueOf(key));
        }
        // The candidate bar's cells are 60 of the skin's 360 units wide: the second is "aaa".
        View bar = RunningKeyboard.find(service.getWindow().getWindow().getDecorView(), HorizontalScrollGridView.class);
        RunningKeyboard.tap(bar, 1.5f * 60 * skin.getAnimator().getPanelView().getWidth() / 360, bar.getHeight() / 2f);
        tapKey("\\key_space");
        assertEquals("aaa ", editor.getText().toString());
    }

    /**
     * The 3x3 boards' symbol column lists the input settings' custom symbols: the Chinese defaults
     * on the pinyin board, and on the English board the English list as edited while the keyboard
     * runs, shown when the board is picked again (the screen's change event reaches the keyboard).
     * A tapped cell types its symbol.
     */
    @Test
    public void symbolColumnTypesTheInputSettingsSymbols() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        RunningKeyboard.tap(skin.getAnimator().getScrollGrid(), 10, 10);
        pickLayout(R.id.kb_select_grid_en, 0);
        ActivityController<InputSettingActivity> screen = Robolectric.buildActivity(InputSettingActivity.class).setup();
        PreferenceRows.click(screen.get(), R.string.input_set_english_symbol_customization_set_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.symbol_editor)).setText("#\n$\n%\n&");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.pause();
        pickLayout(R.id.kb_select_grid_cn, 0);
        pickLayout(R.id.kb_select_grid_en, 0);
        RunningKeyboard.tap(skin.getAnimator().getScrollGrid(), 10, 10);
        assertEquals("，#", editor.getText().toString());
    }

    /**
     * A slide down on a 3x3 pinyin key types its digit, the key digit tag unticked too (that tag
     * gates the 26-key boards only, where a top-row key types its digit once the tag is ticked); a
     * slide up types it unless the key digit option is "Top row".
     */
    @Test
    public void slidesTypeTheKeyDigit() throws Exception {
        KeyboardSettingActivity screen = Robolectric.buildActivity(KeyboardSettingActivity.class).setup().get();
        PreferenceRows.click(screen, R.string.input_set_press_key_digit_tag_set_key);
        pickOption(screen, R.string.input_set_key_digit_set_key, 1);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        slideOnKey("2", 1);
        slideOnKey("2", -1);
        assertEquals("2", editor.getText().toString());
        pickOption(screen, R.string.input_set_key_digit_set_key, 0);
        slideOnKey("2", -1);
        assertEquals("22", editor.getText().toString());
        pickLayout(R.id.kb_select_grid_cn, 1);
        slideOnKey("w", 1);
        assertEquals("22", editor.getText().toString());
        PreferenceRows.click(screen, R.string.input_set_press_key_digit_tag_set_key);
        slideOnKey("w", 1);
        assertEquals("222", editor.getText().toString());
    }

    @After
    public void resetSettings() {
        if (service != null) {
            service.getWindow().dismiss();
        }
        SettingsManager settings = SettingsManager.getInstance();
        settings.setPinyin9ZeroMode(0);
        settings.setPinyin26SplitMode(0);
        settings.setStrokeSplitMode(0);
        settings.setDigitClear(false);
        settings.setDirectionKey(true);
        settings.setEllipsisKey(false);
        settings.setLongPress(true);
        settings.setAutoCapitalUpper(true);
        settings.setChineseAssnSpaceSel(false);
        settings.setDigitTagHint(true);
        settings.setDigitKeyMode(0);
        settings.configPrefs.remove(RuntimeEnvironment.getApplication().getString(R.string.english_custom_symbol_key));
        // As QQPYInputMethodServiceTest: the sync job's scheduler would outlive this application.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /** Picks the option at index in the list of the settings screen's row. */
    private static void pickOption(PreferenceActivity screen, int keyId, int index) {
        PreferenceRows.click(screen, keyId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Starts the keyboard as the system does for a text field of the type, the privacy terms agreed. */
    private void startKeyboard(int inputType) throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        editor = new EditText(app);
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        info.packageName = "com.example.editor";
        RunningKeyboard.startInput(service, editor, info);
        idle();
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        skin = platform.getComponents();
    }

    /** Taps a layout in a grid (Chinese or English) of the keyboard-switch board (the toolbar's board 2). */
    private void pickLayout(int gridId, int position) {
        View item = service.getWindow().getWindow().getDecorView().findViewById(2);
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        BaseBoardPanel board = ToolboardManager.getCurrentBoard();
        assertNotNull(board);
        GridView grid = ((View) ReflectionHelpers.getField(board, "panelView")).findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** Taps the shown key of the current board whose action is the given one. */
    private void tapKey(String action) {
        FloatRect bounds = RunningKeyboard.findKey(skin, action).getBounds();
        RunningKeyboard.tap(skin.getAnimator().getPanelView(), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    /** Slides a finger from the middle of the key with the action most of a key height down (1) or up (-1). */
    private void slideOnKey(String action, int direction) {
        FloatRect bounds = RunningKeyboard.findKey(skin, action).getBounds();
        float x = bounds.x + bounds.width / 2;
        float y = bounds.y + bounds.height / 2;
        View view = skin.getAnimator().getPanelView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + direction * bounds.height * 0.8f, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
