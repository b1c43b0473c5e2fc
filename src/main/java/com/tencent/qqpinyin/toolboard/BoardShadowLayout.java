/*
 * Frame layout for the board that, on construction, rescales the shared static shadowRadius from
 * the skin controller's width scale. It builds three anti-aliased paints: a thin stroke carrying a
 * shadow layer, a fill colored by the active skin mode, and a translucent dark tint. onDraw only
 * defers to FrameLayout.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

public class BoardShadowLayout extends FrameLayout {
    /**
     * Static and reassigned by every constructor, so all instances and all readers see the value
     * from the latest construction.
     */
    public static int shadowRadius = 5;
    Context context;
    Canvas canvas;
    Paint strokePaint;
    Paint fillPaint;
    Paint tintPaint;
    SkinComponents skinHost;

    public BoardShadowLayout(Context context, SkinComponents skinHost) {
        super(context);
        // skinHost must be assigned before fillPaint is built, because getColorBg reads the
        // candidate view's balloon through it for skins that are not night, default or custom.
        this.skinHost = skinHost;
        this.context = context;
        // Example: a scaleWidth of 2.0 gives a radius of 10, which the stroke paint's shadow layer
        // then uses.
        shadowRadius =  (int)(5* ImeSkinController.scaleWidth);
        canvas = new Canvas();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0x88000000);
        strokePaint.setStrokeWidth(1f);
        strokePaint.setShadowLayer(shadowRadius, 0, 0, 0xd0000000);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getColorBg());

        tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tintPaint.setStyle(Paint.Style.FILL);
        tintPaint.setColor(0x40000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Night mode is checked first, so it wins over the default and custom skins. Any other skin
     * uses the balloon hint's background color.
     */
    private int getColorBg() {
        int color = 0;
        if (BoardSwitches.isNightModeActive()) {
            color = 0xff677281;
        } else if (BoardSwitches.isDefaultSkinActive()) {
            color = 0xff95a7ba;
        } else if (BoardSwitches.isCustomSkinActive()) {
            color = 0x4d000000;
        } else {
            color = skinHost.getCandidateView().getBalloon().getBgColor();
        }
        return color;
    }

}
