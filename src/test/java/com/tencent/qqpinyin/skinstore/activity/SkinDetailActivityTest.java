package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinDetailActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * With the keyboard running, a skin of the store is opened and downloaded: it installs, and the
     * keyboard reloads with it and draws with the skin's own colour.
     */
    @Test
    public void opensAndDownloadsASkinOfTheStoreAndTheKeyboardShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: no engine or skin manager left over from an earlier test's application.
        IMProxy.releaseInstance();
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        QQPYInputMethodService keyboard = Robolectric.buildService(QQPYInputMethodService.class).create().get();
        // The engine and skin load on background threads; the service announces the end.
        Intent done = new Intent("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE");
        for (int i = 0; i < 100 && !shadowOf(app).getBroadcastIntents().toString().contains(done.getAction()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        keyboard.onCreateInputView();
        // As SkinDetailActivity.startAction builds it for a skin tapped in a store list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinDetailActivity.class)
                .putExtra("key_skin_id", 90003L).putExtra(SkinDetailActivity.KEY_FROM, "")
                .putExtra(SkinDetailActivity.KEY_IMAGE_URL, "https://static.example/skins/90003.png")
                .putExtra(SkinDetailActivity.KEY_COUNT, "0");
        SkinDetailActivity activity = Robolectric.buildActivity(SkinDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_skin_name);
        for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Sunset", name.getText().toString());

        // "Download": the package named by the detail comes over https through the Apache client.
        activity.findViewById(R.id.btn_skin_detail_download).performClick();
        SkinManager skins = SkinManager.getInstance();
        for (int i = 0; i < 1000 && skins.getSkinById(90003) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(skins.getSkinById(90003));
        assertEquals("Sunset", skins.getSkinById(90003).skinName);
        // The download switches to the skin; the keyboard loads it in place of its own.
        for (int i = 0; i < 500 && skins.getCurrentSkinId() != 90003; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ImeSkinController running = ReflectionHelpers.getField(keyboard, "skinPlatform");
        assertEquals(90003, ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinId);
        // The skin's text colour (its phoneSkin.ini) is the keyboard's.
        assertEquals(0xffe65100, skins.getSkinConfig().getNormalColor());
        // The page reads the downloaded skin back (message 20) and then shows the keyboard; that
        // ends in this test, not in the next one's setup.
        BackgroundJobs.idleUntil(() -> {
            AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(activity, "mTask");
            return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
        });
    }

    /**
     * A made skin reported from its detail page: a reason tapped in the laid-out list, a few words
     * typed and sent; the server keeps the report.
     */
    @Test
    public void aSkinReportedOnItsReportScreenReachesTheServer() throws Exception {
        // As SkinDIYReportActivity.start builds it for the detail page's report item.
        SkinDIYReportActivity report = Robolectric.buildActivity(SkinDIYReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinDIYReportActivity.class).putExtra("skinId", 90005L))
                .setup().get();
        // The next frame lays the reasons out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView reasons = report.findViewById(R.id.rv_skin_diy_report);
        TextView other = null;
        for (int i = 0; i < reasons.getChildCount(); i++) {
            TextView row = reasons.getChildAt(i).findViewById(R.id.tv_skin_diy_report_name);
            if ("Other".equals(row.getText().toString())) {
                other = row;
            }
        }
        assertNotNull(other);
        other.performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) report.findViewById(R.id.et_skin_diy_report_content)).setText("It shows my photo without asking me");
        report.findViewById(R.id.tv_diy_report_commit).performClick();
        List<JSONObject> reports = server.store().list("skin reports");
        BackgroundJobs.idleUntil(() -> !reports.isEmpty());
        assertEquals(1, reports.size());
        assertEquals(90005, reports.get(0).getLong("skin_id"));
        assertEquals("Other", reports.get(0).getString("reason"));
        assertEquals("It shows my photo without asking me", reports.get(0).getString("description"));
    }

    /** "Download" on the store's detail page of a skin, as a store list opens it; returns once it is installed. */
    public static void downloadFromItsPage(long skinId) throws InterruptedException {
        SkinDetailActivity detail = Robolectric.buildActivity(SkinDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinDetailActivity.class).putExtra("key_skin_id", skinId)
                        .putExtra(SkinDetailActivity.KEY_FROM, "").putExtra(SkinDetailActivity.KEY_COUNT, "0")).setup().get();
        BackgroundJobs.idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_skin_name)).getText().length() > 0);
        detail.findViewById(R.id.btn_skin_detail_download).performClick();
        BackgroundJobs.idleUntil(() -> SkinManager.getInstance().getSkinById(skinId) != null);
        assertNotNull(SkinManager.getInstance().getSkinById(skinId));
    }
}
