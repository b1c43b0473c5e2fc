/*
 * Draws styled text from an ExpTextItem onto bitmaps. drawText copies a picture and lays the text
 * over it, createTextBitmap does the same on a blank transparent bitmap, and renderAndSave
 * combines file decoding, drawing and rotation before saving a PNG. Both drawing methods share the
 * size rule, the optional two-pass outline, computeTextY for vertical placement and parseColorSafe
 * for colors. Failures while drawing are caught and turned into a null result that callers check.
 */
package com.tencent.qqpinyin.thirdexp.gifrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.thirdexp.ExpTextItem;
import com.tencent.qqpinyin.util.BitmapHelper;

public class TextBitmapRenderer {

    /**
     * 在图片上绘制文字
     *
     * @param imgFile 图片文件
     * @param textItem 绘制文字的样式
     * @param text 绘制文字内容
     */

    public static Bitmap drawTextOnFile(String imgFile, ExpTextItem textItem, String text) {
        // An empty or null path yields null; a path that decodes to null makes drawText throw
        // internally, so it also returns null.
        if (TextUtils.isEmpty(imgFile)) {
            return null;
        }
        return drawText(BitmapFactory.decodeFile(imgFile), textItem, text);
    }

    /**
     * 在图片上绘制文字，再旋转，并且保存起来
     *
     * @param bkgImgFile 背景图片
     * @param textItem 待绘制文字内容
     * @return 保存的文件名
     */
    public static String renderAndSave(Context context, int rotation, String bkgImgFile, ExpTextItem textItem) {
        // Returns the original path unchanged when it is empty, when there is no text item and the
        // angle is a multiple of 360, or when text drawing fails; otherwise returns whatever
        // saveBitmap gives for a new timestamped PNG.
        if (TextUtils.isEmpty(bkgImgFile)) {
            return bkgImgFile;
        }
        Bitmap textBmp;
        String ret = bkgImgFile;
        if (textItem != null) {
            // Passing "" makes drawText fall back to the item's own text and its unmodified size.
            textBmp = drawTextOnFile(bkgImgFile, textItem, "");
            if (textBmp != null) {
                if (rotation % 360 == 0) {
                    ret = ScreenshotHelper.saveBitmap(context, textBmp, System.currentTimeMillis() + ".png");
                } else {
                    Bitmap dst = BitmapHelper.rotateBitmap(textBmp, rotation);
                    // The source is freed only when rotation produced a distinct bitmap, so the
                    // bitmap handed to saveBitmap is never the one just recycled.
                    if (dst == null || dst == textBmp) {
                    } else {
                        BitmapHelper.recycleBitmap(textBmp);
                    }
                    ret = ScreenshotHelper.saveBitmap(context, dst, System.currentTimeMillis() + ".png");
                }
            }
        } else {
            if (rotation % 360 == 0) {
                return ret;
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(bkgImgFile);
                Bitmap dst = BitmapHelper.rotateBitmap(bitmap, rotation);
                if (dst == null || dst == bitmap) {
                } else {
                    BitmapHelper.recycleBitmap(bitmap);
                }
                ret = ScreenshotHelper.saveBitmap(context, dst, System.currentTimeMillis() + ".png");
            }
        }
        return ret;
    }

    /**
     * 在图片上绘制文本内容
     * 
     * @param text 如果不为空,则输出text,否则输出 ExpTextItem 中的 text 字段
     */
    public static Bitmap drawText(Bitmap bitmap, ExpTextItem textItem, String text) {
        // Copies the source into a new ARGB_8888 bitmap of the same size and draws the text over
        // it. The source is recycled on success; on any exception, including a null bitmap or
        // textItem, the result is null and the source is left alone.
        Bitmap textBmp = null;

        try {
            boolean isInputText = !TextUtils.isEmpty(text);
            // 创建与bitmap等大的bitmap
            textBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(textBmp);
            canvas.drawBitmap(bitmap, 0, 0, null);
            TextPaint pText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            int textSize = textItem.textSize;
            int textLeft = textItem.left;
            int textTop = textItem.top;
            if (isInputText) { // 输入文本时，要修改文字大小,且不能太小
                // Caller-supplied text is drawn at least 30 px: an item size of 20 becomes 30,
                // while 40 stays 40. The item's own text keeps its size as it is.
                textSize = Math.max(30, textItem.textSize);
            }

            pText.setTextSize(textSize);
            int fillColor = parseColorSafe(textItem.color);
            pText.setColor(fillColor);
            int textWidth = textItem.textWidth;

            String txt = TextUtils.isEmpty(text) ? textItem.text : text;

            // An outline is drawn only when a border color is set and differs from the fill color:
            // a 3 px stroke pass first, then a fill pass on top at the same offset, so the outline
            // shows around the glyphs.
            if (!TextUtils.isEmpty(textItem.borderColor) && !textItem.borderColor.equals(textItem.color)) {
                // 绘制文字边框
                int strokeColor = parseColorSafe(textItem.borderColor);
                pText.setAntiAlias(true);
                pText.setColor(strokeColor);
                pText.setStyle(Paint.Style.STROKE);
                pText.setStrokeWidth(0x3);
                pText.setTextSize(textSize);
                // Lines wrap at textWidth, are centred, and use 0.8 line spacing, so multi-line
                // text sits tighter than normal.
                StaticLayout layout = new StaticLayout(txt, pText, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, false);
                // The fill pass reuses this offset, so the fill lands exactly over the outline.
                textTop = computeTextY(textItem, layout);
                canvas.save();
                canvas.translate(textLeft, textTop);
                layout.draw(canvas);
                canvas.restore();// 别忘了restore
                // 绘制填充颜色
                pText.setStyle(Paint.Style.FILL);
                pText.setStrokeWidth(0);
                pText.setColor(fillColor);
                StaticLayout layout2 = new StaticLayout(txt, pText, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, false);
                canvas.save();
                canvas.translate(textLeft, textTop);
                layout2.draw(canvas);
                canvas.restore();// 别忘了restore

            } else {
                // 绘制填充颜色
                pText.setStyle(Paint.Style.FILL);
                pText.setStrokeWidth(0);
                StaticLayout layout2 = new StaticLayout(txt, pText, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, false);
                textTop = computeTextY(textItem, layout2);
                canvas.save();
                canvas.translate(textLeft, textTop);
                layout2.draw(canvas);
                canvas.restore();// 别忘了restore
            }

            BitmapHelper.recycleBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            textBmp = null;
        }
        return textBmp;
    }

