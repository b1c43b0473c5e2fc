/*
 * Renders a bubble in two ways, chosen by the Weixin editor check at call time. Outside that
 * editor it defers to the GifBubbleMaker path and reports itself multi-line. Inside it,
 * decodeScaled renders one static PNG of the last animation index: the background drawable for
 * that index, then every element, then the text. Index-driven elements are simulated step by step
 * up to that index using the inherited frameStates map, which keeps each element's image positions
 * and alpha between steps.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeixinExpRenderer extends GifBubbleMaker {
    /**
     * A single result item is reused and overwritten on each static render.
     */
    private ExpItem weixinItem = new ExpItem();

    public WeixinExpRenderer(Handler expMakerhander) {
        super(expMakerhander);
    }

    @Override
    public boolean isMultiLine() {
        return !ExpressionInputController.isWeixinEditor();
    }

    @Override
    public ExpItem load(String item) {
        if (ExpressionInputController.isWeixinEditor()) {
            // The static render runs asynchronously, so load returns null in both branches and
            // results arrive through sendResult.
            decodeScaled(item);
        } else {
            super.load(item);
        }
        return null;
    }

    private void decodeScaled(final String item) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // When the inherited ready flag is false, the task ends without sending any
                // result.
                if (!ready) {
                    return;
                }

                // This path is under the storage root, unlike the app-files path used by
                // ShaderExpRenderer, and each render overwrites it.
                String fileName = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Temp/bubble_weixin.png";

                // frame
                int maxIndex = loadElements() - 1;
                Bitmap textBitmap = renderFrame(item, maxIndex);
                Bitmap frame = createFrame(textBitmap.getWidth(), textBitmap.getHeight());

                canvas.setBitmap(frame);

                // background
                Drawable drawable = getDrawableAt(maxIndex);
                drawable.setBounds(computeDrawRect(frame, drawable));
                drawable.draw(canvas);

                // element
                drawElements(canvas, maxIndex);

                // text
                if (isHeightClamped()) {
                    float top = (frame.getHeight() - textBitmap.getHeight()) / 2;
                    canvas.drawBitmap(textBitmap, bubblePadding.left, top, paint);
                } else {
                    canvas.drawBitmap(textBitmap, bubblePadding.left, bubblePadding.top, paint);
                }

                if (!ExpressionInputController.isWeixinEditor()) {
                    drawFrame(canvas);
                }

                if (busy) {
                    if(ExpressionInputController.isWeixinEditor()){
                        // The tag is attached on a fresh Canvas rather than the shared one that is
                        // drawing into frame.
                        frame = attachTagWithColor(new Canvas(), frame, 0xffededed);
                    }else{
                        frame = attachTag(new Canvas(), frame);
                    }
                }

                FileUtils.saveBitmapToFile(fileName, frame);
                frame.recycle();
                textBitmap.recycle();

                // result
                weixinItem.visible = false;
                weixinItem.qqExpId = "-1";
                weixinItem.expPicUrl = fileName;
                weixinItem.selected = false;

                sendResult(weixinItem);
            }
        });
    }

    // 绘制元素
    private void drawElements(Canvas canvas, int limit) {
        // Class name "1" draws the single image chosen for the given frame, class name "0" draws
        // the simulated set of images, and any other class name is not drawn.
        List<BubbleElement> elements = getElements();
        for (BubbleElement element : elements) {
            if ("1".equals(element.getClassName())) {
                // 类型一元素 每帧一个图片
                BubbleRegion region = element.selectFrame(limit);
                drawSingleElement(canvas, element, region);
            } else if ("0".equals(element.getClassName())) {
                // 类型二元素 一系列图片 按条件出现或消失
                drawIndexedElement(canvas, limit, element);
            }
        }
    }

    // 类型二元素 一系列图片 按条件出现或消失
    private void drawIndexedElement(Canvas canvas, int maxIndex, BubbleElement element) {
        // Layout simulation runs only for an index above 0; at index 0 only the states already
        // stored for the element are drawn.
        if(maxIndex > 0) { // 布局子图的出现和消失
            layoutItems(maxIndex, element, canvas);
        }

        // Positions come from frameStates as left by layoutItems, already moved and translated, so
        // they are used here without further conversion.
        List<BubbleFrameState> curPics = frameStates.get(element);
        if (curPics != null && !curPics.isEmpty()) {
            for (BubbleFrameState pic : curPics) {
                int x = pic.getX(); //已经经过坐标变换
                int y = pic.getY();
                int w = getImageWidth(pic.getFrame());
                int h = getImageHeight(pic.getFrame());

                Drawable drawable = getDrawable(pic.getFrame());

                // Each image keeps its natural size at its stored position, and its stored alpha
                // fades it.
                drawable.setBounds(x, y, x + w, y + h);
                drawable.setAlpha(pic.getAlpha());
                drawable.draw(canvas);
            }
        }

        // This restore balances the canvas.save in layoutItems, which runs under the same two
        // conditions (maxIndex > 0 and repeat draw); changing one condition without the other
        // unbalances the canvas stack.
        if (element.isRepeatDraw() && maxIndex > 0) {
            canvas.restore();
        }
    }

    // 布局元素的子图
    private void layoutItems(int maxIndex, BubbleElement element, Canvas canvas) {
        // By default, positions are resolved and bounds-checked against the whole canvas.
        int absoluteWidth = canvas.getWidth();
        int absoluteHeight = canvas.getHeight();

        // Repeat-draw elements use the frame size instead, and the canvas is translated to
        // drawable 0's top-left, so their coordinates are relative to the background; the save is
        // undone in drawIndexedElement.
        if (element.isRepeatDraw()) {
            absoluteWidth = getFrameWidth();
            absoluteHeight = getFrameHeight();

            canvas.save();
            canvas.translate(getDrawableAt(0).getBounds().left, getDrawableAt(0).getBounds().top);
        }

        // Each step from 0 to maxIndex-1 is replayed in order, and each step's state feeds the
        // next; maxIndex 3 runs steps 0, 1 and 2.
        for (int index = 0; index < maxIndex; ++index) {
            BubbleRegion[] pics = element.selectFrames(index);

            //恢复上一状态
            List<BubbleFrameState> curPics = frameStates.get(element);
            // On the element's first layout a state list is created and stored, then seeded with
            // getStartCount random images, so the animation does not start empty.
            if (curPics == null) {
                curPics = new ArrayList<>();
                frameStates.put(element, curPics);

                // 起始时刻布局一些元素
                if (element.getStartCount() > 0) {
                    BubbleRegion[] startPics = element.randomFrames(element.getStartCount());
                    addStates(element, startPics, curPics);
                }
            }

            //添加当前元素
            addStates(element, pics, curPics);

            // 动画效果
            Iterator<BubbleFrameState> iterator = curPics.iterator();
            while (iterator.hasNext()) {
                BubbleFrameState pic = iterator.next();

                int x = pic.getX();
                int y = pic.getY();

                x = element.resolveX(x, absoluteWidth);
                y = element.resolveY(y, absoluteHeight);

                // Images that leave the area are dropped through the iterator, which allows
                // removal during iteration and keeps the list from growing without bound.
                if (!element.isInBounds(x, y, absoluteWidth, absoluteHeight)) {
                    // 超出区域 移除
                    iterator.remove();
                    continue;
                }

                // The new alpha is derived from the previous alpha and the step index, so fades
                // accumulate across steps.
                int newAlpha = element.resolveAlpha(pic.getAlpha(), index);
                pic.setAlpha(newAlpha);
                pic.setX(x);
                pic.setY(y);
            }
        }
    }
}
