/*
 * Shows the keyboard's privacy dialogs in windows bound to the keyboard view's window token. There
 * is a welcome dialog where the user accepts or refuses the input protocol, a prompt for upgraded
 * old users that points to settings, and a separate warm prompt that asks for agreement again.
 * showPrivacyPrompt decides which of the first two is due and posts it after a short delay, while
 * showWarmPrompt builds its dialog at once. Each dialog turns labels in its description into links
 * that close the dialog, hide the input view and open an asset HTML page or another activity. All
 * methods share the static dialog fields and the cached show task without locking, and the public
 * apply* helpers style buttons and option backgrounds.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.IBinder;
import android.support.v4.graphics.ColorUtils;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HtmlActivity;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.activity.PrivacyMoreInfoActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.CustomServiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, and each show path dismisses its slot before building, so at most one
 * welcome-slot dialog and one warm prompt are referenced at a time.
 */
public class PrivacyDialogs {
    /**
     * Holds whichever of the welcome dialog or the old-user prompt was built last; both share this
     * slot, so dismissWelcomeDialog and refreshPrivacyDialog treat them alike.
     * dismissWelcomeDialog sets it back to null.
     */
    private static CustomServiceDialog welcomeDialog;
    /**
     * The dialog built by showWarmPrompt; dismissWarmPrompt clears it.
     */
    private static CustomServiceDialog warmPromptDialog;
    /**
     * Cached Runnable posted to the keyboard view; it keeps the context, skin and old-user flag of
     * the call that created it until applyPrivacyChoice or an old-user prompt button sets it back
     * to null.
     */
    private static Runnable showTask;

