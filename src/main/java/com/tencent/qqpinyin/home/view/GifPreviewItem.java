/*
 * Shows one media item as a rounded, center-cropped thumbnail with a delete icon, and sends taps
 * on either view to the listener handed in by bind. onFinishInflate finds the child views and
 * attaches click handlers. bind later stores the item and listener and starts the image load, so
 * taps made before bind go nowhere because the listener is still null.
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

public class GifPreviewItem extends RelativeLayout {
	private ImageView previewView;
	private ImageView deleteView;

	private IMediaItem mediaItem;
	private ImageRecyclerView.OnItemActionListener listener;

	public GifPreviewItem(Context context) {
		super(context);
	}

	public GifPreviewItem(Context context, AttributeSet attrs) {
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
		// The 24 dp value is converted to pixels once and passed to ViewUtils.expandTouchArea for
		// the preview and delete views, with 0 for two of its four side arguments.
		final int expandSize = ToastUtil.dpToPx(24);
		ViewUtils.expandTouchArea(previewView, deleteView, 0, expandSize, expandSize, 0);
	}

	public void bind(IMediaItem item, ImageRecyclerView.OnItemActionListener listener) {
		this.mediaItem = item;
		this.listener = listener;
		loadImage();
	}

	/**
	 * The item's id is used as a local file path. CenterCrop runs before RoundedCorners, so the 5
	 * dp corners are cut on the cropped frame.
	 */
	private void loadImage() {
		Glide
				.with(this)
				.load(new File(mediaItem.getId()))
				.apply(new RequestOptions().transform(new CenterCrop(),
						new RoundedCorners(DensityUtils.dpToPx(getContext(), 5.0f)))).into(previewView);
	}

}
