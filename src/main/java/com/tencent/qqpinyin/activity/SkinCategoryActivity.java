/*
 * Shows online skin categories in a grid and, after one is tapped, the skins in that category,
 * using one grid and one adapter for both. Loading runs on background threads built from
 * SkinOnlineTask runnables that report to mHandler; the handler merges results into mRetDate,
 * which the click handler reads by position. activityState picks the mode: 0 for categories and 1
 * for skins, in which the category list is kept in mBackUpData so that Back can restore it. In
 * skin mode, scrolling to the end fetches the next page until the task reports that none is left.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.SkinCategoryAdapter;
import com.tencent.qqpinyin.adapter.SkinOnlineAdapter;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.task.SkinOnlineTask;

import java.util.ArrayList;
import java.util.List;

public class SkinCategoryActivity extends CustomTitleBarActivity implements
        AbsListView.OnScrollListener {
    private LinearLayout container;
    private SkinManager mSkinManager;
    GridView mGrid;
    TextView mTopGuide;
    /**
     * Category shown in skin mode; paging requests reuse it.
     */
    long typeid;
    long skinid;
    int activityState;
    /**
     * Offset of the next skin page: 0 on entering a category, then 6 more for each further page.
     */
    int mFromIndex;
    SkinCategoryAdapter mSkinTypeAdapter;
    private SkinOnlineAdapter mSkinAdapter;
    /**
     * Bundles now shown in the grid, in adapter order; a click position indexes into it.
     */
    ArrayList mRetDate;
    /**
     * Ids of installed skins from SkinManager, used to tell the preview screen a skin is already
     * downloaded.
     */
    List mSkinIDList = new ArrayList();
    SkinOnlineTask mSkinOnlineTask;
    Thread mThread;
    /**
     * The saved category list; it is filled when the first skin page of a category arrives and
     * cleared by Back.
     */
    ArrayList mBackUpData = new ArrayList();
    /**
     * Set when the handler gets msg.what 103; it stops paging until a category is entered again or
     * Back is pressed.
     */
    Boolean isLast = false;
    View mFullScreenLoading;
    View mBottomLoading;

    /**
     * Index of the last visible grid item, updated by onScroll.
     */
    private int mVisibleLastIndex;
    /**
     * Holds the total item count that onScroll reports.
     */
    private int mVisibleItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_category);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The inflated layout is added to the container before the lookups below, so they can find
        // views in either layout.
        View view = mInflater.inflate(R.layout.skincategory_in_onlinepreviewactivity, null);
        container = (LinearLayout) findViewById(R.id.skincategory_parent);
        container.addView(view);
        mBottomLoading = findViewById(R.id.loading2);
        mFullScreenLoading = findViewById(R.id.loading);

        mTopGuide = (TextView)findViewById(R.id.guide);
        mRetDate = new ArrayList();
        mSkinManager = SkinManager.getInstance(this);
        mGrid = (GridView)findViewById(R.id.gridview);
        mGrid.setOnScrollListener(this);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View v, int position,
                    long id) {
                if (activityState == 0) {
                    // first tap opens a category, later taps open a skin
                    mFullScreenLoading.setVisibility(View.VISIBLE);
                    mGrid.setVisibility(View.INVISIBLE);
                    activityState = 1;
                    isLast = false;
                    mFromIndex = 0;
                    // In category mode each item is a Bundle carrying type_name and type_id.
                    Bundle bund = (Bundle)mRetDate.get(position);
                    String typename = bund.getString("type_name");
                    mTopGuide.setText(getString(R.string.skin_type_guide, typename));
                    typeid = ((Bundle)mRetDate.get(position)).getLong("type_id");
                    // Requests the category's first page at offset 0; paging repeats the call with
                    // larger offsets and the same other arguments.
                    mThread = new Thread(mSkinOnlineTask.getSkinsInType(typeid, 0, 103, "all"));
                    mThread.start();
                } else {
                    // In skin mode each item is a skin Bundle; nothing opens without a network.
                    if (!DictConfigClient.isNetworkAvailable(SkinCategoryActivity.this)) {
                        Toast.makeText(SkinCategoryActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent skinIntent = new Intent(SkinCategoryActivity.this, SkinOnlinePreviewActivity.class);
                        skinid = ((Bundle)mRetDate.get(position)).getLong("skin_id");
                        // skinid is boxed to Long, the same type onResume stores, so equal ids
                        // match.
                        boolean isdownload = mSkinIDList.contains(skinid);
                        skinIntent.putExtra("isdownload", isdownload);
                        skinIntent.putExtra("skinid", skinid + "");
                        startActivity(skinIntent);
                    }

                }

            }

        });
        // The task reports to mHandler, which belongs to the thread that created the activity; the
        // first request is the category list.
        mSkinOnlineTask = new SkinOnlineTask(SkinCategoryActivity.this, mHandler);
        mThread = new Thread(mSkinOnlineTask.getTypeList("all"));
        mThread.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activityState == 1) {
                // back from a category restores the type list
                mTopGuide.setVisibility(View.GONE);
                // Empty when no skin page arrived yet, for example after a failed request; the
                // grid then still holds the categories.
                if (mBackUpData.size() > 0) {
                    mRetDate.clear();
                    mRetDate.addAll(mBackUpData);
                    // Mode 0 redraws the grid as categories.
                    mSkinTypeAdapter.refreshData(mBackUpData,true,0);
                    mBackUpData.clear();
                }
                activityState = 0;
                isLast = false;
                mBottomLoading.setVisibility(View.GONE);
                mFullScreenLoading.setVisibility(View.GONE);
                mGrid.setVisibility(View.VISIBLE);
            } else {
                // In category mode Back gets the default handling.
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }


    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, so a skin installed from the preview screen
        // counts as downloaded on the next tap.
        List<SkinInfo> userSkinList = mSkinManager.getSkinList();
        for (SkinInfo skin : userSkinList) {
            long id = skin.skinId;
            mSkinIDList.add(id);
        }

        super.onResume();
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both loading indicators are hidden for every message, including the end-of-list one.
            mFullScreenLoading.setVisibility(View.GONE);
            mBottomLoading.setVisibility(View.GONE);
            ArrayList temp = null;
            switch (msg.what) {
                case 101:
                case 102:
                    Toast.makeText(SkinCategoryActivity.this, R.string.get_type_fail, Toast.LENGTH_SHORT).show();
                    mGrid.setVisibility(View.VISIBLE);
                    // If the first page of a category fails, nothing was saved yet and the grid
                    // still shows categories, so the mode returns to 0.
                    if (activityState == 1 && mBackUpData.size() == 0) {
                        activityState = 0;
                    }
                    break;
                case 0: {
                    Bundle bundle = (Bundle) msg.obj;
                    switch (bundle.getInt("option")) {
                        case 102: {
                            temp = bundle.getParcelableArrayList("type_list");
                            if (temp != null) {

                                mRetDate.addAll(temp);
                                // The first category list creates the adapter on the grid; later
                                // lists are appended to mRetDate and passed to refreshData with
                                // false.
                                if (mSkinTypeAdapter == null) {
                                    mSkinTypeAdapter = new SkinCategoryAdapter(SkinCategoryActivity.this, temp, mGrid);
                                    mGrid.setAdapter(mSkinTypeAdapter);
                                } else {
                                    if (mRetDate != null) {
                                        mSkinTypeAdapter.refreshData(temp,false,0);
                                    }
                                }
                            }
                        }
                            break;
                        case 103: {
                            mGrid.setVisibility(View.VISIBLE);
                            temp = bundle.getParcelableArrayList("skin_list");
                            if(temp != null) {
                                // Skins are taken only in skin mode, so a page that arrives after
                                // Back is dropped.
                                if (activityState == 1) {
                                    isLast = false;
                                    // The first page of a category swaps the grid contents:
                                    // categories move to mBackUpData, mRetDate gets the skins and
                                    // refreshData gets true; later pages are appended with false.
                                    if (activityState == 1 && (mBackUpData == null || mBackUpData.size() == 0)) {
                                        mTopGuide.setVisibility(View.VISIBLE);
                                        mBackUpData.addAll(mRetDate);
                                        mRetDate.clear();
                                        mRetDate.addAll(temp);
                                        mSkinTypeAdapter.refreshData(temp,true,1);
                                    } else {
                                        mRetDate.addAll(temp);
                                        mSkinTypeAdapter.refreshData(temp,false,1);
                                    }

                                }
                            }
                        }
                            break;
                    }
                    break;
                }
                case 103:
                    // This end marker adds no items.
                    isLast = true;
                    break;

            }
            super.handleMessage(msg);

        }

    };

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a first visible item of 6 with 6 items visible gives a last visible index
        // of 11.
        mVisibleItemCount = totalItemCount;
        mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mSkinTypeAdapter == null) return;
        int itemsLastIndex = mSkinTypeAdapter.getCount() - 1;
        int lastIndex = itemsLastIndex;

        // Paging starts when a fling or idle state finds the last adapter item visible, for
        // example 12 items with last visible index 11, and only in skin mode before isLast is set.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && mVisibleLastIndex == lastIndex) {
            if (!isLast && activityState != 0) {
                // load the next page of skins in this category
                mFromIndex += 6;
                mBottomLoading.setVisibility(View.VISIBLE);

                // Each page gets a new task, also tied to mHandler; offsets run 0, then 6, then
                // 12.
                mSkinOnlineTask = new SkinOnlineTask(SkinCategoryActivity.this, mHandler);
                mThread = new Thread(mSkinOnlineTask.getSkinsInType(typeid, mFromIndex, 103, "all"));
                mThread.start();
            }
        }

    }

    @Override
    protected void onStart() {
        // Null until the first category list arrives, so the first start skips the rebuild.
        if (mSkinTypeAdapter != null) {
            // On return the grid is rebuilt from mRetDate in the mode of the current state.
            mSkinTypeAdapter.refreshData(mRetDate,true,(activityState == 1 && mBackUpData.size() > 0) ? 1 : 0);
        }
        super.onStart();
    }


}
