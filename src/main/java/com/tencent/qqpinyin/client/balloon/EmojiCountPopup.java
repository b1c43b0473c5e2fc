/*
 * Shows an emoji repeat-count picker in a PopupWindow and turns a touch on one of its three cells
 * into a multiplier written back to the chosen WordEntry. The call order is attach, then show or
 * showWithDirection, then showPopup. attach pulls gradient colors, pen colors and slot geometry
 * from two skin panels into a BalloonStyle and creates the window once. showWithDirection picks
 * the multiplier set, the layout and the sizes. showPopup positions and opens the window. Touch
 * callbacks (onPress, onDrag, onRelease) convert points into popup coordinates and hit-test them
 * with updateSelection, and draw rebuilds every path from getLeftX and arrowCenterX on each frame.
 * onRelease and reset store multipliers[selectedIndex] into emojiItem.flags and report it; every
 * dismissal path goes through onOtherAction or onDismiss, which stop the Home key watcher and
 * notify the callback.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.expression.ExpImageCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.ctrl.ButtonItem;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SimpleCtrlInfo;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderTable;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.render.GeometryState;
import com.tencent.qqpinyin.skin.render.GradientRender;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;

import java.io.IOException;

/**
 * Emoji count picker shown in a PopupWindow with three cells, one per multiplier. In the default
 * layout the cells are stacked as rows. With lowerPosition they sit side by side as columns. In
 * both layouts a triangle below the body points at the anchor. Dismissal of the window is
 * forwarded to Callback.onBalloonDismissed.
 */
public final class EmojiCountPopup implements BalloonTouchHandler, PopupWindow.OnDismissListener {

    // 屏幕宽度
    public static int screenWidth = 0;

    // 主体区域的绘制画笔
    private Paint bodyPaint;
    // 大字体的绘制画笔
    private Paint textPaintLarge;
    // 小字体的绘制画笔
    private Paint textPaintSmall;

    // 上下文
    private Context context;
    /**
     * Created once in attach and reused on later attach calls; showPopup either opens it with
     * showAtLocation or moves it with update.
     */
    private PopupWindow popupWindow;
    /**
     * Touch view hosted by the popup; showPopup registers this object as its handler, and
     * onPress/onDrag invalidate it so the highlight is redrawn.
     */
    private BalloonTouchView contentView;
    /**
     * Set by showWithDirection; its window location, width and height feed every placement and
     * coordinate conversion, so it must be set before showPopup, draw or any touch callback runs.
     */
    private View anchorView;
    // 皮肤接口的组件
    private SkinHost skinRoot;

    // 回调接口
    private Callback callback;

    /**
     * onConfirm fires from showPopup on both the first show and the update path, before the window
     * is positioned; onCountChanged fires from onRelease or reset with the committed multiplier;
     * onBalloonDismissed fires from onDismiss.
     */
    public interface Callback {
        //显示时
        void onConfirm();

        //数量改变时
        void onCountChanged(WordEntry item, int count);

        //气球窗口关闭时
        void onBalloonDismissed();
    }

    // 方向
    private boolean lowerPosition;
    /**
     * Holds FloatingKeyboardController.isFloatingEnabled() as read in loadSkinInsets; when true,
     * placement clamps against insetRight and insetLeft instead of the plain screen edges.
     */
    private boolean rtlLayout;
    /**
     * Copied from the candidate display offset (x into insetRight, y into insetLeft) only while
     * rtlLayout is true; otherwise they keep whatever they held before.
     */
    private int insetLeft, insetRight;
    /**
     * landscapeFlag follows the application context's orientation; fullscreenFlag can only be true
     * in landscape, when the host reports fullscreen mode.
     */
    private boolean landscapeFlag, fullscreenFlag;
    /**
     * Screen Y of the decor view, captured in showPopup and used only by onDrag mode 2 to shift y
     * in fullscreen or landscape.
     */
    private int screenTop;

    // 皮肤样式的配置对象
    private BalloonStyle styleHolder;

    /**
     * Base sizes at scale 1; setScale rescales all of these except topMargin and arrowOffset, so
     * topMargin stays 8 at any scale.
     */
    public int largeFontSize = 32;
    public int smallFontSize = 30;
    public int cornerSmall = 10;
    public int arrowOffset = 0;
    public int topMargin = 8;
    /**
     * bodyHeight and bodyWidth are reset by showWithDirection: 200 wide and 300 high for rows, 420
     * wide and 80 high for columns, each times scaleX or scaleY.
     */
    public int bodyHeight = 300;
    public int gapSmall = 10;
    public int arrowHeight = 13;
    public int arrowWidth = 60;
    public int iconSize = 28;

    /**
     * Minimum distance kept from the screen or keyboard edge when getLeftX clamps the body.
     */
    private int padding = 12;
    private int bodyWidth = 200;

    // 视图的缩放比例
    private float scaleX = 1f;
    /**
     * Scales set by setScale and multiplied into bodyWidth and bodyHeight by showWithDirection;
     * both stay 1 until setScale runs.
     */
    private float scaleY = 1f;
    // 圆角的半径
    private float cornerRadiusX = 8.0f;
    /**
     * Corner radius of the body; the clamping code also adds it to the arrow's half width so the
     * arrow never sits on a rounded corner.
     */
    private float cornerRadiusY = 8.0f;

    // 锚定区域的矩形范围
    private FloatRect anchorRect;

    // 当前悬停的选项索引
    private int hoverIndex = -1;

    // 当前选中的选项索引
    private int selectedIndex = -1;

    // 窗口是否可见
    private boolean visibleFlag = false;

    // 是否收到过拖动坐标
    private boolean pendingFlag = false;

    /**
     * Extra height taken from skin geometry (height plus y) below the arrow; totalHeight =
     * bodyHeight + arrowHeight + offsetY spans the vertical gradients and feeds window height and
     * y conversions.
     */
    private int offsetY = 0;
    private int totalHeight;

    // 绘制阴影的画笔
    private Paint shadowPaint = new Paint();
    // 绘制填充的画笔
    private Paint fillPaint = new Paint();

    // 选中项背景画笔
    private Paint linePaint = new Paint();

    // 箭头中心点的 X 坐标
    private float arrowCenterX = 0f;

    // 锚点视图在窗口中的位置
    private int[] windowLocation = new int[2];

    // Home 键监听器
    private HomeKeyWatcher homeKeyReceiver = null;

    // 选项的标签文本数组
    private String[] labels = {"× 100", "× 10 ", "× 3  "};

    // 选中不同档位所使用的倍数
    private int[] multipliers = {100, 10, 3};

    // 当前的emoji表情对象
    private WordEntry emojiItem;

    // 屏幕缩放的比例
    private float densityScale = 1f;

    /**
     * Sets only the font sizes and paint styles; typeface, alignment and night-mode filters are
     * applied in attach, which must run before drawing.
     */
    public EmojiCountPopup() {
        // Uses the smaller of the two skin scales so text never outgrows either axis; with
        // scaleWidth 1.5 and scaleHeight 1.2 this gives 1.2, so the sizes become (int) 38.4 = 38
        // and (int) 36.0 = 36.
        densityScale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
        largeFontSize = (int) (32 * densityScale);
        smallFontSize = (int) (30 * densityScale);

        //主体的画笔信息
        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setStyle(Paint.Style.FILL);

        //TextPaint for large(大字体)
        textPaintLarge = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintLarge.setTextSize(largeFontSize);

        //TextPaint for small(小字体)
        textPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintSmall.setTextSize(smallFontSize);
    }

