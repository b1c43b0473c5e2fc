package com.tencent.qqpinyin.toolboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.event.EasterEventManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

/** What the toolbar's boards show of what the keyboard fetches at its first start of the day. */
@RunWith(RobolectricTestRunner.class)
public class DailyBoardContentTest {

    @Rule
    public final StandInRule server = new StandInRule();

    private QQPYInputMethodService service;

    /** The server's activity shows with its title on the settings board. */
    @Test
    public void serverActivityShowsOnTheSettingsBoard() throws Exception {
        ReflectionHelpers.setStaticField(EasterEventManager.class, "instance", null);
        startKeyboard();
        BackgroundJobs.idleUntil(() -> EasterEventManager.getInstance().getCurrentEvent() != null);

        View board = RunningKeyboard.openBoard(service, 1);
        assertEquals(View.VISIBLE, board.findViewById(R.id.act_container).getVisibility());
        assertEquals(" Lantern riddles", ((TextView) board.findViewById(R.id.tv_act_content)).getText().toString());
    }

    /**
     * The phrases the server pushes are flagged on the phrase board and listed on its second tab;
     * their version is kept as theirs, the fuzzy pinyin setting left as it was.
     */
    @Test
    public void pushedPhrasesShowOnThePhraseBoard() throws Exception {
        // No phrases pushed before (an earlier test's keyboard may have had them).
        SettingsManager.getInstance().setRecommendVersion(-1L);
        long fuzzy = SettingsManager.getInstance().getFuzzySetting();
        startKeyboard();
        UsefulExpressionTask phrases = new UsefulExpressionTask(service, null);
        BackgroundJobs.idleUntil(phrases::hasRecFlagFile);
        assertEquals(3, SettingsManager.getInstance().getRecommendVersion());
        assertEquals(fuzzy, SettingsManager.getInstance().getFuzzySetting());

        View board = RunningKeyboard.openBoard(service, 3);
        assertEquals(View.VISIBLE, board.findViewById(R.id.phrase_red_point).getVisibility());
        board.findViewById(R.id.bless).performClick();
        ListView festival = board.findViewById(R.id.phrase_festival_content);
        View first = festival.getAdapter().getView(0, null, festival);
        assertEquals("Happy new year!", ((TextView) first.findViewById(R.id.panel_phrase_text)).getText().toString());
    }

    /**
     * Starts the keyboard for the first time of the day (the settings outlive an earlier test's
     * keyboard) as the system does for a plain text field, the privacy terms agreed.
     */
    private void startKeyboard() throws Exception {
        SettingsManager.getInstance().setLastDailyTaskTime(0L);
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        service = RunningKeyboard.start();
        service.onCreateInputView();
        EditorInfo field = new EditorInfo();
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.packageName = "com.example.editor";
        RunningKeyboard.startInput(service, new EditText(service), field);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
