/*
 * Shows a swipeable guide with one full-screen image page per entry in guideImages, a dot
 * indicator, and an enter button that appears on the last page. The indicator is bound to the
 * ViewPager and receives its page-change callbacks. Those callbacks track whether the last page is
 * selected and whether the user is dragging, and a drag on the last page clicks enter
 * automatically, once. Clicking enter stores the guide as shown, forwards this activity's intent
 * extras to GuideDialogActivity, and finishes.
 */
package com.tencent.qqpinyin.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.GuideDialogActivity;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.widge.CirclePageIndicator;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

public class WelcomeGuideActivity extends Activity implements View.OnClickListener {

    /**
     * Drawable resource ids, one per page. The array length also decides which position counts as
     * the last page and which indices goToPage accepts.
     */
    private static final int[] guideImages = {};

    private ViewPager viewPager;
    private List<View> pageViews;
    private ListPagerAdapter pagerAdapter;
    private TextView enterButton;
    /**
     * Set by onPageSelected; true while the selected position is the last index of guideImages.
     */
    private boolean lastPageSelected;
    /**
     * True only while the pager reports SCROLL_STATE_DRAGGING, so the auto-enter check in
     * onPageScrolled ignores settling and programmatic scrolls.
     */
    private boolean isDragging;
    /**
     * One-shot latch, cleared the first time auto-enter fires, so later scroll callbacks cannot
     * call performClick again.
     */
    private boolean canAutoEnter = true;
    private CirclePageIndicator indicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        PingbackLogger.logEvent("c44");
        // Both system bars are white, so dark status-bar text and dark navigation icons are
        // requested to keep them readable.
        ImmersionBar.with(this)
                .statusBarColorInt(Color.WHITE)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .statusBarDarkFont(true)
                .init();
        pageViews = new ArrayList<View>();
        // Each image becomes its own ImageView page. FIT_CENTER scales the image to fit inside the
        // page while keeping its aspect ratio.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageResource(guideImages[i]);
            pageViews.add(view);
        }

        enterButton = (TextView) findViewById(R.id.tv_enter_page);
        ColorStateList colors = ColorBlendUtils.createColorStateList(0xFF3399FF, 0xFFFFFFFF);
        enterButton.setTextColor(colors);
        // onClick uses the tag string "enter" to tell this button apart from views tagged with an
        // Integer page index.
        enterButton.setTag("enter");
        enterButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vp_welcome_guide);

        indicator = (CirclePageIndicator) findViewById(R.id.cpi_indicator);

        if (pageViews.size() == 1) {
            // 只有一页时，直接显示进入按钮
            enterButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the indicator's layout space.
            indicator.setVisibility(View.INVISIBLE);
        }

        pagerAdapter = new ListPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // indicator 与viewPager联动
        indicator.setViewPager(viewPager);
        // 监听选页
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: with three images, position 2 shows the button and sets
                // lastPageSelected, while positions 0 and 1 hide the button with GONE.
                if (position == guideImages.length - 1) {
                    lastPageSelected = true;
                    enterButton.setVisibility(View.VISIBLE);
                } else {
                    lastPageSelected = false;
                    enterButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg2 is the pixel offset. An offset of 0 during a user drag on the last page
                // means the page did not move, so the swipe is treated as a tap on enter.
                if (lastPageSelected && isDragging && arg2 == 0 && canAutoEnter) {
                    canAutoEnter = false;
                    enterButton.performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                isDragging = arg0 == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // Selecting the first page through the indicator keeps the indicator and the pager in
        // step.
        indicator.setCurrentItem(0);
    }

    private void goToPage(int i) {
        // Indices outside 0..guideImages.length-1 are dropped before they reach setCurrentItem.
        if (i < 0 || i >= guideImages.length) {
            return;
        }
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the enter button that reaches here must carry an Integer tag, or the
        // cast throws ClassCastException. A view with no tag throws NullPointerException on
        // equals.
        if (v.getTag().equals("enter")) {
            PingbackLogger.logEvent("c45");
            startDialogAndFinish();
        } else {
            int page = ((Integer) v.getTag()).intValue();
            goToPage(page);
        }
    }

    /**
     * Pager adapter over a fixed list of prebuilt views. Each page view is its own key: it is
     * added to the container when instantiated and removed when destroyed.
     */
    static class ListPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public ListPagerAdapter(List<View> mPages) {
            this.pages = mPages;
        }

        public int getCount() {
            // A null list gives an empty pager.
            return pages != null ? pages.size() : 0;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == (View) arg1;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER;
            // Index 0 places the page first among the container's children, with full width and
            // wrapped height.
            container.addView(pages.get(position), 0, lParams);
            return pages.get(position);
        }

    }

    /**
     * Extras are copied only when non-null; startDialogAndFinish later passes them on to
     * GuideDialogActivity.
     */
    public static void launch(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, WelcomeGuideActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static class FadeOutTransformation implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // A page at position p is shifted by -p times its width, which cancels the pager's
            // horizontal offset so pages stay in place on screen. For example, position 0.5 on a
            // 1080-pixel page gives translationX -540.
            page.setTranslationX(-position * page.getWidth());
        }
    }

    private void startDialogAndFinish() {
        // The shown flag is written before finish, so it is stored even though the activity closes
        // right after.
        markGuideShown(getApplicationContext());
        Intent dialogIntent = new Intent(this, GuideDialogActivity.class);
        if( getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                dialogIntent.putExtras(bundle);
            }
        }
        dialogIntent.putExtras(getIntent());
        // The isFromWelcomGuide flag is added on top of the copied extras.
        dialogIntent.putExtra("isFromWelcomGuide", true);
        startActivity(dialogIntent);
        // finish removes the guide from the back stack, so Back from the dialog does not return
        // here.
        finish();
    }


    private static void markGuideShown(Context context) {
        // Stores true under the key that AppUtils derives for this context.
        PrefUtils.putBoolean(context, AppUtils.getGuideShownKey(context), true);
    }


    public static boolean shouldShowGuide(Context context) {
        return false;
    }

    @Override
    public void onUserInteraction() {
        // Reports each user interaction to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
