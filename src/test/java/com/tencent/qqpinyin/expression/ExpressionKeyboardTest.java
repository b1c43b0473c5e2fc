package com.tencent.qqpinyin.expression;

import static com.tencent.qqpinyin.RunningKeyboard.expressionPage;
import static com.tencent.qqpinyin.RunningKeyboard.openBoard;
import static com.tencent.qqpinyin.RunningKeyboard.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.activity.ThirdExpListActivity;
import com.tencent.qqpinyin.activity.ThirdExpMgrActivity;
import com.tencent.qqpinyin.activity.exp.EmotionTextActivity;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.client.SkinKeyboardView;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInRule;

/** The keyboard's expression jobs, with their pictures from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionKeyboardTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private Application app;
    private QQPYInputMethodService service;
    private EditText editor;
    private InputMethod inputMethod;
    private InputConnection connection;
    private EditorInfo info;
    /** What the keyboard sent the field as pictures (private commands of a chat's field). */
    private final List<Bundle> pictures = new ArrayList<>();

    /**
     * The expression board's third-party tab opens the expression store; a pack downloaded there is
     * in the pack manager and on the board, and a tapped picture of it is sent to the chat.
     */
    @Test
    public void packFromTheStoreIsSentFromTheExpressionBoard() throws Exception {
        startKeyboard("com.example.chat", pictureField());
        View board = openBoard(service, 13);
        // The board's corner button on this tab is the store; the board builds it for the tab.
        final ViewGroup corner = (ViewGroup) board.findViewById(R.id.del_exp_relative);
        final View before = corner.getChildAt(0);
        board.findViewById(R.id.tv_third).performClick();
        waitFor(() -> corner.getChildAt(0) != before);
        corner.getChildAt(0).performClick();
        ThirdExpListActivity store = Robolectric.buildActivity(ThirdExpListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ListView packs = (ListView) store.findViewById(R.id.exp_list);
        waitFor(() -> packs.getAdapter() != null && packs.getAdapter().getCount() > 1);
        // Row 0 is the list's banner header; the newest pack comes first.
        View cats = packs.getAdapter().getView(1, null, packs);
        assertEquals("Cats", ((TextView) cats.findViewById(R.id.exp_online_name)).getText().toString());
        cats.findViewById(R.id.exp_online_download).performClick();
        waitFor(() -> ExpRepository.getInstance().isExpReady("90101"));
        store.findViewById(R.id.iv_exp_my).performClick();
        ThirdExpMgrActivity manager = Robolectric.buildActivity(ThirdExpMgrActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        final ListView mine = (ListView) manager.findViewById(R.id.exp_list);
        waitFor(() -> mine.getAdapter().getCount() > 0);
        assertEquals("Cats", ((ExpInfo) mine.getAdapter().getItem(0)).expName);

        View pack = expressionPage(openBoard(service, 13), R.id.tv_third, 0);
        RecyclerView grid = (RecyclerView) pack.findViewById(R.id.gv_thirdtab_large_grid);
        assertEquals(2, grid.getChildCount());
        tapItem(grid, grid.getChildAt(0));
        waitFor(() -> !pictures.isEmpty());
        assertEquals("image/png", pictures.get(0).getString("extra_content"));
        assertTrue(pictures.get(0).getString("extra_value").endsWith("/90101/cat_smile.png"));
    }

    /**
     * The doutu tab's corner button opens the picture search bar: a word typed there finds the
     * pictures tagged with it, GIFs first, and a tapped one is sent.
     */
    @Test
    public void gifIsFoundByAWordAndSent() throws Exception {
        searchBar().setText("happy");
        service.getWindow().getWindow().getDecorView().findViewById(R.id.tv_exp_search_button).performClick();
        // The results come in a window over the keyboard.
        waitFor(() -> results() != null && results().getChildCount() >= 4);
        RecyclerView results = results();
        // Three pictures in a row, then the end-of-results line.
        assertEquals(4, results.getChildCount());
        assertNotNull(results.getChildAt(3).findViewById(R.id.tv_exp_share_small));
        tapItem(results, results.getChildAt(0));
        waitFor(() -> !pictures.isEmpty());
        assertEquals("image/gif", pictures.get(0).getString("extra_content"));
    }

    /** Backspace in the picture search bar deletes the selected word and nothing before it. */
    @Test
    public void backspaceInTheSearchBarDeletesOnlyTheSelection() throws Exception {
        EditText box = searchBar();
        box.setText("happy cat");
        box.setSelection(6, 9);
        SkinComponents skin = ((ImeSkinController) ReflectionHelpers.getField(service, "skinPlatform")).getComponents();
        IQSCtrl key = RunningKeyboard.findKey(skin, "\\key_backspace");
        FloatRect bounds = key.getBounds();
        RunningKeyboard.tap(RunningKeyboard.find(service.getWindow().getWindow().getDecorView(), SkinKeyboardView.class),
                bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        assertEquals("happy ", box.getText().toString());
    }

    /** Opens the doutu tab's picture search bar, by its corner button, and returns its text box. */
    private EditText searchBar() throws Exception {
        startKeyboard("com.example.chat", pictureField());
        View board = openBoard(service, 13);
        expressionPage(board, R.id.tv_doutu, 0);
        ((ViewGroup) board.findViewById(R.id.del_exp_relative)).getChildAt(0).performClick();
        return (EditText) service.getWindow().getWindow().getDecorView().findViewById(R.id.et_exp_search_box);
    }

    /**
     * The GIF tab lists the server's GIF categories, each with its first pictures; a tapped GIF of
     * a category is sent.
     */
    @Test
    public void gifOfAServerCategoryIsSent() throws Exception {
        startKeyboard("com.example.chat", pictureField());
        View page = expressionPage(openBoard(service, 13), R.id.tv_gif, 1);
        final RecyclerView gifs = (RecyclerView) page.findViewById(R.id.swipe_target);
        waitFor(() -> gifs.getChildCount() == 1);
        tapItem(gifs, gifs.getChildAt(0));
        waitFor(() -> !pictures.isEmpty());
        assertEquals("image/gif", pictures.get(0).getString("extra_content"));
    }

    /**
     * Text typed in a chat brings the crazy-doutu pictures tagged with its words; a tapped one is
     * sent in place of the text.
     */
    @Test
    public void typedTextBringsDoutuPictures() throws Exception {
        startKeyboard("com.example.chat", pictureField());
        // A phone without a hardware keyboard (Robolectric reports none either way).
        service.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        // The chat's field holds what the user typed; the system tells the keyboard where the
        // cursor went.
        editor.setText("so happy");
        editor.setSelection(8);
        service.onUpdateSelection(7, 7, 8, 8, -1, -1);
        final View window = service.getWindow().getWindow().getDecorView();
        waitFor(() -> window.findViewById(R.id.rv_crazy_doutu_view) != null
                && ((ViewGroup) window.findViewById(R.id.rv_crazy_doutu_view)).getChildCount() == 3);
        ViewGroup doutu = (ViewGroup) window.findViewById(R.id.rv_crazy_doutu_view);
        doutu.getChildAt(0).findViewById(R.id.iv_exp_icon).performClick();
        waitFor(() -> !pictures.isEmpty());
        assertEquals("image/png", pictures.get(0).getString("extra_content"));
        assertEquals("", editor.getText().toString());
    }

    /**
     * The doutu tab's text page offers the server's new text templates; once downloaded, a tapped
     * template opens the text screen, and the picture made there with the typed words is sent to
     * the chat when the user is back in it.
     */
    @Test
    public void textTemplateFromTheServerMakesAPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(ExpTextManager.class, "instance", null);
        // A fresh install: the keyboard's daily fetch of new templates is due.
        SettingsManager.getInstance().setLastDailyTaskTime(0L);
        startKeyboard("com.example.chat", pictureField());
        // The page offers the new templates once the fetch has saved them, when it is next shown.
        waitFor(() -> ExpTextManager.getInstance(app).getTempInfo() != null);
        View board = openBoard(service, 13);
        View page = expressionPage(board, R.id.tv_doutu, 2);
        board.findViewById(R.id.tv_exp_recommend_download).performClick();
        final RecyclerView templates = (RecyclerView) page.findViewById(R.id.gv_thirdtab_large_grid);
        waitFor(() -> templates.getChildCount() == 1);
        tapItem(templates, templates.getChildAt(0));
        final EmotionTextActivity text = Robolectric.buildActivity(EmotionTextActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) text.findViewById(R.id.et_exp_text)).setText("hello");
        // The keyboard takes the picture once its receivers are up (2 s after its skin is ready).
        final Intent picture = new Intent("com.tencent.qqinput.action.textexpress.EXP_SEND");
        waitFor(() -> !shadowOf(app).getReceiversForIntent(picture).isEmpty());
        text.findViewById(R.id.fl_exp_send).performClick();
        waitFor(() -> text.isFinishing());
        inputMethod.startInput(connection, info);
        waitFor(() -> !pictures.isEmpty());
        assertEquals("image/png", pictures.get(0).getString("extra_content"));
    }

    /**
     * In a QQ chat the chat-bubble board lists the server's bubbles; a picked bubble is downloaded
     * and the typed text is sent in it as a picture. A text holding a word the audit refuses is not
     * sent.
     */
    @Test
    public void pickedChatBubbleSendsTheText() throws Exception {
        startKeyboardInQqWithTheBubbleItem();
        // The user types a text.
        editor.setText("scam");
        editor.setSelection(4);
        View board = openBoard(service, 25);
        // The board builds its pages again as the list arrives: the shown page is looked up each time.
        final ViewPager pager = (ViewPager) board.findViewById(R.id.viewpager);
        waitFor(() -> shownPage(pager) != null && shownPage(pager).getChildCount() == 2);
        shownPage(pager).getChildAt(0).findViewById(R.id.touch_view).performClick();
        // Once downloaded the bubble is in use, and its bar with the send button shows.
        final View window = service.getWindow().getWindow().getDecorView();
        waitFor(() -> window.findViewById(R.id.bt_send) != null);
        assertEquals("101", BubbleManager.getInstance().getCurrentBubble().getId());
        View send = window.findViewById(R.id.bt_send);
        ShadowToast.reset();
        send.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.make_bubble_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(pictures.isEmpty());

        editor.setText("see you");
        editor.setSelection(7);
        send.performClick();
        waitFor(() -> !pictures.isEmpty());
        assertTrue(pictures.get(0).getString("QQINPUT_EXP_PATH").endsWith("bubble.png"));
        assertEquals("", editor.getText().toString());
    }

    /** A user who last looked at the favourite bubbles finds the board open on them again. */
    @Test
    public void chatBubbleBoardOpensOnTheFavouritesLastShown() throws Exception {
        startKeyboardInQqWithTheBubbleItem();
        String before = BubbleManager.getInstance().getSelectedBubbleId();
        BubbleManager.getInstance().setSelectedBubbleId("-1");
        try {
            View board = openBoard(service, 25);
            final RadioGroup tabs = (RadioGroup) board.findViewById(R.id.rg_classes);
            // the favourites, the server's categories and the "more" button
            waitFor(() -> tabs.getChildCount() > 2);
            assertEquals(0, ((ViewPager) board.findViewById(R.id.viewpager)).getCurrentItem());
            assertTrue(((Checkable) tabs.getChildAt(0)).isChecked());
        } finally {
            BubbleManager.getInstance().setSelectedBubbleId(before);
        }
    }

    @After
    public void forgetQueuedJobs() {
        // As QQPYInputMethodServiceTest: the sync job's scheduler would outlive this application.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /**
     * Starts the keyboard as the system does for a text field of the given app, with the extras
     * its field gives, after the user agreed to the privacy terms.
     */
    private void startKeyboard(String packageName, Bundle extras) throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        // A chat's field takes the pictures the keyboard sends as private commands.
        editor = new EditText(app) {
            @Override
            public boolean onPrivateIMECommand(String action, Bundle data) {
                pictures.add(data);
                return true;
            }
        };
        editor.setInputType(InputType.TYPE_CLASS_TEXT);
        info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        info.extras = extras;
        // Key events the keyboard sends reach the focused field, as the system's view root delivers
        // them (Robolectric drops key events sent through an input connection).
        connection = new InputConnectionWrapper(editor.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return editor.dispatchKeyEvent(event);
            }
        };
        inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        // The system hands the window its token (attachToken needs a display area Robolectric lacks).
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        inputMethod.startInput(connection, info);
        service.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the keyboard in a QQ chat, the bubble board added to the toolbar (keyboard settings). */
    private void startKeyboardInQqWithTheBubbleItem() throws Exception {
        ReflectionHelpers.setStaticField(BubbleManager.class, "instance", null);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "8.0";
        qq.versionCode = 300;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        Bundle qqField = new Bundle();
        qqField.putInt("SOGOU_EXPRESSION", 1);
        startKeyboard("com.tencent.mobileqq", qqField);
        // the toolbar's items outlive a test's keyboard
        if (!ToolBarConfig.loadSelectedIds().contains(25)) {
            ToolBarConfig.toggleItem(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the chat-bubble board that its pager shows (the favourites page comes first). */
    private static RecyclerView shownPage(ViewPager pager) {
        List<RecyclerView> pages = ReflectionHelpers.getField(pager.getAdapter(), "pages");
        return pages.isEmpty() ? null : pages.get(pager.getCurrentItem());
    }

    private RecyclerView results() {
        return (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.swipe_target);
    }

    /** The extras of a chat's field that takes pictures (PNG and GIF) from the keyboard. */
    private static Bundle pictureField() {
        Bundle extras = new Bundle();
        extras.putStringArray("media_input_support_content", new String[] {"image/png", "image/gif"});
        return extras;
    }

    /** Lets the keyboard's background work and the server answer until done, and checks it is. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        BackgroundJobs.idleUntil(Duration.ofMillis(50), done);
        assertTrue(done.getAsBoolean());
    }
}
