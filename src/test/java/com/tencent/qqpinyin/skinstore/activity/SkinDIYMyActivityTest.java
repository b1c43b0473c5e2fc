package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SkinDIYMyActivityTest {

    /** The store's "my DIY skins" entry opens the page with its made and downloaded tabs. */
    @Test
    public void opensWithItsTwoTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // As SkinDIYMyActivity.start(context) builds it from the store.
        ActivityController<SkinDIYMyActivity> screen = Robolectric.buildActivity(SkinDIYMyActivity.class,
                new Intent(app, SkinDIYMyActivity.class)).setup();
        SkinDIYMyActivity mine = screen.get();
        assertFalse(mine.isFinishing());
        assertEquals(2, ((ViewPager) mine.findViewById(R.id.vp_skin_diy_my)).getAdapter().getCount());
        // Closed, so that its tabs' lists, still loading, do not land in a later test's screens.
        screen.destroy();
    }
}
