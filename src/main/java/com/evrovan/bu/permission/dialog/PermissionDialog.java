/*
 * Builds a two-button permission prompt from a layout, fills in an optional title and body, and
 * reports the user's choice through a ButtonListener. The right button calls onGrant and the left
 * calls onCancel. Any other dismissal (back key or touch outside, since the dialog is cancelable)
 * also ends in onCancel through the overridden dismiss, and the clicked flag keeps a button press
 * from being reported twice. The token constructor attaches the window to a caller-supplied token.
 * Static recycle helpers walk a view tree and detach listeners, drawables and adapters, and reshow
 * applies them to this dialog's root view.
 */
package com.evrovan.bu.permission.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

/**
 * 权限提示框
 */

public class PermissionDialog extends PermissionBaseDialog {

    private String title;
    private String content;
    private TextView titleView;
    private TextView contentView;
    private ButtonListener listener;
    private View rootView;
    private Button rightButton;
    /**
     * Set by either button before it dismisses, so the overridden dismiss knows the listener was
     * already told and skips its own onCancel.
     */
    private boolean clicked = false;


    public PermissionDialog(Activity activity, String title,String content) {
        super(activity, R.style.PermissionDialogStyle);
        setup(activity, title,content);
    }

    /**
     * When token is non-null the window is retyped and attached before setup, so the layout params
     * are in place before the dialog can be shown.
     */
    public PermissionDialog(Context context, IBinder token, String title, String content) {
        super(context, R.style.PermissionDialogStyle);
        if (token != null){
            attachToToken(token);
        }
        setup(context, title,content);
    }

    private void setup(Context context, String title,String content) {
        // The no-title feature has to be requested before setContentView in inflateView, which is
        // why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.content = content;
        this.title = title;
        // The shared manager is emptied before this dialog is registered, so each new dialog is
        // added to a cleared manager.
        PermissionDialogManager.getInstance().clear();
        PermissionDialogManager.getInstance().add(this);
        inflateView(context);
    }

    private void inflateView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.permission_requeset_dialog,
                null);
        this.setContentView(rootView);
        this.setCancelable(true);
        contentView =rootView.findViewById(R.id.permission_tv_content);
        titleView = rootView.findViewById(R.id.tv_title);
        // A null or empty title or content leaves whatever text the layout itself defines.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        rightButton = rootView.findViewById(R.id.permission_btn_right);
        if (!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }

        rootView.findViewById(R.id.permission_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // clicked must be set before the listener call and dismiss; otherwise dismiss
                    // would see false and call onCancel a second time.
                    clicked = true;
                    if (listener != null){
                        listener.onCancel();
                    }
                    PermissionDialog.this.dismiss();
            }
        });

        rootView.findViewById(R.id.permission_btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering as the left button: without clicked set first, onGrant would be
                // followed by an onCancel from dismiss.
                clicked = true;
                if (listener != null){
                    listener.onGrant();
                }
                PermissionDialog.this.dismiss();
            }
        });
    }

    public void attachToToken(IBinder token) {
        // Called from the constructor before show, so the window is added with this token and the
        // attached-dialog type.
        Window window = PermissionDialog.this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = token;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void dismiss() {
        // Any exception from dismissing or from the listener's onCancel is swallowed. When no
        // button was pressed (back key, outside touch, or an external dismiss call), the listener
        // still receives onCancel here, after the window is gone.
        try {
            super.dismiss();
            if(!clicked){
                if (listener != null){
                    listener.onCancel();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void reshow() {
        // Does not call show: it dismisses a visible dialog, which fires onCancel unless a button
        // was pressed, and then strips the root view tree.
        if (isShowing()) {
            dismiss();
        }

        recycleView(getRootView());
    }

    /**
     * Depth-first teardown. Each view drops its listeners, drawing cache and background, then any
     * type-specific resources, and then its children are recycled before the group is emptied. A
     * null view returns at once.
     */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }

        clearClickListeners(view);
        view.destroyDrawingCache();

        if (view.getBackground() != null) {
            // Clearing the drawable's callback stops it from holding a reference back to the view.
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }

        if (view instanceof ImageView) {
            recycleImageView((ImageView) view);
        }

        if (view instanceof WebView) {
            WebView web = (WebView) view;
            web.stopLoading();
            web.destroy();
        }

        if (view instanceof ImageButton) {
            recycleImageButton((ImageButton) view);
        }

        if (view instanceof ListView) {
            recycleListView((ListView) view);
        }

        // Children are visited before removeAllViews because after removal getChildAt can no
        // longer reach them. A failure while removing is swallowed.
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = ((ViewGroup) view).getChildAt(i);
                recycleView(child);
            }
            try {
                ((ViewGroup) view).removeAllViews();
            }catch (Throwable th){
            }
        }
    }

    private static void recycleImageView(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            // Detaches the drawable from the view before the image is cleared.
            drawable.setCallback(null);
        }

        view.setImageDrawable(null);
        view.setImageBitmap(null);
    }

    private static void clearClickListeners(View view) {
        // Nulls the listeners set through View setters, so the view stops holding handlers such as
        // the anonymous button listeners, which reference the dialog. Any Throwable is swallowed.
        try {
            view.setOnClickListener(null);
            view.setOnCreateContextMenuListener(null);
            view.setOnFocusChangeListener(null);
            view.setOnKeyListener(null);
            view.setOnLongClickListener(null);
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }catch (Throwable th){
        }
    }

    private static void recycleImageButton(ImageButton view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }

        view.setImageDrawable(null);
        view.setImageBitmap(null);
    }

    private static void recycleListView(ListView listView) {
        try{
            // Drops the adapter and list listeners. Errors are swallowed.
            listView.setAdapter(null);
            listView.setOnScrollListener(null);
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
            listView.setOnItemSelectedListener(null);
        }catch (Throwable th){
        }

    }

    private View getRootView(){
        return rootView;
    }

    public void setListener(ButtonListener listener){
        this.listener = listener;
    }

    /**
     * onGrant is called for the right button. onCancel is called for the left button or for any
     * dismissal without a button press.
     */
    public interface ButtonListener{
        void onCancel();
        void onGrant();
    }

}
