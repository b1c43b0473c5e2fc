/*
 * Activity that shows one category's child categories as swipeable pages, with a horizontally
 * scrolling row of tabs above them. onCreate looks up the category node named by the intent extra,
 * hands its children to the shared SubCateDictPageManager, and only then builds the pager. It then
 * adds one TextView tab per child. The fields currentIndex and selectedTab are shared by the
 * page-change listener and the tab click listener, which keeps the highlighted tab and the shown
 * page matched. Selecting a page also scrolls the header so its tab comes into view. The search
 * button opens SearchActivity for the current category.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.SearchActivity;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class SubCateDictActivity extends BaseFragmentActivity {
    private TextView titleView = null;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private CateDictManager downloaderMgr = null;
    private SubCateDictPageManager pageManager = null;
    private LinearLayout headerLayout;
    private HorizontalScrollView headerScroll = null;
    private String cateNo;
    /**
     * Index of the shown page, which is also the highlighted tab; each tab's view id equals this
     * index.
     */
    private int currentIndex;
    private TextView selectedTab;
    private List<LexiconNode> dictList;
    private List<String> cateNames;
    private LexiconManager cateDictManager;
    private LexiconNode currentDict;
    private ImageView backButton;
    private ImageView searchButton;

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            finish();
		}
	};
	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            Intent intent = new Intent(SubCateDictActivity.this, SearchActivity.class);
            // Passes the category id on, so the search can be scoped to it.
            intent.putExtra("searchDictCateNo", cateNo);
            startActivity(intent);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sub_cate_dict_layout);

        titleView = (TextView) findViewById(R.id.catetitle);
        downloaderMgr = CateDictManager.getInstance(SubCateDictActivity.this);
        cateDictManager = LexiconManager.getInstance();
        if (cateDictManager == null) {
            // Opened before the catalogue screen parsed it: read the catalogue kept on disk.
            cateDictManager = LexiconManager.open(this, FileUtils.getAppDataDir(this) + "/cate_catalog.xml");
        }

        // The "dictCataNo" extra must name a node LexiconManager knows. Its children become the
        // tabs and pages.
        cateNo = getIntent().getStringExtra("dictCataNo");
        currentDict = cateDictManager.getLexicon(cateNo);
        dictList = currentDict.children;
        // The pager and the header both start on the first child.
        currentIndex = 0;

        titleView.setText(currentDict.name);

        // The shared SubCateDictPageManager gets the list before setupViewPager, because the pager
        // adapter takes its count and fragments from that same instance.
        pageManager = SubCateDictPageManager.getInstance((Context) null);
        pageManager.setDictList(dictList);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager();

        headerLayout = (LinearLayout) findViewById(R.id.cate_header);
        headerScroll = (HorizontalScrollView) findViewById(R.id.cate_header_scroll);

        cateNames = new ArrayList<String>();
        int total = dictList.size();
        for (int i = 0; i < total; i++) {
            LexiconNode item = dictList.get(i);
            cateNames.add(item.name);
        }
        // This runs after currentIndex is set, so setupHeader highlights the tab at index 0 and
        // records it as selectedTab.
        setupHeader(cateNames);

        backButton = (ImageView) findViewById(R.id.back);
        searchButton = (ImageView) findViewById(R.id.search);
        backButton.setOnClickListener(backListener);
        searchButton.setOnClickListener(searchListener);
    }

    public void onResume(){
        super.onResume();
    }

    public void onPause(){
        super.onPause();
    }

    private void setupViewPager() {
        pagerAdapter = new SubCateDictFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // The listener is attached after the first setCurrentItem, so the starting page is
        // highlighted by setupHeader rather than by onPageSelected.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Moves the highlight from the old tab to the new one, then scrolls the header according
         * to the direction of travel and whether the tab already overlaps the visible strip.
         */
        public void onPageSelected(int position) {
            if (selectedTab != null) {
                updateTabStyle(selectedTab, false);
            }

            int prevIndex = currentIndex;
            currentIndex = position;
            // This relies on headerLayout holding exactly one tab per page, in page order.
            selectedTab = (TextView) headerLayout.getChildAt(currentIndex);
            updateTabStyle(selectedTab, true);

            int scrollX = headerScroll.getScrollX();
            int left = 0;
            int tabLeft = 0;
            // getX, available from API 11, includes any translation of the view; older versions
            // fall back to getLeft.
            if (Build.VERSION.SDK_INT >= 11) {
                tabLeft = (int) selectedTab.getX();
            } else {
                tabLeft = selectedTab.getLeft();
            }
            int tabWidth = selectedTab.getWidth();
            int headerScrollWidth = headerScroll.getWidth();
            int headerWidth = headerLayout.getWidth();

            // Both rectangles share a dummy height of 2 so that Rect.intersects tests only
            // horizontal overlap. That test is strict, so a tab that only touches the edge counts
            // as not visible.
            Rect tabRect = new Rect(tabLeft, 0, tabLeft + tabWidth, 2);
            Rect scrollRect = new Rect(scrollX, 0, scrollX + headerScrollWidth, 2);

            boolean isTabVisible = Rect.intersects(tabRect, scrollRect);
            if (position > prevIndex) {
                if (isTabVisible) {
                    int t = tabLeft + tabWidth;
                    int s = scrollX + headerScrollWidth;

                    // The tab's right edge is past the visible right edge. The scroll distance
                    // works out to tabLeft - scrollX, which aligns the tab's left edge with the
                    // view, capped at the maximum scroll. For example, scrollX 100, width 300,
                    // tabLeft 350, tabWidth 80 gives dest 250; with a header width of 600 it is
                    // capped to 600 - 100 - 300 = 200.
                    if (t > s) { // 超过尾部
                        int dest = headerScrollWidth - (s - tabLeft) + left;
                        dest = ((dest + scrollX) > (headerWidth - headerScrollWidth)) ? (headerWidth - scrollX - headerScrollWidth)
                                : dest;
                        headerScroll.smoothScrollBy(dest, 0);
                    }
                } else {
                    // A tab that is entirely off screen is scrolled to its left edge, but never
                    // beyond headerWidth minus the visible width.
                    int dest = tabLeft - left;
                    int max = headerWidth - headerScrollWidth;
                    dest = (dest <= max) ? dest : max;
                    headerScroll.smoothScrollTo(dest, 0);
                }
            } else {
                if (isTabVisible) {
                    // Moving left and the tab's left edge is cut off, so scroll back until its
                    // right edge meets the view's right edge. For example, scrollX 400, width 300,
                    // tabLeft 350, tabWidth 80 gives dest 270 and a new scrollX of 130. The cap at
                    // scrollX keeps the position from going below 0.
                    if (tabLeft < scrollX) {
                        int dest = headerScrollWidth - (tabLeft + tabWidth - scrollX) + left;
                        dest = ((scrollX - dest) < 0) ? scrollX : dest;
                        headerScroll.smoothScrollBy(-dest, 0);
                    }
                } else {
                    int dest = tabLeft - left;
                    int max = headerWidth - headerScrollWidth;
                    dest = (dest <= max) ? dest : max;
                    headerScroll.smoothScrollTo(dest, 0);
                }
            }
        }
    }

    /**
     * Builds one tab per name. Each tab's view id is its index, and TabClickListener reads that id
     * to choose the page.
     */
    private void setupHeader(List<String> items) {
        LinearLayout container = headerLayout;

        Resources res = getResources();
        float textSize = res.getDimension(R.dimen.sub_cate_head_text_size);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int padding_h = dpToPx(SubCateDictActivity.this, 15);
        int padding_v = dpToPx(SubCateDictActivity.this, 5);

        TabClickListener clickListener = new TabClickListener();
        int total = items.size();
        for (int i = 0; i < total; i++) {
            TextView itemView = new TextView(SubCateDictActivity.this);
            itemView.setId(i);
            itemView.setLayoutParams(params);
            itemView.setGravity(Gravity.CENTER);

            itemView.setText(items.get(i));
            if (currentIndex == i) {
                selectedTab = itemView;
                itemView.setTextColor(0xFFFFFFFF);
                itemView.setBackgroundResource(R.drawable.sub_cate_header_button_pressed_style);
            } else {
                itemView.setTextColor(0xFF1E1E1E);
                itemView.setBackgroundResource(R.drawable.sub_cate_header_button_normal_style);
            }

            itemView.setPadding(padding_h, padding_v, padding_h, padding_v);
            // getDimension already returns pixels, so the size is applied as PX and not scaled a
            // second time.
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            container.addView(itemView);
            itemView.setOnClickListener(clickListener);
        }
    }

    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (selectedTab != null) {
                updateTabStyle(selectedTab, false);
            }

            // The view id is the tab index set in setupHeader. Passing false jumps straight to the
            // page without animating.
            currentIndex = v.getId();
            viewPager.setCurrentItem(currentIndex, false);

            selectedTab = (TextView) v;
            updateTabStyle(selectedTab, true);
        }
    }

    /**
     * Android can replace a view's padding with the new background drawable's padding, so the
     * width and padding are read first and applied again. This keeps the tab from changing size
     * when its style switches.
     */
    private void updateTabStyle(TextView tab, boolean pressed) {
        if (tab == null) {
            return;
        }

        int w = tab.getWidth();
        int padding = tab.getPaddingLeft();
        int padding_v = tab.getPaddingTop();

        if (pressed) {
            tab.setTextColor(0xFFFFFFFF);
            tab.setBackgroundResource(R.drawable.sub_cate_header_button_pressed_style);
        } else {
            tab.setTextColor(0xFF1E1E1E);
            tab.setBackgroundResource(R.drawable.sub_cate_header_button_normal_style);
        }

        tab.setWidth(w);
        tab.setPadding(padding, padding_v, padding, padding_v);
    }

    /**
     * Rounds to the nearest pixel. For example, 15dp at density 1.5 gives 22.5 + 0.5 = 23, and at
     * density 2.0 gives 30.
     */
    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onUserInteraction() {
        // The interaction is forwarded to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
