/*
 * Hosts one SkinDIYMyFragment and frames it with a top bar (back icon and title) and a bottom bar
 * (cancel and delete) that is visible only in edit mode. The fragment reports edit state through
 * the EditModeView callbacks, which store mIsEdit and mCheckedCount and refresh both bars. The
 * activity drives the fragment back through EditModeListener, found by its container id. The back
 * key, the back icon and the cancel button all leave edit mode through clearEditState.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYMyFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.EditModeListener;
import com.tencent.qqpinyin.skinstore.fragment.callback.EditModeView;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

@RouterSchema("skin://SkinDIYListActivity")
public class SkinDIYListActivity extends BaseFragmentActivity
        implements View.OnClickListener, EditModeView {

    private ImageView ivBack;
    private TextView tvTitle;
    private View mBottomView;
    /**
     * Read from the "skin_type" extra, default 0; types 2 and 3 change the title, and type 3 also
     * makes clearEditState finish the activity.
     */
    private int mSkinType;
    private TextView mTvDel;
    /**
     * True while edit mode is on; back handling uses it to choose between leaving edit mode and
     * finishing.
     */
    private boolean mIsEdit;
    private long skinId;
    private int mCheckedCount;
    private long mUsedSkinId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_diy_list);
        AutoLayoutResolver.applyScaled($(R.id.ll_skin_diy_list_root));
        mUsedSkinId = SkinManager.getInstance().getFirstSkinId();
        mSkinType = getIntent().getIntExtra("skin_type", 0);
        skinId = getIntent().getLongExtra("skin_id", 0);
        // Must run after mSkinType is read, because initTopView calls changeTopTitle, which
        // branches on it; mIsEdit is still false here.
        initTopView();
        initCenterView();
        initBottomView();
    }

    private void initCenterView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace runs on every onCreate, including recreation, so the container always gets a
        // fresh fragment built from the current extras.
        transaction.replace(R.id.fl_diy_list_content,
                SkinDIYMyFragment.newInstance(this, mSkinType, mUsedSkinId, skinId));
        transaction.commit();
    }

    private void initBottomView() {
        mBottomView = $(R.id.fl_diy_my_bottom_tab);
        TextView cancelView = (TextView) $(R.id.tv_diy_my_cancel);
        mTvDel = (TextView) $(R.id.tv_diy_my_del);

        int selectBgColor = ColorBlendUtils.compositeOver(0xFFFFFFFF, 0x0D000000);
        final StateListDrawable drawable = ColorBlendUtils
                .createSelectorFromColors(0xFFffffff, selectBgColor);
        cancelView.setOnClickListener(this);
        DeprecatedViewHelper.setBackground(cancelView, drawable);

        mTvDel.setOnClickListener(this);
        // Built as its own instance rather than sharing the cancel button's drawable, because a
        // Drawable holds one state and would follow whichever view used it last.
        final StateListDrawable delBgDrawable = ColorBlendUtils
                .createSelectorFromColors(0xFFffffff, selectBgColor);
        DeprecatedViewHelper.setBackground(mTvDel, delBgDrawable);
        // All three colors share RGB 0xF03939 and the last has alpha 0x4D (77 of 255), so the
        // delete text only fades in that state and keeps its hue.
        ColorStateList delText = DrawableFactory.createEnabledPressedColorList(0xFFF03939,
                0xFFF03939, 0x4DF03939);
        mTvDel.setTextColor(delText);
    }

    private void initTopView() {
        ivBack = (ImageView) $(R.id.iv_diy_list_back);
        Drawable drawable = BitmapHelper
                .createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back, 0xFF666A78, 0x7F666A78);
        ivBack.setImageDrawable(drawable);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) $(R.id.tv_skin_list_top_title);
        changeTopTitle(mIsEdit);
    }

    private void changeTopTitle(boolean isEdit) {
        // Type 2 gets skin_diy_un_upload and every other type gets skin_diy_downloaded; type 3 or
        // edit mode overrides this with skin_selected_label and hides the back icon. For example,
        // type 2 with isEdit false shows skin_diy_un_upload with the back icon visible.
        int titleRes = mSkinType == 2 ? R.string.skin_diy_un_upload : R.string.skin_diy_downloaded;
        if (mSkinType == 3 || isEdit) {
            titleRes = R.string.skin_selected_label;
            ivBack.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(titleRes);
    }

    @Override
    public void changeTextState(boolean isEdit, int checkedCount) {
        this.mIsEdit = isEdit;
        this.mCheckedCount = checkedCount;
        mTvDel.setText(R.string.delete);
        mBottomView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        changeTopTitle(isEdit);
    }

    @Override
    public void changeOtherFragmentEditState(boolean isEdit) {
        mBottomView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    public void changeOtherFragmentSkinUsed() {
        //不使用
    }

    @Override
    public void calcTotalCount(int totoal) {
        //不使用
    }

    @Override
    public void updateTitle(int editSize, int totalSize) {
        //不需要
    }

    @Override
    public int getCheckedCount() {
        return mCheckedCount;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode the back key is consumed to leave edit mode (or to finish, for type 3)
        // instead of closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsEdit) {
            clearEditState();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void gotoOtherPage(int index) {
        // The index argument is ignored: it always opens home tab 0 and then finishes this
        // activity.
        HomeRouter.navigateHomeTab(this, 0);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_diy_list_back:
                if (mIsEdit) {
                    clearEditState();
                } else {
                    finish();
                }
                break;
            case R.id.tv_diy_my_cancel:
                if (mIsEdit) {
                    clearEditState();
                }
                break;
            case R.id.tv_diy_my_del:
                // In edit mode with nothing checked, this only shows a toast. Otherwise it flips
                // mIsEdit, pushes the new state with setAllChecked and resets the count. For
                // example, with mIsEdit true and mCheckedCount 2, edit mode ends,
                // setAllChecked(false) is called and the bottom bar hides.
                if (mIsEdit && mCheckedCount == 0) {
                    showToast("请选择删除皮肤");
                } else {
                    mIsEdit = !mIsEdit;
                    changeFragmentEditState(mIsEdit);
                    changeTextState(mIsEdit, 0);
                }
                break;
            default:
                break;
        }
    }

    private void changeFragmentEditState(boolean isEdit) {
        // Requires that the fragment in fl_diy_list_content implements EditModeListener; any other
        // fragment type throws ClassCastException.
        EditModeListener fragment = (EditModeListener) getSupportFragmentManager()
                .findFragmentById(R.id.fl_diy_list_content);
        fragment.setAllChecked(isEdit);
    }

    private void clearEditState() {
        // Type 3 finishes the activity instead of returning to the non-edit view.
        if (mSkinType == 3) {
            finish();
            return;
        }
        changeTextState(false, 0);
        EditModeListener fragment = (EditModeListener) getSupportFragmentManager()
                .findFragmentById(R.id.fl_diy_list_content);
        fragment.setEditable(false);
    }

    public static void startAction(Activity activity) {
        // No extras are added, so onCreate falls back to skin_type 0 and skin_id 0.
        Intent intent = new Intent(activity, SkinDIYListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
