package com.tencent.qqpinyin.activity.exp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.DouTuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmotionWordCloudActivityTest {

    /** A word-cloud template whose picture is on the phone opens with it and sends it. */
    @Test
    public void localTemplateIsShownAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(app.getFilesDir(), "cloud.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DouTuManager.WordCloudTemplateItem template = new DouTuManager.WordCloudTemplateItem();
        template.id = 7;
        template.words = "love,peace";
        template.picPath = picture.getPath();

        // As ThirdTab opens it: EmotionWordCloudActivity.launch(context, template, fonts, packageName).
        Intent intent = new Intent(app, EmotionWordCloudActivity.class).putExtra("template", template)
                .putExtra("packageName", "com.example.chat")
                .putParcelableArrayListExtra("fonts", new ArrayList<DouTuManager.WordCloudFontItem>());
        EmotionWordCloudActivity screen = Robolectric.buildActivity(EmotionWordCloudActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.fl_exp_send).performClick();

        List<Intent> sent = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.qqinput.action.textexpress.EXP_SEND".equals(broadcast.getAction())) {
                sent.add(broadcast);
            }
        }
        assertEquals(1, sent.size());
        assertEquals(picture.getPath(), sent.get(0).getStringExtra("image_path"));
    }
}
