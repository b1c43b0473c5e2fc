package com.tencent.qqpinyin.skinstore.fragment.base;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.util.ToastUtil;

/**
 * Base of the skin store's dialogs: keeps the host context in mContext from attach on, with the
 * view lookup and toast helpers of the store's other bases.
 */
public class BaseDialogFragment extends DialogFragment {

    protected Context mContext;
    private Toast mToast;

    @Override
    public void onAttach(Context context) {
        // Set before super, which calls the deprecated onAttach(Activity) that subclasses override.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Unchecked cast, so a wrong T throws ClassCastException at the assignment. A missing id gives
     * null.
     */
    protected <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void showToast(CharSequence message) {
        if (mContext == null) {
            return;
        }
        // A new toast replaces the one on screen instead of queueing behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(mContext.getApplicationContext(), String.valueOf(message), Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToast(int resId) {
        if (mContext == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(mContext.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
