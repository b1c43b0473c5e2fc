/*
 * Adds a help icon after a preference category's title and opens a help dialog when the title is
 * tapped. onBindView appends the icon as an ImageSpan and hooks the title's click to
 * showPrivacyModeHelpDialog. That method inflates the dialog layout, turns three labels in the
 * hint text into links that each open a bundled HTML page in HtmlActivity, and styles the OK
 * button through setButtonStyle. The dialog can be closed only by that button. The context kept by
 * the constructors is used to build the dialog and to launch the pages.
 */
package com.tencent.qqpinyin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceCategory;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HtmlActivity;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacyModePreferenceCategory extends PreferenceCategory {

    /**
     * Set by every constructor; the dialog, the inflater, the string lookups and the link clicks
     * all use it, and links open pages only when it is an Activity.
     */
    private Context mContext;

    public PrivacyModePreferenceCategory (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        mContext = context;
    }

    public PrivacyModePreferenceCategory (Context context, AttributeSet attrs) {
        super (context, attrs);
        mContext = context;
    }

    public PrivacyModePreferenceCategory (Context context) {
        super (context);
        mContext = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView tvTitle = view.findViewById(
                android.R.id.title);
        if (tvTitle != null){
            // 替换标题
            try {
                CharSequence originalText = tvTitle.getText();
                // Any exception thrown while building the icon title is caught below, so the title
                // keeps its plain text, but the click listener is still attached.
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_privacy_help);
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                // ImageSpan sizes itself from the drawable's bounds, so without this the icon
                // would take no space.
                drawable.setBounds(0, 0, w, h);
                SpannableStringBuilder ss = new SpannableStringBuilder();
                ss.append(originalText).append(" ");
                // The span covers only the appended space, which the icon replaces; for a title
                // "Privacy" of length 7 the builder is "Privacy " and the span is [7, 8).
                int start = originalText.length();
                ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(ss);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The whole title view is the tap target, not just the icon, and each tap calls
            // showPrivacyModeHelpDialog.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrivacyModeHelpDialog();
                }
            });
        }
    }

    public void setButtonStyle(TextView textView) {

        // The text color is a state list built from white for the normal state, so the button text
        // stays white.
        textView.setTextColor(ColorBlendUtils.createPressedColorStateList(0xFFFFFFFF, Integer.MAX_VALUE));
        int redColor = 0xFF3399FF;
        // Laying black at alpha 0x1A (about 10%) over the base color gives a slightly darker
        // opaque shade for the second selector state.
        int transRedColor = ColorUtils.compositeColors(0x1A000000, redColor);
        // A 9-unit corner radius is scaled to the screen for the round selector.
        float round = AutoLayoutScaler.scaleWidth(9f);
        ViewUtils.setBackground(textView, DrawableUtil.createRoundSelector(redColor, transRedColor, round));
    }

    private void showPrivacyModeHelpDialog() {
        // A new dialog is built on every call, so each tap on the title shows a fresh dialog.
        Dialog mPrivacyModeDialog = new Dialog(mContext, R.style.ExpTagAlertDialogStyle);
        View v = LayoutInflater.from(mContext).inflate(R.layout.privacy_mode_help_dialog, null);


        // Scales the inflated root so its dimensions match the screen before it is shown.
        AutoLayoutScaler.applyScale(v.findViewById(R.id.fl_privacy_warm_prompt_dialog));

        TextView tvPrivacyModeChooseHint = v.findViewById(R.id.tv_privacy_mode_choose_hint);
        String tvPrivacyModeChooseHintString = mContext.getResources().getString(R.string.privacy_mode_choose_hint);

        // Each pair joins a label string with the span that should open its page; the three labels
        // are resource strings, so the links depend on those strings appearing in the hint text.
        List<Pair<String, ClickableSpan>> targetNameAndClickListeners = new ArrayList<>();
        String privacyWelcomeFirstLabel = mContext.getResources().getString(R.string.privacy_welcome_first_label);
        String privacyWelcomeSecondLabel = mContext.getResources().getString(R.string.privacy_welcome_second_label);
        String privacyWelcomeForthLabel = mContext.getResources().getString(R.string.privacy_welcome_forth_label);

        ClickableSpan clickableSpanAgreement = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // When the context is not an Activity the click does nothing, since the page is
                // started from the Activity.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Intent mIntent = new Intent();
                    mIntent.putExtra("TITLE", mContext.getString(R.string.about_user_agreement_set_title));
                    // The TITLE and URL extras tell HtmlActivity what header to show and which
                    // packaged asset page to load.
                    mIntent.putExtra("URL", "file:///android_asset/agreement.html");
                    mIntent.setClass(activity, HtmlActivity.class);
                    activity.startActivity(mIntent);
                }
            }
            public void updateDrawState(TextPaint ds) {
                // Sets only the color, so the link text is drawn without the underline the default
                // draw state adds.
                ds.setColor(0xFF0084FF);
            }
        };

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Intent mIntent = new Intent();
                    mIntent.putExtra("TITLE", mContext.getString(R.string.about_privacy_declare_set_title));
                    mIntent.putExtra("URL", "file:///android_asset/private.html");
                    mIntent.setClass(activity, HtmlActivity.class);
                    activity.startActivity(mIntent);
                }
            }
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };

        ClickableSpan clickableSpanChild = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Intent mIntent = new Intent();
                    mIntent.putExtra("TITLE", mContext.getString(R.string.privacy_welcome_child_title));
                    mIntent.putExtra("URL", "file:///android_asset/child.html");
                    mIntent.setClass(activity, HtmlActivity.class);
                    activity.startActivity(mIntent);
                }
            }
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };

        targetNameAndClickListeners.add(Pair.create(privacyWelcomeFirstLabel, clickableSpanAgreement));
        targetNameAndClickListeners.add(Pair.create(privacyWelcomeSecondLabel, clickableSpanPrivacy));
        targetNameAndClickListeners.add(Pair.create(privacyWelcomeForthLabel, clickableSpanChild));
        tvPrivacyModeChooseHint.setText(SpanUtils.setClickSpans(tvPrivacyModeChooseHintString, targetNameAndClickListeners));
        // A transparent highlight stops a tapped link from being painted with a selection
        // background.
        tvPrivacyModeChooseHint.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        // ClickableSpan.onClick fires only when the TextView has LinkMovementMethod; without it
        // the links would not react.
        tvPrivacyModeChooseHint.setMovementMethod(LinkMovementMethod.getInstance());


        TextView tvPrivacyWarmPromptOk = v.findViewById(R.id.tv_privacy_warm_prompt_ok);
        setButtonStyle(tvPrivacyWarmPromptOk);
        tvPrivacyWarmPromptOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local dialog is captured by the listener, so this button closes the same
                // dialog it was built for.
                if (mPrivacyModeDialog != null) {
                    mPrivacyModeDialog.dismiss();
                }
            }
        });

        mPrivacyModeDialog.setContentView(v);
        mPrivacyModeDialog.setCanceledOnTouchOutside(false);
        // With both cancel routes off, back presses and outside taps are ignored and the OK button
        // is the only way out.
        mPrivacyModeDialog.setCancelable(false);
        mPrivacyModeDialog.show();
    }

}
