/*
 * Contract for a balloon popup: read its style and state, show it for a control, at a point or at
 * coordinates, then update, reset or hide it.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.client.balloon.BalloonStyle;
import com.tencent.qqpinyin.skin.event.IntPoint;

public interface BalloonController {
    BalloonStyle getBalloon();
    void showBalloonForControl(IQSCtrl ctrl);
    void showBalloonAt(int x1, int y1, IQSCtrl ctrl, boolean visible);
    boolean isBalloonEnabled();
    void showBalloonAtPoint(IntPoint midpoint);
    void showBalloonForCtrl(IntPoint queue, IQSCtrl ctrl, boolean visible);
    void updateBalloon();
    int getBalloonState();
    void resetBalloon();
    void hideBalloon();
    boolean isBalloonShown();
}
