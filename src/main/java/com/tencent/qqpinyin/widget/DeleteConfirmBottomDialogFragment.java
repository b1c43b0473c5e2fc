/*
 * Shows a confirmation sheet pinned to the bottom of the screen at full width, with a delete-all
 * button and a cancel button. The host activity must implement OnDeleteConfirmListener, which
 * onAttach casts and stores. Tapping delete-all calls its confirmDelete and then dismisses; cancel
 * or a touch outside only closes the sheet. Bottom gravity and full width are set when the dialog
 * is built and again in onStart.
 */
package com.tencent.qqpinyin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.common.view.ViewUtils;

public class DeleteConfirmBottomDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private OnDeleteConfirmListener mReloadDataListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException as soon as the fragment attaches to an activity that
        // does not implement OnDeleteConfirmListener.
        mReloadDataListener = (OnDeleteConfirmListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass dialog is discarded. The returned dialog is built with the
        // NormalBottomDialog style, so the theme set in onCreate does not apply to this window.
        super.onCreateDialog(savedInstanceState);
        final Dialog dialog = new Dialog(getActivity(), R.style.NormalBottomDialog);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied once the dialog starts, after the view from onCreateView has become its
        // content, so the sheet still spans the width and sits at the bottom.
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_phrase_bottom, container, false);
        AutoLayoutScaler.applyScale(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView deleteAll = $(view, R.id.tv_delete_all);
        // Both buttons get a pressed selector: plain white at rest, translucent black (alpha 0x1a)
        // while pressed.
        ViewUtils.setBackground(deleteAll,
                DrawableFactory.createPressedSelector(new ColorDrawable(Color.WHITE),
                new ColorDrawable(0x1a000000)));
        deleteAll.setOnClickListener(this);
        TextView deleteCancel = $(view, R.id.tv_delete_cancel);
        ViewUtils.setBackground(deleteCancel,
                DrawableFactory.createPressedSelector(new ColorDrawable(Color.WHITE),
                new ColorDrawable(0x1a000000)));
        deleteCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener is notified before dismiss. Clicks from any other view id are ignored.
        if (id == R.id.tv_delete_all) {
            mReloadDataListener.confirmDelete();
            dismiss();
        } else if (id == R.id.tv_delete_cancel) {
            dismiss();
        }
    }

}
