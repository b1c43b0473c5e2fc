package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserDictSyncActivityTest {

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    @Test
    public void theSignedInUserSyncsTheDictionaryFromThePersonalCentre() throws Exception {
        SignedOutAccount.signInByPhone(null, "13800138000");
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertFalse(center.isFinishing());
        // The personal centre's entry for the dictionary sync.
        ArrayList<View> entry = new ArrayList<View>();
        center.getWindow().getDecorView().findViewsWithText(entry, center.getString(R.string.person_dict_name),
                View.FIND_VIEWS_WITH_TEXT);
        entry.get(0).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        UserDictSyncActivity sync = Robolectric.buildActivity(UserDictSyncActivity.class, intent).setup().get();
        assertFalse(sync.isFinishing());
        ShadowToast.reset();
        sync.findViewById(R.id.iv_syncDict).performClick();
        // The sync server can't be reached here: the sync ends in its failure toast.
        SignedOutAccount.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The words could not be downloaded.", ShadowToast.getTextOfLatestToast());
    }
}
