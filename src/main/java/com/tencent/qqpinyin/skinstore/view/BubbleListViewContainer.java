/*
 * Relative layout that lists bubble categories from the BubbleManager singleton, inflating one
 * item view per category into its ll_container child. setup must run first, after inflation,
 * because it looks up the container, loads a shared loading placeholder from assets and renders
 * any data that is already loaded. While attached, the view is registered on the default EventBus.
 * Each of the three subscriber methods runs on the main thread, rereads the manager's current list
 * and passes it to showBubbles, which ignores null and the list instance it already shows.
 */
package com.tencent.qqpinyin.skinstore.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleMode;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleDataLoadedEvent;
import com.tencent.qqpinyin.chat_bubble.module.BubbleCategory;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.skinstore.widge.BubbleClassView;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BubbleListViewContainer extends RelativeLayout {

    public BubbleListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set by setup; showBubbles and the event handlers add item views to it.
     */
    private LinearLayout container;
    /**
     * Holds the list instance last rendered, compared by identity so that the same object is not
     * rebuilt.
     */
    private List<BubbleCategory> bubbles;
    /**
     * Placeholder shared by every item view; stays null if the asset cannot be opened.
     */
    private BitmapDrawable loadingDrawable;
    private Listener listener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked first because setup may already have registered this view, and EventBus throws
        // when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from holding or calling a view that is off screen.
        EventBus.getDefault().unregister(this);
    }


    /**
     * The three handlers ignore their event payloads; only the event type triggers them, and each
     * reads the manager's list afresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataInitComplete(BubbleDataLoadedEvent ev) {
        ArrayList<BubbleCategory> bubbles3 = BubbleManager.getInstance().getBubbles();
        if (bubbles3 != null) {
            showBubbles(bubbles3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataInitComplete(BubbleMode ev) {
        ArrayList<BubbleCategory> bubbles = BubbleManager.getInstance().getBubbles();
        if (bubbles != null) {
            showBubbles(bubbles);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataInitComplete(BubbleManager ev) {
        ArrayList<BubbleCategory> bubbles1 = BubbleManager.getInstance().getBubbles();
        if (bubbles1 != null) {
            showBubbles(bubbles1);
        }
    }

    public void setup(Listener listener) {
        AutoLayoutResolver.applyScaled(this);
        this.listener = listener;
        container = findViewById(R.id.ll_container);
        // Clearing here keeps a repeated setup from duplicating items.
        container.removeAllViews();


        try {
            InputStream is = getContext().getAssets().open("bubble/loading.png");
            loadingDrawable = new BitmapDrawable(getContext().getResources(), is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList<BubbleCategory> bubbles2 = BubbleManager.getInstance().getBubbles();

        if (bubbles2 != null) {
            // When data already exists, this also asks the manager for a background refresh, while
            // the current list is rendered below.
            BubbleManager.getInstance().refreshAsync();
        }

        // data not loaded yet: wait for the init-complete events
        if (bubbles2 == null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A null list does nothing here; rendering then waits for one of the events.
        showBubbles(bubbles2);
    }

    /**
     * Example: two calls with the same list object render once, while a new list object with equal
     * contents is rebuilt in full.
     */
    private synchronized void showBubbles(List<BubbleCategory> bubbles2) {
        if (bubbles2 == null || this.bubbles == bubbles2) {
            return;
        }
        this.bubbles = bubbles2;
        try {
            container.removeAllViews();
            for (BubbleCategory category : bubbles2) {
                View itemView = createItemView(category);
                container.addView(itemView);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each item is a BubbleClassView bound to one category and the shared placeholder, then scaled
     * the same way as the container.
     */
    private View createItemView(BubbleCategory bean) {
        BubbleClassView bannerView = (BubbleClassView) LayoutInflater.from
                (getContext()).inflate(R.layout.bubble_list_item_layout, null);
        bannerView.setData(bean, loadingDrawable);
        AutoLayoutResolver.applyScaled(bannerView);
        return bannerView;
    }

    /**
     * Has no methods; setup only stores the instance.
     */
    public interface Listener {

    }
}
