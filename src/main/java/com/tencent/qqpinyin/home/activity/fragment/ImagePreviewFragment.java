/*
 * Shows one image in a zoomable view fitted to the screen width. The image comes from an
 * IMediaItem passed under "data" in the arguments, and Glide loads the item's id. The progress
 * view disappears once the image is ready, and a single tap finishes the host activity with a
 * fade-out. setLongClickListener has effect only if called before onActivityCreated, because
 * initView reads the listener once at that point. The zoom is reset whenever the fragment stops
 * being visible to the user.
 */
package com.tencent.qqpinyin.home.activity.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.tencent.qqpinyin.home.bean.IMediaItem;

@RouterSchema("home/ImagePreviewFragment")
public class ImagePreviewFragment extends Fragment {

    /**
     * Null until onCreateView runs; setUserVisibleHint checks it because the visibility hint can
     * arrive before the view exists.
     */
    private ImageViewTouch mIvPreview = null;
    private View mProgress;
    private View.OnLongClickListener longClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        mIvPreview = view.findViewById(R.id.iv_preview);
        mIvPreview.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH);
        mProgress = view.findViewById(R.id.pb_loading);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Resetting on loss of visibility means the image shows unzoomed when the user returns to
        // it.
        if (!isVisibleToUser) {
            if (mIvPreview != null) {
                mIvPreview.resetDisplay();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        Bundle bundle = getArguments();
        // Requires arguments that contain a "data" parcelable.
        IMediaItem item = bundle.getParcelable("data");

        Glide.with(this)
                .load(item.getId())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, and the progress view
                        // stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mProgress.setVisibility(View.GONE);
                        // Returning false lets Glide still place the drawable into the view after
                        // the progress view is hidden.
                        return false;
                    }
                })
                .into(mIvPreview);
        if (longClickListener != null) {
            mIvPreview.setLongClickable(true);
            mIvPreview.setOnLongClickListener(longClickListener);
        }

        mIvPreview.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                Activity activity = getActivity();
                // Skips the call when the activity is already gone or finishing, so repeated taps
                // do not finish it twice.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                    // No enter animation; the closing activity fades out.
                    activity.overridePendingTransition(0, R.anim.home_fade_out);
                }
            }
        });
    }
}
