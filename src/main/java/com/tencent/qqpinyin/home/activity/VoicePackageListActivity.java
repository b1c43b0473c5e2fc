/*
 * Shows a list fragment for the id passed in the "mid" extra, under a custom title bar with a back
 * button. onCreate reads the "mid" and "title" extras, sets up the title bar and the status bar,
 * then adds VoicePackageListFragment with that mid. The fragment can later change the heading
 * through showTitle from TitleView. The two startAction overloads build the launching intent, one
 * with a title and one without.
 */
package com.tencent.qqpinyin.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.fragment.VoicePackageListFragment;
import com.tencent.qqpinyin.home.fragment.contract.TitleView;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

@RouterSchema("home://VoicePackageListActivity")
public class VoicePackageListActivity extends BaseFragmentActivity implements View.OnClickListener, TitleView {
    private String mid;

    private String mTitle;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_package_list);
        Intent data = getIntent();
        if (data != null) {
            mid = data.getStringExtra("mid");
            mTitle = data.getStringExtra("title");
        }
        initTopView();
        initImmersionBar();

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("mid", mid);
            Fragment fragment = Fragment.instantiate(this, VoicePackageListFragment.class.getName(), bundle);
            trans.replace(R.id.fl_voice_list_content, fragment, fragment.getClass().getName());
            trans.commit();
        }
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true, R.color.white)
                .init();
    }

    private void initTopView() {
        AutoLayoutScaler.applyScale($(R.id.fl_voice_list_title));

        ImageView ivBack = $(R.id.iv_voice_list_back);
        ivBack.setImageDrawable(BitmapDrawableUtils.createStatefulDrawableFromResource(this, R.drawable.icon_toolbar_return,
                -14671840, 0x7f202020));
        ivBack.setOnClickListener(this);

        mTvTitle = $(R.id.tv_voice_list_title);
        // The heading passes through truncateToWidth with 12; when the activity is started without
        // a title extra, mTitle is null here.
        String title = StringHelper.truncateToWidth(mTitle, 12);
        mTvTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_voice_list_back) {
            finish();
        }
    }

    @Override
    public void showTitle(String title) {
        // Guards against calls made before initTopView has bound the view, and applies the same 12
        // limit as the initial heading.
        if (mTvTitle != null) {
            title = StringHelper.truncateToWidth(title, 12);
            mTvTitle.setText(title);
        }
    }

    public static void startAction(Activity activity, String mid, String title) {
        Intent intent = new Intent(activity, VoicePackageListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("mid", mid);
        activity.startActivity(intent);
    }

    /**
     * Leaves the title extra unset, so the heading depends on a later showTitle call from the
     * fragment.
     */
    public static void startAction(Activity activity, String mid) {
        Intent intent = new Intent(activity, VoicePackageListActivity.class);
        intent.putExtra("mid", mid);
        activity.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        // SilentCallMonitor is told of each user interaction before the framework handles it.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
