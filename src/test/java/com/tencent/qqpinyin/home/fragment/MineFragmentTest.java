/*
 * Tests of the user's own page inside HomeActivity, run with the StandInRule server and the
 * SignedOutAccount rule. The first test signs in by phone, opens home with key_index 6 and taps
 * iv_mine_bg. It waits until MineHelper holds a background URL for the community uid, then checks
 * that URL against the server's file URL and the stored profile's bgImg. The second test clears
 * the cached account's gender and checks that getLocalMyInfo still returns info, with gender 0 and
 * the signed-in uid.
 */
package com.tencent.qqpinyin.home.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.common.api.MyInfoBean;
import com.tencent.qqpinyin.home.helper.MineHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /** A signed-in user taps the background of their page: it changes to the picture the server gives, kept for them. */
    @Test
    public void tappingThePageBackgroundChangesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        String uid = AccountApi.Holder.getInstance(app).getCommunityUid();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("key_index", 6)).setup().get();
        // The page's views may appear after setup returns, so the test polls until the background
        // view exists before tapping it.
        SignedOutAccount.idleUntil(() -> home.findViewById(R.id.iv_mine_bg) != null);
        home.findViewById(R.id.iv_mine_bg).performClick();
        // Done only when the background URL saved for this uid is no longer empty, which means the
        // server's answer has been stored.
        SignedOutAccount.idleUntil(() -> !MineHelper.loadMyBgUrl(app, uid).isEmpty());

        // The expected URL is built with the same Store.fileUrl the server uses, so the check does
        // not depend on its host or port.
        String first = Store.fileUrl("wallpapers/701_1080.png");
        assertEquals(first, MineHelper.loadMyBgUrl(app, uid));
        assertEquals(first, server.store().list("profiles").get(0).getString("bgImg"));
    }

    /** A signed-in user whose profile has no gender yet still gets their own info from the cache. */
    @Test
    public void ownInfoWithoutAGenderStillLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        // Only the cached account's gender is cleared; getLocalMyInfo must then give 0 for it and
        // still carry the uid.
        AccountManager.getInstance(app).getAccountInfo().setGender(null);

        MyInfoBean info = MineHelper.getLocalMyInfo(app);
        assertEquals(0, info.gender);
        assertEquals(AccountApi.Holder.getInstance(app).getCommunityUid(), info.uid);
    }
}
