/*
 * Builds the half-screen card for one cloud clipboard item, with delete and edit buttons on a
 * rounded blue container. The constructor inflates the layout, attaches the click listeners and
 * then sets the backgrounds. Delete taps and taps on the card itself go to the ActionListener set
 * by the owner. Edit closes the board, popups and keyboard and opens the full-screen clipboard
 * activity for the item given to setClipEntry. The actionPending flag blocks card taps and repeat
 * deletes: the first delete tap sets it, and only setActionPending clears it.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

/**
 * 点击indicator时显示的半屏云剪贴板
 * 
 */
public class CloudClipHalfScreenView {

    private Context context;
    private View rootView;
    private ActionListener listener;
    private ClipItem clipEntry;
    private SkinComponents skin;
    private boolean actionPending = false; // 当设置提示或删除菜单的时候，不响应item的点击事件

    public CloudClipHalfScreenView(SkinComponents skin, Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout params apply only once the caller adds
        // the view.
        rootView = mInflater.inflate(R.layout.cloud_clip_halfscreen_dialog, null);
        this.context = context;
        this.skin = skin;
        bindListeners();
        applyBackgrounds();
    }

    /**
     * 设置容器和删除、编辑按钮的背景及按下效果
     * 
     */
    private void applyBackgrounds() {
        View suspendView = rootView.findViewById(R.id.ll_container);
        // Both colours go through NightModeFilter so they follow night mode. color8 is black with
        // alpha 0x19, used as a translucent layer over the blue.
        int color12=NightModeFilter.tintColor(0xFF3399FF);
        int color8=NightModeFilter.tintColor(0x19000000);
        DeprecatedViewHelper.setBackground(suspendView, DrawableFactory
                .createRoundedRect(color12, 6));

        // 删除
        TextView deleteTV = (TextView) rootView.findViewById(R.id.cloud_clip_delete);
        deleteTV.setTextColor(NightModeFilter.tintColor(0xFFFFffff));
        // 编辑
        TextView compileTV = (TextView) rootView.findViewById(R.id.cloud_clip_compile);
        compileTV.setTextColor(NightModeFilter.tintColor(0xFFFFffff));
        // Eight radius values. r1 rounds the first and last pairs and r2 the middle two, so the
        // edit and delete buttons get mirrored rounded corners.
        float[] r1 = new float[] {
                6, 6, 0, 0, 0, 0, 6, 6
        };
        GradientDrawable bgShape1 = DrawableFactory
                .createRoundedRectRadii(color12, r1);
        GradientDrawable bgShape2 = DrawableFactory
                .createRoundedRectRadii(color12, r1);
        GradientDrawable bgShape3 = DrawableFactory
                .createRoundedRectRadii(color8, r1);
        // The second selector drawable is a separate blue shape with the translucent dark shape
        // layered on top, which gives a darker version of the button.
        Drawable[] layers = {
                bgShape2, bgShape3
        };
        LayerDrawable layerDrawable1 = new LayerDrawable(layers);
        StateListDrawable bgShap1= DrawableFactory.createPressedSelectedCheckedSelector(bgShape1,layerDrawable1);
        DeprecatedViewHelper.setBackground(compileTV, bgShap1);
        float[] r2 = new float[] {
                0, 0, 6, 6, 6, 6, 0, 0
        };
        GradientDrawable bgShape4 = DrawableFactory
                .createRoundedRectRadii(color12, r2);
        GradientDrawable bgShape5 = DrawableFactory
                .createRoundedRectRadii(color12, r2);
        GradientDrawable bgShape6 = DrawableFactory
                .createRoundedRectRadii(color8, r2);
        Drawable[] layers2 = {
                bgShape5, bgShape6
        };
        LayerDrawable layerDrawable2 = new LayerDrawable(layers2);
        StateListDrawable bgShape7= DrawableFactory.createPressedSelectedCheckedSelector(bgShape4,layerDrawable2);
        DeprecatedViewHelper.setBackground(deleteTV, bgShape7);
    }

    /**
     * @param clipEntry
     */
    public void setClipEntry(ClipItem clipEntry) {
        this.clipEntry = clipEntry;
    }

    private void bindListeners() {
        // 点击删除
        rootView.findViewById(R.id.cloud_clip_delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the listener is notified, so any further delete
                        // or card taps are ignored until the owner calls setActionPending(false).
                        if (actionPending) {
                            return;
                        }
                        actionPending = true;
                        if (listener != null) {
                            listener.onDeleteClicked();
                        }
                    }
                });
        // 点击编辑
        rootView.findViewById(R.id.cloud_clip_compile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit is not guarded by actionPending and works even while a delete is pending.
                onEditClicked();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card taps are dropped while actionPending is set.
                if (actionPending) {
                    return;
                }

                if (listener != null) listener.onItemClicked();
            }
        });
    }

    /**
     * 当设置提示或删除菜单的时候，不响应item的点击事件
     * 
     * @param actionPending
     */
    public void setActionPending(boolean actionPending) {
        this.actionPending = actionPending;
    }

    private void onEditClicked() {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                .log("b235");
        ToolboardManager.dismissBoard();
        skin.getAnimator().dismissPopup();
        skin.getInputController().hideInputView();
        Intent intent = new Intent();
        // The id extra is added only when an entry has been set. Otherwise the activity receives
        // only the "cloud" action.
        if(null != clipEntry)
            intent.putExtra("id", clipEntry.id);
        intent.putExtra("action", "cloud");
        intent.setClass(context, FullScreenClipActivity.class);
        // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP reuses an
        // existing activity instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ExpressionInputController.placeholder();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The owner implements this to handle delete taps and taps on the card.
     */
    public interface ActionListener {

        void onDeleteClicked();

        void onItemClicked();
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }
}
