/*
 * LinearLayout that takes the Back key before the input method sees it and passes a completed Back
 * press to an attached Activity's onBackPressed.
 */
package com.tencent.qqpinyin.custom_skin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class HaveATryLayout extends LinearLayout {

    public HaveATryLayout(Context context) {
        super(context , null);
    }

    public HaveATryLayout(Context context , AttributeSet attrs) {
        super(context, attrs);
    }
    
    private Activity mActivity;

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
    	// With no Activity attached, or for any key other than Back, the event goes through normal
    	// pre-IME dispatch.
    	if (mActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Tracking starts only on the first, non-repeating DOWN. Repeated DOWN events fall
                // through to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Returning true consumes the DOWN here, so the input method never receives
                    // it.
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    // Runs only for an UP that was tracked and not cancelled, so a cancelled press
                    // does not trigger back.
                    mActivity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

}
