package com.tencent.qqpinyin.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInRule;

/** Voice jobs of the running keyboard, reached from its toolbar's voice item, with the stand-in server up. */
@RunWith(RobolectricTestRunner.class)
public class VoiceKeyboardTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private Application app;
    private QQPYInputMethodService service;
    private EditText editor;

    /** The microphone hears one second of a 440 Hz tone, then silence, in real time (16 kHz). */
    @Before
    public void microphone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int read;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                SystemClock.sleep(size / 16);
                for (int i = 0; i < size; i++, read++) {
                    audio[offset + i] = read < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * read / 16000)) : 0;
                }
                return size;
            }
        });
        // The voice input keeps the keyboard it was first made for.
        ReflectionHelpers.setStaticField(VoiceInputManager.class, "instance", null);
    }

    @After
    public void forgetQueuedJobs() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /**
     * The toolbar's voice item starts dictation: the voice goes to the recognition server, and the
     * text it made of what it heard is committed into the field.
     */
    @Test
    public void voiceItemDictatesASentenceIntoTheField() throws Exception {
        startKeyboard("com.example.editor");
        tapVoiceItem();
        BackgroundJobs.idleUntil(Duration.ofMillis(50),
                // Partial results show in the field until the final one replaces them.
                () -> !VoiceInputManager.getInstance().isRecording() && "heard 1.0 s of voice".equals(editor.getText().toString()));
        assertEquals("heard 1.0 s of voice", editor.getText().toString());
    }

    /** Dictation that can't reach the recognition server tells the user of the network. */
    @Test
    public void dictationWithoutNetworkSaysSo() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        String message = "网络连接异常，请检查后重试(1009)";
        startKeyboard("com.example.editor");
        tapVoiceItem();
        BackgroundJobs.idleUntil(Duration.ofMillis(50), () -> ShadowToast.showedToast(message));
        assertTrue(ShadowToast.showedToast(message));
        assertEquals("", editor.getText().toString());
    }

    /** Starts the keyboard for a plain text field of the given app, the privacy terms agreed. */
    private void startKeyboard(String packageName) throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.startInput(editor.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapVoiceItem() {
        View voice = find(service.getWindow().getWindow().getDecorView(), ToolbarViewNew.class).findViewById(5);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, voice.getWidth() / 2f, voice.getHeight() / 2f, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, voice.getWidth() / 2f, voice.getHeight() / 2f, 0));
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
}
