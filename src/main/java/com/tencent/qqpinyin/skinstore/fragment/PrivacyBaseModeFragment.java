/*
 * Shows a full-screen privacy consent dialog, reachable through the router schema, where the user
 * picks full mode, base mode or settings. The hint text gets three clickable labels, and each one
 * opens a bundled HTML page in HtmlActivity. The dialog cannot be cancelled by back or outside
 * taps, so it closes only through the buttons. Each mode button closes it and reports the choice
 * through mOnPrivacyListener, which comes from BasePrivacyDialogFragment.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.activity.HtmlActivity;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

import java.util.ArrayList;
import java.util.List;

@RouterSchema("privacy://PrivacyBaseModeFragment")
public class PrivacyBaseModeFragment extends BasePrivacyDialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_base_mode, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The transparent window background lets the layout draw its own shape. The two cancel
        // flags stop back presses and outside taps from dismissing the dialog without a choice.
        Dialog dialog = new Dialog(getActivity(), R.style.ShareDialogTheme);
        Window window = dialog.getWindow();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AutoLayoutResolver.applyScaled($(view, R.id.ll_privacy_base_mode));
        TextView tv_hint = $(view, R.id.tv_privacy_base_mode_hint);
        String hintStr = getResources().getString(R.string.privacy_base_mode_hint);

        // Each pair links a label string to the span for SpanUtils.setClickSpans to attach to it
        // within hintStr.
        List<Pair<String, ClickableSpan>> linkClicks = new ArrayList<>();
        String label1 = getResources().getString(R.string.privacy_welcome_first_label);
        String label2 = getResources().getString(R.string.privacy_welcome_second_label);
        String label3 = getResources().getString(R.string.privacy_welcome_forth_label);

        // Opens the bundled user agreement page, passing the page title and asset URL to
        // HtmlActivity as the TITLE and URL extras. updateDrawState does not call super, so the
        // link text gets only the blue color and none of the default underline.
        ClickableSpan link1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", getString(R.string.about_user_agreement_set_title));
                intent.putExtra("URL", "file:///android_asset/agreement.html");
                intent.setClass(getActivity(), HtmlActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };

        // Same pattern as link1, but for the bundled privacy statement page.
        ClickableSpan link2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", getString(R.string.about_privacy_declare_set_title));
                intent.putExtra("URL", "file:///android_asset/private.html");
                intent.setClass(getActivity(), HtmlActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };

        // Same pattern as link1, but for the bundled children's page, under the child title
        // string.
        ClickableSpan link3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", getString(R.string.privacy_welcome_child_title));
                intent.putExtra("URL", "file:///android_asset/child.html");
                intent.setClass(getActivity(), HtmlActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };

        linkClicks.add(Pair.create(label1, link1));
        linkClicks.add(Pair.create(label2, link2));
        linkClicks.add(Pair.create(label3, link3));

        tv_hint.setText(SpanUtils.setClickSpans(hintStr,linkClicks));
        // Without a transparent highlight, a tapped link would flash a colored background.
        // LinkMovementMethod is what routes touches on the text to the ClickableSpans, so without
        // it the links would not respond.
        tv_hint.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tv_ok_full = $(view, R.id.tv_full_mode_ok);
        AutoLayoutResolver.applyScaled(tv_ok_full);

        TextView tv_ok_base = $(view, R.id.tv_base_mode_ok);
        // The second color is the same grey at alpha 0x99, a dimmer variant of the first.
        tv_ok_base.setTextColor(ColorBlendUtils.createStateColor(0xFF666A78, 0x99666A78));
        tv_ok_full.setOnClickListener(this);
        tv_ok_base.setOnClickListener(this);

        TextView tv_settings = $(view, R.id.tv_settings);
        AutoLayoutResolver.applyScaled(tv_settings);
        tv_settings.setTextColor(ColorBlendUtils.createStateColor(0xFF0084FF, 0x7F0084FF));
        tv_settings.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // inside super.onActivityCreated. Calling it afterwards throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT in both directions makes the dialog window fill the screen rather than wrap
        // its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (getDialog() != null) {
            this.getDialog().setCancelable(false);
            this.getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Full mode records consent through PrivacyStateUtils and dismisses with state loss
        // allowed, so the tap still works after the host has saved its state. It then notifies the
        // listener and reports a store launch.
        if (id == R.id.tv_full_mode_ok) {
            PrivacyStateUtils.saveAgreeInputProtocol(getContext(), true, false);
            dismissAllowingStateLoss();
            if (null != mOnPrivacyListener) {
                mOnPrivacyListener.onPrivacyAgreeClick();
            }
            SkinStoreManager.reportStoreLaunch();
        } else if (id == R.id.tv_base_mode_ok) {
            if (null != mOnPrivacyListener) {
                dismissAllowingStateLoss();
                mOnPrivacyListener.onPrivacyCancelClick();
            }
        } else if (id == R.id.tv_settings) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingsActivity.class);
            startActivity(intent);
        }
    }
}
