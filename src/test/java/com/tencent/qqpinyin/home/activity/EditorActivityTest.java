/*
 * Publishes a post through the editor from start to end. The test signs in by phone, types the
 * text, and attaches a PNG by answering the editor's gallery request with a picked image. It then
 * clicks send and answers the two dialogs that follow. Finally it checks the server rule's store
 * for the post text and for non-empty uploaded picture bytes.
 */
package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.home.media_selector.MediaSelectorActivity;
import com.tencent.qqpinyin.home.media_selector.bean.ISelectorItem;
import com.tencent.qqpinyin.home.media_selector.bean.ImageSelectorItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /**
     * A signed-in user writes a post with a picture from the gallery: the first send asks for the
     * community terms, then whether to post without a topic; the picture is uploaded and the post
     * published, and the editor closes.
     */
    @Test
    public void postWithAPictureIsPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sign-in happens before the editor is built, so the editor starts with that account.
        SignedOutAccount.signInByPhone(null, "13800138000");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.msg_editor)).setText("My first post about cats");
        // The add button starts the media selector, and its intent is taken below by
        // getNextStartedActivity.
        editor.findViewById(R.id.iv_add).performClick();
        File picture = new File(app.getCacheDir(), "cat.png");
        // A 64 by 64 bitmap is written as a PNG into the cache directory, so a real file exists to
        // upload.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ISelectorItem> picked = new ArrayList<ISelectorItem>();
        picked.add(new ImageSelectorItem(picture.getPath(), "image/png"));
        // Delivers the selection as if the selector returned RESULT_OK, under
        // MediaSelectorActivity.EXTRA_CONTENT.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaSelectorActivity.EXTRA_CONTENT, picked));

        editor.findViewById(R.id.bt_toolbar_send).performClick();
        // Idling lets the terms dialog show before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.bt_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog noTopic = ShadowDialog.getLatestDialog();
        // A different dialog showing proves that agreeing led on to the topic question.
        assertTrue(noTopic != terms && noTopic.isShowing());
        // The topic question is answered with its cancel button, after which the editor goes on to
        // publish.
        noTopic.findViewById(R.id.bt_cancel).performClick();
        // Upload and publishing finish asynchronously, so the test waits until the editor
        // finishes.
        SignedOutAccount.idleUntil(() -> editor.isFinishing());

        assertTrue(editor.isFinishing());
        JSONObject post = server.store().list("posts").get(0);
        assertEquals("My first post about cats", post.getString("content"));
        String url = post.getJSONArray("pictures").getString(0);
        // The file key is the URL from "uploads/" on: a URL ending in uploads/a.png gives
        // uploads/a.png. Non-empty bytes show the upload carried the picture.
        assertTrue(url, server.store().getFile(url.substring(url.indexOf("uploads/"))).length > 0);
    }
}
