/*
 * Abstract control built on QSAbstractCtrl. Subclasses must supply state, flags, style, layout
 * invalidation, the host renderer, the backing control and layout setup from a SkinGroup. Geometry
 * and hierarchy queries get neutral defaults that subclasses may override.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.QSAbstractCtrl;
import com.tencent.qqpinyin.skin.layout.grid.SkinGroup;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.layout2.LayoutInfo;

public abstract class AbstractPanel extends QSAbstractCtrl {
    /**
     * Overridden as a no-op, so releasing layout on a panel does nothing unless a subclass
     * overrides it again.
     */
    @Override
    public void releaseLayout() {
    }

    public abstract int getState();
    public abstract int getFlags();
    public abstract LayoutInfo getStyle();
    public abstract void setState(int state);


    /**
     * Defaults to null, so callers must null-check the rect before using it.
     */
    public FloatRect getHandwritePanelRect() {
        return null;
    }

    /**
     * Both paddings default to 0.0f, so a panel that keeps the defaults gets no offset.
     */
    public float getLeftPadding() {
        return 0.0f;
    }

    public float getTopPadding() {
        return 0.0f;
    }

    public abstract void invalidateLayout();

    public abstract SkinHost getRenderer();

    public abstract IQSCtrl getControl();

    /**
     * The parent and the child array both default to null rather than to an empty array, so code
     * that walks children must guard for null.
     */
    public IQSCtrl getParentControl() {
        return null;
    }

    public IQSCtrl[] getChildControls() {
        return null;
    }

    public abstract void setLayoutParams(SkinGroup skinGroup);
}
