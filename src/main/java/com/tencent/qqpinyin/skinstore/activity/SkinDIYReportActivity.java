/*
 * Runs a three-step report flow for one skin inside a single fragment container: a list of
 * reasons, a form for the chosen reason, and a result screen. The list fragment calls
 * onReasonSelected, which swaps in the form tagged "content" and shows both header buttons. While
 * that form is present, the header back button and the hardware back key return to the list;
 * otherwise they leave the screen. Commit reads the reason and description from the form and sends
 * them to SkinStoreManager.reportSkin with the skin id taken from the launch intent. Success swaps
 * in the result fragment, whose onBackToStore closes the activity.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYReportContentFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYReportListFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYReportResultFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DebounceChecker;

public class SkinDIYReportActivity extends BaseFragmentActivity implements View.OnClickListener, SkinDIYReportListFragment.ReportActionListener {
    /**
     * Header back button; visible on the list and form steps, hidden on the result step.
     */
    private ImageView backButton;
    /**
     * Shown only on the form step; onTextLengthChanged enables or disables it.
     */
    private TextView commitButton;
    /**
     * Set when commit starts a request and cleared on success, on error and in onResume; while
     * set, further commit taps send nothing.
     */
    private boolean submitting;
    /**
     * Sent with every report request.
     */
    private long skinId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_diy_report);
        
        View rootView = $(R.id.ll_diy_report_root);
        AutoLayoutResolver.applyScaled(rootView);
        
        // Falls back to 0 when the "skinId" extra is absent; start() always puts it.
        skinId = getIntent().getLongExtra("skinId", 0L);
        
        initViews();
        showInitialFragment(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        // Cleared on every resume so commit works again after the activity comes back to the
        // foreground.
        submitting = false;
        super.onResume();
    }
    
    private void initViews() {
        this.backButton = $(R.id.iv_diy_report_back);
        // The back icon gets a drawable for each state, built from the resource and two packed
        // color ints.
        Drawable selector = BitmapHelper.createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back, -10065288, 2137418360);
        this.backButton.setImageDrawable(selector);
        
        this.commitButton = $(R.id.tv_diy_report_commit);
        ColorStateList textColor = ColorBlendUtils.createEnabledPressedColorStateList(-13395457, 2134088191, 2137418360);
        this.commitButton.setTextColor(textColor);
        
        this.backButton.setOnClickListener(this);
        this.commitButton.setOnClickListener(this);
    }
    
    private void showInitialFragment(Bundle savedInstanceState) {
        // The list is added only on a fresh start; after recreation the fragment manager restores
        // the step that was showing, and adding the list again would throw the user back to it.
        if (savedInstanceState == null) {
            showListFragment();
        }
    }
    
    private void showListFragment() {
        this.backButton.setVisibility(View.VISIBLE);
        // The list step has nothing to submit, so commit is hidden.
        this.commitButton.setVisibility(View.GONE);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        Fragment listFragment = SkinDIYReportListFragment.instantiate(this, 
                SkinDIYReportListFragment.class.getName(), args);
        // Replacing the form drops the "content" fragment, which is what the back handling checks
        // for.
        transaction.replace(R.id.fl_diy_report_content, listFragment, "list");
        transaction.commit();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_diy_report_back:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b785");
                FragmentManager fragmentManager = getSupportFragmentManager();
                // A "content"-tagged fragment means the user is on the form, so back returns to
                // the list instead of leaving.
                Fragment contentFragment = fragmentManager.findFragmentByTag("content");
                if (contentFragment != null) {
                    showListFragment();
                } else {
                    onBackPressed();
                }
                break;
                
            case R.id.tv_diy_report_commit:
                // Rapid repeated taps are filtered by the debounce check before the submitting
                // flag is even read.
                if (DebounceChecker.isRepeatedCall()) {
                    return;
                }
                if (!submitting) {
                    submitting = true;
                    FragmentManager fragmentManager2 = getSupportFragmentManager();
                    // Looked up by container id rather than by tag, so commit acts only when the
                    // form is what the container currently shows.
                    Fragment contentFragment2 = fragmentManager2.findFragmentById(R.id.fl_diy_report_content);
                    if (!(contentFragment2 instanceof SkinDIYReportContentFragment)) {
                        return;
                    }
                    
                    final SkinDIYReportContentFragment contentFrag = (SkinDIYReportContentFragment) contentFragment2;
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b784");
                    // The form supplies a bundle with "reason" and "desc" strings, which are
                    // passed to the request as they are.
                    Bundle reportData = contentFrag.collectData();
                    String reason = reportData.getString("reason");
                    String desc = reportData.getString("desc");
                    
                    SkinStoreManager.reportSkin(new JsonDataParser<SkinStoreManager.ReportResult>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                        
                        @Override
                        public void onResult(SkinStoreManager.ReportResult result) {
                            super.onResult(result);
                            showToast(R.string.skin_detail_report_success);
                            
                            FragmentManager fm = getSupportFragmentManager();
                            // The description field's keyboard is hidden before the form is
                            // replaced.
                            SkinDIYReportContentFragment fragment = (SkinDIYReportContentFragment) fm.findFragmentByTag("content");
                            if (fragment != null) {
                                fragment.hideKeyboard();
                            }
                            
                            // The result step hides both header buttons; the user leaves through
                            // onBackToStore or the hardware back key.
                            backButton.setVisibility(View.GONE);
                            commitButton.setVisibility(View.GONE);
                            
                            FragmentTransaction ft = fm.beginTransaction();
                            Fragment resultFragment = SkinDIYReportResultFragment.instantiate(
                                    SkinDIYReportActivity.this, 
                                    SkinDIYReportResultFragment.class.getName(), null);
                            ft.replace(R.id.fl_diy_report_content, resultFragment, "result");
                            // The response can arrive after onSaveInstanceState, and a plain
                            // commit would throw IllegalStateException at that point.
                            ft.commitAllowingStateLoss();
                            
                            submitting = false;
                        }
                        
                        @Override
                        public void onError(AppException e) {
                            super.onError(e);
                            // Clearing the flag lets the user retry with the same form contents.
                            submitting = false;
                            showToast(R.string.skin_detail_report_fail);
                        }
                    }, this.skinId, reason, desc);
                }
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the header button: on the form it goes to the list and the
        // event is consumed; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment contentFragment = fragmentManager.findFragmentByTag("content");
            if (contentFragment != null) {
                showListFragment();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onReasonSelected(Pair<Integer, String> reason) {
        // The form step shows both header buttons.
        this.backButton.setVisibility(View.VISIBLE);
        this.commitButton.setVisibility(View.VISIBLE);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        // The selected reason's id and name reach the form as its "id" and "name" arguments.
        args.putInt("id", reason.first);
        args.putString("name", reason.second);
        
        Fragment contentFragment = SkinDIYReportContentFragment.instantiate(this, 
                SkinDIYReportContentFragment.class.getName(), args);
        transaction.replace(R.id.fl_diy_report_content, contentFragment, "content");
        transaction.commit();
    }
    
    @Override
    public void onBackToStore() {
        // Called from the result step and closes the whole report flow.
        finish();
    }
    
    public static void start(Activity activity, long skinId) {
        // Logs the entry ping before the activity is launched.
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b783");
        Intent intent = new Intent(activity, SkinDIYReportActivity.class);
        intent.putExtra("skinId", skinId);
        activity.startActivity(intent);
    }
    
    // Commit is disabled while the description exceeds 300 characters
    @Override
    public void onTextLengthChanged(int length) {
        // For example, a length of 300 keeps commit enabled, and 301 disables it.
        if (length > 300) {
            this.commitButton.setEnabled(false);
        } else {
            this.commitButton.setEnabled(true);
        }
    }

    @Override
    public void onUserInteraction() {
        // Every user interaction is forwarded to the monitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
