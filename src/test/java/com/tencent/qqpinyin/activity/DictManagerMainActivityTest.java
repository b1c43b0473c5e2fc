package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DictManagerMainActivityTest {

    @Test
    public void customPhraseEditItemOpensThePhraseEditor() {
        DictManagerMainActivity activity = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView menus = activity.findViewById(R.id.lv_list);

        // The first group is the custom phrases; its first menu item is "edit".
        ViewGroup items = menus.getChildAt(0).findViewById(R.id.ll_expandMenu);
        items.getChildAt(0).performClick();
        assertEquals(CustomPhraseEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
