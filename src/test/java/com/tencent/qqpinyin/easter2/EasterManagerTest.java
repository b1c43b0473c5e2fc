package com.tencent.qqpinyin.easter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.qqpinyin.settings.SettingsManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class EasterManagerTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * The egg list download, as the keyboard's daily task asks for it, saves the server's list (its
     * answer laid over several lines) and its version and loads it: the category running now and
     * its egg word are found.
     */
    @Test
    public void eggListIsFetchedAndLoaded() throws Exception {
        ReflectionHelpers.setStaticField(EasterManager.class, "instance", null);
        SettingsManager.getInstance().setEggConfigVersion(0);
        new File(EasterManager.keyListPath).delete();
        EasterManager eggs = EasterManager.getInstance();
        eggs.requestDownload();
        for (int i = 0; i < 500 && eggs.getCurrentCategoryName() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, SettingsManager.getInstance().getEggConfigVersion());
        assertEquals("Lantern festival", eggs.getCurrentCategoryName());
        assertNotNull(eggs.findSchemeByKey("yuanxiao"));
    }
}
