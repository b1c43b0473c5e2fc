/*
 * Draws one grid cell of the media picker, with a preview image, a selector toggle and a tinting
 * mask. bind stores the item and listener, loads the preview, and sets the mask from the item's
 * selected flag and from whether the selection limit has been reached. The selector click asks the
 * listener to allow a selection or reports a deselection, and the preview click asks for a
 * preview. The child views come from the inflated layout, so the view must be inflated before bind
 * is called.
 */
package com.tencent.qqpinyin.home.media_selector.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.community.ToastUtil;
import com.tencent.qqpinyin.home.media_selector.bean.ISelectorItem;

public class ImageSelectorItemView extends RelativeLayout {

    private ISelectorItem item;
    private ItemSelectionListener listener;

    private ImageView previewView;
    private ImageView selectorView;
    private View maskView;

    public ImageSelectorItemView(Context context) {
        super(context);
    }

    public ImageSelectorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookups only work once inflation has added the children; a view built in code
        // keeps null fields and bind would fail.
        initViews();
    }

    private void initViews() {
        previewView = (ImageView) findViewById(R.id.iv_preview);
        selectorView = (ImageView) findViewById(R.id.iv_selector);
        maskView = findViewById(R.id.v_mask);
    }

    /**
     * The listener is kept in a field because the click handlers created in updateState read it
     * when they fire.
     */
    public void bind(ISelectorItem item, ItemSelectionListener selectionListener, boolean isMaxCountSelected) {
        this.item = item;
        this.listener = selectionListener;

        updateState(isMaxCountSelected);
    }

    private void updateState(boolean isMaxSelected) {
        // The id is URI-decoded before Glide loads it.
        Glide.with(this).load(Uri.decode(item.getId())).into(previewView);

        // When the limit is reached, unselected items are covered by a light mask
        if (isMaxSelected) {
            // Selected items get the same tint whether or not the limit has been reached.
            if (item.isSelected()) {
                maskView.setVisibility(VISIBLE);
                maskView.setBackgroundColor(0x19000000);
            } else {
                maskView.setVisibility(VISIBLE);
                maskView.setBackgroundColor(0x7fffffff);
            }
        } else {
            if (item.isSelected()) {
                maskView.setVisibility(VISIBLE);
                maskView.setBackgroundColor(0x19000000);
            } else {
                maskView.setVisibility(INVISIBLE);
            }
        }

        int expandRange = ToastUtil.dpToPx(22);
        // Widens the selector's tap target by 22 dp, measured against the preview, so the small
        // toggle is easier to hit.
        ViewUtils.expandTouchArea(previewView, selectorView, 0, expandRange, expandRange, 0);
        selectorView.setSelected(item.isSelected());
        // Deselecting always goes through. Selecting happens only when trySelect returns true, so
        // the listener decides whether the limit allows it.
        selectorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == listener) {
                    return;
                }
                // The item's flag is read when the click happens. This handler changes only the
                // toggle and mask and never sets the flag itself.
                if (item.isSelected()) {
                    listener.onDeselect(item);
                    selectorView.setSelected(false);
                    maskView.setVisibility(INVISIBLE);
                } else if (listener.trySelect(item)) {
                    selectorView.setSelected(true);
                    maskView.setBackgroundColor(0x19000000);
                    maskView.setVisibility(VISIBLE);
                }
            }
        });
        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onPreview(item);
                }
            }
        });
    }
}
