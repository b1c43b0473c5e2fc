/*
 * Shows a grid of online skins that is filled one page at a time by a background SkinOnlineTask.
 * Each request runs the task's runnable on a new thread, and the result comes back as a Message to
 * SkinNewestHandler. That handler reads and writes this activity's package-level fields: it
 * appends pages to retDate, creates or refreshes the adapter, hides the loading views and sets
 * isLast. Scrolling to the last item asks for the next page until isLast is set. onResume rebuilds
 * mSkinIDList from the installed skins so the grid and the preview screen can tell which skins are
 * already downloaded.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.SkinOnlineAdapter;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.task.SkinOnlineTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinNewestActivity extends CustomTitleBarActivity implements AbsListView.OnScrollListener {
    GridView mGrid;
    SkinOnlineAdapter mSkinadapter;
    SkinOnlineTask mSkinOnlineTask;
    View mBottomLoading;
    View mFullScreenLoading;
    /**
     * Ids of locally installed skins, stored as Long. The same list object is handed to the
     * adapter, so it is cleared and refilled in place rather than replaced.
     */
    ArrayList mSkinIDList = new ArrayList();
    /**
     * Start index passed to getAllSkin; each further page request raises it by 6.
     */
    int mFromIndex = 0;
    LinearLayout container;
    /**
     * Index of the last grid cell on screen, kept by onScroll and compared with the adapter's last
     * index in onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    LinearLayout mLinearLayout = null;
    /**
     * Every skin Bundle received so far, in arrival order; item clicks read it by grid position.
     */
    ArrayList retDate;
    private SkinManager mSkinManager;
    private long skinid;
    /**
     * Set by the handler once the task reports no more pages; while true, scrolling requests
     * nothing further.
     */
    Boolean isLast = false;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch the views.
     */
    Handler mHandler = new SkinNewestHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_online_list);
        LayoutInflater flater = LayoutInflater.from(this);
        View v = flater.inflate(R.layout.skin_online_preview, null);

        container = (LinearLayout) findViewById(R.id.Skin_Grid_Layout);
        container.addView(v);
        
        mBottomLoading = this.findViewById(R.id.bottomLoadingView);
        mFullScreenLoading = this.findViewById(R.id.loadingView);
        mLinearLayout = (LinearLayout) this.findViewById(R.id.load_error_ll);
        mLinearLayout.setVisibility(View.GONE);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays disabled until showError or onResume enables it again, so repeated taps do
                // not start parallel requests.
                mLinearLayout.setEnabled(false);
                mSkinOnlineTask = new SkinOnlineTask(SkinNewestActivity.this, mHandler);
                Thread thread = new Thread(mSkinOnlineTask.getAllSkin(mFromIndex, 100, "all"));
                thread.start();
            }
        });
        
        retDate = new ArrayList();
        mSkinManager = SkinManager.getInstance(this);
        mGrid = (GridView) findViewById(R.id.grid_skin);
        mGrid.setOnScrollListener(this);

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                boolean isnetavaible = DictConfigClient.isNetworkAvailable(SkinNewestActivity.this);
                if (!isnetavaible) {
                    showError();
                } else {
                    Intent intent = new Intent(SkinNewestActivity.this,
                            SkinOnlinePreviewActivity.class);
                    Bundle bundle = (Bundle) retDate.get(position);
                    long skid = bundle.getLong("skin_id");
                    // skid is autoboxed to Long, the same type stored in onResume, so contains
                    // compares the ids by value.
                    boolean skindownload = mSkinIDList.contains(skid);
                    intent.putExtra("isdownload", skindownload);
                    intent.putExtra("skinid", "" + skid + "");
                    startActivity(intent);
                }
            }
        });
        mSkinOnlineTask = new SkinOnlineTask(this, mHandler);
        Thread thread = new Thread(mSkinOnlineTask.getAllSkin(mFromIndex, 100, "all"));
        thread.start();
    }

    @Override
    protected void onResume() {
        if (!DictConfigClient.isNetworkAvailable(this)) {
            if (container != null)
                container.setVisibility(View.GONE);
            if (mLinearLayout != null) {
                mLinearLayout.setEnabled(true);
                mLinearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Online again after a failure with nothing loaded yet: request the current page again
            // instead of showing an empty grid.
            if (mLinearLayout.getVisibility() == View.VISIBLE
                    && (retDate == null || retDate.size() == 0)) {
                mSkinOnlineTask = new SkinOnlineTask(this, mHandler);
                Thread thread = new Thread(mSkinOnlineTask.getAllSkin(mFromIndex, 100, "all"));
                thread.start();
            } else {
                if (container != null)
                    container.setVisibility(View.VISIBLE);
                if (mLinearLayout != null)
                    mLinearLayout.setVisibility(View.GONE);
            }
        }
        // Rebuilt on every resume, so a skin downloaded from the preview screen shows as
        // downloaded on return.
        mSkinIDList.clear();
        List skins = mSkinManager.getSkinList();
        Iterator skin = skins.iterator();
        while (skin.hasNext()) {
            SkinInfo per = (SkinInfo) skin.next();
            long id = per.skinId;
            mSkinIDList.add(id);
        }
        if (mSkinadapter != null)
            mSkinadapter.notifyDataSetChanged();
        super.onResume();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        this.visibleItemCount = totalItemCount;
        // For example, first visible 12 with 9 visible gives 20; with 21 items in the adapter this
        // equals itemsLastIndex, and the next page is requested.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // Before the first page arrives mSkinadapter is null; the resulting exception is
            // caught below and no request is made.
            int itemsLastIndex = mSkinadapter.getCount() - 1;
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    && visibleLastIndex == itemsLastIndex) {
                if (!isLast) {
                    mBottomLoading.setVisibility(View.VISIBLE);
                    mFromIndex = mFromIndex + 6;
                    mSkinOnlineTask = new SkinOnlineTask(getApplicationContext(), mHandler);
                    Thread thread = new Thread(mSkinOnlineTask.getAllSkin(mFromIndex, 100, "all"));
                    thread.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void showError() {
        try {
            // Any exception here, such as a view not yet found, is ignored.
            container.setVisibility(View.GONE);
            mLinearLayout.setEnabled(true);
            mLinearLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }
}
