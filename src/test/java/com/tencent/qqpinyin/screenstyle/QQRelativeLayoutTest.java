/*
 * Checks that QQRelativeLayout.scaleChildren, which scales children by ImeSkinController's static
 * factors, still scales a child that was gone during an earlier pass once that child becomes
 * visible.
 */
package com.tencent.qqpinyin.screenstyle;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQRelativeLayoutTest {

    @Test
    public void childShownAfterAPassWhileGoneIsStillScaled() {
        // The scale factors are static and shared, so the old values are kept here and put back in
        // finally.
        float w = ImeSkinController.scaleWidth;
        float h = ImeSkinController.scaleHeight;
        try {
            ImeSkinController.scaleWidth = 0.5f;
            ImeSkinController.scaleHeight = 0.5f;
            QQRelativeLayout layout = new QQRelativeLayout(RuntimeEnvironment.getApplication());
            View child = new View(RuntimeEnvironment.getApplication());
            child.setVisibility(View.GONE);
            layout.addView(child, new RelativeLayout.LayoutParams(100, 40));

            // The first pass runs while the child is GONE; the second runs after it becomes
            // visible.
            layout.scaleChildren();
            child.setVisibility(View.VISIBLE);
            layout.scaleChildren();

            // 100 by 40 at a factor of 0.5 gives 50 by 20; two scalings would give 25 by 10, so
            // the child was scaled exactly once.
            assertEquals(50, child.getLayoutParams().width);
            assertEquals(20, child.getLayoutParams().height);
        } finally {
            ImeSkinController.scaleWidth = w;
            ImeSkinController.scaleHeight = h;
        }
    }
}
