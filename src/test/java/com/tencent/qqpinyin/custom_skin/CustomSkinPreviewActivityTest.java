package com.tencent.qqpinyin.custom_skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skinstore.activity.SkinMyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomSkinPreviewActivityTest {

    @Test
    public void savesTheCroppedPictureAsACustomSkin() throws InterruptedException {
        // A fresh process: no skin manager (and skin database) left from an earlier test's application.
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        // The crop screen hands the picture back as the "data" extra.
        Bitmap picture = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        CustomSkinPreviewActivity activity = Robolectric.buildActivity(CustomSkinPreviewActivity.class,
                new Intent().putExtra("data", picture)).setup().get();
        Button next = activity.findViewById(R.id.save);
        next.performClick(); // keys -> font
        next.performClick(); // font -> others
        next.performClick(); // save, then switch to the new skin
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        // Ids up to 100 are reserved, so the first made skin is 101.
        SkinSaveResult made = SkinManager.getInstance().getLocalSkin(101);
        assertEquals(6, made.type);
        assertTrue(new File(made.imagePath).exists());

        // Signed out, the "made" tab of my skins lists it.
        SkinMyActivity mine = Robolectric.buildActivity(SkinMyActivity.class,
                new Intent().putExtra("skin_type", 1)).setup().get();
        GridView grid = null;
        for (Fragment page : mine.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("skin_type") == 1) {
                grid = page.getView().findViewById(R.id.gv_skin_my);
            }
        }
        for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(101, ((SkinSaveResult) grid.getAdapter().getItem(0)).id);
    }
}
