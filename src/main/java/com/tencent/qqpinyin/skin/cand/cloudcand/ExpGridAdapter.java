/*
 * Binds each expression item in the panel's horizontal list to a pair of views, a static ImageView
 * and a NewGifView, showing whichever one fits the image file. Local items use their stored path.
 * Remote items ask DouTuImageCache for a path and register an ExpIconCallback to finish the
 * binding when the file arrives. Each local non-GIF file is loaded through Picasso, and its URI is
 * recorded in the panel's usedUris.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.util.FileUtils;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;
import com.tencent.qqpinyin.thirdexp.DouTuImageCache;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.widget.NewGifView;

import java.io.File;

final class ExpGridAdapter extends QuickAdapter<ExpItem> {
    final CandExpPanel panel;

    ExpGridAdapter(CandExpPanel pannel_, Context context) {
        super(context, R.layout.candidate_picture_expression_item, true);
        this.panel = pannel_;
    }

    @Override
    protected final void convert(AdapterHelper defaultAdapterHelper, ExpItem exp, int position) {
        // candidate_picture_expression_item 是自定义的ListView的item布局
        ImageView expView = (ImageView) defaultAdapterHelper.getView(R.id.iv_exp_icon);
        NewGifView expGifView = null;

        expGifView = (NewGifView)defaultAdapterHelper.getView(R.id.iv_exp_gif);
        
        // 设置动图，静图的显示
        expView.setTag(exp.expPicUrl);
        expGifView.setTag(exp.expPicUrl);
        
        expView.setOnClickListener(panel.clickListener);
        expGifView.setOnClickListener(panel.clickListener);

		String path;
		if (exp.localFlag == 1) {
			path = exp.expPicUrl;
		} else {
			DouTuImageCache cache = DouTuImageCache.getInstance();
			// A non-empty return is treated as a local file ready now; meanwhile Picasso loads the
			// remote URL into the static view, with a loading placeholder.
			path = cache.loadImage(this.panel.context, exp.expPicUrl, new ExpIconCallback(this, expView, expGifView));
            Picasso.with(context).load(exp.expPicUrl).tag("cand_picture_panel").config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.cand_picture_loading_panel).error(R.drawable.cand_picture_loading_panel).transform(new RoundedCornersTransformation(4)).onlyScaleDown().into(expView);
		}

		if (!TextUtils.isEmpty(path)) {
            if (FileUtils.isGifFile(path)) {
                expGifView.setVisibility(View.VISIBLE);
                expView.setVisibility(View.INVISIBLE);
                expView.setImageDrawable(null);
                // GIF size is 140 times the smaller skin scale; for example, scales 1.0 and 0.8
                // give 112 by 112.
                int size = (int)(Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) * 140.0);
                expGifView.setShowSize(size, size);
                expGifView.setImagePath(path);
            } else {
                expView.setVisibility(View.VISIBLE);
                expView.setColorFilter(NightMode.getColorFilter());
                expGifView.setVisibility(View.GONE);
                expGifView.setImagePath(null);
                File f = new File(path);
                Uri uri = Uri.fromFile(f);
                // The file URI is recorded in the panel before Picasso loads it with rounded
                // corners, RGB_565 and the shared request tag.
                panel.usedUris.add(uri);
                Picasso.with(context).load(f).tag("cand_picture_panel").config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.cand_picture_loading_panel).error(R.drawable.cand_picture_loading_panel).transform(new RoundedCornersTransformation(4)).onlyScaleDown().into(expView);
            }
        } else {
            // With no path, the GIF view is cleared and the static view keeps whatever Picasso
            // loads from the URL; a local item without a path shows nothing.
            expView.setVisibility(View.VISIBLE);
            expGifView.setVisibility(View.GONE);
            expGifView.setImagePath(null);
        }
    }

}
