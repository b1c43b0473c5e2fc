/*
 * Draws a candidate-style key that shows a primary text plus an optional secondary text, status
 * icon or pair of tinted icons. DualGridCtrl fills it through the index setters and updateSubRect.
 * setPosition scales every stored rect together with the control. drawItem looks up the
 * DualButtonItem style at imageIndex and hands it to acceptsEvent, which draws the primary text
 * into mainRect or sourceRect and then the secondary content into subRect. setCandType stores the
 * candidate kind in state, getCandValue maps it back, and loadFromConfig fills the indexes, rects
 * and icon slots from a KeyElement instead.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.data.api.KeyElement;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ChineseUtil;

public class DualButtonCtrl extends SkinCtrlView {
    /**
     * Text-store index of the primary text; -1 means drawPrimary draws nothing and getStringValue
     * returns null.
     */
    private int stringIndex = -1;
    private int labelIndex = -1;
    private FloatRect mainRect = new FloatRect();
    /**
     * Text-store index of the secondary text or marker; -1 turns off both drawSecondary and
     * updateSubRect.
     */
    private int dictIndex = -1;
    protected FloatRect subRect = new FloatRect();
    private int flagValue = -1;
    /**
     * Style item of the current draw, reassigned by drawItem and acceptsEvent; the draw helpers
     * read it from here rather than take it as a parameter.
     */
    private DualButtonItem dualInfo = null;
    private boolean initialized;
    /**
     * Per-slot icon names, kept in step with subRects below; drawDualItems reads entries 0 and 1
     * of both, so a non-null subRects needs at least two entries.
     */
    private String[] imageNames;
    private FloatRect[] subRects;
    /**
     * Multiplied by the y factor on every setPosition call, so repeated calls compound.
     */
    private float minWidth = 3.0F;

    public DualButtonCtrl(IQSCtrl parent, SkinComponents components) {
        super(parent, components);
        this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_DUAL.value;
    }

    /**
     * Returns the live mainRect rather than a copy; DualGridCtrl edits its fields in place and
     * then passes it back to setMainRect.
     */
    public FloatRect loadFoldedIcon() {
        return this.mainRect;
    }

    public int getLabelIndex() {
        return this.labelIndex;
    }

    public void setStringIndex(int index) {
        this.stringIndex = index;
    }

    /**
     * Resolves the name through textResolver and stores the result as the primary text index.
     */
    public void setIndexByName(String name) {
        this.stringIndex = this.textResolver.getInt(name);
    }

    /**
     * Copies the values into mainRect, so the caller keeps ownership of its own rect.
     */
    public void setMainRect(FloatRect rect) {
        FloatRect.copy(this.mainRect, rect);
    }

    public void setDictIndex(int index) {
        this.dictIndex = index;
    }

    public void setLabelIndex(int index) {
        this.labelIndex = index;
    }

    /**
     * Maps a candidate kind id onto state 1, 2 or 4 to 8, and any other id onto 0. The checks run
     * in order, so the first matching id wins. mijiImageId yields 3 only while the user-exp
     * candidate setting is on.
     */
    public void setCandType(int candType) {
        if (CandidateController.contactImageId == candType) {
            this.state = 1;
        } else if (CandidateController.userDictImageId == candType) {
            this.state = 2;
        } else if (CandidateController.emojiImageId == candType) {
            this.state = 4;
        } else if (CandidateController.clipboardId == candType) {
            this.state = 5;
        } else if (CandidateController.calculatorExpId == candType) {
            this.state = 6;
        } else if (CandidateController.calculatorResultId == candType) {
            this.state = 7;
        } else if (CandidateController.calculatorTipId == candType) {
            this.state = 8;
        } else {
            this.state = 0;
            if (SettingsManager.getInstance().getUserExpCandidate() && CandidateController.mijiImageId == candType) {
                this.state = 3;
            }

        }
    }

    /**
     * Reverses setCandType for states 1, 2 and 4 to 8. State 3, and every other value, returns 0.
     */
    public int getCandValue() {
        return this.state == 1 ? CandidateController.contactImageId : (this.state == 2 ? CandidateController.userDictImageId : (this.state == 4 ? CandidateController.emojiImageId : (this.state == 5 ? CandidateController.clipboardId : (this.state == 6 ? CandidateController.calculatorExpId : (this.state == 7 ? CandidateController.calculatorResultId : (this.state == 8 ? CandidateController.calculatorTipId : 0))))));
    }

    public int getFlagValue() {
        return this.flagValue;
    }

    public void setFlagValue(int value) {
        this.flagValue = value;
    }

    /**
     * Runs only once a secondary index is set. It edits both the passed rect and mainRect.
     * Example: normalRect.width 100, rect x 90 and width 20 gives rect.x 80; a mainRect at x 60 and
     * width 30 (ending at 90) then moves to x 50.
     */
    public void updateSubRect(FloatRect rect) {
        if (this.dictIndex != -1) {
            // Keep the secondary rect inside the control and push the main rect left of it.
            if (rect.x + rect.width > this.normalRect.width) {
                // Shifts the rect left by exactly its overflow, so its right edge lands on
                // normalRect.width.
                rect.x -= rect.x + rect.width - this.normalRect.width;
                if (this.mainRect.x + this.mainRect.width > rect.x) {
                    this.mainRect.x -= this.mainRect.x + this.mainRect.width - rect.x;
                    // If the push takes mainRect to 0 or below, x is set to 3 instead.
                    if (this.mainRect.x <= 0.0F) {
                        this.mainRect.x = 3.0F;
                    }
                }
            }

            // Reached only when dictIndex is set; otherwise subRect keeps its previous value.
            FloatRect.copy(this.subRect, rect);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        this.scaleBounds(this.mainRect, x, y);
        this.scaleBounds(this.subRect, x, y);
        this.minWidth *= y;
        if (this.subRects != null) {
            FloatRect[] rects;
            int count = (rects = this.subRects).length;

            for (int index = 0; index < count; ++index) {
                FloatRect rect = rects[index];
                if (rect != null) {
                    this.scaleBounds(rect, x, y);
                }
            }
        }

        super.setPosition(x, y);
    }

    @Override
    public void drawItem(Object data, FloatRect bounds, IQSCanvas targetCanvas) {
        // The base draw runs first. The style item at imageIndex must be a DualButtonItem, or the
        // cast fails.
        super.drawItem(data, bounds, targetCanvas);
        if (this.imageIndex != -1) {
            LayoutItem item = this.host.getComponentRegistry().getElementRegistry().get(this.imageIndex);
            this.dualInfo = (DualButtonItem) item;
            // With an empty label, the text layers are drawn through acceptsEvent without any
            // other checks.
            if (TextUtils.isEmpty(this.dualInfo.getLabel())) {
                this.acceptsEvent(item);
            } else if ((!this.drawBitmap(this.dualInfo) ? (this.isDegenerate(this.dualInfo.getPadding()) ? !this.isSuperReady(this.dualInfo) : true) : !this.isSuperReady(this.dualInfo))
                    && ((this.subRects != null ? !this.drawDualItems(this.dualInfo) : true) || SettingsManager.getInstance().getLayoutStyle() != 1 || !this.clickable)) {
                this.acceptsEvent(item);
            }
        }

    }

    /**
     * Draws up to two tinted icons and returns true only when both slots are non-null. A
     * keyboard_voice slot still counts when it is skipped because the voice-keep-board setting is
     * off. The names, rects, ids and paths arrays come from the style item and are indexed in step
     * with imageNames and subRects.
     */
    private boolean drawDualItems(DualButtonItem item) {
        if (item == null) {
            return false;
        } else {
            String[] names = item.getNames();
            FloatRect[] rects = item.getRects();
            int[] ids = item.getIds();
            String[] paths = item.getPaths();
            int drawnCount = 0;

            for (int index = 0; index < 2; ++index) {
                if (this.subRects[index] != null) {
                    ++drawnCount;
                    if (!SettingsManager.getInstance().isVoiceKeepBoard() && "keyboard_voice".equals(this.imageNames[index])) {
                        continue;
                    }

                    // The default source is the slot's image name plus .png; a non-empty path from
                    // the style replaces it.
                    String sourceName = this.imageNames[index] + ".png";
                    if (!TextUtils.isEmpty(paths[index])) {
                        sourceName = paths[index];
                    }

                    // ids[index] serves as the tint and names[index] as the cache key for the
                    // tinted bitmap.
                    this.drawIcon(names[index], rects[index], this.subRects[index], ids[index], sourceName);
                }
            }

            return drawnCount == 2;
        }
    }

    /**
     * Centres the scaled icon in its slot. Example: slot.x 10, slot.width 40, icon width 20 at
     * scale 1 gives left = normalRect.x + 20. A null iconSize draws nothing.
     */
    private void drawIcon(String cacheKey, FloatRect iconSize, FloatRect slot, int tint, String sourceName) {
        if (iconSize != null) {
            // Uses the smaller of the two skin scale factors, so the icon keeps its aspect ratio.
            float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
            float width = iconSize.width * scale;
            float height = iconSize.height * scale;
            float left = this.normalRect.x + slot.x + (slot.width - width) / 2.0F;
            float top = this.normalRect.y + slot.y + (slot.height - height) / 2.0F;
            // Tries the cache key first. On a miss it loads the source, tints it and stores it
            // under the key, so later draws skip the tinting.
            Bitmap bitmap = this.host.getComponentRegistry().getImageManager().loadSkinBitmap(cacheKey);
            if (bitmap == null) {
                Bitmap source = this.host.getComponentRegistry().getImageManager().loadSkinBitmap(sourceName);
                if (source != null) {
                    bitmap = BitmapHelper.tintBitmap(source, tint);
                    this.host.getComponentRegistry().getImageManager().putBitmap(cacheKey, bitmap);
                }
            }

            float drawWidth = width;
            float drawHeight = height;
            // In fold layout the icon shrinks by the min ratio, and the offsets keep it centred.
            // Example: width 20 and ratio 0.5 give drawWidth 10, and left moves right by 5.
            if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
                float ratio = ScreenScaler.getMinRatio();
                drawWidth = width * ratio;
                drawHeight = height * ratio;
                left += (width - drawWidth) / 2.0F;
                top += (height - drawHeight) / 2.0F;
            }

            this.canvas.drawBitmapMasked(left, top, drawWidth, drawHeight, bitmap);
        }
    }

    /**
     * Calls the base class's acceptsEvent directly, bypassing the override below that draws the
     * dual text.
     */
    private boolean isSuperReady(DualButtonItem item) {
        return super.acceptsEvent(item);
    }

    @Override
    protected boolean acceptsEvent(LayoutItem item) {
        this.dualInfo = (DualButtonItem) item;
        if (this.dualInfo == null) {
            return false;
        } else {
            SkinPanelBase panel = this.host.getThemeLoader().getCurrentPanel();
            this.drawPrimary(panel);
            this.drawSecondary(panel);
            return true;
        }
    }

    private void drawPrimary(SkinPanelBase panel) {
        // Needs the style's visible flag and a primary index. The text is drawn with size1 and the
        // first registered text style.
        if (this.dualInfo.visible && this.stringIndex != -1) {
            int size = this.dualInfo.getSize1();
            FloatRect target = this.mainRect;
            // With layout style 1 (simple keys) on a clickable key, the primary text goes into
            // sourceRect instead of mainRect.
            if (this.sourceRect != null && SettingsManager.getInstance().getLayoutStyle() == 1 && this.clickable) {
                target = this.sourceRect;
            }

            if (this.dualInfo.clipBounds != null) {
                this.computePadding(this.dualInfo.clipBounds, target);
            }

            this.drawText(target, this.stringIndex, size, this.dualInfo.getFirstId(), 0.0F);
        }
    }

    private void drawSecondary(SkinPanelBase panel) {
        // Runs only with a secondary index and an enabled style; computePadding adjusts subRect
        // from pressBounds before anything is drawn.
        if (this.dictIndex != -1 && this.dualInfo.enabled) {
            int size = this.dualInfo.getSize2();
            String text = this.textResolver.getStringAt(this.dictIndex);
            // This marker draws nothing at all.
            if ("\\image_user_dict".equals(text)) {
                return;
            }

            if (this.dualInfo.pressBounds != null) {
                this.computePadding(this.dualInfo.pressBounds, this.subRect);
            }

            if (!TextUtils.isEmpty(text)) {
                // Chinese text is drawn directly unless the layout style is 1 and the animator is
                // hidden. Every other case goes through the marker table below.
                if (!ChineseUtil.isChineseText(text) || SettingsManager.getInstance().getLayoutStyle() == 1 && !this.host.getAnimator().isShowing()) {
                    // Each backslash marker selects a status icon that drawUserImage tints with
                    // size2; any other text falls through to the plain-text check.
                    if ("\\image_url".equals(text)) {
                        this.drawUserImage(this.dualInfo, "null.png");
                    } else if ("\\cloud_download".equals(text)) {
                        this.drawUserImage(this.dualInfo, "icon_cloud_download.png");
                    } else if ("\\cloud_failure".equals(text)) {
                        this.drawUserImage(this.dualInfo, "icon_cloud_fail.png");
                    } else if ("\\cloud_hit".equals(text)) {
                        this.drawUserImage(this.dualInfo, "icon_cloud_cand_match.png");
                    } else if ("\\cloud_success".equals(text)) {
                        this.drawUserImage(this.dualInfo, "icon_cloud.png");
                    } else if ("\\image_contact".equals(text)) {
                        this.drawUserImage(this.dualInfo, "icon_contact.png");
                    } else if ("\\image_correct".equals(text)) {
                        this.drawUserImage(this.dualInfo, "icon_cloud_match.png");
                    } else {
                        // Looks up the key's column and state names, which the condition below
                        // compares against the exempt key names.
                        String columnText = this.textResolver.getStringAt(this.getColumnCount());
                        String stateText = this.textResolver.getStringAt(this.getStateValue(1));
                        // Plain secondary text is drawn only when not a clickable key in layout
                        // style 1, or when the key matches one of these names.
                        if (SettingsManager.getInstance().getLayoutStyle() != 1 || !this.clickable || "s_capsLock".equals(columnText) || "\\switch_previous_chinese".equals(stateText) || "\\method_qwerty_english".equals(stateText) || "\\key_space".equals(stateText) || "\\key_hybrid_input".equals(stateText) || "key_en_26_commaCharacter_portrait".equalsIgnoreCase(columnText) || "key_en_26_commaAbc_portrait".equalsIgnoreCase(columnText) || "key_en_26_commaCharacter_land".equalsIgnoreCase(columnText) || "key_en_26_commaAbc_land".equalsIgnoreCase(columnText)) {
                            this.drawText(this.subRect, this.dictIndex, size, this.dualInfo.getSecondId(), 0.0F);
                        }
                    }
                } else {
                    this.drawText(this.subRect, this.dictIndex, size, this.dualInfo.getSecondId(), 0.0F);
                }
            }

        }
    }

    /**
     * Tints the named skin image with size2 and caches it under the name plus the tint in hex; for
     * example, tint 0xff0000 on icon_cloud.png uses the key icon_cloud.png_ff0000. If neither the
     * cached nor the source image loads, nothing is drawn.
     */
    protected void drawUserImage(DualButtonItem item, String imageName) {
        int tint = item.getSize2();
        String cacheKey = imageName + "_" + Integer.toHexString(tint);
        Bitmap bitmap = this.host.getComponentRegistry().getImageManager().loadSkinBitmap(cacheKey);
        if (bitmap == null) {
            bitmap = this.host.getComponentRegistry().getImageManager().loadSkinBitmap(imageName);
            if (bitmap == null) {
                return;
            }

            bitmap = BitmapHelper.tintBitmap(bitmap, tint);
            this.host.getComponentRegistry().getImageManager().putBitmap(cacheKey, bitmap);
        }

        // x starts 2 px right of the slot's left edge.
        this.scratchRect.x = this.subRect.x + this.normalRect.x + 2.0F;
        // The image starts 0.517 of the slot height below the slot top. Example: subRect.y 10,
        // height 20, normalRect.y 0 gives y 20.34.
        this.scratchRect.y = (float) (this.subRect.y + this.normalRect.y + this.subRect.height * 0.517);
        this.scratchRect.width = this.subRect.width;
        this.scratchRect.height = this.subRect.height;
        float left = this.scratchRect.x;
        float top = this.scratchRect.y;
        float width = this.scratchRect.width;
        float height = this.scratchRect.height;
        // In fold layout the size shrinks by the min ratio and x moves right by half the shrunk
        // width. Example: slot width 40 and ratio 0.5 give width 20 and an extra 10 on x; y is
        // unchanged.
        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            float ratio = ScreenScaler.getMinRatio();
            width = this.subRect.width * ratio;
            height = this.subRect.height * ratio;
            left = this.subRect.x + this.normalRect.x + 2.0F + width / 2.0F;
            top = (float) (this.subRect.y + this.normalRect.y + this.subRect.height * 0.517);
        }

        this.canvas.drawBitmap(left, top, width, height, bitmap);
    }

    public String getStringValue() {
        // Returns null when no primary index is set.
        return this.stringIndex != -1 ? this.textResolver.getStringAt(this.stringIndex) : null;
    }

    public int getDictIndex() {
        return this.dictIndex;
    }

    public int getStringIndex() {
        return this.stringIndex;
    }

    @Override
    public int handleEvent(int type, int x, int y, Object data) {
        return super.handleEvent(type, x, y, data);
    }

    public void loadFromConfig(KeyElement element) {
        // Resolves the label and display-text names to indexes. mainRect and subRect become the
        // rect objects the element returns, so setMainRect and updateSubRect later write into
        // those objects.
        super.loadFromNode(element);
        this.stringIndex = this.textResolver.getInt(element.getLabel());
        this.mainRect = element.getLabelIcon();
        this.dictIndex = this.textResolver.getInt(element.getDisplayText());
        this.subRect = element.getDisplayIcon();
        this.initialized = true;
        this.imageNames = element.getSymbols();
        this.subRects = element.getSymbolIcons();
    }

    @Override
    public int getMode() {
        // Reports the primary text index as the mode.
        return this.stringIndex;
    }

    public FloatRect getPanelRect() {
        // Returns the live normalRect, not a copy.
        return this.normalRect;
    }
}
