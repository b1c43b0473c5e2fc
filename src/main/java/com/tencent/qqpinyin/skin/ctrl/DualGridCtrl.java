/*
 * Lays out a grid of DualButtonCtrl cells, each with a candidate text and a secondary title to its
 * right. addItem reuses or creates a button (a ThirdFontCtrl while a third-party font is active),
 * binds the region data to it, measures it with resolveCell and places it. layoutItem centres the
 * text, or shrinks it to fit, and calls layoutTitle to position the title. shouldSkipDraw loads
 * the two text styles from the grid's style item, and drawItem paints the background, each visible
 * cell and its dividers.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.log.DiagnosticHelper;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.data.api.PanelElement;
import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.impl.RectUtils;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.thirdfont.FontItem;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.thirdfont.ThirdFontCtrl;

public class DualGridCtrl extends GridCtrl {
    /**
     * Zero-size after loadFromConfig. bindItem uses its width and height as the starting x and y
     * of each secondary rect, so loadFromConfig must run before bindItem.
     */
    protected CellSize sizeRect = null;
    /**
     * Secondary text style, taken from the style item's second id; layoutTitle does nothing while
     * it is null.
     */
    protected TextStyle fontRef = null;
    /**
     * Typeface of fontRef; the primary style's typeface goes to super.typeface instead.
     */
    protected Typeface typeface = null;
    /**
     * Title offsets: gridWidth / 5 is the gap after the main text, and gridY is the title top.
     * Both start at 1; loadFromConfig sets them from the cell height and to 0.
     */
    private float gridY;
    private float gridWidth;
    CellSize cellSize2 = null;

    public DualGridCtrl(IQSCtrl parent, SkinComponents components) {
        super(parent, components);
        this.gridY = 1.0F;
        this.gridWidth = 1.0F;
        this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_DUALGRID.value;
    }

    @Override
    protected void bindItem(Object item) {
        // Copies one region's ids into the button at itemCount, the one addItem has just prepared.
        AbstractCtrl.Region2 region = (AbstractCtrl.Region2) item;
        DualButtonCtrl button = (DualButtonCtrl) this.items.get(this.itemCount);
        button.setSlideRect(this.border);
        button.setStringIndex(region.textId);
        button.setDictIndex(region.iconId);
        button.setLabelIndex(region.extraTextId);
        button.setFlagValue(region.auxId);
        button.setCandType(region.imageId);
        button.setStateMap(region.cells, region.cellCount);
        button.secondaryText = region.tip;
        // When there is a secondary text, it is measured with no style and passed through
        // updateSubRect, which keeps it inside the cell.
        if (region.iconId != -1) {
            String text = this.host.getComponentRegistry().getKeyValueStore().getStringAt(region.iconId);
            CellSize textSize = this.canvas.measureTextLayout(text, (TextStyle) null);
            FloatRect subRect = new FloatRect(this.sizeRect.width, this.sizeRect.height, textSize.width, textSize.height);
            button.updateSubRect(subRect);
        }

        button.setHandler(this);
    }

    @Override
    protected void layoutItem(FloatRect bounds, CellSize size) {
        DualButtonCtrl button = (DualButtonCtrl) this.items.get(this.itemCount);
        // Example: bounds width 100, margin 5 and text 120 wide give left -10, so the scale is 90
        // / 120 = 0.75 and the main rect spans x 5 to 95. Text 60 wide gives left 20 and scale 1.
        float availableWidth = bounds.width - this.margin.x - this.margin.x;
        float left = (bounds.width - size.width) / 2.0F;
        float top = (this.cellSize.height - size.height) / 2;
        FloatRect mainRect = button.loadFoldedIcon();
        if (left < 0.0F) {
            // Text is wider than the cell: shrink it to fit between the margins.
            button.setTextScale(availableWidth / size.width);
            mainRect.x = this.margin.x;
            mainRect.y = top;
            mainRect.width = availableWidth;
            mainRect.height = size.height;
            button.setMainRect(mainRect);
        } else {
            button.setTextScale(1.0F);
            mainRect.x = left;
            mainRect.y = top;
            mainRect.width = size.width;
            mainRect.height = size.height;
            button.setMainRect(mainRect);
        }

        // The flag comes from table.highlight in resolveCell; 1 marks the cell as selected.
        button.setSelectedFlag(size.flag == 1);
        button.setBoundsRect(bounds);
        // Reapplies the button's current secondary index, so the title follows the main rect just
        // set.
        this.layoutTitle(button, button.getDictIndex());
    }

    @Override
    public void unbindItem(IQSCtrl ctrl) {
        // Clears both text indexes, so a reused button draws no stale text until it is bound
        // again.
        DualButtonCtrl button = (DualButtonCtrl) ctrl;
        button.setStringIndex(-1);
        button.setDictIndex(-1);
    }

    @Override
    protected CellSize resolveCell(Object item) {
        // With the default candidate font, the primary style uses super.typeface. With a
        // third-party font, the current font item is used when both it and its typeface are
        // available; otherwise the code falls back to super.typeface and clears the current font.
        if (FontManager.defaultFontName.equals(SettingsManager.getInstance().getCandFontFileName())) {
            if (this.textStyle != null) {
                this.canvas.setFont(this.textStyle, super.typeface);
            }
        } else if (this.textStyle != null && this.thirdFont) {
            if (FontManager.getInstance().getCurrentFontItem() != null && FontManager.getInstance().getTypeface() != null) {
                this.canvas.setNamedFont(this.textStyle, "" + FontManager.getInstance().getCurrentFontItem().fontName, FontManager.getInstance().getTypeface());
            } else {
                this.canvas.setFont(this.textStyle, super.typeface);
                FontManager.getInstance().setCurrentFont((FontItem) null);
            }
        }

        AbstractCtrl.Table table = (AbstractCtrl.Table) item;
        String text = this.host.getComponentRegistry().getKeyValueStore().getStringAt(table.textId);
        String softBankCode = EmojiRepository.getSoftBankCode(text);
        CellSize size = this.canvas.measureTextLayout(!TextUtils.isEmpty(softBankCode) ? softBankCode : text, this.textStyle);
        // Emoji with a SoftBank code are measured by that code, then rescaled per frame and
        // divided by the font scale. Example: measured width 40 for a 2-char code, 3 frames and
        // scale 1.5 give 40 / 2 * 3 / 1.5 = 40.
        if (!TextUtils.isEmpty(softBankCode)) {
            int length = softBankCode.length();
            int frames = EmojiRepository.countEmojiFrames(text);
            float fontSize = SettingsManager.getInstance().getCandidateFontScale();
            size.width = (int) (size.width / length * frames / fontSize);
        }

        size.flag = table.highlight;
        return size;
    }

    @Override
    protected boolean appendItem(int width, boolean flag) {
        int startIndex = this.itemCount;
        IQSCtrl ctrl;
        // createdCount counts the buttons built so far. While it is above itemCount, the button at
        // itemCount is reused instead of allocated, so a button from a failed placement is picked
        // up by the next call.
        if (this.createdCount <= this.itemCount) {
            DualButtonCtrl button;
            if (this.thirdFont) {
                button = new ThirdFontCtrl(this, this.host);
            } else {
                button = new DualButtonCtrl(this, this.host);
            }

            button.setRange(0, 0);
            this.items.add(button);
            ctrl = this.items.get(this.itemCount);
            this.canContain(ctrl);
            ctrl.setName(this.styleKey);
            ctrl.setHandler(this);
            ctrl.setShown(false);
            ++this.createdCount;
        } else {
            ctrl = this.items.get(this.itemCount);
        }

        if (!this.placeItem(new CellSize(width, this.cellSize.height), true, false)) {
            return false;
        } else {
            ctrl.setHandler((ControlCallback) null);
            this.unbindItem(ctrl);
            ctrl.setShown(true);
            ++this.itemCount;
            return true;
        }
    }

    @Override
    public void drawItem(Object data, FloatRect bounds, IQSCanvas targetCanvas) {
        // Needs non-null bounds and canvas; the canvas is kept for later calls such as
        // onLayoutChanged.
        if (bounds != null && targetCanvas != null) {
            this.canvas = targetCanvas;
            if (this.panelRect == null) {
                this.panelRect = new Rect();
            }

            this.setPanelRect(bounds);
            // The background is painted at the level of the first style entry for this grid's
            // name; a non-IndexedCtrl entry only logs a debug message.
            ElementRegistryImpl.Bitmask bitmask = this.styleSource.lookup(this.getName());
            if (bitmask != null) {
                LayoutItem item = this.styleSource.get(bitmask.getPairs()[0][1]);
                if (item instanceof IndexedCtrl) {
                    IndexedCtrl indexed = (IndexedCtrl) item;
                    if (indexed != null) {
                        int level = indexed.getLevel();
                        this.paintArea(bounds, this.canvas, level);
                    }
                } else {
                    DiagnosticHelper.logDebug("QSPanel.draw", "类型转换错误");
                }
            }

            int count = this.ctrls.size();

            for (int index = 0; index < count; ++index) {
                IQSCtrl ctrl = this.ctrls.get(index);
                FloatRect content = ctrl.getContentRect();
                if (content != null) {
                    if (this.ctrlRect == null) {
                        this.ctrlRect = new Rect();
                    }

                    if (this.tempRect == null) {
                        this.tempRect = new Rect();
                    }

                    this.setCtrlRect(content);
                    // Only shown cells whose rect overlaps the panel are drawn, and each is
                    // clipped to the overlap. Nested grids are skipped here.
                    if (RectUtils.intersectInto(this.ctrlRect, this.panelRect, this.tempRect) && ctrl.isShown()) {
                        if (this.drawBounds == null) {
                            this.drawBounds = new FloatRect();
                        }

                        this.setDrawRect(this.tempRect);
                        if (!(ctrl instanceof GridCtrl)) {
                            ctrl.drawItem(data, this.drawBounds, this.canvas);
                            // Dividers are drawn only where another cell fits below or to the right.
                            boolean roomBelow = this.drawBounds.y + this.drawBounds.height * 2.0F <= this.normalRect.y + this.normalRect.height;
                            boolean roomRight = this.drawBounds.x + this.drawBounds.width * 2.0F <= this.normalRect.x + this.normalRect.width;

                            // rightCtrl draws a zero-height divider along the bottom edge;
                            // leftCtrl and topCtrl each draw a zero-width divider on the right
                            // edge. Every divider is 1 px shorter than the cell.
                            if (this.rightCtrl != null && roomBelow) {
                                this.tmpBounds.x = this.drawBounds.x;
                                this.tmpBounds.y = this.drawBounds.y + this.drawBounds.height;
                                this.tmpBounds.width = this.drawBounds.width - 1.0F;
                                this.tmpBounds.height = 0.0F;
                                this.rightCtrl.drawItem((Object) null, this.tmpBounds, this.canvas);
                            }

                            if (this.leftCtrl != null && roomRight) {
                                this.tmpBounds.x = this.drawBounds.x + this.drawBounds.width;
                                this.tmpBounds.y = this.drawBounds.y;
                                this.tmpBounds.width = 0.0F;
                                this.tmpBounds.height = this.drawBounds.height - 1.0F;
                                this.leftCtrl.drawItem((Object) null, this.tmpBounds, this.canvas);
                            }

                            if (this.topCtrl != null && roomRight) {
                                this.tmpBounds.x = this.drawBounds.x + this.drawBounds.width;
                                this.tmpBounds.y = this.drawBounds.y;
                                this.tmpBounds.width = 0.0F;
                                this.tmpBounds.height = this.drawBounds.height - 1.0F;
                                this.topCtrl.drawItem((Object) null, this.tmpBounds, this.canvas);
                            }
                        }
                    }

                    // Hidden cells still get render called on the canvas.
                    if (!ctrl.isShown()) {
                        ctrl.render(this.canvas);
                    }
                }
            }

        }
    }

    @Override
    public boolean addItem(boolean flag, Object item, int position) {
        IQSCtrl ctrl;
        if (this.createdCount <= this.itemCount) {
            DualButtonCtrl button;
            if (this.thirdFont) {
                button = new ThirdFontCtrl(this, this.host);
            } else {
                button = new DualButtonCtrl(this, this.host);
            }

            button.setRange(0, 0);
            this.items.add(button);
            ctrl = this.items.get(this.itemCount);
            this.canContain(ctrl);
            ctrl.setName(this.styleKey);
            ctrl.setHandler(this);
            ctrl.setShown(false);
            ++this.createdCount;
        } else {
            ctrl = this.items.get(this.itemCount);
        }

        this.bindItem(item);
        if (!this.placeItem(this.resolveCell(item), true, false)) {
            return false;
        } else {
            ctrl.setShown(true);
            ++this.itemCount;
            return true;
        }
    }

    @Override
    public void shouldSkipDraw() {
        ElementRegistryImpl.Bitmask bitmask = this.styleSource.lookup(this.styleKey);
        if (bitmask != null && bitmask.getPairs().length > 0) {
            this.styleItem = this.styleSource.get(bitmask.getPairs()[0][1]);
            if (this.styleItem != null) {
                com.tencent.qqpinyin.skin.interfaces.FontManager fontManager = this.host.getComponentRegistry().getFontManager();
                this.textStyle = fontManager.getStyle(((DualButtonItem) this.styleItem).getFirstId());
                this.fontRef = fontManager.getStyle(((DualButtonItem) this.styleItem).getSecondId());
                if (this.textStyle != null) {
                    super.typeface = fontManager.loadTypeface(this.textStyle.getFontName());
                }

                if (this.fontRef != null) {
                    this.typeface = fontManager.loadTypeface(this.fontRef.getFontName());
                }
            }
        }

    }

    @Override
    public void setScaleFactor(float scale) {
        super.setScaleFactor(scale);
        this.shouldSkipDraw();
    }

    /**
     * Places the title as a square the size of the secondary font, gridWidth / 5 right of the main
     * text, and an eighth of the font size lower while the animator shows. Example: main x 10,
     * width 50, gridWidth 2, font 16 and gridY 0 give x 60.4, y 0 (or 2 while showing), 16 by 16.
     */
    public void layoutTitle(DualButtonCtrl button, int dictIndex) {
        if (this.fontRef != null) {
            float fontSize = this.fontRef.getSize();
            FloatRect mainRect = button.loadFoldedIcon();
            FloatRect titleRect;
            if (this.host.getAnimator().isShowing()) {
                titleRect = new FloatRect(mainRect.x + mainRect.getWidth() + this.gridWidth / 5.0F, this.gridY + fontSize / 8.0F, fontSize, fontSize);
            } else {
                titleRect = new FloatRect(mainRect.x + mainRect.getWidth() + this.gridWidth / 5.0F, this.gridY, fontSize, fontSize);
            }

            button.setDictIndex(dictIndex);
            button.updateSubRect(titleRect);
            button.hitTest((FloatRect) null);
        }
    }

    @Override
    public void onLayoutChanged(int index, int dictIndex) {
        // Out-of-range indexes are ignored. Otherwise the title is repositioned with the new
        // index, and save is called on the canvas kept by drawItem.
        if (index >= 0 && index <= this.items.size() - 1) {
            DualButtonCtrl button = (DualButtonCtrl) this.items.get(index);
            this.layoutTitle(button, dictIndex);
            this.canvas.save();
        }

    }

    @Override
    public int getStubValue(int index) {
        // Returns the button's secondary index, or -1 when the index is out of range.
        return index >= 0 && index <= this.items.size() - 1 ? ((DualButtonCtrl) this.items.get(index)).getDictIndex() : -1;
    }

    public void loadFromConfig(PanelElement element) {
        // gridWidth is derived from cellSize after applyStyle and the style load. Example: a cell
        // height of 60 gives gridWidth 3, which is a title gap of 0.6.
        super.applyStyle(element);
        this.sizeRect = new CellSize(0, 0);
        this.shouldSkipDraw();
        this.gridWidth = this.cellSize.height / 20;
        this.gridY = 0.0F;
    }
}
