package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.GridView;

import com.tencent.qqpinyin.clipboard.ClipBoardPanel;
import com.tencent.qqpinyin.client.GameBoardView;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.KeyboardView2;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.FontPanel;
import com.tencent.qqpinyin.toolboard.SettingBoardPanel;
import com.tencent.qqpinyin.toolboard.SkinPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class QQPYInputMethodServiceTest {

    private QQPYInputMethodService service;
    private EditText editor;
    private View keyboard;
    private View candidateBar;

    /**
     * The system starts the keyboard for a plain text field; "nihao" is typed on the phone keys of
     * the default 3x3 pinyin keyboard, and a tap on the second candidate commits it to the field.
     * A second word goes after the first.
     */
    @Test
    public void typedKeysComposeAndTheTappedCandidateIsCommitted() throws Exception {
        startKeyboard(plainField(), null);
        typePhoneKeys("64426");
        assertEquals("", editor.getText().toString());
        // The engine offers the keys as typed and their phone letters.
        assertEquals(2, IMProxy.GetInstance().IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD));
        IMCandItem second = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 1, second));
        assertEquals("mggam", second.mCandBuffer);

        tapCandidate(1);
        assertEquals("mggam", editor.getText().toString());
        assertEquals(0, IMProxy.GetInstance().IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD));

        typePhoneKeys("4");
        tapCandidate(0);
        assertEquals("mggam4", editor.getText().toString());
    }

    /**
     * On the English 26-key board (board 2) the letters go into the field as typed, the first one
     * capitalised at the start of the text, and a tapped candidate replaces the word.
     */
    @Test
    public void englishLettersGoIntoTheFieldAndATappedCandidateReplacesThem() throws Exception {
        startKeyboard(plainField(), null);
        toolboard().showBoard(2);
        idle();
        GridView english = ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "enKeyboardGrid");
        english.performItemClick(null, 1, 1);
        idle();
        try {
            // Key centres in the skin's 360 x 232 units: rows start 18, 36 and 72 units in.
            String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
            int[] rowStart = {18, 36, 72};
            for (char c : "hello".toCharArray()) {
                for (int r = 0; r < 3; r++) {
                    int k = rows[r].indexOf(c);
                    if (k >= 0) {
                        tap(keyboard, (rowStart[r] + 36 * k) * keyboard.getWidth() / 360f,
                                (r * 77 + 38) * keyboard.getHeight() / 232f);
                    }
                }
            }
            assertEquals("Hello", editor.getText().toString());
            assertEquals("HELLO", candidate(1));
            tapCandidate(1);
            assertEquals("HELLO", editor.getText().toString());
        } finally {
            // Back to the 3x3 pinyin board, which the other tests start on.
            toolboard().showBoard(2);
            idle();
            GridView chinese = ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "cnKeyboardGrid");
            chinese.performItemClick(null, 0, 0);
            idle();
        }
    }

    /** A hard key switches to the hard-keyboard mode and reaches the engine. */
    @Test
    public void aHardKeyReachesTheEngine() throws Exception {
        startKeyboard(plainField(), null);
        assertTrue(service.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N)));
        idleFor(100);
        assertEquals("n", candidate(0));
    }

    /** The editing board's delete and enter keys edit a field in a shown activity. */
    @Test
    public void editingBoardDeletesAndEntersInTheField() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        field.setText("hello world");
        field.setSelection(11);
        startKeyboard(plainField(), field);
        toolboard().showBoard(4);
        idle();
        View panel = ToolboardManager.getCurrentBoard().getPanelView();
        panel.findViewById(R.id.delete).performClick();
        idle();
        assertEquals("hello worl", editor.getText().toString());
        panel.findViewById(R.id.enter).performClick();
        idle();
        assertEquals("hello worl\n", editor.getText().toString());
    }

    /** "12+3=" in the field offers 15, and a tap on it adds the result. */
    @Test
    public void theInlineCalculatorOffersTheResult() throws Exception {
        startKeyboard(plainField(), null);
        int start = editor.getSelectionStart();
        service.getCurrentInputConnection().commitText("12+3=", 1);
        selectionChanged(start, start);
        tapCandidate(0);
        assertEquals("12+3=15", editor.getText().toString());
    }

    /** Board 10 floats the keyboard on a phone without a hardware keyboard. */
    @Test
    public void floatingBoardFloatsTheKeyboard() throws Exception {
        setHardKeyboardHidden();
        startKeyboard(plainField(), null);
        toolboard().showBoard(10);
        idleFor(500);
        assertTrue(SettingsManager.getInstance().isOneHandPortOpen());
        assertTrue(com.tencent.qqpinyin.client.FloatingKeyboardController.isFloatingActive());
        toolboard().showBoard(10);
        idleFor(500);
    }

    /** The game editor opens on the game board; its switch button returns to the keyboard. */
    @Test
    public void theGameEditorOpensOnTheGameBoard() throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        EditorInfo info = plainField();
        info.packageName = "com.tencent.tmgp.sgame";
        startKeyboard(info, null);
        idleFor(500);
        assertEquals(1001, (int) ReflectionHelpers.getField(service, "keyboardMode"));
        GameBoardView board = find(service.getWindow().getWindow().getDecorView(), GameBoardView.class);
        assertNotNull(board);
        View boardView = ReflectionHelpers.getField(board, "boardView");
        boardView.findViewById(R.id.iv_switchkb).performClick();
        idleFor(500);
        assertEquals(1000, (int) ReflectionHelpers.getField(service, "keyboardMode"));
    }

    /** An egg list in place is loaded; the egg word's candidate then commits its answer. */
    @Test
    public void anEasterEggWordOffersItsAnswer() throws Exception {
        File list = new File(EasterManager.pathXmlPath);
        list.getParentFile().mkdirs();
        Base64.Encoder base64 = Base64.getEncoder();
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><l_list name=\""
                + base64.encodeToString("eggs".getBytes(StandardCharsets.UTF_8))
                + "\" number=\"1\" startTime=\"2000-01-01 00:00:00\" endTime=\"2099-01-01 00:00:00\">"
                + "<l_entry id=\"1\" word=\"" + base64.encodeToString("aaa".getBytes(StandardCharsets.UTF_8))
                + "\" guessWord=\"" + base64.encodeToString("*|surprise".getBytes(StandardCharsets.UTF_8))
                + "\"/></l_list>";
        Files.write(list.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        startKeyboard(plainField(), null);
        for (int i = 0; i < 50 && !EasterManager.getInstance().hasItem("aaa"); i++) {
            Thread.sleep(50);
        }
        assertTrue(EasterManager.getInstance().hasItem("aaa"));
        typePhoneKeys("222");
        assertEquals("aaa", candidate(1));
        tapCandidate(1);
        tapCandidate(0);
        assertEquals("aaa*surprise", editor.getText().toString());
    }

    /** With touch exploration on, lifting the finger from a hovered key types it. */
    @Test
    public void aHoveredKeyIsTypedOnExit() throws Exception {
        startKeyboard(plainField(), null);
        // TalkBack is turned on, and the field is entered again.
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        service.onStartInputView(service.getCurrentInputEditorInfo(), true);
        idle();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_EXIT}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, keyboard.getWidth() * 1.5f / 3,
                    keyboard.getHeight() * 0.5f / 3, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            assertTrue(keyboard.dispatchGenericMotionEvent(event));
            idle();
        }
        assertEquals("2", candidate(0));
    }

    /** EXP_SHOW from the expression screens opens the expression board on the pictures tab. */
    @Test
    public void theExpressionShowBroadcastOpensBoard13() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        startKeyboard(plainField(), null);
        for (int i = 0; i < 50 && ReflectionHelpers.getField(service, "expReceiver") == null; i++) {
            idleFor(100);
        }
        app.sendBroadcast(new Intent("com.tencent.qqinput.action.thirdexpress.EXP_SHOW"));
        idleFor(800);
        assertTrue(ToolboardManager.getCurrentBoard() instanceof ExpressionPanel);
        assertTrue(ToolboardManager.isAnyBoardShowing());
        assertEquals(2, SettingsManager.getInstance().getLastExpressionType());
        ToolboardManager.dismissBoard();
    }

    /** Toggle 20 shows the translation bar, and a typed word goes into its box. */
    @Test
    public void theTranslationBarTakesTypedWords() throws Exception {
        startKeyboard(plainField(), null);
        toolboard().showBoard(20);
        idle();
        TranslateManager translator = TranslateManager.getInstance();
        try {
            assertTrue(translator.getLayout().isShown());
            translator.getEditText().performClick();
            typePhoneKeys("64426");
            tapCandidate(0);
            assertEquals("64426", translator.getEditText().getText().toString());
            assertEquals("", editor.getText().toString());
        } finally {
            toolboard().showBoard(20);
            idle();
        }
        assertFalse(translator.getLayout().isShown());
    }

    /** With only sticker battle on in a chat editor, a committed word is looked up as pictures. */
    @Test
    public void aCommittedWordIsLookedUpForStickerBattle() throws Exception {
        setHardKeyboardHidden();
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        EditorInfo info = plainField();
        info.packageName = "com.tencent.mm";
        info.extras = new Bundle();
        info.extras.putBoolean("IS_CHAT_EDITOR", true);
        startKeyboard(info, null);
        SettingsManager settings = SettingsManager.getInstance();
        settings.setCrazyDoutuEnabled(true);
        settings.setMagicVoiceEnabled(false);
        try {
            typePhoneKeys("64426");
            tapCandidate(0);
            // The text around the cursor is read on a background task.
            SkinComponents components = ReflectionHelpers.getField(toolbar(), "skinContext");
            for (int i = 0; i < 40 && !"64426".equals(ReflectionHelpers.getField(components.getAnimator(), "currentExpQuery")); i++) {
                Thread.sleep(50);
                idleFor(50);
            }
            assertEquals("64426", ReflectionHelpers.getField(components.getAnimator(), "currentExpQuery"));
        } finally {
            settings.setCrazyDoutuEnabled(false);
            settings.setMagicVoiceEnabled(true);
        }
    }

    /** The expression, clipboard, settings, skin and font boards build and show. */
    @Test
    public void theToolBoardsOpen() throws Exception {
        startKeyboard(plainField(), null);
        int[] boards = {13, 16, 1, 14, 6};
        Class<?>[] panels = {ExpressionPanel.class, ClipBoardPanel.class, SettingBoardPanel.class, FontPanel.class,
                SkinPanel.class};
        for (int i = 0; i < boards.length; i++) {
            toolboard().showBoard(boards[i]);
            idleFor(300);
            assertTrue(panels[i].isInstance(ToolboardManager.getCurrentBoard()));
            assertTrue(ToolboardManager.isAnyBoardShowing());
        }
        ToolboardManager.dismissBoard();
        idleFor(300);
    }

    /**
     * The keyboard's window closes with the test, so it is not laid out against the next one, and
     * the work queues its daily tasks opened (held statically) are dropped with the application.
     */
    @After
    public void closeKeyboardWindow() {
        if (service != null) {
            service.getWindow().dismiss();
            idle();
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    private static EditorInfo plainField() {
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        return info;
    }

    /** A phone reports no hardware keyboard; Robolectric leaves this undefined. */
    private static void setHardKeyboardHidden() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Starts the keyboard as the system does for the given field (a new one when null). */
    private void startKeyboard(EditorInfo info, EditText field) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: no engine or skin manager left over from an earlier test's application.
        IMProxy.releaseInstance();
        IMAdaptSogou.mCurIMEMode = 0;
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        ToolboardManager.clearBoardCache();
        service = Robolectric.buildService(QQPYInputMethodService.class).create().get();
        // The engine and skin load on background threads; the service announces the end.
        for (int i = 0; i < 100 && !engineComplete(app); i++) {
            idleFor(100);
            Thread.sleep(20);
        }
        assertTrue(engineComplete(app));
        service.onCreateInputView();
        editor = field != null ? field : new EditText(app);
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        // The system hands the window its token (attachToken needs a display area Robolectric lacks).
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.startInput(editor.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        idle();
        View root = service.getWindow().getWindow().getDecorView();
        keyboard = find(root, KeyboardView2.class);
        candidateBar = find(root, HorizontalScrollGridView.class);
    }

    private ToolbarViewNew toolbar() {
        return find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class);
    }

    private ToolboardManager toolboard() {
        return toolbar().getToolboardManager();
    }

    private void typePhoneKeys(String keys) {
        for (char key : keys.toCharArray()) {
            int k = key - '1';
            tap(keyboard, keyboard.getWidth() * (k % 3 + 0.5f) / 3, keyboard.getHeight() * (k / 3 + 0.5f) / 3);
        }
    }

    /** The candidate bar's cells are 60 of the skin's 360 units wide. */
    private void tapCandidate(int index) {
        tap(candidateBar, (index + 0.5f) * 60 * keyboard.getWidth() / 360, candidateBar.getHeight() / 2f);
    }

    private static String candidate(int index) {
        IMCandItem item = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, index, item));
        return item.mCandBuffer;
    }

    /** Taps the view and reports the field's selection change, as the system does. */
    private void tap(View view, float x, float y) {
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        selectionChanged(start, end);
    }

    private void selectionChanged(int oldStart, int oldEnd) {
        if (oldStart != editor.getSelectionStart() || oldEnd != editor.getSelectionEnd()) {
            service.onUpdateSelection(oldStart, oldEnd, editor.getSelectionStart(), editor.getSelectionEnd(),
                    BaseInputConnection.getComposingSpanStart(editor.getText()),
                    BaseInputConnection.getComposingSpanEnd(editor.getText()));
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean engineComplete(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
