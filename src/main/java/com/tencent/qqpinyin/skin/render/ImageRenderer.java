/*
 * Draws one skin image into a target box, either stretched whole or, when a source region is set,
 * as that region of the bitmap passed to drawBitmapTiled with a blend mode and alpha. draw gets
 * the image through the ImageManager passed as params and resolves it to a path through the
 * key-value store. When drawing the whole image it prefers a Drawable over a raw bitmap.
 */
package com.tencent.qqpinyin.skin.render;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.data.api.KeyBorder;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.DrawableManager.SkinElement;
import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.UiUtils;

public class ImageRenderer implements DrawElement {
    protected int kind;
    protected SkinComponents resources;
    protected int spriteIndex;
    protected boolean scaled;
    protected int imageId;
    protected int levelIndex;
    protected int frameIndex;
    protected int blendMode;
    /**
     * Null until setImage, setBounds or setFromResource assigns it, and draw reads it without a
     * null check.
     */
    private FloatRect bounds = null;
    /**
     * Opacity passed to every draw path; setState overwrites it.
     */
    private int alpha = 255;

    public ImageRenderer(SkinComponents resources) {
        this.resources = resources;
        this.kind = 6;
    }

    /**
     * Replaces any earlier region with a new FloatRect.
     */
    public void setImage(int resourceIdx, boolean scald) {
        this.bounds = new FloatRect();
        this.imageId = resourceIdx;
        this.scaled = scald;
    }

    public int getImageId() {
        return this.imageId;
    }

    public void setBounds(FloatRect dim) {
        this.bounds = dim;
    }

    @Override
    public boolean draw(IQSCanvas ctxt, FloatRect box, Object params) {
        if (box == null) {
            return false;
        }
        // The lookup uses spriteIndex cut to a short, and setFromResource sets it to -1. When a
        // Dimensions entry exists, its four values go to drawLine before the image is drawn.
        Dimensions spritePattern = this.resources.getComponentRegistry().getFontHelper().getDimension((short) this.spriteIndex);
        if (spritePattern != null) {
            ctxt.drawLine(spritePattern.getWidth(), spritePattern.getHeight(), spritePattern.getCount(), spritePattern.getSpacing());
        }
        // params must be an ImageManager, or this cast throws ClassCastException.
        ImageManager provider = (ImageManager) params;
        SkinElement info = provider.getImageKey(this.imageId);
        String path = this.resources.getComponentRegistry().getKeyValueStore().getStringAt(info.getResourceId());
        if (path == null) {
            return false;
        }
        // Without a source region the whole image is drawn into the box.
        if (this.bounds.width == 0.0f && this.bounds.height == 0.0f) {
            Drawable drawable = provider.getDrawable(info, box);
            if (drawable != null) {
                drawable.setAlpha(this.alpha);
                ctxt.drawDrawable(box.x, box.y, box.width, box.height, drawable);
                return true;
            }
            Bitmap bitmap = provider.loadSkinBitmap(path);
            if (bitmap == null) {
                return false;
            }
            return ctxt.drawBitmapAlpha(box.x, box.y, box.width, box.height, bitmap, this.alpha);
        }
        Bitmap bitmap2 = provider.loadSkinBitmap(path);
        if (bitmap2 == null) {
            return false;
        }
        // For .png and .jpg paths the destination is the box truncated to ints, with its height
        // rounded by adding 0.5. Other paths use the region's own width and height as the
        // destination size, at the box origin moved up and left by 0.49.
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            if (SkinManager.isCustomSkin) {
                scaleBoundsToBitmap(path, bitmap2);
            }
            return ctxt.drawBitmapTiled((int) box.x, (int) box.y, (int) box.width, (int) (box.height + 0.5f), bitmap2, (int) this.bounds.x, (int) this.bounds.y, (int) this.bounds.width, (int) this.bounds.height, this.blendMode, this.alpha);
        }
        return ctxt.drawBitmapTiled(box.x - 0.49f, box.y - 0.49f, (int) this.bounds.width, (int) this.bounds.height, bitmap2, (int) this.bounds.x, (int) this.bounds.y, (int) this.bounds.width, (int) this.bounds.height, this.blendMode, this.alpha);
    }

    /**
     * Rescales the region in place to the bitmap's width. With a 200x100 bitmap and a region at
     * (10,20) sized 100x30, the scale is 2, giving (20,40), width 200 and height 100-40=60. Since
     * width then equals the bitmap width, a second call finds a scale of 1 and leaves x and y as
     * they are.
     */
    private void scaleBoundsToBitmap(String path, Bitmap bitmap2) {
        float scale = ((float) bitmap2.getWidth()) / this.bounds.width;
        this.bounds.x *= scale;
        this.bounds.y *= scale;
        this.bounds.height = ((float) bitmap2.getHeight()) - this.bounds.y;
        this.bounds.width = (float) bitmap2.getWidth();
    }

    @Override
    public int getWidth() {
        return 6;
    }

    @Override
    public int getHeight() {
        return this.spriteIndex;
    }

    @Override
    public void setState(int state) {
        // The state value is used directly as the alpha, which Drawable.setAlpha takes in the
        // range 0 to 255.
        this.alpha = state;
    }

    @Override
    public void setPosition(float x, float y) {
    }

    /**
     * Takes the region from the node's icon rect and resolves the image index through the image
     * manager. Each call sets blend mode 0 and spriteIndex -1.
     */
    public void setFromResource(KeyBorder node) {
        this.blendMode = 0;
        this.bounds = node.getIcon();
        SkinElement info = UiUtils.toSkinLayoutInfo(node, this.resources.getComponentRegistry().getKeyValueStore());
        this.imageId = this.resources.getComponentRegistry().getImageManager().getImageIndex(info);
        this.scaled = true;
        this.spriteIndex = -1;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImageRenderer)) {
            return false;
        }
        ImageRenderer o = (ImageRenderer) other;
        // Equality looks only at scaled, imageId, frameIndex, levelIndex and kind.
        return this.scaled != o.scaled || this.imageId != o.imageId || this.frameIndex != o.frameIndex || this.levelIndex != o.levelIndex || this.kind != o.kind ? false : true;
    }
}
