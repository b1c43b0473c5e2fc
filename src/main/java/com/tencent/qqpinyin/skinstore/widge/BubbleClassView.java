/*
 * Shows one chat-bubble category as a title above a swipeable ViewPager with a dot indicator. Each
 * page is a two-column grid of at most six bubble images. setData stores the category and a
 * placeholder image. When the view is attached, initViews finds and scales the child views and
 * bindData fills them. createPages splits the category's items into grid pages up front, and
 * BubblePagerAdapter only adds and removes those prebuilt pages. Tapping an image opens the bubble
 * detail screen unless the hosting HomeListener reports that its base-mode tip is showing.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.module.BubbleCategory;
import com.tencent.qqpinyin.chat_bubble.module.BubbleItem;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.skinstore.activity.BubbleDetailActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.widget.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：聊天气泡的列表，以某一类为单位，此类展示类列表的样式，包含头部标题和列表
 */
public class BubbleClassView extends LinearLayout {

    private TextView titleView;
    private ViewPager viewPager;
    /**
     * Must be set through setData before the view is attached, because bindData reads it in
     * onAttachedToWindow.
     */
    private BubbleCategory bubbleClass;
    private CircleIndicator indicator;
    /**
     * Static, so one drawable is shared by every instance and the item adapters; the most recent
     * setData call decides which image they all show while loading or on error.
     */
    private static BitmapDrawable placeholderDrawable;

    public BubbleClassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BubbleCategory bubbleClass, BitmapDrawable placeholderDrawable) {
        this.bubbleClass = bubbleClass;
        BubbleClassView.placeholderDrawable = placeholderDrawable;
    }

    /**
     * Runs the lookup and the binding on every attach, so a detached and reattached view rebuilds
     * its pages and sets a new adapter.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initViews();
        bindData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The child ids must exist in the layout this view inflates from, or the scaling calls and
     * bindData get nulls.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        viewPager = findViewById(R.id.vp_bubble_item);
        indicator = findViewById(R.id.ci_bubble);

        AutoLayoutResolver.applyTextSize(titleView);
        AutoLayoutResolver.applyScaled(viewPager);
        AutoLayoutResolver.applyScaled(indicator);
    }

    /**
     * The indicator is bound after the adapter is set, because it reads the pager's adapter to
     * count its dots.
     */
    private void bindData() {
        titleView.setText(this.bubbleClass.getTypeName());
        BubblePagerAdapter adapter = new BubblePagerAdapter(createPages(this.bubbleClass, getContext()));
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }


    /**
     * Splits the items into pages of six. With 14 items the loop sees 14, 8 and 2 remaining,
     * builds pages of 6, 6 and 2, then stops at -4. An empty list gives no pages.
     */
    public List<RecyclerView> createPages(BubbleCategory bubbleClass, Context context) {
        List<RecyclerView> viewList = new ArrayList<>();
        int index = 0;
        // Gaps and side padding are given in design units and converted to pixels through
        // AutoLayoutResolver.scaleHeight.
        int hSpace = AutoLayoutResolver.scaleHeight(44.0F);
        int vSpace = AutoLayoutResolver.scaleHeight(26.0F);
        int padding = AutoLayoutResolver.scaleHeight(50.0F);
        while (bubbleClass.getDetails().size() - index * 6 > 0) {
            int size = Math.min(6, bubbleClass.getDetails().size() - index * 6);
            // Inflated without a parent; the pager adapter adds the view to the ViewPager later.
            RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.bubble_list_item_recylerview, null, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            List<BubbleItem> items = new ArrayList<>();

            for (int i = index * 6; i < index * 6 + size; i++) {
                items.add(bubbleClass.getDetails().get(i));
            }

            recyclerView.setAdapter(new BubbleItemAdapter(items));
            // Each page gets its own spacing decoration, with edges excluded, so the gaps appear
            // only between cells.
            recyclerView.addItemDecoration(GridSpacingDecoration.builder().setHorizontalSpacing(hSpace).setVerticalSpacing(vSpace).setIncludeEdge(false).build());
            recyclerView.setPadding(padding, 0, padding, 0);
            viewList.add(recyclerView);
            index++;
        }
        return viewList;
    }


    /**
     * Holds every page view for its whole life; pages are added and removed but never rebuilt or
     * recycled.
     */
    private static class BubblePagerAdapter extends PagerAdapter {

        private List<RecyclerView> pages;


        public BubblePagerAdapter(List<RecyclerView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        /**
         * The page view itself is returned as the key object, which is why isViewFromObject can
         * compare by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    private static class BubbleItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;


        public BubbleItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_bubble_item);
        }
    }

    /**
     * Binds one page's items to image cells; the click and image-loading logic sit here so each
     * cell gets its own item.
     */
    private static class BubbleItemAdapter extends RecyclerView.Adapter {

        private List<BubbleItem> items;

        public BubbleItemAdapter(List<BubbleItem> items) {
            this.items = items;
        }

        public BubbleItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_item_item, parent, false);
            AutoLayoutResolver.applyScaled(itemView);
            return new BubbleItemViewHolder(itemView);
        }

        /**
         * A new click listener is set on every bind, so a recycled holder always opens the item
         * now shown in it.
         */
        public void bindViewHolder(BubbleItemViewHolder holder, int position) {
            BubbleItem item = items.get(position);
            loadBubbleImage(holder, item);
            holder.icon.setOnClickListener(createClickListener(item));
        }

        private View.OnClickListener createClickListener(final BubbleItem item) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a context that implements HomeListener can block the click; any other
                    // context goes straight to the detail screen.
                    if (v.getContext() instanceof HomeListener) {
                        HomeListener listener = (HomeListener) v.getContext();
                        if (listener != null && listener.isShowBaseModeWarmTip()) {
                            return;
                        }
                    }
                    BubbleDetailActivity.startDetail(v.getContext(), item);
                }
            };
        }

        /**
         * Capped at six to match the page size that createPages uses; a null list counts as zero.
         */
        @Override
        public int getItemCount() {
            return Math.min(items == null ? 0 : items.size(), 6);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BubbleItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        /**
         * Chooses the loading path from the picture path. An empty path shows the placeholder
         * right away without calling Glide, a path ending in ".gif" is loaded as an animated GIF,
         * and anything else goes through Glide's default loading.
         */
        private void loadBubbleImage(BubbleItemViewHolder holder, BubbleItem item) {
            String url = item.getPicPath();
            if (TextUtils.isEmpty(url)) {
                holder.icon.setImageDrawable(placeholderDrawable);
            } else if (!TextUtils.isEmpty(url) && url.endsWith(".gif")) {
                // RESOURCE caches the decoded result on disk, so later binds of the same URL skip
                // decoding again.
                Glide.with(holder.icon)
                        .asGif()
                        .load(url)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(holder.icon);
            } else {
                Glide.with(holder.icon)
                        .load(url)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(holder.icon);
            }
        }

    }

}
