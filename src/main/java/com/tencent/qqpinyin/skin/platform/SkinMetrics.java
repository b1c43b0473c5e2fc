/*
 * Derives skin sizes from the screen's short side and the portrait layout in a SkinDescriptor. The
 * constructor records the screen sides from the active context. applyConfig stores the descriptor
 * and computes the scale, text size and spans from it. refresh reads the screen again and
 * recomputes only when a descriptor is present. setBaseHeight reads config, so applyConfig must
 * run before it.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.Context;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.skin.impl.SkinDescriptor;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;

public class SkinMetrics {
    private float cellWidth;
    private int longSide;
    private int shortSide;
    /**
     * Stays -1, like cellWidth, until applyConfig runs. Before then getScale and
     * getLandscapeHeight return 0.
     */
    private float baseHeight = -1.0f;
    private SkinDescriptor config;
    private Context context;
    private float lineScale;
    private float lineSpan;
    private float textSize;
    private float unitWidth;

    public SkinMetrics() {
        this.cellWidth = -1.0f;
        this.context = AppContext.getActiveContext();
        int[] displaySize = ScreenAspectChecker.getScreenSize(this.context, false);
        this.longSide = Math.max(displaySize[0], displaySize[1]);
        this.shortSide = Math.min(displaySize[0], displaySize[1]);
    }

    public void applyConfig(SkinDescriptor config) {
        this.config = config;
        this.baseHeight = (float) this.config.layout.portraitBarHeight;
        // Screen pixels per layout unit: 1080 over a width of 480 gives 2.25. A width of 0 gives
        // Infinity, not an exception.
        this.unitWidth = (((float) this.shortSide) * 1.0f) / ((float) config.layout.portraitWidth);
        // Integer arithmetic until the final cast: a short side of 1080 gives 540, then 548, then
        // 36, then 684, and the next line adds 6 for 690.
        this.textSize = (float) ((((this.shortSide / 2) + 8) / 15) * 19);
        this.textSize += 6.0f;
        // lineSpan is the layout height times this ratio, so it ends equal to textSize up to float
        // rounding, here 690 again.
        this.lineScale = this.textSize / ((float) (this.config.layout.portraitBarHeight + this.config.layout.portraitKeyboardHeight));
        this.lineSpan = (float) (config.layout.portraitBarHeight + this.config.layout.portraitKeyboardHeight);
        this.lineSpan *= this.lineScale;
        // With the 2.25 above and a bar height of 40, cellWidth is 90.
        this.cellWidth = this.unitWidth * this.baseHeight;
    }

    public void refresh() {
        int[] displaySize = ScreenAspectChecker.getScreenSize(this.context, false);
        this.longSide = Math.max(displaySize[0], displaySize[1]);
        this.shortSide = Math.min(displaySize[0], displaySize[1]);
        // Without a descriptor, only the two screen sides change.
        if (this.config != null) {
            this.baseHeight = (float) this.config.layout.portraitBarHeight;
            this.unitWidth = (((float) this.shortSide) * 1.0f) / ((float) this.config.layout.portraitWidth);
            this.textSize = (float) ((((this.shortSide / 2) + 8) / 15) * 19);
            this.textSize += 6.0f;
            this.lineScale = this.textSize / ((float) (this.config.layout.portraitBarHeight + this.config.layout.portraitKeyboardHeight));
            this.lineSpan = (float) (this.config.layout.portraitBarHeight + this.config.layout.portraitKeyboardHeight);
            this.lineSpan *= this.lineScale;
            this.cellWidth = this.unitWidth * this.baseHeight;
        }
    }

    /**
     * Unlike refresh, this keeps lineScale and unitWidth and puts the new base height into the
     * span. A base of 50 with a keyboard of 200 and a scale of 2 gives 500. It throws if config
     * has not been set.
     */
    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
        this.lineSpan = this.baseHeight + this.config.layout.portraitKeyboardHeight;
        this.lineSpan *= this.lineScale;
        this.cellWidth = this.baseHeight * this.unitWidth;
    }

    public float getLandscapeHeight() {
        return this.lineSpan;
    }

    public float getScale() {
        return this.unitWidth;
    }

    public float getBaseHeight() {
        return this.baseHeight;
    }
}
