/*
 * Bundles the property animations of one sprite bitmap: load reads a config section into shift,
 * fade, bitmap-scale and tail parts that share one length, and createAnimators merges their
 * holders and gives the holder the bitmap path. load must run before createAnimators, because the
 * shift, fade and tail parts are used there without null checks.
 */
package com.tencent.qqpinyin.anim.sprite;

import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.qqpinyin.anim.KeyAnimHolder;
import com.tencent.qqpinyin.bitmap2.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class SpriteAnim extends SpriteBase {
    private String bitmapPath;
    private int width;
    private ShiftAnim shiftAnim;
    private FadeAnim fadeAnim;
    private int delay;
    private float pivotX, pivotY;
    private TailAnim tailAnim;
    private KeyScaleAnim bitmapScaleAnim;

    public SpriteAnim(String imgPath) {
        this.bitmapPath = imgPath;
    }

    @Override
    public void load(SoundConfig.SoundConfigSection config) {
        // 基本参数
        width = pickInt(config.duration);
        delay = toMillis(config.delay);
        pivotX = pickFloat(config.pivotX);
        pivotY = pickFloat(config.pivotY);

        shiftAnim = new ShiftAnim(width);
        shiftAnim.load(config);

        fadeAnim = new FadeAnim(width);
        fadeAnim.load(config);

        // The scale part needs the bitmap's pixel size as its base, so it exists only when the
        // file loads; without it, createAnimators adds no scale holders.
        Bitmap bitmap = BitmapLoader.loadFile(bitmapPath);
        if (bitmap != null) {
            bitmapScaleAnim = new KeyScaleAnim(bitmap.getWidth(), bitmap.getHeight(), width);
            bitmapScaleAnim.load(config);
        }

        tailAnim = new TailAnim(width);
        tailAnim.load(config);
    }

    public int getWidth() {
        return width;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    /**
     * Picks a value in seconds and truncates it to whole milliseconds, e.g. 0.25 gives 250.
     */
    private int toMillis(float[] s) {
        return (int) (pickFloat(s) * 1000);
    }

    @Override
    public List<PropertyValuesHolder> createAnimators(KeyAnimHolder holder, View view) {
        List<PropertyValuesHolder> props = new ArrayList<>();

        props.addAll(shiftAnim.createAnimators(holder, view));
        props.addAll(fadeAnim.createAnimators(holder, view));

        if (bitmapScaleAnim != null) {
            props.addAll(bitmapScaleAnim.createAnimators(holder, view));
        }

        props.addAll(tailAnim.createAnimators(holder, view));

        holder.setBitmap(bitmapPath);
        return props;
    }
}
