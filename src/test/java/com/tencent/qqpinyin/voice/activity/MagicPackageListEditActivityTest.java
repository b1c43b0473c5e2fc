/*
 * Follows one path across two activities: a signed-in user opens the detail of pack 503 and adds
 * it, and the edit list of the user's packs then shows it. Each step waits through
 * SignedOutAccount.idleUntil: first for the detail title to fill, then for the add button to
 * become disabled, then for the list to have rows. The privacy terms are agreed and the sign-in
 * done before either activity is built.
 */
package com.tencent.qqpinyin.voice.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.home.activity.VoicePackageDetailActivity;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class MagicPackageListEditActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /** A voice pack a signed-in user added in the store is listed among the user's voice packs. */
    @Test
    public void listsThePackTheUserAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        SignedOutAccount.signInByPhone(null, "13800138000");
        // As VoicePackageDetailActivity.startAction builds it for a pack tapped in the store.
        VoicePackageDetailActivity detail = Robolectric.buildActivity(VoicePackageDetailActivity.class,
                new Intent(app, VoicePackageDetailActivity.class).putExtra("cateId", "503")).setup().get();
        // Waiting for a non-empty title makes sure the pack's details are shown before the add
        // button is pressed.
        final TextView title = detail.findViewById(R.id.tv_voice_detail_title);
        SignedOutAccount.idleUntil(() -> title.getText().length() > 0);
        final TextView add = detail.findViewById(R.id.tv_voice_detail_download);
        add.performClick();
        // The button turning disabled marks the add as done; its text must then read Added.
        SignedOutAccount.idleUntil(() -> !add.isEnabled());
        assertEquals("Added", add.getText().toString());

        // As a long press on a pack of "my voice packs" starts it.
        MagicPackageListEditActivity edit = Robolectric.buildActivity(MagicPackageListEditActivity.class,
                new Intent(app, MagicPackageListEditActivity.class).putExtra("checkCateId", "503")).setup().get();
        final ListView list = edit.findViewById(R.id.drag_list);
        // The wait stops at the first row. The count is then checked to be exactly one, so a
        // duplicate row would fail.
        SignedOutAccount.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 is built straight from the adapter, without a layout pass, to read its label.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.text);
        assertEquals("Robot", name.getText().toString());
    }
}
