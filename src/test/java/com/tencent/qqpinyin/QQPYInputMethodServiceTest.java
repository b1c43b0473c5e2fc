package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.qqpinyin.RunningKeyboard.find;
import static com.tencent.qqpinyin.RunningKeyboard.setHardKeyboardHidden;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.activity.ContactDictActivity;
import com.tencent.qqpinyin.activity.FileGridActivity;
import com.tencent.qqpinyin.activity.NotifyMessageActivity;
import com.tencent.qqpinyin.activity.PhraseActivity;
import com.tencent.qqpinyin.activity.UserDictCnActivity;
import com.tencent.qqpinyin.activity.UserDictListActivity;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.client.GameBoardView;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.KeyboardResizer;
import com.tencent.qqpinyin.client.SkinKeyboardView;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.client.SymbolView;
import com.tencent.qqpinyin.client.ToolbarItemView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.clipboard.ClipBoardPanel;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.YanPageView;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.handwrite.HwRecognizeThread;
import com.tencent.qqpinyin.notifymessage.NotifyMessageManager;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseRepository;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.tip.EnglishTipView;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.FontPanel;
import com.tencent.qqpinyin.toolboard.SettingBoardPanel;
import com.tencent.qqpinyin.toolboard.SkinPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
        assertEquals(12, panel().getKeyboardType());
        tapKey("1");
        tapKey("0");
        assertEquals("，10", editor.getText().toString());
        tapKey("\\switch_previous");
        assertEquals(2, panel().getKeyboardType());
        assertEquals(1, panel().getKeyboardMode() & 0xf);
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
            assertEquals(cn[i][0], panel().getKeyboardType());
            assertEquals(cn[i][1], panel().getKeyboardMode() & 0xff);
            assertNotNull(RunningKeyboard.findKey(skin, "\\key_space"));
        }
        for (int[] en : new int[][] {{0, 1}, {1, 2}}) {
            GridView grid = (GridView) openBoard(2).findViewById(R.id.kb_select_grid_en);
            grid.performItemClick(grid.getAdapter().getView(en[0], null, grid), en[0], en[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(14, panel().getKeyboardType());
            assertEquals(en[1], panel().getKeyboardMode() & 0xff);
        }
        assertNotNull(RunningKeyboard.findKey(skin, "\\key_upper"));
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
        View emoji = RunningKeyboard.expressionPage(board, R.id.tv_emojBoard, 1);
        emoji.findViewById(R.id.panel_emoji_gridview_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\uD83D\uDE00", editor.getText().toString());

        View kaomoji = RunningKeyboard.expressionPage(board, R.id.tv_Yan, 3);
        YanPageView grid = find(kaomoji, YanPageView.class);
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

    /**
     * The first hard key switches to the hard-keyboard mode; the letters compose one word, DEL
     * takes the last one back and SPACE commits the word.
     */
    @Test
    public void hardKeysComposeAWordDeleteAndCommit() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        for (int key : new int[] {KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_DEL,
                KeyEvent.KEYCODE_SPACE}) {
            assertTrue(service.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            service.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
            idleFor(100);
            if (key == KeyEvent.KEYCODE_U) {
                assertEquals("zou", candidate(0));
            }
        }
        assertEquals("zo", editor.getText().toString());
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

    /** "3-5=" offers -2 as a plain number, not in scientific notation. */
    @Test
    public void theInlineCalculatorShowsANegativeResultPlainly() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        int start = editor.getSelectionStart();
        service.getCurrentInputConnection().commitText("3-5=", 1);
        selectionChanged(start, start);
        tapCandidate(0);
        assertEquals("3-5=-2", editor.getText().toString());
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
        // The keyboard ran its daily batch earlier today, so the server's egg list (EasterRefreshTest)
        // does not replace this one while the word is typed.
        SettingsManager.getInstance().setLastDailyTaskTime(System.currentTimeMillis());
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

    /**
     * The expression receiver (favourite, send, reset) and the config and setting receivers
     * (engine restart, dictionary clear) take only this app's broadcasts.
     */
    @Test
    public void theKeyboardsOwnReceiversAreNotExported() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        for (int i = 0; i < 50 && ReflectionHelpers.getField(service, "expReceiver") == null; i++) {
            idleFor(100);
        }
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        for (Object receiver : new Object[] {ReflectionHelpers.getField(service, "expReceiver"),
                ReflectionHelpers.getField(platform, "configReceiver"),
                ReflectionHelpers.getField(platform, "settingReceiver")}) {
            int flags = 0;
            for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
                if (registered.broadcastReceiver == receiver) {
                    flags = registered.flags;
                }
            }
            assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Toggle 20 shows the translation bar, and a typed word goes into its box; the field gets its
     * translation, not the word (the translation itself: KeyboardEnginesTest).
     */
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
            // The stand-in brackets a text it knows no word of.
            BackgroundJobs.idleUntil(Duration.ofMillis(100), () -> editor.getText().length() > 0);
            assertEquals("[64426]", editor.getText().toString());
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

    /**
     * Handwriting: the keyboard board's handwriting item opens the half-screen handwriting board;
     * a horizontal and a vertical stroke on its writing pad give the stroke characters as
     * candidates, and a tap on the second commits it.
     */
    @Test
    public void strokesOnTheHandwritingBoardGiveCandidatesAndATapCommitsOne() throws Exception {
        openHandwritingBoard();
        assertEquals(30, skin.getThemeLoader().getCurrentPanel().getKeyboardType());

        HwModeIndicator pad = skin.getAnimator().getModeIndicator();
        assertTrue(pad.isAttachedToWindow());
        stroke(pad, 60, 150, 260, 150);
        stroke(pad, 160, 100, 160, 215);
        CandidateController candidates = ReflectionHelpers.getField(skin.getMessageHandler(), "candidateView");
        // The writing ends when the pad has been left alone for the waiting time; its strokes then
        // fade out.
        BackgroundJobs.idleUntil(Duration.ofMillis(100), () -> candidates.candItems.size() >= 3 && !pad.isEngineBusy());
        assertEquals("一丨", candidates.candItems.get(0).mCandBuffer);
        assertEquals("一", candidates.candItems.get(1).mCandBuffer);
        assertEquals("丨", candidates.candItems.get(2).mCandBuffer);

        View root = service.getWindow().getWindow().getDecorView();
        View bar = find(root, HorizontalScrollGridView.class);
        tap(bar, 1.5f * 60 * keyboard().getWidth() / 360, bar.getHeight() / 2f);
        assertEquals("一", editor.getText().toString());
    }

    /**
     * Handwriting: when the recognition thread ends a written character, the pad's points are
     * cleared on the main thread, where the next strokes add them, not under them on that thread.
     */
    @Test
    public void aFinishedCharacterIsClearedOnTheMainThread() throws Exception {
        openHandwritingBoard();
        HwModeIndicator pad = skin.getAnimator().getModeIndicator();
        stroke(pad, 60, 150, 260, 150);
        // Left alone for the waiting time, the pad adds the end-of-character mark and sends it.
        short points = pad.getPtCount();
        while (pad.getPtCount() == points) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        HwRecognizeThread recognizer = ReflectionHelpers.getField(pad, "processTask");
        shadowOf(recognizer.getHandler().getLooper()).idle();
        assertEquals(points + 1, pad.getPtCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pad.getPtCount());
    }

    /**
     * Contacts: the contact dictionary screen's update learns the three contacts into the engine
     * and lists them; typing a name's keys on the keyboard offers it, and after it is committed the
     * contact cell opens the picker, whose Insert puts the contact's number in place of the name.
     * Once the screen's clear is confirmed, the name is no longer offered.
     */
    @Test
    public void importedContactsAreOfferedUntilClearedAndTheContactCellInsertsTheNumber() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The screen's update is the only import: the keyboard's own daily one, which would run
        // at the same time over the same shared contact list, is switched off.
        SettingsManager.getInstance().setContactAutoUpdate(false);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        ContactDictActivity screen = Robolectric.buildActivity(ContactDictActivity.class).setup().get();
        // The screen ignores a tap within 500 ms of the last one anywhere in the process.
        ReflectionHelpers.setStaticField(DebounceChecker.class, "lastCallTime", 0L);
        screen.findViewById(R.id.buttonContactUpdate).performClick();
        BackgroundJobs.idleUntil(() -> ShadowToast.showedToast("Contacts imported."));
        assertTrue(ShadowToast.showedToast("Contacts imported."));
        screen = Robolectric.buildActivity(ContactDictActivity.class).setup().get();
        assertEquals(3, ((ListView) screen.findViewById(R.id.listViewContact)).getAdapter().getCount());

        View root = service.getWindow().getWindow().getDecorView();
        View keyboard = keyboard();
        for (char key : "25423".toCharArray()) {
            tapKey(String.valueOf(key));
        }
        IMCandItem first = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 0, first));
        assertEquals("Alice", first.mCandBuffer);
        View bar = find(root, HorizontalScrollGridView.class);
        tap(bar, 0.5f * 60 * keyboard.getWidth() / 360, bar.getHeight() / 2f);
        assertEquals("Alice", editor.getText().toString());

        tap(bar, 0.5f * 60 * keyboard.getWidth() / 360, bar.getHeight() / 2f);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice: Mobile 555-0100", editor.getText().toString());

        screen.findViewById(R.id.buttonContactClear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        typeKeys("25423");
        assertEquals("25423", candidate(0));
        // The settings store outlives the test's application: leave it as it was.
        SettingsManager.getInstance().setContactAutoUpdate(app.getResources().getBoolean(R.bool.is_contact_auto_update));
    }

    /**
     * User words: a word file imported on the user dictionary screen puts its two words (the bad
     * line and the word without pinyin are left out) in the engine; the screen counts them, the
     * word list shows them, typing a word's reading on the keyboard offers it first, and the
     * screen's Export writes them to a file named in the folder picked. Both files are picked in
     * the file picker the screen opens, whose Save names a file in the folder it shows: the top,
     * the parent after Back, and backup after entering backup, then old, then the up entry.
     */
    @Test
    public void importedUserWordsAreListedOfferedAndExported() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File words = new File(Environment.getExternalStorageDirectory(), "words.txt");
        Files.write(words.toPath(), "\uFEFF你好 nihao\n加油 jia'you\nbad line here\n没有拼音\n".getBytes("UTF-16LE"));
        File folder = new File(Environment.getExternalStorageDirectory(), "backup");
        new File(folder, "old").mkdirs();
        ActivityController<UserDictCnActivity> screen = Robolectric.buildActivity(UserDictCnActivity.class).setup();
        FileGridActivity picker = openInPicker(screen.get(), Menu.FIRST + 1, "words.txt");
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        BackgroundJobs.idleUntil(() -> ShadowToast.showedToast("Import complete."));
        assertTrue(ShadowToast.showedToast("Import complete."));
        assertEquals(2, IMProxy.GetInstance().getWordCountOfUserDict());
        ListView lengths = screen.get().findViewById(R.id.usercn_dict_mannage_list);
        lengths.performItemClick(lengths.getChildAt(0), 0, 0);
        Intent list = shadowOf(screen.get()).getNextStartedActivity();
        UserDictListActivity twoChars = Robolectric.buildActivity(UserDictListActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) twoChars.findViewById(R.id.list)).getAdapter().getCount());

        View root = service.getWindow().getWindow().getDecorView();
        View keyboard = keyboard();
        for (char key : "542968".toCharArray()) {
            tapKey(String.valueOf(key));
        }
        View bar = find(root, HorizontalScrollGridView.class);
        tap(bar, 0.5f * 60 * keyboard.getWidth() / 360, bar.getHeight() / 2f);
        assertEquals("加油", editor.getText().toString());

        String top = save(openInPicker(screen.get(), Menu.FIRST), "top");
        assertEquals(Environment.getExternalStorageDirectory() + "/top.txt", top);
        picker = openInPicker(screen.get(), Menu.FIRST, "backup", "old");
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(folder + "/back.txt", save(picker, "back"));
        picker = openInPicker(screen.get(), Menu.FIRST, "backup", "old", "b1");
        save(picker, "mywords");
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        assertEquals("Backup complete.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("\uFEFF你好 nihao\n加油 jia'you\n",
                new String(Files.readAllBytes(new File(folder, "mywords.txt").toPath()), "UTF-16LE"));
    }

    /** Opens the screen's menu item and taps the entries so named in turn in the file picker it starts. */
    private static FileGridActivity openInPicker(Activity screen, int item, String... entries) {
        shadowOf(screen).clickMenuItem(item);
        FileGridActivity picker = Robolectric.buildActivity(FileGridActivity.class,
                shadowOf(screen).peekNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.file_grid_view);
        for (String entry : entries) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (entry.equals(grid.getAdapter().getItem(i))) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    break;
                }
            }
        }
        return picker;
    }

    /** Taps Save in the file picker, names the file and returns the path the picker gives back. */
    private static String save(FileGridActivity picker, String name) {
        picker.findViewById(R.id.save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(picker).getResultIntent().getStringExtra("selectFileName");
    }

    /**
     * First-use hint: the first switch to the English 26-key board, on a phone without a hardware
     * keyboard, shows the English tip over the keyboard once and remembers that it was shown.
     */
    @Test
    public void firstSwitchToEnglishShowsItsTipOnce() throws Exception {
        setHardKeyboardHidden();
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        SettingsManager.getInstance().setTipShown(11, false);
        skin.getAnimator().getToolbar().getToolboardManager().showBoard(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView english = ToolboardManager.getCurrentBoard().getPanelView().findViewById(R.id.kb_select_grid_en);
        english.performItemClick(english.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(14, skin.getThemeLoader().getCurrentPanel().getKeyboardType());
        PopupWindow tip = ReflectionHelpers.getField(InputController.getInstance(skin), "editorTipPopup");
        assertTrue(tip.isShowing());
        assertTrue(tip.getContentView() instanceof EnglishTipView);
        assertTrue(SettingsManager.getInstance().isTipShowed(11));
    }

    /**
     * Hover typing: with TalkBack on (touch exploration), a finger resting on the "2 abc" key and
     * lifted there types the key, and the keyboard asks for the typed "2" to be spoken.
     */
    @Test
    public void hoveringOverAKeyWithTalkBackTypesAndSpeaksIt() throws Exception {
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        assertTrue(skin.getAccessibilityHelper().isTalkBackActive());
        View keyboard = keyboard();
        final List<CharSequence> spoken = new ArrayList<>();
        ((View) keyboard.getParent()).setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                spoken.add(event.getContentDescription());
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });
        FloatRect key = RunningKeyboard.findKey(skin, "2").getBounds();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_EXIT }) {
            MotionEvent hover = MotionEvent.obtain(t, t, action, key.x + key.width / 2, key.y + key.height / 2, 0);
            hover.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            keyboard.dispatchGenericMotionEvent(hover);
            shadowOf(Looper.getMainLooper()).idle();
        }
        IMCandItem typed = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 0, typed));
        assertEquals("2", typed.mCandBuffer);
        assertTrue(spoken.contains("2"));
        // The accessibility manager outlives the test's application: TalkBack off again.
        shadowOf(accessibility).setTouchExplorationEnabled(false);
        shadowOf(accessibility).setEnabled(false);
    }

    /**
     * Keyboard size: the size board opens the resize frame over the keyboard; dragging its left
     * handle to the right makes the keyboard narrower on the right-hand side, and the new side
     * padding and width are stored.
     */
    @Test
    public void draggingTheResizeFrameNarrowsTheKeyboardAndStoresItsSide() throws Exception {
        setHardKeyboardHidden();
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        skin.getAnimator().getToolbar().getToolboardManager().showBoard(11);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow frame = ReflectionHelpers.getStaticField(KeyboardResizer.class, "sharedPopup");
        assertTrue(frame.isShowing());

        RectF keyboard = ReflectionHelpers.getField(skin.getClientAdapter(), "panelRect");
        stroke(frame.getContentView(), keyboard.left + 2, keyboard.centerY(), keyboard.left + 42, keyboard.centerY());
        SettingsManager settings = SettingsManager.getInstance();
        assertEquals(40, settings.getAdjustLeft());
        assertEquals(0, settings.getAdjustRight());
        assertEquals(0.88f, settings.getAdjustWidthResize(), 0.001f);
        // The keyboard is laid out from the stored width ratio: 320 - 0.88 * 320 on the left.
        assertEquals(38, skin.getAnimator().getInputView().getPaddingLeft());
        // The settings store outlives the test's application: leave it as it was.
        settings.setAdjustLeft(0);
        settings.setAdjustWidthResize(1f);
        settings.setSkinSize(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.default_skin_size));
    }

    /**
     * Skin maps on a fold device: a keyboard whose folded_extend names another keyboard also
     * takes that keyboard's keys, under its own id.
     */
    @Test
    public void onAFoldDeviceAKeyboardTakesTheKeysItsFoldedExtendNames() throws Exception {
        File map = new File(RuntimeEnvironment.getApplication().getFilesDir(), "map.xml");
        Files.write(map.toPath(), ("<skin><map><keyboard id=\"sym\"><property src=\"comma\"/></keyboard>"
                + "<keyboard id=\"fold\" folded_extend=\"sym\"><property src=\"dot\"/></keyboard></map></skin>")
                .getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setStaticField(FoldDeviceDetector.class, "detected", true);
        try {
            KeyboardSkinParser parser = new KeyboardSkinParser();
            parser.load(map.getPath());
            assertTrue(parser.getKeyboards().get("fold").containsKey("fold#comma"));
        } finally {
            ReflectionHelpers.setStaticField(FoldDeviceDetector.class, "detected", false);
        }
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

    /** Starts the keyboard and picks handwriting on the keyboard board. */
    private void openHandwritingBoard() throws Exception {
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        skin.getAnimator().getToolbar().getToolboardManager().showBoard(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView methods = ToolboardManager.getCurrentBoard().getPanelView().findViewById(R.id.kb_select_grid_cn);
        methods.performItemClick(methods.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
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
        ReflectionHelpers.setStaticField(InputController.class, "instance", null);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        if (field == null) {
            editor = new EditText(app);
            editor.setInputType(info.inputType);
        } else {
            editor = field;
        }
        RunningKeyboard.startInput(service, editor, info);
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

    /** A finger drawn in a straight line from (x0, y0) to (x1, y1). */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system contacts: three people, Alice with a mobile number. */
    public static class Contacts extends ContentProvider {
        private static final Object[][] PEOPLE = { { 1, "张三" }, { 2, "李四" }, { 3, "Alice" } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL });
                if ("3".equals(args[0])) {
                    phones.addRow(new Object[] { 3, "555-0100", Phone.TYPE_MOBILE, null });
                }
                return phones;
            }
            MatrixCursor people = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
            for (Object[] person : PEOPLE) {
                if (args == null || args[0].equals(String.valueOf(person[0]))) {
                    people.addRow(person);
                }
            }
            return people;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SkinKeyboardView keyboard() {
        return find(service.getWindow().getWindow().getDecorView(), SkinKeyboardView.class);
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
        IQSCtrl key = RunningKeyboard.findKey(skin, action);
        assertNotNull(action, key);
        FloatRect bounds = key.getBounds();
        tap(keyboard(), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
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

    /** Taps the view and reports the field's selection change, as the system does. */
    private void tap(View view, float x, float y) {
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        RunningKeyboard.tap(view, x, y);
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
}
