package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinDIYPublishActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** The publish screen as the DIY editor opens it for its package, named and its publish button tapped. */
    private static SkinDIYPublishActivity publish(long localId, File zip, String name) {
        SkinUploadData data = new SkinUploadData();
        data.skinId = localId;
        data.zipPath = zip.getPath();
        SkinDIYPublishActivity activity = Robolectric.buildActivity(SkinDIYPublishActivity.class,
                new Intent().putExtra("data", data).putExtra("from", "diy").putExtra("skin_category", 0)).setup().get();
        ((EditText) activity.findViewById(R.id.et_diy_skin_name)).setText(name);
        boolean asks = SettingsManager.getInstance().isPublishDialogEnabled();
        activity.findViewById(R.id.btn_diy_publish).performClick();
        // Only the confirmation needs the looper; an upload started at once is left in flight,
        // so a tap that follows comes before its answer is delivered.
        if (asks) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Publishes a package with a preview as the DIY editor made it; the first publish on the
     * device asks for confirmation once, which is given.
     */
    private static SkinDIYPublishActivity publishConfirmed(long localId, String name) throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), localId + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("preview.png"));
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        SkinDIYPublishActivity activity = publish(localId, zip, name);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (confirm != null) {
            confirm.getView().findViewById(R.id.tv_ok).performClick();
        }
        return activity;
    }

    /** The name field refuses a character outside its list, such as "~", and keeps the listed ones. */
    @Test
    public void nameFieldRefusesACharacterOutsideItsList() {
        SkinDIYPublishActivity activity = Robolectric.buildActivity(SkinDIYPublishActivity.class,
                new Intent().putExtra("data", new SkinUploadData()).putExtra("from", "diy")).setup().get();
        EditText name = activity.findViewById(R.id.et_diy_skin_name);
        name.setText("Sea~");
        assertEquals("", name.getText().toString());
        name.setText("Sea_1-2");
        assertEquals("Sea_1-2", name.getText().toString());
    }

    /** Publishing a made skin asks for confirmation once; OK goes on to the upload instead of asking again. */
    @Test
    public void confirmedPublishGoesOnToTheUpload() throws Exception {
        // The package the DIY editor's Done made.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "102.zip");
        new FileOutputStream(zip).close();
        SkinDIYPublishActivity activity = publish(102, zip, "Sea");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsManager.getInstance().isPublishDialogEnabled());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** The server keeps a published skin: home opens with the id it gave and the picture it serves. */
    @Test
    public void publishedSkinIsKeptByTheServer() throws Exception {
        SkinDIYPublishActivity activity = publishConfirmed(103, "Harbour");

        BackgroundJobs.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Harbour", home.getStringExtra("skinName"));
        assertEquals("100001", home.getStringExtra("skinId"));
        assertEquals("https://static.example/skins/100001.png", home.getStringExtra("imageUrl"));
    }

    /**
     * Publish tapped again while the first upload runs: the first is cancelled, and home opens
     * once, for the second.
     */
    @Test
    public void publishTappedAgainCancelsTheRunningUpload() throws Exception {
        SkinDIYPublishActivity activity = publishConfirmed(104, "Bay");
        activity.findViewById(R.id.btn_diy_publish).performClick();

        // Home opens for each upload that ends; a second would come within a second of the first.
        BackgroundJobs.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
