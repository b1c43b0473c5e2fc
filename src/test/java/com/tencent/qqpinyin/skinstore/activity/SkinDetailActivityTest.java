package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinDetailActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Test
    public void opensAndDownloadsASkinOfTheStore() throws Exception {
        // As SkinDetailActivity.startAction builds it for a skin tapped in a store list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinDetailActivity.class)
                .putExtra("key_skin_id", 90003L).putExtra(SkinDetailActivity.KEY_FROM, "")
                .putExtra(SkinDetailActivity.KEY_IMAGE_URL, "https://static.example/skins/90003.png")
                .putExtra(SkinDetailActivity.KEY_COUNT, "0");
        SkinDetailActivity activity = Robolectric.buildActivity(SkinDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_skin_name);
        for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Sunset", name.getText().toString());

        // "Download": the package named by the detail comes over https through the Apache client.
        activity.findViewById(R.id.btn_skin_detail_download).performClick();
        SkinManager skins = SkinManager.getInstance();
        for (int i = 0; i < 1000 && skins.getSkinById(90003) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(skins.getSkinById(90003));
        assertEquals("Sunset", skins.getSkinById(90003).skinName);
    }
}
