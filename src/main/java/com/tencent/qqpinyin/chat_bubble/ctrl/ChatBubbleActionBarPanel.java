/*
 * Owns a single ChatBubbleActionBar, inflated and bound at construction to the bubble that
 * BubbleManager reports as current, and moves it into and out of the host container. showContainer
 * and hideContainer both test isContainerVisible first, so showing twice does not add the view
 * twice and hiding an absent bar changes nothing. Refreshes are passed on to the bar's update.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.chat_bubble.view.ChatBubbleActionBar;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class ChatBubbleActionBarPanel {

    private ViewGroup container;

    private SkinComponents skin;

    private InputViewHost skinStyle;

    private ChatBubbleActionBar actionBar;

    public static ChatBubbleActionBarPanel create(ViewGroup container, SkinComponents skin) {
        return new ChatBubbleActionBarPanel(container, skin);
    }

    private ChatBubbleActionBarPanel(ViewGroup container, SkinComponents skin) {
        this.container = container;
        this.skin = skin;
        this.skinStyle = skin.getAnimator();
        inflateActionBar();
    }

    private void inflateActionBar() {
        // The container is passed so the XML layout params get generated, but attachToRoot is
        // false; the bar joins the container only in showContainer.
        actionBar = (ChatBubbleActionBar)LayoutInflater.from(QQPYInputMethodApplication.getApplictionContext()).inflate(R.layout.chat_bubble_actionbar_layout, container, false);
        actionBar.bind(BubbleManager.getInstance().getCurrentBubble(), skin);
    }

    public void refreshActionBar() {
        actionBar.update();
    }

    public boolean isContainerVisible() {
        // Visibility means a visible view with this id inside the container, not the container's
        // own visibility.
        View actionBar = container.findViewById(R.id.action_bar_contenter);
        return (actionBar != null && actionBar.getVisibility() == View.VISIBLE);
    }

    public boolean hideContainer() {
        if (isContainerVisible()) {
            // Every child is removed, not only the bar, and the container collapses with GONE.
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public boolean showContainer() {
        if (!isContainerVisible()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)container.getLayoutParams();
            // The cast binds before the negation, so a skin scale of 1.5 truncates to 1 and gives
            // a bottom margin of -1.
            lp.bottomMargin = (int)SkinManager.getInstance().getSkinScale() * -1;
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)actionBar.getLayoutParams();
            if(flp != null) {
                actionBar.setLayoutParams(flp);
            }
            // Clearing the container first leaves the bar as its only child.
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);
            container.addView(actionBar);
            actionBar.update();
        }
        return false;
    }

    public void refreshContent() {
        if (actionBar != null) {
            // clickClose is the bar's reset path, which the controller uses when the agreement
            // check fails.
            actionBar.clickClose();
        }
    }
}
