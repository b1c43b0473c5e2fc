package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * A new post (the home screen has had the privacy terms agreed): the first send asks for the community terms, then whether to post without a
     * topic; the upload then asks the server for a post id and, unreachable, the editor says so.
     */
    @Test
    public void postWithoutTopicIsUploadedAndTheFailureShown() throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.msg_editor)).setText("My first post about cats");
        editor.findViewById(R.id.bt_toolbar_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.bt_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog noTopic = ShadowDialog.getLatestDialog();
        assertTrue(noTopic != terms && noTopic.isShowing());
        noTopic.findViewById(R.id.bt_cancel).performClick();

        Toast toast = null;
        for (int i = 0; i < 200 && toast == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            toast = ShadowToast.getLatestToast();
        }
        TextView message = (TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(0);
        assertEquals("网络异常，请重试(-1)", message.getText().toString());
        assertFalse(editor.isFinishing());
    }
}
