/*
 * Holds the controls of a layout, one of which is the active handler, and pushes absolute scale
 * changes down to them as ratios against the last applied scale. reset fills the list and release
 * empties it.
 */
package com.tencent.qqpinyin.compose;

import com.tencent.qqpinyin.skin.interfaces.BaseCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;

import java.util.ArrayList;
import java.util.List;

public final class ScaleManager
implements SkinLayout {
    protected List<BaseCtrl> children;
    protected BaseCtrl current;
    protected SkinHost host;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    public ScaleManager(SkinHost skinHost) {
        this.host = skinHost;
    }

    @Override
    public final BaseCtrl getHandler() {
        return this.current;
    }

    public final void reset() {
        if (this.children == null) {
            this.children = new ArrayList<BaseCtrl>();
        } else {
            this.children.clear();
        }
        if (this.current != null) {
            this.current = null;
        }
        // Leaves a single ComposeCtrl as both the only child and the handler, with the scale back
        // at 1.
        ComposeCtrl composeCtrl = new ComposeCtrl(this.host);
        this.children.add(composeCtrl);
        this.current = composeCtrl;
        if (this.current != null) {
            this.current.setEnvironment(this.host);
        }
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
    }

    public final void scale(float f, float f2) {
        // Children get the ratio, not the absolute value: moving from 1.5 to 3.0 passes 2.0.
        float f3 = f / this.scaleX;
        float f4 = f2 / this.scaleY;
        // Ignore changes of less than one percent on both axes
        if (Math.abs(f3 - 1.0f) < 0.01 && Math.abs(f4 - 1.0f) < 0.01) {
            return;
        }
        // Skipped tiny changes don't update these fields, so a run of small steps is measured
        // against the last applied scale.
        this.scaleX = f;
        this.scaleY = f2;
        if (this.children != null && this.children.size() > 0) {
            int n = this.children.size();
            for (int i = 0; i < n; ++i) {
                this.children.get(i).scale(f3, f4);
            }
        }
    }

    public final void release() {
        if (this.children != null) {
            // After this, scale only updates the stored factors until reset runs again.
            this.children.clear();
            this.children = null;
        }
    }

    public final class ScaleEntry {
        public BaseCtrl element;
        public boolean dirty;
    }
}
