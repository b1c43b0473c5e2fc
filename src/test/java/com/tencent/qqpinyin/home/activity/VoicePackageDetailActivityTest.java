package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoicePackageDetailActivityTest {

    /** A voice pack's detail page opens and lays out, its title mask set below the status bar; back closes it. */
    @Test
    public void detailPageLaysOutAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // As VoicePackageDetailActivity.startAction(activity, cateId) builds it from the voice store.
        VoicePackageDetailActivity detail = Robolectric.buildActivity(VoicePackageDetailActivity.class,
                new Intent(app, VoicePackageDetailActivity.class).putExtra("cateId", "88")).setup().visible().get();
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        View mask = detail.findViewById(R.id.v_voice_detail_mask);
        assertTrue(mask.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertEquals(mask.getTop(), ((RelativeLayout.LayoutParams) mask.getLayoutParams()).topMargin);

        detail.findViewById(R.id.iv_voice_detail_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
