/*
 * Skin tile that shows a thumbnail loaded from the skin's URL, two SkinFlagView badges and a
 * delete icon. onFinishInflate resolves the views and attaches only the delete handler, so tapping
 * the thumbnail reports nothing. bind casts the item to SkinItem, stores the listener, loads the
 * image and sets both badges from the skin's state.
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
import com.tencent.qqpinyin.home.bean.SkinItem;
import com.tencent.qqpinyin.home.community.ToastUtil;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

public class SkinPreviewItem extends RelativeLayout {
	private ImageView previewView;
	private ImageView deleteView;

	private ImageRecyclerView.OnItemActionListener listener;

	public SkinPreviewItem(Context context) {
		super(context);
	}

	public SkinPreviewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		initListeners();
	}

	private View container;
	private SkinFlagView musicFlagView,animationFlagView;

	private void initViews() {
		previewView = (ImageView) findViewById(R.id.iv_preview);
		container = findViewById(R.id.ll_container);
		musicFlagView = (SkinFlagView) findViewById(R.id.iv_skin_music);
		animationFlagView = (SkinFlagView) findViewById(R.id.iv_skin_animation);
		deleteView = (ImageView) findViewById(R.id.iv_delete);
		final int expandSize = ToastUtil.dpToPx(24);
		ViewUtils.expandTouchArea(previewView, deleteView, 0, expandSize, expandSize, 0);
	}

	private void initListeners() {
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClick();
			}
		});
	}


	private void onDeleteClick() {
		if (listener != null) {
			listener.onDelete(skinItem);
		}
	}

	private SkinItem skinItem;

	public void bind(IMediaItem item, ImageRecyclerView.OnItemActionListener listener) {
		// The adapter routes type 1004 here, and an item that is not a SkinItem fails this cast.
		this.skinItem = (SkinItem) item;
		this.listener = listener;
		loadImage();
		updateFlags();
	}

	private void updateFlags() {

		// The music badge depends only on isBuiltin.
		musicFlagView.setSkinFlag(skinItem.isBuiltin() ? SkinFlagView.SkinFlag.MUSIC : SkinFlagView.SkinFlag.GONE);

		// The checks run in the order isUsable, isEnabled, isDownloaded, and the first true one
		// wins. For example, a skin that is both usable and downloaded gets ANIM_XIEZHEN, and one
		// with all three false hides the badge.
		if(skinItem.isUsable()){
			animationFlagView.setSkinFlag(SkinFlagView.SkinFlag.ANIM_XIEZHEN);
		}else if(skinItem.isEnabled()){
			animationFlagView.setSkinFlag(SkinFlagView.SkinFlag.ANIM);
		}else if(skinItem.isDownloaded()){
			animationFlagView.setSkinFlag(SkinFlagView.SkinFlag.ANIM_3D);
		}else{
			animationFlagView.setSkinFlag(SkinFlagView.SkinFlag.GONE);
		}
	}

	private void loadImage() {
		// Unlike the file-based tiles, the source here is the thumb URL, with the same
		// crop-then-round 5 dp transform.
		Glide
				.with(this)
				.load(skinItem.getThumbUrl())
				.apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(DensityUtils.dpToPx(getContext(), 5.0f))))
				.into(previewView);
	}
}
