package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.tencent.qqpinyin.RunningKeyboard.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.DIYNameEditorActivity;
import com.tencent.qqpinyin.quickphrase.DIYThemeActivity;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseRepository;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.time.Duration;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

/** The keyboard's boards as a user reaches them from the keyboard: back keys, phrase boards, icons. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardBoardsRestTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule account = SignedOutAccount.rule();

    private Application app;
    private QQPYInputMethodService service;
    private EditText editor;
    private SkinComponents skin;

    /** The number board's back key returns to the board the user came from: English 26 keys. */
    @Test
    public void numberBoardBackKeyReturnsToTheBoardTheUserCameFrom() throws Exception {
        startKeyboard();
        pickLayout(R.id.kb_select_grid_en, 1);
        tapKey("\\method_digit_digit");
        assertEquals(12, panel().getKeyboardType());
        tapKey("\\switch_previous");
        assertEquals(14, panel().getKeyboardType());
        assertEquals(2, panel().getKeyboardMode() & 0xff);
    }

    /** A short tap on the Chinese/English key switches boards without the key's long-press popup. */
    @Test
    public void aShortTapOnTheLanguageKeyFiresNoLongPress() throws Exception {
        startKeyboard();
        tapKey("\\method_qwerty_english");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        Object controller = ReflectionHelpers.getField(platform, "imeController");
        assertFalse(ReflectionHelpers.<Boolean>getField(controller, "longPressTriggered"));
    }

    /**
     * A tapped common phrase is committed with the cursor after it: a second phrase goes after the
     * first.
     */
    @Test
    public void phrasesGoInTheOrderTheyAreTapped() throws Exception {
        startKeyboard();
        for (int i = 0; i < 2; i++) {
            ListView phrases = (ListView) RunningKeyboard.openBoard(service, 3).findViewById(R.id.list_ph1);
            phrases.getChildAt(i).findViewById(R.id.panel_phrase_text).performClick();
            idle();
        }
        assertEquals("我在开会，稍后回复好的，收到", editor.getText().toString());
    }

    /**
     * A category the user made ("greetings": "good morning") is on the quick-phrase board's own
     * page: a touch on it, from the board's toolbar item, commits its phrase.
     */
    @Test
    public void quickPhraseBoardCommitsATouchedPhrase() throws Exception {
        freshPhraseStore();
        startKeyboard();
        DIYThemeActivity theme = Robolectric.buildActivity(DIYThemeActivity.class,
                new Intent(app, DIYThemeActivity.class)).setup().get();
        ((EditText) theme.findViewById(R.id.theme_name)).setText("greetings");
        theme.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(theme).getNextStartedActivityForResult();
        DIYNameEditorActivity sentence = Robolectric.buildActivity(DIYNameEditorActivity.class, request.intent).setup().get();
        ((EditText) sentence.findViewById(R.id.phrase_edit)).setText("good morning");
        sentence.findViewById(R.id.right_btn).performClick();
        shadowOf(theme).receiveResult(request.intent, shadowOf(sentence).getResultCode(), shadowOf(sentence).getResultIntent());
        theme.findViewById(R.id.right_btn).performClick();
        BackgroundJobs.idleUntil(theme::isFinishing);

        View board = openQuickPhraseBoard();
        RecyclerView grid = board.findViewById(R.id.grid);
        View greetings = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("greetings".equals(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                greetings = grid.getChildAt(i);
            }
        }
        assertNotNull(greetings);
        tap(grid, greetings.getX() + greetings.getWidth() / 2f, greetings.getY() + greetings.getHeight() / 2f);
        assertEquals("good morning", editor.getText().toString());
    }

    /**
     * With no phrases of the user's own, the quick-phrase board's page shows its hint and an add
     * button; a tap on it asks a signed-out user to sign in and then opens the phrase screen.
     */
    @Test
    public void emptyQuickPhrasePageAddButtonOpensThePhraseScreen() throws Exception {
        freshPhraseStore();
        startKeyboard();
        View board = openQuickPhraseBoard();
        TextView hint = board.findViewById(R.id.empty_tv);
        assertTrue(hint.isShown());
        assertEquals(app.getString(R.string.quick_phrase_empty_msg), hint.getText().toString());
        // The user's tap lands where the add button is drawn on the board.
        View add = board.findViewById(R.id.add_btn);
        int[] at = new int[2];
        int[] origin = new int[2];
        add.getLocationInWindow(at);
        board.getLocationInWindow(origin);
        tap(board, at[0] - origin[0] + add.getWidth() / 2f, at[1] - origin[1] + add.getHeight() / 2f);
        SignedOutAccount.signInOnThePanel("13800138000");
        // The sign-in's result reaches the board's listener on the main thread.
        BackgroundJobs.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DIYThemeActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The expression board's emoji page shows a picture on each of its category tabs. */
    @Test
    public void emojiCategoryTabsShowTheirPictures() throws Exception {
        startKeyboard();
        View board = RunningKeyboard.openBoard(service, 13);
        // The board opens on the kind last used; a tap on the kind shown closes it.
        if ((int) ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "currentType") != 0) {
            board.findViewById(R.id.tv_emojBoard).performClick();
        }
        // The board loads a kind's tabs on a background thread.
        final ViewGroup row = (ViewGroup) board.findViewById(R.id.exp_bottom_tab_view);
        BackgroundJobs.idleUntil(() -> row.getChildCount() > 0 && ((ViewGroup) row.getChildAt(0)).getChildCount() > 1);
        ViewGroup tabs = (ViewGroup) row.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ImageView tab = (ImageView) tabs.getChildAt(i);
            assertTrue(String.valueOf(i), tab.getDrawable().getIntrinsicWidth() > 0);
        }
    }

    /**
     * After a skin was picked on the skin board (which closes it), the board opened again starts
     * the skin store from its "Skin store" cell, also after "Make a skin" asked the signed-out
     * user to sign in and left the board open.
     */
    @Test
    public void skinBoardOpensTheStoreAfterASkinWasPicked() throws Exception {
        startKeyboard();
        // The board lists the store, "Make a skin", then the skins: the default one, in use.
        skinCell(RunningKeyboard.openBoard(service, 6), 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View board = RunningKeyboard.openBoard(service, 6);
        skinCell(board, 1).performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();
        skinCell(board, 0).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("skin_store", store.getStringExtra("key_to"));
    }

    @After
    public void forgetQueuedJobs() {
        // As QQPYInputMethodServiceTest: the sync job's scheduler would outlive this application.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /** Starts the keyboard as the system does for a plain text field, the privacy terms agreed. */
    private void startKeyboard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        ReflectionHelpers.setStaticField(InputController.class, "instance", null);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        editor = new EditText(app);
        editor.setInputType(InputType.TYPE_CLASS_TEXT);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        RunningKeyboard.startInput(service, editor, info);
        idle();
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        skin = platform.getComponents();
    }

    /** A fresh process: the phrase singletons write and watch this application's phrase store. */
    private static void freshPhraseStore() {
        ReflectionHelpers.setStaticField(QuickPhraseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(QuickPhraseManager.class, "appContext", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(QuickPhraseRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(IQuickPhraseInterface.QuickPhraseInterfaceProvider.class, "sInstance", null);
    }

    /** Taps a layout of the keyboard-switch board (the toolbar's board 2). */
    private void pickLayout(int gridId, int position) {
        GridView grid = (GridView) RunningKeyboard.openBoard(service, 2).findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static View skinCell(View board, int position) {
        return ((GridView) board.findViewById(R.id.gv_skin_list)).getChildAt(position).findViewById(R.id.fl_skin_item);
    }

    /**
     * The user adds the quick-phrase board to the toolbar in the keyboard settings (unless an
     * earlier test in this process did) and opens it; returns it once its pages are built.
     */
    private View openQuickPhraseBoard() throws InterruptedException {
        if (service.getWindow().getWindow().getDecorView().findViewById(21) == null) {
            ToolBarConfig.toggleItem(21);
            idle();
        }
        View board = RunningKeyboard.openBoard(service, 21);
        // Opened with only the user's own category, the board reloads its phrases (asking the
        // server for its categories) and builds its pages again when they come.
        boolean reloading = EventBus.getDefault().isRegistered(ToolboardManager.getCurrentBoard());
        ViewPager pager = board.findViewById(R.id.viewpager);
        PagerAdapter first = pager.getAdapter();
        BackgroundJobs.idleUntil(Duration.ofMillis(50), () -> !reloading || pager.getAdapter() != first);
        idle();
        return board;
    }

    private SkinPanelBase panel() {
        return skin.getThemeLoader().getCurrentPanel();
    }

    /** Taps the shown key of the current keyboard whose action is the given one. */
    private void tapKey(String action) {
        IQSCtrl key = RunningKeyboard.findKey(skin, action);
        assertNotNull(action, key);
        FloatRect bounds = key.getBounds();
        // The keyboard view is the panel view of the candidate and keyboard host.
        tap(skin.getAnimator().getPanelView(), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
