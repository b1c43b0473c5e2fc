/*
 * Shows one floating preview of an expression image, either above the keyboard view or above a
 * tapped view, held in static state shared across calls. Each show path first dismisses any popup
 * still held. It then chooses between an animated GIF and a static image from the item's GIF field
 * and loads the image with Glide into an ImageView. The view goes into a non-focusable PopupWindow
 * of fixed size. dismiss clears Glide's request on the stored imageView and drops a showing
 * window, and the next show replaces both.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.view.BgColorTransformation;
import com.tencent.qqpinyin.skinstore.view.ExpImageTransform;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.WindowUtil;

import java.io.File;

public class ExpPreviewPopup {

    /**
     * The popup built by the latest show call from either path.
     */
    private static PopupWindow popupWindow;

    /**
     * Multiplier on the keyboard view's height that gives the keyboard preview's offset up from
     * the bottom edge.
     */
    private static float heightRatio = 1.23f;
    /**
     * View whose Glide request dismiss clears. It is set to the GIF view of the keyboard preview
     * and to the GIF slot of the inflated online info layout. The static keyboard preview view is
     * not stored here.
     */
    private static ImageView imageView;

    public static void showLargePreview(SkinComponents skinComponents, ExpItem expItem) {
        // A 140dp square preview, for example 420px at density 3.
        int previewSizePx = DensityUtils.dip2px(skinComponents.getContext(), 140);
        showPreviewSized(skinComponents, expItem, previewSizePx, previewSizePx);
    }

    public static void showSmallPreview(SkinComponents skinComponents, ExpItem expItem) {
        // A 64dp square preview, for example 128px at density 2.
        int previewSizePx = DensityUtils.dip2px(skinComponents.getContext(), 64);
        showPreviewSized(skinComponents, expItem, previewSizePx, previewSizePx);
    }

    public static void showPreviewSized(SkinComponents skinComponents, ExpItem expItem, int width, int height) {
        showPreviewPopup(skinComponents, expItem, width, height);
    }

    /**
     * Returns without showing when the components or item are null. Any exception while choosing
     * or loading the image aborts with a toast saying some expression images were deleted and the
     * pack should be downloaded again. A null picture path is one such case.
     */
    private static void showPreviewPopup(SkinComponents skinComponents, ExpItem expItem, int width, int height) {
        if (skinComponents == null) return;
        if (expItem == null) return;
        if (popupWindow != null) {
            dismiss();
        }

        Context context = skinComponents.getContext();
        //优先加载动图，否则加载静态图
        final ImageView iv;
        try {
            String expPicGifUrl = expItem.expPicGifUrl;
            //判断是否为动图
            boolean isGif;
            // A remote GIF field is judged by its URL. Anything else, including an empty field,
            // goes to the local file check.
            if (!TextUtils.isEmpty(expPicGifUrl) && expPicGifUrl.startsWith("http")) {
                isGif = DouTuManager.isGifUrl(expPicGifUrl);
            } else {
                isGif = FileUtils.isGifFile(expPicGifUrl);
            }
            // GIFs load with Glide's default decoding so they animate, without the rounded corners
            // or night filter the static branch applies.
            if (isGif) {
                imageView = new ImageView(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                imageView.setLayoutParams(layoutParams);
                if (expPicGifUrl.startsWith("http") || expPicGifUrl.startsWith("https")) {
                    Glide.with(context).load(expPicGifUrl).into(imageView);
                } else {
                    Glide.with(context).load(new File(expPicGifUrl)).into(imageView);
                }
                popupWindow = new PopupWindow(imageView);
            } else {
                // A static item with no picture URL falls back to its GIF field's value.
                String expPicUrl = expItem.expPicUrl;
                if (TextUtils.isEmpty(expPicUrl)) {
                    if (!TextUtils.isEmpty(expItem.expPicGifUrl)) {
                        expPicUrl = expItem.expPicGifUrl;
                    }
                }
                iv = new ImageView(skinComponents.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                iv.setLayoutParams(layoutParams);
                // Night mode tints the static preview through the shared color filter.
                iv.setColorFilter(NightModeFilter.getColorFilter());
                // 文字表情
                if (expItem.expType == 3) {
                    RequestBuilder<Bitmap> bitmapRequestBuilder;
                    // Text expressions (expType 3) load the picture as a bitmap, from a local file
                    // when the text item's sourceType is 1 and from a URL otherwise. The bitmap
                    // then passes through an ExpImageTransform built from the text item before it
                    // is shown.
                    if (1 == expItem.textItem.sourceType) {//本地路径
                        bitmapRequestBuilder = Glide.with(context).asBitmap().load(new File(expItem.expPicUrl));
                    } else {//在线分享的路径是网络路径
                        bitmapRequestBuilder = Glide.with(context).asBitmap().load(expItem.expPicUrl);
                    }
                    bitmapRequestBuilder.dontAnimate().into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            ExpImageTransform textTrans = new ExpImageTransform(expItem.textItem);
                            final Bitmap bitmap = textTrans.transform(resource);
                            if (iv != null && bitmap != null) {
                                iv.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                            // Glide calls this when it clears the target, and the drawable it
                            // passes replaces the loaded bitmap so the view no longer holds it.
                            if (iv != null) {
                                iv.setImageDrawable(drawable);
                            }
                        }
                    });
                } else if (expItem.expType == 4) {
                    // expType 4 items use an existing local GIF file when there is one and
                    // otherwise load the picture URL.
                    loadPreviewImage(expItem, context, iv);
                } else if (expPicUrl.startsWith("http") || expPicUrl.startsWith("https")) {
                    // Other static items load by URL or by local file path, with 4px rounded
                    // corners and no crossfade.
                    Glide.with(context).load(expPicUrl)
                            .transform(new RoundedCorners(4))
                            .dontAnimate().into(iv);
                } else {
                    Glide.with(context).load(new File(expPicUrl))
                            .transform(new RoundedCorners(4))
                            .dontAnimate().into(iv);
                }
                popupWindow = new PopupWindow(iv);
            }
        } catch (Exception e) {
            ToastUtil.getInstance(skinComponents).show((CharSequence) "部分表情图片被删除，请删除表情包后重新下载！", 100);
            return;
        }

        // Non-focusable, so the preview never takes input focus from the keyboard.
        popupWindow.setFocusable(false);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        // Bottom gravity makes y an offset up from the bottom edge. With a keyboard view 800px
        // tall, the preview is placed 984px up, centered horizontally.
        popupWindow.showAtLocation(skinComponents.getAnimator().getKeyboardView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (skinComponents.getAnimator().getKeyboardView().getHeight() * heightRatio));
    }

    /**
     * The local GIF file is used only when it exists and storage is available. Otherwise expPicUrl
     * is loaded with rounded corners and a white background transformation.
     */
    private static void loadPreviewImage(ExpItem expItem, Context context, ImageView iv) {
        if (!TextUtils.isEmpty(expItem.expPicGifUrl)) {
            File file = new File(expItem.expPicGifUrl);
            if (file.exists() && StorageUtil.isStorageAvailable()) {
                Glide.with(context).load(file)
                        .transform(new RoundedCorners(4))
                        .dontAnimate().into(iv);
                return;
            }
        }
        Glide.with(context).load(expItem.expPicUrl)
                .transform(new RoundedCorners(4), new BgColorTransformation(Color.WHITE, expItem.expPicUrl))
                .dontAnimate().into(iv);
    }

    /**
     * Clears the stored image view first. The window is dismissed and nulled only when it is
     * showing, so a held window that is not showing stays referenced until the next show replaces
     * it.
     */
    public static void dismiss() {
        //释放预览图片
        releaseImageView();
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowUtil.dismissPopupSafely(popupWindow);
            popupWindow = null;
        }

    }

    /**
     * Cancels Glide's request for the stored view so its resource can be released, then drops the
     * reference.
     */
    private static void releaseImageView() {
        if(null != imageView){
            Glide.with(imageView).clear(imageView);
            imageView = null;
        }
    }

    public static void showOnlineInfo(ExpItem expItem, View parent, Context context,
                                      String expPicUrl, boolean isChina, String expName, boolean isLocal) {
        showOnlineInfoPopup(expItem, parent, context, expPicUrl, isChina, expName, isLocal);
    }


    /**
     * Shows the item in a fixed square bubble centered above parent. An animated item uses the
     * layout's GIF slot, and a static item uses its PNG slot.
     */
    private static void showOnlineInfoPopup(ExpItem expItem,  View parent, Context context,
                                            String expPicUrl, boolean isChina, String expName, boolean isLocal) {
        if (popupWindow != null) {
            dismiss();
        }
        // The image is 64dp when isChina is set and 90dp otherwise, inside a 120dp by 120dp
        // bubble.
        int popupImageViewWH = DensityUtils.dip2px(context, isChina ? 64 : 90);
        int popupWindowWidth = DensityUtils.dip2px(context, 120f);
        int popupWindowHeight = DensityUtils.dip2px(context, 120f);
        // 获取LayoutInflater实例
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 这里调用inflate方法加载要显示为气泡框的布局文件
        View popupView = inflater.inflate(R.layout.exp_online_info_popup_new, null);

        ImageView popupBgImg = (ImageView) popupView.findViewById(R.id.exp_online_info_popup_bg);
        ImageView expImg = (ImageView) popupView.findViewById(R.id.exp_online_info_popup_png);
        // The GIF slot becomes the shared imageView, so dismiss also clears its request.
        imageView = (ImageView) popupView.findViewById(R.id.exp_online_info_popup_gif);
        // The bubble background is a bundled asset scaled to the popup size.
        Glide.with(context).load("file:///android_asset/custom_exps/popup_bg.png").override(popupWindowWidth, popupWindowHeight).into(popupBgImg);
        // Sizes the GIF slot to the image size whether or not the layout gave it params. The cast
        // expects the slot to sit in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if(null == params){
            params = new FrameLayout.LayoutParams(popupImageViewWH, popupImageViewWH);
            imageView.setLayoutParams(params);
        }else{
            params.width = popupImageViewWH;
            params.height = popupImageViewWH;
        }

        String expPicGifUrl = expItem.expPicGifUrl;
        //判断是否为动图
        boolean isGif;
        if (!TextUtils.isEmpty(expPicGifUrl) && expPicGifUrl.startsWith("http")) {
            isGif = DouTuManager.isGifUrl(expPicGifUrl);
        } else {
            isGif = FileUtils.isGifFile(expPicGifUrl);
        }
        // Only one of the two image slots is visible at a time.
        if (isGif) {
            expImg.setVisibility(View.GONE);
            if(null != imageView) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (expPicGifUrl.startsWith("http") || expPicGifUrl.startsWith("https")) {
                Glide.with(context).load(expPicGifUrl).into(imageView);
            } else {
                if(!TextUtils.isEmpty(expPicGifUrl) && null != imageView) {
                    Glide.with(context).load(new File(expPicGifUrl)).into(imageView);
                }
            }
        } else {
            if(null != imageView) {
                imageView.setVisibility(View.GONE);
            }
            expImg.setVisibility(View.VISIBLE);

            // The static image loads from the item's expPicUrl at the image size.
            Glide.with(context).load(expItem.expPicUrl).override(popupImageViewWH, popupImageViewWH).into(expImg);
        }

        popupWindow = new PopupWindow(popupView);
        popupWindow.setFocusable(false);
        popupWindow.setWidth(popupWindowWidth);
        popupWindow.setHeight(popupWindowHeight);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        int[] o = new int[2];
        parent.getLocationOnScreen(o);
        // The x value centers the bubble over parent, and y puts its bottom edge on parent's top.
        // For example, parent at x=300 and y=1000 with width 100, and a 240px bubble, give x=230
        // and y=760.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, o[0] - popupWindowWidth / 2 + parent.getWidth() / 2, o[1] - popupWindowHeight);
    }
}
