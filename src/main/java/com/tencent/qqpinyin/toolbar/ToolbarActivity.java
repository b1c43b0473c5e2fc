/*
 * Screen for choosing which toolbar items are shown: a draggable grid holds the chosen items and a
 * second grid holds the available ones, and tapping an item in either grid moves it to the other.
 * onCreate binds the views, then setupContent fills both adapters from ToolBarConfig and registers
 * the listeners. Each tap snapshots the tapped cell, adds the item to the target adapter, waits
 * for layout, flies the snapshot across a window overlay and only then removes the item from the
 * source adapter. The shared animating flag blocks new taps until that animation ends. onPause
 * writes the chosen list and the header mode back through ToolBarConfig, and the header checkbox
 * switches between an avatar and a settings logo.
 */
package com.tencent.qqpinyin.toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.custom_skin.HaveATryActivity;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.toolbar.adapter.DragAdapter;
import com.tencent.qqpinyin.toolbar.adapter.OtherAdapter;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.toolbar.items.ToolBarItem;
import com.tencent.qqpinyin.toolbar.items.ToolBarState;
import com.tencent.qqpinyin.toolbar.widge.DragGridView;
import com.tencent.qqpinyin.toolbar.widge.ExtendGridView;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CommonApiWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the listener for both grids, the back and preview views and the header checkbox;
 * bindViews and setupContent do the registering.
 */
