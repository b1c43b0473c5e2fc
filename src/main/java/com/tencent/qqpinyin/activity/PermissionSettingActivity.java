/*
 * Shows a list of permission rows (notifications, storage, microphone, contacts, overlay), each
 * marked opened or closed, and sends the user to the app's system details screen when any row is
 * tapped. onCreate builds the rows from two string arrays and checks each permission once.
 * onResume checks them again on every later return, so changes made in system settings show up.
 * The rows live in one adapter list whose objects are changed in place and then redrawn.
 */
package com.tencent.qqpinyin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.adapter.HeaderFooterAdapter;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.widget.CustomSettingTitleBar;

import java.util.ArrayList;
import java.util.List;

public class PermissionSettingActivity extends BaseActivity {

    /**
     * Holds the row list; refreshPermissionStates changes these same objects in place rather than
     * building new ones.
     */
    private BaseRecyclerAdapter settingAdapter;
    /**
     * Set at the end of onCreate so the first onResume after it does not check every permission a
     * second time; cleared by that onResume.
     */
    private boolean skipNextRefresh;

    // 下标与设置项顺序一致，第 0 项为通知权限，单独检测
    private static final String[] permissionNames = new String[]{
            "",
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SYSTEM_ALERT_WINDOW
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting);
        // White status and navigation bars need dark icons and text to stay visible.
        ImmersionBar.with(this)
                .statusBarView(R.id.status_bar_view)
                .statusBarColorInt(Color.WHITE)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .statusBarDarkFont(true)
                .init();
        CustomSettingTitleBar titleBar = (CustomSettingTitleBar) $(R.id.v_setting_title_bar);
        AutoLayoutScaler.applyScale(titleBar);
        titleBar.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView rvList = (RecyclerView) $(R.id.rv_permission_setting_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(layoutManager);
        // Each row reuses UpdateInfo fields: versionName is the title, packageUrl the summary,
        // silent the granted state, forceUpdate shows the top divider and enabled shows the bottom
        // divider.
        settingAdapter = new BaseRecyclerAdapter<com.tencent.qqpinyin.activity.update.UpdateInfo>() {
            private View.OnClickListener clickListener;

            @Override
            protected void init() {
                super.init();
                // Built once in init and shared by every row, since each row leads to the same app
                // details screen where any permission can be changed.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppDetailsSettings(PermissionSettingActivity.this);
                    }
                };
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, com.tencent.qqpinyin.activity.update.UpdateInfo info, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                holder.setText(R.id.tv_setting_item_title, info.versionName);
                holder.setText(R.id.tv_setting_item_summary, info.packageUrl);
                // A row whose summary string is empty shows no summary line.
                holder.setVisible(R.id.tv_setting_item_summary, !TextUtils.isEmpty(info.packageUrl));
                holder.setText(R.id.tv_setting_item_desc, info.updateDescription);
                holder.setVisible(R.id.v_setting_item_top_line, info.forceUpdate);
                holder.setVisible(R.id.v_setting_item_bottom_line, info.enabled);
                holder.setOnClickListener(R.id.rl_item_setting_root, clickListener);
                TextView tvDesc = (TextView) holder.findView(R.id.tv_setting_item_desc);
                tvDesc.setTextColor(info.silent ? 0xFF0084FF : 0xFF969CA6);
                // Replaces the description text set a few lines above with the opened or closed
                // label, colored to match silent.
                holder.setText(R.id.tv_setting_item_desc, info.silent ? getString(R.string.setting_permission_opened) : getString(R.string.setting_permission_closed));
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_setting_list_layout;
            }
        };
        // Wraps the row adapter so a footer view can follow the last row without being part of the
        // data list.
        HeaderFooterAdapter wrapper = new HeaderFooterAdapter<>(settingAdapter);
        View footer = LayoutInflater.from(this).inflate(R.layout.view_permision_setting_footer, rvList, false);
        wrapper.addFooterView(footer);
        AutoLayoutScaler.applyScale(footer);
        rvList.setAdapter(wrapper);

        List<com.tencent.qqpinyin.activity.update.UpdateInfo> items = buildSettingItems();
        settingAdapter.setData(items);
        // 数据刚构建完成，首次 onResume 无需再刷新
        skipNextRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: onCreate sets the flag, the first onResume clears it and skips the check; after
        // the user comes back from system settings, the next onResume refreshes every row.
        if (skipNextRefresh) {
            skipNextRefresh = false;
        } else {
            refreshPermissionStates();
        }
    }

    private void refreshPermissionStates() {
        if (settingAdapter == null) {
            return;
        }
        List<com.tencent.qqpinyin.activity.update.UpdateInfo> currentData = settingAdapter.getData();
        // Does nothing for a null or empty list, so a resume before data is set has no effect.
        if (!CollectionUtils.isNotEmpty(currentData)) {
            return;
        }
        // The list position selects the permission: position 0 uses the notification check, and
        // position i uses permissionNames[i]. This relies on the list still being in the order
        // buildSettingItems made.
        int index = 0;
        for (com.tencent.qqpinyin.activity.update.UpdateInfo info : currentData) {
            if (index == 0) {
                info.silent = isNotificationEnabled();
            } else {
                info.silent = isPermissionGranted(permissionNames[index]);
            }
            index++;
        }
        // A full redraw is used because any number of rows may have changed while the user was
        // away.
        settingAdapter.notifyDataSetChanged();
    }

    private List<com.tencent.qqpinyin.activity.update.UpdateInfo> buildSettingItems() {
        List<com.tencent.qqpinyin.activity.update.UpdateInfo> result = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.permission_settings_title_array);
        String[] texts = getResources().getStringArray(R.array.permission_settings_summary_array);

        // The summary array must have at least as many entries as the title array, and the title
        // array must have no more entries than permissionNames, or indexing goes out of bounds.
        for (int i = 0, size = titles.length; i < size; i++) {
            com.tencent.qqpinyin.activity.update.UpdateInfo info = new com.tencent.qqpinyin.activity.update.UpdateInfo();
            info.versionName = titles[i];
            info.packageUrl = texts[i];
            if (i == 0) {
                info.silent = isNotificationEnabled();
                // Only the first row gets a top divider.
                info.forceUpdate = true;
            } else {
                info.silent = isPermissionGranted(permissionNames[i]);
            }
            result.add(info);
        }
        return result;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PermissionSettingActivity.class);
        activity.startActivity(intent);
    }

    private static void openAppDetailsSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(localIntent);
    }


    private boolean isPermissionGranted(String permissionName) {
        // Below API 23, permissions are granted at install time, so every one counts as granted.
        // Overlay access is not reported by checkSelfPermission, so it is read through
        // canDrawOverlays instead.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissionName)
                        ? Settings.canDrawOverlays(this)
                        : PermissionChecker.checkSelfPermission(this, permissionName) == PermissionChecker.PERMISSION_GRANTED);
    }

    private boolean isNotificationEnabled() {
        // Below API 19 notifications are treated as enabled without a query.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            return NotificationManagerCompat.from(this).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onUserInteraction() {
        // Forwards each user interaction to SilentCallMonitor before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
