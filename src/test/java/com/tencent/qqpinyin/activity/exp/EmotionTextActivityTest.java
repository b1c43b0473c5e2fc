/*
 * Writes a yellow 120x80 PNG into the expression directory and opens the text screen with an
 * ExpTextItem that names it. The test then types new words, taps send and waits for the screen to
 * finish. It expects exactly one send broadcast carrying the typed words and the path of a file
 * that exists.
 */
package com.tencent.qqpinyin.activity.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.thirdexp.ExpTextItem;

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
public class EmotionTextActivityTest {

    /** A text template from the expression board: the typed words are drawn on it and the picture is sent. */
    @Test
    public void typedTextIsDrawnAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is marked as mounted before the expression directory is fetched and
        // written to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap template = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        template.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(new File(ExpTextManager.getExpDir(app), "sun.png"))) {
            template.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExpTextItem item = new ExpTextItem();
        item.id = 7;
        item.imageName = "sun.png";
        item.fileFlag = 1;
        item.maxLength = 10;
        item.textSize = 20;
        item.text = "hello";
        // x1 and y1 are set equal to the template picture's width and height.
        item.x1 = 120;
        item.y1 = 80;

        // As ThirdTab opens it: EmotionTextActivity.start(context, item, packageName).
        EmotionTextActivity screen = Robolectric.buildActivity(EmotionTextActivity.class,
                new Intent(app, EmotionTextActivity.class).putExtra("key", item).putExtra("package_name", "com.example.chat"))
                .setup().get();
        ((EditText) screen.findViewById(R.id.et_exp_text)).setText("night");
        // The screen is expected to finish after sending. The loop waits at most 250 rounds of a
        // 20 ms real sleep plus a looper idle.
        screen.findViewById(R.id.fl_exp_send).performClick();
        for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Intent> sent = new ArrayList<>();
        // getBroadcastIntents lists every broadcast sent from the application. Filtering by the
        // send action keeps only sends, and the count of 1 rules out a duplicate send.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.qqinput.action.textexpress.EXP_SEND".equals(broadcast.getAction())) {
                sent.add(broadcast);
            }
        }
        assertEquals(1, sent.size());
        assertEquals("night", sent.get(0).getStringExtra("image_desc"));
        // The broadcast's image path must name a file that exists once the send is done.
        assertTrue(new File(sent.get(0).getStringExtra("image_path")).exists());
    }
}