public class ToolbarActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    
    private DragGridView userGridView;
    private ExtendGridView otherGridView;
    private ImageView backView;
    private TextView previewText;
    private ImageView headerIcon;
    private TextView headerText;
    private TextView addTipsText;
    DragAdapter dragAdapter;
    OtherAdapter otherAdapter;
    /**
     * Both lists start empty and are replaced by the lists returned from ToolBarConfig in
     * setupContent.
     */
    List<ToolBarItem> otherItems = new ArrayList<>();
    List<ToolBarItem> userItems = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_toolbar);
        // Must run before setupContent, which uses every bound view, including showHeadCheckBox.
        this.bindViews();
        this.setupContent();
    }

    private void setupContent(){
        initExtras();
        userItems = ToolBarConfig.getSelectedItems();
        otherItems = ToolBarConfig.getAvailableItems();
        otherAdapter = new OtherAdapter(this, otherItems);
        otherGridView.setAdapter(otherAdapter);
        dragAdapter = new DragAdapter(this, userItems, new DragAdapter.Callback() {
            @Override
            public void onChanged() {
                
            }
        });
        userGridView.setAdapter(dragAdapter);
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
        previewText.setOnClickListener(this);
        backView.setOnClickListener(this);    
        user = UserManager.getInstance().getLoggedInUser();
        // A logged-in user without an sgid is treated as logged out, so refreshHeadIcon falls back
        // to the default icon.
        if (user == null || (user != null && TextUtils.isEmpty(user.getSgid()))) {
            user = null;
        }
        toolbarConfig = ToolBarConfig.getState();
        // layoutVersion 1 means the header shows the user's avatar, and any other value shows the
        // settings logo; onPause writes 1 or 0 back.
        showHeadIcon = toolbarConfig.layoutVersion == 1;
        // setChecked calls onCheckedChanged only when the value actually changes, so the header
        // text is updated here only if the saved state differs from the layout's; onResume still
        // loads the icon.
        showHeadCheckBox.setChecked(showHeadIcon);
    }

    private void bindViews(){
        backView = (ImageView) $(R.id.iv_toolbar_back);
        userGridView = (DragGridView) $(R.id.userGridView);
        otherGridView = (ExtendGridView) $(R.id.otherGridView);
        AutoLayoutResolver.applyScaled(userGridView);
        AutoLayoutResolver.applyScaled(otherGridView);
        previewText = (TextView) $(R.id.tv_toolbar_preview);
        addTipsText = (TextView) $(R.id.tv_toolbar_add_tips);
        headerIcon = (ImageView) $(R.id.iv_header_icon);
        headerText = (TextView) $(R.id.tv_header_text);
        showHeadCheckBox = (CheckBox) $(R.id.cb_toolbar_check);
        showHeadCheckBox.setOnCheckedChangeListener(this);
    }
    /**
     * Set when a move starts and cleared in onAnimationEnd, so only one item can be in flight at a
     * time.
     */
    AtomicBoolean animating = new AtomicBoolean(false);
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        if(animating.get()){
            return;
        }
        switch (parent.getId()) {
            case R.id.userGridView:
                // The snapshot is taken before either adapter changes, so the flying image shows
                // the cell exactly as it was tapped.
                final ImageView snapshot = snapshotView(view);
                if(snapshot == null){
                    return;
                }
                animating.compareAndSet(false,true);
                final TextView child = (TextView) view.findViewById(R.id.text_item);
                int[] locationInWindow = new int[2];
                // The animation starts from the window position of the cell's text child, not of
                // the whole cell.
                child.getLocationInWindow(locationInWindow);
                final ToolBarItem item = ((DragAdapter) parent.getAdapter()).getItem(position);
                if(item.code == 19){
                    SettingsManager.getInstance().setGameEntryHidden(true);
                }
                otherAdapter.setVisible(false);
                // addItem returns the new item's index in the available grid; the posted runnable
                // uses it to find the target cell.
                final int newIndex = otherAdapter.addItem(item);
                // Posting waits until the grid has laid out the added item, so its child view
                // exists; if the lookup throws, the exception is caught and no animation runs.
                otherGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] toLoc = new int[2];
                            otherGridView.getChildAt(newIndex).getLocationInWindow(toLoc);
                            // Only marks the source position; the item is actually removed from
                            // dragAdapter in onAnimationEnd.
                            dragAdapter.setRemove(position);
                            animateItemMove(snapshot, locationInWindow, toLoc, item, userGridView);
                        }catch (Exception e){
                            
                        }
                        

                    }
                });
                break;
            case R.id.otherGridView:
                // Caps the chosen list at 10 items: with 10 already chosen, tapping an available
                // item shows the tips dialog and nothing moves.
                if(dragAdapter != null && dragAdapter.getCount() >= 10){
                    showTipsDialog();
                    return;
                }
                final ImageView snapshot1 = snapshotView(view);
                if(snapshot1 == null){
                    return;
                }
                animating.compareAndSet(false, true);
                final TextView child1 = (TextView) view.findViewById(R.id.text_item);
                int[] locationInWindow1 = new int[2];
                child1.getLocationInWindow(locationInWindow1);
                final ToolBarItem item1 = ((OtherAdapter) parent.getAdapter()).getItem(position);
                if(item1.code == 19){
                    SettingsManager.getInstance().setGameEntryHidden(true);
                }
                dragAdapter.setVisible(false);
                dragAdapter.addItem(item1);
                userGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] toLoc1 = new int[2];
                            // addItem appends the item at the end, so the last visible cell of the
                            // user grid is taken as the target position.
                            userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(toLoc1);
                            otherAdapter.setRemove(position);
                            animateItemMove(snapshot1, locationInWindow1, toLoc1, item1, otherGridView);
                        }catch (Exception e){
                            
                        }
                        
                    }
                });
                break;
            default:
                break;
        }
        
    }

    /**
     * 动画
     */
    private void animateItemMove(final View snapshot, int[] fromLoc, int[] toLoc, final ToolBarItem view, final GridView grid) {
        int[] locInWindow = new int[2];
        snapshot.getLocationInWindow(locInWindow);
        final ViewGroup animContainer = createOverlayLayout();
        // The unattached snapshot is put into a fresh overlay, with its window location used as
        // the margins.
        final View toolbarItem = placeViewAt(animContainer,snapshot,locInWindow);
        // The four values are absolute offsets from the view's laid-out position; for example,
        // from (100,400) to (300,900) the view moves 200 right and 500 down over 200 ms.
        Animation toXAnim = new TranslateAnimation(fromLoc[0], toLoc[0], fromLoc[1], toLoc[1]);
        toXAnim.setDuration(200);
        AnimationSet toolbarItemAnim = new AnimationSet(true);
        // With fillAfter false the view jumps back once the animation ends, but it is removed
        // right after that.
        toolbarItemAnim.setFillAfter(false);
        toolbarItemAnim.addAnimation(toXAnim);
        toolbarItem.startAnimation(toolbarItemAnim);
        toolbarItemAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // grid is the source grid: a DragGridView means the item left the chosen list, so
                // the available grid is shown again and dragAdapter drops the item marked by
                // setRemove.
                if (grid instanceof DragGridView) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    dragAdapter.remove();
                } else {
                    dragAdapter.setVisible(true);
                    dragAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                animating.compareAndSet(true,false);
                // Removing the snapshot is deferred to a later turn of the message queue instead
                // of being done inside the animation callback.
                animContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if(toolbarItem != null) {
                            animContainer.removeView(toolbarItem);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 设置位置
     */
    private View placeViewAt(ViewGroup animContainer, View v, int[] locInWindow) {
        final int left = locInWindow[0];
        final int top = locInWindow[1];
        animContainer.addView(v);
        // LinearLayout params match the container built by createOverlayLayout, whose margins
        // place the snapshot.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = left;
        lp.topMargin = top;
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * 动画布局
     */
    private ViewGroup createOverlayLayout() {
        // The overlay goes on the decor view so it spans the whole window and draws above the
        // content; each move adds a new overlay.
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        final LinearLayout animLayout = new LinearLayout(this);
        animLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        decorView.addView(animLayout);
        return animLayout;
    }

    /**
     * 获取view快照
     */
    private ImageView snapshotView(View view) {
        // Clearing and re-enabling the cache forces a fresh capture, and createBitmap copies it so
        // the image outlives setDrawingCacheEnabled(false).
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView snapshot = new ImageView(this);
        snapshot.setImageBitmap(bitmap);
        return snapshot;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_preview:
                // Request code 10 is matched in onActivityResult.
                HaveATryActivity.startForResult(this, 10);
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (10 == requestCode) {
            switch (resultCode) {
            // On success the screen closes with a fade; onPause still runs and saves the items.
            case Activity.RESULT_OK:
                showToast("保存成功");
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            case Activity.RESULT_CANCELED:
                break;
            }
        }
    }
    
    private Dialog tipsDialog;
    private void showTipsDialog() {
        // Created once on first use and then reused; the isShowing check keeps repeated taps from
        // calling show again.
        if (null == tipsDialog) {
            tipsDialog = new Dialog(this, R.style.customDialogStyle);
            tipsDialog.setContentView(R.layout.include_toolbar_tips);
            tipsDialog.setCanceledOnTouchOutside(true);
            tipsDialog.setCancelable(true);
            tipsDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
        }
    }

    
    private boolean showHeadIcon;
    private CheckBox showHeadCheckBox;
    private ToolBarState toolbarConfig;
    private User user;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showHeadIcon = isChecked;
        // Keeps the header label in step with the mode that refreshHeadIcon draws.
        int textResId = isChecked ? R.string.toolbar_show_head_icon : R.string.toolbar_show_settings;
        headerText.setText(textResId);
        refreshHeadIcon(showHeadIcon);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs every time the screen leaves the foreground, so edits are saved without an explicit
        // save action.
        int layoutVersion = showHeadIcon ? 1 : 0;
        ToolBarConfig.saveItems(dragAdapter.getToolbarList(), layoutVersion);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHeadIcon(showHeadIcon);
    }

    private void refreshHeadIcon(boolean showHeadIcon) {
        Context appContext = getApplicationContext();
        // The settings mode always loads the logo from the app assets and skips any user lookup.
        if (!showHeadIcon) {
            Glide.with(appContext).load("file:///android_asset/skin_configer/board/xxdpi/ic_settings_logo.png").into(headerIcon);
            return;
        }
        // Avatars are resized to a 38 dp square in pixels for the current screen density.
        int widthPx = CommonApiWrapper.dpToPx(appContext, 38f);
        if (user != null) {
            // The error image depends on the user's login type, with 2 picking the user-center
            // portrait.
            int placeholder = user.getLoginType() == 2 ? R.drawable.user_center_default_portrait : R.drawable.portrait_detail;
            String avatarUrl = "";
            // If fetching the portrait URL fails, avatarUrl stays empty and the code falls through
            // to the default icon below.
            try {
                avatarUrl = AccountApi.Holder.getInstance(appContext).getPortraitUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Transformation<Bitmap>> transformations = BitmapHelper.getAvatarTransformations(appContext, false);
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(appContext).load(avatarUrl).error(placeholder).override(widthPx, widthPx).transform(transformations.toArray(new Transformation[transformations.size()])).into(headerIcon);
                return;
            }
        }
        // Reached when there is no user or no avatar URL; the true argument requests a different
        // transformation set from the one used for real avatars.
        List<Transformation<Bitmap>> transformations = BitmapHelper.getAvatarTransformations(appContext, true);
        Glide.with(appContext).load(R.drawable.default_user_icon).override(widthPx, widthPx).transform(transformations.toArray(new Transformation[transformations.size()])).into(headerIcon);
    }

    
    private void initExtras(){
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told before the normal activity handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
    
}
