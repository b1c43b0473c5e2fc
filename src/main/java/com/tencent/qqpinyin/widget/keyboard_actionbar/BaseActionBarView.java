/*
 * Base for action bar panels: attach stores the skin and parent and takes the context from the
 * parent, then calls onResume and sets initialized on the first attach, or only refresh on later
 * ones. setBalloonHint2 passes a balloon renderer to the parent only when that parent is a
 * KeyboardActionbarViewGroup.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.qqpinyin.client.balloon.BalloonRenderer;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public abstract class BaseActionBarView implements ActionBarPanel {

    protected Context context;
    protected ViewGroup parent;

    protected abstract void refresh();

    protected SkinComponents skin = null;

    protected boolean initialized = false;


    @Override
    public void attach(final SkinComponents skin, ViewGroup parent) {
        this.skin = skin;
        this.parent = parent;
        context = parent.getContext();
        if (!initialized) {
            onResume();
            initialized = true;
        } else {
            refresh();
        }
    }

    /**
     * 设置balloonhint的显示
     */
    public void setBalloonHint2(BalloonRenderer balloonHint){
        if(parent != null && parent instanceof KeyboardActionbarViewGroup){
            ((KeyboardActionbarViewGroup) parent).setBalloonHint(balloonHint);
        }
    }
}
