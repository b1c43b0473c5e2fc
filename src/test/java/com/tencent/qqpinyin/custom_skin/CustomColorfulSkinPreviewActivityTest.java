package com.tencent.qqpinyin.custom_skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.activity.CustomSkinListActivity;
import com.tencent.qqpinyin.activity.SkinCustomEditActivity;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomColorfulSkinPreviewActivityTest {

    /**
     * The custom skin list's "colorful" entry opens the maker; key, background and font steps
     * save a skin the list then shows, and its edit screen switches to it: the running keyboard
     * loads it and draws with its colours.
     */
    @Test
    public void madeColorfulSkinIsListedAndUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with its shared storage mounted and space free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // A fresh process with the keyboard running (it applies the switch).
        QQPYInputMethodService keyboard = RunningKeyboard.start();
        keyboard.onCreateInputView();
        // The built-in skin is in use, as the keyboard leaves it.
        assertEquals(1, SkinManager.getInstance().getCurrentSkinId());
        CustomSkinListActivity list = Robolectric.buildActivity(CustomSkinListActivity.class,
                new Intent(app, CustomSkinListActivity.class)).setup().get();
        GridView grid = list.findViewById(R.id.grid);
        int before = grid.getAdapter().getCount();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.add_colorful).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();

        CustomColorfulSkinPreviewActivity maker = Robolectric.buildActivity(CustomColorfulSkinPreviewActivity.class,
                request.intent).setup().get();
        maker.findViewById(R.id.save).performClick(); // key -> background
        maker.findViewById(R.id.save).performClick(); // background -> font
        maker.findViewById(R.id.save).performClick(); // save
        for (int i = 0; i < 500 && !maker.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(maker.isFinishing());
        shadowOf(list).receiveResult(request.intent, shadowOf(maker).getResultCode(), shadowOf(maker).getResultIntent());
        assertEquals(before + 1, grid.getAdapter().getCount());
        // After the two header cells the built-in skin comes first, then the made ones, newest first.
        long made = (Long) ((Map) grid.getAdapter().getItem(3)).get("skin_id");
        assertTrue(made > 100);

        SkinCustomEditActivity edit = Robolectric.buildActivity(SkinCustomEditActivity.class,
                new Intent(app, SkinCustomEditActivity.class).putExtra("skin_id", made)).setup().get();
        edit.findViewById(R.id.custom_skin_preview_button_use).performClick();
        for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(made, SkinManager.getInstance().getCurrentSkinId());
        // The keyboard loaded the made skin in place of its own, its key colour the one the maker saved.
        ImeSkinController running = ReflectionHelpers.getField(keyboard, "skinPlatform");
        for (int i = 0; i < 500 && ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinId != made; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(made, ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinId);
        int saved = SkinConfigParser.parse(new File(SkinManager.getInstance().getSkinById(made).skinPath))
                .getKeyNormalColor();
        assertEquals(saved, SkinManager.getInstance().getCustomSkin().getPanelStyle());
        keyboard.getWindow().dismiss();
    }
}
