package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tencent.qqpinyin.home.fragment.UserInfoOtherFragment;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoOtherActivityTest {

    /**
     * Another user's page asks the server for that user's profile and, unreachable, shows the
     * error code; a page opened without a user closes.
     */
    @Test
    public void profileOfTheGivenUserIsRequestedAndAPageWithoutUserCloses() throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        UserInfoOtherActivity page = Robolectric.buildActivity(UserInfoOtherActivity.class,
                new Intent().putExtra("uid", "123")).setup().get();
        Fragment profile = page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(profile instanceof UserInfoOtherFragment && profile.getView().isShown());
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("-1", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        UserInfoOtherActivity empty = Robolectric.buildActivity(UserInfoOtherActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
