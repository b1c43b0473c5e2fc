package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.GridView;

import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.KeyboardView2;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class QQPYInputMethodServiceTest {

    /**
     * The system starts the keyboard for a plain text field; "nihao" is typed on the phone keys of
     * the default 3x3 pinyin keyboard, and a tap on the second candidate commits it to the field.
     */
    private QQPYInputMethodService service;
    private EditText editor;

    @Test
    public void typedKeysComposeAndTheTappedCandidateIsCommitted() throws Exception {
        startKeyboard();
        View root = service.getWindow().getWindow().getDecorView();
        View keyboard = find(root, KeyboardView2.class);
        for (char key : "64426".toCharArray()) {
            int k = key - '1';
            tap(keyboard, keyboard.getWidth() * (k % 3 + 0.5f) / 3, keyboard.getHeight() * (k / 3 + 0.5f) / 3);
        }
        assertEquals("", editor.getText().toString());
        // The engine offers the keys as typed and their phone letters.
        assertEquals(2, IMProxy.GetInstance().IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD));
        IMCandItem second = new IMCandItem();
        assertTrue(IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 1, second));
        assertEquals("mggam", second.mCandBuffer);

        // The candidate bar's cells are 60 of the skin's 360 units wide.
        View bar = find(root, HorizontalScrollGridView.class);
        tap(bar, 1.5f * 60 * keyboard.getWidth() / 360, bar.getHeight() / 2f);
        assertEquals("mggam", editor.getText().toString());
        assertEquals(0, IMProxy.GetInstance().IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD));
    }

    /**
     * Handwriting: the keyboard board's handwriting item opens the half-screen handwriting board;
     * a horizontal and a vertical stroke on its writing pad give the stroke characters as
     * candidates, and a tap on the second commits it.
     */
    @Test
    public void strokesOnTheHandwritingBoardGiveCandidatesAndATapCommitsOne() throws Exception {
        startKeyboard();
        SkinComponents host = host();
        host.getAnimator().getToolbar().getToolboardManager().showBoard(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView methods = ToolboardManager.getCurrentBoard().getPanelView().findViewById(R.id.kb_select_grid_cn);
        methods.performItemClick(methods.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, host.getThemeLoader().getCurrentPanel().getRowCount2());

        HwModeIndicator pad = host.getAnimator().getModeIndicator();
        assertTrue(pad.isAttachedToWindow());
        stroke(pad, 60, 150, 260, 150);
        stroke(pad, 160, 100, 160, 215);
        CandidateController candidates = ReflectionHelpers.getField(host.getMessageHandler(), "candidateView");
        // The writing ends when the pad has been left alone for the waiting time; its strokes then
        // fade out.
        for (int i = 0; i < 100 && (candidates.candItems.size() < 3 || pad.isEngineBusy()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("一丨", candidates.candItems.get(0).mCandBuffer);
        assertEquals("一", candidates.candItems.get(1).mCandBuffer);
        assertEquals("丨", candidates.candItems.get(2).mCandBuffer);

        View root = service.getWindow().getWindow().getDecorView();
        View bar = find(root, HorizontalScrollGridView.class);
        tap(bar, 1.5f * 60 * find(root, KeyboardView2.class).getWidth() / 360, bar.getHeight() / 2f);
        assertEquals("一", editor.getText().toString());
    }

    /**
     * Starts the keyboard as the system does for a plain text field, in a fresh process: no
     * engine or skin manager left over from an earlier test's application.
     */
    private void startKeyboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMProxy.releaseInstance();
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        service = Robolectric.buildService(QQPYInputMethodService.class).create().get();
        // The engine and skin load on background threads; the service announces the end.
        for (int i = 0; i < 100 && !engineComplete(app); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(engineComplete(app));
        service.onCreateInputView();
        editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        // The system hands the window its token (attachToken needs a display area Robolectric lacks).
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.startInput(editor.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SkinComponents host() {
        ImeSkinController skin = ReflectionHelpers.getField(service, "skinPlatform");
        return skin.getComponents();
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

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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
