/*
 * Tests the privacy settings screen and the screens it opens: the permission list, the bundled
 * privacy policy page and the privacy mode choice. Their rows live in RecyclerViews, so a helper
 * creates and binds a holder for one position to get a row view without laying the list out. Each
 * test records the agreement first. The second test shows that choosing basic mode clears the
 * agreement and changes which rows are shown.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyModeSettingActivityTest {

    /**
     * Asks the adapter for a new holder of the position's view type and binds that position into
     * it, so the returned view shows the same data the list would show. The view is never attached
     * to the list, so only its contents and its click listeners can be checked.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Reads the text of the TextView found by id as a String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Agreed, the privacy screen offers its six rows; the permission row lists each permission
     * with its own state (only storage granted here), and the policy row opens the bundled page.
     */
    @Test
    public void rowsOpenThePermissionListAndThePolicyPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        // Only storage is granted, so the storage row reads On while row 2 reads Off.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity privacy = Robolectric.buildActivity(PrivacyModeSettingActivity.class).setup().get();
        // Six rows is the count for an agreed user; after basic mode is chosen, the next test sees
        // four.
        assertEquals(6, ((RecyclerView) privacy.findViewById(R.id.rv_private_mode_list)).getAdapter().getItemCount());

        // Position 1 is the permission row, and the click goes to the row's root view.
        row(privacy, R.id.rv_private_mode_list, 1).findViewById(R.id.rl_item_setting_root).performClick();
        Intent next = shadowOf(privacy).getNextStartedActivity();
        Activity permissions = Robolectric.buildActivity(PermissionSettingActivity.class, next).setup().get();
        // Position 1 of the permission list is Storage, and position 2 is a permission that is not
        // granted here.
        View storage = row(permissions, R.id.rv_permission_setting_list, 1);
        assertEquals("Storage", text(storage, R.id.tv_setting_item_title));
        assertEquals("On", text(storage, R.id.tv_setting_item_desc));
        assertEquals("Off", text(row(permissions, R.id.rv_permission_setting_list, 2), R.id.tv_setting_item_desc));

        // Position 3 opens the policy page in HtmlActivity.
        row(privacy, R.id.rv_private_mode_list, 3).findViewById(R.id.rl_item_setting_root).performClick();
        next = shadowOf(privacy).getNextStartedActivity();
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, next).setup().get();
        assertEquals("Privacy policy", page.getTitle().toString());
        assertEquals("file:///android_asset/private.html",
                shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
        // Opening the asset shows that the page's file is bundled, so the URL checked above points
        // at a real file; open throws if the file is absent.
        app.getAssets().open("private.html").close();
    }

    /**
     * An agreed user picks basic mode on the privacy mode dialog: the screens close, the choice is
     * kept (the keyboard reads it), and the screen opened again shows basic mode without the rows
     * an agreed user has.
     */
    @Test
    public void basicModeChosenIsTheModeShownNextTime() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        Activity privacy = Robolectric.buildActivity(PrivacyModeSettingActivity.class).setup().get();
        // Position 0 is the mode row. It starts the mode screen for a result, which the test
        // delivers by hand below.
        row(privacy, R.id.rv_private_mode_list, 0).findViewById(R.id.rl_item_setting_root).performClick();
        Intent next = shadowOf(privacy).getNextStartedActivityForResult().intent;
        PrivacySettingActivity mode = Robolectric.buildActivity(PrivacySettingActivity.class, next).setup().get();
        // Idling lets the mode screen show its dialog fragment before the test reaches into it.
        shadowOf(Looper.getMainLooper()).idle();
        // dialogFragment is read directly from the activity, and tapping the basic mode confirm
        // button finishes the screen with a result code.
        mode.dialogFragment.getDialog().findViewById(R.id.tv_base_mode_ok).performClick();
        assertTrue(mode.isFinishing());
        // Robolectric does not pass results between separately built activities, so the mode
        // screen's result code is delivered to the privacy screen explicitly.
        shadowOf(privacy).receiveResult(next, shadowOf(mode).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // Receiving that result makes the privacy screen close as well.
        assertTrue(privacy.isFinishing());
        // The agreement is now reported as not given, which is the state the keyboard reads.
        assertFalse(PrivacyStateUtils.checkAndReportAgreement(app));
        Activity again = Robolectric.buildActivity(PrivacyModeSettingActivity.class).setup().get();
        // A newly built screen shows four rows, two fewer than for an agreed user, and its first
        // row's summary names basic mode.
        assertEquals(4, ((RecyclerView) again.findViewById(R.id.rv_private_mode_list)).getAdapter().getItemCount());
        assertEquals("Basic mode", text(row(again, R.id.rv_private_mode_list, 0), R.id.tv_setting_item_summary));
    }
}
