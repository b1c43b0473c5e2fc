/*
 * Finishes binding an expression item after DouTuImageCache has fetched its image, repeating the
 * adapter's choice between the GIF view and the static view for the file it receives.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.util.FileUtils;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;
import com.tencent.qqpinyin.thirdexp.DouTuImageCache;
import com.tencent.qqpinyin.widget.NewGifView;

import java.io.File;

final class ExpIconCallback implements DouTuImageCache.LoadCallback {
    final ImageView icon;
    final NewGifView gif;
    final ExpGridAdapter adapter;

    ExpIconCallback(ExpGridAdapter expGridAdapter, ImageView expView, NewGifView expGif) {
        this.adapter = expGridAdapter;
        this.icon = expView;
        this.gif = expGif;
    }

    @Override
    public void onLoaded(String url, String path) {
        // 加载成功
        if (path.equals(icon.getTag()) && !TextUtils.isEmpty(url)) {
            if (FileUtils.isGifFile(url)) {
                gif.setVisibility(View.VISIBLE);
                icon.setVisibility(View.INVISIBLE);
                icon.setImageDrawable(null);
                // Same sizing as the adapter: 140 times the smaller skin scale.
                int size = (int)(Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) * 140.0);
                gif.setShowSize(size, size);
                gif.setImagePath(url);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setColorFilter(NightMode.getColorFilter());
                gif.setVisibility(View.GONE);
                gif.setImagePath(null);
                File f = new File(url);
                Uri uri = Uri.fromFile(f);
                // The URI goes into the owning panel's usedUris, as it does for files the adapter
                // loads directly.
                adapter.panel.usedUris.add(uri);
                Picasso.with(adapter.context).load(f).tag("cand_picture_panel").config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.cand_picture_loading_panel).error(R.drawable.cand_picture_loading_panel).transform(new RoundedCornersTransformation(4)).onlyScaleDown().into(icon);
            }
        }
    }
}
