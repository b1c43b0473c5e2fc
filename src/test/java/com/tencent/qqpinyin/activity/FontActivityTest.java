package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontActivityTest {

    /** The font board's "more fonts" opens the font screen with its one online tab. */
    @Test
    public void opensWithTheOnlineTab() {
        Application app = RuntimeEnvironment.getApplication();
        // As FontPanel.openFontActivity builds it.
        FontActivity fonts = Robolectric.buildActivity(FontActivity.class, new Intent(app, FontActivity.class)).setup().get();
        TabHost.TabSpec tab = shadowOf(fonts.getTabHost()).getCurrentTabSpec();
        assertEquals("tab", tab.getTag());
        assertEquals(FontOnlineActivity.class.getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
        assertEquals("在线下载", ((TextView) shadowOf(tab).getIndicatorAsView().findViewById(R.id.title)).getText());
    }
}
