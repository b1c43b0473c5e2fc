/*
 * Implements a container control that owns an ordered list of child controls, paints its own skin
 * style and then its children, and routes input to them. Drawing looks up the style registered
 * under the panel's name and paints it through paintArea. It then clips each shown child's content
 * rect to the panel rect and draws the child into the overlap, while hidden children get render
 * instead. Input goes through handleEvent, which hit tests the point against the children using
 * the shared sharedHitResult and forwards the event to the hit or nearest child; on event 1 it
 * arms a long-press timer with one of four actions, chosen by the child's state flags. load fills
 * drawRect, the child list and the counts that layout, setPosition and the draw methods read, and
 * layout and setPosition keep normalRect and the padded boundsC in step with drawRect and cascade
 * to the children.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.anim.AnimEngine;
import com.tencent.qqpinyin.client.SkinKeyboardView;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.log.DiagnosticHelper;
import com.tencent.qqpinyin.controller.ContactsPluginAction;
import com.tencent.qqpinyin.controller.ElapsedTimer;
import com.tencent.qqpinyin.controller.EmojiBalloonAction;
import com.tencent.qqpinyin.controller.MijiInfoAction;
import com.tencent.qqpinyin.controller.UserDictEditAction;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.RectUtils;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PanelCtrl extends AbstractCtrl {
    /**
     * Static, so every PanelCtrl writes its hit test answer into this one object; a caller must
     * read x and y before any panel runs hitTest again.
     */
    public static PixelPoint sharedHitResult = new PixelPoint();
    /**
     * Live child count that removeCtrl, addUniqueCtrl, canContain and clearCtrls keep in step with
     * ctrls; getCtrl, findChildByName and findChild are bounded by it.
     */
    protected int ctrlNum;
    protected FloatRect originBounds;
    private boolean useAltBounds;
    /**
     * ctrlRect, panelRect, tempRect and drawBounds are scratch rects refilled for each child
     * during drawPanel and drawItem, so no rect is allocated per child; the draw methods recreate
     * any of them that is null.
     */
    protected Rect ctrlRect;
    protected Rect panelRect;
    protected Rect tempRect;
    protected FloatRect drawBounds;
    protected List<IQSCtrl> ctrls;
    /**
     * One long-press timer shared by all children; handleEvent rebinds its callback to one of the
     * four actions below before each start.
     */
    private ElapsedTimer pressTimer;
    private ContactsPluginAction listSelector;
    private UserDictEditAction choiceSelector;
    private MijiInfoAction intSelector;
    private EmojiBalloonAction expressionSelector;
    /**
     * Holds 600, the same value the constructor passes to the timer as literals.
     */
    private final int pressTimeout;
    /**
     * Set only by load, so it is not lowered by removals; loops bound by it take Math.min with
     * ctrls.size() so they never index past the list.
     */
    protected int totalCtrlNum;
    /**
     * Square of the click interval setting, compared with squared distances in hitTest so no
     * square root is needed.
     */
    private int clickIntervalSq;
    /**
     * Maps the panel name to a Bitmask whose first pair names the style entry used by the draw
     * methods and getStyleRect.
     */
    ElementRegistry styleSource;
    KeyValueStore paletteSource;
    float scale;
    /**
     * Skin-wide alpha, combined as alpha * alpha2 / 255 for the bottom candidate panel and for
     * every child in drawItem.
     */
    int alpha2;

    /**
     * The four skin config resources are cast to the long-press action types, so the skin config
     * must supply those types or construction throws ClassCastException.
     */
    public PanelCtrl(IQSCtrl parent, SkinComponents host) {
        originBounds = new FloatRect();
        useAltBounds = false;
        ctrlRect = new Rect();
        panelRect = new Rect();
        tempRect = new Rect();
        drawBounds = new FloatRect();
        ctrls = new ArrayList<>();
        pressTimer = null;
        listSelector = null;
        choiceSelector = null;
        intSelector = null;
        expressionSelector = null;
        pressTimeout = 600;
        clickIntervalSq = 0;
        styleSource = null;
        paletteSource = null;
        scale = 1.0F;
        alpha2 = 255;
        ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value;
        data = host.getMessageHandler();
        canvas = host.getCanvas();
        this.parent = parent;
        this.host = host;
        ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value;
        listSelector = (ContactsPluginAction) this.host.getSkinConfig().getDefaultResource();
        choiceSelector = (UserDictEditAction) this.host.getSkinConfig().getNormalResource();
        intSelector = (MijiInfoAction) this.host.getSkinConfig().getPressedResource();
        expressionSelector = (EmojiBalloonAction) this.host.getSkinConfig().getDisabledResource();
        // The timer starts bound to listSelector and armed; handleEvent replaces the callback on
        // each press that picks an action.
        pressTimer = new ElapsedTimer(600L, 600L, listSelector);
        pressTimer.setArmed(true);
        styleSource = this.host.getComponentRegistry().getElementRegistry();
        paletteSource = this.host.getComponentRegistry().getKeyValueStore();
        // Example: a setting of 20 becomes 400 here, so hitTest accepts a nearest child whose
        // squared distance is at most 400, that is, within 20 units.
        clickIntervalSq = this.host.getSetting().getSetting(IQSSetting.QSSettingType.QS_SETTING_CLICK_INTERVAL);
        int interval = clickIntervalSq;
        clickIntervalSq = interval * interval;
        alpha2 = SkinManager.getInstance().getSkinStyle().getAlpha();
    }

    /**
     * Returns the control type, not a position in a parent list.
     */
    @Override
    public int getIndex() {
        return ctrlType;
    }

    /**
     * Draws style element elementId. Textured round rects are drawn into this.canvas at normalRect.
     * Other round rects recurse through child styles until getChildStyle returns a negative value,
     * then draw at pickBounds().
     */
    @Override
    public void paintArea(FloatRect bounds, IQSCanvas target, int elementId) {
        DrawElement element = host.getComponentRegistry().getItemList().getItem(elementId);

        if (element != null) {
            // Only the bottom candidate panel named here also fades by the skin alpha: alpha 200
            // with alpha2 128 gives 200 * 128 / 255 = 100 after integer division.
            if ("panelStyle#function_cand_bottom_panel".equals(getName())) {
                element.setState(alpha * alpha2 / 255);
            } else {
                element.setState(alpha);
            }
            boolean isRoundRect = (element instanceof QSRoundRect);
            if (isRoundRect && ((QSRoundRect) element).hasTexture()) {
                // Textured round rects draw into the canvas field, which drawPanel, drawItem and
                // draw set to the target before calling here.
                element.draw(canvas, normalRect, host.getComponentRegistry().getItemList());
            } else if (element.getWidth() == 6) {
                element.draw(target, normalRect, host.getComponentRegistry().getImageManager());
            } else {
                if (isRoundRect) {
                    FloatRect areaToDraw = pickBounds();
                    // getOrRender receives the four padding values in the order layout uses them
                    // (left, top, right, bottom); a non-negative result is another element id,
                    // painted by a recursive call with the same bounds and target.
                    int childStyle = host.getComponentRegistry().getBitmapCache().getOrRender(elementId, areaToDraw, getHeight(), getItemCount(), getLayer(), getRowCount());
                    if (childStyle < 0) {
                        element.draw(canvas, areaToDraw, host.getComponentRegistry().getItemList());
                        return;
                    } else {
                        paintArea(bounds, target, childStyle);
                        return;
                    }
                }
                // Other elements draw into target at pickBounds with the item list.
                element.draw(target, pickBounds(), host.getComponentRegistry().getItemList());
            }
        }
    }

    /**
     * Unlike drawItem, this pass paints only the style's level element, does not check
     * shouldSkipDraw, recurses into nested panels through drawPanel and draws nothing for shown
     * LineCtrl children.
     */
    public void drawPanel(Object animState, FloatRect displayArea, IQSCanvas target) {
        if (displayArea != null && target != null) {
            // Stores target so paintArea's textured branch and every child draw on the same
            // canvas.
            canvas = target;
            if (panelRect == null) {
                panelRect = new Rect();
            }

            // panelRect is the clip every child's content rect is intersected with below, so it
            // must be set before the loop.
            setPanelRect(displayArea);
            Bitmask panelBitMask = styleSource.lookup(getName());
            if (panelBitMask != null) {
                // Only the first pair of the bitmask is read; its second entry is the style id
                // looked up in styleSource.
                LayoutItem panelStyle = styleSource.get(panelBitMask.getPairs()[0][1]);
                if (panelStyle instanceof IndexedCtrl) {
                    IndexedCtrl posStyle = (IndexedCtrl) panelStyle;
                    if (posStyle != null) {
                        int style = posStyle.getLevel();
                        paintArea(displayArea, canvas, style);
                    }
                } else {
                    DiagnosticHelper.logDebug("QSPanel.draw", "类型转换错误");
                }
            }

            int count = ctrls.size();

            for (int i = 0; i < count; ++i) {
                IQSCtrl ctrl = ctrls.get(i);
                FloatRect contentRect = ctrl.getContentRect();
                if (contentRect != null) {
                    if (ctrlRect == null) {
                        ctrlRect = new Rect();
                    }

                    if (tempRect == null) {
                        tempRect = new Rect();
                    }

                    // Example: content rect (10.7, 5.2, 30.5, 20) becomes ctrlRect (10, 5, 41,
                    // 25), since each edge is cast to int.
                    setCtrlRect(contentRect);
                    // Hidden children and children whose rect does not meet the panel are not
                    // drawn; drawBounds then takes the rect intersectInto left in tempRect.
                    if (RectUtils.intersectInto(ctrlRect, panelRect, tempRect)
                            && ctrl.isShown()) {
                        if (drawBounds == null) {
                            drawBounds = new FloatRect();
                        }

                        setDrawRect(tempRect);
                        if (ctrl instanceof PanelCtrl) {
                            ((PanelCtrl) ctrl)
                                    .drawPanel(null, drawBounds, canvas);
                        } else if (ctrl instanceof LineCtrl) {
                            // continue also skips the render check below, which only matters for
                            // hidden children, so a shown LineCtrl draws nothing in this pass.
                            continue;
                        } else {
                            ctrl.drawItem(null, drawBounds, canvas);
                        }
                    }

                    // Hidden children still get render on the canvas, whether or not they overlap
                    // the panel.
                    if (!ctrl.isShown()) {
                        ctrl.render(canvas);
                    }
                }
            }

        }
    }

    /**
     * Asks a PanelCtrl parent to draw first, so each ancestor panel paints before this one; this
     * panel then paints its style with null bounds, and children are not drawn here.
     */
    @Override
    public void draw(IQSCanvas canvas) {
        this.canvas = canvas;

        if (parent != null && parent instanceof PanelCtrl) {
            parent.draw(this.canvas);
        }

        Bitmask panelBitMask = styleSource.lookup(getName());

        if (!shouldSkipDraw() && panelBitMask != null) {
            LayoutItem panelStyle = styleSource
                    .get(panelBitMask.getPairs()[0][1]);
            if (panelStyle instanceof IndexedCtrl) {
                IndexedCtrl posStyle = (IndexedCtrl) panelStyle;
                if (posStyle != null) {
                    int style = posStyle.getLevel();
                    paintArea(null, this.canvas, style);
                }
            } else {
                DiagnosticHelper.logDebug("QSPanel.draw", "类型转换错误");
            }
        }

    }

    /**
     * True in single-candidate mode, or for a keyboard panel while the skin animation engine runs
     * in background mode 1 and SkinKeyboardView allows animation. Because isSingleCandMode already
     * returns true for tags ending in keyboard_panel whenever the skin id is non-zero, the
     * animation checks decide only when the current skin id is 0.
     */
    private boolean shouldSkipDraw() {
        if (isSingleCandMode()) {
            return true;
        }

        String tag = getTag();
        AnimEngine engineBg = SkinManager.getInstance().getCurrentSkinEngine().getAnimEngine();

        if (TextUtils.isEmpty(tag)) {
            return false;
        } else if (!tag.endsWith("keyboard_panel")) {
            return false;
        } else if (engineBg == null) {
            return false;
        } else if (engineBg.getBgMode() != 1) {
            return false;
        } else if (!engineBg.isRunning()) {
            return false;
        } else {
            return SkinKeyboardView.animEnabled;
        }
    }

    /**
     * Never true with skin id 0; otherwise true for tags ending in keyboard_panel or equal,
     * ignoring case, to either of the two names listed.
     */
    private boolean isSingleCandMode() {
        long densityTag = SkinManager.getInstance().getCurrentSkinId();
        if (densityTag == 0L) {
            return false;
        } else {
            String panelRole = getTag();
            if (!TextUtils.isEmpty(panelRole) && (panelRole.endsWith("keyboard_panel") || panelRole.equalsIgnoreCase("q_p_english_singlecand1") ||
                    "q|hq_l_english_singleCand1".equalsIgnoreCase(panelRole))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the same name-to-style lookup as the draw methods but also requires a positive count;
     * with no matching IndexedCtrl style the caller gets a new empty Rect.
     */
    public Rect getStyleRect() {
        Bitmask panelBitMask = styleSource.lookup(getName());
        if (panelBitMask != null && panelBitMask.count > 0) {
            LayoutItem panelStyle = styleSource.get(panelBitMask.getPairs()[0][1]);
            if (panelStyle instanceof IndexedCtrl) {
                IndexedCtrl posStyle = (IndexedCtrl) panelStyle;
                if (posStyle != null) {
                    Rect style = posStyle.getBounds();
                    return style;
                }
            }
        }

        return new Rect();
    }

    /**
     * Main draw pass: unless shouldSkipDraw, paints the style's level element and, when its index
     * is positive, a second element on top; children are drawn even when the panel style is
     * skipped.
     */
    @Override
    public void drawItem(Object animState, FloatRect displayArea, IQSCanvas target) {
        if (displayArea != null && target != null) {
            canvas = target;
            if (panelRect == null) {
                panelRect = new Rect();
            }

            setPanelRect(displayArea);
            if (!shouldSkipDraw()) {
                Bitmask panelBitMask = styleSource.lookup(getName());
                if (panelBitMask != null && panelBitMask.getPairs().length > 0) {
                    LayoutItem panelStyle = styleSource.get(panelBitMask.getPairs()[0][1]);
                    if (panelStyle instanceof IndexedCtrl) {
                        IndexedCtrl posStyle = (IndexedCtrl) panelStyle;
                        if (posStyle != null) {
                            int style = posStyle.getLevel();
                            paintArea(displayArea, canvas, style);
                            int imageStyle = posStyle.getIndex();
                            if (imageStyle > 0) {
                                paintArea(displayArea, canvas, imageStyle);
                            }
                        }
                    } else {
                        DiagnosticHelper.logDebug("QSPanel.draw", "类型转换错误");
                    }
                }
            }

            int count = ctrls.size();

            for (int i = 0; i < count; ++i) {
                IQSCtrl ctrl = ctrls.get(i);
                // Each child gets the combined alpha before the overlap test; alpha 255 with
                // alpha2 128 gives 255 * 128 / 255 = 128.
                ctrl.setIndex(alpha2 * alpha / 255);
                FloatRect contentRect = ctrl.getContentRect();
                if (contentRect != null) {
                    if (ctrlRect == null) {
                        ctrlRect = new Rect();
                    }

                    if (tempRect == null) {
                        tempRect = new Rect();
                    }

                    setCtrlRect(contentRect);
                    if (RectUtils.intersectInto(ctrlRect, panelRect, tempRect)
                            && ctrl.isShown()) {
                        if (drawBounds == null) {
                            drawBounds = new FloatRect();
                        }

                        setDrawRect(tempRect);
                        // GridCtrl children are only marked selected here, not drawn; LineCtrl and
                        // every other child, nested panels included, draw through drawItem.
                        if (ctrl instanceof GridCtrl) {
                            ctrl.setSelected(true);
                        } else if (ctrl instanceof LineCtrl) {
                            ctrl.drawItem(null, drawBounds, canvas);
                        } else {
                            ctrl.drawItem(null, drawBounds, canvas);
                        }
                    }

                    if (!ctrl.isShown()) {
                        ctrl.render(canvas);
                    }
                }
            }

        }
    }

    /**
     * Example: Rect (80, 10, 100, 30) gives x 80, y 10, width 20, height 20.
     */
    protected void setDrawRect(Rect area) {
        drawBounds.x = area.left;
        drawBounds.y = area.top;
        drawBounds.width = (area.right - area.left);
        drawBounds.height = (area.bottom - area.top);
    }

    /**
     * Each edge is truncated toward zero by the int cast, so fractional rects can lose up to one
     * unit per edge.
     */
    protected void setCtrlRect(FloatRect frect) {
        ctrlRect.left = (int) frect.x;
        ctrlRect.top = (int) frect.y;
        ctrlRect.right = (int) (frect.x + frect.width);
        ctrlRect.bottom = (int) (frect.y + frect.height);
    }

    protected void setPanelRect(FloatRect frect) {
        panelRect.left = (int) frect.x;
        panelRect.top = (int) frect.y;
        panelRect.right = (int) (frect.x + frect.width);
        panelRect.bottom = (int) (frect.y + frect.height);
    }

    /**
     * Outlines a rect on the canvas and always returns true: with null it strokes normalRect,
     * otherwise position shifted by normalRect's origin, e.g. position (3, 4, 20, 10) with
     * normalRect at (15, 25) strokes (18, 29, 20, 10).
     */
    @Override
    public boolean hitTest(FloatRect position) {
        FloatRect drawRect;
        if (position == null) {
            canvas.strokeRect(normalRect);
            return true;
        } else {
            drawRect = new FloatRect(
                    position.x + normalRect.x, position.y + normalRect.y,
                    position.width, position.height);

            canvas.strokeRect(drawRect);
            return true;
        }
    }

    /**
     * Live count, which can differ from totalCtrlNum after removals or clearCtrls.
     */
    public int getCtrlCount() {
        return ctrlNum;
    }

    /**
     * index must be non-negative; indexes at or past ctrlNum give null instead of reaching the
     * list.
     */
    public IQSCtrl getCtrl(int index) {
        if (index >= ctrlNum) {
            return null;
        } else {
            return ctrls.get(index);
        }
    }

    /**
     * drawRect is set by load and scaled by setPosition; layout adds the parent's content origin
     * to it to get normalRect.
     */
    @Override
    public FloatRect getBounds() {
        return drawRect;
    }

    /**
     * boundsC is the padded rect from layout; child panels add its origin to their own drawRect.
     */
    @Override
    public FloatRect getContentRect() {
        return boundsC;
    }

    /**
     * Run at the start of events 1, 2 and 3 so a new press or a release stops the previous
     * countdown; notifyCallback follows the cancel.
     */
    private void cancelPress() {
        if (pressTimer != null) {
            pressTimer.cancel();
            pressTimer.notifyCallback();
        }

    }

    /**
     * Every path ends in canvas.save() and returns 0.
     */
    @Override
    public int handleEvent(int who, int what, int arg, Object param) {
        switch (what) {
            case 503:
                // Event 503 passes arg to each child's isFlagSet, bounded by both counts.
                for (int i = 0; i < Math.min(totalCtrlNum, ctrls.size()); ++i) {
                    ctrls.get(i).isFlagSet(arg);
                }
                break;
            case 505:
            // Events 505 to 507 go only to the child that contains the point; a near miss is
            // dropped.
            case 506:
            case 507:
                if (param != null) {
                    PixelPoint pointTrans = hitTest((PixelPoint) param);
                    int index = pointTrans.x;
                    if (-1 != index) {
                        ctrls.get(index).handleEvent(0, what, arg, param);
                    }
                }
                break;
            default:
                switch (what) {
                    // Event 1 cancels any earlier countdown, then hit tests; when the point lies
                    // inside a child, the timer may be armed before that child receives the event.
                    case 1:
                        cancelPress();
                        PixelPoint pointTrans = hitTest((PixelPoint) param);
                        int index = pointTrans.x;
                        int indexLong = pointTrans.y;
                        IQSCtrl ctrl;
                        int state;
                        if (-1 != index) {
                            int mode;
                            // getStateFlags of the hit control chooses which long-press action the
                            // timer will run. Each branch binds the action, clears the consumed
                            // flag and starts the timer.
                            if (ctrls.get(index).getStateFlags() == 1) {
                                // Flag 1: for a DualButtonCtrl the list action is disabled for one
                                // fixed label and enabled for any other; for other control types
                                // the enabled state is left as the last press set it.
                                listSelector.setCtrl(ctrls.get(index));
                                ctrl = ctrls.get(index);
                                if (ctrl instanceof DualButtonCtrl) {
                                    if ("插入联系人信息".equals(((DualButtonCtrl) ctrl).getStringValue())) {
                                        listSelector.setEnabled(false);
                                    } else {
                                        listSelector.setEnabled(true);
                                    }
                                }
                                pressTimer.setCallback(listSelector);
                                pressTimer.setConsumed(false);
                                pressTimer.startTiming();
                            } else if (ctrls.get(index).getStateFlags() == 2) {
                                // Flag 2: with the miji setting on, only a DualButtonCtrl arms the
                                // timer, using its state value 1; with it off, any control arms
                                // choiceSelector.
                                if (SettingsManager.getInstance().isMijiEnabled()) {
                                    ctrl = ctrls.get(index);
                                    if (ctrl instanceof DualButtonCtrl) {
                                        state = ctrl.getStateValue(1);
                                        intSelector.setIndex(state);
                                        pressTimer.setCallback(intSelector);
                                        pressTimer.setConsumed(false);
                                        pressTimer.startTiming();
                                    }
                                } else {
                                    choiceSelector.setCtrl(ctrls.get(index));
                                    pressTimer.setCallback(choiceSelector);
                                    pressTimer.setConsumed(false);
                                    pressTimer.startTiming();
                                }
                            } else if (ctrls.get(index).getStateFlags() == 3) {
                                // Flag 3 arms only when the miji setting is on, the composing text
                                // is not "@" and the control is a DualButtonCtrl; getComposingText
                                // must not return null here.
                                if (SettingsManager.getInstance().isMijiEnabled()) {
                                    if (!IMAdaptSogou.getInstance().getComposingText().equals("@")) {
                                        ctrl = ctrls.get(index);
                                        if (ctrl instanceof DualButtonCtrl) {
                                            state = ctrl.getStateValue(1);
                                            intSelector.setIndex(state);
                                            pressTimer.setCallback(intSelector);
                                            pressTimer.setConsumed(false);
                                            pressTimer.startTiming();
                                        }
                                    }
                                }
                            } else if (ctrls.get(index).getStateFlags() == 4) {
                                ctrl = ctrls.get(index);
                                if (ctrl instanceof DualButtonCtrl) {
                                    mode = ((DualButtonCtrl) ctrl).getMode();
                                    // Flag 4: the control's mode indexes a string in the key-value
                                    // store, and the timer starts only when that string's emoji
                                    // list has exactly one item.
                                    List<PhraseItem> list = EmojiRepository.getEmojiList(
                                            this.host.getComponentRegistry().getKeyValueStore().getStringAt(mode));
                                    int count = CollectionUtils.count(list);
                                    if (count == 1) {
                                        expressionSelector.setInput(list.get(0), ctrl);
                                        pressTimer.setCallback(expressionSelector);
                                        pressTimer.setConsumed(false);
                                        pressTimer.startTiming();
                                    }
                                }
                            }
                            // The hit child receives the event after any timer is armed.
                            ctrls.get(index).handleEvent(who, what, arg, param);
                        } else if (indexLong != -1) {
                            // When no child contains the point but one lies within the click
                            // interval, that nearest child gets the event, with no long-press
                            // timer.
                            ctrls.get(indexLong).handleEvent(who, what, arg, param);
                        }
                        break;
                    case 2:
                    case 3:
                        cancelPress();
                        // arg 1 skips hit testing: event 3 first sends callback 5042 and then
                        // dispatchTouch with 1, event 2 calls dispatchLongPress with 1.
                        if (arg == 1) {
                            if (what == 3) {
                                data.handleCallback(5042, null, null);
                                host.getSkinResources().dispatchTouch(who, 1, null, param);
                            } else if (what == 2) {
                                host.getSkinResources().dispatchLongPress(who, 1, null, param);
                            }
                            break;
                        }
                        pointTrans = hitTest((PixelPoint) param);
                        index = pointTrans.x;
                        indexLong = pointTrans.y;
                        if (-1 != index) {
                            ctrl = ctrls.get(index);
                            state = ctrl.getStateFlags();
                            // When the long-press action already ran for a state 1 or 2 child (the
                            // timer is consumed), or the emoji balloon is showing for a state 4
                            // child, event 3 only sets flag 33554432 on the child instead of
                            // passing the event on.
                            if ((state == 1 || state == 2) && pressTimer.isConsumed() && what == 3) {
                                ctrl.isFlagSet(33554432);
                                break;
                            }
                            if (4 == state && expressionSelector.isShown() && what == 3) {
                                ctrl.isFlagSet(33554432);
                                break;
                            }
                            ctrl.handleEvent(who, what, arg, param);
                        } else if (what == 3) {
                            host.getSkinResources().dispatchTouch(who, 0, null, param);
                        } else if (what == 2) {
                            host.getSkinResources().dispatchLongPress(who, 0, null, param);
                        }
                        break;
                    default:
                        // Any other event code reaches every child with who 0.
                        for (int i = 0; i < Math.min(totalCtrlNum, ctrls.size()); ++i) {
                            ctrls.get(i).handleEvent(0, what, arg, param);
                        }
                        break;
                }
        }

        canvas.save();
        return 0;
    }

    /**
     * Direct children only; List.remove matches by equals and removes only the first equal entry.
     * totalCtrlNum is not lowered.
     */
    public boolean removeCtrl(IQSCtrl ctrl) {
        if (ctrls == null || ctrlNum <= 0) {
            return false;
        } else if (!ctrls.remove(ctrl)) {
            return false;
        } else {
            --ctrlNum;
            return true;
        }
    }

    /**
     * Looks in this panel's list, then in each direct child panel's list through removeCtrl;
     * panels nested deeper are not searched.
     */
    public boolean removeCtrlRecursive(IQSCtrl ctrl) {
        if (ctrls == null || ctrlNum <= 0) {
            return false;
        }

        if (ctrls.remove(ctrl)) {
            --ctrlNum;
            return true;
        }

        List<PanelCtrl> panels = getSubPanels();
        if (panels != null) {
            for (PanelCtrl panel : panels) {
                if (panel.removeCtrl(ctrl)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null rather than an empty list when no child is a panel.
     */
    private List<PanelCtrl> getSubPanels() {
        List<PanelCtrl> panels = null;
        for (IQSCtrl ctrl : ctrls) {
            if (ctrl instanceof PanelCtrl) {
                if (panels == null) {
                    panels = new ArrayList<>();
                }
                panels.add((PanelCtrl) ctrl);
            }
        }
        return panels;
    }

    /**
     * Refuses when ctrlNum is zero, so on an empty or cleared panel only canContain can add;
     * entries already present by equals are refused too.
     */
    public boolean addUniqueCtrl(IQSCtrl ctrl) {
        if (ctrls != null && ctrlNum > 0) {
            if (!ctrls.contains(ctrl)) {
                ctrls.add(ctrl);
                ++ctrlNum;
                return true;
            }
        }
        return false;
    }

    /**
     * panel must be a direct child PanelCtrl, found by equals; ctrl is removed from that child's
     * list only.
     */
    public boolean removeFromChild(IQSCtrl panel, GridCtrl ctrl) {
        if (ctrls == null || ctrlNum <= 0) {
            return false;
        } else {
            int search = ctrls.indexOf(panel);
            if (search >= 0 && ctrls.get(search) instanceof PanelCtrl) {
                PanelCtrl panelCtrl = (PanelCtrl) ctrls.get(search);
                return panelCtrl.removeCtrl(ctrl);
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the same lookup as removeFromChild; the add then follows addUniqueCtrl's rules, so a
     * child panel holding no controls refuses.
     */
    public boolean addToChild(IQSCtrl panel, GridCtrl ctrl) {
        if (ctrls == null || ctrlNum <= 0) {
            return false;
        } else {
            int search = ctrls.indexOf(panel);
            if (search >= 0 && ctrls.get(search) instanceof PanelCtrl) {
                PanelCtrl panelCtrl = (PanelCtrl) ctrls.get(search);
                return panelCtrl.addUniqueCtrl(ctrl);
            } else {
                return false;
            }
        }
    }

    /**
     * Result x is the index of the control containing the point, y the index of the
     * control containing or nearest to it within the click interval; -1 where none.
     */
    public PixelPoint hitTest(PixelPoint position) {
        if (position == null) {
            PixelPoint posOut = sharedHitResult;
            posOut.y = -1;
            posOut.x = -1;
            return posOut;
        }

        // Starts at 1,000,000, so a child whose squared distance is that or more never becomes the
        // nearest, and closestLineIndex stays 0.
        float minDistanceSq = 1000000.0F;
        int closestLineIndex = 0;

        if (ctrls != null) {
            for (int i = 0; i < ctrls.size(); ++i) {
                IQSCtrl ctrl = ctrls.get(i);
                // Hidden and movable children are skipped; bounds come from getBounds, not
                // getContentRect.
                if (ctrl != null && ctrl.isShown() && !ctrl.isMovable()) {
                    FloatRect contentRect = ctrl.getBounds();
                    float distanceSq = 0.0F;

                    if (contentRect != null) {
                        // Point left of the child: the squared distance adds the vertical gap when
                        // the point is above or below it.
                        if (position.x < contentRect.x) {
                            float relX = contentRect.x - position.x;
                            float lowerBound = contentRect.y + contentRect.height;

                            if (position.y < contentRect.y) {
                                float dx = contentRect.y - position.y;
                                distanceSq = dx * dx + relX * relX;
                            } else if (position.y > lowerBound) {
                                float dx = position.y - lowerBound;
                                distanceSq = dx * dx + relX * relX;
                            } else {
                                distanceSq = relX * relX;
                            }
                        } else {
                            float relX;
                            float lowerBound;
                            // Point within the child's column: only the vertical gap counts. Edges
                            // are inclusive, and the inside case returns at once, so the first
                            // containing child in list order wins over later ones and over any
                            // near candidate.
                            if (position.x <= contentRect.x + contentRect.width) {
                                if (position.y < contentRect.y) {
                                    relX = contentRect.y - position.y;
                                    distanceSq = relX * relX;
                                } else if (position.y > contentRect.y + contentRect.height) {
                                    relX = contentRect.y + contentRect.height;
                                    lowerBound = position.y - relX;
                                    distanceSq = lowerBound * lowerBound;
                                } else {
                                    sharedHitResult.x = i;
                                    sharedHitResult.y = i;
                                    return sharedHitResult;
                                }
                            } else {
                                // Point right of the child: the horizontal gap is measured from
                                // the right edge, plus the vertical gap when above or below.
                                relX = contentRect.x + contentRect.width;
                                lowerBound = contentRect.y + contentRect.height;
                                float dx = position.x - relX;
                                if (position.y < contentRect.y) {
                                    float dy = contentRect.y - position.y;
                                    distanceSq = dy * dy + dx * dx;
                                } else if (position.y > lowerBound) {
                                    float dy = position.y - lowerBound;
                                    distanceSq = dy * dy + dx * dx;
                                } else {
                                    distanceSq = dx * dx;
                                }
                            }
                        }
                    }

                    // Strict less-than keeps the earliest child on a tie.
                    if (distanceSq < minDistanceSq) {
                        minDistanceSq = distanceSq;
                        closestLineIndex = i;
                    }
                }
            }
        }

        // Example: bounds (10, 10, 20, 20) and point (35, 5) give a right gap of 5 and an upper
        // gap of 5, so the squared distance is 50; with clickIntervalSq 64 y names that child,
        // with 36 it is -1.
        if (minDistanceSq <= (float) clickIntervalSq) {
            sharedHitResult.y = closestLineIndex;
        } else {
            sharedHitResult.y = -1;
        }

        // x stays -1 because no child contained the point.
        sharedHitResult.x = -1;
        return sharedHitResult;
    }

    @Override
    public void layout() {
        // normalRect is drawRect shifted by the parent's content origin, and boundsC is normalRect inset
        // by the padding. Example: drawRect (10,20,100,50), parent content at (5,5), padding left
        // 4, right 6, top 2, bottom 3. This gives normalRect (15,25,100,50) and boundsC
        // (19,27,90,45).
        FloatRect.copy(normalRect, drawRect);
        if (parent != null && parent.getContentRect() != null) {
            normalRect.x += parent.getContentRect().x;
            normalRect.y += parent.getContentRect().y;
        }

        FloatRect.copy(boundsC, normalRect);
        boundsC.x += (float) getHeight();
        boundsC.y += (float) getItemCount();
        boundsC.width = boundsC.width - (float) getHeight()
                - (float) getLayer();
        boundsC.height = boundsC.height - (float) getItemCount()
                - (float) getRowCount();
        // Children lay out only after boundsC is final, because a child PanelCtrl adds this
        // panel's content origin through parent.getContentRect().
        int layoutCount = Math.min(ctrlNum, ctrls.size());

        for (int i = 0; i < layoutCount; ++i) {
            ctrls.get(i).layout();
        }

    }

    /**
     * x and y scale this panel's drawRect. Children other than GridCtrl get factors adjusted for
     * the fixed padding, computed from the current drawRect before super.setPosition and
     * scaleBounds run. Example: x 0.5, width 200, left plus right padding 20 gives (0.5 * 200 -
     * 20) / (200 - 20) = 80 / 180, about 0.444. With zero padding the factor passes through
     * unchanged.
     */
    @Override
    public void setPosition(float x, float y) {
        float releaseX;
        if ((float) (getHeight() + getLayer()) > 0.0F) {
            releaseX = (x * this.drawRect.width - (float) getHeight() - (float) getLayer()) / (this.drawRect.width - (float) getHeight() - (float) getLayer());
        } else {
            releaseX = x;
        }

        float releaseY;
        if ((float) (getItemCount() + getRowCount()) > 0.0F) {
            releaseY = (y * this.drawRect.height - (float) getItemCount() - (float) getRowCount()) / (this.drawRect.height - (float) getItemCount() - (float) getRowCount());
        } else {
            releaseY = y;
        }

        super.setPosition(x, y);
        scaleBounds(this.drawRect, x, y);
        int layoutCount = Math.min(ctrlNum, ctrls.size());

        for (int sub = 0; sub < layoutCount; ++sub) {
            IQSCtrl subCtrl = ctrls.get(sub);
            // GridCtrl children get the raw factors.
            if (subCtrl instanceof GridCtrl) {
                subCtrl.setPosition(x, y);
            } else {
                subCtrl.setPosition(releaseX, releaseY);
            }
        }

        // Lays out again after scaling so normalRect and boundsC match the new drawRect.
        layout();
    }

    /**
     * data is the host's message handler unless setHandler replaced it.
     */
    @Override
    public int handleCallback(int type, Object param, Object param2) {
        return data.handleCallback(type, param, param2);
    }

    @Override
    public void setHandler(ControlCallback handler) {
        data = handler;
    }

    /**
     * Touches only the show bit, leaving the other flag bits as they are.
     */
    @Override
    public void setShown(boolean shown) {
        if (shown) {
            flags |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        } else {
            flags &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        }
    }

    @Override
    public boolean isShown() {
        return (flags & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != 0;
    }

    /**
     * Writes the enable bit that isFocused reads back.
     */
    @Override
    public void setEnabled(boolean focused) {
        if (focused) {
            flags |= IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value;
        } else {
            flags &= ~IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value;
        }
    }

    @Override
    public boolean isFocused() {
        return (flags & IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value) != 0;
    }

    /**
     * Adds ctrl when it is not already a child (compared by identity) and returns true in both
     * cases; only null gives false. Unlike addUniqueCtrl, this works on an empty panel.
     */
    @Override
    public boolean canContain(IQSCtrl ctrl) {
        if (ctrl == null) {
            return false;
        } else {
            if (ctrls != null) {
                int len = ctrls.size();
                for (int i = 0; i < len; ++i) {
                    if (ctrl == ctrls.get(i)) {
                        return true;
                    }
                }
            }
            ctrls.add(ctrl);
            ++ctrlNum;
            return true;

        }
    }

    /**
     * Rebuilds this panel from a layer node: resets flags to the show bit alone, copies the node's
     * icon rect into drawRect and originBounds, creates the children with this panel as parent,
     * and sets ctrlNum and totalCtrlNum to the same count.
     */
    public void load(LayerNode objNode) {
        ctrlType = objNode.getCtrlType();
        // nameId is the store's int for the tag; findChildByName compares the store string at that
        // id.
        nameId = host.getComponentRegistry().getKeyValueStore().getInt(objNode.getTag());
        tag = objNode.getTag();
        flags = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        FloatRect frect = objNode.getIcon();
        if (drawRect == null) {
            drawRect = new FloatRect(frect);
        } else {
            FloatRect.copy(drawRect, frect);
        }

        if (originBounds == null) {
            originBounds = new FloatRect(frect);
        } else {
            FloatRect.copy(originBounds, frect);
        }

        ctrls = objNode.createChildControls(host, this);
        ctrlNum = ctrls.size();
        totalCtrlNum = ctrlNum;
        setName(objNode.getDescription());

        for (int i = 0; i < ctrlNum; ++i) {
            IQSCtrl ctrl = ctrls.get(i);
            if (childMap != null) {
                ctrl.layoutAll(childMap);
            }

            // When any padding is non-zero, each child is scaled to the content fraction: width
            // 200 with left plus right padding 20, and height 100 with top plus bottom 10, give
            // factors 180 / 200 = 0.9 and 90 / 100 = 0.9.
            if (getHeight() + getLayer() != 0 || getRowCount() + getItemCount() != 0) {
                ctrl.setPosition((drawRect.width - (float) getHeight() - (float) getLayer()) / drawRect.width, (drawRect.height - (float) getRowCount() - (float) getItemCount()) / drawRect.height);
            }
        }

    }

    /**
     * Acts only on simple skins; walks panel's tree depth first and hands expression to every
     * SkinCtrlView and DualGridCtrl at any depth. panel is the root, and this panel's own state is
     * not read.
     */
    public void propagateRect(PanelCtrl panel, Rect expression) {
        if (!SkinManager.isSimpleSkin) {
            return;
        }

        int count = panel.getCtrlCount();
        for (int i = 0; i < count; ++i) {
            IQSCtrl ctrl = panel.getCtrl(i);
            if (ctrl != null) {
                if (ctrl instanceof PanelCtrl) {
                    propagateRect((PanelCtrl) ctrl, expression);
                }

                if (ctrl instanceof SkinCtrlView) {
                    ((SkinCtrlView) ctrl).applyRect(expression);
                } else if (ctrl instanceof DualGridCtrl) {
                    ((DualGridCtrl) ctrl).layoutInRect(expression);
                }
            }
        }
    }

    /**
     * Lower-cases only the query, so it matches only a stored name that is itself lower case; it
     * checks this panel first, then each child's own search in order, and returns the first match.
     */
    @Override
    public IQSCtrl findChildByName(String name) {
        if (name == null) {
            return null;
        }

        String lowerCaseName = name.toLowerCase();
        String out = host.getComponentRegistry().getKeyValueStore().getStringAt(nameId);
        if (out != null && lowerCaseName.equals(out)) {
            return this;
        }

        for (int i = 0; i < ctrlNum; ++i) {
            IQSCtrl ctrl = ctrls.get(i).findChildByName(lowerCaseName);
            if (ctrl != null) {
                return ctrl;
            }
        }
        return null;
    }

    /**
     * Depth first over the children; matches only SkinCtrlView children whose state value at
     * offset indexes a store string equal to name, case included. This panel itself is never
     * returned, and other control types are skipped.
     */
    @Override
    public IQSCtrl findChild(String name, int offset) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < ctrlNum; ++i) {
            IQSCtrl ctrl = ctrls.get(i);
            if (ctrl == null) {
                continue;
            }

            if (ctrl instanceof PanelCtrl) {
                IQSCtrl result = ctrl.findChild(name, offset);
                if (result != null) {
                    return result;
                }
            } else if (ctrl instanceof SkinCtrlView) {
                if (name.equals(host.getComponentRegistry().getKeyValueStore().getStringAt(ctrl.getStateValue(offset)))) {
                    return ctrl;
                }
            }
        }
        return null;
    }

    /**
     * Writes nameId, the id findChildByName looks up; getColumnCount reads it back.
     */
    @Override
    public void setY(int newY) {
        nameId = newY;
    }

    @Override
    public int getColumnCount() {
        return nameId;
    }

    /**
     * Drops drawRect, originBounds, normalRect and the child list; layout, the draw passes and
     * handleEvent read these fields, while getChildren still returns an empty list.
     */
    @Override
    public void releaseLayout() {
        drawRect = null;
        originBounds = null;
        if (ctrls != null) {
            ctrls.clear();
        }

        ctrls = null;
        normalRect = null;
    }

    /**
     * Zeroes ctrlNum but keeps totalCtrlNum; loops bound by Math.min still stop at the empty list.
     */
    public void clearCtrls() {
        ctrls.clear();
        ctrlNum = 0;
    }

    public void setUseAltBounds(boolean use) {
        useAltBounds = use;
    }

    /**
     * Switches pickBounds back to the padded boundsC, hands newX and newY to setRange, then lays
     * out again so normalRect and boundsC follow.
     */
    public void setOffset(int newX, int newY) {
        for (IQSCtrl ctrl : ctrls) {
            if (ctrl instanceof PanelCtrl || ctrl instanceof SkinCtrlView) {
                if (ctrl.getBounds().x >= 0.0F && ctrl.getBounds().y >= 0.0F) {
                    ctrl.getBounds().x = ctrl.getBounds().x - 0.0F;
                    ctrl.getBounds().y = ctrl.getBounds().y - 0.0F;
                }
            }
        }

        setUseAltBounds(false);
        setRange(newX, newY);
        layout();
    }

    /**
     * normalRect is the outer rect; boundsC is the padded content rect.
     */
    private FloatRect pickBounds() {
        return this.useAltBounds ? this.normalRect : this.boundsC;
    }

    /**
     * Returns a new flat list of the non-panel controls at any depth below this panel; nested
     * panels are replaced by their children and are not listed themselves.
     */
    @Override
    public List<IQSCtrl> getChildren() {
        List<IQSCtrl> retCtrls = new ArrayList<>();
        if (ctrls == null) {
            return retCtrls;
        }

        for (IQSCtrl ctrl : ctrls) {
            if (ctrl instanceof PanelCtrl) {
                retCtrls.addAll(ctrl.getChildren());
            } else {
                retCtrls.add(ctrl);
            }
        }
        return retCtrls;
    }
}
