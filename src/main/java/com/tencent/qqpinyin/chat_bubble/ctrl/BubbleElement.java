/*
 * Describes one decoration that is drawn onto every GIF frame, parsed once from its INI section at
 * construction. GifBubbleMaker asks it which frame images to use for a frame index, where a new
 * sprite starts (a fraction of the canvas clamped inside the padding), how far each existing
 * sprite moves per frame, when a sprite has left the padded area, how its alpha changes, and which
 * rectangle a stretched image fills. Several answers come from BubbleParser's random helpers, so
 * repeated calls with the same input can differ.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.util.IniEditor;

import java.util.List;

public class BubbleElement {

    // 类型
    private String className;

    // 内边距
    private Rect padding;

    // 位移（后续帧偏移）
    private int[] offsetX;
    private int[] offsetY;

    // 起始位置（比例）
    private float[] startX;
    private float[] startY;

    // 随机选取元素的数量范围
    private int[] imageIndexes;

    // 图片帧
    private List<BubbleRegion> frames;

    // 位置，定义 left、 top、 right、 bottom
    private Rect position;

    // 图片顺序
    private int[] order;

    // 覆盖：1的话元素重复绘制
    private String drawType;

    // 初始数量
    private int[] startCount;

    // 拉伸类型：0:双向拉伸 1:竖直拉伸 2:水平拉伸
    private String stretchType;

    // 透明度
    private AlphaConfig alphaConfig;

    // 数据源
    private String sectionName;
    private IniEditor ini;


    public BubbleElement(IniEditor ini, String sectionName) {
        this.sectionName = sectionName;
        this.ini = ini;
        // Every getter reads the fields parsed here, so the configuration must be loaded before
        // the constructor returns.
        loadConfig();
    }

    private void loadConfig() {
        // 类型
        this.className = ini.get(sectionName, "class");

        // 布局配置
        String ltrb = ini.get(sectionName, "padding");
        String offsetX = ini.get(sectionName, "offset_x");
        String offsetY = ini.get(sectionName, "offset_y");
        String startX = ini.get(sectionName, "start_x");
        String startY = ini.get(sectionName, "start_y");
        String images = ini.get(sectionName, "images");
        String position = ini.get(sectionName, "position");
        String order = ini.get(sectionName, "order");
        this.drawType = ini.get(sectionName, "draw_type");
        String startCount = ini.get(sectionName, "start_count");
        this.stretchType = ini.get(sectionName, "stretch_type");
        String alpha = ini.get(sectionName, "alpha");

        this.padding = BubbleParser.parseRect(ltrb);
        this.offsetX = BubbleParser.parseIntArray(offsetX);
        this.offsetY = BubbleParser.parseIntArray(offsetY);
        this.startX = BubbleParser.parseFloatArray(startX);
        this.startY = BubbleParser.parseFloatArray(startY);
        this.imageIndexes = BubbleParser.parseIntArray(images);
        this.frames = BubbleParser.parseImages(sectionName, ini);
        this.position = BubbleParser.parseRect(position);
        this.order = BubbleParser.parseIntArray(order);
        this.startCount = BubbleParser.parseIntArray(startCount);

        // The alpha value names another INI section; without it alphaConfig stays null and
        // resolveAlpha returns the current alpha unchanged.
        if (!TextUtils.isEmpty(alpha)) {
            alphaConfig = new AlphaConfig(alpha, ini);
        }
    }

    /**
     * 计算透明度
     * @param currentAlpha 当前的 alpha 值
     * @param frame 当前帧数
     * @return int
     */
    public int resolveAlpha(int currentAlpha, int frame) {
        if (alphaConfig == null) {
            return currentAlpha;
        }

        // The start frame is fetched again on each call. Example with start frame 3, start alpha
        // 0, offset 40 and a sprite at 255: frame 2 gets the default alpha, frame 3 gets 0, frame
        // 4 gets 40 and frame 5 gets 80.
        int startFrame = alphaConfig.getStartFrame();
        if (frame == startFrame) {
            currentAlpha = alphaConfig.getStartAlpha();
        } else {
            if (frame > startFrame) {
                currentAlpha += alphaConfig.getAlphaOffset();
            } else {
                currentAlpha = alphaConfig.getDefaultAlpha();
            }
        }
        return currentAlpha;
    }

    /**
     * 按拉伸类型计算绘制区域
     * @param bmp 资源位图
     * @param rect 参考矩形
     * @param warpWidth 容器宽度
     * @param warpHeight 容器高度
     * @return 绘制区域
     */
    public Rect layoutRect(Bitmap bmp, Rect rect, int warpWidth, int warpHeight) {
        // A stretch type other than 0, 1 or 2, including null, leaves this as the all-zero rect.
        Rect matrix = new Rect();
        // Type 0 stretches both ways, and rect's right and bottom are insets from the container:
        // rect (10,5,10,5) in a 200x100 container gives (10,5,190,95).
        if ("0".equals(stretchType)) {
            matrix.left = rect.left;
            matrix.top = rect.top;
            matrix.right = warpWidth - rect.right;
            matrix.bottom = warpHeight - rect.bottom;
        } else if ("1".equals(stretchType)) {
            matrix.left = rect.left >= 0 ? rect.left : warpWidth - rect.right - bmp.getWidth();
            matrix.top = rect.top;
            matrix.right = matrix.left + bmp.getWidth();
            matrix.bottom = warpHeight - rect.bottom;
        } else if ("2".equals(stretchType)) {
            matrix.left = rect.left;
            matrix.right = warpWidth - rect.right;
            matrix.top = rect.top >= 0 ? rect.top : warpHeight - rect.bottom - bmp.getHeight();
            matrix.bottom = matrix.top + bmp.getHeight();
        }
        return matrix;
    }

    public String getClassName() {
        return this.className;
    }

    /**
     * When true, GifBubbleMaker lays the element out in the background frame's size and origin
     * instead of the whole canvas.
     */
    public boolean isRepeatDraw() {
        return "1".equals(this.drawType);
    }

    public int getStartCount() {
        return BubbleParser.randomInRange(startCount);
    }

    public int getImageCount() {
        return BubbleParser.randomInRange(imageIndexes);
    }

    public Rect getPosition() {
        return position;
    }

    /**
     * A new sprite gets a start_x fraction times the width, clamped into [padding.left, width -
     * padding.right]. Example: fraction 0.95, width 200 and right padding 20 give 190, clamped to
     * 180.
     */
    public int scaledX(int widthScale) {
        int randomX = (int)(BubbleParser.randomInRangeFloat(startX) * widthScale);
        if (randomX < padding.left) {
            randomX = padding.left;
        }
        return randomX > widthScale - padding.right ? widthScale - padding.right : randomX;
    }

    public int scaledY(int heightScale) {
        int randomY = (int)(BubbleParser.randomInRangeFloat(startY) * heightScale);
        if (randomY < padding.top) {
            randomY = padding.top;
        }
        return randomY > heightScale - padding.bottom ? heightScale - padding.bottom : randomY;
    }

    /**
     * An x of 0 marks a state that has not been placed yet, because addStates creates states at
     * 0,0, so it gets a start position. Any other x moves by a value taken from offset_x. A sprite
     * sitting exactly at x 0 is placed again.
     */
    public int resolveX(int srcX, int widthScale) {
        return srcX == 0 ? scaledX(widthScale) : srcX + BubbleParser.randomInRange(offsetX);
    }

    public int resolveY(int srcY, int heightScale) {
        return srcY == 0 ? scaledY(heightScale) : srcY + BubbleParser.randomInRange(offsetY);
    }

    /**
     * All four bounds are inclusive; GifBubbleMaker removes a sprite as soon as this returns
     * false.
     */
    public boolean isInBounds(int x, int y, int widthScale, int heightScale) {
        return x >= padding.left && x <= widthScale - padding.right
                && y >= padding.top && y <= heightScale - padding.bottom;
    }

    /**
     * Without an order the call yields the single frame at selectI; with one, pickFrameIndexes
     * decides. Indices past the end clamp to the last frame, so with 3 frames index 5 gives frame
     * 2.
     */
    public BubbleRegion[] selectFrames(int selectI) {
        int[] imageIndex = null;
        if (order != null) {
            // 按指定顺序更换图片
            imageIndex = pickFrameIndexes(selectI);
        } else {
            imageIndex = new int[] {selectI};
        }

        BubbleRegion[] ret = new BubbleRegion[imageIndex.length];
        for (int i = 0; i < imageIndex.length; i++) {
            if (imageIndex[i] >= frames.size()) {
                imageIndex[i] = frames.size() - 1;
            }
            ret[i] = frames.get(imageIndex[i]);
        }
        return ret;
    }

    /**
     * Each of the n picks is independent, so a frame can repeat; n of 0 gives an empty array.
     */
    public BubbleRegion[] randomFrames(int n) {
        int seed = frames.size();
        BubbleRegion[] ret = new BubbleRegion[n];
        for (int i = 0; i < n; i++) {
            int imageIndex = BubbleParser.randomBelow(seed);
            ret[i] = frames.get(imageIndex);
        }
        return ret;
    }

    /**
     * Here order values count from 1: order {1,3,2} with selectI 1 picks order[1] = 3, which is
     * frame index 2. When order starts with -1 the random index is used as it is. An index past
     * the end falls back to the last frame.
     */
    public BubbleRegion selectFrame(int selectI) {
        if (order != null) {
            int index = pickFrameIndexes(selectI)[0];
            selectI = order[0] == -1 ? index : index - 1;
        }
        if (this.frames.size() > selectI) {
            return this.frames.get(selectI);
        }
        return this.frames.get(this.frames.size() - 1);
    }

    /**
     * A leading -1 in order switches to random mode, where images sets how many indices to draw,
     * each below the frame count. Otherwise selectI indexes order and sticks at its last entry, so
     * order {0,2} with selectI 5 gives {2}.
     */
    private int[] pickFrameIndexes(int selectI) {
        if (order[0] == -1) {
            // 随机从指定范围中选取
            int count = getImageCount();
            int[] ret = new int[count];
            for (int i = 0; i < count; i++) {
                ret[i] = BubbleParser.randomBelow(frames.size());
            }
            return ret;
        }
        if (order.length > selectI) {
            return new int[] {order[selectI]};
        } else {
            return new int[] {order[order.length - 1]};
        }
    }
}
