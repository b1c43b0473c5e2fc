package com.tencent.qqpinyin.skinstore.fragment.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.util.ToastUtil;

/**
 * Base of the skin store's pages: the same view lookup and toast helpers as the store's base
 * activities, on a support fragment.
 */
public class BaseFragment extends Fragment {

    private Toast mToast;

    /**
     * Unchecked cast, so a wrong T throws ClassCastException at the assignment. A missing id gives
     * null.
     */
    protected <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void showToast(CharSequence message) {
        Context context = getContext();
        // A detached fragment has no context to show a toast in.
        if (context == null) {
            return;
        }
        // A new toast replaces the one on screen instead of queueing behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(context.getApplicationContext(), String.valueOf(message), Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToast(int resId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
