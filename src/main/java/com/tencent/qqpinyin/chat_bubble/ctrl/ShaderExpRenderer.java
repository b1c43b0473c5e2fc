/*
 * Renders a single-line text bubble into a PNG on a background task and delivers it through
 * sendResult. The text is drawn through a bitmap shader built from the mask bitmap, or in the
 * plain color when no mask exists. The text bitmap is placed on a frame sized from it, over
 * drawable 0, then optionally decorated and tagged before saving to a fixed path. The shader and
 * its mask bitmap are cached across loads until recycleBitmaps clears them, and the canvas is
 * created once and reused.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

/**
 * text shader表情
 */
public class ShaderExpRenderer extends BubbleRenderer {
    /**
     * One result item is reused, and each render overwrites its fields before sending it.
     */
    private ExpItem expItem = new ExpItem();
    private BitmapShader shader;
    private Bitmap bitmap;
    private Canvas canvas;

    public ShaderExpRenderer(Handler expMakerhander) {
        super(expMakerhander);
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public boolean isMultiLine() {
        return false;
    }

    @Override
    public ExpItem load(final String item) {
        // Rendering is asynchronous: load returns null at once, and the result arrives only
        // through sendResult on completion.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Every render writes to the same file, so a later render replaces the previous
                // image at this path.
                String fileName = StorageUtil.getAppFilesDir() + "/Tencent/QQInput/Temp/bubble.png";

                // text
                Bitmap textBitmap;
                // A null shader means getMaskBitmap returned no mask, so the text falls back to
                // the solid color from getColor.
                Shader shader = loadElements();
                if (shader != null) {
                    textBitmap = createShadedText(item, shader); // 艺术字
                } else {
                    textBitmap = createColoredText(item, getColor()); // 纯色字体
                }
                // frame
                Bitmap frame = createFrame(textBitmap.getWidth(), textBitmap.getHeight());

                if (canvas == null) {
                    canvas = new Canvas();
                }
                canvas.setBitmap(frame);
                canvas.save();

                // background
                Drawable drawable = getDrawableAt(0);
                // The background drawable is sized through computeDrawRect to fit the frame, which
                // was made from the text bitmap's size.
                drawable.setBounds(computeDrawRect(frame, drawable));
                drawable.draw(canvas);

                // text
                if (isHeightClamped()) {
                    // Centers the text vertically when the height is clamped. The subtraction is
                    // done in int before widening: a 121-high frame and 80-high text give top 20,
                    // not 20.5.
                    float top = (frame.getHeight() - textBitmap.getHeight()) / 2;
                    canvas.drawBitmap(textBitmap, bubblePadding.left, top, null);
                } else {
                    canvas.drawBitmap(textBitmap, bubblePadding.left, bubblePadding.top, null);
                }

                // The outer frame decoration is drawn only outside the Weixin editor.
                if (!ExpressionInputController.isWeixinEditor()) {
                    drawFrame(canvas);
                }

                // When busy, a tag is attached that may replace the frame bitmap; in the Weixin
                // editor it uses the fixed color 0xffededed.
                if (busy) {
                    if (ExpressionInputController.isWeixinEditor()) {
                        frame = attachTagWithColor(canvas, frame, 0xffededed);
                    } else {
                        frame = attachTag(canvas, frame);
                    }
                }

                FileUtils.saveBitmapToFile(fileName, frame);
                // Both bitmaps are recycled right after saving, because only the file path is
                // handed on in the result.
                frame.recycle();
                textBitmap.recycle();

                // result
                expItem.qqExpId = "-1";
                expItem.expPicUrl = fileName;
                expItem.selected = false;
                expItem.visible = false;
                sendResult(expItem);
            }
        });
        return null;
    }

    /**
     * Returns the cached shader when one exists. If no mask bitmap is available it returns null
     * without caching, so the next load tries again.
     */
    private Shader loadElements() {
        if(shader != null){
            return shader;
        }

        bitmap = getMaskBitmap();
        if (bitmap == null) {
            return shader;
        }

        // CLAMP on both axes repeats the mask's edge pixels wherever the text extends beyond the
        // mask's size.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        return shader;
    }

    @Override
    public void recycleBitmaps() {
        // Clearing the shader together with its bitmap forces the next loadElements to rebuild
        // from a fresh mask rather than reference a recycled bitmap.
        super.recycleBitmaps();
        if (bitmap != null) {
            recycleBitmap(bitmap);
            bitmap = null;
            shader = null;
        }
    }
}
