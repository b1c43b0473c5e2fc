/*
 * Non-cancelable privacy prompt dialog shown over the host activity. onViewCreated fills the
 * description with seven linked labels, each opening a bundled asset page in HtmlActivity or the
 * more-info activity. It also wires four controls: close and refuse only dismiss, while OK and
 * agree save the agreement through PrivacyStateUtils, dismiss, and tell the host through
 * onPrivacyAgreeClick. The keyboard-driven dismissal and the cancel callback come from
 * BasePrivacyDialogFragment, whose onCreate and listener this class relies on. Back and outside
 * taps are blocked both when the dialog is built and again after the activity is created.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HtmlActivity;
import com.tencent.qqpinyin.skinstore.activity.PrivacyMoreInfoActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.keyboard_actionbar.PrivacyDialogs;

import java.util.ArrayList;
import java.util.List;

@RouterSchema("privacy://PrivacyBaseModeWarmFragment")
public class PrivacyBaseModeWarmFragment extends BasePrivacyDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a title-less light dialog style; onCreateDialog below builds the Dialog itself
        // with its own theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_privacy_warm_prompt, container, false);
    }

    /**
     * Turns off back-key and outside-touch cancellation and makes the window background
     * transparent, so the corners of the rounded root drawn in onViewCreated show through.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), com.tencent.qqpinyin.R.style.ShareDialogTheme);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root = $(view, R.id.fl_privacy_warm_prompt_dialog);
        // Scales the root and its children before the rounded backgrounds below, whose radius also
        // comes from AutoLayoutScaler.scaleWidth.
        AutoLayoutScaler.applyScale(root);
        TextView tvDesc = (TextView) $(view,R.id.tv_privacy_warm_prompt_desc);
        String desc = getResources().getString(R.string.privacy_warm_prompt_desc);
        // Each label is used as a regex by SpanUtils.setClickSpans, and only its first occurrence
        // in desc becomes a link; a label not found in desc stays plain text.
        List<Pair<String, ClickableSpan>> clickableSpans = new ArrayList<>();
        String first = getResources().getString(R.string.privacy_welcome_first_label);
        String second = getResources().getString(R.string.privacy_welcome_second_label);
        String third = getResources().getString(R.string.privacy_welcome_third_label);
        String forth = getResources().getString(R.string.privacy_welcome_forth_label);
        String fifth = getResources().getString(R.string.privacy_welcome_fifth_label);
        String sixth = getResources().getString(R.string.privacy_welcome_sixth_label);
        String seventh = getResources().getString(R.string.privacy_welcome_seventh_label);
        // All seven spans override updateDrawState to set only a colour, so the links draw without
        // the default underline.
        ClickableSpan msgSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(getActivity(), getString(R.string.about_user_agreement_set_title), "file:///android_asset/agreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan msgSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(getActivity(), getString(R.string.about_privacy_declare_set_title), "file:///android_asset/private.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan msgSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(getActivity(), getString(R.string.privacy_welcome_child_title), "file:///android_asset/child.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan msgSpan4 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(getActivity(), getString(R.string.privacy_welcome_partner_title), "file:///android_asset/patrner.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan msgSpan5 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyMoreInfoActivity.openFromActivity(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan msgSpan6 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(getActivity(), getString(R.string.privacy_collected_info_list_title), "file:///android_asset/collectedinfolist.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        ClickableSpan msgSpan7 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlActivity.open(getActivity(), getString(R.string.privacy_user_info_simple_title), "file:///android_asset/privatesimple.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        // Pairing does not follow the label numbering: the third label opens the more-info
        // activity, the fourth the child page and the fifth the partner page. Matching is done per
        // label over the whole text, so list order does not change where links land.
        clickableSpans.add(Pair.create(first, msgSpan1));
        clickableSpans.add(Pair.create(second, msgSpan2));
        clickableSpans.add(Pair.create(forth, msgSpan3));
        clickableSpans.add(Pair.create(fifth, msgSpan4));
        clickableSpans.add(Pair.create(third, msgSpan5));
        clickableSpans.add(Pair.create(sixth, msgSpan6));
        clickableSpans.add(Pair.create(seventh, msgSpan7));
        SpannableStringBuilder spannableStringBuilder = SpanUtils.setClickSpans(desc, clickableSpans);
        tvDesc.setText(spannableStringBuilder);
        tvDesc.setHighlightColor(getResources().getColor(android.R.color.transparent));//防止点击的时候背景变色
        // LinkMovementMethod routes taps on the ClickableSpans to their onClick; without it the
        // links would not respond.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        DeprecatedViewHelper.setBackground(root, DrawableFactory.createRoundedRect(0xffffffff, AutoLayoutScaler.scaleWidth(15.0F)));
        ImageView ivClose = (ImageView) root.findViewById(R.id.iv_warm_prompt_close);
        ivClose.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(getContext(), R.drawable.ic_diy_photo_cancel,
                0xff969ca6, 0x99969ca6));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        View llContent = root.findViewById(R.id.ll_privacy_warm_prompt_content);
        // The content area gets a white rounded rectangle with the same scaled radius plus a
        // stroke of width 2.
        DeprecatedViewHelper.setBackground(llContent, DrawableFactory.createRoundedRectWithStroke(0xffffffff, AutoLayoutScaler.scaleWidth(15.0F), 0x4d969ca6, 2));
        TextView tvOK = (TextView) root.findViewById(R.id.tv_privacy_warm_prompt_ok);
        PrivacyDialogs.applyPrimaryTextButton(tvOK);
        // OK and agree run the same steps: the agreement is saved before dismissing, and the
        // listener is told last, after the save.
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyStateUtils.saveAgreeInputProtocol(getContext(), true, false);
                dismissAllowingStateLoss();
                if (mOnPrivacyListener != null) {
                    mOnPrivacyListener.onPrivacyAgreeClick();
                }
            }
        });
        View.OnClickListener agreeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyStateUtils.saveAgreeInputProtocol(getContext(), true, false);
                dismissAllowingStateLoss();
                if (mOnPrivacyListener != null) {
                    mOnPrivacyListener.onPrivacyAgreeClick();
                }
            }
        };
        // Refuse, like close, only dismisses; unlike the broadcast path in the base class it sends
        // no cancel callback.
        View.OnClickListener refuseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };
        TextView btnAgree = (TextView) root.findViewById(R.id.tv_privacy_warm_prompt_agree);
        PrivacyDialogs.applyPrimaryTextButton(btnAgree);
        btnAgree.setOnClickListener(agreeListener);
        TextView btnRefuse = (TextView) root.findViewById(R.id.tv_privacy_warm_prompt_refuse);
        PrivacyDialogs.applyOutlineTextButton(btnRefuse);
        btnRefuse.setOnClickListener(refuseListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The feature request comes before super because DialogFragment's onActivityCreated sets
        // the dialog's content view, and requestFeature throws once content has been added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Repeats the non-cancelable flags set in onCreateDialog.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }
}
