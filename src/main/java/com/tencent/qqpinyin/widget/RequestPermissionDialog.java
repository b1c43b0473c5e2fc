package com.tencent.qqpinyin.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

/**
 * Explains why the app needs a permission before the system asks for it. The explanation is shown
 * by {@link #showWarningDialog()}; its right button asks the system for the permissions with the
 * given request code, its left one (shown on request) closes it. After the activity receives the
 * answer it calls {@link #popupPermissiontoast(boolean, int)}, which tells a denial in a toast and,
 * when the system will not ask again, offers the app's settings page.
 */
public class RequestPermissionDialog {

    private final Activity mActivity;
    private final String[] mPermissions;
    private final int mRequestCode;
    private final String mTitle;
    private final String mContent;

    private QPermissionDialog mDialog;
    private boolean mRequesting;
    private boolean mRequestAgain;
    private boolean mLeftVisible;

    public RequestPermissionDialog(Activity activity, String permission, int requestCode, int titleRes, int contentRes) {
        this(activity, new String[]{permission}, requestCode,
                titleRes == 0 ? null : activity.getString(titleRes),
                contentRes == 0 ? null : activity.getString(contentRes));
    }

    public RequestPermissionDialog(Activity activity, String[] permissions, int requestCode, String title, String content) {
        mActivity = activity;
        mPermissions = permissions;
        mRequestCode = requestCode;
        mTitle = title;
        mContent = content;
    }

    /** Shows the explanation; its button then asks the system for the permissions. */
    public void showWarningDialog() {
        // While the system's own prompt is up, the explanation is not shown over it.
        if (mActivity.isFinishing() || mRequesting) {
            return;
        }
        closePermissionDialog();
        mDialog = new QPermissionDialog(mActivity);
        if (mTitle != null) {
            mDialog.setTitle(mTitle);
        }
        if (mContent != null) {
            mDialog.setContentText(mContent);
        }
        if (mLeftVisible) {
            mDialog.setButtonLeftVisible();
        } else {
            mDialog.setButtonLeftInVisible();
        }
        mDialog.setOnClickButtonRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePermissionDialog();
                setRequesting(true);
                ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
            }
        });
        mDialog.setOnClickButtonLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePermissionDialog();
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialog = null;
            }
        });
        mDialog.show();
    }

    /** Shows the left (cancel) button, now or when the dialog is next shown. */
    public void setButtonLeftVisible() {
        mLeftVisible = true;
        if (mDialog != null) {
            mDialog.setButtonLeftVisible();
        }
    }

    /**
     * After the system's answer: a denial is told with the message; when the system will no longer
     * ask (and no second request is planned) the app's settings page is opened instead.
     */
    public void popupPermissiontoast(boolean denied, int messageRes) {
        setRequesting(false);
        closePermissionDialog();
        if (!denied) {
            return;
        }
        if (messageRes != 0) {
            Toast.makeText(mActivity.getApplicationContext(), messageRes, Toast.LENGTH_SHORT).show();
        }
        if (!mRequestAgain && !canAskAgain()) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mActivity.startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean canAskAgain() {
        for (String permission : mPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    public void closePermissionDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    public boolean isPermissionDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /** Whether the system's permission prompt is up, waiting for the answer. */
    public void setRequesting(boolean requesting) {
        mRequesting = requesting;
    }

    /** Marks that the permissions will be asked for once more after this denial. */
    public void setRequestAgain(boolean requestAgain) {
        mRequestAgain = requestAgain;
    }
}
