/*
 * Shows one skin as a grid cell: a rounded preview image, music and animation badges, and a check
 * mark, with taps on the preview toggling selection through a listener. onFinishInflate looks up
 * the child views, and bindSkin then attaches a data item and listener and draws them. The item's
 * selected flag is the shared state: the tap handler and bindSkin both read it, and the tap
 * handler writes it.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.bean.SkinItem;
import com.tencent.qqpinyin.home.net.SkinListResponse;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

public class SkinSelectionItem extends RelativeLayout {
    private ImageView previewView;
    private View containerView;
    private SkinFlagView musicFlagView, animFlagView;
    private ImageView checkView;
    /**
     * The same object the adapter keeps in its list, so a selected flag set here is still there
     * when the cell is rebound.
     */
    private SkinListResponse.SkinItem skin;
    private SkinDownloadListener listener;

    public SkinSelectionItem(Context context) {
        super(context);
    }

    public SkinSelectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, and bindListeners needs checkView to be found
        // first.
        initViews();
        bindListeners();
    }

    private void initViews() {
        previewView = findViewById(R.id.iv_preview);
        containerView = findViewById(R.id.ll_container);
        musicFlagView = findViewById(R.id.iv_skin_music);
        animFlagView = findViewById(R.id.iv_skin_animation);
        checkView = findViewById(R.id.v_skin_my_check);
    }

    private void bindListeners() {
        // Shows unchecked until bindSkin applies the item's real state.
        checkView.setImageResource(R.drawable.ic_skin_unchecked_icon);
        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until bindSkin has supplied a listener.
                if (listener == null) return;
                // Deselecting always succeeds and tells the listener to cancel by skin id.
                if (skin.isSelected()) {
                    skin.setSelected(false);
                    listener.onDownloadCancel(skin.getSkinId());
                    checkView.setImageResource(R.drawable.ic_skin_unchecked_icon);
                } else {
                    // The listener may refuse the selection
                    boolean result = listener.onSkinSelected(new SkinItem(skin));
                    // Only an accepted selection changes the flag and icon, so a refused tap
                    // leaves the cell exactly as it was.
                    if (result) {
                        skin.setSelected(true);
                        checkView.setImageResource(R.drawable.ic_skin_checked_icon);
                    }
                }
            }
        });
    }

    /**
     * Called on every bind, including recycled cells, so it replaces the listener and item and
     * redraws the image, badges and check icon from scratch.
     */
    public void bindSkin(SkinListResponse.SkinItem skin, SkinDownloadListener listener) {
        this.listener = listener;
        this.skin = skin;
        loadPreview(skin);
        updateFlags();
        checkView.setImageResource(
                this.skin.isSelected() ? R.drawable.ic_skin_checked_icon : R.drawable.ic_skin_unchecked_icon);
    }

    private void updateFlags() {
        musicFlagView.setSkinFlag(
                skin.isSound() ? SkinFlagView.SkinFlag.MUSIC : SkinFlagView.SkinFlag.GONE);
        // The first matching branch sets the badge, so the combined case is tested before the
        // single isDey and is3d cases; a skin matching none hides the badge.
        if (skin.isDeyAndThreeD()) {
            animFlagView.setSkinFlag(SkinFlagView.SkinFlag.ANIM_XIEZHEN);
        } else if (skin.isDey()) {
            animFlagView.setSkinFlag(SkinFlagView.SkinFlag.ANIM);
        } else if (skin.is3d()) {
            animFlagView.setSkinFlag(SkinFlagView.SkinFlag.ANIM_3D);
        } else {
            animFlagView.setSkinFlag(SkinFlagView.SkinFlag.GONE);
        }
    }

    private void loadPreview(SkinListResponse.SkinItem skin) {
        // The request is tied to this view's lifecycle, and the image is center-cropped before its
        // corners are rounded by 5 dp converted to pixels.
        Glide.with(this)
                .load(skin.getPreview())
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(
                        DensityUtils.dpToPx(getContext(), 5.0F)))
                ).into(previewView);
    }
}
