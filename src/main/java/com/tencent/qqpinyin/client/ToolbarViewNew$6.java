/*
 * Snaps the toolbar's scroll to multiples of the first child's width, then queues message 0 on
 * scrollHandler after 100 ms.
 */
package com.tencent.qqpinyin.client;

final class ToolbarViewNew$6
  implements Runnable
{
    final ToolbarViewNew toolbar;

    ToolbarViewNew$6(ToolbarViewNew toolbar) {
        this.toolbar = toolbar;

    }

    @Override
    public void run() {
        int scrollViewWidth = this.toolbar.contentLayout.getChildAt(0).getWidth();
        // A zero width would make the modulo below throw, so nothing is snapped or rescheduled
        // until layout gives the child a width.
        if(scrollViewWidth != 0) {
            int currentScroll = this.toolbar.scrollView.getScrollX();
            int scrollPos = this.toolbar.scrollView.getScrollX() % scrollViewWidth;
            int visibleWidth = this.toolbar.scrollView.getWidth();
            int totalWidth = this.toolbar.contentLayout.getWidth();
            int remainingScroll = totalWidth - currentScroll - visibleWidth;
            int remainingPos = remainingScroll % scrollViewWidth;

            // Under two thirds into an item, snap back to its start if over a third of an item
            // remains to the right; width 90 and scrollX 100 give offset 10 and target 90.
            if(currentScroll >= 0 && (float)scrollPos < (float)scrollViewWidth * 2.0F / 3.0F) {
                if((float)remainingScroll > (float)scrollViewWidth * 1.0F / 3.0F) {
                    this.toolbar.scrollView.smoothScrollTo(currentScroll - scrollPos, 0);
                }
            } else if(remainingPos >= 0 && (float)remainingPos < (float)scrollViewWidth * 2.0F / 3.0F) {
                // Aligns from the right end instead: total 500, visible 200 and scrollX 160 leave
                // 140, 50 past a boundary, so the target is 210.
                this.toolbar.scrollView.smoothScrollTo(totalWidth - visibleWidth - (remainingScroll - remainingPos), 0);
            }
            this.toolbar.scrollHandler.sendEmptyMessageDelayed(0, 100L);
        }
    }
}
