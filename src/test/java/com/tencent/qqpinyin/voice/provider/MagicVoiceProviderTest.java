/*
 * Exercises MagicVoiceDao's per-type index of categories and its voice lock, using the Robolectric
 * application. category builds a VoiceCategory whose name is cat plus the id and whose single item
 * has a pkgId of the id followed by 01; for example, id 3 gives pkgId 301.
 */
package com.tencent.qqpinyin.voice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoicePackageItem;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MagicVoiceProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static VoiceCategory category(String id) {
        VoicePackageItem item = new VoicePackageItem();
        item.pkgId = id + "01";
        item.text = "hi";
        // The singleton list is copied into an ArrayList, giving the category a list that can be
        // changed.
        return new VoiceCategory(id, "cat" + id, 0, new ArrayList<>(Collections.singletonList(item)), 0, 1, null);
    }

    @Test
    public void savedCategoriesAreIndexedPerTypeInTheirNewOrder() throws Exception {
        VoiceCategory one = category("1");
        VoiceCategory two = category("2");
        VoiceCategory three = category("3");
        // Three categories are passed in full, and a second list names three and then one; the
        // index for hot follows the second list.
        MagicVoiceDao.saveCategoryVoices(app, "hot", Arrays.asList(one, two, three), Arrays.asList(three, one));

        // The index keeps the second list's order, 3 then 1. Category 2, left out of that list, is
        // not indexed.
        assertEquals(Arrays.asList("3", "1"), MagicVoiceDao.loadCategoryIds(app, "hot"));
        assertTrue(MagicVoiceDao.hasCategoryVoice(app, "3", "hot"));
        assertFalse(MagicVoiceDao.hasCategoryVoice(app, "2", "hot"));
        // Indexes are kept per type, so id 3, saved under hot, is unknown under new.
        assertFalse(MagicVoiceDao.hasCategoryVoice(app, "3", "new"));
    }

    @Test
    public void aVoiceIsLockedOnlyOnceLockVoiceMarksIt() {
        // 101 reads as unlocked before lockVoice. Locking it leaves 102 unlocked.
        assertFalse(MagicVoiceDao.isVoiceLocked(app, "101"));
        MagicVoiceDao.lockVoice(app, "101");
        assertTrue(MagicVoiceDao.isVoiceLocked(app, "101"));
        assertFalse(MagicVoiceDao.isVoiceLocked(app, "102"));
    }
}
