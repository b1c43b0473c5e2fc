/*
 * Shows a full-width dialog pinned to the bottom of the screen with a log-out button and a cancel
 * button. Confirming sends a pingback event and asks the parent fragment to switch to the
 * community web page and reset its top view. It then logs out through the remote service proxy,
 * shows a tip and closes the dialog. Cancel only closes the dialog. Both buttons are white and
 * take a translucent dark tint while pressed.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

/**
 * 首页登出对话框
 */
public class HomeLogoutDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    // 父Fragment
    private HomeFragmentCallback parentListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The dialog must be shown as a child of a fragment that implements HomeFragmentCallback,
        // or this cast throws. With no parent fragment the field is null, and onClick skips the
        // parent calls.
        parentListener = (HomeFragmentCallback) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by the superclass is discarded and replaced by one using the
        // NormalBottomDialog style.
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.NormalBottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the bottom gravity and full width from onCreateDialog each time the fragment
        // starts, when the dialog is being shown.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_logout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView logoutTV = $(view, R.id.tv_mine_logout);
        // Normal state is opaque white; the pressed state is black at alpha 0x1A (about 10%).
        ViewUtils.setBackground(logoutTV, DrawableFactory.createPressedSelector(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0x1A000000)));
        AutoLayoutScaler.applyScale(logoutTV);
        AutoLayoutScaler.applyScale($(view,R.id.v_mine_center_blank));
        logoutTV.setOnClickListener(this);

        TextView cancelTV = $(view, R.id.tv_mine_cancel);
        AutoLayoutScaler.applyScale(cancelTV);
        ViewUtils.setBackground(cancelTV, DrawableFactory.createPressedSelector(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0x1A000000)));
        cancelTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_mine_logout) {
            CClassPingbackLogger.getInstance(mContext).log("c197");
            // A null parent only skips the page switch and header reset; logout, the tip and
            // dismissal still happen.
            if(null != parentListener) {
                parentListener.gotoCommunityWebFragment();
                parentListener.resetMineTopView();
            }
            // Runs after the parent has switched pages, so the logout is not conditional on having
            // a parent.
            RemoteServiceProxy.getInstance(mContext).logout();
            showToast(R.string.mine_logout_tips);
            dismiss();
        } else if (id == R.id.tv_mine_cancel) {
            dismiss();
        }
    }
}
