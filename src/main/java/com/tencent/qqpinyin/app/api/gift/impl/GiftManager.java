package com.tencent.qqpinyin.app.api.gift.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.tencent.qqpinyin.event.GiftEventManager;

/**
 * The gift shown on the user's avatar while a gift event runs: whether there is one, its still
 * picture, and a dialog that plays its animation.
 */
public class GiftManager {

    private static GiftManager sInstance;

    private final Context mContext;

    private GiftManager(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static synchronized GiftManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GiftManager(context);
        }
        return sInstance;
    }

    /** A gift event is running and its pictures are downloaded. */
    public boolean isGiftAvailable() {
        GiftEventManager manager = GiftEventManager.getInstance();
        return manager.isActive() && manager.areResourcesReady();
    }

    /** The gift's first frame, or its still picture; null when there is neither. */
    public Drawable getGiftStaticDrawable() {
        GiftEventManager manager = GiftEventManager.getInstance();
        Drawable frame = manager.getFirstFrame();
        if (frame != null) {
            return frame;
        }
        Bitmap bitmap = manager.getStaticBitmap();
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /** Plays the gift in a dialog over the activity; a tap closes it. */
    public void showDialog(Activity activity, View anchor) {
        if (activity == null || activity.isFinishing() || !isGiftAvailable()) {
            return;
        }
        GiftEventManager manager = GiftEventManager.getInstance();
        AnimationDrawable animation = manager.getAnimation();
        Drawable picture = animation != null ? animation : getGiftStaticDrawable();
        if (picture == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(activity);
        image.setImageDrawable(picture);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (animation != null) {
            animation.start();
        }
    }
}
