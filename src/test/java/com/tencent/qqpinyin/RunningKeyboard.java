package com.tencent.qqpinyin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.thirdexp.ExpDbManager;
import com.tencent.qqpinyin.thirdexp.ExpDownloadManager;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.TranslateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The keyboard service as the system creates it in a new process, with its engine loaded. */
public final class RunningKeyboard {

    private RunningKeyboard() {
    }

    /**
     * Creates the keyboard service and waits until it announces that its engine and skin, which
     * load on background threads, are ready; a keyboard whose start ends later sends its last
     * messages into a later test.
     */
    public static QQPYInputMethodService start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: no engine or skin manager left over from an earlier test's application.
        IMProxy.releaseInstance();
        IMAdaptSogou.mCurIMEMode = 0;
        IMAdaptSogou.mCurIMEType = 0;
        IMAdaptSogou.mCurkeyboardType = 0;
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        // Nor an earlier keyboard's translation bar: the manager themes and hooks up only the
        // first bar it is given (applyTheme runs once).
        ReflectionHelpers.setStaticField(TranslateManager.class, "instance", null);
        // Nor the custom symbol lists an earlier keyboard read into its symbol column.
        CandidateController.symbolsJsonArray = null;
        CandidateController.phraseJsonArray = null;
        CandidateController.wordJsonArray = null;
        // Nor an earlier keyboard's toolbar boards, which are kept in statics.
        ToolboardManager.clearBoardCache();
        ReflectionHelpers.setStaticField(ToolboardManager.class, "currentBoard", null);
        // Nor an earlier test's expression packs: the pack downloads its pages finished, and the
        // packs' database, which the repository opened for the application it was first built in.
        ReflectionHelpers.setStaticField(ExpDownloadManager.class, "instance", null);
        ReflectionHelpers.setField(ExpRepository.getInstance(), "appContext", app);
        ReflectionHelpers.setField(ExpRepository.getInstance(), "cache", new ExpDbManager(app, 3028));
        // The settings outlive an earlier test's keyboard, which saved the boards and the pack
        // page of the expression board it showed.
        saveNewInstallBoards();
        SettingsManager.getInstance().setThirdPage(0);
        QQPYInputMethodService service = Robolectric.buildService(QQPYInputMethodService.class).create().get();
        for (int i = 0; i < 500 && !engineComplete(app); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(engineComplete(app));
        return service;
    }

    /** Saves the boards a new install opens: 3x3 pinyin, and 3x3 English for English. */
    public static void saveNewInstallBoards() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setLastActivityKeyboardType(1);
        settings.setLastHardInputMethod(2);
        settings.setLastSoftPinyinMethod(2, 1);
        settings.setLastSoftEnglishMethod(14, 1);
    }

    /**
     * Starts input in the field as the system does when the field takes focus: the keyboard's
     * window gets its token, the field's input connection and the field's editor info.
     */
    public static void startInput(QQPYInputMethodService service, final EditText field, EditorInfo info) {
        // Key events the keyboard sends reach the focused field, as the system's view root delivers
        // them (Robolectric drops key events sent through an input connection).
        InputConnection connection = new InputConnectionWrapper(field.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return field.dispatchKeyEvent(event);
            }
        };
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        // The system hands the window its token (attachToken needs a display area Robolectric lacks).
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.startInput(connection, info);
        service.onStartInputView(info, false);
    }

    /** Creates the keyboard and starts input in a new plain text field of an editor app. */
    public static QQPYInputMethodService startInPlainField() throws InterruptedException {
        QQPYInputMethodService service = start();
        service.onCreateInputView();
        EditorInfo field = new EditorInfo();
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.packageName = "com.example.editor";
        startInput(service, new EditText(service), field);
        return service;
    }

    /** A phone reports no hardware keyboard; Robolectric leaves this undefined. */
    public static void setHardKeyboardHidden() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The first view of the type in the tree under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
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

    /** Taps the view at x, y as a finger does (down, then up 50 ms later) and runs what it posts. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar item of the given board and returns the board's view. */
    public static View openBoard(QQPYInputMethodService service, int id) {
        View item = service.getWindow().getWindow().getDecorView().findViewById(id);
        tap(item, item.getWidth() / 2f, item.getHeight() / 2f);
        assertNotNull(ToolboardManager.getCurrentBoard());
        return ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "panelView");
    }

    /** Taps a kind's tab of the expression board, then a page's own tab; returns the page then shown. */
    public static View expressionPage(View board, int kind, final int page) throws InterruptedException {
        // A tap on the kind already shown closes the board.
        if (!((Checkable) board.findViewById(kind)).isChecked()) {
            board.findViewById(kind).performClick();
        }
        // The board loads a kind's pages and tabs on a background thread.
        final HorizontalScrollView tabs = (HorizontalScrollView) board.findViewById(R.id.exp_bottom_tab_view);
        ViewPager pager = (ViewPager) board.findViewById(R.id.viewpager);
        final List<View> pages = ReflectionHelpers.getField(pager.getAdapter(), "views");
        BooleanSupplier shown = () -> tabs.getChildCount() > 0 && ((ViewGroup) tabs.getChildAt(0)).getChildCount() > page
                && pages.size() > page;
        BackgroundJobs.idleUntil(Duration.ofMillis(50), shown);
        assertTrue(shown.getAsBoolean());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View view = pages.get(pager.getCurrentItem());
        view.measure(View.MeasureSpec.makeMeasureSpec(board.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(board.getHeight(), View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** Taps an item of a list that finds the touched item by its place on the screen. */
    public static void tapItem(View list, View item) {
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        int[] listAt = new int[2];
        list.getLocationOnScreen(listAt);
        float x = at[0] + item.getWidth() / 2f;
        float y = at[1] + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t + 50, action, x, y, 0);
            event.offsetLocation(-listAt[0], -listAt[1]);
            list.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown key of the keyboard's current board whose action is the given one, or null. */
    public static IQSCtrl findKey(SkinComponents skin, String action) {
        return findKey(skin, skin.getThemeLoader().getCurrentPanel(), action);
    }

    private static IQSCtrl findKey(SkinComponents skin, IQSCtrl ctrl, String action) {
        if (ctrl.isShown() && action.equals(skin.getComponentRegistry().getKeyValueStore().getStringAt(ctrl.getStateValue(1)))) {
            return ctrl;
        }
        for (int i = 0; ctrl.getChildren() != null && i < ctrl.getChildren().size(); i++) {
            IQSCtrl found = findKey(skin, ctrl.getChildren().get(i), action);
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
