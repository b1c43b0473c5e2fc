/*
 * Reads bubble.ini from a bubble directory into typed fields that the renderer reads through
 * getters. load() opens the file with IniEditor. Each parser then takes a section name from the
 * "general" section (main, mask, gif) or from a numbered element_N key, and reads its keys from
 * that section. Until load() runs, and for any missing key, fields keep defaults instead of
 * failing.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 气泡配置
 */
public class BubbleConfig {

    private String dir;  //气泡目录
    private BubbleRegion mask; //遮罩图片
    private BubbleRegion moveMask;  //移动的遮罩图片
    private BubbleRegion strokeBg;
    private List<BubbleElement> elements;
    private IniEditor editor;
    private String iniPath;
    private Rect padding; //边距
    private String type;
    private int cropPosition; //裁剪的坐标
    private List<BubbleRegion> images; //气泡图片
    private int[] order;
    private int corner;
    private int strokeWidth;
    private int strokeColor;
    private BubbleAnimationConfig gif;
    private int color;

    /**
     * Sets defaults only. A corner of -1 means no rounded clipping, since the renderer rounds only
     * when the value is above 0.
     */
    public BubbleConfig(String dir) {
        this.cropPosition = 0;
        this.images = new ArrayList<BubbleRegion>();
        this.corner = -1;
        this.elements = new ArrayList<BubbleElement>();
        this.dir = dir;
        this.iniPath = (dir + File.separator + "bubble.ini");
    }

    /**
     * Throws IOException before any parser runs if the ini cannot be read, leaving every field at
     * its default. The editor must load first because every parser reads from it.
     */
    public void load() throws IOException {
        this.editor = new IniEditor();
        this.editor.load(this.iniPath, "UTF-8");

        parseMain(); //总体的配置
        parseMask();  //遮罩配置
        parseGif();  //gif配置
        parseElements();
    }

    /**
     * 气泡元素配置
     */
    private void parseElements() {
        // Counting from 1, stops at the first missing or empty key, so with element_1 and
        // element_3 present only element_1 is loaded.
        int i1 = 1;
        do {
            String s = "element_" + i1;
            String value = this.editor.get("general", s);
            if (TextUtils.isEmpty(value)) {
                break;
            }
            BubbleElement bubbleElement = new BubbleElement(this.editor, value);
            this.elements.add(bubbleElement);
            i1++;
        } while (true);
    }

    private void parseGif() {
        String s = this.editor.get("general", "gif");
        this.gif = new BubbleAnimationConfig(this.editor, s);
    }

    /**
     * mask and move_mask stay null when absent. An empty padding becomes an all-zero Rect, and an
     * empty color becomes opaque black (0xFF000000).
     */
    private void parseMask() {
        String s = this.editor.get("general", "mask");

        String s2 = this.editor.get(s, "mask");
        String s3 = this.editor.get(s, "move_mask");
        String s4 = this.editor.get(s, "padding");

        if (s2 != null) {
            this.mask = new BubbleRegion(s2);
        }

        if (s3 != null) {
            this.moveMask = new BubbleRegion(s3);
        }

        this.padding = parseRect(s4);
        s2 = this.editor.get(s, "color");
        this.color = (TextUtils.isEmpty(s2) ? -16777216 : ColorBlendUtils.parseHexColor(s2));
    }

    /**
     * Expects four comma-separated integers as left, top, right, bottom; a part that is not a
     * number becomes 0, so "66,36,x,36" gives right 0.
     */
    private Rect parseRect(String s) {
        if (!TextUtils.isEmpty(s)) {
            Rect rect = new Rect();
            String as[] = s.split(",");
            rect.left = UiUtils.parseIntOrDefault(as[0], 0);
            rect.top = UiUtils.parseIntOrDefault(as[1], 0);
            rect.right = UiUtils.parseIntOrDefault(as[2], 0);
            rect.bottom = UiUtils.parseIntOrDefault(as[3], 0);
            return rect;
        }
        return new Rect();
    }

    //解析Bubble气泡主体
    private void parseMain() {
        int i1;
        String s;
        // The section named by general.main describes the bubble body. crop_position and
        // stroke_width default to 0, corner to -1 and stroke_color to 0, while stroke_bg stays
        // null unless set.
        s = this.editor.get("general", "main");
        this.type = this.editor.get(s, "type");
        this.cropPosition = UiUtils.parseIntOrZero(this.editor.get(s, "crop_position"));
        this.corner = UiUtils.parseIntOrDefault(this.editor.get(s, "corner"), -1);
        this.strokeWidth = UiUtils.parseIntOrZero(this.editor.get(s, "stroke_width"));
        String s2 = this.editor.get(s, "stroke_color");
        this.strokeColor = (TextUtils.isEmpty(s2) ? 0 : ColorBlendUtils.parseHexColor(s2));

        s2 = this.editor.get(s, "stroke_bg");
        if (!TextUtils.isEmpty(s2)) {
            this.strokeBg = new BubbleRegion(s2);
        }

        // Collects image_1, image_2, ... in order until the first empty key, the same rule as the
        // element list.
        i1 = 1;
        do {
            String s3 = this.editor.get(s, "image_" + i1);
            if (TextUtils.isEmpty(s3)) {
                break;
            }
            this.images.add(new BubbleRegion(s3));
            i1++;
        } while (true);
        this.order = BubbleParser.parseIntArray(this.editor.get(s, "order"));
    }

    public int getCorner() {
        return this.corner;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public List<BubbleElement> getElements() {
        return this.elements;
    }

    public String getType() {
        return this.type;
    }

    public int getCropPosition() {
        return this.cropPosition;
    }

    public List<BubbleRegion> getImages() {
        return this.images;
    }

    public BubbleRegion getMask() {
        return this.mask;
    }

    public BubbleRegion getStrokeBg() {
        return this.strokeBg;
    }

    public Rect getPadding() {
        return this.padding;
    }

    public BubbleRegion getMoveMask() {
        return this.moveMask;
    }

    public BubbleAnimationConfig getGif() {
        return this.gif;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Maps a frame index to a 0-based image index through the 1-based order list, clamping past
     * its end; a null order returns the index unchanged. With order "3,1,2", frame 0 gives 2, and
     * frame 5 clamps to the last entry, giving 1.
     */
    public int getOrderIndex(int frameIndex) {
        if (this.order == null) {
            return frameIndex;
        }
        if (frameIndex >= this.order.length) {
            frameIndex = this.order.length - 1;
        }
        return this.order[frameIndex] - 1;
    }
}