    /**
     * Returns the item's top, or a centred top when valign is any non-empty value and the text box
     * is taller than the laid-out text. For example, top 10, textHeight 100 and layout height 60
     * give 10 + (100 − 60) / 2 = 30. A null item gives 0.
     */
    private static int computeTextY(ExpTextItem textItem, StaticLayout layout) {
        if (textItem == null)
            return 0;

        int textTop = textItem.top;
        if (TextUtils.isEmpty(textItem.valign)) {
            return textTop;
        }

        int txtHeight = layout.getHeight();
        // 文字区域比文字高时，垂直居中
        if (textItem.textHeight > txtHeight) {
            textTop = textItem.top
                    + (textItem.textHeight - layout.getHeight()) / 2;
        }
        return textTop;
    }

    private static int parseColorSafe(String colorString) {
        // Black is the fallback for any color string that fails to parse, including null or an
        // unrecognised format.
        int color = Color.BLACK;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * 创建一张文字图， 后面就可以与其他 bitmap 合并
     */
    public static Bitmap createTextBitmap(ExpTextItem textItem, String text) {
        // Builds the text on a new transparent bitmap instead of a copied picture, using the same
        // size, outline and placement rules as drawText. A non-positive dimension falls back to
        // 240, so imageWidth 0 and imageHeight 300 give a 240×300 bitmap. Returns null on any
        // exception, such as a null textItem.
        Bitmap textBmp = null;
        try {
            boolean isInputText = !TextUtils.isEmpty(text);

            // 按文字样式中的尺寸创建bitmap，未设置时为240
            textBmp = Bitmap.createBitmap(
                    textItem.imageWidth > 0 ? textItem.imageWidth : 240,
                    textItem.imageHeight > 0 ? textItem.imageHeight : 240,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(textBmp);
            TextPaint pText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            int textSize = textItem.textSize;
            int textLeft = textItem.left;
            int textTop = textItem.top;
            if (isInputText) { // 输入文本时，要修改文字大小,且不能太小
                textSize = Math.max(30, textItem.textSize);
            }

            pText.setTextSize(textSize);
            int fillColor = parseColorSafe(textItem.color);
            pText.setColor(fillColor);
            int textWidth = textItem.textWidth;

            String txt = TextUtils.isEmpty(text) ? textItem.text : text;

            if (!TextUtils.isEmpty(textItem.borderColor) && !textItem.borderColor.equals(textItem.color)) {
                // 绘制文字边框
                int strokeColor = parseColorSafe(textItem.borderColor);
                pText.setAntiAlias(true);
                pText.setColor(strokeColor);
                pText.setStyle(Paint.Style.STROKE);
                pText.setStrokeWidth(0x3);
                pText.setTextSize(textSize);
                StaticLayout layout = new StaticLayout(txt, pText, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, false);
                textTop = computeTextY(textItem, layout);
                canvas.save();
                canvas.translate(textLeft, textTop);
                layout.draw(canvas);
                canvas.restore();// 别忘了restore
                // 绘制填充颜色
                pText.setStyle(Paint.Style.FILL);
                pText.setStrokeWidth(0);
                pText.setColor(fillColor);
                StaticLayout layout2 = new StaticLayout(txt, pText, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, false);
                canvas.save();
                canvas.translate(textLeft, textTop);
                layout2.draw(canvas);
                canvas.restore();// 别忘了restore

            } else {
                // 绘制填充颜色
                pText.setStyle(Paint.Style.FILL);
                pText.setStrokeWidth(0);
                StaticLayout layout2 = new StaticLayout(txt, pText, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, false);
                textTop = computeTextY(textItem, layout2);
                canvas.save();
                canvas.translate(textLeft, textTop);
                layout2.draw(canvas);
                canvas.restore();// 别忘了restore
            }
        } catch (Exception e) {
            e.printStackTrace();
            textBmp = null;
        }
        return textBmp;
    }

}
