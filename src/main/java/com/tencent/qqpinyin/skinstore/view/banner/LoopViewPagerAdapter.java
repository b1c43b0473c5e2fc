/*
 * Feeds ad banners into the looping base adapter and keeps a row of dot indicators in step with
 * the shown ad. notifyDataSetChanged first builds one indicator ImageView per ad, then lets the
 * base class pad and refresh the pages. getPageView loads each ad picture with Glide and tags the
 * view with its ad for click handling, and onLoopPageSelected moves the highlighted dot.
 */
package com.tencent.qqpinyin.skinstore.view.banner;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.bean.SkinAdList;

import java.util.List;

/**
 * 轮播广告栏的适配器
 * <p>因为没有对负责处理轮播逻辑的{@link BaseLoopPagerAdapter BaseLoopPagerAdapter}进行优化
 * 所以可能会出现的情况是如果轮播图的Item个数过多，可能造成内存开销过大。（因为需要在ViewPager两侧各放置一个拷贝Item的ImageView）
 * 如果ViewPager中的Item在两页以上，组件会自动处理所有逻辑。
 * </p>
 * <p>
 * 组件的子View添加{@link View.OnClickListener OnClickListener}可以用来处理Item的逻辑点击事件
 * </p>
 */
public class LoopViewPagerAdapter extends BaseLoopPagerAdapter {

    private List<SkinAdList.SkinAd> adList;

    private int currentIndicator;

    private View.OnClickListener itemClickListener;

    private ViewGroup indicatorContainer;

    private int indicatorPadding;

    @Override
    public Object getItem(int position) {
        return getAd(position);
    }

    private void buildIndicators() {
        // Dots are rebuilt only when their number differs from the ad count and there are at least
        // two ads; a single ad gets none, and with one page the base class never calls
        // onLoopPageSelected, so no dot lookup happens then.
        if (indicatorContainer.getChildCount() != adList.size()
                && adList.size() > 1) {
            indicatorContainer.removeAllViews();
            // The old children are gone, so the remembered highlighted index goes back to the
            // first dot.
            currentIndicator = 0;
            for (int i = 0; i < getDataCount(); i++) {
                ImageView imageView = new ImageView(indicatorContainer.getContext());
                imageView.setPadding(indicatorPadding, 0, 0, 0);
                imageView.setClickable(true);
                imageView.setImageDrawable(ContextCompat.getDrawable(indicatorContainer.getContext(),
                        R.drawable.bg_circle_indicator_selector));
                indicatorContainer.addView(imageView);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Dots are built first, then the base class refreshes the pages and restarts auto-scroll.
        buildIndicators();
        super.notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return adList.size();
    }

    public SkinAdList.SkinAd getAd(int position) {
        return adList.get(position);
    }

    @Override
    public View getPageView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        ImageHolder imageHolder = null;
        // The base adapter passes the slot's cached view, which is null whenever it calls this, so
        // a new full-stretch ImageView is made.
        if (convertView == null) {
            convertView = imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageHolder = new ImageHolder();
            imageHolder.imageView = imageView;
            convertView.setTag(imageHolder);
        }
        else {
            imageHolder = (ImageHolder) convertView.getTag();
        }
        // position is already a data index from 0 to count minus 1, mapped by the base class; the
        // picture loads through Glide with ad_default shown while loading and on error.
        SkinAdList.SkinAd skinAd = adList.get(position);
        ((RequestBuilder) ((RequestBuilder) Glide.with(parent.getContext())
                .load(skinAd.adPic)
                .placeholder(R.drawable.ad_default))
                .error(R.drawable.ad_default))
                .into(imageHolder.imageView);
        // The ad becomes the view's tag, so a click listener reading the clicked view's tag
        // receives the SkinAd.
        imageHolder.imageView.setTag(skinAd);
        imageHolder.imageView.setOnClickListener(itemClickListener);
        return convertView;
    }

    @Override
    public void onLoopPageSelected(int position) {
        // On API 11 and above the selector reacts to the activated state, and on older versions to
        // the pressed state; either way the previous dot is cleared before the new one is lit.
        if (Build.VERSION.SDK_INT >= 11)
            updateIndicatorState(position);
        else {
            indicatorContainer.getChildAt(currentIndicator).setPressed(false);
            indicatorContainer.getChildAt(position).setPressed(true);
        }
        // Remembered so that the next selection can clear this dot.
        this.currentIndicator = position;
    }

    private void updateIndicatorState(int position) {
        indicatorContainer.getChildAt(currentIndicator).setActivated(false);
        indicatorContainer.getChildAt(position).setActivated(true);
    }

    public static class ImageHolder {
        ImageView imageView;
    }
}