    /**
     * Schedules the welcome dialog or the old-user prompt, or closes the welcome slot when neither
     * is due.
     */
    public static void showPrivacyPrompt(final Context context, final SkinComponents skin) {
        // Null input cannot build a dialog, so any open welcome-slot dialog is closed instead.
        if (context == null || skin == null) {
            dismissWelcomeDialog();
            return;
        }

        final boolean isOldUser = PrivacyStateUtils.isAgreedOldUser();
        Pair<Boolean, Boolean> pair = PrivacyStateUtils.getPrivacyStates(context.getApplicationContext());
        // Due when the old-user flag is set, or when the first state is false and the second true.
        // Example: flag false with states (false, true) posts the welcome dialog; states (true,
        // true) fall to the dismiss branch.
        if(isOldUser || !pair.first && pair.second) {
            // Without a keyboard view there is nothing to post to, and this path returns without
            // dismissing anything.
            if(skin.getAnimator() == null || skin.getAnimator().getKeyboardView() == null) {
                return;
            }

            // Built only when null, so a call made while a task is cached reposts that same task,
            // which still carries its first context, skin and old-user flag.
            if (showTask == null) {
                showTask = new Runnable() {
                    @Override
                    public void run() {
                        // isOldUser is the value captured when the task was created, not read
                        // again at run time.
                        if (isOldUser) {
                            showOldUserWarmPrompt(context, skin);
                        } else {
                            showWelcomeDialog(context, skin);
                        }
                    }
                };
            }

            try {
                // Removing before posting collapses repeated calls into one show, because each
                // call restarts the 300 ms delay. Example: calls at 0 ms and 200 ms give a single
                // run at about 500 ms.
                skin.getAnimator().getKeyboardView().removeCallbacks(showTask);
                skin.getAnimator().getKeyboardView().postDelayed(showTask, 300l);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dismissWelcomeDialog();
        }
    }

    /**
     * Does nothing when the slot is empty. An exception from dismiss is printed and the field is
     * still cleared, so the next show starts from null.
     */
    public static void dismissWelcomeDialog() {
        if (welcomeDialog != null) {
            try {
                welcomeDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            welcomeDialog = null;
        }
    }

    /**
     * Builds the welcome dialog with its mode options, clickable policy labels and agree and
     * refuse buttons, then shows it; it is reached only through showTask.
     */
    private static void showWelcomeDialog(final Context context, final SkinComponents skin) {
        // Closes any old-user prompt or earlier welcome dialog first, because both use the welcome
        // slot.
        dismissWelcomeDialog();

        LayoutInflater inflater = LayoutInflater.from(context);

        IBinder iBinder = null;
        if(skin.getAnimator().getKeyboardView() != null) {
            iBinder = skin.getAnimator().getKeyboardView().getWindowToken();
        }
        // The dialog is created with this token, so with no token the method quits before creating
        // one, and the slot stays null after the dismiss above.
        if (iBinder == null) {
            return;
        }

        welcomeDialog = new CustomServiceDialog(context, iBinder);
        welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutResId = R.layout.dialog_privacy_welcome;
        try {
            // The layout follows the skin context's orientation at build time, and if reading it
            // throws, the portrait layout is kept. A later rotation takes effect only when
            // refreshPrivacyDialog rebuilds the dialog.
            if (Configuration.ORIENTATION_LANDSCAPE == skin.getContext().getResources().getConfiguration().orientation) {
                layoutResId = R.layout.dialog_privacy_welcome_landscape;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inflated without a parent, so the root's XML layout_ attributes are not applied.
        View contentView = inflater.inflate(layoutResId, null, false);

        welcomeDialog.setContentView(contentView);
        welcomeDialog.setCanceledOnTouchOutside(false);
        welcomeDialog.setCancelable(false);// 按钮点击前不响应手机返回键和空白处时取消

        final RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.ll_privacy_welcome_dialog);
        // Scales the dialog body, then gives it a white rounded background whose 15-unit corner
        // radius is scaled by width.
        AutoLayoutScaler.applyScale(radioGroup);
        DeprecatedViewHelper.setBackground(radioGroup, DrawableFactory.createRoundedRect(Color.WHITE, AutoLayoutScaler.scaleWidth(15f)));


        TextView descTextView = (TextView) contentView.findViewById(R.id.tv_privacy_welcome_desc);
        String descText = context.getResources().getString(R.string.privacy_welcome_desc);

        // Each pair is a label string from resources and the span that handles clicks on it;
        // SpanUtils builds the clickable text from descText and these pairs.
        List<Pair<String, ClickableSpan>> clicks = new ArrayList<Pair<String, ClickableSpan>>();
        String first = context.getResources().getString(R.string.privacy_welcome_first_label);
        String second = context.getResources().getString(R.string.privacy_welcome_second_label);
        String third = context.getResources().getString(R.string.privacy_welcome_third_label);
        String forth = context.getResources().getString(R.string.privacy_welcome_forth_label);
        String fifth = context.getResources().getString(R.string.privacy_welcome_fifth_label);
        String sixth = context.getResources().getString(R.string.privacy_welcome_sixth_label);
        String seventh = context.getResources().getString(R.string.privacy_welcome_seventh_label);

        ClickableSpan first_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserAgreement(context, skin);
            }

            // Not calling super skips ClickableSpan's default underline and link color, so each
            // link shows only in this blue; every span below does the same.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };
        // 隐私政策
        ClickableSpan second_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyDeclare(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan third_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Unlike the other labels, this one opens an activity instead of an HTML page,
                // after the same closing of the dialog and input view.
                closePrivacyPanel(skin);
                PrivacyMoreInfoActivity.openFromContext(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan forth_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openChildPolicy(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan fifth_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPartnerList(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };
        ClickableSpan sixth_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCollectedInfoList(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan seventh_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openSimpleUserInfo(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        // Label-to-action mapping: first opens the user agreement, second the privacy declaration,
        // forth the child policy, fifth the partner list, third the more-info activity, sixth the
        // collected info list and seventh the simple user info.
        clicks.add(Pair.create(first, first_click));
        clicks.add(Pair.create(second, second_click));
        clicks.add(Pair.create(forth, forth_click));
        clicks.add(Pair.create(fifth, fifth_click));
        clicks.add(Pair.create(third, third_click));
        clicks.add(Pair.create(sixth, sixth_click));
        clicks.add(Pair.create(seventh, seventh_click));

        descTextView.setText(SpanUtils.setClickSpans(descText, clicks));
        // A transparent highlight hides the background flash on a tapped link, and
        // LinkMovementMethod is what lets the spans receive clicks at all.
        descTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        descTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // 完整模式与基础模式选项的背景
        View fullModeView = contentView.findViewById(R.id.rl_privacy_full_mode);
        View baseModeView = contentView.findViewById(R.id.rl_privacy_base_mode);
        applyGradientBackground(fullModeView);
        applyGradientBackground(baseModeView);

        RadioButton fullModeRb = (RadioButton) contentView.findViewById(R.id.rb_full_mode_icon);
        RadioButton baseModeRb = (RadioButton) contentView.findViewById(R.id.rb_base_mode_icon);
        applyRadioIconBackground(fullModeRb);
        applyRadioIconBackground(baseModeRb);
        // The mode radio buttons are styled but then made unclickable and hidden, and nothing here
        // checks them.
        fullModeRb.setClickable(false);
        baseModeRb.setClickable(false);
        fullModeRb.setVisibility(View.GONE);
        baseModeRb.setVisibility(View.GONE);

        // Neither option starts selected, so both draw the normal gray-stroke background from
        // applyGradientBackground.
        fullModeView.setSelected(false);
        baseModeView.setSelected(false);

        TextView tvOk = (TextView) contentView.findViewById(R.id.tv_privacy_ok);
        applyPrimaryTextButton(tvOk);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full mode is chosen only when rb_full_mode_icon is the checked button; with no
                // checked button the id is -1, which gives the refuse choice.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                applyPrivacyChoice(context, selectedId == R.id.rb_full_mode_icon);
            }
        });

        // The agree and refuse buttons inside the group ignore the radio selection and pass a
        // fixed choice.
        View.OnClickListener agreeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPrivacyChoice(context, true);
            }
        };
        View.OnClickListener refuseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPrivacyChoice(context, false);
            }
        };
        
        // 底部接受和拒绝按钮
        TextView tvOk2 = (TextView) radioGroup.findViewById(R.id.tv_privacy_warm_prompt_agree);
        applyPrimaryTextButton(tvOk2);
        tvOk2.setOnClickListener(agreeListener);

        TextView tvCancel = (TextView) radioGroup.findViewById(R.id.tv_privacy_warm_prompt_refuse);
        applyOutlineTextButton(tvCancel);
        tvCancel.setOnClickListener(refuseListener);
        
        // A failed show is printed, and welcomeDialog still references the unshown dialog until
        // the next dismiss.
        try {
            welcomeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the choice, closes the welcome slot and clears showTask, so the next
     * showPrivacyPrompt builds a new task from its own arguments. Only agreement triggers the
     * store launch report.
     */
    private static void applyPrivacyChoice(Context context, boolean inputProtocol) {
        PrivacyStateUtils.saveAgreeInputProtocol(context, inputProtocol, true);

        dismissWelcomeDialog();
        showTask = null;

        if (inputProtocol) {
            SkinStoreManager.reportStoreLaunch();
        }
    }

    /**
     * Like the other open* helpers, this closes the dialog and hides the input view, then starts
     * HtmlActivity on a bundled asset page with a title from resources.
     */
    private static void openUserAgreement(Context context, SkinComponents skin) {
        closePrivacyPanel(skin);
        openHtmlPage(context,
                context.getResources().getString(R.string.about_user_agreement_set_title),
                "file:///android_asset/agreement.html");
    }

    private static void openChildPolicy(Context context, SkinComponents skin) {
        closePrivacyPanel(skin);
        openHtmlPage(context,
                context.getResources().getString(R.string.privacy_welcome_child_title),
                "file:///android_asset/child.html");
    }

    private static void openPartnerList(Context context, SkinComponents skin) {
        closePrivacyPanel(skin);
        openHtmlPage(context,
                context.getResources().getString(R.string.privacy_welcome_partner_title),
                "file:///android_asset/patrner.html");
    }

    private static void openCollectedInfoList(Context context, SkinComponents skin) {
        closePrivacyPanel(skin);
        openHtmlPage(context,
                context.getResources().getString(R.string.privacy_collected_info_list_title),
                "file:///android_asset/collectedinfolist.html");
    }

    private static void openSimpleUserInfo(Context context, SkinComponents skin) {
        closePrivacyPanel(skin);
        openHtmlPage(context,
                context.getResources().getString(R.string.privacy_user_info_simple_title),
                "file:///android_asset/privatesimple.html");
    }

    private static void openPrivacyDeclare(Context context, SkinComponents skin) {
        closePrivacyPanel(skin);
        openHtmlPage(context,
                context.getResources().getString(R.string.about_privacy_declare_set_title),
                "file:///android_asset/private.html");
    }

    /**
     * Runs before every page or activity launch from a link. It empties the welcome slot, then
     * hides the input view; a failure to hide is printed and does not stop the launch that
     * follows.
     */
    private static void closePrivacyPanel(SkinComponents skin) {
        dismissWelcomeDialog();
        try {
            skin.getInputController().hideInputView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HtmlActivity receives the page through the TITLE and URL extras.
     */
    private static void openHtmlPage(Context context, String title, String url) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK. Combined with FLAG_ACTIVITY_CLEAR_TASK, the target task is
        // cleared before HtmlActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the warm prompt at once, with no delay, and returns true only after show is called. It
     * returns false for a null skin, when checkAndReportAgreement returns true, or when the
     * keyboard view has no window token.
     */
    public static boolean showWarmPrompt(final SkinComponents skin) {
        if(skin == null) {
            return false;
        }

        // Any earlier warm prompt is closed before the remaining checks, so a later false return
        // leaves no warm prompt open.
        dismissWarmPrompt();
        final Context context = skin.getContext();
        if(PrivacyStateUtils.checkAndReportAgreement(context)) {
            return false;
        }


        LayoutInflater inflater = LayoutInflater.from(context);

        IBinder iBinder = null;
        if(skin.getAnimator().getKeyboardView() != null) {
            iBinder = skin.getAnimator().getKeyboardView().getWindowToken();
        }
        if (iBinder == null) {
            return false;
        }

        warmPromptDialog = new CustomServiceDialog(context, iBinder);
        warmPromptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutResId = R.layout.dialog_privacy_warm_prompt;
        try {
            // Same orientation choice as the welcome dialog, falling back to the portrait layout
            // if reading the orientation throws.
            if (Configuration.ORIENTATION_LANDSCAPE == skin.getContext().getResources().getConfiguration().orientation) {
                layoutResId = R.layout.dialog_privacy_warm_prompt_land;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        View contentView = inflater.inflate(layoutResId, null, false);

        warmPromptDialog.setContentView(contentView);
        warmPromptDialog.setCanceledOnTouchOutside(false);
        warmPromptDialog.setCancelable(false);// 按钮点击前不响应手机返回键和空白处时取消

        View contentRoot = contentView.findViewById(R.id.fl_privacy_warm_prompt_dialog);
        AutoLayoutScaler.applyScale(contentRoot);

        TextView descTextView = (TextView) contentView.findViewById(R.id.tv_privacy_warm_prompt_desc);

        String descText = context.getResources().getString(R.string.privacy_warm_prompt_desc);

        List<Pair<String, ClickableSpan>> clicks = new ArrayList<Pair<String, ClickableSpan>>();
        String first = context.getResources().getString(R.string.privacy_welcome_first_label);
        String second = context.getResources().getString(R.string.privacy_welcome_second_label);
        String third = context.getResources().getString(R.string.privacy_welcome_third_label);
        String forth = context.getResources().getString(R.string.privacy_welcome_forth_label);
        String fifth = context.getResources().getString(R.string.privacy_welcome_fifth_label);
        String sixth = context.getResources().getString(R.string.privacy_welcome_sixth_label);
        String seventh = context.getResources().getString(R.string.privacy_welcome_seventh_label);

        ClickableSpan first_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserAgreement(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan second_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyDeclare(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan third_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openChildPolicy(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan forth_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPartnerList(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };
        ClickableSpan fifth_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                closePrivacyPanel(skin);
                PrivacyMoreInfoActivity.openFromContext(context);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan sixth_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCollectedInfoList(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        ClickableSpan seventh_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openSimpleUserInfo(context, skin);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);// 设置文本颜色,就是上面添加的文本的颜色
            }
        };

        // The span variable names are shifted from the welcome dialog, but each label maps to the
        // same action: forth to the child policy, fifth to the partner list and third to the
        // more-info activity.
        clicks.add(Pair.create(first, first_click));
        clicks.add(Pair.create(second, second_click));
        clicks.add(Pair.create(forth, third_click));
        clicks.add(Pair.create(fifth, forth_click));
        clicks.add(Pair.create(third, fifth_click));
        clicks.add(Pair.create(sixth, sixth_click));
        clicks.add(Pair.create(seventh, seventh_click));

        descTextView.setText(SpanUtils.setClickSpans(descText, clicks));
        descTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        descTextView.setMovementMethod(LinkMovementMethod.getInstance());
        DeprecatedViewHelper.setBackground(contentRoot, DrawableFactory.createRoundedRect(Color.WHITE, AutoLayoutScaler.scaleWidth(15f)));
        
        ImageView iv_warm_prompt_close = (ImageView) contentRoot.findViewById(R.id.iv_warm_prompt_close);
        iv_warm_prompt_close.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(context, R.drawable.ic_diy_photo_cancel, 0xFF969CA6, 0x99969CA6));
        // Closing only dismisses and writes no agreement state.
        iv_warm_prompt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWarmPrompt();
            }
        });

        View content = contentRoot.findViewById(R.id.ll_privacy_warm_prompt_content);
        // The inner content area gets its own white rounded card with a translucent gray stroke of
        // width 2, inside the outer card set above.
        DeprecatedViewHelper.setBackground(content, DrawableFactory.createRoundedRectWithStroke(Color.WHITE, AutoLayoutScaler.scaleWidth(15f), 0x4D969CA6, 2));
        TextView tvOk = (TextView) contentRoot.findViewById(R.id.tv_privacy_warm_prompt_ok);
        applyPrimaryTextButton(tvOk);

        // Saves agreement with the same arguments applyPrivacyChoice uses for accept, but leaves
        // showTask alone and reports no store launch.
        View.OnClickListener agreeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyStateUtils.saveAgreeInputProtocol(context, true, true);
                dismissWarmPrompt();
            }
        };
        // Refusing writes nothing, unlike the welcome dialog's refuse, which saves false.
        View.OnClickListener refuseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWarmPrompt();
            }
        };

