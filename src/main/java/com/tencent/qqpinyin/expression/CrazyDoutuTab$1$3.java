/*
 * Glide target that paints one grid image. convert stores this target as the ImageView's plain tag
 * before loading. Both callbacks act only while that tag is still this target, so a recycled view
 * that has started a newer load is not overwritten by a stale bitmap or clear.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.qqpinyin.thirdexp.ExpItem;

class CrazyDoutuTab$1$3 extends CustomTarget<Bitmap> {

    final CrazyDoutuTab$1 this$1;

    final ImageView val$imageView;

    final ExpItem val$expItem;

    CrazyDoutuTab$1$3(CrazyDoutuTab$1 this$1, ImageView val$imageView, ExpItem val$expItem) {
        this.this$1 = this$1;
        this.val$imageView = val$imageView;
        this.val$expItem = val$expItem;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (this.equals((CustomTarget<?>) val$imageView.getTag())) {
            // Wraps the bitmap with the edit-mode layer and the pressed state, chosen by the
            // item's isHidden flag.
            Drawable drawable = this$1.buildDiyDrawable(resource, val$expItem.isHidden);
            val$imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        if (this.equals((CustomTarget<?>) val$imageView.getTag())) {
            val$imageView.setImageDrawable(drawable);
        }
    }
}
