/*
 * Touch listener for the toolbar that swallows touches while floating mode is on, and otherwise
 * hides popupView on down or move and calls access$4100 on up or cancel.
 */
package com.tencent.qqpinyin.client;

import android.view.MotionEvent;
import android.view.View;

final class ToolbarViewNew$4
  implements View.OnTouchListener
{

    final ToolbarViewNew toolbar;

    ToolbarViewNew$4(ToolbarViewNew toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // False leaves the event unconsumed, so the touched view still runs its own touch
        // handling.
        boolean result = false;
        try {
            if(FloatingKeyboardController.isFloatingEnabled()) {
                // True consumes the event, so no toolbar action runs.
                return true;
            } else if(ToolbarViewNew.access$4000(this.toolbar)){
                return result;
            }
        } catch (Exception e ) {
            // If a check throws, the event passes through untouched.
            return result;
        }
        int action = motionEvent.getAction();
        switch(action) {
            default:
                break;
            // MotionEvent codes: 1 is up, 3 is cancel, 0 is down and 2 is move.
            case 1:
            case 3:
                ToolbarViewNew.access$4100(this.toolbar);
                break;
            case 0:
            case 2:
                this.toolbar.popupView.setVisibility(View.GONE);
                break;
        }
        return result;
    }
}
