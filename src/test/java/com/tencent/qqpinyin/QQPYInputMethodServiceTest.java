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
import android.graphics.RectF;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.activity.NotifyMessageActivity;
import com.tencent.qqpinyin.activity.PhraseActivity;
import com.tencent.qqpinyin.client.GameBoardView;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.notifymessage.NotifyMessageManager;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseRepository;
import com.tencent.qqpinyin.client.KeyboardView2;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.client.SymbolView;
import com.tencent.qqpinyin.client.ToolbarItemView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.clipboard.ClipBoardPanel;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.ExpressionGridView2;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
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
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class QQPYInputMethodServiceTest {

    /** The program starts with its servers: the stand-in server is up. */
    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private Application app;
    private QQPYInputMethodService service;
    private EditText editor;
    private SkinComponents skin;

    /**
     * The system starts the keyboard for a plain text field; "nihao" is typed on the phone keys of
     * the default 3x3 pinyin keyboard, and a tap on the second candidate commits it to the field.
     * A second word goes after the first.
     */
    @Test
    public void typedKeysComposeAndTheTappedCandidateIsCommitted() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        for (char key : "64426".toCharArray()) {
            tapKey(String.valueOf(key));
        }
        assertEquals("", editor.getText().toString());
        // The engine offers the keys as typed and their phone letters.
        assertEquals(2, IMProxy.GetInstance().IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD));
        IMCandItem second = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 1, second));
        assertEquals("mggam", second.mCandBuffer);

        // The candidate bar's cells are 60 of the skin's 360 units wide.
        View root = service.getWindow().getWindow().getDecorView();
        View bar = find(root, HorizontalScrollGridView.class);
        tap(bar, 1.5f * 60 * keyboard().getWidth() / 360, bar.getHeight() / 2f);
        assertEquals("mggam", editor.getText().toString());
        assertEquals(0, IMProxy.GetInstance().IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD));

        // A second word goes after the first.
        tapKey("4");
        tapCandidate(0);
        assertEquals("mggam4", editor.getText().toString());
    }

    /**
     * In a multi-line field: backspace takes back a typed key, space commits what is typed, enter
     * starts a new line and backspace deletes from the field; on the English 26-key board shift
     * types a capital, and after the caps key a small letter.
     */
    @Test
    public void functionKeysDeleteSpaceEnterAndShift() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        tapKey("6");
        tapKey("4");
        tapKey("\\key_backspace");
        IMCandItem first = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 0, first));
        assertEquals("6", first.mCandBuffer);
        tapKey("\\key_space");
        assertEquals("6", editor.getText().toString());
        tapKey("\\key_enter");
        assertEquals("6\n", editor.getText().toString());
        tapKey("\\key_backspace");
        assertEquals("6", editor.getText().toString());

        switchTo(14, 2);
        tapKey("\\key_upper");
        tapKey("h");
        assertTrue(editor.getText().toString(), editor.getText().toString().endsWith("H"));
        tapKey("\\key_lower");
        tapKey("i");
        assertTrue(editor.getText().toString(), editor.getText().toString().endsWith("i"));
    }

    /**
     * The symbol key opens the symbols board: a tapped symbol is committed and the back key closes
     * it. The 123 key opens the number board, whose digits are committed, and its back key returns
     * to the pinyin keyboard.
     */
    @Test
    public void symbolAndNumberKeysOpenTheirBoards() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        tapKey("\\switch_symbol");
        assertTrue(skin.getAnimator().isSymbolShowing());
        View symbols = skin.getAnimator().getSymbolView();
        tap(find(symbols, ScrollGridView.class), 10, 10);
        assertEquals("，", editor.getText().toString());
        SymbolView board = find(symbols, SymbolView.class);
        tap(board, board.getWidth() / 8f, board.getHeight() * 7 / 8f);
        assertFalse(skin.getAnimator().isSymbolShowing());

        tapKey("\\method_digit_digit");
        assertEquals(12, panel().getRowCount2());
        tapKey("1");
        tapKey("0");
        assertEquals("，10", editor.getText().toString());
        tapKey("\\switch_previous");
        assertEquals(2, panel().getRowCount2());
        assertEquals(1, panel().getColumnCount2() & 0xf);
    }

    /**
     * The toolbar's keyboard-switch item opens board 2; each layout it lists, tapped, becomes the
     * keyboard: 26-key pinyin, double pinyin, stroke, handwriting, wubi, English 3x3 and 26-key.
     */
    @Test
    public void switchBoardLayoutsChangeTheKeyboard() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        int[][] cn = {{2, 2}, {31, 2}, {5, 1}, {30, 16}, {4, 2}};
        for (int i = 0; i < cn.length; i++) {
            GridView grid = (GridView) openBoard(2).findViewById(R.id.kb_select_grid_cn);
            grid.performItemClick(grid.getAdapter().getView(i + 1, null, grid), i + 1, i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cn[i][0], panel().getRowCount2());
            assertEquals(cn[i][1], panel().getColumnCount2() & 0xff);
            assertNotNull(findKey(panel(), "\\key_space"));
        }
        for (int[] en : new int[][] {{0, 1}, {1, 2}}) {
            GridView grid = (GridView) openBoard(2).findViewById(R.id.kb_select_grid_en);
            grid.performItemClick(grid.getAdapter().getView(en[0], null, grid), en[0], en[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(14, panel().getRowCount2());
            assertEquals(en[1], panel().getColumnCount2() & 0xff);
        }
        assertNotNull(findKey(panel(), "\\key_upper"));
    }

    /**
     * The toolbar's phrases item opens the common-phrases board with the shipped phrases; a tapped
     * phrase is committed and the board closes. The board's edit button opens the phrase screen,
     * which lists the same phrases.
     */
    @Test
    public void phraseBoardCommitsAPhraseAndOpensThePhraseScreen() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        View board = openBoard(3);
        ListView phrases = (ListView) board.findViewById(R.id.list_ph1);
        TextView first = (TextView) phrases.getChildAt(0).findViewById(R.id.panel_phrase_text);
        assertEquals("我在开会，稍后回复", first.getText().toString());
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我在开会，稍后回复", editor.getText().toString());
        assertEquals(null, ToolboardManager.getCurrentBoard());

        board = openBoard(3);
        phrases = (ListView) board.findViewById(R.id.list_ph1);
        View edit = phrases.getAdapter().getView(phrases.getAdapter().getCount() - 1, null, phrases);
        edit.findViewById(R.id.panel_phrase_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhraseActivity.class.getName(), started.getComponent().getClassName());
        PhraseActivity screen = Robolectric.buildActivity(PhraseActivity.class, started).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_ph1_full_screen);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("常用语", ((TextView) screen.findViewById(R.id.usual_full_screen)).getText().toString());
    }

    /**
     * The toolbar's expression item opens board 13: on its emoji page a tapped emoji is committed,
     * on its kaomoji page a tapped kaomoji is.
     */
    @Test
    public void expressionBoardCommitsAnEmojiAndAKaomoji() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        View board = openBoard(13);
        View emoji = expressionPage(board, R.id.tv_emojBoard, 1);
        emoji.findViewById(R.id.panel_emoji_gridview_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\uD83D\uDE00", editor.getText().toString());

        View kaomoji = expressionPage(board, R.id.tv_Yan, 3);
        ExpressionGridView2 grid = find(kaomoji, ExpressionGridView2.class);
        List<List<?>> rows = ReflectionHelpers.getField(grid, "rows");
        RectF cell = ReflectionHelpers.callInstanceMethod(rows.get(0).get(0), "getBounds");
        tap(grid, cell.centerX(), cell.centerY());
        assertEquals("\uD83D\uDE00^_^", editor.getText().toString());
    }

    /**
     * Once the keyboard runs (privacy terms agreed) it connects to the push server, which pushes
     * the notice it holds; the notice is stored and listed in the message centre, and the server
     * hears it arrived.
     */
    @Test
    public void noticePushedToTheRunningKeyboardIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        // The phone's id, which the push client names itself by (Robolectric's device has none).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3e2d1c0b0a0908");
        ReflectionHelpers.setStaticField(NotifyMessageManager.class, "instance", null);
        RunningKeyboard.start();
        for (int i = 0; i < 200 && NotifyMessageStore.getInstance(app).countUnread(false) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        NotifyMessageActivity messages = Robolectric.buildActivity(NotifyMessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.lv_notify_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // A type 4 notice answers the user's feedback.
        assertEquals("You have a reply to your feedback.Ten new skins.",
                ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals(31, server.store().list("push_delivered").get(0).getInt("id"));
    }

    /**
     * While the keyboard runs, a signed-in user adds a quick-phrase category in the store; on the
     * keyboard's quick-phrase board the category's page shows its phrase type, and a tap on it
     * commits the type's phrase.
     */
    @Test
    public void quickPhraseBoardCommitsAPhraseOfACategoryAddedInTheStore() throws Exception {
        // A fresh process: the phrase singletons write and watch this application's phrase store.
        ReflectionHelpers.setStaticField(QuickPhraseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(QuickPhraseManager.class, "appContext", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(QuickPhraseRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(IQuickPhraseInterface.QuickPhraseInterfaceProvider.class, "sInstance", null);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        SignedOutAccount.signInByPhone(null, "13800138000");
        // As QuickPhraseDetailActivity.open builds it for a category tapped in the store.
        QuickPhraseDetailActivity detail = Robolectric.buildActivity(QuickPhraseDetailActivity.class,
                new Intent(app, QuickPhraseDetailActivity.class).putExtra("cateId", "303")).setup().get();
        final TextView title = detail.findViewById(R.id.tv_quick_detail_title);
        SignedOutAccount.idleUntil(() -> title.getText().length() > 0);
        assertEquals("Birthday", title.getText().toString());
        final TextView add = detail.findViewById(R.id.tv_quick_detail_download);
        add.performClick();
        SignedOutAccount.idleUntil(() -> !add.isEnabled());
        assertEquals("Added", add.getText().toString());

        // The keyboard reloads its phrases when the store's change reaches it.
        SignedOutAccount.idleUntil(() -> QuickPhraseManager.getInstance().getRootData().getChildren().stream()
                .anyMatch(category -> "Birthday".equals(category.getName())));
        // What a touch on the board's toolbar item (added in the keyboard settings) calls.
        find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class).getToolboardManager().showBoard(21);
        View board = ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "panelView");
        // The category's tab in the top bar, then its page's phrase type.
        RecyclerView tabs = board.findViewById(R.id.top_bar_list);
        listItem(tabs, R.id.text, "Birthday").itemView.findViewById(R.id.container).performClick();
        ViewPager pager = board.findViewById(R.id.viewpager);
        List<View> pages = ReflectionHelpers.getField(pager.getAdapter(), "pages");
        RecyclerView types = pages.get(pager.getCurrentItem()).findViewById(R.id.grid);
        listItem(types, R.id.text, "Wishes").itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Happy birthday!", editor.getText().toString());
    }

    /**
     * On the English 26-key board (board 2) the letters go into the field as typed, and a tapped
     * candidate replaces the word.
     */
    @Test
    public void englishLettersGoIntoTheFieldAndATappedCandidateReplacesThem() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        GridView english = (GridView) openBoard(2).findViewById(R.id.kb_select_grid_en);
        english.performItemClick(english.getAdapter().getView(1, null, english), 1, 1);
        idle();
        typeKeys("hello");
        assertEquals("hello", editor.getText().toString());
        assertEquals("Hello", candidate(1));
        tapCandidate(1);
        assertEquals("Hello", editor.getText().toString());
    }

    /** A hard key switches to the hard-keyboard mode and reaches the engine. */
    @Test
    public void aHardKeyReachesTheEngine() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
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
        startKeyboard(InputType.TYPE_CLASS_TEXT);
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
        startKeyboard(InputType.TYPE_CLASS_TEXT);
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
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        for (int i = 0; i < 50 && !EasterManager.getInstance().hasItem("aaa"); i++) {
            Thread.sleep(50);
        }
        assertTrue(EasterManager.getInstance().hasItem("aaa"));
        typeKeys("222");
        assertEquals("aaa", candidate(1));
        tapCandidate(1);
        tapCandidate(0);
        assertEquals("aaa*surprise", editor.getText().toString());
    }

    /** With touch exploration on, lifting the finger from a hovered key types it. */
    @Test
    public void aHoveredKeyIsTypedOnExit() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        // TalkBack is turned on, and the field is entered again.
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        service.onStartInputView(service.getCurrentInputEditorInfo(), true);
        idle();
        FloatRect key = findKey(panel(), "2").getBounds();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_EXIT}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, key.x + key.width / 2, key.y + key.height / 2, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            assertTrue(keyboard().dispatchGenericMotionEvent(event));
            idle();
        }
        assertEquals("2", candidate(0));
    }

    /** EXP_SHOW from the expression screens opens the expression board on the pictures tab. */
    @Test
    public void theExpressionShowBroadcastOpensBoard13() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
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
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        toolboard().showBoard(20);
        idle();
        TranslateManager translator = TranslateManager.getInstance();
        try {
            assertTrue(translator.getLayout().isShown());
            translator.getEditText().performClick();
            typeKeys("64426");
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
        EditorInfo info = plainField();
        info.packageName = "com.tencent.mm";
        info.extras = new Bundle();
        info.extras.putBoolean("IS_CHAT_EDITOR", true);
        startKeyboard(info, null);
        SettingsManager settings = SettingsManager.getInstance();
        settings.setCrazyDoutuEnabled(true);
        settings.setMagicVoiceEnabled(false);
        try {
            typeKeys("64426");
            tapCandidate(0);
            // The text around the cursor is read on a background task.
            SkinComponents components = skin;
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
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        int[] boards = {13, 16, 1, 14, 6};
        Class<?>[] panels = {ExpressionPanel.class, ClipBoardPanel.class, SettingBoardPanel.class, FontPanel.class,
                SkinPanel.class};
        for (int i = 0; i < boards.length; i++) {
            toolboard().showBoard(boards[i]);
            idleFor(300);
            assertTrue("board " + boards[i], panels[i].isInstance(ToolboardManager.getCurrentBoard()));
            assertTrue("board " + boards[i], ToolboardManager.isAnyBoardShowing());
        }
        ToolboardManager.dismissBoard();
        idleFor(300);
    }

    @After
    public void forgetQueuedJobs() {
        // The keyboard's window closes with the test, so it is not laid out against the next one.
        if (service != null) {
            service.getWindow().dismiss();
            idle();
        }
        // With the terms agreed the keyboard queues its sync job; JobIntentService keeps the job
        // scheduler of this test's application for every later test, where a new process has none.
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

    /**
     * Starts the keyboard as the system does for a field of the given type, after the user agreed
     * to the privacy terms.
     */
    private void startKeyboard(int inputType) throws Exception {
        EditorInfo info = plainField();
        info.inputType = inputType;
        startKeyboard(info, null);
    }

    /**
     * Starts the keyboard as the system does for the given field (a new one when null), after the
     * user agreed to the privacy terms.
     */
    private void startKeyboard(EditorInfo info, EditText field) throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        ToolboardManager.clearBoardCache();
        ReflectionHelpers.setStaticField(ToolboardManager.class, "currentBoard", null);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        if (field == null) {
            editor = new EditText(app);
            editor.setInputType(info.inputType);
        } else {
            editor = field;
        }
        // Key events the keyboard sends reach the focused field, as the system's view root delivers
        // them (Robolectric drops key events sent through an input connection).
        InputConnection connection = new InputConnectionWrapper(editor.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return editor.dispatchKeyEvent(event);
            }
        };
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        // The system hands the window its token (attachToken needs a display area Robolectric lacks).
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.startInput(connection, info);
        service.onStartInputView(info, false);
        idle();
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        skin = platform.getComponents();
    }

    private ToolbarViewNew toolbar() {
        return find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class);
    }

    private ToolboardManager toolboard() {
        return toolbar().getToolboardManager();
    }

    private void typeKeys(String keys) {
        for (char key : keys.toCharArray()) {
            tapKey(String.valueOf(key));
        }
    }

    /** The candidate bar's cells are 60 of the skin's 360 units wide. */
    private void tapCandidate(int index) {
        View bar = find(service.getWindow().getWindow().getDecorView(), HorizontalScrollGridView.class);
        tap(bar, (index + 0.5f) * 60 * keyboard().getWidth() / 360, bar.getHeight() / 2f);
    }

    private static String candidate(int index) {
        IMCandItem item = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, index, item));
        return item.mCandBuffer;
    }

    private KeyboardView2 keyboard() {
        return find(service.getWindow().getWindow().getDecorView(), KeyboardView2.class);
    }

    private SkinPanelBase panel() {
        return skin.getThemeLoader().getCurrentPanel();
    }

    /** Switches the keyboard as the keyboard-switch board does. */
    private void switchTo(int type, int layout) {
        skin.getMessageHandler().handleCallback(1011, Integer.valueOf(type),
                Integer.valueOf(layout | skin.getInputController().getOrientationMode()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown key of the current keyboard whose action is the given one. */
    private void tapKey(String action) {
        IQSCtrl key = findKey(panel(), action);
        assertNotNull(action, key);
        FloatRect bounds = key.getBounds();
        tap(keyboard(), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    private IQSCtrl findKey(IQSCtrl ctrl, String action) {
        if (ctrl.isShown() && action.equals(skin.getComponentRegistry().getKeyValueStore().getStringAt(ctrl.getStateValue(1)))) {
            return ctrl;
        }
        for (int i = 0; ctrl.getChildren() != null && i < ctrl.getChildren().size(); i++) {
            IQSCtrl found = findKey(ctrl.getChildren().get(i), action);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the toolbar item of the given board and returns the board's view. */
    private View openBoard(int id) {
        ToolbarViewNew toolbar = find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class);
        View item = toolbar.findViewById(id);
        assertTrue(item instanceof ToolbarItemView);
        tap(item, item.getWidth() / 2f, item.getHeight() / 2f);
        BaseBoardPanel board = ToolboardManager.getCurrentBoard();
        assertNotNull(board);
        return ReflectionHelpers.getField(board, "panelView");
    }

    /**
     * The item of a list whose text view shows the label, bound as the list shows it (the board's
     * lists are laid out without height here).
     */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder listItem(RecyclerView list, int textId, String label) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (label.equals(((TextView) holder.itemView.findViewById(textId)).getText().toString())) {
                return holder;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Shows a page of the expression board: its kind's tab, then the page's own tab. */
    private View expressionPage(View board, int kind, final int page) throws Exception {
        board.findViewById(kind).performClick();
        // The board loads a kind's pages and tabs on a background thread.
        final HorizontalScrollView tabs = (HorizontalScrollView) board.findViewById(R.id.exp_bottom_tab_view);
        BackgroundJobs.idleUntil(Duration.ofMillis(100), () -> tabs.getChildCount() > 0 && ((ViewGroup) tabs.getChildAt(0)).getChildCount() > page);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object pager = board.findViewById(R.id.viewpager);
        List<View> pages = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(pager, "getAdapter"), "views");
        View shown = pages.get(page);
        shown.measure(View.MeasureSpec.makeMeasureSpec(board.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(board.getHeight(), View.MeasureSpec.AT_MOST));
        shown.layout(0, 0, shown.getMeasuredWidth(), shown.getMeasuredHeight());
        return shown;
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
}
