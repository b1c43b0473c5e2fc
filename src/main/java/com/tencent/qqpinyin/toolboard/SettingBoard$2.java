/*
 * Gives setting items a pressed look by hand when not in set-to-top mode: a press fills the item
 * with the font colour and recolours its two labels, and release, cancel or dragging off the item
 * restores them.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class SettingBoard$2 implements View.OnTouchListener {
    final SettingBoard this$0;

    SettingBoard$2(SettingBoard settingboard) {
        this.this$0 = settingboard;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (!this.this$0.sIsToSet) {
            TextView icon = (TextView) v.findViewById(2131624257);
            TextView text = (TextView) v.findViewById(2131624258);
            int fontColor = this.this$0.getFontColor();
            switch (event.getAction()) {
                // ACTION_DOWN: the bordered colourful skin colours the labels with the key
                // background colour; any other skin uses the skin background colour.
                case 0:
                    if (this.this$0.isColorfulSkinBorder()) {
                        icon.setTextColor(this.this$0.getKeyBackgroundColor());
                        text.setTextColor(this.this$0.getKeyBackgroundColor());
                    } else {
                        icon.setTextColor(this.this$0.getSkinBackgroundColor());
                        text.setTextColor(this.this$0.getSkinBackgroundColor());
                    }
                    v.setBackgroundColor(fontColor);
                    break;
                case 1:
                case 3:
                    icon.setTextColor(this.this$0.getFontColor());
                    text.setTextColor(this.this$0.getFontColor());
                    v.setBackgroundColor(0);
                    break;
                case 2:
                    // ACTION_MOVE compares raw screen coordinates with the item's on-screen
                    // rectangle, so sliding off the item drops the pressed look before release.
                    if (!this.this$0.inViewInBounds(v, (int) event.getRawX(), (int) event.getRawY())) {
                        icon.setTextColor(this.this$0.getFontColor());
                        text.setTextColor(this.this$0.getFontColor());
                        v.setBackgroundColor(0);
                        break;
                    }
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the item's click listener still runs.
        return false;
    }
}
