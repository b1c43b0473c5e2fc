/*
 * Bottom sheet dialog with two rows, delete-all and cancel, that reports delete-all to the hosting
 * activity. The host must implement QuickPhraseActionListener, since onAttach casts the activity
 * to it. The window is set to bottom gravity and full width when the dialog is created and again
 * in onStart. Delete-all calls onDeleteAll and then dismisses, cancel only dismisses, and a touch
 * outside the sheet cancels it.
 */
package com.tencent.qqpinyin.quickphrase;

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
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.util.ColorStateUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class QuickPhraseBottomDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private QuickPhraseActionListener listener;
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the interface makes this cast throw
        // ClassCastException on attach.
        listener = (QuickPhraseActionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	super.onCreateDialog(savedInstanceState);
        // The returned dialog is a new one with the NormalBottomDialog style, not the one the
        // superclass call builds.
        Dialog dialog = new Dialog(getActivity(), R.style.NormalBottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Sets the same gravity and width again once the dialog starts.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_phrase_bottom, container, false);
        AutoLayoutResolver.applyScaled(view);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView viewById = (TextView) $(view, R.id.tv_delete_all);
        // Each row gets a state selector built from white and a translucent black with alpha 0x1A,
        // about 10 percent.
        ViewUtils.setBackground(viewById,  ColorStateUtils.createSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(0x1A000000)));
        viewById.setOnClickListener(this);
        viewById = (TextView) $(view, R.id.tv_delete_cancel);
        ViewUtils.setBackground(viewById,  ColorStateUtils.createSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(0x1A000000)));
        viewById.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_delete_all) {
            // The listener is called before dismiss, while the fragment is still attached to the
            // host.
            listener.onDeleteAll();
            dismiss();
        }else if(id == R.id.tv_delete_cancel) {
            dismiss();
        }
    }

}
