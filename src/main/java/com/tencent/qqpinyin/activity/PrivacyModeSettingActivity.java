/*
 * Shows the privacy-mode settings list and routes each row to its screen. onCreate builds the rows
 * from a string array through loadSettingItems, and each row carries a type index that one shared
 * click listener maps to an action. Choosing the agreement row starts the agreement screen with
 * request code 100 and sets needRefreshSummary, so onResume rewrites that row's summary, while
 * onActivityResult acts on accept or decline. A receiver registered at the end of onCreate and
 * removed in onDestroy rebuilds the whole list whenever the privacy-state broadcast arrives.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.update.UpdateInfo;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.CustomSettingTitleBar;

import java.util.ArrayList;
import java.util.List;

public class PrivacyModeSettingActivity extends BaseActivity {

    /**
     * Holds the list rows; refreshPrivacySummary and the broadcast receiver both null-check it
     * before use.
     */
    private BaseRecyclerAdapter settingAdapter;
    private BroadcastReceiver privacyReceiver;
    /**
     * Broadcast action the receiver filters on; on arrival the list is rebuilt from the current
     * agreement state.
     */
    public static final String ACTION_PRIVACY_STATE_CHANGED = "com.tencent.qqpinyin.privacy_state_changed";

    /**
     * Set when the agreement row is opened and cleared in onResume after one refresh, so returning
     * from other rows leaves the summary alone.
     */
    private boolean needRefreshSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_mode_setting);
        ImmersionBar.with(this)
                .statusBarView(R.id.status_bar_view)
                .statusBarColorInt(Color.WHITE)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .statusBarDarkFont(true)
                .init();

        CustomSettingTitleBar titleBar = $(R.id.v_setting_title_bar);
        AutoLayoutScaler.applyScale(titleBar);
        titleBar.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = $(R.id.rv_private_mode_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // UpdateInfo fields carry the row data: versionName is the title, packageUrl the summary,
        // updateDescription the description, forceUpdate shows the top divider, enabled shows the
        // bottom divider, and type is the action key.
        settingAdapter = new BaseRecyclerAdapter<UpdateInfo>() {
            private View.OnClickListener clickListener;
            @Override
            protected void init() {
                super.init();
                // All rows share this one listener. It reads the row type stored as a view tag in
                // convert rather than the adapter position, because rows of type 1 and 2 may be
                // filtered out, and the positions then shift.
                this.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag(R.id.rl_item_setting_root);
                        if (tag != null && tag instanceof Integer) {
                            int type = (int) tag;
                            if (type == 0) {
                                // Request code 100 must match the check in onActivityResult.
                                PrivacySettingActivity.startForResult(PrivacyModeSettingActivity.this, 100);
                                needRefreshSummary = true;
                            } else if (type == 1) {
                                PermissionSettingActivity.start(PrivacyModeSettingActivity.this);
                            } else if (type == 2) {
                                UserInfoSettingActivity.launch(PrivacyModeSettingActivity.this);
                            } else if (type == 3) {
                                openPrivacyDeclaration();
                            } else if (type == 4) {
                                openUserAgreement();
                            } else if (type == 5) {
                                openChildProtection();
                            }
                        }
                    }
                };
            }

            @Override
            public void convert(CommonViewHolder holder, UpdateInfo updateInfo, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                holder.setText(R.id.tv_setting_item_title, updateInfo.versionName);
                holder.setText(R.id.tv_setting_item_summary, updateInfo.packageUrl);
                // The summary view is hidden when no summary was set, and loadSettingItems sets
                // one only for types 0 and 1.
                holder.setVisible(R.id.tv_setting_item_summary, !TextUtils.isEmpty(updateInfo.packageUrl));
                holder.setText(R.id.tv_setting_item_desc, updateInfo.updateDescription);
                holder.setVisible(R.id.v_setting_item_top_line, updateInfo.forceUpdate);
                holder.setVisible(R.id.v_setting_item_bottom_line, updateInfo.enabled);
                holder.setOnClickListener(R.id.rl_item_setting_root, clickListener);
                // The click listener reads back this tag, keyed by the root view id, to get the
                // type set in loadSettingItems.
                holder.setTagWithKey(R.id.rl_item_setting_root, R.id.rl_item_setting_root, updateInfo.type);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_setting_list_layout;
            }
        };
        recyclerView.setAdapter(settingAdapter);
        List<UpdateInfo> settingItems = loadSettingItems();
        settingAdapter.setData(settingItems);

        // Registered only after the adapter exists, because the receiver reloads rows into it.
        registerPrivacyReceiver();
    }

    private List<UpdateInfo> loadSettingItems() {
        // Agreement state is read once per build so that every row sees the same value; it picks
        // the privacy row's summary text and decides whether types 1 and 2 are kept.
        boolean checkAndReportAgreement = PrivacyStateUtils.checkAndReportAgreement(getApplicationContext());
        List<UpdateInfo> updateInfoList = new ArrayList<>();
        String[] privateMode = this.getResources().getStringArray(R.array.private_mode_settings_title_array);
        int length = privateMode.length;
        for (int i = 0; i < length; i++) {
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.type = i;
            updateInfo.versionName = privateMode[i];
            // Branch order matters: the last index is checked before i == 3. With a 4-entry array,
            // index 3 therefore loses its bottom divider instead of gaining a top one. With 6
            // entries, indexes 2 and 5 lose the bottom divider, and indexes 0 and 3 get the top
            // one.
            if (i == 0) {
                String setSummaryString = checkAndReportAgreement ? getResources().getString(R.string.setting_privacy_summary) : getResources().getString(R.string.setting_privacy_summary_2);
                updateInfo.packageUrl = setSummaryString;
                updateInfo.forceUpdate = true;
            } else if (i == 1) {
                updateInfo.packageUrl = getResources().getString(R.string.setting_permission_summary);
            } else if (i == 2 || i == length - 1) {
                updateInfo.enabled = false;
            } else if (i == 3) {
                updateInfo.forceUpdate = true;
            }
            // Filtering happens after the fields are set. With the agreement declined, a 6-entry
            // array yields types 0, 3, 4 and 5 at positions 0 to 3.
            if (checkAndReportAgreement) {
                updateInfoList.add(updateInfo);
            } else {
                // 类型1和2（权限设置、个人信息设置）仅在同意隐私协议时才展示
                if (updateInfo.type != 1 && updateInfo.type != 2) {
                    updateInfoList.add(updateInfo);
                }
            }
        }
        return updateInfoList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once after returning from the agreement screen; clearing the flag makes later
        // resumes skip it.
        if (needRefreshSummary) {
            refreshPrivacySummary();
            needRefreshSummary = false;
        }
    }

    private void refreshPrivacySummary() {
        if (settingAdapter == null) {
            return;
        }
        List data = settingAdapter.getData();
        if (!CollectionUtils.isNotEmpty(data)) {
            return;
        }
        // Position 0 is the type 0 agreement row whenever the list is non-empty, since
        // loadSettingItems never filters type 0. The summary is recomputed from the saved
        // agreement state, not from the result code.
        UpdateInfo info = (UpdateInfo) settingAdapter.getItem(0);
        if (info != null) {
            boolean checkAndReportAgreement = PrivacyStateUtils.checkAndReportAgreement(getApplicationContext());
            String setSummaryString = checkAndReportAgreement ? getResources().getString(R.string.setting_privacy_summary) : getResources().getString(R.string.setting_privacy_summary_2);
            info.packageUrl = setSummaryString;
            info.forceUpdate = true;
        }
        // Redraws row 0 with its new summary; the presence of rows 1 and 2 changes only when the
        // broadcast reloads the list.
        settingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 from the agreement screen is handled; on accept, the restore
        // broadcast is sent.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                sendBroadcast(new Intent("com.tencent.qqpinyin.setting_view_restore"));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Declining the agreement (basic mode) is saved, logs the user out if logged in,
                // then closes every activity in this task affinity.
                PrivacyStateUtils.saveAgreeInputProtocol(getApplicationContext(), false, false);
                if (RemoteServiceProxy.getInstance(getApplicationContext()).isLogin()) {
                    RemoteServiceProxy.getInstance(getApplicationContext()).logout();
                }
                ActivityCompat.finishAffinity(this);
            }
        }
    }

    /**
     * Each of the three document rows opens a bundled asset page in HtmlActivity under a localized
     * title.
     */
    private void openUserAgreement() {
        HtmlActivity.open(this, getString(R.string.about_user_agreement_set_title), "file:///android_asset/agreement.html");
    }

    private void openChildProtection() {
        String privacyText = getString(R.string.privacy_welcome_child_title);
        HtmlActivity.open(this, privacyText, "file:///android_asset/child.html");
    }

    private void openPrivacyDeclaration() {
        String privacyText = getString(R.string.about_privacy_declare_set_title);
        HtmlActivity.open(this, privacyText, "file:///android_asset/private.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPrivacyReceiver();
    }

    private void registerPrivacyReceiver() {
        this.privacyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The rows are rebuilt so that types 1 and 2 appear or disappear with the
                // agreement state.
                if (ACTION_PRIVACY_STATE_CHANGED.equals(intent.getAction())) {
                    if (settingAdapter != null) {
                        List<UpdateInfo> settingItems = loadSettingItems();
                        settingAdapter.setData(settingItems);
                    }
                }
            }
        };
        this.registerReceiver(privacyReceiver, new IntentFilter(ACTION_PRIVACY_STATE_CHANGED));
    }

    private void unregisterPrivacyReceiver() {
        if (this.privacyReceiver != null) {
            // Unregister failures are printed and kept from propagating out of onDestroy.
            try {
                this.unregisterReceiver(privacyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Reports each user interaction to the monitor before normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
