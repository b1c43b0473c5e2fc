/*
 * A floating phrase board for the input method in game editors, built from the inflated board
 * layout and shown in a PopupWindow at the static locationX/locationY. Three pickers cascade: the
 * bottom list picks a category, the center list shows that category's phrases (the last choice per
 * category is kept in selectionMap), and the wheel lists the chosen phrase's child texts. Clicking
 * the centered phrase commits the wheel's text and may fire an editor action. Attach, detach and
 * visibility callbacks reshape the input method window and show or hide the popup. Position is
 * loaded per orientation from settings, clamped to the screen, and saved after a drag.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.data.MenuNode;
import com.tencent.qqpinyin.event.CheckedEvent;
import com.tencent.qqpinyin.event.GameMobaSwitchEvent;
import com.tencent.qqpinyin.event.KeyboardViewChangeEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.AutoLocateHorizontalView;
import com.tencent.qqpinyin.skinstore.widge.GradientTextView;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.skinstore.widge.wheel.WheelPicker;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.widget.GameLayoutContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏竞技视图
 */

public class GameBoardView extends RelativeLayout implements GameLayoutContainer.OnGameBoardMoveListener {

    /**
     * Cleared by commitPosition and updatePosition; nothing in this class sets it back to true.
     */
    public static boolean positionAuto = true;

    /**
     * Static but assigned through the constructor, so it holds the list from the most recently
     * built instance.
     */
    private static List<MenuNode> gameClasses;
    /**
     * Defaults for a 720-pixel short screen side; readScreenSize rescales all three, and hideTip
     * can shrink boardHeight. Static so the static getters report the latest values.
     */
    private static int boardHeight = 380, boardWidth = 660, tipHeight = 68;
    private GameLayoutContainer rootContainer;
    private AutoLocateHorizontalView bottomList, centerList;
    /**
     * Top-left corner of the popup, shared by every instance and read by getCenterX/getCenterY and
     * the static location getters.
     */
    private static int locationX, locationY;
    private WheelPicker wheelPicker;
    private View boardView = null;
    private PopupWindow popup;
    private boolean animated = true;
    /**
     * Text most recently committed from the wheel; empty means nothing is blocked, otherwise
     * clicking the same item again is ignored until the wheel scrolls or the board is reshown.
     */
    private String selectedWheelItem = "";
    protected SkinComponents skinHost;
    private PopupWindow.OnDismissListener onDismissListener = null;
    private SharePopup helper;
    private Context context;
    private int screenWidth;
    private int screenHeight;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; show() only proceeds once
     * windowVisibility is VISIBLE.
     */
    private boolean attached = false;
    private int windowVisibility = INVISIBLE;

    private ImageView sendItemView;
    private ImageView tipTopView;
    private BubbleTextView tipBottomView;

    /**
     * Category name to last chosen phrase name. Static, so choices persist across board instances.
     */
    private final static Map<String, String> selectionMap = new HashMap<>();

    public GameBoardView(Context context, List<MenuNode> gameClasses, SkinComponents skinHost) {
        super(context);
        this.gameClasses = gameClasses;
        this.skinHost = skinHost;
        this.context = context;
        // Provisional screen size (display height minus navigation bar); onMeasure and
        // updatePosition overwrite these before clamping is used.
        screenWidth = skinHost.getInputController().getDisplayWidth();
        screenHeight = skinHost.getInputController().getDisplayHeight() - UiUtils.getNavigationBarHeightIfAny(this.context);
        // Board sizes are computed before the views are built and before any popup takes
        // boardWidth.
        readScreenSize();
        initView();
    }

    /**
     * Acts only when the flag changes. The popup is created lazily so the style can be applied,
     * and a popup already on screen is updated so the new style takes effect.
     */
    public void setHasAnimation(boolean hasAnimation) {
        if (this.animated != hasAnimation) {
            if (popup == null) {
                createPopup();
            }
            this.animated = hasAnimation;
            applyAnimationStyle();
            if (popup.isShowing()) {
                popup.update();
            }
        }
    }

