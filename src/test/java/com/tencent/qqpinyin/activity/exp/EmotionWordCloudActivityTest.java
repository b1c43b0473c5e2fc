/*
 * Opens the word-cloud screen with a template, a package name and a font list in the intent, then
 * counts the send broadcasts it emits, as collected by sent(). With a local picture path, the
 * screen sends that file unchanged. With only a picture URL and one font, tapping generate sends
 * the typed words to the server rule. The test then taps send again and again until the generated
 * picture goes out. sent() rereads the full broadcast list on every call, so each result counts
 * all sends made so far.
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
import com.tencent.qqpinyin.expression.DouTuManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class EmotionWordCloudActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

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
        // Only picPath is set, not picUrl, which makes this the case where the picture is already
        // on the phone.
        template.picPath = picture.getPath();

        // As ThirdTab opens it: EmotionWordCloudActivity.launch(context, template, fonts, packageName).
        Intent intent = new Intent(app, EmotionWordCloudActivity.class).putExtra("template", template)
                .putExtra("packageName", "com.example.chat")
                .putParcelableArrayListExtra("fonts", new ArrayList<DouTuManager.WordCloudFontItem>());
        // The empty fonts list is still passed as an extra, as the screen's launch path supplies
        // it.
        EmotionWordCloudActivity screen = Robolectric.buildActivity(EmotionWordCloudActivity.class, intent).setup().get();
        // Idling runs the work the screen posted while loading, before send is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.fl_exp_send).performClick();

        assertEquals(1, sent(app).size());
        // Exactly one send happens, and it carries the original file's path unchanged.
        assertEquals(picture.getPath(), sent(app).get(0).getStringExtra("image_path"));
    }

    /**
     * With a template the server lists, the typed words are sent to the server, which makes the
     * picture from them; the picture shows and is sent.
     */
    @Test
    public void typedWordsBecomeTheServersPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DouTuManager.WordCloudTemplateItem template = new DouTuManager.WordCloudTemplateItem();
        template.id = 7;
        template.words = "love,peace";
        // Only picUrl is set here, so the picture has to come from the server.
        template.picUrl = "https://static.example/exp/dog_love.png";
        ArrayList<DouTuManager.WordCloudFontItem> fonts = new ArrayList<>();
        DouTuManager.WordCloudFontItem font = new DouTuManager.WordCloudFontItem();
        font.id = 3;
        // The font list holds a single font with id 3, unlike the empty list in the local case.
        fonts.add(font);

        Intent intent = new Intent(app, EmotionWordCloudActivity.class).putExtra("template", template)
                .putExtra("packageName", "com.example.chat").putParcelableArrayListExtra("fonts", fonts);
        EmotionWordCloudActivity screen = Robolectric.buildActivity(EmotionWordCloudActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_exp_text)).setText("sunny");
        // Tapping generate starts the server request with the typed word "sunny".
        screen.findViewById(R.id.tv_img_generate).performClick();
        // Send is taken only once the server's picture is there (before, the screen says it is
        // still being made), so the user taps it again until it goes.
        for (int i = 0; i < 100 && sent(app).isEmpty(); i++) {
            // Each round sleeps 50 ms of real time, advances the looper 600 ms and taps send
            // again. There are at most 100 rounds, and the loop stops once any send is recorded.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            screen.findViewById(R.id.fl_exp_send).performClick();
        }
        // Exactly one send shows that the earlier taps, made before the picture existed, sent
        // nothing.
        assertEquals(1, sent(app).size());
        assertEquals("sunny", sent(app).get(0).getStringExtra("image_desc"));
        // A file length above zero shows the picture the server made was actually written.
        assertTrue(new File(sent(app).get(0).getStringExtra("image_path")).length() > 0);
    }

    private static List<Intent> sent(Application app) {
        // Only broadcasts with the expression send action are kept, and the order matches the
        // order in which they were sent.
        List<Intent> sent = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.qqinput.action.textexpress.EXP_SEND".equals(broadcast.getAction())) {
                sent.add(broadcast);
            }
        }
        return sent;
    }
}
