/*
 * Holds the controls of the compose area. initialize resets the list, creates one ComposeCtrl,
 * attaches it to the shared SkinComponents and resets the scale to 1. scale then repositions every
 * listed control by the change in scale factor, getControl returns the control from the latest
 * initialize, and release drops the list.
 */
package com.tencent.qqpinyin.compose;

import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinControl;

import java.util.ArrayList;
import java.util.List;

public class ComposeProvider implements ControlProvider {
    protected SkinComponents components;

    protected List<SkinControl> controls;

    protected SkinControl control;

    private float scaleX = 1;

    private float scaleY = 1;

    public ComposeProvider(SkinComponents components) {
        this.components = components;
    }

    public void initialize() {
        if (controls == null) {
            controls = new ArrayList<SkinControl>();
        } else {
            controls.clear();
        }

        if (control != null) {
            control = null;
        }

        // createControl appends to controls, so initialize must run before it, and again after
        // release.
        control = createControl();
        if(control != null) {
            control.attach(components, null);
        }

        scaleX = 1;
        scaleY = 1;
    }

    public SkinControl createControl() {
        ComposeCtrl ctrl = new ComposeCtrl(components);
        controls.add(ctrl);

        return ctrl;
    }

    public void scale(float scaleX, float scaleY) {
        // The ratio to the stored scale: going from 1 to 1.5 gives a delta of 1.5, and a repeat
        // call with 1.5 gives 1 and returns early.
        float deltaX = scaleX / this.scaleX;
        float deltaY = scaleY / this.scaleY;

        // When both ratios are within 1% of 1, nothing is stored or moved, so the stored scale
        // stays at the last applied value.
        if (Math.abs(deltaX - 1) < 0.01 && Math.abs(deltaY - 1) < 0.01) {
            return;
        }

        this.scaleX = scaleX;
        this.scaleY = scaleY;

        if (controls != null && controls.size() > 0) {
            int count = controls.size();
            SkinControl control = null;
            for (int i = 0; i < count; ++i) {
                control = controls.get(i);
                control.setPosition(deltaX, deltaY);
            }
        }
    }

    @Override
    public SkinControl getControl() {
        return control;
    }

    public void release() {
        if (controls != null) {
            controls.clear();
            controls = null;
        }
    }

    public class CandidateItem {
        public boolean selected;

        public SkinControl control;
    }
}
