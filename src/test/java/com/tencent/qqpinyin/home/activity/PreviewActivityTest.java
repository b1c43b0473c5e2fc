/*
 * Checks the image preview screen's pager in two ways. Given an intent param, it shows every
 * listed image at the given index. Started empty, it takes a list sent later through
 * SetPreviewListHandler.
 */
package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.tencent.qqpinyin.home.jsbridge.SetPreviewListHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Three images with index 1, meaning the second image.
     */
    private static final String LIST = "{\"index\":1,\"dataList\":[{\"url\":\"https://example.com/1.png\"},"
            + "{\"url\":\"https://example.com/2.png\"},{\"url\":\"https://example.com/3.png\"}]}";

    private static ViewPager pager(PreviewActivity a) {
        // The pager is expected to be the first child of the content view.
        return (ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void pageImagesOpenAtTheGivenIndex() {
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("param", "{\"data\":" + LIST + "}")).setup();
        assertEquals(3, pager(c.get()).getAdapter().getCount());
        assertEquals(1, pager(c.get()).getCurrentItem());
        c.destroy();
    }

    @Test
    public void aListSentLaterByThePageReplacesAnEmptyStart() {
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity a = c.get();
        assertEquals(0, pager(a).getAdapter().getCount());

        // Index 7 is beyond the three items. The handler's task is run directly on the test
        // thread.
        new SetPreviewListHandler(a).createTask(LIST.replace("\"index\":1", "\"index\":7"), null).run();
        assertEquals(3, pager(a).getAdapter().getCount());
        // With index 7 the pager stays at item 0.
        assertEquals(0, pager(a).getCurrentItem());
        c.destroy();
    }
}
