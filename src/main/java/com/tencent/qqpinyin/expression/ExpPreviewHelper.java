/*
 * Shows one expression preview at a time, either in a PopupWindow at the bottom of the container
 * view or above a tapped item. showPreviewSized and showInfoPopup both dismiss the current preview
 * first and decide from expPicGifUrl whether the item is a GIF. A GIF goes into a NewGifView by
 * local path, and remote files are resolved through ImageCache. Any other image goes into an
 * ImageView through Picasso or ImageCache. previewPopup and previewGif are static and shared by
 * both entry points, so dismissPreview releases whichever preview was built last.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.view.ExpImageTransform;
import com.tencent.qqpinyin.skinstore.view.ExpUrlTransform;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ImageCache;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.widget.NewGifView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ExpPreviewHelper {
	/**
	 * Multiplier on the container height, used as the popup's offset from the bottom: a 600 px
	 * container gives 738 px.
	 */
	private static float scale = 1.23f;
	private static PopupWindow previewPopup = null;

	static NewGifView previewGif = null;

	public static void showPreview(SkinHost skin, ExpItem item) {
		// 140 dp converted to pixels for the current density and used for both sides; the small
		// variant uses 64 dp.
		int size = DensityUtils.dp2px(skin.getContext(), 140.0f);
		showPreviewSized(skin, item, size, size);
	}

	public static void showSmallPreview(SkinHost skin, ExpItem item) {
		int size = DensityUtils.dp2px(skin.getContext(), 64.0f);
		showPreviewSized(skin, item, size, size);
	}

	public static void showPreviewSized(SkinHost skinHost, ExpItem item, int width, int height) {
		if (null == skinHost || null == item) {
			return;
		}
		// Dismissing first clears the old gif view, so only one preview is shown.
		if (previewPopup != null) {
			dismissPreview();
		}
		Context context = skinHost.getContext();
		try {
			String title = item.expPicGifUrl;
			boolean isGif = false;
			// Only strings starting with "http" are classified by URL; anything else, empty or
			// null included, is checked as a local file.
			if (!TextUtils.isEmpty(title) && title.startsWith("http")) {
				isGif = DouTuManager.isGifUrl(title);
			} else {
				isGif = com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(title);
			}
			if (isGif) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
				previewGif = new NewGifView(context);
				previewGif.setLayoutParams(params);
				if (title.startsWith("http") || title.startsWith("https")) {
					final Context ctx = context;
					// The code uses a non-empty return value at once as the local path; the
					// callback covers a path that becomes ready later.
					String localPath = ImageCache.getInstance().fetchImagePath(ctx,
							title, new ImageCache.PathCallback() {

								@Override
								public void onPathReady(String imageUrl,
										String localPath) {
									// Rechecked because dismissPreview may have nulled previewGif
									// before the callback runs.
									if(previewGif != null){
										previewGif.setSyncImagePath(imageUrl);
									}
								}

							});
					if (!TextUtils.isEmpty(localPath) && previewGif != null) {
						previewGif.setSyncImagePath(localPath);
					}
				} else {
					if (previewGif != null) {
						previewGif.setSyncImagePath(title);
					}
				}
				previewPopup = new PopupWindow(previewGif);
			} else {
				// The static image source falls back to the gif URL when no picture URL is set.
				String imgSrc = item.expPicUrl;
				if (TextUtils.isEmpty(imgSrc)
						&& !TextUtils.isEmpty(item.expPicGifUrl)) {
					imgSrc = item.expPicGifUrl;
				}
				final Context ctx = context;
				final ImageView gifView = new ImageView(skinHost.getRenderContext().getContext());
				gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				gifView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				// Applies the night-mode colour filter to the preview image.
				gifView.setColorFilter(NightMode.getColorFilter());
				// Type 3 draws text over the picture with ExpImageTransform, loading it from a
				// file when textItem.fileFlag is 1 and from the URL otherwise.
				if (item.expType == 3) {
					List transformations = new ArrayList();
					transformations.add(new RoundedCornersTransformation(4));
					transformations.add(new ExpImageTransform(item.textItem));
					if (1 == item.textItem.fileFlag) {
						Picasso.with(ctx).load(new File(item.expPicUrl)).noPlaceholder().transform(transformations).onlyScaleDown().into(gifView);
					} else {
						Picasso.with(ctx).load(item.expPicUrl).noPlaceholder().transform(transformations).onlyScaleDown().into(gifView);
					}
				} else if (item.expType == 4) {
					// Type 4 loads the local gif file when it exists and storage is available;
					// otherwise it loads expPicUrl through ExpUrlTransform.
					File f;
					if (!TextUtils.isEmpty(item.expPicGifUrl) && (f = new File(item.expPicGifUrl)).exists()
							&& StorageUtils.isAvailable()) {
						Picasso
						.with(ctx)
						.load(f)
						.noPlaceholder()
						.transform(new RoundedCornersTransformation(4))
						.onlyScaleDown()
						.into(gifView);
					} else {
						List transformations = new ArrayList();
						transformations.add(new RoundedCornersTransformation(4));
						transformations.add(new ExpUrlTransform(item.expPicUrl));
						Picasso
								.with(ctx)
								.load(item.expPicUrl)
								.noPlaceholder()
								.transform(transformations).onlyScaleDown().into(gifView);
					}
				} else if (!imgSrc.startsWith("http") && !imgSrc.startsWith("https")) {
					Picasso
							.with(ctx)
							.load(new File(imgSrc))
							.noPlaceholder()
							.config(Bitmap.Config.RGB_565)
							.transform(new RoundedCornersTransformation(4))
							.onlyScaleDown()
							.into(gifView);
				} else {
					// A remote static image is resolved through ImageCache; Picasso loads the
					// local file now when a path is returned, and again in the callback.
					final String localPath = ImageCache.getInstance().fetchImagePath(ctx,
							imgSrc, new ImageCache.PathCallback() {

								@Override
								public void onPathReady(String imageUrl,
										String localPath) {
										Picasso
											.with(ctx)
											.load(new File(localPath))
											.noPlaceholder()
											.config(Bitmap.Config.RGB_565)
											.transform(new RoundedCornersTransformation(4))
											.onlyScaleDown()
											.into(gifView);
								 }
							});

					if (null != localPath) {
						Picasso
								.with(ctx)
								.load(new File(localPath))
								.config(Bitmap.Config.RGB_565)
								.noPlaceholder()
								.transform(new RoundedCornersTransformation(4))
								.onlyScaleDown()
								.into(gifView);
					}
				}

				previewPopup = new PopupWindow(gifView);
			}
		} catch (Exception e) {
			SkinToastManager.getInstance(skinHost).showToast((CharSequence) "部分表情图片被删除，请删除表情包后重新下载！", 100);
			return;
		}

		// Not focusable, so the popup does not take input focus away from the window below.
		previewPopup.setFocusable(false);
		previewPopup.setWidth(width);
		previewPopup.setHeight(height);
		previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		// Anchored to the container view, centred at the bottom and lifted by scale × container
		// height.
		previewPopup.showAtLocation(skinHost.getViewManager().getContainerView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(skinHost.getViewManager().getContainerView().getHeight() * scale));
	}

	/**
	 * Clears the gif view first; previewPopup is reset only when it was showing.
	 */
	public static void dismissPreview() {
		if (previewGif != null) {
			previewGif.clear();
			previewGif = null;
		}
		if (previewPopup != null && previewPopup.isShowing()) {
			previewPopup.dismiss();
			previewPopup = null;
		}
	}
	
	/**
	 * Shows an info popup with a background image and a preview, centred above the tapped child
	 * view; quan selects a 64 dp preview instead of 90 dp.
	 */
	public static void showInfoPopup(ExpItem item, View child, final Context context, final String dirPath, boolean quan) {
		if (previewPopup != null) {
			dismissPreview();
		}
		
		final ImageCache cache = ImageCache.getInstance();
		final int size = DensityUtils.dp2px(context, quan ? 64.0f : 90.0f);
		int tempWidth = DensityUtils.dp2px(context, 120.0f);
		int tempHeight = DensityUtils.dp2px(context, 120.0f);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootRel = mInflater.inflate(R.layout.exp_online_info_popup_new, null);

		ImageView backgroundImage = (ImageView) rootRel.findViewById(R.id.exp_online_info_popup_bg);
		final ImageView preview = (ImageView) rootRel.findViewById(R.id.exp_online_info_popup_png);
	    previewGif = (NewGifView)rootRel.findViewById(R.id.exp_online_info_popup_gif);
	    previewGif.setNightMode(false);
	        
		// The background asset is scaled to the 120 dp popup size.
		Bitmap tempBitmap = cache.loadAssetBitmap("custom_exps/popup_bg.png", context.getAssets(), 1.0f, tempWidth, tempHeight);
		if (tempBitmap != null && !tempBitmap.isRecycled()) {
			backgroundImage.setImageBitmap(tempBitmap);
		}

		// The cast requires the gif view's parent in this layout to be a FrameLayout. When the
		// view has no params, new size × size params are set; otherwise the existing ones are
		// changed in place before layout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)previewGif.getLayoutParams();
		if (lp == null) {
			previewGif.setLayoutParams(new FrameLayout.LayoutParams(size, size));
		} else {
			lp.width = size;
			lp.height = size;
		}
		
		String title = item.expPicGifUrl;
		boolean isGif = false;
		if (!TextUtils.isEmpty(title) && title.startsWith("http")) {
			isGif = DouTuManager.isGifUrl(title);
		} else {
			isGif = com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(title);
		}
		
		if (isGif) {
			preview.setVisibility(View.GONE);
			if (previewGif != null) {
				previewGif.setVisibility(View.VISIBLE);
			}
			if (title.startsWith("http") || title.startsWith("https")) {
				final Context ctx = context;
				String localPath = ImageCache.getInstance().fetchImagePath(ctx,
						title, new ImageCache.PathCallback() {

							@Override
							public void onPathReady(String imageUrl,
									String localPath) {
								if(previewGif != null){
									previewGif.setSyncImagePath(imageUrl);
								}
							}

						});
				if (!TextUtils.isEmpty(localPath) && previewGif != null) {
					previewGif.setSyncImagePath(localPath);
				}
			} else {
				if (!TextUtils.isEmpty(title) && previewGif != null) {
					previewGif.setSyncImagePath(title);
				}
			}
		} else {
			if (previewGif != null) {
				previewGif.setVisibility(View.GONE);
			}
			preview.setVisibility(View.VISIBLE);
			String filePath = "";
			// The local file is dirPath plus the last "/" segment of expPicUrl, slash included:
			// "/a/b" with ".../x.png" gives "/a/b/x.png". With no slash, filePath stays "" and the
			// existence check fails.
			if (item.expPicUrl.lastIndexOf("/") != -1) {
				filePath = dirPath + item.expPicUrl.substring(item.expPicUrl.lastIndexOf("/"));
			}
			if (new File(filePath).exists()) {
				// An existing file is decoded and scaled to size; if decoding yields no usable
				// bitmap, the default icon asset is shown.
				tempBitmap = cache.loadLocalBitmap(filePath);
				if(null != tempBitmap&&!tempBitmap.isRecycled()){
					Bitmap myBitmap = cache.scaleBitmap(filePath, tempBitmap, 1.0f, size, size, true);
					if (myBitmap != null && !myBitmap.isRecycled())
						preview.setImageBitmap(myBitmap);
				}else{
					tempBitmap= cache.loadAssetBitmap("custom_exps/icon_default.png", context.getAssets(), 1.0f, size, size);
					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						preview.setImageBitmap(tempBitmap);
					}
				}
			} else {
				// When the file is not on disk, a 180×180 load starts. A usable bitmap returned at
				// once is shown scaled; otherwise the default icon is shown until the callback
				// sets the real image.
				Bitmap defaultBitmap = cache.loadBitmapAsync(item.expPicUrl, 180, 180, new ImageCache.BitmapCallback() {
					@Override
					public final void onBitmapReady(Bitmap bitmap, String url) {
						if (bitmap != null) {
							Bitmap myBitmap = cache.scaleBitmap(url, bitmap, 1.0f, size, size, true);
							if (myBitmap != null && !myBitmap.isRecycled())
								preview.setImageBitmap(myBitmap);
						}
					}
				});
				if (defaultBitmap == null || defaultBitmap.isRecycled()) {
					tempBitmap = cache.loadAssetBitmap("custom_exps/icon_default.png", context.getAssets(), 1.0f, size, size);
					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						preview.setImageBitmap(tempBitmap);
					}
				} else {
					preview.setImageBitmap(cache.scaleBitmap(item.expPicUrl, defaultBitmap, 1.0f, size, size, true));
				}
			}
		}

		// 构建弹出窗
		previewPopup = new PopupWindow(rootRel);
		previewPopup.setFocusable(false);
		previewPopup.setWidth(tempWidth);
		previewPopup.setHeight(tempHeight);
		previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// 显示在点击视图的正上方，水平居中
		int[] location = new int[2];
		// x centres the popup over child and y puts its bottom edge at child's top: for a child at
		// (300, 800), 100 px wide, with a 240 px popup, x = 300 − 120 + 50 = 230 and y = 800 − 240
		// = 560.
		child.getLocationOnScreen(location);
		previewPopup.showAtLocation(child, Gravity.TOP | Gravity.LEFT,
				location[0] - tempWidth / 2 + child.getWidth() / 2,
				location[1] - tempHeight );
	}
}
