/*
 * Glide transformation that swaps a toolbar icon for a gift-event version while GiftEventManager
 * reports the event active and its resources ready. When noLogin is set, a fixed asset image
 * replaces the loaded bitmap. Otherwise the loaded bitmap becomes a scaled circular avatar, with a
 * badge if withBadge is set. In every other case, including a failed asset read or a null result,
 * the input is returned unchanged.
 */
package com.tencent.qqpinyin.skinstore.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.io.IOException;
import java.security.MessageDigest;

public class GiftTransformation extends BitmapTransformation {

    private boolean noLogin = false;
    private boolean withBadge = false;


    public GiftTransformation(boolean noLogin, boolean withBadge) {
        super();
        this.noLogin = noLogin;
        this.withBadge = withBadge;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Both flags are appended to the key, so each of the four flag combinations gets its own
        // disk cache entry.
        messageDigest.update(("com.tencent.qqpinyin.skinstore.view.GiftTransformation" + noLogin + withBadge).getBytes(CHARSET));
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap toolbarIcon = null;
        try {
            if (GiftEventManager.getInstance().isActive() && GiftEventManager.getInstance().areResourcesReady()) {
                if (noLogin) {
                    toolbarIcon = BitmapFactory.decodeStream(
                            QQPYInputMethodApplication.getApplictionContext().getAssets().open("skin_configer/no_login_gift_toolbar.png"));
                } else {
                    toolbarIcon = BitmapHelper.createScaledCircleAvatar(null, toTransform, withBadge);
                }
                // The input stays Glide's: Glide returns it to its pool once the result differs.
            } else {
                // The input passes through untouched when the event is inactive or its resources
                // are not ready.
                toolbarIcon = toTransform;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return toolbarIcon == null ? toTransform : toolbarIcon;
    }
}
