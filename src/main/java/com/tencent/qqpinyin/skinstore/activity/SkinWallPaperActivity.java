package com.tencent.qqpinyin.skinstore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.event.EventSearchWallpaper;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.WallPaperCategoryData;
import com.tencent.qqpinyin.skinstore.fragment.SkinWallPaperFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpRequest;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.manager.SkinRequests;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.widge.indicator.ScrollIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.skinstore.widge.indicator.slidebar.SlideScrollBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class SkinWallPaperActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String ICON_SEARCH_BACK = String.valueOf('\uee58');
    public static final String ICON_SEARCH = String.valueOf('\uee59');
    public static final int COLOR_BLUE = Color.parseColor("#297ccf");
    public static final int COLOR_RED = Color.parseColor("#f56149");

    private static final String ICON_LOCAL = String.valueOf('\uee69');
    /**
     * The title begins with the icon glyph. getTabView relies on finding that glyph to size it
     * separately.
     */
    static final String LOCAL_TAB_TITLE = ICON_LOCAL + " 本地";


    private IndicatorPagerHelper indicatorController;
    private TabPagerAdapter tabAdapter;
    private TextView searchDeleteView;
    private EditText searchEdit;
    private TextView searchButton;
    Context context;
    View loadingView;
    View contentContainer;
    List<Pair<WallPaperCategoryData.Category, Fragment>> tabs = new ArrayList<>();
    long unreadRedPointId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_wallpaper);
        // Removing the window background means only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // If the font cache has no icon typeface, it is loaded from assets so the tab titles can
        // still draw glyphs.
        iconTypeface = TypefaceManager.getTypeface("QSIcon");
        if (null == iconTypeface) {
            iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/QSIcon.ttf");
        }


        this.context = this;
        LinearLayout ll = (LinearLayout) $(R.id.search_container);
        // The 15 dp right padding is converted to pixels with the application context.
        int padding = SkinColorUtils.dpToPx(QQPYInputMethodApplication.getContext(), 15.0F);

        ll.setPadding(0, 0, padding, 0);

        TextView searchBackView = (TextView) $(R.id.tv_skin_search_back);
        TextView searchTv = (TextView) $(R.id.tv_skin_search_icon);
        searchDeleteView = (TextView) $(R.id.tv_search_delete);
        searchButton = (TextView) $(R.id.tv_skin_search);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) $(R.id.et_skin_search);
        searchEdit.setHint("搜索壁纸图片");
        Typeface typeface = TypefaceManager.getTypeface("QSIcon");
        searchTv.setTypeface(typeface);
        searchTv.setText(SkinStoreConstants.DefaultLabels.searchIcon);
        searchBackView.setTypeface(typeface);
        searchBackView.setText(SkinStoreConstants.DefaultLabels.backIcon);
        searchBackView.setOnClickListener(this);
        searchDeleteView.setTypeface(typeface);
        searchDeleteView.setText(SkinStoreConstants.DefaultLabels.deleteIcon);
        searchButton.setTextColor(QQBrowserActivity.colorGray);
        searchDeleteView.setVisibility(View.GONE);
        AutoLayoutResolver.applyScaled(searchBackView);
        AutoLayoutResolver.applyScaled(searchButton);
        AutoLayoutResolver.applyScaled(searchEdit);

        // The field is not focusable, so tapping it never opens the keyboard here. Instead the
        // click opens the separate search screen with an empty query.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventSearchWallpaper event = new EventSearchWallpaper("");
                // Search opens with an empty query and request code 101.
                QQBrowserActivity.startWithEventFrom(getApplicationContext(), event, 101, false);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b544");

            }
        });

        ScrollIndicatorView indicatorView = (ScrollIndicatorView) $(R.id.vp_skin_indicator);
        this.scrollIndicator = indicatorView;

        int selectColor = Color.parseColor("#3399FF");
        int unselectedColor = Color.parseColor("#8d8f93");

        // The selection bar is 3 dp high, converted to pixels for this screen.
        int transeHeight = DensityUtils.dip2px(context, 3.0F);
        SlideScrollBar slideBar = new SlideScrollBar(context, selectColor, transeHeight);
        indicatorView.setScrollBar(slideBar);
        indicatorView.setOnTransitionListener(new IndicatorColorBuilder().setColor(selectColor, unselectedColor));
        indicatorView.setBackgroundColor(-394759);

        final ViewPager pager = (ViewPager) $(R.id.vp_skin_content);


        indicatorController = new IndicatorPagerHelper(indicatorView, pager);

        loadingView = $(R.id.v_loadding_view);
        contentContainer = $(R.id.ll_skin_container);


        HttpCallback callback = new HttpCallback<WallPaperCategoryData>() {

            @Override
            public void onStart() {
                super.onStart();
                loadingView.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(AppException ex) {
                // Cancelled requests and a finishing activity are ignored. onDestroy cancels the
                // request, so its callback must not rebuild tabs on a dying activity.
                if (ex.type != AppException.ErrorType.CANCEL && !isFinishing()) {
                    loadingView.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);

                    // 请求失败时只显示本地标签
                    tabs.clear();
                    // The local tab always uses id 0, on the error, empty and success paths alike.
                    WallPaperCategoryData.Category categoryTab = new WallPaperCategoryData.Category(0, LOCAL_TAB_TITLE);
                    Fragment frg = (Fragment) Fragment.instantiate(context, SkinWallPaperFragment.class.getName());
                    Bundle args = new Bundle();
                    args.putInt("id", categoryTab.id);
                    args.putString("name", categoryTab.name);
                    frg.setArguments(args);
                    Pair<WallPaperCategoryData.Category, Fragment> pair = Pair.create(categoryTab, frg);
                    tabs.add(pair);
                    setupTabs(tabs,false);
                }
            }

            @Override
            public void onSuccess(WallPaperCategoryData result) {
                loadingView.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                // A null result or an empty category list falls back to the local tab alone, like
                // a failed request.
                if (result == null || !ListUtils.isNotEmpty(result.categories)) {

                    // 没有分类数据时只显示本地标签
                    tabs.clear();
                    WallPaperCategoryData.Category categoryTab = new WallPaperCategoryData.Category(0, LOCAL_TAB_TITLE);
                    Fragment frg = (Fragment) Fragment.instantiate(context, SkinWallPaperFragment.class.getName());
                    Bundle args = new Bundle();
                    args.putInt("id", categoryTab.id);
                    args.putString("name", categoryTab.name);
                    frg.setArguments(args);
                    Pair<WallPaperCategoryData.Category, Fragment> pair = Pair.create(categoryTab, frg);
                    tabs.add(pair);
                    setupTabs(tabs,false);

                    return;
                }


                boolean showFirst = false;
                List<WallPaperCategoryData.Category> categories = result.categories;
                // The local tab is inserted at index 0 of the server's own list, so every server
                // category shifts up by one. getTabView styles position 0 as the local tab, and
                // setCurrentTab(1) means the first server category.
                categories.add(0,new WallPaperCategoryData.Category(0, LOCAL_TAB_TITLE));
                for (WallPaperCategoryData.Category categoryTab : categories) {
                    Fragment frg = (Fragment) Fragment.instantiate(context, SkinWallPaperFragment.class.getName());
                    Bundle args = new Bundle();
                    args.putInt("id", categoryTab.id);
                    args.putString("name", categoryTab.name);

                    if (categoryTab.hasHotList) {
                        // Each category with a hot list overwrites showFirst, so only the last
                        // such category decides whether tab 1 is selected on load.
                        showFirst = categoryTab.isNew;
                        // The red point id is kept only when some category has a hot list.
                        // Otherwise it stays as it was, and selecting a new tab persists nothing.
                        unreadRedPointId = result.version;
                        // Only categories flagged hasHotList get the hot list in their arguments.
                        // The other fragments receive just id and name.
                        args.putParcelableArrayList("hotList", result.hotList);
                    }
                    frg.setArguments(args);
                    Pair<WallPaperCategoryData.Category, Fragment> pair = Pair.create(categoryTab, frg);
                    tabs.add(pair);
                }
                setupTabs(tabs,showFirst);
            }

        };

        String url = "http://config.example/input/custom_skin/manage2/bizhi?q=";
        List params = new ArrayList<>();
        HttpRequest<WallPaperCategoryData> request = new HttpRequest(url, params);
        request.setUrl(url);
        request.setCallback(callback);

        RequestManager.getInstance().addRequest(request.build());

    }

    /**
     * A new adapter is built on every call, and the listener reads the same list the adapter
     * shows. Positions in both therefore always refer to the same tab.
     */
    final void setupTabs(final List<Pair<WallPaperCategoryData.Category, Fragment>> list,boolean showFirst) {

        tabAdapter = new TabPagerAdapter(context, getSupportFragmentManager(), list);
        tabAdapter.setTypeface(iconTypeface);
        indicatorController.setAdapter(tabAdapter);
        indicatorController.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(View v, int preItem, int position) {
                Pair<WallPaperCategoryData.Category, Fragment> item = list.get(position);
                if (item != null) {
                    WallPaperCategoryData.Category tab = item.first;
                    // The red point is cleared and persisted at most once per load. Zeroing
                    // unreadRedPointId below stops any later tab from writing the setting again.
                    if (tab.isNew && unreadRedPointId > 0) {
                        // Setting isNew on the shared Category also keeps the dot hidden when
                        // getTabView rebinds this tab.
                        tab.isNew =false;
                        View dot = v.findViewById(R.id.v_skin_wallpaper_redpoint);
                        if (dot != null) {
                            dot.setVisibility(View.GONE);
                        }
                        // 去掉红点
                        SettingsManager.getInstance().setUnreadRedPointId(unreadRedPointId);
                        SettingsManager.getInstance().setFlag(16, true);
                        unreadRedPointId = 0;
                    }

                }

            }
        });
        if (showFirst) {
            // Index 1 is the first server category, because index 0 is always the local tab.
            indicatorController.setCurrentItem(1);
        }

    }

    private Typeface iconTypeface;

    public final Typeface getTypeface() {
        return  iconTypeface;
    }

    private ScrollIndicatorView scrollIndicator;

    private static final class TabPagerAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {
        private List<Pair<WallPaperCategoryData.Category, Fragment>> tabs;
        private LayoutInflater inflater;
        private Typeface typeface;

        public TabPagerAdapter(Context context, FragmentManager fm, List<Pair<WallPaperCategoryData.Category, Fragment>> tabs) {
            super(fm);
            this.inflater = LayoutInflater.from(context);
            this.tabs = tabs;
        }

        public final void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public final int getCount() {
            // A null list yields zero tabs instead of failing.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public final View getTabView(int position, View convertView, ViewGroup parent) {
            TabViewHolder holder;

            // Tab views are reused through the tag holder. Only a fresh view is inflated and has
            // its children looked up.
            if (convertView == null) {
                holder = new TabViewHolder();
                convertView = inflater.inflate(R.layout.item_tab_top_with_redpoint, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.color_bar);
                holder.redPoint = convertView.findViewById(R.id.v_skin_wallpaper_redpoint);
                convertView.setTag(holder);
            } else {
                holder = (TabViewHolder) convertView.getTag();
            }

            Pair<WallPaperCategoryData.Category, Fragment> pair = tabs.get(position);
            WallPaperCategoryData.Category tab = pair.first;

            String title = tab.name;
            if (position == 0) {
                // 本地标签的图标字符使用单独的字号
                String keyWord = ICON_LOCAL;
                SpannableStringBuilder style = new SpannableStringBuilder(title);
                // ICON_LOCAL is a single icon glyph with no regex metacharacters, so the pattern
                // matches it literally wherever it appears in the title.
                Pattern pattern = Pattern.compile(keyWord);
                Matcher matcher = pattern.matcher(title);
                while (matcher.find()) {
                    // The size is 14 in dip units, because the second argument is true. Only the
                    // glyph is resized, and the text after it keeps the view's size.
                    style.setSpan(new AbsoluteSizeSpan(14, true), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The icon typeface is needed here so the private-use glyph in the local title
                // renders as an icon.
                holder.title.setTypeface(typeface);
                holder.title.setText(style);
            } else {
                holder.title.setText(title);
            }

            boolean showDot = tab.isNew;
            // Visibility is set on both branches because a recycled tab view may still show the
            // dot from another position.
            holder.redPoint.setVisibility(showDot ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null when there is no list. Otherwise the fragment is the one built in
            // onCreate, not a new instance.
            return tabs == null ? null : tabs.get(position).second;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Every page is reported as changed, so the pager drops and rebuilds pages rather than
            // keeping stale ones.
            return PagerAdapter.POSITION_NONE;
        }

        private final class TabViewHolder {
            public TextView title;
            public View redPoint;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.tv_skin_search_back:
                finish();
                break;
        }
    }


    public static void start(Fragment fragment) {
        Intent i = new Intent(fragment.getActivity(),SkinWallPaperActivity.class);
        // Started for a result with request code 1, so the calling fragment receives the result.
        fragment.startActivityForResult(i, 1);
        SettingProcessBroadcastReceiver.sendSettingBroadcast(fragment.getActivity(), 64);
    }

    @Override
    protected void onDestroy() {
        // This URL must match the one the request was built with, or the pending request is not
        // cancelled.
        SkinRequests.cancelRequests(new String[]{"http://config.example/input/custom_skin/manage2/bizhi?q="});
        super.onDestroy();
    }
}
