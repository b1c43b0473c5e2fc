package com.tencent.qqpinyin.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.home.bean.IMediaItem;
import com.tencent.qqpinyin.home.media_selector.view.PreviewViewPager;
import com.tencent.qqpinyin.home.model.PageItem;
import com.tencent.qqpinyin.home.model.PagedList;
import com.tencent.qqpinyin.home.model.ResponseWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Full-screen pager over images, opened at "index". The images come from the "data" extra (media
 * items), or from a page script: the "param" extra's data, or a list sent later by setPreviewList.
 * A tap on an image closes it.
 */
@RouterSchema("home://PreviewActivity")
public class PreviewActivity extends FragmentActivity {

    private PreviewViewPager<IMediaItem> mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPager = new PreviewViewPager<>(this, null);
        mPager.setBackgroundColor(Color.BLACK);
        setContentView(mPager);

        Bundle extras = getIntent().getExtras();
        ArrayList<IMediaItem> items = extras == null ? null : extras.<IMediaItem>getParcelableArrayList("data");
        int index = extras == null ? 0 : extras.getInt("index", 0);
        String param = extras == null ? null : extras.getString("param");
        if (items == null && !TextUtils.isEmpty(param)) {
            PagedList pagedList = ResponseWrapper.parse(param, PagedList.class).getData();
            if (pagedList != null) {
                items = toItems(pagedList);
                index = pagedList.getIndex();
            }
        }
        showItems(items == null ? new ArrayList<IMediaItem>() : items, index);
        EventBus.getDefault().register(this);
    }

    private static ArrayList<IMediaItem> toItems(PagedList pagedList) {
        ArrayList<IMediaItem> items = new ArrayList<>();
        if (pagedList.getDataList() != null) {
            for (PageItem item : pagedList.getDataList()) {
                items.add(item);
            }
        }
        return items;
    }

    private void showItems(ArrayList<IMediaItem> items, int index) {
        int select = index < 0 || index >= items.size() ? 0 : index;
        // A fresh id for each list: the pager's fragments are found again by id and position.
        mPager.setId(View.generateViewId());
        mPager.setItems(items, select, getSupportFragmentManager(), null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewList(PagedList pagedList) {
        if (pagedList.isEnabled() && pagedList.getDataList() != null) {
            showItems(toItems(pagedList), pagedList.getIndex());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
