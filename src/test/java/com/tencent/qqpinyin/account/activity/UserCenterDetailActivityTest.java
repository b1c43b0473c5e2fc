package com.tencent.qqpinyin.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserCenterDetailActivityTest {

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    @Test
    public void aPickedPictureIsCroppedAndSentAsTheNewAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        RouterBus.getInstance().build("user://UserCenterDetailActivity").navigation(app);
        UserCenterDetailActivity profile = Robolectric.buildActivity(UserCenterDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(profile.isFinishing());
        assertEquals("手机用户8000", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

        profile.findViewById(R.id.list_item_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.list_item2).performClick();
        Intent album = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picture = new File(app.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadowOf(profile).getNextStartedActivity();
        final CropPortraitActivity crop = Robolectric.buildActivity(CropPortraitActivity.class, cropIntent).setup().get();
        assertFalse(crop.isFinishing());
        crop.findViewById(R.id.save).performClick();
        SignedOutAccount.idleUntil(() -> crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        ShadowToast.reset();
        shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The upload server can't be reached here: the upload ends in its failure toast.
        SignedOutAccount.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("上传失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
