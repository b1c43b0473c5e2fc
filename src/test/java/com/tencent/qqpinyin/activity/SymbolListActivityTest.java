package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SymbolListActivityTest {

    @Test
    public void symbolGridOpens() {
        SymbolListActivity a = Robolectric.buildActivity(SymbolListActivity.class).setup().get();
        assertEquals(0, ((GridView) a.findViewById(R.id.myGridView1)).getAdapter().getCount());
    }
}
