/*
 * Drives a running keyboard in a chat field through several steps: the daily fetch of emoji words,
 * a switch to the 26-key pinyin layout, typing a word, and tapping the picture the cloud candidate
 * bar offers. It then checks the text sent to the field. The two settings the test changes are
 * saved first and put back afterwards. The job scheduler's static map is cleared so it does not
 * outlive this application.
 */
package com.tencent.qqpinyin.expression;

import static org.junit.Assert.assertEquals;
import static com.tencent.qqpinyin.RunningKeyboard.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.client.SkinKeyboardView;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandView;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

/** Pictures the keyboard offers on its candidate bar for a typed word. */
@RunWith(RobolectricTestRunner.class)
public class CandidatePicturesTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private Application app;
    private QQPYInputMethodService service;
    private EditText editor;
    private SkinComponents skin;
    /**
     * The daily task time and the emoji word version as they were before the test, restored by
     * forgetQueuedJobs.
     */
    private long dailyTaskTime;
    private long wordsVersion;

    /**
     * The keyboard's daily fetch brings the emoji words; a word typed in a chat that stands for
     * several emoji offers their picture beside the candidates, and a tap on it sends them.
     */
    @Test
    public void typedWordOffersItsEmojiPictureAndATapSendsIt() throws Exception {
        // A fresh install: the daily fetch is due and no emoji words are held yet.
        dailyTaskTime = SettingsManager.getInstance().getLastDailyTaskTime();
        wordsVersion = SettingsManager.getInstance().getUpdateEmojiArgotVer();
        // Zeroing both settings makes the daily task due and leaves no held word version, so
        // starting the keyboard fetches the words.
        SettingsManager.getInstance().setLastDailyTaskTime(0L);
        SettingsManager.getInstance().setUpdateEmojiArgotVer(0L);
        startKeyboard("com.example.chat");
        // Typing begins only once the fetched list knows "hug" as an emoji word.
        waitFor(() -> EmojiRepository.isEmoji("hug"));
        // The user picks the 26-key pinyin keyboard on the keyboard-switch board and types.
        GridView layouts = (GridView) RunningKeyboard.openBoard(service, 2).findViewById(R.id.kb_select_grid_cn);
        layouts.performItemClick(layouts.getAdapter().getView(1, null, layouts), 1, 1);
        // Running the main looper here lets the layout switch finish, so tapKey finds the keys of
        // the 26-key layout.
        idle();
        // Each letter is tapped at the centre of its key on the skin keyboard view, so it goes
        // through the layout's touch handling.
        for (char key : "hug".toCharArray()) {
            tapKey(String.valueOf(key));
        }
        // The picture is ready only when the cloud candidate view is in its expression state and
        // its popup is showing.
        waitFor(() -> skin.getCloudCandidates().getState() == CloudTipView.STATE.EXP
                && skin.getAnimator().isPopupShowing());
        CloudCandView bar = RunningKeyboard.find(skin.getCloudCandidates().getLayout(), CloudCandView.class);
        // The screen draws the picture before the user can tap it.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap at the bar's centre hits the picture, and the field then holds the emoji the
        // picture sends.
        tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertEquals("\uD83D\uDC4B\u2764", editor.getText().toString());
    }

    @After
    public void forgetQueuedJobs() {
        // Puts back both settings so that later tests see the values from before this one.
        SettingsManager.getInstance().setLastDailyTaskTime(dailyTaskTime);
        SettingsManager.getInstance().setUpdateEmojiArgotVer(wordsVersion);
        // As QQPYInputMethodServiceTest: the sync job's scheduler would outlive this application.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /**
     * Agrees to the privacy terms, then starts the service and its input view. It then starts
     * input on a plain text EditText whose EditorInfo carries the given package name. The skin
     * components captured at the end are what tapKey and the bar lookups read.
     */
    private void startKeyboard(String packageName) throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        editor = new EditText(app);
        editor.setInputType(InputType.TYPE_CLASS_TEXT);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        RunningKeyboard.startInput(service, editor, info);
        idle();
        // skinPlatform is private to the service, so it is read by reflection.
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        skin = platform.getComponents();
    }

    /**
     * Finds the key by its action and fails with that action as the message if it is absent. It
     * then taps the centre of the key's bounds on the keyboard view; for example, x 10 and width
     * 40 give a tap at 30.
     */
    private void tapKey(String action) {
        IQSCtrl key = RunningKeyboard.findKey(skin, action);
        assertNotNull(action, key);
        FloatRect bounds = key.getBounds();
        tap(RunningKeyboard.find(service.getWindow().getWindow().getDecorView(), SkinKeyboardView.class),
                bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }


    /**
     * Runs everything queued on the main looper at this point.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles background jobs and the main looper until done holds. The assertion then makes a wait
     * that ended without success fail here rather than at a later step.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        BackgroundJobs.idleUntil(Duration.ofMillis(50), done);
        assertTrue(done.getAsBoolean());
    }
}
