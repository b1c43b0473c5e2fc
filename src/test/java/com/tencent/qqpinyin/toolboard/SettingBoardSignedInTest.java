/*
 * Signs a user in by phone and starts the keyboard on a plain text field with the privacy terms
 * agreed. It then taps the toolbar item with view id 1 and checks the board that opens.
 * startKeyboard must run before openSettingsBoard, because the tap goes to the window whose input
 * view startKeyboard creates. After each test, the static map in which JobIntentService keeps its
 * work enqueuers is emptied, because a static field outlives a single test.
 */
package com.tencent.qqpinyin.toolboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

/** The keyboard's settings board for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingBoardSignedInTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private QQPYInputMethodService service;

    /**
     * Signed in by phone, the settings board opens with the account's name where the sign-in
     * prompt stands for a signed-out user.
     */
    @Test
    public void settingsBoardShowsTheSignedInAccount() throws Exception {
        // The sign-in comes before startKeyboard, so the account is already in place when the
        // keyboard and its boards come up.
        SignedOutAccount.signInByPhone(null, "13800138000");
        startKeyboard();
        View board = openSettingsBoard();
        ArrayList<View> named = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the
        // given string. The expected name ends in 8000, the last four digits of the number signed
        // in with, and exactly one view must carry it.
        board.findViewsWithText(named, "手机用户8000", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, named.size());
        // The sign-in prompt's container must be GONE, not just INVISIBLE, for a signed-in user.
        assertEquals(View.GONE, board.findViewById(R.id.innercontainer_logout).getVisibility());
    }

    /**
     * Clears the map after every test so that work queued by this test's keyboard is not still
     * registered when the next test starts.
     */
    @After
    public void forgetQueuedJobs() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    private void startKeyboard() throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        EditorInfo field = new EditorInfo();
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.packageName = "com.example.editor";
        RunningKeyboard.startInput(service, new EditText(service), field);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View openSettingsBoard() {
        // The input method's dialog window holds the input view, so its decor view is searched for
        // the toolbar item with id 1.
        View item = service.getWindow().getWindow().getDecorView().findViewById(1);
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later, both at (1, 1) inside the item, make a tap that
        // passes through the view's own touch handling instead of performClick.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the click and any work it posts, including opening the
        // board.
        shadowOf(Looper.getMainLooper()).idle();
        // The current board keeps its layout in the private field panelView, which is read here by
        // reflection.
        return ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "panelView");
    }
}
