package com.tencent.qqpinyin.easter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInRule;

/** The guessed-word egg list the keyboard fetches at its first start of the day. */
@RunWith(RobolectricTestRunner.class)
public class EasterRefreshTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * A keyboard with no list yet fetches the server's newer one and keeps its version; the egg
     * word then gives the answer the candidate bar offers for it (typing it: QQPYInputMethodServiceTest).
     */
    @Test
    public void theFirstStartOfTheDayFetchesTheEggList() throws Exception {
        new File(EasterManager.pathXmlPath).delete();
        SettingsManager.getInstance().setEasterVersion(-1);
        SettingsManager.getInstance().setLastDailyTaskTime(0L);
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        QQPYInputMethodService service = RunningKeyboard.startInPlainField();
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundJobs.idleUntil(() -> EasterManager.getInstance().hasItem("aaa"));

        assertEquals(2, SettingsManager.getInstance().getEasterVersion());
        assertEquals("lantern", EasterManager.getInstance().pickRandomItem("aaa"));
        // Its window closes, so no later test lays it out on another test's skin.
        service.getWindow().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
