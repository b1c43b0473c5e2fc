/*
 * Signs in by phone against the server that StandInRule brings up, then works the profile screen
 * opened through the router: editing the nickname and replacing the avatar. The SignedOutAccount
 * rule clears the account singletons before and after each test, so every test starts signed out.
 * Waits on work off the main thread go through SignedOutAccount.idleUntil. Each result is checked
 * where the server keeps it as well as on screen: the nickname after signing in again, and the
 * avatar in the server's file store.
 */
package com.tencent.qqpinyin.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserCenterDetailActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private static UserCenterDetailActivity openProfile(Application app) {
        // Opens the profile by its route, as the app does. Robolectric only records the start, so
        // the started intent is then built into a running activity.
        RouterBus.getInstance().build("user://UserCenterDetailActivity").navigation(app);
        UserCenterDetailActivity profile = Robolectric.buildActivity(UserCenterDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(profile.isFinishing());
        return profile;
    }

    @Test
    public void anEditedNicknameIsKeptByTheServerAndShownAfterSigningInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        UserCenterDetailActivity profile = openProfile(app);
        final TextView nickname = profile.findViewById(R.id.nickname);
        // The default nickname ends in 8000, the last four digits of the number used to sign in.
        assertEquals("手机用户8000", nickname.getText().toString());
        profile.findViewById(R.id.list_item_nickname).performClick();
        ((EditText) profile.findViewById(R.id.editText)).setText("Alice2");
        profile.findViewById(R.id.ok_btn).performClick();
        // The new name shows only after the server replies, so the test waits until the view
        // displays it.
        SignedOutAccount.idleUntil(() -> "Alice2".equals(nickname.getText().toString()));
        assertEquals("Alice2", nickname.getText().toString());

        // Signed out and in again, the profile comes from the server.
        AccountApi.Holder.getInstance(app).logout();
        SignedOutAccount.signInByPhone(null, "13800138000");
        assertEquals("Alice2", ((TextView) openProfile(app).findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void aPickedPictureIsCroppedAndSentAsTheNewAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        UserCenterDetailActivity profile = openProfile(app);

        profile.findViewById(R.id.list_item_portrait).performClick();
        // In the portrait dialog, list_item2 is the album choice, as the ACTION_PICK check below
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.list_item2).performClick();
        Intent album = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A real 400×400 PNG filled with one colour and written to the app's files dir, so the
        // crop screen has an image it can decode.
        File picture = new File(app.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the picked file's Uri as the album's result, which makes the profile start the
        // crop screen.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadowOf(profile).getNextStartedActivity();
        final CropPortraitActivity crop = Robolectric.buildActivity(CropPortraitActivity.class, cropIntent).setup().get();
        assertFalse(crop.isFinishing());
        crop.findViewById(R.id.save).performClick();
        // Saving finishes the crop screen off the main thread, so the test waits for isFinishing
        // before reading its result.
        SignedOutAccount.idleUntil(() -> crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Clears earlier toasts so that the null check below sees only those raised by the upload.
        ShadowToast.reset();
        shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The picture goes up, the profile names it, and the account's portrait is that picture.
        final AccountApi api = AccountApi.Holder.getInstance(app);
        // The portrait URL switches to one containing /uploads/ only once both the upload and the
        // profile update have come back.
        SignedOutAccount.idleUntil(() -> api.getPortraitUrl() != null && api.getPortraitUrl().contains("/uploads/"));
        assertNull(ShadowToast.getLatestToast());
        String url = api.getPortraitUrl();
        // Cutting the URL at uploads/ drops the host and leaves the path under which the server's
        // store files the picture.
        assertNotNull(server.store().getFile(url.substring(url.indexOf("uploads/"))));
    }
}
