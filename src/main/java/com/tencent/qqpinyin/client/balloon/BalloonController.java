/*
 * Connects the keyboard's skin and touch flow to a BalloonHint popup. reload and setStyle rebuild
 * a BalloonStyle from the skin's tip panels and hand it to the hint. On a key press, showBalloon
 * decides whether the key has a hint and records it in hasHint. The later calls
 * showBalloonWithOptions, showBalloonAt and showBalloonFor show, move and release the popup only
 * while hasHint and enabled are both set. The control the balloon was shown for is kept in
 * anchorCtrl and compared with the control released, and the outcome is kept in handled, which
 * isBalloonShowing reports.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.graphics.Point;

import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.IndexedCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SkinCtrlView;
import com.tencent.qqpinyin.skin.data.api.NamePair;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.interfaces.BalloonHost;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.render.BoxState;
import com.tencent.qqpinyin.skin.render.GroupedRenderer;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;

public class BalloonController implements BalloonHost {

    /**
     * Source of the style's title and text: when not null, refreshHint copies its value into the
     * title and its key name into the text.
     */
    private NamePair style;
    /**
     * Set only when showBalloon finds hint data for the pressed key and the key has a view to
     * attach to. The show, move and release calls skip the popup while it is false, and a release
     * on the pressed control clears it.
     */
    private boolean hasHint = false;
    /**
     * X position of the latest press, passed on to the hint together with the key data.
     */
    private int anchorX;
    private SkinComponents skin;
    private BalloonHint hint;
    /**
     * Gate checked by the show, move, release, hide and isBalloonEnabled paths.
     */
    private boolean enabled = true;
    /**
     * Control the balloon was last shown for; showBalloonFor compares it with the control under
     * the finger at release.
     */
    private IQSCtrl anchorCtrl = null;
    private IQSCtrl releaseCtrl = null;

    /**
     * Takes the hint from BalloonHint.getInstance; no shown method assigns hint anywhere else.
     */
    public BalloonController() {
        hint = BalloonHint.getInstance();
    }

    /**
     * With a null skin this returns false and the hint is left uninitialised. init runs before
     * reload so refreshHint sets its style on a hint that already has a context.
     */
    public boolean init(SkinComponents skin, Context context) {
        if (skin != null) {
            hint.init(context, skin);
            reload(skin);
            return true;
        }
        return false;
    }

    /**
     * Keeps the skin, rebuilds the style from it, then scales the hint's slide threshold by the
     * screen's minimum scale; for example, a minimum scale of 1.5 gives 1.5 times
     * BalloonHint.defaultSlideThreshold. A null skin changes nothing and returns false.
     */
    public boolean reload(SkinComponents skin) {
        if (skin != null) {
            this.skin = skin;
            // The skin must be stored before this call, because refreshHint returns early while
            // skin is null.
            refreshHint();
            float ratio = ScreenScaler.getMinScale();
            hint.setSlideThreshold(BalloonHint.defaultSlideThreshold * ratio);
            return true;
        }
        return false;
    }

    public void reset() {}

    @Override
    public BalloonStyle getBalloon() {
        return hint.getStyle();
    }

    /**
     * Stores the pair and rebuilds the whole style at once, so the title and text change without a
     * skin reload; before any skin is loaded the pair is only stored.
     */
    public void setStyle(NamePair style) {
        this.style = style;
        refreshHint();
    }

    /**
     * Builds a fresh BalloonStyle on each call and hands it to the hint, so values from an earlier
     * skin never survive. Settings come from two panels, all_all_sp_tips and then all_all_lp_tips.
     * Each is read through the same chain: registry entry, layout control, the draw element at its
     * level, a round rect, then the brush and pen items that round rect points to. A missing or
     * mismatched link skips only that branch and leaves the BalloonStyle default.
     */
    public void refreshHint() {
        if (skin == null || hint == null)
            return;
        SkinPanelHost skinInfo = skin.getSkinInfo();
        if (skinInfo == null)
            return;
        // Fields not filled below keep their BalloonStyle defaults; for example, rotations stays
        // {0}, which getBalloonOffset turns into 0.
        BalloonStyle style = new BalloonStyle();
        PanelCtrl spTips = skinInfo.findControl("all_all_sp_tips");
        if (spTips != null) {
            String panelName = spTips.getName();
            ItemList itemList = skin.getComponentRegistry().getItemList();
            ElementRegistry elementRegistry = skin.getComponentRegistry().getElementRegistry();
            // The panel's registry entry; the control used is the second value of its first pair.
            Bitmask bitmask = skin.getComponentRegistry().getElementRegistry().lookup(panelName);
            if (bitmask != null) {
                LayoutItem layoutItem = elementRegistry.get(bitmask.pairs[0][1]);
                if (layoutItem != null && layoutItem instanceof IndexedCtrl) {
                    IndexedCtrl indexedCtrl = (IndexedCtrl)layoutItem;
                    // The control's level is the index into the item list, and below it also
                    // becomes the gravity.
                    DrawElement drawElement = itemList.getItem(indexedCtrl.getLevel());
                    if (drawElement != null && drawElement instanceof QSRoundRect) {
                        QSRoundRect roundRect = (QSRoundRect)drawElement;
                        // The round rect's brush is a grouped renderer whose primary code and
                        // weight arrays become the shadow colours and shadow sizes.
                        GroupedRenderer groupedShader = (GroupedRenderer)itemList.getItem(roundRect.getBrushId());
                        if (groupedShader != null) {
                            style.setShadowColors(groupedShader.getPrimaryCodes());
                            style.setShadowSizes(groupedShader.getPrimaryWeights());
                        }
                    }
                    style.setGravity(indexedCtrl.getLevel());
                }
            }
            // The child button balloon_sp supplies the second group of settings, read from its
            // state entry found by 33554432.
            IQSCtrl ctrl = spTips.findChildByName("balloon_sp");
            if (ctrl != null && ctrl instanceof SingleButtonCtrl) {
                SingleButtonCtrl button = (SingleButtonCtrl)ctrl;
                Bitmask pressedBitmask = skin.getComponentRegistry().getElementRegistry().lookup(button.getName());
                if (pressedBitmask != null) {
                    LayoutItem btnLayout = elementRegistry.get(pressedBitmask.findValue(33554432));
                    if (btnLayout != null && btnLayout instanceof ButtonStateCtrl) {
                        ButtonStateCtrl btnCtrl = (ButtonStateCtrl)btnLayout;
                        DrawElement drawElement = itemList.getItem(btnCtrl.getLevel());
                        if (drawElement != null && drawElement instanceof QSRoundRect) {
                            QSRoundRect roundRect = (QSRoundRect)drawElement;
                            GroupedRenderer groupedShader = (GroupedRenderer)itemList.getItem(roundRect.getBrushId());
                            if (groupedShader != null) {
                                // Primary arrays always replace rotations and shadow radii; the
                                // secondary and tertiary arrays are copied only when present, so a
                                // null group leaves the earlier value.
                                style.setRotations(groupedShader.getPrimaryCodes());
                                style.setShadowRadii(groupedShader.getPrimaryWeights());
                                if (groupedShader.getSecondaryCodes() != null) {
                                    style.setBorderWidths(groupedShader.getSecondaryCodes());
                                }
                                if (groupedShader.getSecondaryWeights() != null) {
                                    style.setSpacings(groupedShader.getSecondaryWeights());
                                }
                                if (groupedShader.getTertiaryCodes() != null) {
                                    style.setGradientColors(groupedShader.getTertiaryCodes());
                                }
                                if (groupedShader.getTertiaryWeights() != null) {
                                    style.setCornerRadii(groupedShader.getTertiaryWeights());
                                }
                            }
                            QSPen pen = (QSPen)itemList.getItem(roundRect.getPenId());
                            if (pen != null) {
                                style.setBgColor(pen.getColor());
                                style.setLineSpacing(pen.getColor());
                            }
                            // The round rect's height, cut to a short, is passed to the font
                            // helper's getDimension, and a non-null result becomes the icon image.
                            BoxState imageBox = (BoxState) skin.getComponentRegistry().getFontHelper().getDimension((short)roundRect.getHeight());
                            if (imageBox != null) {
                                style.setIconImage(imageBox);
                            }
                        }
                        // The state's frame index sets the text size even when its draw element is
                        // not a round rect.
                        style.setTextSize(btnCtrl.getFrameIndex());
                    }
                }
            }
        }
        // The long-press panel is read the same way. Where both panels supply border widths,
        // spacings, gradient colours or corner radii, the values set here replace those from the
        // panel above.
        PanelCtrl lpTips = skinInfo.findControl("all_all_lp_tips");
        if (lpTips != null) {
            String panelName = lpTips.getName();
            ItemList itemList = skin.getComponentRegistry().getItemList();
            ElementRegistry elementRegistry = skin.getComponentRegistry().getElementRegistry();
            Bitmask bitmask = skin.getComponentRegistry().getElementRegistry().lookup(panelName);
            if (bitmask != null) {
                LayoutItem layoutItem = elementRegistry.get(bitmask.pairs[0][1]);
                if (layoutItem != null && layoutItem instanceof IndexedCtrl) {
                    IndexedCtrl indexedCtrl = (IndexedCtrl)layoutItem;
                    DrawElement drawElement = itemList.getItem(indexedCtrl.getLevel());
                    if (drawElement != null && drawElement instanceof QSRoundRect) {
                        QSRoundRect roundRect = (QSRoundRect)drawElement;
                        GroupedRenderer groupedShader = (GroupedRenderer)itemList.getItem(roundRect.getBrushId());
                        if (groupedShader != null) {
                            style.setTextColors(groupedShader.getPrimaryCodes());
                            style.setWidthRatios(groupedShader.getPrimaryWeights());
                        }
                        // The size comes from the round rect's x and y radii cut to ints; for
                        // example, radii 12.7 and 8.2 give a size of 12 by 8.
                        style.setSize(new PixelPoint((int)roundRect.getRadiusX(), (int)roundRect.getRadiusY()));
                    }
                }
            }
            IQSCtrl ctrl = lpTips.findChildByName("balloon_lp");
            if (ctrl != null && ctrl instanceof SingleButtonCtrl) {
                SingleButtonCtrl button = (SingleButtonCtrl)ctrl;
                Bitmask pressedBitmask = skin.getComponentRegistry().getElementRegistry().lookup(button.getName());
                if (pressedBitmask != null) {
                    // The state entry found by 33554432 on balloon_lp fills the font sizes, line
                    // ratios, border colour, alpha, background image and left padding.
                    LayoutItem btnLayout = elementRegistry.get(pressedBitmask.findValue(33554432));
                    if (btnLayout != null && btnLayout instanceof ButtonStateCtrl) {
                        ButtonStateCtrl btnCtrl = (ButtonStateCtrl)btnLayout;
                        DrawElement drawElement = itemList.getItem(btnCtrl.getLevel());
                        if (drawElement != null && drawElement instanceof QSRoundRect) {
                            QSRoundRect roundRect = (QSRoundRect)drawElement;
                            GroupedRenderer groupedShader = (GroupedRenderer)itemList.getItem(roundRect.getBrushId());
                            if (groupedShader != null) {
                                style.setFontSizes(groupedShader.getPrimaryCodes());
                                style.setLineRatios(groupedShader.getPrimaryWeights());
                                if (groupedShader.getSecondaryCodes() != null) {
                                    style.setBorderWidths(groupedShader.getSecondaryCodes());
                                }
                                if (groupedShader.getSecondaryWeights() != null) {
                                    style.setSpacings(groupedShader.getSecondaryWeights());
                                }
                                if (groupedShader.getTertiaryCodes() != null) {
                                    style.setGradientColors(groupedShader.getTertiaryCodes());
                                }
                                if (groupedShader.getTertiaryWeights() != null) {
                                    style.setCornerRadii(groupedShader.getTertiaryWeights());
                                }
                            }
                            QSPen pen = (QSPen)itemList.getItem(roundRect.getPenId());
                            if (pen != null) {
                                style.setBorderColor(pen.getColor());
                                style.setAlpha(pen.getColor());
                            }
                            BoxState imageBox = (BoxState) skin.getComponentRegistry().getFontHelper().getDimension((short)roundRect.getHeight());
                            if (imageBox != null) {
                                style.setBackgroundImage(imageBox);
                            }
                        }
                        style.setPaddingLeft(btnCtrl.getFrameIndex());
                    }
                    // A second state entry on the same button, found by 16777216, gives the max
                    // lines from the round rect's line width, the border image and the top
                    // padding.
                    LayoutItem btnLayoutLong = elementRegistry.get(pressedBitmask.findValue(16777216));
                    if (btnLayoutLong != null && btnLayoutLong instanceof ButtonStateCtrl) {
                        ButtonStateCtrl btnCtrlLong = (ButtonStateCtrl)btnLayoutLong;
                        DrawElement drawElement = itemList.getItem(btnCtrlLong.getLevel());
                        if (drawElement != null && drawElement instanceof QSRoundRect) {
                            QSRoundRect roundRect = (QSRoundRect)drawElement;
                            style.setMaxLines(roundRect.getLineWidth());
                            BoxState imageBox = (BoxState) skin.getComponentRegistry().getFontHelper().getDimension((short)roundRect.getHeight());
                            if (imageBox != null) {
                                style.setBorderImage(imageBox);
                            }
                        }
                        style.setPaddingTop(btnCtrlLong.getFrameIndex());
                    }
                }
            }
        }
        // Title and text are applied last, on the new style; with no name pair set they stay null.
        if (this.style != null) {
            style.setTitle(this.style.getValue());
            style.setText(this.style.getKeyName());
        }
        hint.setStyle(style);
    }

    /**
     * Outcome of the last release: false only when the finger lifted on a control other than the
     * anchor, true otherwise. Starts true.
     */
    private boolean handled = true;
    @Override
    public void showBalloon(int x, int mode, IQSCtrl ctrl, boolean isBigFont) {
        if (enabled) {
            hasHint = false;
            this.anchorX = x;
            // Only the low eight bits of mode pick the hint; for example, mode 0x0203 gives index
            // 3. The full mode still goes to setKeyData.
            int index = mode & 0xFF;
            hintMode = index;
            if (ctrl != null && ctrl instanceof SkinCtrlView) {
                int sid = ctrl.getStateValue(1);
                String keyName = skin.getComponentRegistry().getKeyValueStore().getStringAt(sid);
                BalloonHintUtils.BalloonHintData data = BalloonHintUtils.getHint(x, index, keyName);
                if (data != null && keyName != null) {
                    hasHint = true;
                    if (ctrl != null && ctrl.getCanvas() != null && ctrl.getCanvas().getView() != null) {
                        hint.setKeyData(data, ctrl.getContentRect(), ctrl.getCanvas().getView(), anchorX, mode);
                        // isBigFont is passed unchanged as the hint's lower-case flag.
                        hint.setLowerCase(isBigFont);
                    }
                    else {
                        hasHint = false;
                    }
                }
            }
        }
    }

    @Override
    public void showBalloonWithOptions(PixelPoint p, IQSCtrl anchorCtrl, boolean immediate, boolean isLowerCase) {
        // The hint's mode is set from the skin's event count before the check, so it changes even
        // when the popup is dismissed instead of shown.
        hint.setMode(skin.getSkinResources().getEventCount());
        if (!hasHint || !enabled) {
            hint.dismissIfAllowed();
            return;
        }
        this.anchorCtrl = anchorCtrl;
        hint.showAt(new Point(p.x, p.y), immediate, isLowerCase, this.anchorCtrl);
    }

    @Override
    public void showBalloonAt(PixelPoint p) {
        if (!hasHint || !enabled) {
            return;
        }
        hint.onTouchMove(new Point(p.x, p.y));
    }

    @Override
    public void showBalloonFor(PixelPoint p, IQSCtrl upCtrl) {
        if (!hasHint || !enabled) {
            handled = true;
            hint.hidePopup();
            hideBalloon();
            return;
        }
        releaseCtrl = upCtrl;
        // released on another control than the one pressed: leave the hint to the caller
        if (!isSameCtrl(anchorCtrl, releaseCtrl)) {
            handled = false;
            return;
        }
        handled = true;
        hint.onTouchUp();
        hasHint = false;
        hideBalloon();
    }

    @Override
    public void clearBalloon() {
        hint.updatePopupWidth();
    }

    @Override
    public boolean isBalloonFixed() {
        return hint.isShowing();
    }

    @Override
    public boolean isBalloonShowing() {
        // Reports the handled flag from the last release, not whether the popup is visible.
        return handled;
    }

    /**
     * A null on either side counts as different, so a release with no recorded anchor is left to
     * the caller; otherwise the two are compared with equals.
     */
    private boolean isSameCtrl(IQSCtrl ctrl1,IQSCtrl ctrl2){
        if (ctrl1 == null || ctrl2 == null) {
            return false;
        }
        return ctrl1.equals(ctrl2);
    }

    @Override
    public boolean isBalloonEnabled() {
        // Reports the hint's long-press state; returns false while disabled or when there is no
        // hint.
        if (hint != null && enabled)
            return hint.isLongPressActive();
        return false;
    }

    @Override
    public void hideBalloon() {
        // Cancels the hint only while enabled; while disabled the popup is left as it is.
        if (hint != null && enabled)
            hint.cancelHint();
    }

    @Override
    public void updateBalloon() {
        if (hint != null) {
            hint.hidePopup();
        }
    }

    public void setListener(BalloonHint.PressListener pressListener) {
        if (hint != null) {
            hint.setPressListener(pressListener);
        }
    }

    /**
     * In fold layout the offsets are scaled crosswise, x by the height ratio and y by the width
     * ratio; for example, x 10 with a height ratio of 0.8 becomes 8. Otherwise both pass through
     * unchanged.
     */
    public void setScale(float xOffset, float yOffset) {
        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            hint.applyScale(xOffset * ScreenScaler.getHeightRatio(), yOffset * ScreenScaler.getWidthRatio());
        } else {
            hint.applyScale(xOffset, yOffset);
        }
    }


    private int hintMode;

    @Override
    public int getBalloonOffset() {
        BalloonStyle balloonStyle = getBalloon();
        if (balloonStyle == null
            || balloonStyle.getRotations() == null
            || balloonStyle.getRotations().length == 0)
            return 0;
        return balloonStyle.getRotations()[0];
    }

    @Override
    public BalloonHint.PointDirection getPointDirection() {
        return hint.getPointDirection();
    }
}