    /**
     * Reads the popup's colors and geometry from the skin panels all_all_sp_tips and
     * all_all_lp_tips, creates the window on the first call, then refreshes the paints and layout
     * flags; context must be non-null.
     */
    public final void attach(Context ctx, SkinHost hostObj) {
        context = ctx;
        skinRoot = hostObj;
        // When the host or its candidate manager is missing, the skin lookup is skipped and
        // styleHolder keeps its earlier value; if it is still null, draw paints nothing visible.
        if (skinRoot != null && skinRoot.getCandidateManager() != null) {

            //初始化皮肤参数
            styleHolder = new BalloonStyle();
            CandidateCache candidateCache = skinRoot.getCandidateManager();
            // From the sp panel: the panel's fill gradient, then from its balloon_sp button the
            // body gradient (rotations and shadowRadii, used for the fill in draw), the frame
            // gradients, a pen color, the icon geometry and a mode value.
            PanelCtrl spTips = candidateCache.getCtrlByName("all_all_sp_tips");
            if (spTips != null) {
                String spTipsName = spTips.getName();
                SkinRenderTable renderer = skinRoot.getCtrlManager().getLayoutManager();
                SkinItemTable item = skinRoot.getCtrlManager().getAddressManager();
                SkinTable.MaskRule maskItem = skinRoot.getCtrlManager().getAddressManager().getItemByName(spTipsName);
                if (maskItem != null) {
                    // Assumes the mask rule has at least one row with two entries; the second
                    // entry is used as the index into the address table.
                    SkinItem modeItem = item.getItemAt(maskItem.masks[0][1]);
                    if (modeItem != null && modeItem instanceof SimpleCtrlInfo) {
                        SimpleCtrlInfo simpleCtrlInfo = (SimpleCtrlInfo) modeItem;
                        RenderItem tmpRoundRect = renderer.getItemAt(simpleCtrlInfo.getCount());
                        if (tmpRoundRect != null && tmpRoundRect instanceof QSRoundRect) {
                            QSRoundRect spRoundRect = (QSRoundRect) tmpRoundRect;
                            // The fill id must point at a GradientRender, because this cast is
                            // unchecked; the same holds for every GradientRender and QSPen cast
                            // below.
                            GradientRender gradientRen = (GradientRender) renderer.getItemAt(spRoundRect.getFillId());
                            if (gradientRen != null) {
                                styleHolder.setShadowColors(gradientRen.getColors());
                                styleHolder.setShadowSizes(gradientRen.getPositions());
                            }
                        }
                    }
                }

                IQSCtrl tmpSpBtn = spTips.findChildByName("balloon_sp");
                if (tmpSpBtn != null && tmpSpBtn instanceof SingleButtonCtrl) {
                    SingleButtonCtrl spBtn = (SingleButtonCtrl) tmpSpBtn;
                    maskItem = skinRoot.getCtrlManager().getAddressManager().getItemByName(spBtn.getName());
                    if (maskItem != null) {
                        // Both the sp and the lp buttons are looked up with this same matchValue
                        // key; the lp branch also reads a second key further down.
                        SkinItem btnItem = item.getItemAt(maskItem.matchValue(0x02000000));
                        if (btnItem != null && btnItem instanceof ButtonItem) {
                            ButtonItem spBtnSkinInfo = (ButtonItem) btnItem;
                            RenderItem tmpBtnRoundRect = renderer.getItemAt(spBtnSkinInfo.getCount());
                            if (tmpBtnRoundRect != null && tmpBtnRoundRect instanceof QSRoundRect) {
                                QSRoundRect spBtnRoundRect = (QSRoundRect) tmpBtnRoundRect;
                                GradientRender grRen = (GradientRender) renderer.getItemAt(spBtnRoundRect.getFillId());
                                if (grRen != null) {
                                    styleHolder.setRotations(grRen.getColors());
                                    styleHolder.setShadowRadii(grRen.getPositions());
                                    if (grRen.getAltColors() != null) {
                                        styleHolder.setBorderWidths(grRen.getAltColors());
                                    }
                                    if (grRen.getAltPositions() != null) {
                                        styleHolder.setSpacings(grRen.getAltPositions());
                                    }
                                    if (grRen.getEndColors() != null) {
                                        styleHolder.setGradientColors(grRen.getEndColors());
                                    }
                                    if (grRen.getEndPositions() != null) {
                                        styleHolder.setCornerRadii(grRen.getEndPositions());
                                    }
                                }

                                // The pen color is stored into two style fields, setBgColor and
                                // setLineSpacing, with the same value.
                                QSPen penRen = (QSPen) renderer.getItemAt(spBtnRoundRect.getPenId());
                                if (penRen != null) {
                                    styleHolder.setBgColor(penRen.getColor());
                                    styleHolder.setLineSpacing(penRen.getColor());
                                }

                                // Slot geometry is keyed by the round rect's item height, cast to
                                // short; showWithDirection adds its height and y to the popup
                                // height as offsetY.
                                GeometryState geometry = (GeometryState) skinRoot.getCtrlManager().getSlotManager().getGeometry((short) spBtnRoundRect.getItemHeight());
                                if (geometry != null) {
                                    styleHolder.setIconImage(geometry);
                                }

                            }
                            // Stored even when the button's render item is not a QSRoundRect,
                            // because it sits outside that check.
                            styleHolder.setTextSize(spBtnSkinInfo.getMode());
                        }
                    }
                }
            }
            // Read after the sp panel, so its frame gradients, fade colors and corner radii
            // replace the sp values whenever the lp skin supplies them.
            PanelCtrl lpTips = candidateCache.getCtrlByName("all_all_lp_tips");
            if (lpTips != null) {
                String lpTipsName = lpTips.getName();
                SkinRenderTable renderer = skinRoot.getCtrlManager().getLayoutManager();
                SkinItemTable item = skinRoot.getCtrlManager().getAddressManager();
                SkinTable.MaskRule maskItem = skinRoot.getCtrlManager().getAddressManager().getItemByName(lpTipsName);
                if (maskItem != null) {
                    SkinItem modeItem = item.getItemAt(maskItem.masks[0][1]);
                    if (modeItem != null && modeItem instanceof SimpleCtrlInfo) {
                        SimpleCtrlInfo info = (SimpleCtrlInfo) modeItem;
                        RenderItem tmpRoundRect = renderer.getItemAt(info.getCount());
                        if (tmpRoundRect != null && tmpRoundRect instanceof QSRoundRect) {
                            QSRoundRect lpRoundRect = (QSRoundRect) tmpRoundRect;
                            GradientRender grRen = (GradientRender) renderer.getItemAt(lpRoundRect.getFillId());
                            if (grRen != null) {
                                styleHolder.setTextColors(grRen.getColors());
                                styleHolder.setWidthRatios(grRen.getPositions());
                            }
                            // The panel's corner radii, truncated to whole pixels.
                            styleHolder.setSize(new PixelPoint((int) lpRoundRect.getRadiusX(), (int) lpRoundRect.getRadiusY()));
                        }
                    }
                }

                IQSCtrl tmpLpBtn = lpTips.findChildByName("balloon_lp");
                if (tmpLpBtn != null && tmpLpBtn instanceof SingleButtonCtrl) {
                    SingleButtonCtrl lpBtn = (SingleButtonCtrl) tmpLpBtn;
                    maskItem = skinRoot.getCtrlManager().getAddressManager().getItemByName(lpBtn.getName());
                    if (maskItem != null) {
                        SkinItem btnItem = item.getItemAt(maskItem.matchValue(0x02000000));
                        if (btnItem != null && btnItem instanceof ButtonItem) {
                            ButtonItem lpBtnInfo = (ButtonItem) btnItem;
                            RenderItem tmpRoundRect = renderer.getItemAt(lpBtnInfo.getCount());
                            if (tmpRoundRect != null && tmpRoundRect instanceof QSRoundRect) {
                                QSRoundRect lpBtnRoundRect = (QSRoundRect) tmpRoundRect;
                                GradientRender grRen = (GradientRender) renderer.getItemAt(lpBtnRoundRect.getFillId());
                                if (grRen != null) {
                                    styleHolder.setFontSizes(grRen.getColors());
                                    styleHolder.setLineRatios(grRen.getPositions());
                                    if (grRen.getAltColors() != null) {
                                        // Replaces the borderWidths set from balloon_sp; draw uses
                                        // these colors, with the spacings as stops, for the outer
                                        // frame gradient.
                                        styleHolder.setBorderWidths(grRen.getAltColors());
                                    }
                                    if (grRen.getAltPositions() != null) {
                                        styleHolder.setSpacings(grRen.getAltPositions());
                                    }
                                    if (grRen.getEndColors() != null) {
                                        styleHolder.setGradientColors(grRen.getEndColors());
                                    }
                                    if (grRen.getEndPositions() != null) {
                                        styleHolder.setCornerRadii(grRen.getEndPositions());
                                    }
                                }

                                QSPen penRen = (QSPen) renderer.getItemAt(lpBtnRoundRect.getPenId());
                                if (penRen != null) {
                                    // draw uses the border color value as the frame's inflation in
                                    // pixels, and falls back to 2 when it is 0.
                                    styleHolder.setBorderColor(penRen.getColor());
                                    styleHolder.setAlpha(penRen.getColor());
                                }

                                GeometryState geometry = (GeometryState) skinRoot.getCtrlManager().getSlotManager().getGeometry((short) lpBtnRoundRect.getItemHeight());
                                if (geometry != null) {
                                    // draw uses this geometry for the shadow (width's low 24 bits
                                    // as color, height for blur, x and y as offsets), and setScale
                                    // adds its height plus y, scaled, into totalHeight.
                                    styleHolder.setBackgroundImage(geometry);
                                }

                            }
                            // Becomes the text color of cells that are not highlighted in
                            // drawLabels.
                            styleHolder.setPaddingLeft(lpBtnInfo.getMode());
                        }

                        // maskItem is still the balloon_lp rule here, so this second key reads
                        // another entry of the same button.
                        btnItem = item.getItemAt(maskItem.matchValue(0x01000000));
                        if (btnItem != null && btnItem instanceof ButtonItem) {
                            ButtonItem bgInfo = (ButtonItem) btnItem;
                            final RenderItem btnRenderP = renderer.getItemAt(bgInfo.getCount());
                            if (btnRenderP != null && btnRenderP instanceof QSRoundRect) {
                                QSRoundRect bgRoundRect = (QSRoundRect) btnRenderP;
                                GradientRender grRen = (GradientRender) renderer.getItemAt(bgRoundRect.getFillId());
                                if (grRen != null) {
                                    styleHolder.setIconIds(grRen.getColors());
                                    styleHolder.setDashes(grRen.getPositions());
                                }

                                GeometryState geometry = (GeometryState) skinRoot.getCtrlManager().getSlotManager().getGeometry((short) bgRoundRect.getItemHeight());
                                if (geometry != null) {
                                    styleHolder.setBorderImage(geometry);
                                }
                            }
                            // Becomes the fill color of the highlighted cell, through linePaint in
                            // drawLabels.
                            styleHolder.setPaddingTop(bgInfo.getMode());
                        }

                    }
                }

            }
        }

        // Created only once per instance, so the listener and animation style survive
        // re-attachment to a new skin.
        if (popupWindow == null) {
            contentView = new BalloonTouchView(context);
            popupWindow = new PopupWindow(contentView);
            // Outside touches plus a non-null transparent background let the window close itself;
            // the resulting onDismiss goes through this object.
            popupWindow.setOutsideTouchable(true); //设置点击外部可以关闭PopupWindow
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置透明背景
            popupWindow.setAnimationStyle(R.style.balloon_anim_style); //设置动画效果
            popupWindow.setOnDismissListener(this);
        }

        //屏幕宽度
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Centered alignment makes the x passed to drawText the middle of the label, which the
        // drawX formulas in drawLabels depend on.
        textPaintLarge.setTypeface(Typeface.DEFAULT);
        textPaintLarge.setTextAlign(Paint.Align.CENTER);

        textPaintSmall.setTypeface(Typeface.DEFAULT);
        textPaintSmall.setTextAlign(Paint.Align.CENTER);

        // The night-mode filter is read again on every attach, so a theme change takes effect at
        // the next attach.
        bodyPaint.setColorFilter(NightMode.getColorFilter());
        textPaintLarge.setColorFilter(NightMode.getColorFilter());
        textPaintSmall.setColorFilter(NightMode.getColorFilter());

        shadowPaint.setColorFilter(NightMode.getColorFilter());
        fillPaint.setColorFilter(NightMode.getColorFilter());
        linePaint.setColorFilter(NightMode.getColorFilter());

        // In landscape this dereferences skinRoot, so attach needs a non-null host there.
        loadSkinInsets();
    }

