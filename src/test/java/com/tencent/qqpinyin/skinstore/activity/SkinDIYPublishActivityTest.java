package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SkinDIYPublishActivityTest {

    /** Publishing a made skin asks for confirmation once; OK goes on to the upload instead of asking again. */
    @Test
    public void confirmedPublishGoesOnToTheUpload() throws Exception {
        // The package the DIY editor's Done made.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "102.zip");
        new FileOutputStream(zip).close();
        SkinUploadData data = new SkinUploadData();
        data.skinId = 102;
        data.zipPath = zip.getPath();
        SkinDIYPublishActivity activity = Robolectric.buildActivity(SkinDIYPublishActivity.class,
                new Intent().putExtra("data", data).putExtra("from", "diy").putExtra("skin_category", 0)).setup().get();
        ((EditText) activity.findViewById(R.id.et_diy_skin_name)).setText("Sea");
        activity.findViewById(R.id.btn_diy_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsManager.getInstance().isPublishDialogEnabled());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
