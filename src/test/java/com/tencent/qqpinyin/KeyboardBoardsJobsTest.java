package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.qqpinyin.RunningKeyboard.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.GameBoardView;
import com.tencent.qqpinyin.clipboard.LocalClipPanel;
import com.tencent.qqpinyin.client.KeyboardResizer;
import com.tencent.qqpinyin.client.SkinKeyboardView;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.client.SymbolView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs of the keyboard's boards, each from the keyboard's start on a field the test makes. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardBoardsJobsTest {

    private QQPYInputMethodService service;
    private EditText editor;

    /**
     * In the game, the board's send item sends the phrase the wheel shows for the category and
     * item picked in its lists (the last category, 撤退, by default) into the game's field.
     */
    @Test
    public void theGameBoardSendsThePickedPhrase() throws Exception {
        startKeyboard("com.tencent.tmgp.sgame", null);
        GameBoardView board = find(service.getWindow().getWindow().getDecorView(), GameBoardView.class);
        assertNotNull(board);
        // The board pops up over the game and picks its category a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View boardView = ReflectionHelpers.getField(board, "boardView");
        boardView.findViewById(R.id.v_game_send_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("撤退！", editor.getText().toString());
    }

    /**
     * The editing board's arrows move the cursor in a field of a shown activity, and with select
     * on they extend the selection.
     */
    @Test
    public void editingBoardArrowsMoveAndSelect() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        activity.setContentView(field);
        field.requestFocus();
        field.setText("hello\nworld");
        field.setSelection(11);
        startKeyboard("com.example.editor", field);
        toolbar().getToolboardManager().showBoard(4);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = ToolboardManager.getCurrentBoard().getPanelView();
        tap(panel, R.id.up);
        assertEquals(0, field.getLayout().getLineForOffset(field.getSelectionStart()));
        tap(panel, R.id.down);
        assertEquals(1, field.getLayout().getLineForOffset(field.getSelectionStart()));
        tap(panel, R.id.select);
        tap(panel, R.id.up);
        assertEquals(1, field.getLayout().getLineForOffset(field.getSelectionStart()));
        assertEquals(0, field.getLayout().getLineForOffset(field.getSelectionEnd()));
    }

    /** With a hardware keyboard, its English item shows the tip over the keyboard once. */
    @Test
    public void theHardKeyboardEnglishItemShowsItsTip() throws Exception {
        // A fresh process: the tips are built for this test's keyboard and its configuration.
        ReflectionHelpers.setStaticField(com.tencent.qqpinyin.tip.InputController.class, "instance", null);
        startKeyboard("com.example.editor", null);
        SettingsManager.getInstance().setTipShown(20, false);
        toolbar().getToolboardManager().showBoard(23);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow tip = ReflectionHelpers.getField(com.tencent.qqpinyin.tip.InputController.getInstance(null), "hardKeyTipPopup");
        assertTrue(tip.isShowing());
        assertTrue(SettingsManager.getInstance().isTipShowed(20));
        tip.dismiss();
    }

    /** Without a hardware keyboard, the keyboard-size item opens the resize overlay over the keyboard. */
    @Test
    public void theKeyboardSizeItemOpensTheResizeOverlay() throws Exception {
        RunningKeyboard.setHardKeyboardHidden();
        ReflectionHelpers.setStaticField(KeyboardResizer.class, "sharedPopup", null);
        startKeyboard("com.example.editor", null);
        toolbar().getToolboardManager().showBoard(11);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow overlay = ReflectionHelpers.getStaticField(KeyboardResizer.class, "sharedPopup");
        assertTrue(overlay.isShowing());
        overlay.dismiss();
    }

    /**
     * On the clipboard board, the menu's delete with no clip picked deletes nothing and leaves the
     * list usable: the deleting overlay is gone again.
     */
    @Test
    public void theClipboardDeleteWithNoClipLeavesNoOverlay() throws Exception {
        startKeyboard("com.example.editor", null);
        toolbar().getToolboardManager().showBoard(16);
        shadowOf(Looper.getMainLooper()).idle();
        View clips = ((LocalClipPanel) ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "cloudPanel")).getRootView();
        tap(clips, R.id.local_clip_delete);
        assertEquals(View.GONE, clips.findViewById(R.id.clip_loading_layout).getVisibility());
    }

    @After
    public void closeKeyboard() {
        if (service != null) {
            service.getWindow().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // JobIntentService keeps this application's job scheduler for later tests.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /**
     * The board picked on the keyboard-switch board is saved: 26-key pinyin, and then English 26
     * keys, is the board the next field opens with.
     */
    @Test
    public void thePickedBoardOpensTheNextField() throws Exception {
        startKeyboard("com.example.editor", null);
        pickLayout(R.id.kb_select_grid_cn, 1);
        startInputInANewField();
        assertEquals(2, panel().getKeyboardType());
        assertEquals(2, panel().getKeyboardMode() & 0xff);
        pickLayout(R.id.kb_select_grid_en, 1);
        startInputInANewField();
        assertEquals(14, panel().getKeyboardType());
        assertEquals(2, panel().getKeyboardMode() & 0xff);
        // The settings store outlives the test's application: leave it as it was.
        RunningKeyboard.saveNewInstallBoards();
    }

    /**
     * Handwriting, picked on the keyboard-switch board: its symbol key (bottom left) opens the
     * symbols board, a tapped symbol is committed and the symbols board's back key returns to
     * handwriting.
     */
    @Test
    public void theHandwritingSymbolKeyOpensItsSymbolsBoard() throws Exception {
        startKeyboard("com.example.editor", null);
        pickLayout(R.id.kb_select_grid_cn, 4);
        assertEquals(30, panel().getKeyboardType());
        View keyboard = find(service.getWindow().getWindow().getDecorView(), SkinKeyboardView.class);
        RunningKeyboard.tap(keyboard, keyboard.getWidth() / 8f, keyboard.getHeight() * 7 / 8f);
        InputViewHost popups = ((ImeSkinController) ReflectionHelpers.getField(service, "skinPlatform")).getComponents().getAnimator();
        assertTrue(popups.isSymbolShowing());
        View symbols = popups.getSymbolView();
        RunningKeyboard.tap(find(symbols, ScrollGridView.class), 10, 10);
        assertEquals("，", editor.getText().toString());
        SymbolView board = find(symbols, SymbolView.class);
        RunningKeyboard.tap(board, board.getWidth() / 8f, board.getHeight() * 7 / 8f);
        assertFalse(popups.isSymbolShowing());
        assertEquals(30, panel().getKeyboardType());
        RunningKeyboard.saveNewInstallBoards();
    }

    /**
     * Starts the keyboard as the system does for a text field of the package (a new field when
     * null), the privacy terms agreed, and shows its window.
     */
    private void startKeyboard(String packageName, EditText field) throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        editor = field != null ? field : new EditText(RuntimeEnvironment.getApplication());
        RunningKeyboard.startInput(service, editor, info);
        // The window manager reports the keyboard's window visible.
        ReflectionHelpers.callInstanceMethod(service.getWindow().getWindow().getDecorView().getParent(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a layout of the keyboard-switch board (the toolbar's board 2). */
    private void pickLayout(int gridId, int position) {
        toolbar().getToolboardManager().showBoard(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ToolboardManager.getCurrentBoard().getPanelView().findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps another text field: the system moves input there, in the same window. */
    private void startInputInANewField() {
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        service.onFinishInputView(false);
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        im.startInput(new EditText(RuntimeEnvironment.getApplication()).onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SkinPanelBase panel() {
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        return platform.getComponents().getThemeLoader().getCurrentPanel();
    }

    private ToolbarViewNew toolbar() {
        return find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class);
    }

    private static void tap(View panel, int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
