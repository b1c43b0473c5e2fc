/*
 * PermissionHandler that forwards both request paths unchanged to an OrientationStrategy built
 * from the same rationale and permission text.
 */
package com.evrovan.bu.permission.dialog2;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.action.ActionListener;

public class DelegatingStrategy extends PermissionHandler {

    /**
     * Created in the constructor and never replaced, so every call goes to OrientationStrategy.
     */
    private PermissionHandler delegate;

    public DelegatingStrategy(String rationale, String permission) {
        this.rationale = rationale;
        this.permission = permission;
        // Reads the fields after they are set above, so the delegate gets the same text.
        delegate = new OrientationStrategy(this.rationale, this.permission);
    }

    @Override
    public void requestFromActivity(Activity activity, ActionListener listener) {
        delegate.requestFromActivity(activity, listener);
    }

    @Override
    public void requestFromWindow(Context context, IBinder windowToken, ActionListener listener) {
        delegate.requestFromWindow(context, windowToken, listener);
    }


}
