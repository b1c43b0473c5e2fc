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
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.activity.NotifyMessageActivity;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.notifymessage.NotifyMessageManager;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.client.KeyboardView2;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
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

    /**
     * The system starts the keyboard for a plain text field; "nihao" is typed on the phone keys of
     * the default 3x3 pinyin keyboard, and a tap on the second candidate commits it to the field.
     */
    @Test
    public void typedKeysComposeAndTheTappedCandidateIsCommitted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: no engine or skin manager left over from an earlier test's application.
        IMProxy.releaseInstance();
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        QQPYInputMethodService service = Robolectric.buildService(QQPYInputMethodService.class).create().get();
        // The engine and skin load on background threads; the service announces the end.
        for (int i = 0; i < 100 && !engineComplete(app); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(engineComplete(app));
        service.onCreateInputView();
        EditText editor = new EditText(app);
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
     * Once the keyboard runs (privacy terms agreed) it joins the push client; a notice its handler
     * hands on (the broadcast PushMessageHandler sends for each pushed notice) is stored and
     * listed in the message centre.
     */
    @Test
    public void noticePushedToTheRunningKeyboardIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        IMProxy.releaseInstance();
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotifyMessageManager.class, "instance", null);
        Robolectric.buildService(QQPYInputMethodService.class).create();
        Intent push = new Intent("com.tencent.qqpinyin.notifymessage").putExtra("msg_type", 4)
                .putExtra("msg_id", 31).putExtra("msg_mode", 1)
                .putExtra("msg_content", "{\"title\":\"New skins\",\"type\":1,\"content\":\"Ten new skins.\"}");
        for (int i = 0; i < 100 && shadowOf(app).getReceiversForIntent(push).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && NotifyMessageStore.getInstance(app).countUnread(false) == 0; i++) {
            Thread.sleep(20);
        }

        NotifyMessageActivity messages = Robolectric.buildActivity(NotifyMessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.lv_notify_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // A type 4 notice answers the user's feedback.
        assertEquals("You have a reply to your feedback.Ten new skins.",
                ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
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
