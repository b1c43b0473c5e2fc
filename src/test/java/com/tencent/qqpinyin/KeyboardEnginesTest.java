package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.speech.butterfly.ButterflyEngine;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.voice.MagicVoiceInterfaceImpl;
import com.tencent.qqpinyin.voice.SlideVoiceBoard;
import com.tencent.qqpinyin.voice.VoiceBoard;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.voice.VoiceSpaceBoard;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.magicvoice.MagicPackagePage;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoiceDao;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoiceManager;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoicePanel;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoicePanelManager;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInRule;

/**
 * The speech, voice-change and translation engines' jobs in the running keyboard, reached from its
 * toolbar, with the stand-in server up.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEnginesTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private Application app;
    private QQPYInputMethodService service;
    private EditText editor;
    /** What the keyboard hands the field as media (its private commands). */
    private final List<Bundle> sent = new ArrayList<>();
    /** Samples the microphone gave. */
    private volatile int heard;

    /** The microphone hears one second of a 440 Hz tone, then silence (16 kHz), in real time. */
    @Before
    public void microphone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, heard++) {
                    audio[offset + i] = heard < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * heard / 16000)) : 0;
                }
                return size;
            }
        });
        // The voice input keeps the keyboard it was first made for.
        ReflectionHelpers.setStaticField(VoiceInputManager.class, "instance", null);
        // The magic voice lists, their loads, the watch on the stored packages and the voice
        // preferences belong to the keyboard's process too.
        ReflectionHelpers.setStaticField(MagicVoicePanelManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MagicVoiceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(IMagicVoiceInterface.MagicVoiceProvider2.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getField(RouterBus.getInstance(), "services")).remove(MagicVoiceInterfaceImpl.class);
        ReflectionHelpers.setStaticField(VoiceSharedPrefs.class, "instance", null);
    }

    /**
     * The field closes and the keyboard stops: the voice session ends and the engines it used are
     * released, their threads ended before the next case, as the keyboard's process would end.
     */
    @After
    public void closeKeyboard() throws InterruptedException {
        if (service != null) {
            service.onFinishInputView(true);
            service.onFinishInput();
            // as the stopped keyboard's skin release does
            VoiceInputManager.getInstance().release();
        }
        ButterflyEngine.destroyButterfly();
        HandlerThread engine = ReflectionHelpers.getStaticField(ButterflyEngine.class, "sRetiredThread");
        if (engine != null) {
            engine.join(10_000);
            assertFalse(engine.isAlive());
        }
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
        assertEquals("heard 1.0 s of voice", dictate());
    }

    /**
     * With long text on, the silence after the voice ends dictation: what was heard is in the
     * field, and the voice panel is closed.
     */
    @Test
    public void longTextDictationEndsAtSilenceWithWhatWasHeard() throws Exception {
        startKeyboard("com.example.editor");
        SettingsManager.getInstance().setVoiceLongText(true);
        try {
            assertEquals("heard 1.0 s of voice", dictate());
            assertFalse(VoiceInputManager.getInstance().isPopupShowing());
        } finally {
            SettingsManager.getInstance().setVoiceLongText(false);
        }
    }

    /**
     * Holding the space key opens the voice board; sliding the finger up from there turns it into
     * the swipe-up voice board, and letting go closes it.
     */
    @Test
    public void spaceHeldOpensTheVoiceBoardAndASlideUpItsSwipeBoard() throws Exception {
        startKeyboard("com.example.editor");
        FloatRect space = RunningKeyboard.findKey(platform().getComponents(), "\\key_space").getBounds();
        View keyboard = platform().getComponents().getAnimator().getPanelView();
        float x = space.x + space.width / 2;
        float y = space.y + space.height / 2;
        long t = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idleInRealTime(() -> VoiceInputManager.getInstance().isPopupShowing());
        assertTrue(ReflectionHelpers.getField(VoiceInputManager.getInstance(), "panel") instanceof VoiceSpaceBoard);
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReflectionHelpers.getField(VoiceInputManager.getInstance(), "panel") instanceof SlideVoiceBoard);
        // letting go closes it
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 1700, MotionEvent.ACTION_UP, x, y - 300, 0));
        idleInRealTime(() -> !VoiceInputManager.getInstance().isPopupShowing()
                && !VoiceInputManager.getInstance().isRecording());
        assertFalse(VoiceInputManager.getInstance().isPopupShowing());
    }

    /** Dictation that can't reach the recognition server tells the user of the network. */
    @Test
    public void dictationWithoutNetworkSaysSo() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        String message = "网络连接异常，请检查后重试(1009)";
        startKeyboard("com.example.editor");
        tapVoiceItem();
        idleInRealTime(() -> ShadowToast.showedToast(message));
        assertTrue(ShadowToast.showedToast(message));
        assertEquals("", editor.getText().toString());
    }

    /**
     * With the offline voice model installed and offline voice on for every network, dictation
     * without a network is recognized by the offline engine, whose text is committed.
     */
    @Test
    public void offlineDictationCommitsWhatTheEngineHeard() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        startKeyboard("com.example.editor");
        SettingsManager.getInstance().setOfflineVoiceMode(3);
        try {
            FileOutputStream model = new FileOutputStream(StorageUtil.getPluginModelPath(app, "model2.0.awb"));
            model.write(new byte[]{1, 2, 3});
            model.close();
            assertEquals("heard 1.0 s of voice", dictate());
        } finally {
            // the settings outlive this test's keyboard
            SettingsManager.getInstance().setOfflineVoiceMode(0);
        }
    }

    /**
     * In a chat that takes voice clips, the toolbar's voice item opens the voice board on its magic
     * voice page, which lists the service's voices; a recording is sent to the voice-change
     * service, and the send button hands the chat the clip it made: the voice raised a fifth.
     */
    @Test
    public void magicVoicePageSendsTheChangedVoice() throws Exception {
        startKeyboard("com.example.chat", "voice/mp3");
        tapVoiceItem();
        VoiceBoard board = ReflectionHelpers.getField(VoiceInputManager.getInstance(), "panel");
        MagicVoicePanel magicVoice = ReflectionHelpers.getField(board, "magicVoicePage");
        View page = magicVoice.getRootView();
        RecyclerView voices = (RecyclerView) page.findViewById(R.id.grid);
        idleInRealTime(() -> voices.getAdapter() != null && voices.getAdapter().getItemCount() == 4);
        // the user's own voice, then the three voices of the service
        assertEquals(4, voices.getAdapter().getItemCount());
        idleInRealTime(() -> magicVoice.getVoiceRecorder().isReady() && !magicVoice.getVoiceRecorder().isUpdating());

        TextView record = (TextView) page.findViewById(R.id.record_btn);
        record.performClick();
        idleInRealTime(() -> heard >= 24000);
        page.findViewById(R.id.stop_btn).performClick();
        idleInRealTime(() -> record.getText().equals(app.getString(R.string.magic_voice_send)));
        sent.clear();
        record.performClick();
        idleInRealTime(() -> !sent.isEmpty());

        assertEquals("voice/mp3", sent.get(0).getString("extra_content"));
        byte[] clip = Files.readAllBytes(Paths.get(sent.get(0).getString("extra_value")));
        short[] pcm = new short[clip.length / 2];
        ByteBuffer.wrap(clip).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        // sign changes in its first half second: twice the frequency's count
        int crossings = 0;
        for (int i = 1; i < 8000; i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                crossings++;
            }
        }
        assertTrue("crossings " + crossings, crossings > 640 && crossings < 680);
    }

    /**
     * The voice board's package tab lists the server's categories; once the stored categories
     * change (here put in another order, as the list editor saves them), the tab opened again lists
     * them as they are now stored.
     */
    @Test
    public void packageTabOpenedAgainListsTheChangedCategories() throws Exception {
        startKeyboard("com.example.chat", "voice/mp3");
        tapVoiceItem();
        VoiceBoard board = ReflectionHelpers.getField(VoiceInputManager.getInstance(), "panel");
        MagicPackagePage packages = ReflectionHelpers.getField(board, "magicPackagePage");
        View packageTab = ReflectionHelpers.getField(board, "magicPackageContainer");
        View voiceTab = ReflectionHelpers.getField(board, "magicVoiceContainer");
        packageTab.performClick();
        // my voices, then the two categories a signed-out keyboard gets
        idleInRealTime(() -> packages.packageItems.size() == 3);
        assertEquals("501", packages.packageItems.get(1).cateId);

        MagicVoiceDao.updateCategoryOrder(app, new String[0], Arrays.asList("502", "501"), "local");
        idleInRealTime(() -> MagicVoicePanelManager.getInstance().isPackageDirty());
        voiceTab.performClick();
        packageTab.performClick();
        idleInRealTime(() -> "502".equals(packages.packageItems.get(1).cateId));

        assertEquals("502", packages.packageItems.get(1).cateId);
        assertEquals("501", packages.packageItems.get(2).cateId);
    }

    /**
     * The toolbar's translate item shows the translation bar; text put into its box goes, sealed,
     * through the translator's gateway, and its translation becomes the field's text.
     */
    @Test
    public void translationBarPutsTheTranslationIntoTheField() throws Exception {
        startKeyboard("com.example.editor");
        platform().getComponents().getAnimator().getToolbar().getToolboardManager().showBoard(20);
        shadowOf(Looper.getMainLooper()).idle();
        TranslateManager translator = TranslateManager.getInstance();
        try {
            translator.getEditText().performClick();
            translator.getEditText().setText("hello world");
            idleInRealTime(() -> editor.getText().length() > 0);
            assertEquals("你好 世界", editor.getText().toString());
        } finally {
            platform().getComponents().getAnimator().getToolbar().getToolboardManager().showBoard(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the keyboard for a text field of the given app, which takes the media types given,
     * the privacy terms agreed.
     */
    private void startKeyboard(String packageName, String... mediaTypes) throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        info.extras = new Bundle();
        info.extras.putStringArray("media_input_support_content", mediaTypes.length > 0 ? mediaTypes : null);
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        im.startInput(new InputConnectionWrapper(editor.onCreateInputConnection(info), true) {
            @Override
            public boolean performPrivateCommand(String action, Bundle data) {
                sent.add(data);
                return true;
            }
        }, info);
        service.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
        // From here frames are drawn as the clock reaches them, so a running animation doesn't
        // move the clock ahead of the microphone and the server.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Taps the voice item and returns what the field holds once recording has ended and the voice
     * panel closed (the text stays underlined, for correction by voice).
     */
    private String dictate() throws InterruptedException {
        tapVoiceItem();
        idleInRealTime(() -> !VoiceInputManager.getInstance().isRecording()
                && !VoiceInputManager.getInstance().isPopupShowing() && editor.getText().length() > 0);
        return editor.getText().toString();
    }

    /**
     * Runs the main looper until done holds, its clock following real time as the microphone's
     * does; gives up after a minute.
     */
    private static void idleInRealTime(BooleanSupplier done) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + 60_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    private void tapVoiceItem() {
        View voice = platform().getComponents().getAnimator().getToolbar().findViewById(5);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, voice.getWidth() / 2f, voice.getHeight() / 2f, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, voice.getWidth() / 2f, voice.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImeSkinController platform() {
        return ReflectionHelpers.getField(service, "skinPlatform");
    }
}
