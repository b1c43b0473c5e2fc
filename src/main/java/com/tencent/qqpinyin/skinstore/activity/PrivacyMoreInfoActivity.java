/*
 * Shows a page of privacy text in which six labels become clickable links, each opening a bundled
 * HTML page in HtmlActivity under its own title. Callers start the page through one of two static
 * openers, depending on whether they hold an Activity or only a Context. onCreate builds the text
 * once: it reads the description and six label strings from resources, pairs each label with a
 * span, hands the list to SpanUtils to produce styled text, then enables link clicks on the
 * TextView. User interactions are reported to SilentCallMonitor before the default handling runs.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HtmlActivity;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;

import java.util.ArrayList;
import java.util.List;

public class PrivacyMoreInfoActivity extends BaseActivity {
    /**
     * Does nothing on a null activity; starting from an Activity keeps the page in the caller's
     * task, so no flags are added.
     */
    public static void openFromActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PrivacyMoreInfoActivity.class));
        }
    }

    /**
     * Does nothing on a null context.
     */
    public static void openFromContext(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, PrivacyMoreInfoActivity.class);
            // NEW_TASK is needed because a plain Context, unlike an Activity, has no task to
            // launch into; CLEAR_TASK then removes whatever activities that task already held, so
            // this page becomes its only entry and back leaves the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_more_info);

        // Scaling is applied to the root layout right after inflation, before any text is set on
        // its children.
        AutoLayoutScaler.applyScale((View) $(R.id.ll_privacy_more_info));

        final TextView mTvPrivacyDesc = (TextView) $(R.id.tv_privacy_more_desc);

        String desc_str = getResources().getString(R.string.privacy_desc_4);
        // Each pair links a label string to the span that should handle taps on it, in the order
        // of the adds further down.
        List<Pair<String, ClickableSpan>> mPrivacyClickableSpans = new ArrayList<>();
        String agreement = getResources().getString(R.string.privacy_welcome_first_label);
        String privacy = getResources().getString(R.string.privacy_welcome_second_label);
        String child_agreed = getResources().getString(R.string.privacy_welcome_forth_label);
        String partner_sdk = getResources().getString(R.string.privacy_welcome_fifth_label);
        String collected_info = getResources().getString(R.string.privacy_welcome_sixth_label);
        String simple_intro = getResources().getString(R.string.privacy_welcome_seventh_label);
        // Each of the six spans opens one asset page in HtmlActivity, passing this activity as the
        // launching context and a title read from resources.
        ClickableSpan agreement_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(PrivacyMoreInfoActivity.this, getString(R.string.about_user_agreement_set_title), "file:///android_asset/agreement.html");
            }

            // Overriding without calling super sets only the text colour, a fixed opaque ARGB
            // value, so the default ClickableSpan underline and link colour are not applied; the
            // other five spans repeat this.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan privacy_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(PrivacyMoreInfoActivity.this, getString(R.string.about_privacy_declare_set_title), "file:///android_asset/private.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan child_agreed_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(PrivacyMoreInfoActivity.this, getString(R.string.privacy_welcome_child_title), "file:///android_asset/child.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan partner_sdk_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(PrivacyMoreInfoActivity.this, getString(R.string.privacy_welcome_partner_title), "file:///android_asset/patrner.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan collected_info_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(PrivacyMoreInfoActivity.this, getString(R.string.privacy_collected_info_list_title), "file:///android_asset/collectedinfolist.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan simple_intro_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(PrivacyMoreInfoActivity.this, getString(R.string.privacy_user_info_simple_title), "file:///android_asset/privatesimple.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        mPrivacyClickableSpans.add(Pair.create(agreement, agreement_span));
        mPrivacyClickableSpans.add(Pair.create(privacy, privacy_span));
        mPrivacyClickableSpans.add(Pair.create(child_agreed, child_agreed_span));
        mPrivacyClickableSpans.add(Pair.create(partner_sdk, partner_sdk_span));
        mPrivacyClickableSpans.add(Pair.create(collected_info, collected_info_span));
        mPrivacyClickableSpans.add(Pair.create(simple_intro, simple_intro_span));
        // SpanUtils receives the plain description and the label/span pairs and returns the text
        // that is shown; the placing of each label in that text happens there.
        CharSequence spannedStr = SpanUtils.setClickSpans(desc_str, mPrivacyClickableSpans);
        mTvPrivacyDesc.setText(spannedStr);
        // A transparent highlight stops the TextView from painting a coloured block over a link
        // while it is pressed.
        mTvPrivacyDesc.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans, so
        // none of the pages would open.
        mTvPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified first, then the default Activity handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
