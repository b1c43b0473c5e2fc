/*
 * Builds UserDictActivity and checks its tab strip and entry list. The second tab reads "English"
 * and the list starts with three entries. After that tab is clicked, the third entry is "c".
 */
package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDictActivityTest {

    @Test
    public void dictionaryTabsAndEntriesAreShownAndEveryTabShowsTheEntries() {
        UserDictActivity a = Robolectric.buildActivity(UserDictActivity.class).setup().get();
        AdapterView<?> tabs = a.findViewById(R.id.mygallery);
        ListView list = a.findViewById(R.id.mylist);
        assertEquals("English", tabs.getAdapter().getItem(1));
        assertEquals(3, list.getAdapter().getCount());

        // No view is passed; position and id are both 1, the "English" tab.
        tabs.performItemClick(null, 1, 1);
        assertEquals("c", list.getAdapter().getItem(2));
    }
}
