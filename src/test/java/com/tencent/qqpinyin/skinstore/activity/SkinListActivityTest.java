package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioGroup;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinListActivityTest {

    /** A category of the skin store opens its list with the newest/popular switch; a tap switches the order. */
    @Test
    public void categoryListSwitchesItsOrder() {
        Application app = RuntimeEnvironment.getApplication();
        // As SkinCategoryFragment opens a category: SkinListActivity.launch(context, usedSkinId, position, title, 0).
        Intent intent = new Intent(app, SkinListActivity.class).putExtra("key_used_id", 1L).putExtra("key_id", 3)
                .putExtra("key_skin_title", "Cute").putExtra("key_branch", 0);
        SkinListActivity list = Robolectric.buildActivity(SkinListActivity.class, intent).setup().get();
        RadioGroup order = list.findViewById(R.id.rg_order_type);
        assertEquals(R.id.rb_order_type_new, order.getCheckedRadioButtonId());

        list.findViewById(R.id.v_order_type).performClick();
        assertEquals(R.id.rb_order_type_hot, order.getCheckedRadioButtonId());
    }
}
