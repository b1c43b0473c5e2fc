/*
 * Shows a read-only list of device facts on a settings screen that has a back button:
 * manufacturer, device name, model, Android release and screen size. buildItems pairs each title
 * from a string array with a value by index and packs each pair into an UpdateInfo, whose fields
 * serve as generic row slots. versionName holds the title, updateDescription holds the value,
 * forceUpdate shows the top divider and enabled shows the bottom divider. The adapter's convert
 * maps those fields onto the shared settings row layout.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.update.UpdateInfo;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.widget.CustomSettingTitleBar;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_setting);
        // The status and navigation bars are white with dark icons and text, so their content
        // stays readable on the white background.
        ImmersionBar.with(this).statusBarView(R.id.status_bar_view).statusBarColorInt(0xFFFFFFFF).navigationBarColorInt(0xFFFFFFFF)
                .navigationBarDarkIcon(true).statusBarDarkFont(true).init();

        CustomSettingTitleBar titleBar = (CustomSettingTitleBar) $(R.id.v_setting_title_bar);
        AutoLayoutScaler.applyScale(titleBar);

        titleBar.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView rvView = (RecyclerView) $(R.id.rv_device_info_list);
        rvView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        BaseRecyclerAdapter<UpdateInfo> adapter = new BaseRecyclerAdapter<UpdateInfo>() {

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_setting_list_layout;
            }

            @Override
            public void convert(CommonViewHolder holder, UpdateInfo item, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                holder.setText(R.id.tv_setting_item_title, item.versionName);
                holder.setText(R.id.tv_setting_item_summary, item.packageUrl);
                // buildItems never sets packageUrl, so the summary line shows only if UpdateInfo
                // supplies a non-empty default.
                holder.setVisible(R.id.tv_setting_item_summary, !TextUtils.isEmpty(item.packageUrl));
                holder.setText(R.id.tv_setting_item_desc, item.updateDescription);
                // forceUpdate is set only on the first row, and here it only shows that row's top
                // divider. enabled is cleared on the last row, which hides its bottom divider.
                holder.setVisible(R.id.v_setting_item_top_line, item.forceUpdate);
                holder.setVisible(R.id.v_setting_item_bottom_line, item.enabled);
                holder.setVisible(R.id.iv_setting_item_right_icon, false);
                TextView descView = (TextView) holder.findView(R.id.tv_setting_item_desc);
                descView.setTextColor(0xFF969CA6);
                holder.setText(R.id.tv_setting_item_desc, item.updateDescription);
                holder.getItemView().setClickable(true);
            }
        };
        rvView.setAdapter(adapter);
        adapter.setData(buildItems());

    }

    private List<UpdateInfo> buildItems() {
        List<UpdateInfo> list = new ArrayList<>();
        Context context = getApplicationContext();
        // The titles must follow the order of the values array below, because row i pairs
        // categories[i] with values[i]. The loop runs over the titles, so the array may hold at
        // most five entries.
        String[] categories = getResources().getStringArray(R.array.device_info_settings_array);
        DeviceProfile devInfo = DeviceProfile.Holder.get(context);
        String devName = devInfo.getDeviceName(context);
        String sysVersion = String.valueOf(Build.VERSION.RELEASE);
        String screenSize = formatScreenSize(context);
        String[] values = new String[]{devInfo.getManufacturer(), devName, devInfo.getModel(), sysVersion, screenSize};
        int count = categories.length;
        // With five titles, row 0 gets the top divider and row 4 loses its bottom one. A one-title
        // array only takes the i == 0 branch, so enabled is never cleared.
        for (int i = 0; i < count; i++) {
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.versionName = categories[i];
            updateInfo.updateDescription = values[i];
            if (i == 0) {
                updateInfo.forceUpdate = true;
            } else if (i == count - 1) {
                updateInfo.enabled = false;
            }
            list.add(updateInfo);
        }
        return list;
    }


    /**
     * Joins the two reported dimensions as first*second; for example, 1080 and 2340 become
     * "1080*2340".
     */
    private static String formatScreenSize(final Context context) {
        final int[] screenSize = ScreenAspectChecker.getScreenSize(context, true);
        return screenSize[0] + "*" + screenSize[1];
    }

    /**
     * Launches this screen, using the caller's activity as the intent context.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DeviceInfoSettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Hands each user interaction to SilentCallMonitor's static hook before the default handling.
     */
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
