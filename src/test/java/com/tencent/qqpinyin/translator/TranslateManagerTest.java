package com.tencent.qqpinyin.translator;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.JobIntentService;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class TranslateManagerTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @After
    public void forgetQueuedJobs() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /**
     * The running keyboard's translation bar: text typed into its box goes, sealed, through the
     * translator's gateway, and its translation comes back to the keyboard (message 2).
     */
    @Test
    public void typedTextComesBackTranslated() throws Exception {
        QQPYInputMethodService service = RunningKeyboard.start();
        service.onCreateInputView();
        ImeSkinController platform = ReflectionHelpers.getField(service, "skinPlatform");
        TranslateManager translator = TranslateManager.getInstance();
        translator.createView(LayoutInflater.from(service), new FrameLayout(service), platform.getComponents());
        List<String> results = new ArrayList<>();
        translator.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    results.add((String) msg.obj);
                }
            }
        });

        translator.getEditText().performClick();
        translator.getEditText().setText("hello world");
        BackgroundJobs.idleUntil(() -> !results.isEmpty());

        assertEquals("[你好 世界]", results.toString());
    }
}
