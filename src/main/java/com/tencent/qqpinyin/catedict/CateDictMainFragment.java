/*
 * Hosts a three-page dictionary-category screen: a ViewPager of three child fragments, a row of
 * tab labels built in code above it, and a sliding underline beneath. onCreate builds the
 * fragments, titles and adapter and registers a connectivity receiver; onCreateView inflates the
 * layout and attaches the adapter; onActivityCreated then wires the page listener, sizes the
 * underline and adds the tabs, all of which use rootView from onCreateView. Tab clicks and page
 * swipes both go through currentIndex and selectedTab, which keep the highlighted label, the
 * underline position and the child fragments' pause and resume in step. A cursor loader on
 * DownloadedDictProvider refills DownloadedDictStore whenever results arrive; it is destroyed on
 * pause and recreated on resume.
 */
package com.tencent.qqpinyin.catedict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.NetworkMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CateDictMainFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Tab labels, index-aligned with the fragments list; createTabs divides the screen width by
     * its size.
     */
    private List<String> tabTitles = null;

    /**
     * Tab适配器
     */
    PagerAdapter tabAdapter = null;

    /**
     * 表明当前激活的Tab
     */
    private TextView selectedTab;

    /**
     * 内容在ViewPager里的适配器。
     */
    private PagerAdapter pagerAdapter;

    /**
     * 排版内容的fragment
     */
    private List<Fragment> fragments;

    /**
     * 根视图
     */
    private View rootView = null;

    /**
     * viewPager
     */
    private ViewPager viewPager;

    /**
     * 当前界面
     */
    private int currentIndex = 0;

    /**
     * 移动游标
     */
    private TextView cursorText;

    /**
     * 游标的宽度
     */
    private int cursorWidth;

    /**
     * 上下文引用
     */
    private Context context;

    /**
     * 配置
     */
    private SettingsManager settings;
    
    /**
     * Receives one TextView per title in createTabs, so child i is the tab for page i;
     * onPageSelected relies on this when it looks up the new selected tab by index.
     */
    private LinearLayout headerLayout;
    
    private CateDictXmlManager xmlManager = null;
    
    private IntentFilter connectivityFilter = null;
    
    /**
     * Store of downloaded dictionaries that loadDicts empties and refills from each loader result.
     */
    private DownloadedDictStore dictManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The order of adds fixes the page indices: 0 hot, 1 all, 2 downloaded. The titles below,
        // the broadcast codes in onPageSelected and the underline maths all assume this same order
        // and a count of three.
        fragments = new ArrayList<Fragment>();
        HotCateDictFragment dictFragment1 = new HotCateDictFragment();
        MainCateDictListFragment dictFragment2 = new MainCateDictListFragment();
        DownloadedCateDictListFragment dictFragment3 = new DownloadedCateDictListFragment();
        fragments.add(dictFragment1);
        fragments.add(dictFragment2);
        fragments.add(dictFragment3);

        // Built on the child fragment manager, so the pages live inside this fragment; onDetach
        // later clears that manager's field by reflection.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
                fragments);

        tabTitles = new ArrayList<String>();
        tabTitles.add(getString(R.string.cate_dict_hot));
        tabTitles.add(getString(R.string.cate_dict_all));
        tabTitles.add(getString(R.string.cate_dict_downloaded));

        settings = SettingsManager.getInstance();
        xmlManager = CateDictXmlManager.getInstance(getActivity());

        context = getActivity();
        currentIndex = 0;
        
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered against the activity context and unregistered only in onDestroy, so the
        // receiver keeps running while the fragment is paused.
        context.registerReceiver(connectivityReceiver, connectivityFilter);
        
        dictManager = DownloadedDictStore.getInstance(getActivity());
        // Loader id 0 is the only loader used; onPause destroys it and onResume recreates it when
        // it is missing.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These three calls need rootView and viewPager, which onCreateView sets before this
        // callback runs.
        initViewPager();
        initCursor();
        createTabs(tabTitles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.cate_dict_main_layout, container,
                false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // pagerAdapter was built in onCreate, which runs before onCreateView.
        viewPager.setAdapter(pagerAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs CateDictXmlManager.updateIfNeeded on every resume.
        refreshDicts();
        settings.hasPendingWrites(16);
        // After onPause destroyed the loader, getLoader returns null and it restarts here; on the
        // first resume the loader from onCreate still exists and is kept.
        if (getLoaderManager().getLoader(0) == null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops loading, and so stops refills of dictManager, while paused.
        getLoaderManager().destroyLoader(0);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();

        Field childFragmentManager;
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null after
            // detach; NoSuchFieldException or IllegalAccessException is rethrown unchecked, so
            // this depends on that private field existing in the linked support library.
            childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregisters before super, pairing with the registration in onCreate.
        context.unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    private void initViewPager() {
        // Starts at currentIndex, which is 0 after onCreate, with no scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Pages 0, 1 and 2 send setting broadcast codes 40, 41 and 42; any other index sends
            // nothing.
            switch (arg0) {
            case 0:
                // 热词
                SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 40);
                break;

            case 1:
                // 全部
                SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 41);
                break;
            case 2:
                // 已下载
                SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 42);
                break;
            default:
                break;
            }

            // 递增移动
            int one = cursorWidth;
            if (selectedTab != null) {
                /* 设置非选择状态 */
                setTabSelected(selectedTab, false);
            }

            // currentIndex still holds the previous page here, so the old page gets onPause and
            // the new one onResume; either call is skipped if that fragment is not attached.
            if (fragments.get(currentIndex).isAdded()) {
                fragments.get(currentIndex).onPause(); // 调用切换前Fragment的onPause的方法
            }
            if (fragments.get(arg0).isAdded()) {
                fragments.get(arg0).onResume(); // 调用切换后Fragment的onResume的方法
            }

            // Updated only after the old page was paused, and before the header lookup that needs
            // the new index.
            currentIndex = arg0;

            /* 设置为选中状态 */
            selectedTab = (TextView) headerLayout
                    .getChildAt(currentIndex);
            setTabSelected(selectedTab, true);

            // Example: with cursorWidth 360, selecting page 2 puts the underline at x = 720 px; on
            // older platforms the same offset is applied as left padding on the underline's parent
            // layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // 向右移动
                cursorText.setX(one * arg0);
            } else {
                // 兼容在android3.0以下版本使用属性动画,因为tanslation是3.0以后才添加的方法
                LinearLayout parent = (LinearLayout) cursorText.getParent();
                parent.getLayoutParams();
                parent.setPadding(one * arg0, 0, 0, 0);
            }
        }
    }

    private void createTabs(List<String> titles) {
        Context context = getActivity();
        int[] metrics = ScreenAspectChecker.getScreenSize(context, false);
        // Integer division: a 1080 px wide screen with three titles gives 360 px per tab; any
        // remainder pixels are left unused.
        int itemWidth = metrics[0] / titles.size();
        headerLayout = (LinearLayout) rootView
                .findViewById(R.id.viewpager_header);
        float size = context.getResources().getDimension(
                R.dimen.viewpager_head_text_size);
        
        LayoutParams param = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        LayoutParams param2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        TabClickListener clickListener = new TabClickListener();
        int count = titles.size();
        for (int i = 0; i < count; ++i) {
            TextView item = new TextView(context);
            // The view id equals the page index, and TabClickListener passes it to setCurrentItem.
            item.setId(i);
            item.setLayoutParams(param);
            item.setGravity(Gravity.CENTER);
            item.setText(titles.get(i));
            item.setBackgroundResource(R.drawable.viewpager_tab_item_bg);
            
            // currentIndex is 0 on creation, so tab 0 starts highlighted and is recorded as
            // selectedTab.
            if (i == currentIndex) {
                selectedTab = item;
                item.setTextColor(context.getResources().getColor(
                        R.color.viewpager_head_select_text_color));
            } else {
                item.setTextColor(context.getResources().getColor(
                        R.color.viewpager_head_normal_text_color));
            }

            // getDimension already returns pixels, so the size is applied in px to avoid a second
            // scaling.
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            headerLayout.addView(item);
            item.setOnClickListener(clickListener);
            item.setOnTouchListener(tabTouchListener);
        }
    }

    /**
     * Selection is shown only by text colour.
     */
    private void setTabSelected(TextView tab, boolean selected) {
        if (selected) {
            tab.setTextColor(getResources().getColor(
                    R.color.viewpager_head_select_text_color));
        } else {
            tab.setTextColor(getResources().getColor(
                    R.color.viewpager_head_normal_text_color));
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Recolours at once; setCurrentItem then lets the pager report the new page to
            // onPageSelected, which also moves the underline.
            if (selectedTab != null) {
                /* 设置非选择状态 */
                setTabSelected(selectedTab, false);
            }

            selectedTab = (TextView) v;
            /* 设置为选中状态 */
            setTabSelected(selectedTab, true);

            viewPager.setCurrentItem(v.getId());
        }
    }

    private OnTouchListener tabTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView item = (TextView) v;
            // Returning false lets the click listener still run; on release the text goes to the
            // normal colour, and the click handler then reapplies the selected colour to the
            // tapped tab.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                item.setTextColor(getResources().getColor(
                        R.color.viewpager_head_press_text_color));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                item.setTextColor(getResources().getColor(
                        R.color.viewpager_head_normal_text_color));
            }
            return false;
        }
    };

    /**
     * 增加滑动线条
     */
    private void initCursor() {
        /* 初始化滑动下标 */
        int[] screenMetrics = ScreenAspectChecker.getScreenSize(getActivity(),
                false);
        // Fixed at a third of the screen width to match three tabs; the height is a fixed 10 px.
        cursorWidth = screenMetrics[0] / 3;
        int cursorLineHeight = 10;
        cursorText = (TextView) rootView.findViewById(R.id.cursortext);
        LayoutParams params = cursorText.getLayoutParams();
        params.width = cursorWidth;
        params.height = cursorLineHeight;
        cursorText.setLayoutParams(params);
    }
    
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivity = (ConnectivityManager) CateDictMainFragment.this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // An active, available network sends dictupdate with event_type 4; no active
                // network or an unavailable one sends event_type 3.
                if (info != null && info.isAvailable()) {
                    NetworkMonitor.getTypeName(info);
                    
                    /* notify dict update */
                    Intent i = new Intent(
                            "com.tencent.qqpinyin.action.dictupdate");
                    i.putExtra("event_type", 4);
                    CateDictMainFragment.this.context.sendBroadcast(i);
                } else {
                    Intent i = new Intent(
                            "com.tencent.qqpinyin.action.dictupdate");
                    i.putExtra("event_type", 3);
                    CateDictMainFragment.this.context.sendBroadcast(i);
                }
            }
        }
    };

    public void refreshDicts() {
        xmlManager.updateIfNeeded();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every row of DownloadedDictProvider, with no projection, selection or sort
        // order.
        CursorLoader loader = new CursorLoader(getActivity(),
                DownloadedDictProvider.CONTENT_URI, null, null,
                null, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadDicts(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    
    /**
     * Clears dictManager first, so a null cursor leaves it empty. Each row, walked with moveToNext
     * from the cursor's current position, becomes a LexiconNode with a fresh DictInfo filled by
     * readFromCursor.
     */
    public void loadDicts(Loader<Cursor> loader, Cursor cursor) {
        dictManager.clearDicts();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LexiconNode node = new LexiconNode();
                node.file = new DictInfo();

                DownloadedDictStore.readFromCursor(node, cursor);
                dictManager.addDict(node);
            }
        }
   }
}
