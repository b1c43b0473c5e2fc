/*
 * Renders an image entry as a rounded thumbnail loaded from a local file, plus a delete icon, and
 * forwards preview and delete taps to the listener given by bind. Inflation triggers
 * onFinishInflate, which resolves the two child views and then attaches their click handlers. That
 * order matters because initListeners dereferences the fields that initViews fills. bind then
 * stores the item and listener and loads the image; a RecyclerView holder may call it again on
 * reuse, which replaces both.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.bean.IMediaItem;
import com.tencent.qqpinyin.home.community.ToastUtil;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

import java.io.File;

public class ImagePreviewItem extends RelativeLayout {
    private ImageView previewView;
    private ImageView deleteView;

    private IMediaItem mediaItem;
    private ImageRecyclerView.OnItemActionListener listener;

    public ImagePreviewItem(Context context) {
        super(context);
    }

    public ImagePreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initListeners();
    }


    private void initListeners() {
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });

        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviewClick();
            }
        });
    }

    /**
     * With no listener bound, the tap is dropped silently; the item passed is whatever the last
     * bind stored.
     */
    private void onPreviewClick() {
        if (listener != null) {
            listener.onPreview(mediaItem);
        }
    }

    private void onDeleteClick() {
        if (listener != null) {
            listener.onDelete(mediaItem);
        }
    }

    private void initViews() {
        previewView = (ImageView) findViewById(R.id.iv_preview);
        deleteView = (ImageView) findViewById(R.id.iv_delete);

        final int expandSize = ToastUtil.dpToPx(24);
        ViewUtils.expandTouchArea(previewView, deleteView, 0, expandSize, expandSize, 0);
    }

    public void bind(IMediaItem item, ImageRecyclerView.OnItemActionListener listener) {
        this.mediaItem = item;
        this.listener = listener;
        loadImage();
    }

    /**
     * Glide is keyed to this view, and the file path comes from getId(). The crop is applied first
     * and the 5 dp rounding second.
     */
    private void loadImage() {
        Glide
                .with(this)
                .load(new File(mediaItem.getId()))
                .apply(new RequestOptions().transform(new CenterCrop(),
                        new RoundedCorners(DensityUtils.dpToPx(getContext(), 5.0f)))).into(previewView);
    }

}