    /**
     * The board fills a new FrameLayout using params from getLayoutP, which also loads the saved
     * position; the board itself is returned, not the frame.
     */
    public static View createView(Context context, List<MenuNode> gameClasses, SkinComponents skinHost) {
        FrameLayout root = new FrameLayout(context);
        GameBoardView view = new GameBoardView(context, gameClasses, skinHost);
        root.addView(view, view.getLayoutP());
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The spec sizes become the bounds that clampX and clampY use.
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        screenHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void show() {
        // Clearing the last sent item lets the same phrase be sent again after the board
        // reappears.
        selectedWheelItem = "";
        // A popup can only be shown against a window token, so nothing happens until the window is
        // visible and attached.
        if (windowVisibility == VISIBLE && getWindowToken() != null) {
            if (popup == null) {
                createPopup();
                popup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, locationX, locationY);
            } else if (popup.isShowing()) {
                popup.update(locationX, locationY);
                updateTipIcon();
            } else {
                popup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, locationX, locationY);
                updateTipIcon();
            }
        }
    }

    /**
     * 根据当前是moba还是手游修改上方贴片图
     */
    private void updateTipIcon() {
        // Same drawable choice as in initViews, rerun when the board is reshown or the editor kind
        // switches.
        if (SettingsManager.getInstance().isGameTopTip() && tipTopView != null) {
            int resId = ExpressionInputController.isGameEditor() ? R.drawable.icon_game_tip_top : R.drawable.icon_game_tip_top_1;
            Drawable tip = tipTopView.getContext().getResources().getDrawable(resId);
            tipTopView.setImageDrawable(tip);
        }
    }

    private void createPopup() {
        // The popup is transparent, never takes focus and does not need the input method, so the
        // edited field keeps focus. Width is fixed to boardWidth while height wraps the content.
        popup = new PopupWindow(getContext());
        View view = boardView;
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(boardWidth);
        popup.setContentView(view);
        applyAnimationStyle();
        // The share helper exists only after the first popup is created; before that the logo
        // click returns early.
        helper = new SharePopup(getContext(), skinHost);
    }

    /**
     * Style 0 turns the popup's window animation off.
     */
    private void applyAnimationStyle() {
        if (animated) {
            popup.setAnimationStyle(R.style.popwin_anim_style);
        } else {
            popup.setAnimationStyle(0);
        }
    }


    /**
     * Keeps the board's left edge inside screenWidth. Example: screenWidth 1080, boardWidth 990, x
     * 200 gives 200+990 > 1080, so 90 is returned. If the board is wider than the screen, the
     * result is negative.
     */
    public int clampX(int x) {
        int width = screenWidth;
        if (x < 0)
            return 0;
        else if (x + boardWidth > width)
            return width - boardWidth;
        else
            return x;
    }

    /**
     * Same rule as clampX on the vertical axis, using boardHeight and screenHeight.
     */
    public int clampY(int y) {
        int height = screenHeight;
        if (y < 0)
            return 0;
        else if (y + boardHeight > height)
            return height - boardHeight;
        else
            return y;
    }

    public static int getCenterX() {
        return locationX + boardWidth / 2;
    }

    public static int getCenterY() {
        return locationY + boardHeight / 2;
    }

    /**
     * Moves the visible popup by an offset from the committed location without clamping or storing
     * it; -1 keeps the current size. Requires the popup to exist.
     */
    public void dragPopup(int x, int y) {
        popup.update(locationX + x, locationY + y, -1, -1);
    }

    /**
     * Adds the drag delta and clamps. Calling it with (0, 0) just re-clamps the stored position
     * after a size change.
     */
    public void commitPosition(int dx, int dy) {
        locationX = clampX(locationX + dx);
        locationY = clampY(locationY + dy);
        positionAuto = false;
    }

    private void readScreenSize() {
        // Everything scales from the shorter screen side. Example: 1080x2340 gives scale 1.5,
        // height 570, width 990, tip 102, and height 672 when the bottom tip is enabled.
        int[] arr = ScreenAspectChecker.getScreenSize(getContext(), false);
        int minSize = Math.min(arr[0], arr[1]);
        float scale = minSize / 720.0f;
        boardHeight = (int) (380 * scale);
        boardWidth = (int) (660 * scale);
        if (FoldDeviceDetector.isFoldDevice()) {
            if (DisplayModeHelper.isLandscapeFlag()) {
                // On foldable devices in landscape mode the board takes half the scaled width,
                // e.g. 990 becomes 495.
                boardWidth = (int) (boardWidth / 2.0f);
            }
        }
        tipHeight = (int) (68 * scale);
        if (SettingsManager.getInstance().isGameBottomTip()) {
            boardHeight += tipHeight;
        }
    }

    private void initView() {
        boardView = inflate(getContext(), R.layout.activity_game_board, null);
        // Drags on the root container come back through onGameBoardMoveEvent.
        rootContainer = (GameLayoutContainer) boardView.findViewById(R.id.ll_rootview);
        rootContainer.setListener(this);
        initViews(boardView);
    }
    /**
     * Held in a field so the share dismiss listener can reattach it to the logo.
     */
    private OnClickListener onBoardClickListener;
    private void bindClickListeners(View view) {
        view.findViewById(R.id.iv_switchkb).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the popup animated only while the floating keyboard is active, then posts
                // the event that switches back to the regular keyboard view.
                setHasAnimation(FloatingKeyboardController.isFloatingActive());
                EventBus.getDefault().post(new KeyboardViewChangeEvent());
                SettingsManager.getInstance().setGameBoardSwitched(true);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b563");
            }
        });
        final ImageView logoView = (ImageView) view.findViewById(R.id.iv_logo);
        // SharePopup receives this listener with the logo view. On dismiss it resets the logo icon
        // and, 500 ms later, points the logo's clicks back at the share listener.
        onDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                logoView.setImageResource(R.drawable.ic_game_share);
                logoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logoView.setOnClickListener(onBoardClickListener);
                    }
                }, 500);
            }
        };

        //分享面板
        onBoardClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper == null) {
                    return;
                }
                // The bottom tip is dropped before the share panel opens.
                hideTip();
                helper.show(GameBoardView.this, logoView, locationX, locationY, onDismissListener);
            }
        };
        logoView.setOnClickListener(onBoardClickListener);
    }

    /**
     * 隐藏贴片
     */
    private void hideTip() {
        // The height is reduced only while the setting is on, and the setting is then cleared, so
        // repeated calls subtract tipHeight only once.
        tipBottomView.setVisibility(GONE);
        if (SettingsManager.getInstance().isGameBottomTip()) {
            boardHeight = boardHeight - tipHeight;
            // boardHeight事实上已经改变了，可是绑定时window大小为wrap_content, 实际仍为原值
            SettingsManager.getInstance().hideGameBottomTip();
        }
    }

    private void initViews(View view) {
        // Click listeners are bound first so the share and switch buttons work regardless of tip
        // state.
        bindClickListeners(view);
        List<MenuNode> list = gameClasses;
        tipTopView = view.findViewById(R.id.iv_tip_top);
        if (SettingsManager.getInstance().isGameTopTip()) { // 显示提示
            int resId = ExpressionInputController.isGameEditor() ? R.drawable.icon_game_tip_top : R.drawable.icon_game_tip_top_1;
            Drawable tip = view.getContext().getResources().getDrawable(resId);
            tipTopView.setImageDrawable(tip);
            tipTopView.setVisibility(VISIBLE);
        }
        tipBottomView = view.findViewById(R.id.tv_tip_bottom);
        if (SettingsManager.getInstance().isGameBottomTip()) {
            tipBottomView.setVisibility(VISIBLE);
        }
        // Consumes every touch while the right compound drawable exists. On ACTION_UP a tap over
        // that drawable closes the tip. Example: width 600, right padding 20, icon 40 gives any x
        // above 540.
        tipBottomView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawableRight = tipBottomView.getCompoundDrawables()[2];
                if (drawableRight == null) return false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    UiUtils.isPointInView(v, event.getX(), event.getY());
                    if (event.getX() > tipBottomView.getWidth() - tipBottomView.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                        // kb up event is in range for a close button.
                        hideTip();
                    }
                }
                return true;
            }
        });
        bottomList = view.findViewById(R.id.ahv_game_bottom_list);
        centerList = view.findViewById(R.id.ahv_game_center_list);
        wheelPicker = view.findViewById(R.id.v_top_wheel_picker);
        wheelPicker.init();
        sendItemView =  view.findViewById(R.id.v_game_send_item);
        // One-time guide animation on the send slot; the first send in the center list stops it
        // and clears the setting.
        if (SettingsManager.getInstance().isGameClickTip()) {
            sendItemView.setImageResource(R.drawable.ic_gameboard_guide);
            AnimationDrawable guide =  (AnimationDrawable) sendItemView.getDrawable();
            guide.start();
        }

        // The center list and its adapter must exist before the bottom list can report a
        // selection, since that callback fills them.
        initCenterList();

        // Starts on the category equal to a MenuNode named "嘲讽", or index 2 when no such node is
        // found.
        int position = list.indexOf(new MenuNode("", "嘲讽"));
        position = position == -1 ? 2 : position;
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomList.setLayoutManager(linearLayoutManager1);
        bottomList.setInitPos(position);
        bottomAdapter = new BottomListAdapter(getContext());
        bottomList.setAdapter(bottomAdapter);
        bottomList.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int index, boolean isCentered) {
                if (isCentered)
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b571");
                MenuNode node = bottomAdapter.getItem(index);
                if (node != null) {
                    selectedCategory = node.getName();
                    String lastSelection = selectionMap.get(selectedCategory);
                    int selectedIndex = -1;
                    if (!TextUtils.isEmpty(lastSelection)) {
                        MenuNode tmp = new MenuNode("", lastSelection);
                        selectedIndex = node.getChildren().indexOf(tmp);
                    }
                    centerList.setNewPosition(selectedIndex);
                    centerAdapter.setData(node.getChildren());
                }
            }

            @Override
            public void onSelectedItemClick(int index) {

            }
        });
        // Data is set after the listener is in place; the move to the initial category is delayed
        // 300 ms.
        bottomAdapter.setData(list);
        final int finalPosition = position;
        bottomList.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomList.moveToPosition(finalPosition);
            }
        }, 300);

    }

    private BottomListAdapter bottomAdapter;
    private CenterListAdapter centerAdapter;
    /**
     * Current bottom category name and the key into selectionMap; null until the bottom list first
     * reports a selection, so earlier center choices are stored under a null key.
     */
    private String selectedCategory;

    private void initCenterList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        centerList.setLayoutManager(linearLayoutManager);
        // The center list starts at index 3, and its adapter gets the send slot view as its decor
        // view.
        centerList.setInitPos(3);
        centerAdapter = new CenterListAdapter(getContext());
        centerAdapter.setDecorView(sendItemView);
        centerList.setAdapter(centerAdapter);
        centerList.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int index, boolean isCentered) {
                if (isCentered)
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b572");
                MenuNode node = centerAdapter.getItem(index);
                if (node != null) {
                    selectionMap.put(selectedCategory, node.getName());
                    List<String> ls = new ArrayList<>();
                    List<MenuNode> children = node.getChildren();
                    if (CollectionUtils.isNotEmpty(children)) {
                        for (MenuNode languageItem : children) {
                            ls.add(languageItem.getName());
                        }
                    }
                    wheelPicker.setData(ls);
                    selectedWheelItem = "";
                }
            }

            @Override
            public void onSelectedItemClick(final int index) {            // 该回调方法用于触发发送事件
                final String curSelected = wheelPicker.getSelectedItemData();
                final int selectedIndex = wheelPicker.getCurrentItemPosition() + 1;
                // A second click on an item just sent is ignored until the wheel moves.
                if (!TextUtils.isEmpty(selectedWheelItem) && curSelected.equals(selectedWheelItem)) {
                    return;
                }
                if (SettingsManager.getInstance().isGameClickTip()) {
                    SettingsManager.getInstance().hideGameClickTip();
                    Drawable d = sendItemView.getDrawable();
                    if (d != null && d instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) sendItemView.getDrawable();
                        if (animation != null)
                            animation.stop();
                    }

                    sendItemView.setImageDrawable(new ColorDrawable(0));
                }
                logCategoryPingback();
                // Commit happens before the editor action in performSendAction so the text is
                // already in the field when it is sent.
                skinHost.getInputController().commitText(curSelected, 1);
                selectedWheelItem = curSelected;
                performSendAction();
                wheelPicker.setSelectedItemPosition(selectedIndex);
            }
        });
        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int index) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b573");
                selectedWheelItem = "";
            }

            @Override
            public void onWheelSelected(int index) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                if (state == 1) {           // 滚动状态为1时发送显示提示的事件
                    sendShowEvent();
                }
            }
        });

    }

    /**
     * Maps each known category name to its log code; other categories log nothing.
     */
    private void logCategoryPingback() {
        if ("敌方".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b574");
        } else if ("坦克".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b575");
        } else if ("法师".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b576");
        } else if ("辅助".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b577");
        } else if ("刺客".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b578");
        } else if ("射手".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b579");
        } else if ("嘲讽".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b564");
        } else if ("称赞".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b565");
        } else if ("战术".equals(selectedCategory)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b566");
        }
    }

    /**
     * Posts a checked CheckedEvent only while the top tip setting is on.
     */
    private void sendShowEvent() {
        if (!SettingsManager.getInstance().isGameTopTip()) return;
        CheckedEvent event = new CheckedEvent();
        event.setChecked(true);
        EventBus.getDefault().post(event);
    }

    private void performSendAction() {
        // With no editor info the package name is empty, so neither branch matches.
        String currentPackageName = (ExpressionInputController.getEditorInfo() != null) ? ExpressionInputController.getEditorInfo().packageName : "";
        // For this one package the input window is hidden first, and IME_ACTION_DONE is sent 50 ms
        // later if an input connection still exists.
        if (currentPackageName.equals("com.tencent.tmgp.sgame")) {
            // hide game board/floating keyboard
            skinHost.getInputController().getInputService().hideWindow();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (skinHost.getInputController().getInputConnection() != null) {
                        skinHost.getInputController().getInputConnection().performEditorAction(EditorInfo.IME_ACTION_DONE);
                    }
                }
            }, 50);
        } else if (ExpressionInputController.isWeixinEditor() || ExpressionInputController.isQqEditor()) {
            skinHost.getInputController().getInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Board state is adjusted before the superclass handles the change.
        handleConfigChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Popups are dismissed first. When the floating keyboard is not active, the calling thread
        // sleeps 500 ms before the input window's normal layout is restored.
        hidePopup();
        if (!FloatingKeyboardController.isFloatingActive()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            restoreWindowLayout();
        }
        super.onDetachedFromWindow();

        // Unregistered after detach so no GameMobaSwitchEvent reaches a detached view.
        EventBus.getDefault().unregister(this);
        attached = false;
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        // The window is reshaped and the saved position loaded before the superclass attach runs.
        applyWindowLayout();
        updatePosition();
        super.onAttachedToWindow();

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Stored before posting so the posted show() sees VISIBLE.
        windowVisibility = visibility;
        if (visibility == VISIBLE) {
            // Posted so the re-clamp and show run after the current layout pass, when a window
            // token exists.
            post(new Runnable() {
                @Override
                public void run() {
                    commitPosition(0, 0);
                    show();
                    //视窗恢复为不透明
                    skinHost.getAnimator().getInputView().setAlpha(1f);
                }
            });

            com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c1"});
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logUserInfo();
        } else {
            // Any non-visible state hides both the board and share popups.
            hidePopup();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public boolean getIsActive() {
        return attached;
    }

    /**
     * Delivered on the main thread. The tip image and wheel text color follow the editor kind:
     * white in game editors, black elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameMobaSwitchEvent(GameMobaSwitchEvent event) {
        updateTipIcon();
        if (wheelPicker != null) {
            int textColor = ExpressionInputController.isGameEditor() ? Color.WHITE : Color.BLACK;
            wheelPicker.setSelectedItemTextColor(textColor);
            wheelPicker.setItemTextColor(textColor);
        }
    }

    private void hidePopup() {
        hideHelperPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            // Restores animation after dismissing, so the next show animates even if the switch
            // button had turned it off.
            setHasAnimation(true);
        }
    }

    private void handleConfigChange(Configuration newConfig) {
        hideHelperPopup();

        // Only foldable devices recompute screen and board sizes here; others keep the sizes from
        // construction.
        if (FoldDeviceDetector.isFoldDevice()) {
            screenWidth = skinHost.getInputController().getDisplayWidth();
            screenHeight = skinHost.getInputController().getDisplayHeight() - UiUtils.getNavigationBarHeightIfAny(context);
            readScreenSize();
        }
        applyWindowLayout();
        updatePosition();

        // A popup on screen is dismissed, the input view refreshed, and the position re-clamped to
        // the new bounds.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            skinHost.getAnimator().getInputView().refresh();
            commitPosition(0, 0);
        }
    }

    private void applyWindowLayout() {
        // Stretches the input method window to full size at the origin and marks it not touchable;
        // the board itself is a separate popup window. The extract view is hidden.
        WindowManager.LayoutParams lp = skinHost.getInputController().getInputService().getWindow().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.x = 0;
        lp.y = 0;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        skinHost.getInputController().getInputService().getWindow().getWindow().setAttributes(lp);
        resizeWindow();
        DeprecatedViewHelper.setBackground(this, null);
        skinHost.getInputController().getInputService().setExtractViewShown(false);
    }

    /**
     * 因为进行了mainwindow的隐藏，故在关闭popwindow后需要尽量恢复主窗口的状态，避免切换干扰
     */

    private void restoreWindowLayout() {
        // Reverses applyWindowLayout: replays the service's configuration change, makes the window
        // touchable, shows the extract view only in fullscreen mode, and refreshes the fullscreen
        // layout.
        skinHost.getInputController().getInputService().onConfigurationChanged(skinHost.getInputController().getInputService().getResources().getConfiguration());

        WindowManager.LayoutParams lp = skinHost.getInputController().getInputService().getWindow().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.x = 0;
        lp.y = 0;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        skinHost.getInputController().getInputService().getWindow().getWindow().setAttributes(lp);
        if(skinHost.getInputController().getInputService().onEvaluateFullscreenMode()){
            skinHost.getInputController().getInputService().setExtractViewShown(true);
        }
        applyFullscreenMode();
    }

    private void saveLocation() {
        // Position is saved under landscape or portrait keys by the active context's orientation,
        // matching how updatePosition reads it back.
        if(AppContext.getActiveContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SettingsManager.getInstance().setOneHandLandX(locationX);
            SettingsManager.getInstance().setOneHandLandY(locationY);
        } else {
            SettingsManager.getInstance().setOneHandPortX(locationX);
            SettingsManager.getInstance().setOneHandPortY(locationY);
        }
        SettingsManager.getInstance().resetKeyboardState();
    }

    /**
     * Refreshes the screen size, reads the saved position for the current orientation, and clamps
     * it.
     */
    private void updatePosition() {
        screenWidth = skinHost.getInputController().getDisplayWidth();
        screenHeight = skinHost.getInputController().getDisplayHeight() - UiUtils.getNavigationBarHeightIfAny(context);
        SettingsManager.getInstance().getOneHandLandX();
        SettingsManager.getInstance().getOneHandLandY();

        int lastX, lastY;
        if(AppContext.getActiveContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lastX = getOneHandPortX();
            lastY = getOneHandPortY();
        } else {
            lastX = getOneHandLandX();
            lastY = getOneHandLandY();
        }

        locationX = clampX(lastX);
        locationY = clampY(lastY);
        positionAuto = false;
    }

    /**
     * Portrait width is the shorter screen side. A negative stored value means unset and centers
     * the board, e.g. (1080-990)/2 = 45.
     */
    private int getOneHandPortX() {
        int width = Math.min(screenHeight, screenWidth);
        int lastX = SettingsManager.getInstance().getOneHandPortX();
        if (lastX < 0) {
            return (width - boardWidth) / 2;
        }
        if (!FloatingKeyboardController.isFloatingActive()) {
            return lastX;
        } else {
            float ratio = SettingsManager.getInstance().getOneHandPortWidth();
            return lastX + (int) (width * ratio) / 2 - boardWidth / 2;
        }
    }

    private int getOneHandPortY() {
        // Portrait height is the longer side. The floating case centers on
        // ImeSkinController.portraitHeight scaled by the stored height ratio.
        int height = Math.max(screenHeight, screenWidth);
        int lastY = SettingsManager.getInstance().getOneHandPortY();
        if (lastY < 0) {
            return (height - boardHeight) / 2;
        }

        if (!FloatingKeyboardController.isFloatingActive()) {
            return lastY;
        } else {
            float ratio = SettingsManager.getInstance().getOneHandPortHeight();
            return lastY + (int) (ImeSkinController.portraitHeight * ratio) / 2 - boardHeight / 2;
        }
    }

    private int getOneHandLandX() {
        // Landscape width is the longer side; otherwise the same rules as getOneHandPortX.
        int width = Math.max(screenHeight, screenWidth);
        int lastX = SettingsManager.getInstance().getOneHandLandX();
        if (lastX < 0) {
            return (width - boardWidth) / 2;
        }
        if (!FloatingKeyboardController.isFloatingActive()) {
            return lastX;
        } else {
            float ratio = SettingsManager.getInstance().getOneHandLandWidth();
            return lastX + (int) (width * ratio) / 2 - boardWidth / 2;
        }
    }

    private int getOneHandLandY() {
        // Landscape height is the shorter side; the floating case uses
        // ImeSkinController.landscapeHeight.
        int height = Math.min(screenHeight, screenWidth);
        int lastY = SettingsManager.getInstance().getOneHandLandY();
        if (lastY < 0) {
            return (height - boardHeight) / 2;
        }

        if (!FloatingKeyboardController.isFloatingActive()) {
            return lastY;
        } else {
            float ratio = SettingsManager.getInstance().getOneHandLandHeight();
            return lastY + (int) (ImeSkinController.landscapeHeight * ratio) / 2 - boardHeight / 2;
        }
    }

    private void resizeWindow() {
        // -1 is MATCH_PARENT for both dimensions.
        skinHost.getInputController().getInputService().getWindow().getWindow().setLayout(-1, -1);
    }

    private void applyFullscreenMode() {
        skinHost.getInputController().getInputService().updateFullscreenLayout(skinHost.getInputController().getInputService().isFullscreenMode());
    }

    /**
     * Also loads and clamps the saved position as a side effect.
     */
    public FrameLayout.LayoutParams getLayoutP() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        updatePosition();
        return lp;
    }

    public static int getGameInputWidth() {
        return boardWidth;
    }

    public static int getGameInputHeight() {
        return boardHeight;
    }

    public static int getGameInputLocationX() {
        return locationX;
    }

    public static int getGameInputLocationY() {
        return locationY;
    }

    @Override
    public void onGameBoardMoveEvent(MotionEvent motionEvent, PointF touchPointF) {
        // Offsets are raw screen coordinates minus touchPointF. MOVE only repositions the popup;
        // UP commits and clamps the offset, releases the container's intercept and saves the
        // location. Other actions are ignored.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragPopup((int) (motionEvent.getRawX() - touchPointF.x), (int) (motionEvent.getRawY() - touchPointF.y));
                hideTip();
                hideHelperPopup();
                break;
            case MotionEvent.ACTION_UP:
                commitPosition((int) (motionEvent.getRawX() - touchPointF.x), (int) (motionEvent.getRawY() - touchPointF.y));
                if (rootContainer != null)
                    rootContainer.setIntercept(false);
                saveLocation();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b570");
                break;
        }
    }

    public void hideHelperPopup() {
        if (helper != null) {
            helper.dismissPopup();
        }
    }

    public static class BottomListAdapter extends BaseRecyclerAdapter<MenuNode> implements AutoLocateHorizontalView.IAutoLocateAdapter {

        private Context context;
        private View decorView;

        private BottomListAdapter() {
        }

        public BottomListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void convert(CommonViewHolder holder, MenuNode item, final int position) {
            String node = item.getName();
            GradientTextView textView = holder.findView(R.id.tv_game_phrase_title);
            textView.setChange(false);
            // Inserts a line break after the first character when it is not whitespace, e.g. "ab"
            // becomes "a\nb"; the ^ anchor limits it to that one spot.
            textView.setText(node.replaceAll("(^[^\\s])", "$1\n"));
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.item_game_board_center_view;
        }

        @Override
        public View getHeaderView() {
            return null;
        }

        @Override
        public void onViewSelected(boolean isFocused, int index, RecyclerView.ViewHolder viewHolder, int ignore) {
            View view = ((CommonViewHolder) viewHolder).findView(R.id.tv_game_phrase_title);
            // The color state list reacts to setSelected, so the focused category shows the
            // selected color.
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.game_board_bottom_text_color);
            ((TextView) view).setTextColor(colorStateList);
            ((TextView) view).setGravity(Gravity.CENTER);
            ((TextView) view).setTextSize(14);
            view.setSelected(isFocused);
        }

        @Override
        public View getDecorView() {
            return decorView;
        }
    }

    public static class CenterListAdapter extends BaseRecyclerAdapter<MenuNode> implements AutoLocateHorizontalView.IAutoLocateAdapter {

        private Context context;
        private View decorView;

        private CenterListAdapter() {
        }

        public void setDecorView(View sendItemView) {
            this.decorView = sendItemView;
        }

        public CenterListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void convert(CommonViewHolder holder, MenuNode item, final int position) {
            String node = item.getName();
            TextView view = holder.findView(R.id.tv_game_phrase_title);
            // Names longer than three characters break after the second, e.g. "abcd" becomes
            // "ab\ncd"; names of three or fewer stay on one line.
            if (node.length() > 3) {
                node = node.substring(0, 2) + '\n' + node.substring(2);
            }
            view.setText(node);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.item_game_board_center_view;
        }

        @Override
        public View getHeaderView() {
            return null;
        }

        @Override
        public void onViewSelected(boolean isFocused, int index, RecyclerView.ViewHolder viewHolder, int ignore) {
            MenuNode item = getItem(index);
            String itemText = item.getName();
            int length = itemText.length();
            View view = ((CommonViewHolder) viewHolder).findView(R.id.tv_game_phrase_title);
            ((TextView) view).setSelected(isFocused);
            // Focused items use 16 (three or more characters) or 18; unfocused items use 12 or 14.
            if (isFocused) {
                if (length >= 3) {
                    ((TextView) view).setTextSize(16);
                } else {
                    ((TextView) view).setTextSize(18);
                }
            } else {
                if (length >= 3) {
                    ((TextView) view).setTextSize(12);
                } else {
                    ((TextView) view).setTextSize(14);
                }
            }
        }

        @Override
        public View getDecorView() {
            return decorView;
        }
    }
}