        // 底部接受和拒绝按钮
        TextView tvOk2 = (TextView) contentRoot.findViewById(R.id.tv_privacy_warm_prompt_agree);
        applyPrimaryTextButton(tvOk2);
        tvOk2.setOnClickListener(agreeListener);
        TextView tvCancel = (TextView) contentRoot.findViewById(R.id.tv_privacy_warm_prompt_refuse);
        applyOutlineTextButton(tvCancel);
        tvCancel.setOnClickListener(refuseListener);
        // tvOk and the bottom agree button share one listener, so both accept.
        tvOk.setOnClickListener(agreeListener);

        // Unlike the welcome dialog's show, this is not wrapped in try, so an exception reaches
        // the caller before true is returned.
        warmPromptDialog.show();
        return true;
    }

    /**
     * Rebuilds whichever dialog is open, which also picks the layout for the current orientation
     * again. The welcome slot wins: when it is set, the warm prompt is not refreshed in the same
     * call.
     */
    public static void refreshPrivacyDialog(Context ctx, SkinComponents skin){
        if(welcomeDialog != null){
            dismissWelcomeDialog();
            // Goes back through showPrivacyPrompt, so the state checks run again and the dialog
            // returns, if at all, after the 300 ms delay.
            PrivacyDialogs.showPrivacyPrompt(ctx, skin);
            return;
        }
        if(warmPromptDialog != null){
            dismissWarmPrompt();
            // The result is ignored, and a false result leaves no warm prompt open.
            PrivacyDialogs.showWarmPrompt(skin);
        }
    }

    /**
     * Dismisses and clears the warm prompt slot, and does nothing when it is empty.
     */
    private static void dismissWarmPrompt() {
        if(warmPromptDialog != null) {
            warmPromptDialog.dismiss();
            warmPromptDialog = null;
        }
    }

    // ==================== 隐私提示 UI 适配方法 ====================
    public static void applyPrimaryTextButton(TextView textView) {
        // Integer.MAX_VALUE read as an ARGB color is 0x7FFFFFFF, which is white at alpha 0x7F,
        // about half opacity.
        int textColor = Color.WHITE;
        int disabledTextColor = Integer.MAX_VALUE;
        textView.setTextColor(ColorBlendUtils.createPressedColorStateList(textColor, disabledTextColor));
        int radius = AutoLayoutScaler.scaleWidth(9f);
        // The second color composites 0x1A000000, black at alpha 26 of 255 (about 10%), over
        // 0xFF3399FF, which gives a slightly darker blue. The scaled int radius is cast back to
        // float.
        Drawable background = DrawableFactory.createColorSelector(0xFF3399FF, ColorUtils.compositeColors(0x1A000000, 0xFF3399FF), (float) radius);
        DeprecatedViewHelper.setBackground(textView, background);
    }

    public static void applyOutlineTextButton(TextView textView) {
        // The normal state is white with a translucent gray stroke of width 1. The checked state
        // blends 0x1A000000 with white into a light gray fill and keeps the same stroke and scaled
        // 9-unit radius.
        float radius = AutoLayoutScaler.scaleWidth(9f);
        Drawable normal = DrawableFactory.createRoundedRectWithStroke(0xFFFFFFFF, radius, 0x99969CA6, 1);
        Drawable checked = DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.blendColors(0x1A000000, 0xFFFFFFFF), radius, 0x99969CA6, 1);
        Drawable background = DrawableFactory.createCheckedSelector(normal, checked);
        DeprecatedViewHelper.setBackground(textView, background);
    }

    /**
     * Both states fill white with the same scaled 15-unit radius and stroke width 2. Only the
     * stroke color changes, from translucent gray 0x4D969CA6 to blue 0xFF0084FF when the view is
     * selected.
     */
    public static void applyGradientBackground(View anchor) {
        float radius = AutoLayoutScaler.scaleWidth(15f);
        Drawable normal = DrawableFactory.createRoundedRectWithStroke(0xFFFFFFFF, radius, 0x4D969CA6, 2);
        Drawable selected = DrawableFactory.createRoundedRectWithStroke(0xFFFFFFFF, radius, 0xFF0084FF, 2);
        Drawable bg = DrawableFactory.createSelectedStateSelector(normal, selected);
        DeprecatedViewHelper.setBackground(anchor, bg);
    }

    /**
     * Scales by height through AutoLayoutResolver, while the other helpers scale by width through
     * AutoLayoutScaler.
     */
    public static void applyRadioIconBackground(RadioButton radioButton) {
        int size = AutoLayoutResolver.scaleHeight(60f);
        int padding = AutoLayoutResolver.scaleHeight(8f);
        Drawable normal = DrawableFactory.createRoundedRectWithStroke(0xFFFFFFFF, (float) size, 0x19000000, 2);
        // Each InsetDrawable pulls its drawable in by the given pixel count on every edge: 1 for
        // the stroked shapes and the scaled 8 padding for the inner fill.
        InsetDrawable normalInset = new InsetDrawable(normal, 1);
        Drawable selectedOuter = DrawableFactory.createCircleStroke(0xFF3399FF, size, 2);
        InsetDrawable selectedOuterInset = new InsetDrawable(selectedOuter, 1);
        Drawable selectedInner = DrawableFactory.createRoundedRect(0xFF3399FF, (float) size);
        InsetDrawable selectedInnerInset = new InsetDrawable(selectedInner, padding);
        // The checked state stacks a blue ring and a solid blue fill inset by the padding, which
        // draws a dot inside the ring; the unchecked state is the white shape with a faint black
        // stroke.
        Drawable selectedLayer = new LayerDrawable(new Drawable[]{selectedOuterInset, selectedInnerInset});
        Drawable selector = DrawableFactory.createCheckedStateSelector(normalInset, selectedLayer);
        DeprecatedViewHelper.setBackground(radioButton, selector);
    }

    // ==================== 存量用户提示弹窗 ====================
    private static void showOldUserWarmPrompt(final Context context, final SkinComponents skin) {
        dismissWelcomeDialog();

        LayoutInflater inflater = LayoutInflater.from(context);

        IBinder iBinder = null;
        if(skin.getAnimator().getKeyboardView() != null) {
            iBinder = skin.getAnimator().getKeyboardView().getWindowToken();
        }
        if (iBinder == null) {
            return;
        }

        welcomeDialog = new CustomServiceDialog(context, iBinder);
        welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.dialog_old_user_warm_prompt, null, false);

        welcomeDialog.setContentView(contentView);
        welcomeDialog.setCanceledOnTouchOutside(false);
        welcomeDialog.setCancelable(false);

        View contentRoot = contentView.findViewById(R.id.fl_privacy_warm_prompt_dialog);
        AutoLayoutScaler.applyScale(contentRoot);
        DeprecatedViewHelper.setBackground(contentRoot, DrawableFactory.createRoundedRect(Color.WHITE, AutoLayoutScaler.scaleWidth(15f)));

        TextView descTextView = (TextView) contentView.findViewById(R.id.tv_old_user_warm_prompt_desc);
        String descText = context.getResources().getString(R.string.old_user_warm_prompt_desc);

        List<Pair<String, ClickableSpan>> clicks = new ArrayList<>();

        // "设置"点击
        String settings = context.getResources().getString(R.string.old_user_warm_prompt_set);
        ClickableSpan settings_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens settings through the router with NEW_TASK, which starting from a
                // non-activity context requires, and CLEAR_TOP, which drops activities above an
                // existing SettingsActivity in its task.
                RouterBus.getInstance()
                        .build("app://SettingsActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation(context);
                dismissWelcomeDialog();
                showTask = null;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0084FF);
            }
        };
        clicks.add(Pair.create(settings, settings_click));

        descTextView.setText(SpanUtils.setClickSpans(descText, clicks));
        descTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        descTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView iv_warm_prompt_close = (ImageView) contentRoot.findViewById(R.id.iv_warm_prompt_close);
        iv_warm_prompt_close.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(context, R.drawable.ic_diy_photo_cancel, 0xFF969CA6, 0x99969CA6));
        iv_warm_prompt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWelcomeDialog();
                showTask = null;
            }
        });

        TextView tvOk = (TextView) contentView.findViewById(R.id.tv_privacy_warm_prompt_ok);
        applyPrimaryTextButton(tvOk);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWelcomeDialog();
                showTask = null;
            }
        });

        try {
            welcomeDialog.show();
            // Reached only if show returns without throwing, so a failed show leaves this flag
            // unwritten.
            PrivacyStateUtils.saveOldUserUpgrade(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
