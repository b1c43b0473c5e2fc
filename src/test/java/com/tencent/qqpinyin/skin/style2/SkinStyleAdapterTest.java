/*
 * Checks SkinStyleAdapter built from a panel layout where only the label and minor-label colours
 * are set. The label's normal colour must become the source colour. With no override, the main
 * colour must equal the accent colour.
 */
package com.tencent.qqpinyin.skin.style2;

import static org.junit.Assert.assertEquals;

import com.tencent.qqpinyin.skin.style2.SkinIniParser.PanelLayout;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinStyleAdapterTest {

    @Test
    public void mainColorWithoutOverrideIsTheHighlightedCandidateColor() {
        PanelLayout layout = new PanelLayout();
        layout.labelStyle = new TextStyle();
        layout.labelStyle.normalColor = 0xFF3399FF;
        layout.minorLabelStyle = new TextStyle();
        layout.minorLabelStyle.normalColor = 0xFF202020;

        SkinStyleAdapter adapter = new SkinStyleAdapter(layout);

        assertEquals(0xFF3399FF, adapter.getSourceColor());
        assertEquals(adapter.getAccentColor(), adapter.getMainColor());
    }
}
