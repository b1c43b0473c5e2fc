/*
 * Robolectric tests of the voice pack detail screen, run with the StandInRule server. Each test
 * builds the activity visible with a cateId extra, then calls layOut to measure and place the
 * decor view at 720 x 1280 so views have positions and the word list has child rows. The first
 * test compares the title mask's margin with its laid-out top and taps back. The second waits for
 * the pack title, taps the first word row and counts the audio bytes written to AudioTrack through
 * a static Robolectric listener.
 */
package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class VoicePackageDetailActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** A voice pack's detail page opens and lays out, its title mask set below the status bar; back closes it. */
    @Test
    public void detailPageLaysOutAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // As VoicePackageDetailActivity.startAction(activity, cateId) builds it from the voice store.
        VoicePackageDetailActivity detail = Robolectric.buildActivity(VoicePackageDetailActivity.class,
                new Intent(app, VoicePackageDetailActivity.class).putExtra("cateId", "88")).setup().visible().get();
        layOut(detail);
        View mask = detail.findViewById(R.id.v_voice_detail_mask);
        assertTrue(mask.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        // getTop after layout is compared with the top margin set in code, so the check fails if
        // layout does not apply that margin.
        assertEquals(mask.getTop(), ((RelativeLayout.LayoutParams) mask.getLayoutParams()).topMargin);

        detail.findViewById(R.id.iv_voice_detail_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /** A voice pack opened from the store lists its words; a tapped word is fetched and played. */
    @Test
    public void opensAPackAndPlaysAWord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lambda below can only capture effectively final locals, so it adds to a one-element
        // array that the test thread reads afterwards.
        final int[] played = {0};
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audio, format) -> played[0] += audio.length;
        // The listener list is static on ShadowAudioTrack, so the finally block removes this
        // listener to keep it from counting writes in later tests.
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            VoicePackageDetailActivity detail = Robolectric.buildActivity(VoicePackageDetailActivity.class,
                    new Intent(app, VoicePackageDetailActivity.class).putExtra("cateId", "501")).setup().visible().get();
            final TextView title = detail.findViewById(R.id.tv_voice_detail_title);
            SignedOutAccount.idleUntil(() -> title.getText().length() > 0);
            assertEquals("Cheerful", title.getText().toString());
            // A RecyclerView adds its child rows during layout, so getChildAt(0) is only present
            // after this call.
            layOut(detail);
            RecyclerView words = detail.findViewById(R.id.rv_voice_package_word);
            View first = words.getChildAt(0);
            assertEquals("Hello there!", ((TextView) first.findViewById(R.id.tv_voice_package_word)).getText().toString());

            first.findViewById(R.id.rl_voice_list).performClick();
            // 0.3 s of 16 kHz 16-bit sound, fetched from the server and written to the speaker.
            SignedOutAccount.idleUntil(() -> played[0] >= 9600);
            assertEquals(9600, played[0]);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /** Lays the screen out on a 720 x 1280 display. */
    private static void layOut(VoicePackageDetailActivity detail) {
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Idling after layout runs any tasks the measure and layout passes posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
