/*
 * Shows one preview of a skin in one of three modes, chosen by the key_skin_show_type argument.
 * Mode 0 is a single image: an animated GIF played once, or a static image with an optional cover
 * that fades in over it. Mode 1 is a swiping banner of images, and mode 2 is a video downloaded to
 * local storage and then played. The two static factories fill the arguments and decide the mode;
 * onCreate reads them into fields, onCreateView inflates the matching layout and onViewCreated
 * wires the views for that mode. A main-thread Handler and one ValueAnimator drive the delayed
 * cover fade, the banner turns pages between onResume and onPause, and onDestroy cancels pending
 * work and stops the video.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.Animatable2Compat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.widge.convenientbanner.CBPageAdapter;
import com.tencent.qqpinyin.skinstore.widge.convenientbanner.ConvenientBanner;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinDetailFragment extends BaseFragment {

    private ConvenientBanner<String> banner;
    private VideoView videoView;
    private ImageView coverView;
    private ImageView bgView;
    private ImageView playButton;
    /**
     * When true, banner pages load their entries as File paths and may use skinSign as a cache
     * signature; when false, entries are loaded as given.
     */
    private boolean isLocal;
    /**
     * 0 single image, 1 banner, 2 video; any other value inflates the image layout, but
     * onViewCreated wires nothing for it.
     */
    private int showType;
    private List<String> images;
    private String picPath;
    private boolean canLoop;
    /**
     * Main-looper handler that holds the delayed cover fade; onDestroy clears all of its
     * callbacks.
     */
    private Handler handler;
    private ValueAnimator fadeAnimator;
    /**
     * Last alpha step applied, 0..255, so the update listener can skip frames whose integer value
     * has not changed.
     */
    private int fadeValue = 0;
    private String coverPath;
    private Runnable hideCoverTask;
    /**
     * Glide cache signature for file loads; a different value makes Glide treat the same path as a
     * new image rather than reuse a cached copy.
     */
    private String skinSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        Bundle args = getArguments();
        if (args != null) {
            showType = args.getInt("key_skin_show_type", 0);
            picPath = args.getString("key_skin_pic_path");
            images = args.getStringArrayList("key_skin_images");
            isLocal = args.getBoolean("key_is_local");
            // Looping and the page indicator only apply with two or more images; a null or
            // single-item list leaves canLoop false.
            canLoop = CollectionUtils.isNotEmpty(images) && images.size() > 1;
            coverPath = args.getString("cover");
            skinSign = args.getString("key_skin_sign");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId;
        // Unknown show types fall through to the single-image layout.
        switch (showType) {
            case 1: {
                layoutId = R.layout.fragment_skin_detail_viewpager;
                break;
            }
            case 2: {
                layoutId = R.layout.fragment_skin_detail_videos;
                break;
            }
            default: {
                layoutId = R.layout.fragment_skin_detail_image;
            }
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView skinImg = $(view, R.id.iv_skin_img);
        if (showType == 0) {
            coverView = $(view, R.id.iv_skin_cover);
            // In single-image mode the path is either played as a GIF or shown as a static image,
            // with or without a cover.
            boolean gifFile = FileUtils.isGifFile(picPath);
            bgView = $(view, R.id.iv_skin_bg);
            if (gifFile) {
                if (TextUtils.isEmpty(picPath)) {
                    return;
                }
                // Clears any earlier Glide request on the view before the new one is started.
                Glide.with(skinImg).clear(skinImg);
                RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> requestBuilder;
                // Paths starting with http load as URLs, others as files; a non-empty skinSign is
                // attached to file loads as the signature.
                if (picPath.startsWith("http")) {
                    requestBuilder = Glide.with(skinImg).asGif().load(picPath);
                } else if (!TextUtils.isEmpty(skinSign)) {
                    requestBuilder = Glide.with(skinImg).asGif().load(new File(picPath));
                    requestBuilder = (RequestBuilder) requestBuilder.signature(new ObjectKey(skinSign));
                } else {
                    requestBuilder = Glide.with(skinImg).asGif().load(new File(picPath));
                }
                if (bgView != null) {
                    bgView.setVisibility(View.GONE);
                }
                requestBuilder = (RequestBuilder) requestBuilder.skipMemoryCache(true);
                requestBuilder = (RequestBuilder) requestBuilder.listener(new RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Loop count 1 makes the GIF play once from its first frame. The click
                        // listener is attached only when that first run ends, and each later click
                        // restarts a single run.
                        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            resource.setLoopCount(1);
                            resource.startFromFirstFrame();
                            final View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (skinImg != null) {
                                        if (resource.isRunning()) {
                                            resource.stop();
                                        }
                                        resource.setLoopCount(1);
                                        resource.start();
                                    }
                                }
                            };
                            // replay on click once the first run has finished
                            resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                                @Override
                                public void onAnimationEnd(Drawable drawable) {
                                    super.onAnimationEnd(drawable);
                                    skinImg.setOnClickListener(onClickListener);
                                }
                            });
                        }
                        // Returning false in both callbacks lets Glide still put the result or
                        // error into the view.
                        return false;
                    }
                }).disallowHardwareConfig();
                requestBuilder.into(skinImg);
            } else {
                if (TextUtils.isEmpty(picPath)) {
                    return;
                }
                if (!TextUtils.isEmpty(coverPath)) {
                    // Cover mode decodes both bitmaps on the main thread: the skin image fills
                    // bgView at once, the cover starts fully transparent and fades in over 1500 ms
                    // starting 500 ms later. Exceptions are caught and logged.
                    try {
                        Bitmap bgBitmap = BitmapFactory.decodeFile(picPath);
                        bgView.setImageBitmap(bgBitmap);

                        DeprecatedViewHelper.setAlpha(coverView, 0F);
                        Bitmap coverBitmap = BitmapFactory.decodeFile(coverPath);
                        coverView.setImageBitmap(coverBitmap);
                        initFadeAnimator();

                        hideCoverTask = new Runnable() {
                            @Override
                            public void run() {
                                startFade();
                            }
                        };
                        handler.postDelayed(hideCoverTask, 500L);
                        coverView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap drops the pending delayed start and replays the fade from
                                // alpha 0 right away.
                                if (hideCoverTask != null) {
                                    handler.removeCallbacks(hideCoverTask);
                                }
                                cancelFade();
                                startFade();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (picPath.startsWith("http")) {
                    RequestBuilder<Drawable> drawableRequest = (RequestBuilder<Drawable>) Glide.with(bgView)
                            .load(picPath).placeholder(R.drawable.picture_loading_square);
                    drawableRequest = (RequestBuilder<Drawable>) drawableRequest.error(R.drawable.picture_loading_square);
                    drawableRequest.into(bgView);
                } else if (!TextUtils.isEmpty(skinSign)) {
                    RequestBuilder<Drawable> drawableRequest = (RequestBuilder<Drawable>) Glide.with(bgView)
                            .load(new File(picPath)).placeholder(R.drawable.picture_loading_square);
                    drawableRequest = (RequestBuilder<Drawable>) drawableRequest.error(R.drawable.picture_loading_square);
                    drawableRequest = (RequestBuilder<Drawable>) drawableRequest.signature(new ObjectKey(skinSign));
                    drawableRequest.into(bgView);
                } else {
                    RequestBuilder<Drawable> drawableRequest = (RequestBuilder<Drawable>) Glide.with(bgView)
                            .load(new File(picPath)).placeholder(R.drawable.picture_loading_square);
                    drawableRequest = (RequestBuilder<Drawable>) drawableRequest.error(R.drawable.picture_loading_square);
                    drawableRequest.into(bgView);
                }
                // Runs for every non-GIF path, cover or not: bgView shows the image and skinImg is
                // hidden.
                bgView.setVisibility(View.VISIBLE);
                skinImg.setVisibility(View.GONE);
            }
        } else if (showType == 1) {
            banner = $(view, R.id.convenientBanner);
            // Each banner page gets a BannerHolder built with isLocal, which decides whether
            // entries load as files.
            CBPageAdapter.HolderCreator holderCreator = new CBPageAdapter.HolderCreator() {
                @Override
                public Object newHolder() {
                    return createHolder();
                }

                public BannerHolder createHolder() {
                    return new BannerHolder(isLocal);
                }
            };
            banner.setPages(holderCreator, images);
            banner.setCanLoop(canLoop);
            if (canLoop) {
                // Indicator dots, aligned right, appear only when the banner loops.
                banner.setPageIndicator(new int[]{R.drawable.bg_circle_indicator_normal, R.drawable.bg_circle_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            }
        } else if (showType == 2) {
            // This local bgView shadows the field; it stays visible as a placeholder until the
            // download callback hides it.
            final ImageView bgView = $(view, R.id.iv_skin_bg);
            bgView.setVisibility(View.VISIBLE);
            playButton = $(view, R.id.iv_video_play);
            videoView = $(view, R.id.vv_skin_video);
            final Context context = this.getActivity();
            downloadVideo(context, playButton, bgView);
            // Taps toggle play and pause, showing the play button while paused and hiding it while
            // playing.
            $(view, R.id.fl_video_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        playButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void initFadeAnimator() {
        // Built once and then reused by startFade and cancelFade.
        if (fadeAnimator == null) {
            // Animates 0..255 over 1500 ms; the listener maps each step to alpha value/255, so 128
            // gives about 0.5.
            fadeAnimator = ValueAnimator.ofInt(0, 255);
            fadeAnimator.setDuration(1500L);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.setEvaluator(new IntEvaluator());
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int intTime = (int) animation.getAnimatedValue();
                    if (intTime != fadeValue) {
                        fadeValue = intTime;
                        float alpha = (float) fadeValue / 255F;
                        DeprecatedViewHelper.setAlpha(coverView, (float) alpha);
                    }
                }
            });
        }
    }

    public void startFade() {
        // ValueAnimator.start restarts from the first value, so repeated starts replay the fade
        // from fully transparent.
        fadeValue = 0;
        if (fadeAnimator != null) {
            fadeAnimator.start();
        }
    }

    public void cancelFade() {
        fadeValue = 0;
        // Only a running animator is cancelled; cancelling leaves coverView at whatever alpha it
        // had reached.
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canLoop) {
            if (banner != null) {
                //开始自动翻页
                banner.startTurning(3000L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (canLoop) {
            //停止翻页
            if (banner != null) {
                banner.stopTurning();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Cancelling the fade and removing every pending callback keeps the delayed fade task
            // from touching the views after destroy.
            cancelFade();
            handler.removeCallbacksAndMessages(null);
        }
        if (CollectionUtils.isNotEmpty(images)) {
            images.clear();
        }
        if (2 == showType) {
            releaseVideo();
        }
    }

    private void downloadVideo(final Context context, final View playButton, final ImageView bgView) {
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        //播放视频
        String sdcard = DouTuManager.getStorageDir(context);
        // The download folder is the storage dir plus a temp subpath from resources; it is created
        // when it does not exist or is empty.
        String saveFile = sdcard + context.getResources().getString(R.string.sdcard_temp_path);
        if (!com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(saveFile)) {
            com.tencent.qqpinyin.util.FileUtils.createDirectory(saveFile);
        }
        // The file name comes from the URL, with video/mp4 as the MIME hint; a path ending in
        // /clip.mp4 gives clip.mp4.
        String fileName = URLUtil.guessFileName(picPath, "", "video/mp4");
        String filePath = saveFile + File.separator + fileName;
        Request request = new Request<>(context, picPath);
        // The request sends a no-cache header, is tagged with its URL and is not retried on
        // failure.
        request.addHeader("Cache-Control", "no-cache");
        request.setTag(picPath);
        request.setRetryEnabled(false);
        request.setFromCache(true);
        FileResponseHandler downloadHandler = new FileResponseHandler() {
            @Override
            public void onResult(FileEntity result) {
                FileEntity downloadEntity = (FileEntity) result;
                // data is used as the local path of the downloaded file; an empty value leaves the
                // background image in place and plays nothing.
                if (!TextUtils.isEmpty(downloadEntity.data)) {
                    bgView.setVisibility(View.GONE);
                    SkinDetailFragment.this.playVideo(context, playButton, downloadEntity.data);
                }
            }
        };
        downloadHandler.setDownloadPath(filePath);
        request.setCallback(downloadHandler);
        RequestManager.getInstance().addRequest(request);
    }

    private void playVideo(Context context, final View playButton, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            // The MediaController is kept invisible but still attached as the VideoView's
            // controller.
            MediaController mediaController = new MediaController(context);
            mediaController.setVisibility(View.INVISIBLE);
            File videoFile = new File(filePath);
            // When the file is missing nothing is played, yet the play button is still hidden
            // below.
            if (videoFile.exists()) {
                videoView.setVideoURI(Uri.fromFile(videoFile));
                videoView.setMediaController(mediaController);
                mediaController.setMediaPlayer(videoView);
                videoView.start();
            }
            playButton.setVisibility(View.GONE);
            // The play button reappears when playback ends, so a tap on the click area can start
            // it again.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public static Fragment newPathInstance(Context mContext, String path, boolean isLocal, String cover, String sign) {
        Fragment fragment = Fragment.instantiate(mContext, SkinDetailFragment.class.getName());
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(path)) {
            args.putString("key_skin_pic_path", path);
            // A path ending in .gif selects single-image mode and any other path selects video
            // mode. An empty path stores no type, which onCreate reads as 0.
            if (path.endsWith(".gif")) {
                args.putInt("key_skin_show_type", 0);
            } else {
                args.putInt("key_skin_show_type", 2);
            }
        }
        args.putBoolean("key_is_local", isLocal);
        // A non-empty cover forces single-image mode, whatever the path chose.
        if (!TextUtils.isEmpty(cover)) {
            args.putInt("key_skin_show_type", 0);
        }
        args.putString("cover", cover);
        args.putString("key_skin_sign", sign);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newImagesInstance(Context mContext, ArrayList<String> images, boolean isLocal, String cover, String sign) {
        Fragment fragment = Fragment.instantiate(mContext, SkinDetailFragment.class.getName());
        Bundle args = new Bundle();
        // Without a cover the images show as a banner; with a cover only the first image is used,
        // as picPath in single-image mode.
        if (TextUtils.isEmpty(cover)) {
            args.putInt("key_skin_show_type", 1);
        } else {
            args.putInt("key_skin_show_type", 0);
            if (CollectionUtils.isNotEmpty(images)) {
                args.putString("key_skin_pic_path", images.get(0));
            }
        }
        args.putStringArrayList("key_skin_images", images);
        args.putBoolean("key_is_local", isLocal);
        args.putString("cover", cover);
        args.putString("key_skin_sign", sign);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inner rather than static, so it reads the outer skinSign. One holder serves each banner
     * page: createView makes the ImageView and updateView fills it.
     */
    public class BannerHolder implements CBPageAdapter.Holder<String> {
        private ImageView imageView;
        private boolean useSign;

        public BannerHolder(boolean useSign) {
            this.useSign = useSign;
        }

        @Override
        public View createView(Context context, ViewGroup container) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void updateView(Context context, int position, String data) {
            RequestBuilder<Drawable> drawableRequestBuilder;
            // Local entries load as files, with skinSign as the signature when present; other
            // entries load as given, such as a URL. Every variant uses the loading picture for
            // both placeholder and error and skips Glide's fade-in.
            if (useSign) {
                if (!TextUtils.isEmpty(skinSign)) {
                    drawableRequestBuilder = (RequestBuilder<Drawable>) Glide.with(imageView)
                            .load(new File(data)).signature(new ObjectKey(skinSign));
                    drawableRequestBuilder = (RequestBuilder<Drawable>) drawableRequestBuilder.placeholder(R.drawable.picture_loading_square);
                    drawableRequestBuilder = (RequestBuilder<Drawable>) drawableRequestBuilder.error(R.drawable.picture_loading_square);
                    drawableRequestBuilder = (RequestBuilder<Drawable>) drawableRequestBuilder.dontAnimate();
                } else {
                    drawableRequestBuilder = (RequestBuilder<Drawable>) Glide.with(imageView)
                            .load(new File(data)).placeholder(R.drawable.picture_loading_square);
                    drawableRequestBuilder = (RequestBuilder<Drawable>) drawableRequestBuilder.error(R.drawable.picture_loading_square);
                    drawableRequestBuilder = (RequestBuilder<Drawable>) drawableRequestBuilder.dontAnimate();
                }
            } else {
                drawableRequestBuilder = (RequestBuilder<Drawable>) Glide.with(imageView)
                        .load(data).placeholder(R.drawable.picture_loading_square);
                drawableRequestBuilder = (RequestBuilder<Drawable>) drawableRequestBuilder.error(R.drawable.picture_loading_square);
                drawableRequestBuilder = (RequestBuilder<Drawable>) drawableRequestBuilder.dontAnimate();
            }
            drawableRequestBuilder.into(imageView);
        }
    }
}
