/*
 * Clicks the category-dictionary download button in two setups. With no server, the download must
 * end in the failure dialog. A default uncaught-exception handler, restored in finally, collects
 * any worker thread that died meanwhile. With the server from a StandInRule applied by hand to
 * that test alone, the download ends by starting the dictionary store. There the first hot-list
 * dictionary is downloaded, and its words must then come up as candidates.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.catedict.SubCateDictActivityTest;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class CateDictActivityTest {

    @Test
    public void failedCatalogueDownloadIsReportedAndNoWorkerDies() throws InterruptedException {
        final List<Throwable> died = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler covers every thread in the process, so a worker's death is collected
        // here instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            CateDictActivity activity = Robolectric.buildActivity(CateDictActivity.class).setup().get();
            activity.findViewById(R.id.cate_dict_download).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The example catalogue server is not reached; the task reports the failure.
            for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == progress; i++) {
                Thread.sleep(10);
                // Up to 1000 rounds of 10 ms, about 10 s. The loop ends when a new dialog replaces
                // the progress dialog.
                ShadowLooper.idleMainLooper();
            }
            // Gives a worker that fails just after reporting time to reach the handler before died
            // is checked.
            Thread.sleep(100);

            assertEquals(activity.getString(R.string.download_category_dict_fail_message),
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            assertTrue(died.toString(), died.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * With the server up, the catalogue download ends by opening the store, where a dictionary
     * downloaded from the hot list is installed and its words are offered.
     */
    @Test
    public void catalogueDownloadOpensTheStoreWhereADictionaryInstalls() throws Throwable {
        SubCateDictActivityTest.forgetTheStore();
        // The rule is applied to this body alone through apply and evaluate, because the failure
        // test must run without a server. Description.EMPTY serves as the description.
        new StandInRule().apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                CateDictActivity activity = Robolectric.buildActivity(CateDictActivity.class).setup().get();
                activity.findViewById(R.id.cate_dict_download).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                // Here the wait ends when the progress dialog closes, not when another dialog
                // appears.
                for (int i = 0; i < 1000 && progress.isShowing(); i++) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper();
                }
                DictManagerMainActivity store = Robolectric.buildActivity(DictManagerMainActivity.class,
                        shadowOf(activity).getNextStartedActivity()).setup().get();
                GridView hot = DictManagerMainActivityTest.openTheStoreTab(store);
                SubCateDictActivityTest.download(hot.getChildAt(0));
                assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.downloadfinish).getVisibility());
                // Sets the qwerty pinyin keyboard before the candidates for beijing are asked for.
                IMAdaptSogou.getInstance().setSogouIME(IMProxy.IME_KEYBOARD_QWERTY, IMProxy.IME_TYPE_PINYIN);
                assertTrue(SubCateDictActivityTest.offered("beijing").contains("北京"));
            }
        }, Description.EMPTY).evaluate();
    }
}
