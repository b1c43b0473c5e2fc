/*
 * Shows one category panel of the emoji keyboard as an Android view. setSymbol stores a
 * SkinPanelBase and its bounds, onMeasure sizes the view from those bounds, and onDraw paints the
 * panel through an IQSCanvas wrapper. onTouchEvent forwards touches to the panel as numeric event
 * codes. Until setSymbol gets a non-null panel, drawing skips the panel, touches are swallowed and
 * the size is 320 by 160.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.accessibility.AccessibilityProvider;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.toolboard.BoardSwitches;

/**
 * 表情键盘的分类单元
 * 
 */
public class SymbolView extends View {
    /** 画布 */
    private IQSCanvas canvas;
    private FloatRect bounds;
    /** 无障碍能力 */
    private AccessibilityProvider accessibility;
    /** DEBUG */
    private String tag = "SymbolView";

    public SymbolView(Context context) {
        super(context);

        canvas = new QSCanvas();
    }

    public void reset() {
        canvas.clear();
    }

    /**
     * 设置无障碍行为
     * 
     * @param provider
     */
    public void setAccessibilityProvider(AccessibilityProvider provider) {
        // If this is called before setSymbol, the panel is still null when attached. setSymbol
        // attaches the provider again once a panel arrives.
        this.accessibility = provider;
        if (this.accessibility != null)
            this.accessibility.attachControl(panel, this);
    }

    /**
     * 设置显示指定类别的符号
     * 
     * @param panel
     *            指定类别
     */
    public void setSymbol(SkinPanelBase panel) {
        // A null panel is ignored and the previous one is kept. For a new panel, its bounds are
        // cached and a redraw is requested.
        if (panel != null) {
            this.panel = panel;
            if (this.accessibility != null)
                this.accessibility.attachControl(this.panel, this);
            bounds = this.panel.getBounds();
            invalidate();
        }
    }

    private SkinPanelBase panel;

    @Override
    protected void onDraw(Canvas canvas) {
        // The platform canvas can differ between frames, so it is bound to the wrapper on every
        // draw before anything is painted.
        this.canvas.bindCanvas(canvas);
        this.canvas.drawView(this);
        if (panel != null)
            panel.drawItem(null, bounds, this.canvas);

        // The border is drawn directly on the platform canvas, over the panel, and only in
        // floating mode with the default skin.
        if (FloatingKeyboardController.isFloatingEnabled() && BoardSwitches.isDefaultSkinActive()) {
            drawSelectionBorder(canvas);
        }
    }

    private void drawSelectionBorder(Canvas canvas) {
        Paint p = new Paint();

        float borderLineHeight = 1.0f;
        p.setStrokeWidth(borderLineHeight);
        // onDraw calls this only while the default skin is active, so the second constant is the
        // one normally used. Either value is then adjusted for night mode.
        int color = !BoardSwitches.isDefaultSkinActive() ? 637534208
                : -4209199;
        color = NightModeFilter.tintColor(color);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        if (bounds != null) {
            // The bottom, left and right edges are drawn, with no top edge. The 0.5 inset keeps
            // the 1-pixel stroke inside the bounds; for example, x 0 and width 100 put the right
            // edge at 99.5.
            canvas.drawLine(bounds.x, bounds.y + bounds.height - 0.5f, bounds.x
                    + bounds.width - 0.5f, bounds.y + bounds.height - 0.5f, p);

            canvas.drawLine(bounds.x, bounds.y, bounds.x, bounds.y
                    + bounds.height - 0.5f, p);

            canvas.drawLine(bounds.x + bounds.width - 0.5f, bounds.y, bounds.x
                    + bounds.width - 0.5f, bounds.y + bounds.height - 0.5f, p);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. The size includes the panel's offset, so x 10 and width 300
        // give a width of 310, with fractions dropped by the int cast.
        if (bounds != null)
            setMeasuredDimension((int) (bounds.width + bounds.x),
                    (int) (bounds.height + bounds.y));
        else
            setMeasuredDimension(320, 160);
    }

    public void refreshSymbolPanel() {
        if (panel != null) {
            // Prefers the child named pnl_symbol and falls back to the panel's first control. If
            // neither exists, nothing is refreshed.
            IQSCtrl pnl_symbol = panel.findChildByName("pnl_symbol");
            if (pnl_symbol == null)
                pnl_symbol = panel.getControlAt(0);
            if (pnl_symbol != null)
                pnl_symbol.handleCallback(-1, Integer.valueOf(0), Integer.valueOf(0));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is reported as consumed, even when there is no panel.
        if (panel == null)
            return true;
        // Down, move and up map to codes 1, 2 and 3, and cancel maps to 507. Coordinates are
        // truncated to whole pixels, and other actions are not forwarded.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            panel.handleEvent(0, 1, 0, new PixelPoint((int) event.getX(),
                    (int) event.getY()));
            break;
        case MotionEvent.ACTION_UP:
            panel.handleEvent(0, 3, 0, new PixelPoint((int) event.getX(),
                    (int) event.getY()));
            break;
        case MotionEvent.ACTION_MOVE:
            panel.handleEvent(0, 2, 0,
                    new PixelPoint((int) event.getX(), (int) event.getY()));
            break;
        case MotionEvent.ACTION_CANCEL:
            panel.handleEvent(0, 507,  
                    0, new PixelPoint((int) event.getX(), (int)event.getY()));
            break;
        }
        return true;
    }

}
