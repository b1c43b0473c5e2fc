/*
 * Shows the user-info settings list, using UpdateInfo as the row model. Titles come from a string
 * array; versionName holds the title, updateDescription the description, forceUpdate the top
 * divider, enabled the bottom divider and silent the login state. Row 0 opens the device-info
 * screen and row 1 logs in or opens the home screen. A receiver registered in onCreate refreshes
 * row 1 when the login action arrives, and onDestroy unregisters it.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.adapter.HeaderFooterAdapter;
import com.tencent.qqpinyin.activity.update.UpdateInfo;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.activity.HomeRouter;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.widget.CustomSettingTitleBar;

import java.util.ArrayList;
import java.util.List;

public class UserInfoSettingActivity extends BaseActivity {

    private BaseRecyclerAdapter adapter;
    private BroadcastReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_setting);
        ImmersionBar.with(this).statusBarView(R.id.status_bar_view).statusBarColorInt(Color.WHITE).navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true).statusBarDarkFont(true)
                .init();
        final CustomSettingTitleBar titleBar = (CustomSettingTitleBar) $(R.id.v_setting_title_bar);
        AutoLayoutScaler.applyScale(titleBar);
        titleBar.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rvList = (RecyclerView) $(R.id.rv_user_info_setting_list);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseRecyclerAdapter<UpdateInfo>() {
            private View.OnClickListener itemClickListener;

            @Override
            protected void init() {
                super.init();
                // One listener is created in init and shared by every row; it reads the position
                // stored under the rl_item_setting_root key, and positions other than 0 and 1 do
                // nothing.
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag(R.id.rl_item_setting_root);
                        if (null != tag && tag instanceof Integer) {
                            Integer position = (Integer) tag;
                            if (position == 0) {
                                DeviceInfoSettingActivity.start(UserInfoSettingActivity.this);
                            } else if (position == 1) {
                                onAccountClick();
                            }
                        }
                    }
                };
            }

            @Override
            public void convert(CommonViewHolder holder, UpdateInfo item, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                holder.setText(R.id.tv_setting_item_title, item.versionName);
                holder.setText(R.id.tv_setting_item_summary, item.packageUrl);
                holder.setVisible(R.id.tv_setting_item_summary, !TextUtils.isEmpty(item.packageUrl));
                holder.setText(R.id.tv_setting_item_desc, item.updateDescription);
                // loadItems sets forceUpdate only on row 0 and clears enabled only on the last
                // row, so only row 0 gets a top line and the last row loses its bottom line.
                holder.setVisible(R.id.v_setting_item_top_line, item.forceUpdate);
                holder.setVisible(R.id.v_setting_item_bottom_line, item.enabled);
                TextView tvLoginStatus = (TextView) holder.findView(R.id.tv_setting_item_desc);
                // The colour is set on every bind, so a recycled holder always shows the same
                // description colour.
                tvLoginStatus.setTextColor(0xFF969CA6);
                holder.setText(R.id.tv_setting_item_desc, item.updateDescription);
                // The position is stored on the root view under the same id the click listener
                // reads, so a click resolves to the row bound most recently.
                holder.setTagWithKey(R.id.rl_item_setting_root, R.id.rl_item_setting_root, position);
                holder.setOnClickListener(R.id.rl_item_setting_root, itemClickListener);
            }

            @Override
            public int getLayoutId(int position) {
                return R.layout.item_setting_list_layout;
            }

        };
        // The inner adapter is wrapped so a footer can follow the rows; rvList gets the wrapper,
        // while data goes to the inner adapter.
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(adapter);
        View footer = LayoutInflater.from(this).inflate(R.layout.view_permision_setting_footer, rvList, false);
        TextView tvFooter = (TextView) $(footer, R.id.tv_setting_footer);
        tvFooter.setText(R.string.setting_user_info_footer);
        headerFooterAdapter.addFooterView(footer);
        AutoLayoutScaler.applyScale(footer);
        rvList.setAdapter(headerFooterAdapter);
        List<UpdateInfo> items = loadItems();
        adapter.setData(items);
        // Login can finish while this screen is open, so the receiver re-reads the login state for
        // row 1.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.tencent.qqpinyin.action.QQ_USER_LOGIN".equals(intent.getAction())) {
                    refreshLoginItem();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.action.QQ_USER_LOGIN");
        registerReceiver(loginReceiver, filter);
    }

    private List<UpdateInfo> loadItems() {
        List<UpdateInfo> items = new ArrayList<>();
        // With 3 titles, row 0 gets forceUpdate, row 1 is the login row and row 2 has enabled
        // cleared. With 2 titles, row 1 is both the login row and the last row. With 1 title, only
        // forceUpdate is set, because of the else-if.
        String[] itemTitles = getResources().getStringArray(R.array.user_info_settings_array);
        int count = itemTitles.length;
        for (int i = 0; i < count; i++) {
            UpdateInfo item = new UpdateInfo();
            item.versionName = itemTitles[i];
            if (i == 0) {
                item.forceUpdate = true;
            } else if (i == count - 1) {
                item.enabled = false;
            }
            if (i == 1) {
                //登录
                item.silent = AccountApi.Holder.getInstance(this).isLogin();
                item.updateDescription = item.silent ? "" : getResources().getString(R.string.setting_user_info_desc);
            }
            items.add(item);
        }
        return items;
    }

    private void onAccountClick() {
        // A logged-in user is routed to the home screen with code 6; otherwise a login starts with
        // a null argument.
        if (AccountApi.Holder.getInstance(this).isLogin()) {
            HomeRouter.openHome(getApplicationContext(), 6);
        } else {
            AccountApi.Holder.getInstance(getApplicationContext()).login(null);
        }
    }

    private void refreshLoginItem() {
        if (null == adapter) {
            return;
        }
        List<UpdateInfo> data = adapter.getData();
        // Refreshes only when row 1 exists; setItem then re-binds that row with the new state.
        if (CollectionUtils.size(data) > 1) {
            UpdateInfo loginInfo = data.get(1);
            if (null != loginInfo) {
                //refresh item:1
                loginInfo.silent = AccountApi.Holder.getInstance(this).isLogin();
                loginInfo.updateDescription = loginInfo.silent ? "" : getResources().getString(R.string.setting_user_info_desc);
                adapter.setItem(1, loginInfo);
            }
        }
    }

    /**
     * 启动页面
     *
     * @param activity 请求启动的Activity
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, UserInfoSettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (null != loginReceiver) {
            try {
                // unregisterReceiver throws if the receiver is not registered, so the failure is
                // caught and logged and super.onDestroy still runs.
                unregisterReceiver(loginReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
   @Override
    public void onUserInteraction() {
	   SilentCallMonitor.onUserInteraction();
	   super.onUserInteraction();
   }
}
