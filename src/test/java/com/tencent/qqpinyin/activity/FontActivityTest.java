/*
 * Covers the font screen and its online list against the StandInRule's server. The first test
 * checks that a plainly built FontActivity's current tab is tagged "tab", launches
 * FontOnlineActivity and is titled 在线下载. The second loads the online list, downloads its first
 * font and waits until FontManager accepts the file. It then picks the row and expects the
 * candidate font setting and a typeface to follow.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.thirdfont.FontItem;
import com.tencent.qqpinyin.thirdfont.FontManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class FontActivityTest {

    /**
     * The server rule wraps each test here, so both the font list and the download are served by
     * it.
     */
    @Rule
    public final StandInRule server = new StandInRule();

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

    /**
     * A font of the online list downloads and installs; picked in the list, it is the font the
     * candidates are drawn in.
     */
    @Test
    public void aDownloadedFontIsPickedForTheCandidates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the FontManager singleton, so no instance from an earlier test carries its fonts
        // or typeface in.
        ReflectionHelpers.setStaticField(FontManager.class, "instance", null);
        // As the font screen's tab starts it.
        FontOnlineActivity online = Robolectric.buildActivity(FontOnlineActivity.class,
                new Intent(app, FontOnlineActivity.class)).setup().get();
        final ListView list = online.findViewById(R.id.font_line_list);
        SignedOutAccount.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // A null convert view makes the adapter inflate a fresh view for row 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A slanted typewriter face", ((TextView) row.findViewById(R.id.font_parent)).getText().toString());

        row.findViewById(R.id.font_download).performClick();
        final FontItem font = (FontItem) list.getAdapter().getItem(0);
        // Waits on FontManager's own check of the font rather than on the button, so the pick
        // below sees an installed file.
        SignedOutAccount.idleUntil(() -> FontManager.getInstance().isFontValid(font));
        assertTrue(FontManager.getInstance().isFontValid(font));
        list.performItemClick(row, 0, 0);
        // The setting stores the font's name, Oblique Mono, not the row's description text.
        assertEquals("Oblique Mono", SettingsManager.getInstance().getCandFontFileName());
        assertNotNull(FontManager.getInstance().getTypeface());
    }
}
