package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * Toasts for the whole app. The static methods make or show a toast from a context; an instance,
 * got for a keyboard host (a {@link SkinComponents} or any other host object, null included),
 * shows its toasts through the host's context, and each new one replaces the one before it.
 */
public class ToastUtil {

    private static Toast sCurrentToast;

    private final Context mContext;

    private ToastUtil(Object host) {
        Context context = null;
        if (host instanceof SkinComponents) {
            context = ((SkinComponents) host).getContext();
        } else if (host instanceof Context) {
            context = (Context) host;
        }
        if (context == null) {
            context = QQPYInputMethodApplication.getApplictionContext();
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ToastUtil getInstance(Object host) {
        return new ToastUtil(host);
    }

    /** Shows the text, replacing the toast shown before. Empty text shows nothing. */
    public void show(CharSequence text, int duration) {
        if (text == null || text.toString().trim().length() == 0) {
            return;
        }
        cancelCurrent();
        sCurrentToast = Toast.makeText(mContext, text, toDuration(duration));
        sCurrentToast.show();
    }

    /** Shows the last toast again, if there is one. */
    public void show() {
        if (sCurrentToast != null) {
            sCurrentToast.show();
        }
    }

    /** Shows the text in the middle of the screen, above a floating keyboard. */
    public void showFloating(CharSequence text, int duration) {
        showAt(text, Gravity.CENTER, 0, 0, duration);
    }

    /** Shows the text at the bottom, moved x pixels sideways and y pixels up. */
    public void showAt(CharSequence text, int x, int y) {
        showAt(text, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y, Toast.LENGTH_SHORT);
    }

    private void showAt(CharSequence text, int gravity, int x, int y, int duration) {
        if (text == null || text.toString().trim().length() == 0) {
            return;
        }
        cancelCurrent();
        sCurrentToast = Toast.makeText(mContext, text, toDuration(duration));
        sCurrentToast.setGravity(gravity, x, y);
        sCurrentToast.show();
    }

    public static void cancelCurrent() {
        if (sCurrentToast != null) {
            sCurrentToast.cancel();
            sCurrentToast = null;
        }
    }

    // ---- static forms ----

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(appContext(context), text, toDuration(duration));
    }

    public static Toast makeText(Context context, int resId, int duration) {
        Context app = appContext(context);
        return Toast.makeText(app, app.getString(resId), toDuration(duration));
    }

    /**
     * A toast with a custom look: a layout resource is inflated and its first text view shows the
     * text; a drawable resource is shown as an icon beside the text.
     */
    public static Toast makeToast(Context context, CharSequence text, int duration, int resId) {
        Context app = appContext(context);
        String type;
        try {
            type = app.getResources().getResourceTypeName(resId);
        } catch (Resources.NotFoundException e) {
            return makeText(context, text, duration);
        }
        if ("layout".equals(type)) {
            return makeLayoutToast(context, text, duration, resId);
        }
        Toast toast = makeText(context, text, duration);
        View view = toast.getView();
        TextView message = view == null ? null : findTextView(view);
        if (message != null) {
            message.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            message.setCompoundDrawablePadding((int) (8 * app.getResources().getDisplayMetrics().density));
        } else {
            TextView label = new TextView(app);
            label.setText(text);
            label.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            label.setCompoundDrawablePadding((int) (8 * app.getResources().getDisplayMetrics().density));
            toast.setView(label);
        }
        return toast;
    }

    public static Toast makeLayoutToast(Context context, CharSequence text, int duration, int layoutRes) {
        Context app = appContext(context);
        View view = LayoutInflater.from(app).inflate(layoutRes, null);
        TextView message = findTextView(view);
        if (message != null) {
            message.setText(text);
        }
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setDuration(toDuration(duration));
        return toast;
    }

    /** Makes and shows a toast, and returns it. */
    public static Toast showToast(Context context, CharSequence text, int duration) {
        Toast toast = makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static Toast showToast(Context context, int resId, int duration) {
        Toast toast = makeText(context, resId, duration);
        toast.show();
        return toast;
    }

    private static Context appContext(Context context) {
        if (context == null) {
            return QQPYInputMethodApplication.getApplictionContext();
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /** Durations other than LENGTH_LONG (1) are shown short, as Toast itself does. */
    private static int toDuration(int duration) {
        return duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
