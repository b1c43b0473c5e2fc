package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalSkinInstallServiceTest {

    private static Intent nextActivity(Application app, Intent intent) throws InterruptedException {
        Robolectric.buildService(LocalSkinInstallService.class, intent).create().startCommand(0, 1);
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    /** A skin id from the skin store opens the try page, here for a skin that isn't stored. */
    @Test
    public void skinIdOpensTheTryPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocalSkinInstallService.class).putExtra("skin_id", "4321");
        assertEquals(SkinHaveATryActivity.class.getName(), nextActivity(app, intent).getComponent().getClassName());
    }

    /** A skin file opened from another app that isn't a skin installs nothing and opens the skin store tab. */
    @Test
    public void brokenSkinFileOpensTheSkinStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "broken.qisx");
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a skin".getBytes("UTF-8"));
        out.close();
        long skin = SkinManager.getInstance().getCurrentSkinId();
        Intent intent = new Intent(app, LocalSkinInstallService.class).setData(Uri.fromFile(file));
        Intent home = nextActivity(app, intent);
        assertEquals("skin_store", home.getStringExtra("key_to"));
        assertEquals(1, home.getIntExtra("position", 0));
        assertEquals(skin, SkinManager.getInstance().getCurrentSkinId());
    }

    /**
     * A theme skin file (ini skin_type 1) opened while the keyboard runs installs and is switched
     * to: the keyboard loads it in place of its own and draws with the colours of its phoneSkin.ini.
     */
    @Test
    public void themeSkinFileIsLoadedByTheRunningKeyboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QQPYInputMethodService keyboard = RunningKeyboard.start();
        keyboard.onCreateInputView();
        File file = new File(app.getFilesDir(), "blue.qisx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("qqPhoneTheme.ini"));
            zip.write(("[General]\nskin_type=1\nskin_id=4242\nskin_name=Blue\nsquare_preview=p.png\n"
                    + "supports-screens=720\n").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("p.png"));
            zip.write(1);
            // The theme's styles: backgrounds, and the text colours of the symbols, the candidates,
            // the balloons and the cloud candidate; the function icons' colour.
            zip.putNextEntry(new ZipEntry("720/phoneSkin.ini"));
            StringBuilder ini = new StringBuilder("[CandidateIMEFunctionView]\nICON_COLOR=0xffbbdefb\n"
                    + "[Keyboard]\nBG_STYLE=2\nBG_COLOR=0xff0d47a1\n");
            for (String view : new String[] {"CandidateView", "CandidateViewLand", "CloudView"}) {
                ini.append('[').append(view).append("]\nBG_COLOR=0xff0d47a1\n");
            }
            for (String text : new String[] {"Symbol", "Candidate", "Candidate_Highlight", "Cloud", "Popup",
                    "Popup_Phone_LongPress", "Popup_Phone_Minor_LongPress"}) {
                ini.append("[TextStyle_").append(text).append("]\nTEXT_COLOR=0xffe3f2fd\n");
            }
            zip.write(ini.toString().getBytes("UTF-8"));
        }
        Robolectric.buildService(LocalSkinInstallService.class, new Intent(app, LocalSkinInstallService.class)
                .setData(Uri.fromFile(file))).create().startCommand(0, 1);
        ImeSkinController running = ReflectionHelpers.getField(keyboard, "skinPlatform");
        for (int i = 0; i < 500 && ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinId != 4242; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4242, ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinId);
        assertEquals(4242, SkinManager.getInstance().getCurrentSkinId());
        // The symbol text colour is the candidate bar's, the function icons' colour the boards' text colour.
        assertEquals(0xffe3f2fd, SkinManager.getInstance().getSkinConfig().getNormalColor());
        assertEquals(0xffbbdefb, SkinManager.getInstance().getSkinStyle().getTextColor());
        // With no toolbar colour set, the highlight is the highlighted candidate's text colour.
        assertEquals(0xffe3f2fd, SkinManager.getInstance().getSkinStyle().getHighlightColor());
        // A field takes focus: the keyboard's window lays out and draws on the theme.
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.chat";
        RunningKeyboard.startInput(keyboard, new EditText(app), info);
        shadowOf(Looper.getMainLooper()).idle();
        View window = keyboard.getWindow().getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 720, window.getMeasuredHeight());
        assertTrue(window.getMeasuredHeight() > 0);
        window.draw(new Canvas(Bitmap.createBitmap(720, window.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        keyboard.getWindow().dismiss();
    }
}