    /**
     * Opens in the default stacked-rows layout; showPopup still has to be called afterwards.
     */
    public final void show(FloatRect view, View anchor, WordEntry entry) {
        showWithDirection(view, anchor, entry, false);
    }

    /**
     * Prepares all state for one showing (multipliers, sizes, Home watcher, anchor, heights,
     * selection) but does not open the window; showPopup must follow, and entry and anchor must be
     * non-null.
     */
    public final void showWithDirection(FloatRect view, View anchor, WordEntry entry, boolean lowerDirect) {
        this.lowerPosition = lowerDirect;

        skinRoot.getExpressionManager();
        // When true, each set is capped at 99 instead of 100, and the middle entry of the default
        // and first special set becomes 9.
        boolean qqChatReplace = ExpressionInputController.isQqEditor();

        //初始化布局参数
        loadSkinInsets();

        // Kept for drawing the icon in loadEmojiBitmap and for receiving the chosen count in
        // onRelease or reset.
        emojiItem = entry;
        // Two specific codes, and whether ExpressionInputController.isQqEditor() is true, pick the
        // multiplier set. labels[i] must always describe multipliers[i]. Both arrays must keep
        // three entries, because drawing loops over exactly three cells.
        if ("1F339".equalsIgnoreCase(emojiItem.code)) {
            if (qqChatReplace) {
                labels = new String[]{"× 99 ", "× 9 ", "× 3  "};
                multipliers = new int[]{99, 9, 3};
            } else {
                labels = new String[]{"× 99 ", "× 11 ", "× 3  "};
                multipliers = new int[]{99, 11, 3};
            }
        } else if ("1F44D".equalsIgnoreCase(emojiItem.code)) {
            if (qqChatReplace) {
                labels = new String[]{"× 99", "× 32 ", "× 3  "};
                multipliers = new int[]{99, 32, 3};
            } else {
                labels = new String[]{"× 100", "× 32 ", "× 3  "};
                multipliers = new int[]{100, 32, 3};
            }
        } else {
            if (qqChatReplace) {
                labels = new String[]{"× 99", "× 9 ", "× 3  "};
                multipliers = new int[]{99, 9, 3};
            } else {
                labels = new String[]{"× 100", "× 10 ", "× 3  "};
                multipliers = new int[]{100, 10, 3};
            }
        }

        // With scaleX 1.5 the column layout body is (int) (420 * 1.5) = 630 px wide and the row
        // layout body 300 px wide; setScale computes the same values.
        bodyWidth = (int) ((lowerDirect ? 420 : 200) * scaleX);
        bodyHeight = (int) ((lowerDirect ? 80 : 300) * scaleY);

        //颠倒倍数数组和标签数组的顺序
        if (lowerDirect) {
            // The column layout reverses the set so cells run from the smallest count on the left:
            // {100, 10, 3} becomes {3, 10, 100}. The arrays are assigned fresh on every call
            // above, so repeated column shows never flip them back.
            int[] ints = multipliers;
            int length = multipliers.length;
            if (ints != null) {
                int i = 0;
                // The loop bound is length - 1; with three entries it swaps index 0 and 2 once and
                // stops when j meets i at 1.
                for (int j = length < ints.length ? length - 1 : ints.length - 1; j > i; j--) {
                    int tmp = ints[j];
                    ints[j] = ints[i];
                    ints[i] = tmp;
                    i++;
                }
            }

            // Reversed the same way so that labels[i] still names multipliers[i].
            String[] array = labels;
            int itemLength = labels.length;
            if (array != null) {
                int i = 0;
                for (int j = itemLength < array.length ? itemLength - 1 : array.length - 1; j > i; j--) {
                    String tmp = array[j];
                    array[j] = array[i];
                    array[i] = tmp;
                    i++;
                }
            }
        }


        // 注册Home键监听
        if (homeKeyReceiver != null && homeKeyReceiver.isWatching()) {
            // The previous watcher is stopped before it is replaced, so only one receiver is
            // registered at a time.
            homeKeyReceiver.stopWatch();
        }
        // A new watcher per showing; Home press or long press runs onOtherAction, which clears the
        // selection and closes the window without committing a count.
        homeKeyReceiver = new HomeKeyWatcher(context);
        homeKeyReceiver.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public final void onHomePressed() {
                onOtherAction();
            }

            @Override
            public final void onHomeLongPressed() {
                onOtherAction();
            }
        });
        homeKeyReceiver.startWatch();

        anchorRect = view;
        this.anchorView = anchor;
        // Reset on every showing and set by onDrag once a drag coordinate has been converted.
        pendingFlag = false;

        // 锚点视图在窗口中的位置
        anchorView.getLocationInWindow(windowLocation);

        // The icon geometry's height plus y, unscaled, gives offsetY; with bodyHeight 300,
        // arrowHeight 13, height 6 and y 2, totalHeight is 300 + 13 + 8 = 321. Without the
        // geometry, offsetY keeps its old value but is left out of the sum.
        if (styleHolder != null && styleHolder.getIconImage() != null) {
            offsetY = (int) (styleHolder.getIconImage().getHeight() + styleHolder.getIconImage().getY());
            totalHeight = bodyHeight + arrowHeight + offsetY;
        } else {
            totalHeight = bodyHeight + arrowHeight;
        }

        //重置选中状态
        hoverIndex = -1;
        // Cleared so a highlight left over from the previous showing is not drawn.
        selectedIndex = -1;
    }

    /**
     * Commits the cell under the finger, if any, then closes the window in every case; in the
     * column layout selectedIndex 0 commits 3 once the set has been reversed.
     */
    @Override
    public final void onRelease() {
        // The range check turns a miss (-1 or any other negative index from updateSelection) into
        // a plain dismissal with no callback.
        if (emojiItem != null && selectedIndex >= 0 && selectedIndex < multipliers.length) {

            //将选中的数量写入到WordEntry的flags对象中
            emojiItem.flags = multipliers[selectedIndex];

            if (callback != null) {
                callback.onCountChanged(emojiItem, emojiItem.flags);
            }
        }

        onOtherAction();
    }


    /**
     * Mode 1 takes the general branch of updateSelection: in rows the point must lie inside the
     * body, in columns anywhere from topMargin down to the arrow tip.
     */
    @Override
    public final void onPress(Point loc) {
        updateSelection(loc, 1);
        contentView.invalidate(); // 触发重绘
    }


    /**
     * Converts the caller's point into popup coordinates according to mode (0, 2 or 3), mutating
     * loc, then hit-tests it; any other mode is hit-tested unconverted, and mode 3 is ignored in
     * the row layout.
     */
    @Override
    public final void onDrag(Point loc, int i) {
        // Nothing happens while the window is closed, so drags that arrive after dismissal cannot
        // change the selection.
        if (isShowing() && (i != 3 || lowerPosition)) {
            switch (i) {
                case 0:
                    // Mode 0 shifts x by the anchor's window x and y by totalHeight +
                    // anchorRect.height - anchorView height; with 321, 100 and 400 that is y +=
                    // 21.
                    loc.x += windowLocation[0];
                    loc.y += totalHeight + (int) anchorRect.height - anchorView.getHeight();
                    pendingFlag = true;
                    break;
                case 2:
                    // Same expression as the row-layout posY in showPopup, so y is translated by
                    // the window's top; statusOffset is 0 until showPopup has run.
                    int rawOffsetY = (int) (windowLocation[1] + anchorRect.y - totalHeight + arrowHeight - statusOffset);
                    loc.x += windowLocation[0];
                    if (rtlLayout) {
                        // Floating keyboard: only the positive part of the window top is
                        // subtracted, plus insetLeft.
                        loc.y += insetLeft + (0 - Math.max(rawOffsetY, 0));
                    } else if (fullscreenFlag) {
                        // Fullscreen: the decor view's screen top replaces the zero origin.
                        loc.y += (screenTop - Math.max(rawOffsetY, 0));
                    } else if (landscapeFlag) {
                        // Other landscape cases use whichever is smaller, the decor top or the
                        // negated window top.
                        loc.y += (Math.min(screenTop, 0 - rawOffsetY));
                    } else {
                        loc.y += (0 - rawOffsetY);
                    }
                    pendingFlag = true;
                    break;
                // Mode 3 shifts only x; updateSelection then accepts it only when y is at most
                // arrowHeight.
                case 3:
                    if (lowerPosition) {
                        if (rtlLayout) {
                            loc.x += insetRight;
                            pendingFlag = true;
                        } else {
                            if (!fullscreenFlag && !landscapeFlag) {
                                // Portrait without a floating keyboard adds the keyboard's left
                                // adjustment, matching the adjustLeft that getLeftX adds to its
                                // clamp limits.
                                loc.x += SettingsManager.getInstance().getAdjustLeft();
                            }
                            pendingFlag = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Hit-tests the converted point and redraws so the highlight follows the finger.
            updateSelection(loc, i);
            contentView.invalidate(); // 触发重绘
        }
    }

    /**
     * A touch outside the balloon closes it without committing anything.
     */
    @Override
    public final void onOutside() {
        onOtherAction();
    }

    /**
     * Draws back to front: the shadow path, the optional skin frame, the fading frame, the
     * gradient body with its arrow, the dividers, then the cells. Before showPopup sets
     * visibleFlag it only fills a transparent rect.
     */
    @Override
    public final void draw(Canvas canvas) {
        // Flag bits 1 and 2 are Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG, so paths are
        // smoothed and the scaled emoji bitmap is filtered.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));

        if (!visibleFlag) {
            // reset drops any shader left from an earlier visible frame before the transparent
            // fill.
            bodyPaint.reset();
            bodyPaint.setAlpha(0);
            canvas.drawRect(new RectF(0, 0, bodyWidth, totalHeight), bodyPaint);
        } else {
            bodyPaint.setAlpha(255);
            bodyPaint.setAntiAlias(true);
            // The shadow path itself is painted at alpha 0; only its shadow layer, set further
            // down, is meant to show.
            shadowPaint.setAlpha(0);
            shadowPaint.setAntiAlias(true);
            shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // A new paint each frame; its shader is set just before each of its two uses below.
            fillPaint = new Paint();
            fillPaint.setStrokeWidth(1);
            fillPaint.setAntiAlias(true);

            // In the column layout the arrow is placed in screen x under the anchor's center and
            // pulled inward near the edges, using the same thresholds as getLeftX so arrow and
            // body agree.
            if (lowerPosition) {
                int contentWidth = skinRoot.getViewManager().getRootView().getWidth();
                float cxOnScreen = windowLocation[0] + anchorRect.x + anchorRect.width / 2;
                if (rtlLayout) {
                    // Near the left edge with a floating keyboard; the right-edge test below
                    // mirrors it with contentWidth + insetRight.
                    if (cxOnScreen < (insetRight + bodyWidth / 2)) {
                        float leftMax = insetRight + padding;
                        float cxOnScreen2 = cxOnScreen - bodyWidth / 3 / 2;
                        float arrowCenterX = cxOnScreen - arrowWidth / 2 - cornerRadiusX;
                        // 箭头放不下时才整体右移
                        if (!(cxOnScreen2 >= leftMax || arrowCenterX >= leftMax)) {
                            cxOnScreen = leftMax + arrowWidth / 2 + cornerRadiusX;
                        }
                    } else if (bodyWidth / 2 + cxOnScreen > contentWidth + insetRight) {
                        // Right-edge mirror: cx is pulled left so the arrow stays arrowWidth / 2 +
                        // radius inside the body's right end.
                        float rightMax = contentWidth + insetRight - bodyWidth - padding;
                        float cxOnScreen22 = cxOnScreen - (bodyWidth - bodyWidth / 3 / 2);
                        float arrowCenterX = cxOnScreen - (bodyWidth - arrowWidth / 2 - cornerRadiusX);
                        if (!(cxOnScreen22 <= rightMax || arrowCenterX <= rightMax)) {
                            cxOnScreen = rightMax + bodyWidth - arrowWidth / 2 - cornerRadiusX;
                        }
                    }
                } else {
                    if (!landscapeFlag) {
                        // Outside landscape the whole screen width is the limit; in landscape the
                        // root view width is kept.
                        contentWidth = screenWidth;
                    }
                    if (cxOnScreen < bodyWidth / 2) {
                        float leftMax;
                        if (landscapeFlag) {
                            leftMax = padding;
                        } else {
                            leftMax = SettingsManager.getInstance().getAdjustLeft() + padding + 0;
                        }
                        float cxOnScreen23 = cxOnScreen - bodyWidth / 3 / 2;
                        float arrowCenterX = cxOnScreen - arrowWidth / 2 - cornerRadiusX;
                        if (!(cxOnScreen23 >= leftMax || arrowCenterX >= leftMax)) {
                            cxOnScreen = leftMax + arrowWidth / 2 + cornerRadiusX;
                        }
                    } else if (bodyWidth / 2 + cxOnScreen > contentWidth) {
                        float rightMax;
                        if (!landscapeFlag) {
                            rightMax = SettingsManager.getInstance().getAdjustLeft() + (contentWidth - bodyWidth - padding);
                        } else {
                            rightMax = (contentWidth - bodyWidth - padding) + 0;
                        }
                        float cxOnScreen24 = cxOnScreen - (bodyWidth - bodyWidth / 3 / 2);
                        float arrowCenterX = cxOnScreen - (bodyWidth - arrowWidth / 2 - cornerRadiusX);
                        if (!(cxOnScreen24 <= rightMax || arrowCenterX <= rightMax)) {
                            cxOnScreen = rightMax + bodyWidth - arrowWidth / 2 - cornerRadiusX;
                        }
                    }
                }

                arrowCenterX = cxOnScreen;
            } else {
                // In the row layout the arrow follows the anchor's center; near an edge it is
                // shifted to radius / 2. For an anchor at x 10 with width 40 (center 30 < 100),
                // the arrow sits at 4 + 20 = 24 plus the window x.
                float centerX = anchorRect.x;
                int clientWidth = anchorView.getWidth();
                if (anchorRect.x + anchorRect.width / 2 < bodyWidth / 2) {
                    centerX = cornerRadiusX / 2;
                } else if (anchorRect.x + anchorRect.width / 2 + bodyWidth / 2 > clientWidth) {
                    centerX = anchorRect.x - cornerRadiusX / 2;
                }

                arrowCenterX = centerX + anchorRect.width / 2 + windowLocation[0];
            }

            // Everything but the transparent background is skipped unless the skin gave the body
            // gradient at least two colors and two stops, which LinearGradient needs.
            if (styleHolder != null && styleHolder.getRotations().length > 1 && styleHolder.getShadowRadii().length > 1) {
                final Path fillPath = new Path();
                // Body rectangle from getLeftX across bodyWidth, starting topMargin below the
                // window top.
                float left = getLeftX();
                updateArrowFlag();
                float top = 0 + 0 + topMargin;
                float right = getLeftX() + 0 + bodyWidth;
                updateArrowFlag();
                float bottom = 0 + 0 + bodyHeight + topMargin;
                fillPath.addRoundRect(
                        new RectF(left + 0, top, right + 0, bottom),
                        new float[]{cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY,
                                cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY},
                        Path.Direction.CCW
                );
                float arrowXOnScreen2 = arrowCenterX;
                updateArrowFlag();
                // A triangle is appended to the same path: its base lies on the body's bottom
                // edge, centered on arrowCenterX, and its tip is arrowHeight lower.
                fillPath.moveTo((arrowXOnScreen2 + 0) - arrowWidth / 2, 0 + 0 + bodyHeight + topMargin);
                float centerX2 = arrowCenterX;
                updateArrowFlag();
                fillPath.lineTo((centerX2 + 0), 0 + 0 + bodyHeight + arrowHeight + topMargin);
                float centerX3 = arrowCenterX;
                updateArrowFlag();
                fillPath.lineTo((centerX3 + 0) + arrowWidth / 2, 0 + 0 + bodyHeight + topMargin);

                // The shadow outline ends 1 px higher and has corners 1.2 times rounder, so it
                // stays tucked under the body fill.
                final Path ps = new Path();
                float leftS = getLeftX();
                updateArrowFlag();
                float topS = 0 + 0 + topMargin;
                float rightS = getLeftX() + 0 + bodyWidth;
                updateArrowFlag();
                float bottomS = 0 + 0 + bodyHeight + topMargin - 1;
                RectF tempRecff = new RectF(leftS + 0, topS, rightS + 0, bottomS);
                ps.addRoundRect(
                        new RectF(tempRecff),
                        new float[]{cornerRadiusX * 1.2f, cornerRadiusY * 1.2f, cornerRadiusX * 1.2f, cornerRadiusY * 1.2f,
                                cornerRadiusX * 1.2f, cornerRadiusY * 1.2f, cornerRadiusX * 1.2f, cornerRadiusY * 1.2f},
                        Path.Direction.CCW
                );
                float arrowXOnScreen = arrowCenterX;
                updateArrowFlag();
                ps.moveTo(arrowXOnScreen + 0, 0 + 0 + bodyHeight + arrowHeight + topMargin - 1);
                float centerX4 = arrowCenterX;
                updateArrowFlag();
                ps.lineTo((centerX4 + 0) - arrowWidth / 2, 0 + 0 + bodyHeight + topMargin - 1);
                float centerX5 = arrowCenterX;
                updateArrowFlag();
                ps.lineTo((centerX5 + 0) + arrowWidth / 2, 0 + 0 + bodyHeight + topMargin - 1);

                GeometryState geom = styleHolder.getBackgroundImage();
                if (geom != null) {
                    // The shadow color keeps the low 24 bits of the geometry width and gets alpha
                    // 0x26; a width of 0x333333 gives 0x26333333, blurred by height * 1.4 and
                    // offset by x and y.
                    int shadowPaintColor = (geom.getWidth() & 0x00ffffff) + 0x26000000;
                    shadowPaint.setShadowLayer(geom.getHeight() * 1.4f, geom.getX(), geom.getY(), shadowPaintColor);
                }

                canvas.drawPath(ps, shadowPaint);

                // Optional outer frame: a vertical gradient over totalHeight using the skin's
                // frame colors and stops, drawn around an inflated copy of the body path.
                if (styleHolder.getBorderWidths() != null) {
                    fillPaint.setShader(
                            new LinearGradient(
                                    0f,
                                    0f,
                                    0f,
                                    totalHeight,
                                    styleHolder.getBorderWidths(),
                                    styleHolder.getSpacings(),
                                    Shader.TileMode.CLAMP
                            )
                    );

                    // The border color value is the inflation in pixels, and 0 falls back to 2; a
                    // gap of 2 grows the rectangle 2 px on each side and widens the triangle 2 px
                    // per side.
                    if (styleHolder.getBorderColor() == 0) {
                        canvas.drawPath(buildArrowPath(2), fillPaint);
                    } else {
                        canvas.drawPath(buildArrowPath(styleHolder.getBorderColor()), fillPaint);
                    }
                }

                //绘制向下渐隐的外框
                if (styleHolder.getGradientColors() != null) {
                    // Uses only the first fade color: opaque to 60% of totalHeight, then fading to
                    // the same RGB at alpha 0 at the bottom.
                    int cTop = styleHolder.getGradientColors()[0];
                    final int[] iColors = new int[]{cTop, cTop, cTop & 0x00ffffff};
                    final float[] iWeights = new float[]{0f, 0.6f, 1f};
                    fillPaint.setShader(
                            new LinearGradient(
                                    0f,
                                    0f,
                                    0f,
                                    totalHeight,
                                    iColors,
                                    iWeights,
                                    Shader.TileMode.CLAMP
                            )
                    );
                    // Inflated by 1 px so the fade shows as a thin rim around the body.
                    canvas.drawPath(buildArrowPath(1), fillPaint);
                }

                // The body gradient spans totalHeight, not just the body, so its stops line up
                // with those of the frames.
                bodyPaint.setShader(
                        new LinearGradient(
                                0f,
                                0f,
                                0f,
                                totalHeight,
                                styleHolder.getRotations(),
                                styleHolder.getShadowRadii(),
                                Shader.TileMode.CLAMP
                        )
                );

                // Drawn after the frames so they show only where they are inflated beyond the
                // body.
                canvas.drawPath(fillPath, bodyPaint);

                // Dividers and cells go on top of the body fill; drawLabels also paints the
                // highlight before its own text and icon.
                drawDividers(canvas);

                drawLabels(canvas);
            }
        }
    }

    /**
     * For each of the three cells it paints the highlight when that cell is active, then the emoji
     * bitmap and the multiplier label, both placed from getLeftX and the cell's third of the body.
     */
    private void drawLabels(Canvas canvas) {
        linePaint.setColor(styleHolder.getPaddingTop());

        // The first body gradient color, reused as the highlighted text color in one skin mode
        // below.
        int bk = styleHolder.getRotations()[0];
        // selectedIndex takes precedence; hoverIndex is only consulted while selectedIndex is -1.
        int selected = selectedIndex != -1 ? selectedIndex : hoverIndex;

        textPaintLarge.setTextSize(largeFontSize);
        // Metrics are taken once at largeFontSize and used to center every cell vertically,
        // including cells drawn at a smaller size.
        Paint.FontMetrics fontMetrics = textPaintLarge.getFontMetrics();

        SkinConfig skin = SkinManager.getInstance().getCustomSkin();

        final Path selection = new Path();
        // Row layout icon size is 37 * 300 / 200 = 55.5 px per unit of densityScale; the column
        // layout uses 44 px per unit.
        float emojiRealSize = 37 * (300 * densityScale) / 200;
        if (lowerPosition) {
            emojiRealSize = 44 * densityScale;
        }
        // Decoded and scaled again on every draw; a null result leaves the cells with text only.
        Bitmap bitmap = loadEmojiBitmap(emojiRealSize);

        for (int i = 0; i < 3; i++) {
            //字体的缩放
            float fontSize = lowerPosition ? largeFontSize * 28 / 32 : (i == 0 ? smallFontSize : largeFontSize);
            textPaintLarge.setTextSize(fontSize);

            //处理高亮
            if (i == selected) {
                // Highlighted text color: the custom skin's getNightIconSize value when that skin
                // has a shadow, the body's first gradient color for a Qis skin, otherwise white.
                if (skin != null && skin.hasShadow()) {
                    textPaintLarge.setColor(skin.getNightIconSize());
                } else {
                    if (SkinManager.isQisSkin) {
                        textPaintLarge.setColor(bk);
                    } else {
                        textPaintLarge.setColor(Color.WHITE);
                    }
                }

                selection.reset();

                // The last cell's highlight rounds only its outer corners (radii run top-left,
                // top-right, bottom-right, bottom-left): the right pair in columns, the bottom
                // pair in rows.
                if (i == 2) {
                    if (lowerPosition) {
                        float leftS = getLeftX();
                        updateArrowFlag();
                        leftS = leftS + 0 + (bodyWidth * i / 3);
                        float topS = 0 + 0 + topMargin;
                        float rightS = getLeftX();
                        updateArrowFlag();
                        rightS = rightS + 0 + ((i + 1) * bodyWidth / 3);
                        float bottomS = 0 + 0 + bodyHeight + topMargin;
                        selection.addRoundRect(
                                new RectF(leftS, topS, rightS, bottomS),
                                new float[]{0, 0, cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY, 0, 0},
                                Path.Direction.CCW
                        );
                    } else {
                        float left = getLeftX();
                        updateArrowFlag();
                        float top = 0 + 0 + (bodyHeight * i / 3) + topMargin;
                        float right = getLeftX() + 0 + bodyWidth;
                        updateArrowFlag();
                        float bottom = 0 + 0 + (bodyHeight * (i + 1) / 3) + topMargin;
                        selection.addRoundRect(
                                new RectF(left + 0, top, right + 0, bottom),
                                new float[]{0, 0, 0, 0, cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY},
                                Path.Direction.CCW
                        );
                        // 最下面一项连同箭头一起高亮
                        float arrowX = arrowCenterX;
                        updateArrowFlag();
                        selection.moveTo((arrowX + 0) - arrowWidth / 2, 0 + 0 + bodyHeight + topMargin);
                        float arrowX2 = arrowCenterX;
                        updateArrowFlag();
                        selection.lineTo((arrowX2 + 0), 0 + 0 + bodyHeight + arrowHeight + topMargin);
                        float arrowX3 = arrowCenterX;
                        updateArrowFlag();
                        selection.lineTo((arrowX3 + 0) + arrowWidth / 2, 0 + 0 + bodyHeight + topMargin);
                    }
                } else if (i == 0) {
                    // The first cell rounds its left corners in columns and its top corners in
                    // rows, matching the body outline.
                    if (lowerPosition) {
                        float leftS = getLeftX();
                        updateArrowFlag();
                        float topS = 0 + 0 + topMargin;
                        float rightS = getLeftX() + 0 + (bodyWidth / 3);
                        updateArrowFlag();
                        float bottomS = 0 + 0 + bodyHeight + topMargin;
                        selection.addRoundRect(
                                new RectF(leftS + 0, topS, rightS + 0, bottomS),
                                new float[]{cornerRadiusX, cornerRadiusY, 0, 0, 0, 0, cornerRadiusX, cornerRadiusY},
                                Path.Direction.CCW
                        );
                    } else {
                        float left = getLeftX();
                        updateArrowFlag();
                        float top = 0 + 0 + (bodyHeight * i / 3) + topMargin;
                        float right = getLeftX() + 0 + bodyWidth;
                        updateArrowFlag();
                        float bottom = 0 + 0 + (bodyHeight * (i + 1) / 3) + topMargin;
                        selection.addRoundRect(
                                new RectF(left + 0, top, right + 0, bottom),
                                new float[]{cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY, 0, 0, 0, 0},
                                Path.Direction.CCW
                        );
                    }

                } else {
                    // The middle cell has no outer corners, so a plain rectangle is enough.
                    if (lowerPosition) {
                        float left = getLeftX();
                        updateArrowFlag();
                        left = left + 0 + (bodyWidth * i / 3);
                        float top = topMargin;
                        float right = getLeftX();
                        updateArrowFlag();
                        right = right + 0 + ((i + 1) * bodyWidth / 3);
                        float bottom = 0 + 0 + bodyHeight + topMargin;
                        selection.addRect(new RectF(left, top, right, bottom), Path.Direction.CCW);
                    } else {
                        float left = getLeftX();
                        updateArrowFlag();
                        float top = 0 + 0 + (bodyHeight * i / 3) + topMargin;
                        float right = getLeftX() + 0 + bodyWidth;
                        updateArrowFlag();
                        float bottom = 0 + 0 + (bodyHeight * (i + 1) / 3) + topMargin;
                        selection.addRect(new RectF(left + 0, top, right + 0, bottom), Path.Direction.CCW);
                    }

                }

                //IMPORTANT：气球箭头处理
                if (lowerPosition) {
                    // The arrow joins the highlight only under the selected column: with body left
                    // 100, bodyWidth 420 and arrow at 330, (330 - 100) / 140 = 1.64 truncates to
                    // column 1.
                    if (selected == (int) ((arrowCenterX - getLeftX()) / (bodyWidth / 3))) {
                        float arrowXOnScreen2 = arrowCenterX;
                        updateArrowFlag();
                        selection.moveTo((arrowXOnScreen2 + 0) - arrowWidth / 2, 0 + 0 + bodyHeight + topMargin);
                        float centerX2 = arrowCenterX;
                        updateArrowFlag();
                        selection.lineTo((centerX2 + 0), 0 + 0 + bodyHeight + arrowHeight + topMargin);
                        float centerX3 = arrowCenterX;
                        updateArrowFlag();
                        selection.lineTo((centerX3 + 0) + arrowWidth / 2, 0 + 0 + bodyHeight + topMargin);
                    }
                }

                // Painted before the icon and text of this cell so both stay visible on the
                // highlight.
                canvas.drawPath(selection, linePaint);

            } else {
                // Color for cells that are not highlighted, taken from the lp button's mode value
                // in attach.
                textPaintLarge.setColor(styleHolder.getPaddingLeft());
            }

            //读取文本的宽度
            String curLabel = labels[i];
            float textLength = textPaintLarge.measureText(curLabel);
            // Width of icon, gap and text together; the gap is iconSize * 8 / 28, i.e. 8 px at
            // scale 1, and the column layout centers this group in each column.
            float txtIconWidth = emojiRealSize + textLength + iconSize * 8 / 28;

            // 计算表情图标的区域
            float hotLeft = getLeftX();
            updateArrowFlag();
            hotLeft = hotLeft + 0 + iconSize;
            // Rows: the icon is centered on its row's middle, topMargin + i * h / 3 + h / 6; with
            // h 300, i 1 and size 55.5 its top is 8 + 100 + 50 - 27.75 = 130.25.
            float hotTop = topMargin + (bodyHeight * i / 3) + (bodyHeight / 6) - emojiRealSize / 2;
            float hotRight = getLeftX();
            updateArrowFlag();
            hotRight = hotRight + 0 + iconSize + emojiRealSize;
            float hotBottom = topMargin + bodyHeight * 1.0f / 6.0f + emojiRealSize / 2 + (bodyHeight * i / 3);

            if (lowerPosition) {
                hotLeft = getLeftX();
                updateArrowFlag();
                // Columns: the icon-and-text group is centered in column i; with bodyWidth 420,
                // group width 120 and i 1 the icon starts 10 + 140 = 150 px from the body's left.
                hotLeft = hotLeft + 0 + (bodyWidth / 3 - txtIconWidth) / 2 + (bodyWidth * i / 3);
                hotTop = topMargin + (bodyHeight - emojiRealSize) / 2;
                hotRight = hotLeft + emojiRealSize;
                hotBottom = hotTop + emojiRealSize;
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new Rect((int) hotLeft, (int) hotTop, (int) hotRight, (int) hotBottom), bodyPaint);
            }

            float drawX = 0f;
            float drawY = 0f;

            if (lowerPosition) {
                // With centered text this puts the label's left edge half a gap to the right of
                // the icon.
                drawX = hotRight + (textLength + iconSize * 8 / 28) / 2;

                // Subtracting the mean of the metrics' top and bottom puts the glyph box's middle
                // on the cell's middle.
                drawY = topMargin + (bodyHeight / 2) - (fontMetrics.top + fontMetrics.bottom) / 2;
            } else {
                float bodyLeft = getLeftX();
                updateArrowFlag();
                // Rows: every label starts 3.5 icon sizes from the body's left edge, after the
                // icon column.
                float labelOffset = 0 + 0 + (iconSize * 3.5f);
                drawX = bodyLeft + labelOffset + textPaintLarge.measureText(curLabel) / 2;

                drawY = topMargin + (bodyHeight * i / 3) + (bodyHeight / 6) - (fontMetrics.top + fontMetrics.bottom) / 2;
            }


            //IMPORTANT：绘制文本
            canvas.drawText(curLabel, drawX, drawY, textPaintLarge);
        }
    }

    /**
     * Loads the emoji bitmap, from the expression folder on disk when frequency is 1 and from the
     * app assets otherwise, and scales it so its width equals size; it returns null when decoding
     * fails or the asset cannot be opened.
     */
    private Bitmap loadEmojiBitmap(float size) {
        String emoPath = "expression/emoji/" + emojiItem.pinyin;
        if (emojiItem.frequency == 1) {
            emoPath = ExpressionInputController.getExpFolder() + emojiItem.pinyin;
        }

        Bitmap emoji = null;
        Bitmap orgBitmap = null;
        try {
            if (emojiItem.frequency == 1) {
                orgBitmap = BitmapFactory.decodeFile(emoPath);
            } else {
                orgBitmap = BitmapFactory.decodeStream(context.getAssets().open(emoPath));
            }

            if (orgBitmap != null) {
                // Scale is the target width over the source width; a 72 px source drawn at 55.5 px
                // uses about 0.77.
                float scale = size / orgBitmap.getWidth();
                emoji = ExpImageCache.scaleBitmap(orgBitmap, scale);
            }

            // The source is recycled only when scaling produced a separate bitmap, so the returned
            // one is never recycled here.
            if (orgBitmap != null && orgBitmap != emoji) {
                orgBitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return emoji;
    }

    /**
     * Sets arrowOffset to 0 when the anchor's center lies within half a body width of either edge
     * of anchorView and leaves it otherwise; the return value is always 0, and callers ignore it.
     */
    private int updateArrowFlag() {
        int parentWidth = anchorView.getWidth();
        float left = 0 - 0;
        if (anchorRect.x + anchorRect.width / 2 - left < bodyWidth / 2) {
            arrowOffset = 0;
        } else if (anchorRect.x + anchorRect.width / 2 + bodyWidth / 2 + left > parentWidth) {
            arrowOffset = 0;
        }
        return 0;
    }

    /**
     * Returns the body's left x in popup coordinates, recomputed on every call from the anchor,
     * layout flags and keyboard adjustment. draw, the path builders and updateSelection all call
     * it, so body, highlight and hit areas share one placement.
     */
    private float getLeftX() {
        int parentWidth = 0;

        boolean isPortrait = false;
        float aLeft = 0f;
        if (lowerPosition) {
            parentWidth = skinRoot.getViewManager().getRootView().getWidth();
            float cxOnScreen = windowLocation[0] + anchorRect.x + anchorRect.width / 2;
            if (rtlLayout) {
                float leftMax;
                // Near the left edge the body is first placed so the anchor sits centered on the
                // first column (cx - bodyWidth / 6), else so the arrow clears the left corner,
                // else at leftMax; with cx 150, bodyWidth 420 and leftMax 12 it lands at 80, so
                // column 0 spans 80 to 220.
                if (cxOnScreen < (insetRight + bodyWidth / 2)) {
                    leftMax = insetRight + padding;
                    float bodyLeftEdge = cxOnScreen - bodyWidth / 3 / 2;
                    float arrowLeftEdge = cxOnScreen - arrowWidth / 2 - cornerRadiusX;
                    if (bodyLeftEdge >= leftMax) {
                        aLeft = bodyLeftEdge;
                    } else if (arrowLeftEdge >= leftMax) {
                        aLeft = arrowLeftEdge;
                    } else {
                        aLeft = leftMax;
                    }
                } else if (bodyWidth / 2 + cxOnScreen > parentWidth + insetRight) {
                    leftMax = parentWidth + insetRight - bodyWidth - padding;
                    // Near the right edge the anchor is centered on the last column instead, with
                    // the same two fallbacks, limited by the right-hand leftMax.
                    float bodyRightEdge = cxOnScreen - (bodyWidth - bodyWidth / 3 / 2);
                    float arrowRightEdge = cxOnScreen - (bodyWidth - arrowWidth / 2 - cornerRadiusX);
                    if (bodyRightEdge <= leftMax) {
                        aLeft = bodyRightEdge;
                    } else if (arrowRightEdge <= leftMax) {
                        aLeft = arrowRightEdge;
                    } else {
                        aLeft = leftMax;
                    }
                } else {
                    // Away from the edges the body is centered on the anchor.
                    aLeft = windowLocation[0] + anchorRect.x + (anchorRect.width - bodyWidth) / 2;
                }
            } else {
                if (!landscapeFlag) {
                    parentWidth = screenWidth;
                }
                if (cxOnScreen < bodyWidth / 2) {
                    float leftMax;
                    if (landscapeFlag) {
                        leftMax = padding + 0;
                    } else {
                        leftMax = SettingsManager.getInstance().getAdjustLeft() + padding;
                    }
                    float bodyLeftEdge = cxOnScreen - bodyWidth / 3 / 2;
                    float arrowLeftEdge = cxOnScreen - arrowWidth / 2 - cornerRadiusX;
                    if (bodyLeftEdge >= leftMax) {
                        aLeft = bodyLeftEdge;
                    } else if (arrowLeftEdge >= leftMax) {
                        aLeft = arrowLeftEdge;
                    } else {
                        aLeft = leftMax;
                    }
                } else if (bodyWidth / 2 + cxOnScreen > parentWidth) {
                    float leftMax;
                    if (landscapeFlag) {
                        leftMax = (parentWidth - bodyWidth - padding) + 0;
                    } else {
                        leftMax = SettingsManager.getInstance().getAdjustLeft() + (parentWidth - bodyWidth - padding);
                    }
                    float bodyRightEdge = cxOnScreen - (bodyWidth - bodyWidth / 3 / 2);
                    float arrowRightEdge = cxOnScreen - (bodyWidth - arrowWidth / 2 - cornerRadiusX);
                    if (bodyRightEdge <= leftMax) {
                        aLeft = bodyRightEdge;
                    } else if (arrowRightEdge <= leftMax) {
                        aLeft = arrowRightEdge;
                    } else {
                        aLeft = leftMax;
                    }
                } else {
                    aLeft = windowLocation[0] + anchorRect.x + (anchorRect.width - bodyWidth) / 2;
                }
            }
        } else {
            // Row layout: the edge test uses anchorRect alone, without the window x, against
            // anchorView's width.
            parentWidth = anchorView.getWidth();
            isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            if (anchorRect.x + anchorRect.width / 2 < bodyWidth / 2) {
                // Clamp origin: the window x for a floating keyboard, the keyboard's left
                // adjustment in portrait, 0 otherwise.
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    aLeft = windowLocation[0] + padding;
                } else if (isPortrait) {
                    aLeft = SettingsManager.getInstance().getAdjustLeft() + padding;
                } else {
                    aLeft = 0 + padding;
                }
            } else if (anchorRect.x + anchorRect.width / 2 + bodyWidth / 2 > parentWidth) {
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    aLeft = windowLocation[0] + parentWidth - bodyWidth - padding;
                } else if (isPortrait) {
                    aLeft = SettingsManager.getInstance().getAdjustLeft() + (parentWidth - bodyWidth - padding);
                } else {
                    aLeft = 0 + (parentWidth - bodyWidth - padding);
                }
            } else {
                // Away from the edges the body is centered on the anchor, as in the column layout.
                aLeft = windowLocation[0] + anchorRect.x + (anchorRect.width - bodyWidth) / 2;
            }
        }

        return aLeft;
    }

    /**
     * Opens the window, or moves it if it is already open, using the state left by
     * showWithDirection; it does nothing when no anchor has been set.
     */
    public final void showPopup() {
        if (anchorView != null) {
            new Point((int) anchorRect.x, (int) anchorRect.y);
            if (popupWindow == null || contentView == null || anchorView == null) {
                return;
            }

            visibleFlag = true;
            contentView.setHandler(this);

            if (callback != null) {
                callback.onConfirm();
            }

            // The skin scale value is kept in statusOffset and subtracted from the row-layout y
            // here and in onDrag mode 2.
            statusOffset = SkinManager.getInstance().getSkinScale();

            int posY = 0;
            if (lowerPosition) {
                if (rtlLayout || !landscapeFlag) {
                    // Columns: the body's bottom lands 1 px below the anchor's top, since posY +
                    // topMargin + bodyHeight = anchor top + 1, so the arrow reaches over the
                    // anchor.
                    posY = (int) (windowLocation[1] + anchorRect.y - (bodyHeight + topMargin) + 1);
                } else {
                    // In landscape without a floating keyboard the anchor's window y is ignored.
                    posY = (int) (0 + anchorRect.y - (bodyHeight + topMargin) + 1);
                }
            } else {
                // Rows: with window y 500, anchor y 20, totalHeight 321, arrowHeight 13 and
                // statusOffset 1, posY = 500 + 20 - 321 + 13 - 1 = 211.
                posY = (int) (windowLocation[1] + anchorRect.y - totalHeight + arrowHeight - statusOffset);
            }

            int[] screenLoc = new int[2];
            skinRoot.getViewManager().getDecorView().getLocationOnScreen(screenLoc);
            // Stored for onDrag mode 2, which needs the decor view's screen top.
            screenTop = screenLoc[1];

            // An open window, or an anchor whose window token is missing or dead, goes through
            // update instead of showAtLocation.
            if (popupWindow.isShowing() || anchorView.getWindowToken() == null || !anchorView.getWindowToken().isBinderAlive()) {
                popupWindow.update(0, posY, screenWidth, getHeight());
            } else {
                //显示PopupWindow
                popupWindow.setWidth(screenWidth);
                popupWindow.setHeight(getHeight());
                // The window spans the whole screen width with x 0, so the x values from getLeftX
                // and arrowCenterX are used as given.
                popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, 0, posY);
            }
        }
    }

    /**
     * Builds the body-plus-arrow outline grown by gap pixels on every side, with a triangle drawn
     * from its tip; draw uses it for the two frame layers.
     */
    private Path buildArrowPath(int gap) {
        Path path = new Path();

        float left = getLeftX();
        updateArrowFlag();

        float top = 0 + 0 + topMargin - gap;
        float right = getLeftX() + 0 + bodyWidth;
        updateArrowFlag();

        float bottom = 0 + 0 + bodyHeight + topMargin + gap;
        path.addRoundRect(
                new RectF(left + 0 - gap, top, right + 0 + gap, bottom),
                new float[]{cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY,
                        cornerRadiusX, cornerRadiusY},
                Path.Direction.CCW
        );
        float arrowXOnScreen = arrowCenterX;
        updateArrowFlag();
        path.moveTo(arrowXOnScreen + 0, 0 + 0 + bodyHeight + arrowHeight + topMargin + gap);
        float centerX = arrowCenterX;
        updateArrowFlag();
        path.lineTo((centerX + 0) - (arrowWidth / 2) - gap, 0 + 0 + bodyHeight + topMargin + gap);
        float centerX2 = arrowCenterX;
        updateArrowFlag();
        path.lineTo((centerX2 + 0) + (arrowWidth / 2) + gap, 0 + 0 + bodyHeight + topMargin + gap);

        return path;
    }

    /**
     * Rescales every size from its base value; showWithDirection later recomputes bodyWidth,
     * bodyHeight and totalHeight, so those values set here last only until the next show.
     */
    public final void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;

        densityScale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);

        cornerSmall = (int) (10 * scaleX);
        // This local shadows the field, so the fonts follow min(sx, sy) rather than the
        // skin-controller scale; sx 1.5 and sy 1.2 give 38 and 36.
        float densityScale = scaleX > scaleY ? scaleY : scaleX;
        largeFontSize = (int) (32 * densityScale);
        smallFontSize = (int) (30 * densityScale);
        iconSize = (int) (28 * sx);
        arrowHeight = (int) (13 * sy);
        arrowWidth = (int) (60 * sx);
        gapSmall = (int) (10 * sy);
        // Uses the layout of the previous showing, since lowerPosition changes only in
        // showWithDirection.
        bodyWidth = (int) (lowerPosition ? 420 * sx : 200 * sx);
        bodyHeight = (int) (lowerPosition ? 80 * sy : 300 * sy);
        padding = (int) (12 * sx);
        cornerRadiusX = 8 * sx;
        cornerRadiusY = 8 * sy;

        textPaintLarge.setTextSize(largeFontSize);
        if (styleHolder != null && styleHolder.getBackgroundImage() != null) {
            // Background geometry scaled by sy; a height of 6 and y of 2 at sy 1.5 add 12 px to
            // totalHeight.
            offsetY = (int) ((styleHolder.getBackgroundImage().getHeight() + styleHolder.getBackgroundImage().getY()) * sy);
            totalHeight = bodyHeight + arrowHeight + offsetY;
        } else {
            totalHeight = bodyHeight + arrowHeight;
        }

        Context mCtx = QQPYInputMethodApplication.getContext();
        // The screen width is refreshed only in landscape; in portrait it keeps the value from
        // attach.
        if (mCtx != null
                && mCtx.getResources() != null
                && mCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            screenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
            if (contentView != null) {
                contentView.requestLayout();
            }
        }
    }

    /**
     * Draws two lines splitting the body into thirds, vertical for columns and horizontal for
     * rows, in a fixed gray run through the night-mode filter.
     */
    private void drawDividers(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffced7e1);
        paint.setStrokeWidth(1);
        paint.setColorFilter(NightMode.getColorFilter());
        for (int i = 1; i < 3; i++) {
            if (lowerPosition) {
                float startX = getLeftX();
                updateArrowFlag();
                startX = startX + 0 + (bodyWidth * i / 3);
                float startY = 0 + 0 + topMargin;

                float stopX = getLeftX();
                updateArrowFlag();
                stopX = stopX + 0 + (bodyWidth * i / 3);
                float stopY = 0 + 0 + bodyHeight + topMargin;
                canvas.drawLine(startX, startY, stopX, stopY, paint);
            } else {
                float startX = getLeftX();
                updateArrowFlag();
                startX = startX + 0;
                float startY = 0 + 0 + (bodyHeight * i / 3) + topMargin;

                float stopX = getLeftX();
                updateArrowFlag();
                stopX = stopX + 0 + bodyWidth;
                float stopY = 0 + 0 + (bodyHeight * i / 3) + topMargin;
                canvas.drawLine(startX, startY, stopX, stopY, paint);
            }

        }
    }

    /**
     * Maps a point already in popup coordinates to a cell index (0 to 2) or -1. Columns divide x
     * by bodyWidth / 3, rows divide y; mode 2 widens the row test to any y, and mode 3 accepts
     * only y up to arrowHeight.
     */
    private void updateSelection(Point pos, int mode) {
        final int[] loc = windowLocation;
        final float top = anchorRect.y;
        final int height = totalHeight;
        final float bottom = anchorRect.height;
        final int yy = arrowHeight;
        final int xx = (int) getLeftX();

        if (lowerPosition) {
            int yyy = topMargin;
            int xxx = (int) getLeftX();
            if (mode == 2) {
                if (pos.x < xxx || pos.x > xxx + bodyWidth) {
                    selectedIndex = -1;
                } else if (pos.y < yyy || pos.y > yyy + bodyHeight + arrowHeight) {
                    selectedIndex = -1;
                } else {
                    // With bodyWidth 420 and the point 300 px right of the body's left, 300 / 140
                    // = 2.14 gives cell 2; the exact right edge gives 3, which the check turns
                    // into -1.
                    int gridIndex = (int) ((pos.x - xxx) / (float) (bodyWidth / 3));
                    selectedIndex = gridIndex <= 2 ? gridIndex : -1;
                }
            } else if (pos.x < xxx || pos.x > xxx + bodyWidth) {
                selectedIndex = -1;
            } else {
                if (mode == 3) {
                    // Mode 3 applies only an upper bound of arrowHeight on y; the x range has
                    // already been checked.
                    if (pos.y > arrowHeight) {
                        selectedIndex = -1;
                        return;
                    }
                } else if (pos.y < yyy || pos.y > yyy + bodyHeight + arrowHeight) {
                    selectedIndex = -1;
                    return;
                }

                int gridIndex = (int) ((pos.x - xxx) / (float) (bodyWidth / 3));
                selectedIndex = gridIndex <= 2 ? gridIndex : -1;
            }
        } else if (mode == 2 || (pos.y >= topMargin && pos.y <= topMargin + bodyHeight)) {
            if (pos.x < xx) {
                selectedIndex = -1;
            } else if (pos.x > xx + bodyWidth) {
                selectedIndex = -1;
            } else {
                // Rows with bodyHeight 300 and topMargin 8: y 158 gives 150 / 100 = 1.5, cell 1.
                // In mode 2 a y just above the body truncates to 0, and one farther above gives a
                // negative index, which onRelease and reset do not commit.
                int gridIndex = (int) ((pos.y - topMargin) / (float) (bodyHeight / 3));
                selectedIndex = gridIndex <= 2 ? gridIndex : -1;
            }
        } else {
            selectedIndex = -1;
        }
    }

    /**
     * The selection is cleared before dismiss, so a later release or reset commits nothing.
     * dismiss() leads to onDismiss and then callback.onBalloonDismissed.
     */
    @Override
    public final void onOtherAction() {
        selectedIndex = -1;
        hoverIndex = -1;

        //停止Home键监听
        if (homeKeyReceiver != null) {
            if (homeKeyReceiver.isWatching()) {
                homeKeyReceiver.stopWatch();
            }
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public final int getHeight() {
        // Columns use bodyHeight plus the anchor height; rows use totalHeight + 2 * topMargin +
        // the anchor height, e.g. 321 + 16 + 100 = 437.
        return lowerPosition ? (int) (bodyHeight + anchorRect.height) : (int) (totalHeight + topMargin * 2 + anchorRect.height);
    }

    public final boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void reset() {
        // Commits only while the window is open and a cell is selected; the window is closed only
        // inside the callback branch, so with no callback the count is stored but the window stays
        // open.
        if (isShowing() && emojiItem != null && selectedIndex >= 0 && selectedIndex < multipliers.length) {
            emojiItem.flags = multipliers[selectedIndex];
            if (callback != null) {
                callback.onCountChanged(emojiItem, emojiItem.flags);

                //隐藏Popup窗口
                onOtherAction();
            }
        }
    }

    //初始化布局参数(是否横屏、是否全屏等)
    private void loadSkinInsets() {
        // Floating-keyboard state and candidate offsets are re-read on every attach and
        // showWithDirection.
        rtlLayout = FloatingKeyboardController.isFloatingEnabled();
        if (rtlLayout && skinRoot != null && skinRoot.getCandidateDisplay() != null) {
            insetRight = skinRoot.getCandidateDisplay().getOffset().x;
            insetLeft = skinRoot.getCandidateDisplay().getOffset().y;
        }

        // Orientation comes from the application context rather than the context given to attach.
        if (QQPYInputMethodApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //屏幕方向（横屏还是竖屏）
            landscapeFlag = true;
            if (skinRoot.getRenderContext() != null && skinRoot.getRenderContext().getHost() != null) {
                fullscreenFlag = skinRoot.getRenderContext().getHost().onEvaluateFullscreenMode();
            } else {
                fullscreenFlag = false;
            }
        } else {
            landscapeFlag = false;
            fullscreenFlag = false;
        }
    }

    @Override
    public final void onDismiss() {
        // Runs after every dismissal, whatever its cause, so the watcher is stopped even when the
        // window closed on an outside touch.
        if (homeKeyReceiver != null && homeKeyReceiver.isWatching()) {
            homeKeyReceiver.stopWatch();
        }
        if (callback != null) {
            callback.onBalloonDismissed();
        }
    }

    /**
     * Returns the layout chosen by the last showWithDirection call.
     */
    public final boolean isLower() {
        return lowerPosition;
    }

    /**
     * Set from the skin scale in showPopup; stays 0 until the first showPopup.
     */
    private float statusOffset;

}
