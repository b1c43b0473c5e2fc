package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UserInfoOtherActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /**
     * A signed-in user opens another user's page, sees that user's name and follows them; the
     * button turns from "Follow" to "Following" and the server keeps the follow. A page opened
     * without a user closes.
     */
    @Test
    public void anotherUsersPageShowsTheirNameAndTheUserFollowsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String theirUid = signInAfterAnotherUser();

        UserInfoOtherActivity page = Robolectric.buildActivity(UserInfoOtherActivity.class,
                new Intent().putExtra("uid", theirUid)).setup().get();
        final TextView name = page.findViewById(R.id.tv_mine_my_name);
        SignedOutAccount.idleUntil(() -> name.getText().length() > 0);
        assertEquals("手机用户9000", name.getText().toString());

        final TextView button = page.findViewById(R.id.tv_mine_follow_btn);
        assertEquals("Follow", button.getText().toString());
        ShadowToast.reset();
        button.performClick();
        SignedOutAccount.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Followed.", ShadowToast.getTextOfLatestToast());
        // The page reloads the user's follow state from the server.
        SignedOutAccount.idleUntil(() -> "Following".equals(button.getText().toString()));
        assertEquals("Following", button.getText().toString());
        JSONObject follow = server.store().list("follows").get(0);
        assertEquals(theirUid, follow.getString("to"));
        assertEquals(AccountApi.Holder.getInstance(app).getCommunityUid(), follow.getString("from"));

        UserInfoOtherActivity empty = Robolectric.buildActivity(UserInfoOtherActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    /** Another user's page lists, under their skins, the skins the server keeps as theirs. */
    @Test
    public void anotherUsersPageListsTheirSkins() throws Exception {
        String theirUid = signInAfterAnotherUser();
        // Sunset is among the skins they downloaded on their phone.
        server.store().list("downloaded by 13900139000@mobile").add(new JSONObject().put("skin_id", 90003));

        UserInfoOtherActivity page = Robolectric.buildActivity(UserInfoOtherActivity.class,
                new Intent().putExtra("uid", theirUid)).setup().get();
        RecyclerView skins = page.findViewById(R.id.gv_skin_mine);
        SignedOutAccount.idleUntil(() -> skins.getAdapter() != null && skins.getAdapter().getItemCount() > 0);
        assertEquals(1, skins.getAdapter().getItemCount());
        // The list's one row, as the list builds it.
        RecyclerView.ViewHolder row = skins.getAdapter().createViewHolder(skins, skins.getAdapter().getItemViewType(0));
        skins.getAdapter().bindViewHolder(row, 0);
        assertEquals("Sunset", ((TextView) row.itemView.findViewById(R.id.tv_skin_name)).getText().toString());
    }

    /**
     * The other user (13900139000) has signed in once on their phone, so the community knows them;
     * then the user (13800138000) signs in here. Returns the other user's community uid.
     */
    private static String signInAfterAnotherUser() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13900139000");
        String theirUid = AccountApi.Holder.getInstance(app).getCommunityUid();
        AccountApi.Holder.getInstance(app).logout();
        SignedOutAccount.signInByPhone(null, "13800138000");
        return theirUid;
    }
}
