/*
 * A dialog pinned to the bottom of the screen at full width, offering five creation entries and a
 * close button. Tapping an entry plays a short scale pulse. When the pulse ends, and only if the
 * dialog is still showing, the matching screen is opened through RouterBus or an explicit intent,
 * a pingback code is usually logged, and the dialog is dismissed. The close icon has no click
 * listener at first. Half a second after the view is built it rotates to 45 degrees while fading
 * in, and only then gets its listener. Tapping it afterwards plays the reverse animation and
 * dismisses the dialog. Login, phone binding and blacklist checks are either added to the route as
 * interceptors or, for some entries, checked directly through RemoteServiceProxy.
 */
package com.tencent.qqpinyin.home.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.module.PostManager;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.widge.GradientCircleDrawable;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ToastUtil;

public class HomeBottomDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Gets its click listener only when the intro animation ends, so a tap before then does
     * nothing.
     */
    private ImageView closeIcon;
    private ImageView voiceIcon;
    private ImageView imageTextIcon;
    private ImageView diySkinIcon;
    private ImageView quickPhraseIcon;
    private ImageView shareSkinIcon;

    private HomeListener actionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement HomeListener, or this cast throws when the fragment
        // attaches.
        actionListener = (HomeListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog from super is discarded; the returned one uses the BottomDialog style.
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        // 弹窗贴底，宽度充满屏幕
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pinning the window to the bottom at full width makes it behave as a bottom sheet.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // 设置是否可取消
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_bottom_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View iconContainer = $(view, R.id.fl_home_bottom_container);
        AutoLayoutScaler.applyScale(iconContainer);
        // As with the strip in the creative tabs, only the first four of the eight radius values
        // are non-zero.
        float corners = AutoLayoutScaler.scaleWidth(30);
        ViewUtils.setBackground(iconContainer, DrawableFactory.createRoundedRectRadii(
                Color.WHITE, new float[]{corners, corners, corners, corners, 0, 0, 0, 0}));

        closeIcon = (ImageView) $(view, R.id.iv_home_close_icon);
        voiceIcon = (ImageView) $(view, R.id.iv_home_voice_icon);
        imageTextIcon = (ImageView) $(view, R.id.iv_home_img_txt_icon);
        diySkinIcon = (ImageView) $(view, R.id.iv_home_diy_skin_icon);
        quickPhraseIcon = (ImageView) $(view, R.id.iv_home_quick_phrase_icon);
        shareSkinIcon = (ImageView) $(view, R.id.iv_home_share_skin_icon);

        // The close icon is deliberately left out here; animateCloseReopen wires it up later.
        voiceIcon.setOnClickListener(this);
        imageTextIcon.setOnClickListener(this);
        diySkinIcon.setOnClickListener(this);
        quickPhraseIcon.setOnClickListener(this);
        shareSkinIcon.setOnClickListener(this);

        int[] colors = {0x0, 0x0};
        int size = AutoLayoutScaler.scaleWidth(144);

        GradientCircleDrawable drawable = new GradientCircleDrawable(colors, 0xFF969CA6, size);
        closeIcon.setImageDrawable(drawable);

        // The intro animation starts 500 ms after the view is created.
        closeIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCloseReopen(closeIcon);
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the full-width, bottom layout again each time the dialog starts, not only when
        // it is first built.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close id only matches after the intro has attached the listener; the five entry ids
        // run the pulse before acting.
        if (id == R.id.iv_home_close_icon) {
            animateCloseAndDismiss(closeIcon);
        } else if (id == R.id.iv_home_voice_icon) {
            animateIconClick(voiceIcon, id);
        } else if (id == R.id.iv_home_img_txt_icon) {
            animateIconClick(imageTextIcon, id);
        } else if (id == R.id.iv_home_diy_skin_icon) {
            animateIconClick(diySkinIcon, id);
        } else if (id == R.id.iv_home_quick_phrase_icon) {
            animateIconClick(quickPhraseIcon, id);
        } else if (id == R.id.iv_home_share_skin_icon) {
            animateIconClick(shareSkinIcon, id);
        }
    }

    /**
     * Scale runs 1 → 1.15 → 1 → 0.85 → 1 over 300 ms, which is four evenly spaced 75 ms segments,
     * on both axes together. The id passed in selects the action that runs when the pulse ends.
     */
    private void animateIconClick(View view, final int id) {
        AnimatorSet animatorSet = new AnimatorSet();
        float[] values = {1, 1.15f, 1, 0.85f, 1};
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, values),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, values)
        );
        animatorSet.setDuration(300);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The action runs only after the pulse ends, and only while the sheet still shows:
                // a tap outside or an earlier entry may have closed it meanwhile. Dismissal allows
                // state loss because the end can arrive after the host has saved its state.
                if (getDialog() == null || !getDialog().isShowing()) {
                    return;
                }
                // Each branch opens its target first and then dismisses, so the navigation call is
                // made while the dialog still has its context.
                if (id == R.id.iv_home_voice_icon) {
                    openVoiceEditor();
                    dismissAllowingStateLoss();
                } else if (id == R.id.iv_home_img_txt_icon) {
                    openImageTextEditor();
                    dismissAllowingStateLoss();
                } else if (id == R.id.iv_home_diy_skin_icon) {
                    openDiySkinEditor();
                    dismissAllowingStateLoss();
                } else if (id == R.id.iv_home_quick_phrase_icon) {
                    openQuickPhraseEditor();
                    dismissAllowingStateLoss();
                } else if (id == R.id.iv_home_share_skin_icon) {
                    shareSkin();
                    dismissAllowingStateLoss();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * If the user is logged in with a bound phone, a PostManager success result shows its message
     * as a long toast and the editor is not opened. Otherwise the skin editor opens and c275 is
     * logged. A user who is not logged in, or has no bound phone, gets a route with no target and
     * only the login and bind-phone interceptors.
     */
    private void shareSkin() {
        if (RemoteServiceProxy.getInstance(getContext()).isLogin()
                && RemoteServiceProxy.getInstance(getContext()).isBindPhone()) {
            // 创作限制
            if (PostManager.getInstance().isSuccess()) {
                ToastUtil.makeText(getContext(), PostManager.getInstance().getMessage(), Toast.LENGTH_LONG).show();
            } else {
                RouterBus.getInstance()
                        .build("home://EditorActivity")
                        .with("skin", true)
                        .navigation(getContext());
                CClassPingbackLogger.getInstance(getContext()).log("c275");
            }
        } else {
            RouterBus.getInstance()
                    .build(null)
                    .addInterceptor("/interceptor/LoginInterceptor")
                    .addInterceptor("/interceptor/BindPhoneInterceptor")
                    .navigation(getContext());
        }
    }

    /**
     * Passes through login, bind-phone and blacklist interceptors, and sets the "voice" flag so
     * the editor opens in voice mode. c224 is logged right after navigation returns, whatever the
     * interceptors decide.
     */
    private void openVoiceEditor() {
        RouterBus.getInstance()
                .build("home://EditorActivity")
                .addInterceptor("/interceptor/LoginInterceptor")
                .addInterceptor("/interceptor/BindPhoneInterceptor")
                .addInterceptor("/interceptor/blacklist")
                .with("voice", true)
                .navigation(getContext());
        CClassPingbackLogger.getInstance(getContext()).log("c224");
    }

    /**
     * Same interceptor chain and editor as the voice entry, but without any extra flag; c225 is
     * logged the same way.
     */
    private void openImageTextEditor() {
        RouterBus.getInstance()
                .build("home://EditorActivity")
                .addInterceptor("/interceptor/LoginInterceptor")
                .addInterceptor("/interceptor/BindPhoneInterceptor")
                .addInterceptor("/interceptor/blacklist")
                .navigation(getContext());
        CClassPingbackLogger.getInstance(getContext()).log("c225");
    }

    /**
     * Login is checked directly here, and there is no phone-binding step. A user who is not logged
     * in gets only the login interceptor, with the activity as context. A logged-in user gets an
     * explicit CLEAR_TOP intent to the skin DIY activity with is_diy true and category and from
     * both 0. c226 is logged only on this path.
     */
    private void openDiySkinEditor() {
        boolean loginState = RemoteServiceProxy.getInstance(getContext()).isLogin();
        if (!loginState) {
            RouterBus.getInstance()
                    .build(null)
                    .addInterceptor("/interceptor/LoginInterceptor")
                    .navigation(getActivity());
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_diy", true);
            intent.putExtra("category", 0);
            intent.putExtra("from", 0);
            intent.setClassName(getContext(), "com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity");
            startActivity(intent);
            CClassPingbackLogger.getInstance(getContext()).log("c226");
        }
    }

    /**
     * Only the login and blacklist interceptors run here, with no phone-binding check.
     */
    private void openQuickPhraseEditor() {
        RouterBus.getInstance()
                .build("quickphrase://DIYThemeActivity")
                .addInterceptor("/interceptor/LoginInterceptor")
                .addInterceptor("/interceptor/blacklist")
                .navigation(getContext());
        CClassPingbackLogger.getInstance(getContext()).log("c227");
    }

    /**
     * Plays the intro in reverse over 300 ms: rotation goes 45 → 0 while alpha goes 1 → 0.
     * Dismissal waits for the animation to end.
     */
    private void animateCloseAndDismiss(View v) {
        final AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ROTATION, 45, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(
                animator,
                ObjectAnimator.ofFloat(v, View.ALPHA, 1, 0)
        );
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismissAllowingStateLoss();
            }
        });
        animatorSet.start();
    }

    /**
     * Rotation goes 0 → 45 with acceleration and deceleration, while alpha goes 0.5 → 1. Attaching
     * the click listener only at the end stops a close tap from starting during this intro.
     */
    private void animateCloseReopen(View v) {
        final AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ROTATION, 0, 45);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(
                animator,
                ObjectAnimator.ofFloat(v, View.ALPHA, 0.5f, 1)
        );
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                closeIcon.setOnClickListener(HomeBottomDialogFragment.this);
            }
        });
        animatorSet.start();
    }
}
