/*
 * Runs an expression tool board with three content boards (emoji, text faces and online
 * expressions) plus a back tab, all switched from a top tab row. Every board switch goes through
 * updateBoard. It picks the starting category, resets the pager range, redraws the top tabs,
 * rebuilds the scrollable bottom category strip, attaches a pager adapter from the expression
 * manager and later rebuilds the bottom-right button. The expression manager holds the current
 * category id and reports each category's page range inside one shared ViewPager. Swiping past
 * that range moves to the neighbouring category. Custom drawables paint the page dots, the bottom
 * bar, the selected top tab and the red update dots, with colours chosen by skin type.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.ThirdExpListActivity;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.expression.EmojiRecentsManager;
import com.tencent.qqpinyin.expression.ExpConstUtil;
import com.tencent.qqpinyin.expression.ExpTabInfo;
import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.expression.FontButton;
import com.tencent.qqpinyin.expression.FontButtonData;
import com.tencent.qqpinyin.expression.RepeatLayout;
import com.tencent.qqpinyin.expression.ThirdManager;
import com.tencent.qqpinyin.expression.YanManager;
import com.tencent.qqpinyin.expression.YanRecentsManager;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.report.sogou.EmojiLogger;
import com.tencent.qqpinyin.report.sogou.YanLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.thirdexp.ThirdExpManager;
import com.tencent.qqpinyin.util.ImageUtil;
import com.tencent.qqpinyin.widget.RepeatButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the top tab row. mView, mContext, mQSParam, mTypeface and the
 * skin colour helpers are not declared here and are inherited from BaseBoard.
 */
public class ExpressionBoard extends BaseBoard implements OnClickListener {

    /**
     * Board ids stored in mCurrentBoardId and passed to updateBoard. updateTopTab has no case for
     * BACK_VIEW, and setBottomExpId starts any id other than the first three at category 0.
     */
    public static final int EMOJ_VIEW = 0;
    public static final int YAN_VIEW = 1;
    public static final int THIRD_VIEW = 2;
    public static final int BACK_VIEW = 3;

    /**
     * Smaller of the two absolute scale factors. It sizes the red dots, the top-tab bitmaps and
     * the "new" dot margins.
     */
    float mScale = 0;

    /**
     * Stays -1 until init calls updateBoard, so on the first switch setBottomExpId never treats
     * the previous board as THIRD_VIEW.
     */
    int mCurrentBoardId = -1;

    /**
     * Label data for the four top tabs, in board-id order. updateTopTab reads entries 0 to 2 by
     * those ids.
     */
    private List mTopTabDataLists;

    /**
     * Bottom tab views of the current board. A view's index here is the category id used by the
     * expression manager and by the tab tags.
     */
    List mTabViewList = null;

    /**
     * Fixed width of every bottom tab: 119 units times the horizontal factor, so a factor of 1.5
     * gives 178 px. The scroll maths in initScrollToChild and scrollToChild assume every tab has
     * exactly this width.
     */
    private int nTabWidth = 0;

    /**
     * Toolbar width read once at construction. Half of it is the centre line that the scroll
     * decisions test tab edges against.
     */
    private int mExpBoradWidth = 0;

    /**
     * Absolute page index in the shared pager. It is compared against the current category's
     * inclusive range mPagerStartPos..mPagerEndPos.
     */
    int mCurrentPagerId = 0;

    /**
     * Number of pages in the current category, taken from the tab info's nSum. The page-dot
     * drawable draws this many dots, and none when it is 0.
     */
    int mPagerCount = 0;

    int mPagerStartPos = 0;

    int mPagerEndPos = 0;

    /**
     * Hint shown for an empty recent-emoji category, and a tip shown for one editor package. The
     * setters below hide both first, then show them only in their single case.
     */
    private LinearLayout mEmptyRecentLl;
    private TextView mEmptyRecentTv;
    private LinearLayout mQQEmojiSupportLl;
    private TextView mQQEmojiSupportTv;


    /**
     * Tap handler for the bottom-right button. The same button serves as delete or as "more",
     * depending on the board.
     */
    private View.OnClickListener mDelListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            doMoreBtn();
        }
    };

    /**
     * On the third board this opens the expression list: it dismisses the board, hides the input
     * window, clears the "new" flag, saves it, and then starts the activity with clear-top and
     * new-task flags. On every other board it deletes text.
     */
    final void doMoreBtn() {
        if (mCurrentBoardId == THIRD_VIEW) {
            ToolboardManager.dismissBoard();
            mQSParam.getPlatform().hideImeWindow();
            mConfigSetting.setExpIsHaveNew(false);
            mConfigSetting.commit(16);
            Intent intent = new Intent(mContext, ThirdExpListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            DataLogger.getInstance().log(DataLogger.EXP_MORE_CLICK);
        } else {
            // If the text just before the cursor equals the last committed expression, the whole
            // expression is removed in one step. For example, a 5-character face is removed by
            // deleting 5 characters. The stored string is then emptied, so the next press falls
            // back to a single simulated DEL key.
            String commitString = mQSParam.getExpressionManager().getCommitString();
            DataLogger.getInstance().log(DataLogger.EXPRESSION_BOARD_KEY_DELETE_COUNT);
            // An empty commit string skips the editor comparison and goes straight to the key
            // simulation.
            if (commitString.length() > 0 && mQSParam.getPlatform().getTextBeforeCursor(commitString.length()).equals(commitString)) {
                mQSParam.getPlatform().deleteSurroundingText(commitString.length(), 0);

                mQSParam.getExpressionManager().setCommitString("");
            } else {
                mQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DEL, 0, 3);
            }
        }
    }

    /**
     * While the button is held, each repeat tick re-fires the view's click, so deletion repeats. A
     * count of -1 produces no click.
     */
    private RepeatButton.RepeatListener mRepeatListener = new RepeatButton.RepeatListener() {
        @Override
        public void onRepeat(View v, long duration, int count) {
            if (count != -1) {
                v.performClick();
            }
        }
    };

    /**
     * Values for Message.what. The direction constants below travel in arg1 and share the values 0
     * and 1 with getSelOritation's result.
     */
    public static final int MSG_ON_SCROLL = 0;
    public static final int MSG_ON_SCROLL_INIT = 1;

    public static final int MSG_ON_SCROLL_LEFT = 0;
    public static final int MSG_ON_SCROLL_RIGHT = 1;

    /**
     * Uses the Looper of the thread that constructs the board. It dispatches strip scrolls: arg1
     * gives the direction for MSG_ON_SCROLL, and MSG_ON_SCROLL_INIT runs the five-tab positioning.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            int scrollCase = msg.arg1;
            switch (msg.what) {
                case MSG_ON_SCROLL:
                    scrollToChild(scrollCase);
                    break;
                case MSG_ON_SCROLL_INIT:
                    initScrollToChild();
                    break;
            }
        }
    };

    /**
     * A tab's tag must be an Integer category index. Tapping the tab that is already current does
     * nothing. Otherwise the steps run in order: highlight, store the id, update the empty hint,
     * jump to the category's first page, then scroll the strip toward the side reported by
     * getSelOritation.
     */
    private View.OnClickListener mTabItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            if (id != mExpressionManager.getCurExpId()) {
                updateBottomTabItemBg(id);
                mExpressionManager.setCurExpId(id);
                setEmptyRecentView(mCurrentBoardId);
                updateExpression(1);
                scrollToChild(getSelOritation());
            }
        }
    };

    /**
     * Scrollable host of the bottom category strip. It is refilled on every board switch.
     */
    private HorizontalScrollView mBottomTabBarHsv;

    /**
     * Window of five tab indices computed by initScrollToChild. Only the start index is used to
     * set the scroll offset.
     */
    private int startShowTab = 0;
    private int endShowTab = 0;

    /**
     * Page indicator drawn as the background of mPageIndexTv: one dot per page of the current
     * category, with the current page in full colour.
     */
    private Drawable mPageDrawable = new Drawable() {

        private Paint mPainter = new Paint();
        private Paint mLinePainter = new Paint();

        public void setAlpha(int alpha) {
        }

        public void setColorFilter(ColorFilter cf) {
        }

        public int getOpacity() {
            return 0;
        }

        @Override
        public void draw(Canvas canvas) {
            // Radius and gap scale with the smaller factor: 6 and 20 units at f = 1.
            float f = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);

            if (mPagerCount > 0) {
                float pageRad = 6.0f * f;
                float padding = 20.0f * f;
                // Despite its name, top is the x centre of the first dot, chosen so the dot row is
                // centred. For example, width 300, 3 pages and f = 1 give (300 - 36 - 40) / 2 + 6
                // = 118, so the dots sit at x = 118, 150 and 182 with 112 px free on each side.
                float top = (mPageIndexTv.getWidth() - mPagerCount * pageRad * 2 - (mPagerCount - 1) * padding) / 2 + pageRad;
                // Despite its name, left is the y centre: height minus radius puts every dot
                // against the bottom edge of the view.
                float left = mPageIndexTv.getHeight() - pageRad;
                mPainter.setAntiAlias(true);
                mPainter.setStyle(Paint.Style.FILL);

                mLinePainter.setAntiAlias(true);
                int color = 0;
                // Dot i is current when i equals the page offset within the category. Colour
                // order: wallpaper skins use the font colour, dimmed to 50%. Bordered colourful
                // skins use the skin background, at 60% for other dots. Other colourful skins use
                // the font colour at 60%. Night and day skins use fixed resource colours.
                for (int i = 0; i < mPagerCount; i++) {
                    if (isWallpaperSkin()) {
                        if (i == mCurrentPagerId - mPagerStartPos) {
                            color = getFontColor();
                        } else {
                            color = CustomerSkinUtil.changeColorAlpha(getFontColor(), 0.5f);
                        }
                    } else {
                        if (isColorfulSkin()) {
                            if (isColorfulSkinBorder()) {
                                if (i == mCurrentPagerId - mPagerStartPos) {
                                    color = getSkinBackgroundColor();
                                } else {
                                    color = CustomerSkinUtil.changeColorAlpha(getSkinBackgroundColor(), 0.6f);
                                }
                            } else {
                                if (i == mCurrentPagerId - mPagerStartPos) {
                                    color = getFontColor();
                                } else {
                                    color = CustomerSkinUtil.changeColorAlpha(getFontColor(), 0.6f);
                                }
                            }
                        } else {
                            if (ToolboardConst.isNightSkin()) {
                                if (i == mCurrentPagerId - mPagerStartPos) {
                                    color = mContext.getResources().getColor(2131361859);
                                } else {
                                    color = mContext.getResources().getColor(2131361860);
                                }
                            } else {
                                if (i == mCurrentPagerId - mPagerStartPos) {
                                    color = mContext.getResources().getColor(2131361853);
                                } else {
                                    color = mContext.getResources().getColor(2131361854);
                                }
                            }
                        }
                    }
                    mPainter.setColor(color);
                    canvas.drawCircle(i * (pageRad * 2 + padding) + top, left, pageRad, mPainter);
                }
            }
        }
    };
    /**
     * Container for the bottom-right delete or more button. Its children are replaced on every
     * board switch.
     */
    private RelativeLayout mDelRl;

    /**
     * Background of the bottom tab container. It fills from y = 9·f down to the bottom edge, then
     * draws a 1-px divider across the full width at y = 10·f.
     */
    private Drawable mBottomTabBackground = new Drawable() {

        private Paint mPaint = new Paint();

        public void setAlpha(int alpha) {

        }

        public void setColorFilter(ColorFilter cf) {
        }

        public int getOpacity() {
            return 0;
        }

        @Override
        public void draw(Canvas canvas) {
            int backgroundColor = 0;
            int lineColor = 0;
            float pading = 10.0f;
            float f = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
            float top;
            // Night skins use fixed fill and line colours. Day skins use fixed defaults, and
            // colourful skins replace only the fill with the key or skin background.
            if (ToolboardConst.isNightSkin()) {
                backgroundColor = 0xff323742;
                lineColor = 0xff555a65;
                top = 9.0f * f;
            } else {
                backgroundColor = 0xfff9fbfd;
                lineColor = 0xffd1d7de;
                top = 9.0f * f;
                if(isColorfulSkin()){
                    if(isColorfulSkinBorder()){
                        backgroundColor = getKeyBackgroundColor();
                    }else{
                        backgroundColor = getSkinBackgroundColor();
                    }
                }
            }
            int topRoundRadius = Dip2Px(5);
            mPaint.setAntiAlias(true);
            Path path = new Path();

            RectF rectF = new RectF(0, top, mBottomTabBarContainerLayout.getWidth(), mBottomTabBarContainerLayout.getHeight());
            float radiusArray[] = {0, 0, 0, 0, topRoundRadius, topRoundRadius, topRoundRadius, topRoundRadius};
            path.addRoundRect(rectF, radiusArray, Path.Direction.CCW);
            mPaint.setStyle(Paint.Style.FILL);
            // Colourful skins paint their colour, then white at alpha 65 of 255 on top to lighten
            // it. Wallpaper skins paint the fill at alpha 65 so the wallpaper shows through.
            // setAlpha after setColor replaces the colour's own alpha. Both kinds take the line
            // colour from the font colour.
            if (isColorfulSkin()) {
                mPaint.setColor(backgroundColor);
                canvas.drawRect(rectF, mPaint);


                mPaint.setColor(Color.WHITE);
                mPaint.setAlpha(65);
                canvas.drawRect(rectF, mPaint);

                lineColor = getFontColor();
            } else if (isWallpaperSkin()) {
                mPaint.setColor(backgroundColor);
                mPaint.setAlpha(65);
                canvas.drawRect(rectF, mPaint);
                lineColor = getFontColor();
            } else {
                mPaint.setColor(backgroundColor);
                canvas.drawRect(rectF, mPaint);
            }

            // Divider height in pixels: with f = 2 the line sits at y = 20.
            int startTop = (int) (f * pading);
            Paint linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(1);
            canvas.drawLine(0, startTop, mBottomTabBarContainerLayout.getWidth(), startTop, linePaint);
        }
    };
    /**
     * Shared settings used for the red-dot flags and the saved third-board category. Each flag
     * change is followed by commit(16).
     */
    private ConfigSetting mConfigSetting = ConfigSetting.getInstance();
    private Drawable mThirdDrawable;
    private Drawable mYanDrawable;
    private Drawable mEmojDrawable;
    /**
     * Red dots on the text-face and online top tabs. setBottomExpId shows or hides them from the
     * update flags.
     */
    private TextView mYanRedPointTv;
    private TextView mThirdRedPointTv;

    /**
     * Selecting a page outside the current category means the user swiped into a neighbour. For
     * example, with range 5..8, selecting page 4 moves to the previous category's last page and
     * scrolls the strip right, and selecting page 9 moves to the next category's first page. An
     * in-range page only updates the adapter with its offset. handleMessage is called directly, so
     * the scroll runs synchronously.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pageId) {
            mCurrentPagerId = pageId;
            if (mCurrentPagerId < mPagerStartPos) {
                setExpCurExp(mExpressionManager.getCurExpId() - 1, 2);
                Message msg = mHandler.obtainMessage(MSG_ON_SCROLL);
                msg.arg1 = MSG_ON_SCROLL_RIGHT;
                mHandler.handleMessage(msg);
            } else if (mCurrentPagerId > mPagerEndPos) {
                setExpCurExp(mExpressionManager.getCurExpId() + 1, 1);
                Message msg = mHandler.obtainMessage(MSG_ON_SCROLL);
                msg.arg1 = MSG_ON_SCROLL_LEFT;
                mHandler.handleMessage(msg);
            } else {

                mExpressionManager.getCurExpTab().setPageViewAdapter(mCurrentPagerId - mPagerStartPos);
            }
            mPageIndexTv.invalidate();
        }
    };
    /**
     * Divider lines of the board. Their colour is set in the constructor by skin.
     */
    private TextView mVerticalLineTv;

    /**
     * Field initialisers run after the super constructor returns, so mQSParam must already be set
     * by BaseBoard when this line runs.
     */
    ExpressionManager mExpressionManager = mQSParam.getExpressionManager();

    public ExpressionBoard(ToolboardManager boardMgr,
                           IQSParam qsParam) {
        // The colour fields are set before init() runs because init applies the empty-hint and
        // support-tip colours. init must follow the inflate, because it looks up every child of
        // mView.
        super(13, boardMgr, qsParam);
        mExpressionManager.freshBuffer();
        nTabWidth = (int) (QSInputMgr.mAbsFactorX * 119);
        mExpBoradWidth = mQSParam.getViewManager().getToolbarView().getWidth();

        mScale = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
        // Default selected-tab text colour. Custom skins replace it with the font colour below.
        mExpressTxtSel = mContext.getResources().getColor(2131361959);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(2130903146, null);

        mVerticalLineTv = (TextView) mView.findViewById(R.id.vertical_line_middle);
        mHorizonLineTv = (TextView) mView.findViewById(R.id.horizontal_line_bottom);

        // Night skins use one unselected colour for both kinds of tab text. Custom skins derive
        // everything from the font colour: dividers at 25% alpha and the support-tip text at 70%.
        if(ToolboardConst.isNightSkin()) {
            mExpressTxtUnSel = mContext.getResources().getColor(2131361962);
            mView.setBackgroundResource(2130837844);
            int lineColor = mContext.getResources().getColor(2131361964);
            mVerticalLineTv.setBackgroundColor(lineColor);
            mHorizonLineTv.setBackgroundColor(lineColor);
            mYanTxtUnSel = mExpressTxtUnSel;
            mEmptyRecentTxtColor = mContext.getResources().getColor(2131361967);
            mQQEmojiSupportBgColor = mContext.getResources().getColor(2131361970);
            mQQEmojiSupportTxtColor = mContext.getResources().getColor(2131361972);
            mTopTabSelBgColor = mContext.getResources().getColor(2131361974);
        }else{
            mExpressTxtUnSel = mContext.getResources().getColor(2131361960);
            mView.setBackgroundResource(2130837843);
            int lineColor = mContext.getResources().getColor(2131361963);
            mEmptyRecentTxtColor = mContext.getResources().getColor(2131361966);
            mYanTxtUnSel = mContext.getResources().getColor(2131361961);
            mTopTabSelBgColor = mContext.getResources().getColor(2131361973);
            mQQEmojiSupportBgColor = mContext.getResources().getColor(2131361969);
            mQQEmojiSupportTxtColor = mContext.getResources().getColor(2131361971);
            if(isCustomSkin()){
                mExpressTxtUnSel = getFontColor();
                lineColor = CustomerSkinUtil.changeColorAlpha(mExpressTxtUnSel, 0.25f);
                mEmptyRecentTxtColor = mExpressTxtUnSel;
                mExpressTxtSel =mExpressTxtUnSel;
                mQQEmojiSupportBgColor = 0x50ffffff;
                mQQEmojiSupportTxtColor = CustomerSkinUtil.changeColorAlpha(mExpressTxtUnSel, 0.7f);
                mYanTxtUnSel = mExpressTxtUnSel;
            }
            mVerticalLineTv.setBackgroundColor(lineColor);
            mHorizonLineTv.setBackgroundColor(lineColor);
        }
        init();
        initBackground();
    }

    /**
     * Converts dp to px with rounding: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which
     * becomes 14.
     */
    final int Dip2Px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Resets the pager range before a board is rebuilt, so no later step reads the previous
     * board's page range.
     */
    private void clear() {
        mPagerStartPos = 0;
        mPagerEndPos = 0;
        mPagerCount = 0;
        mExpressionManager.clear();
    }

    /**
     * Rebuilds the bottom strip. The tab views come from the manager and may already sit in an
     * earlier strip. A view can have only one parent, so each one is detached before addView,
     * which would otherwise throw. If the list is null, the strip stays empty and no initial
     * scroll is posted.
     */
    private void initBottomHsvTab(int boardId) {
        mBottomTabBarHsv.removeAllViews();


        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Color.TRANSPARENT);

        mTabViewList = mExpressionManager.initTabViewList(boardId);
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(nTabWidth, LinearLayout.LayoutParams.FILL_PARENT);
        if (mTabViewList != null) {
            for (int i = 0; i < mTabViewList.size(); i++) {
                View tab = (View) mTabViewList.get(i);
                // Tab background by skin: colourful skins get a generated state list, and
                // wallpaper, night and default skins get resource drawables.
                if (isColorfulSkin()) {
                    tab.setBackgroundDrawable(getStateListDrawable());
                } else if (isWallpaperSkin()) {
                    tab.setBackgroundResource(2130837677);
                } else if (ToolboardConst.isNightSkin()) {
                    tab.setBackgroundResource(2130837678);
                } else {
                    tab.setBackgroundResource(2130837676);
                }
                tab.setOnClickListener(mTabItemListener);
                ViewGroup viewGroup = (ViewGroup) tab.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                layout.addView(tab, childLayoutParams);
            }
            mBottomTabBarHsv.addView(layout);
            // A saved third-board category can be past the end of a shorter tab list, so it is
            // reset to the first category.
            if (mCurrentBoardId == THIRD_VIEW && mExpressionManager.getCurExpId() >= mTabViewList.size()) {

                mExpressionManager.setCurExpId(0);
            }
            updateBottomTabItemBg(mExpressionManager.getCurExpId());
            // Posted 100 ms later, after the new strip has been laid out. HorizontalScrollView
            // clamps scrollTo to the child's measured width.
            Message msg = mHandler.obtainMessage(MSG_ON_SCROLL_INIT);
            mHandler.sendMessageDelayed(msg, 100);
        }
    }

    private void initExpContent() {
        updateExpression(1);
    }

    private void initPageIndex() {
        mPageIndexTv.setBackgroundDrawable(mPageDrawable);
    }

    // Scrolls so that the current tab sits inside a window of five visible tabs
    final void initScrollToChild() {
        // Worked example with 8 tabs: current 1 gives start -1, which is clamped to window 0..4.
        // Current 6 gives end 8, clamped to 7, and start 3, so the strip scrolls to 3·nTabWidth.
        startShowTab = mExpressionManager.getCurExpId() - 2;
        if (startShowTab < 0) {
            startShowTab = 0;
            endShowTab = 4;
        } else {
            endShowTab = mExpressionManager.getCurExpId() + 2;
            if (mTabViewList != null && endShowTab >= mTabViewList.size()) {
                endShowTab = mTabViewList.size() - 1;
                startShowTab = endShowTab - 4;
                if (startShowTab < 0) {
                    startShowTab = 0;
                }
            }
        }
        int leftScroll = nTabWidth * startShowTab;
        mBottomTabBarHsv.scrollTo(leftScroll, 0);
    }

    /**
     * Each call appends four entries. updateTopTab reads positions 0 to 2 by board id, so those
     * must be the first entries in the list.
     */
    private void initTopTabView() {
        if (mTopTabDataLists == null) {
            mTopTabDataLists = new ArrayList();
        }
        mTopTabDataLists.add(new FontButtonData("\uee46", "\uee46", "表情"));
        mTopTabDataLists.add(new FontButtonData("\uee50", "\uee50", "颜文字"));
        mTopTabDataLists.add(new FontButtonData("\uee45", "\uee45", "在线表情"));
        mTopTabDataLists.add(new FontButtonData("返回", "返回", "返回"));

        mEmojTv.setTypeface(mTypeface);
        mYanTv.setTypeface(mTypeface);
        mGifTv.setTypeface(mTypeface);
    }

    /**
     * Each board gets its own adapter from the manager. The page listener is set again alongside
     * it.
     */
    private void initViewPager() {
        mExpViewPager.setAdapter(mExpressionManager.getPagerAdapter(mCurrentBoardId));
        mExpViewPager.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Every state maps to the font colour, so unselected font tabs look the same when pressed,
     * focused or idle.
     */
    private ColorStateList getColorStateList() {
        int states[][] = {{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {android.R.attr.state_focused}, {}};
        int colors[] = {getFontColor(), getFontColor(), getFontColor(), getFontColor()};
        return new ColorStateList(states, colors);
    }

    /**
     * Pressed glyph drops to 60% alpha of the font colour, and all other states use the full
     * colour.
     */
    private ColorStateList getDelMoreColorStateList() {
        int states[][] = {{android.R.attr.state_pressed}, { }};
        int colors[] = {CustomerSkinUtil.changeColorAlpha(getFontColor(), 0.6f), getFontColor()};
        return new ColorStateList(states, colors);
    }

    /**
     * Returns MSG_ON_SCROLL_LEFT (0) when the current tab's right edge is past the board centre,
     * else MSG_ON_SCROLL_RIGHT (1). For example, board 720, tab left 300 and width 119 give a
     * right edge of 419, which is more than 360, so the result is 0. If the catch block runs, the
     * result stays 0.
     */
    final int getSelOritation() {
        int curExpId = mExpressionManager.getCurExpId();
        int leftScroll = 0;
        try {
            View curTab = (View) mTabViewList.get(curExpId);
            int curLeft = curTab.getLeft();
            if (curLeft + curTab.getWidth() > mExpBoradWidth / 2) {

                leftScroll = 0;
            } else {

                leftScroll = 1;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return leftScroll;
    }

    /**
     * Pressed and selected share the skin's fill colour, while the plain state is transparent.
     * StateListDrawable uses the first matching entry, so the empty catch-all state must be added
     * last.
     */
    private StateListDrawable getStateListDrawable() {

        StateListDrawable stlList = new StateListDrawable();
        int color = 0;
        if(isColorfulSkinBorder()){
            color = getKeyBackgroundColor();
        }else{
            color = getSkinBackgroundColor();
        }


        ColorDrawable cdPress = new ColorDrawable(color);

        stlList.addState(new int[]{android.R.attr.state_pressed}, cdPress);
        stlList.addState(new int[]{android.R.attr.state_selected}, cdPress);

        ColorDrawable cdNormal = new ColorDrawable(0);

        stlList.addState(new int[]{}, cdNormal);
        return stlList;
    }

    /**
     * LEFT centres the current tab only when the strip is wider than the board and the tab ends
     * past the centre. RIGHT centres it when past the centre, else it scrolls back to 0. For
     * example, board 720, tab width 119 and tab left 476 give 476 - (360 - 59) = 175.
     */
    final void scrollToChild(int oritation) {
        int curExpId = mExpressionManager.getCurExpId();

        if (curExpId < mTabViewList.size()) {
            if (oritation == MSG_ON_SCROLL_LEFT) {
                View curTab = (View) mTabViewList.get(curExpId);
                View lastTab = (View) mTabViewList.get(mTabViewList.size() - 1);
                int lastRight = lastTab.getLeft() + lastTab.getWidth();

                if (lastRight > mExpBoradWidth && curTab.getLeft() + curTab.getWidth() > mExpBoradWidth / 2) {
                    int leftScroll = curTab.getLeft() - (mExpBoradWidth / 2 - nTabWidth / 2);
                    mBottomTabBarHsv.smoothScrollTo(leftScroll, 0);
                }
            } else if (oritation == MSG_ON_SCROLL_RIGHT) {
                View curTab = (View) mTabViewList.get(curExpId);
                if (curTab.getLeft() + curTab.getWidth() > mExpBoradWidth / 2) {
                    int leftScroll = curTab.getLeft() - (mExpBoradWidth / 2 - nTabWidth / 2);
                    mBottomTabBarHsv.smoothScrollTo(leftScroll, 0);
                } else {
                    mBottomTabBarHsv.smoothScrollTo(0, 0);
                }
            }
        }
    }

    /**
     * Chooses the starting category before the strip is built and sets the red dots. Emoji opens
     * recents (0) if any exist, else category 1. Text faces open recents unless an update is
     * pending; a pending update is cleared and opens 1. The third board opens 0 on a pending
     * update, else the saved id. If the saved id is -1, it opens 0 when no recommendation exists
     * and 1 otherwise.
     */
    private void setBottomExpId(int board) {
        int id = 1;
        boolean showYanRedPoint = ConfigSetting.getInstance().IsYanRecommandUpdate();
        boolean showThirdRedPoint = ConfigSetting.getInstance().IsThirdRecommandUpdate();
        if (board == EMOJ_VIEW) {
            if (EmojiRecentsManager.getInstance(mContext) != null && EmojiRecentsManager.getInstance(mContext).size() != 0) {
                id = 0;
            }
            if(showYanRedPoint){
                mYanRedPointTv.setVisibility(View.VISIBLE);
            }else{
                mYanRedPointTv.setVisibility(View.INVISIBLE);
            }
            if(showThirdRedPoint){
                mThirdRedPointTv.setVisibility(View.VISIBLE);
            }else{
                mThirdRedPointTv.setVisibility(View.INVISIBLE);
            }
        } else if (board == YAN_VIEW) {

            if (YanRecentsManager.getInstance(mContext) != null && YanRecentsManager.getInstance(mContext).size() != 0 && !showYanRedPoint) {
                id = 0;
            } else if (showYanRedPoint) {
                mConfigSetting.setYanRecommandUpdate(false);
                mConfigSetting.commit(16);
            }
            mExpressionManager.dealRecentYanBoard();
            mYanRedPointTv.setVisibility(View.INVISIBLE);
            if(showThirdRedPoint){
                mThirdRedPointTv.setVisibility(View.VISIBLE);
            }else{
                mThirdRedPointTv.setVisibility(View.INVISIBLE);
            }
        } else if (board == THIRD_VIEW) {
            if(showYanRedPoint){
                mYanRedPointTv.setVisibility(View.VISIBLE);
            }else{
                mYanRedPointTv.setVisibility(View.INVISIBLE);
            }
            mThirdRedPointTv.setVisibility(View.INVISIBLE);
            int lastId = mConfigSetting.getThirdCurBottomExpId();
            if(showThirdRedPoint){
                id = 0;
                mConfigSetting.setThirdRecommandUpdate(false);
                mConfigSetting.commit(16);
            }else{
                if (!mExpressionManager.isExistsThirdRecommand() || !ThirdExpManager.getInstance().isExist()) {
                    if (lastId == -1) {
                        id = 0;
                    } else {
                        id = lastId;
                    }
                } else {
                    if (lastId != -1) {
                        id = lastId;
                    }
                }
            }
        } else {
            id = 0;
        }
        // mCurrentBoardId is still the previous board here, so leaving the third board saves its
        // category while the manager still holds that id, before setCurExpId replaces it.
        if (mCurrentBoardId == THIRD_VIEW) {
            mExpressionManager.saveExpThirdCurBottomExpId();
        }


        mExpressionManager.setCurExpId(id);
    }

    /**
     * The hint shows only for the emoji board with no recents while category 0 is current. Hiding
     * it first covers every other case.
     */
    final void setEmptyRecentView(int board) {
        mEmptyRecentLl.setVisibility(View.GONE);
        if (board == EMOJ_VIEW
                && EmojiRecentsManager.getInstance(mContext).isEmpty()
                && mExpressionManager.getCurExpId() == 0) {
            mEmptyRecentLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores the current id and any id the manager reports as past the ends. pageId 1 lands on
     * the category's first page and 2 on its last.
     */
    final void setExpCurExp(int expId, int pageId) {
        if (expId != mExpressionManager.getCurExpId() && !mExpressionManager.isBoardEnded(expId)){
            updateBottomTabItemBg(expId);
            mExpressionManager.setCurExpId(expId);
            setEmptyRecentView(mCurrentBoardId);
            updateExpression(pageId);
        }
    }

    /**
     * The tip shows only on the emoji board when the editor's package name equals the fixed name.
     * A null EditorInfo leaves the name empty, so the tip stays hidden.
     */
    private void setQQSupportTipView(int board){
        mQQEmojiSupportLl.setVisibility(View.GONE);
        EditorInfo editor = mQSParam.getExpressionManager().getEditorInfo();
        String pkgName = "";
        if(editor != null){
            pkgName = editor.packageName;
        }
        if(board == EMOJ_VIEW
                        && pkgName.equals("com.tencent.mobileqq")){
            mQQEmojiSupportLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the button on every board change. Custom skins get a font glyph whose colour dims
     * while pressed. Other skins get an image. The inner view is neither clickable nor focusable,
     * so touches reach the RepeatLayout and its listener.
     */
    final void updateBottomMoreOrDelView() {
        mDelRl.setVisibility(View.VISIBLE);
        mDelRl.removeAllViews();
        RepeatLayout repeat = new RepeatLayout(mContext);
        ImageButton more;
        TextView delText = null;
        if(isCustomSkin()){
            delText = new TextView(mContext);
            delText.setTypeface(mTypeface);
            delText.setTextSize(Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY) *13);
            delText.setTextColor(getDelMoreColorStateList());
            // Only the delete form gets the repeat listener; the third board's "more" glyph fires
            // once per tap.
            if (mCurrentBoardId == THIRD_VIEW) {
                delText.setText("\uee52");
            } else {
                delText.setText("\uee51");
                repeat.setRepeatListener(mRepeatListener);
            }
            delText.setClickable(false);
            delText.setFocusable(false);
            repeat.setGravity(Gravity.CENTER);
            repeat.setOnClickListener(mDelListener);
            repeat.addView(delText);
        }else{
            more = new ImageButton(mContext);
            if (mCurrentBoardId == THIRD_VIEW) {
                more.setBackgroundResource(2130837841);
            } else {
                more.setBackgroundResource(2130837693);
                repeat.setRepeatListener(mRepeatListener);
            }
            more.setClickable(false);
            more.setFocusable(false);
            repeat.setGravity(Gravity.CENTER);
            repeat.setOnClickListener(mDelListener);
            repeat.addView(more);
        }

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mDelRl.addView(repeat, param);

        // On the third board, a red dot 25·mScale wide marks new content. Its left margin is the
        // container width minus 37.5·mScale, for example 150 - 37.5 = 112 at scale 1, so it
        // depends on the width when this runs.
        if (mCurrentBoardId == THIRD_VIEW) {
            TextView newRedPoint = new TextView(mContext);

            boolean isHaveNew = mConfigSetting.getExpIsHaveNew();
            if(isHaveNew){
                RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams((int)(25 * mScale), (int)(25 * mScale));
                newParams.setMargins((int)((double)mDelRl.getWidth() - (double)37.5f * mScale), (int)(16 * mScale), (int)(16 * mScale) , 0);
                newRedPoint.setBackgroundDrawable(new RedRingDrawable());
                mDelRl.addView(newRedPoint, newParams);
            }
        }
    }

    /**
     * Marks tab expId as selected and all others as unselected. Font buttons swap between selected
     * and normal glyph text, and their colours apply only when the skin colour centre exists. Text
     * tabs switch between the selected and unselected colours. Other views only toggle their
     * selected state. The selected tab's label is also given to the emoji or text-face logger.
     */
    final void updateBottomTabItemBg(int expId) {
        if (mTabViewList != null) {
            SkinColorCenter center = SkinColorCenter.getInstence(mContext);
            for (int i = 0; i < mTabViewList.size(); i++) {
                View tab = (View) mTabViewList.get(i);
                if (tab instanceof FontButton) {
                    FontButton fbtn = (FontButton) tab;
                    if (expId == i) {
                        fbtn.setText(fbtn.getSelTxt());
                        if(center != null){
                            fbtn.setTextColor(center.getKeyFontNormalColor());
                        }
                        tab.setSelected(true);
                        if (mCurrentBoardId == EMOJ_VIEW) {
                            EmojiLogger.getInstance().setCate(fbtn.getCateTxt());
                        } else if (mCurrentBoardId == YAN_VIEW) {
                            YanLogger.getInstance().setCate(fbtn.getCateTxt());
                        }
                    } else {
                        if(center != null){
                            fbtn.setTextColor(getColorStateList());
                        }
                        fbtn.setText(fbtn.getNormalTxt());
                        tab.setSelected(false);
                    }
                } else if (tab instanceof TextView) {
                    TextView tv = (TextView)tab;
                    if (expId == i) {
                        tv.setTextColor(mExpressTxtSel);
                        tab.setSelected(true);
                        if (mCurrentBoardId == EMOJ_VIEW) {
                            EmojiLogger.getInstance().setCate(tv.getText().toString());
                        } else if (mCurrentBoardId == YAN_VIEW) {
                            YanLogger.getInstance().setCate(tv.getText().toString());
                        }
                    } else {
                        tv.setTextColor(mYanTxtUnSel);
                        tab.setSelected(false);
                    }
                }else{
                    if (expId == i){
                        tab.setSelected(true);
                    }else{
                        tab.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Reads the current category's page range from the manager. pagerId 1 jumps to its first page,
     * 2 to its last, and any other value keeps mCurrentPagerId. If the tab info is null, nothing
     * changes.
     */
    final void updateExpression(int pagerId) {
        ExpTabInfo tabView = mExpressionManager.getTabInfo();
        if (tabView != null) {
            mPagerStartPos = tabView.nStart;
            mPagerEndPos = tabView.nEnd;
            mPagerCount = tabView.nSum;
            if (pagerId == 1) {
                mCurrentPagerId = mPagerStartPos;
            } else if (pagerId == 2) {
                mCurrentPagerId = mPagerEndPos;
            }

            // false jumps without animation. When the item changes, ViewPager reports it to
            // mPageChangeListener, which takes its in-range branch.
            mExpViewPager.setCurrentItem(mCurrentPagerId, false);
            mPageIndexTv.invalidate();
            mExpressionManager.getCurExpTab().setPageViewAdapter(mCurrentPagerId - mPagerStartPos);
        }
    }

    /**
     * The selected top tab clears its text and shows its picture drawable. The other two get back
     * their normal glyph text, the unselected colour and no background. Each switch is logged.
     * BACK_VIEW changes nothing here.
     */
    private void updateTopTab(int topId) {

        switch (topId) {
            case EMOJ_VIEW:
                mEmojTv.setText("");
                mEmojVw.setBackgroundDrawable(mEmojDrawable);

                mYanTv.setText(((FontButtonData) mTopTabDataLists.get(1)).getNormalTxt());
                mYanTv.setTextColor(mExpressTxtUnSel);
                mYanVw.setBackgroundDrawable(null);
                mGifTv.setText(((FontButtonData) mTopTabDataLists.get(2)).getNormalTxt());
                mGifTv.setTextColor(mExpressTxtUnSel);
                mGifVw.setBackgroundDrawable(null);
                DataLogger.getInstance().log(DataLogger.EXPRESSION_TAB_EMOJI_CLICK);
                break;
            case YAN_VIEW:
                mEmojTv.setTextColor(mExpressTxtUnSel);
                mEmojTv.setText(((FontButtonData) mTopTabDataLists.get(0)).getNormalTxt());
                mEmojVw.setBackgroundDrawable(null);
                mYanTv.setText("");
                mYanVw.setBackgroundDrawable(mYanDrawable);
                mGifTv.setText(((FontButtonData) mTopTabDataLists.get(2)).getNormalTxt());
                mGifTv.setTextColor(mExpressTxtUnSel);
                mGifVw.setBackgroundDrawable(null);
                DataLogger.getInstance().log(DataLogger.EXPRESSION_TAB_YAN_CLICK);
                break;
            case THIRD_VIEW:
                mEmojTv.setTextColor(mExpressTxtUnSel);
                mEmojTv.setText(((FontButtonData) mTopTabDataLists.get(0)).getNormalTxt());
                mEmojVw.setBackgroundDrawable(null);
                mYanTv.setText(((FontButtonData) mTopTabDataLists.get(1)).getNormalTxt());
                mYanTv.setTextColor(mExpressTxtUnSel);
                mYanVw.setBackgroundDrawable(null);
                mGifTv.setText("");
                mGifVw.setBackgroundDrawable(mThirdDrawable);
                DataLogger.getInstance().log(DataLogger.EXPRESSION_TAB_EXP_CLICK);
                break;
        }
    }

    /**
     * Each top tab is a container plus a text view, and both are wired to onClick so a touch on
     * either switches the board.
     */
    View mEmojVw;
    TextView mEmojTv;
    private View mYanVw;
    TextView mYanTv;
    private View mGifVw;
    TextView mGifTv;
    private View mBackVw;
    TextView mBackTv;

    /**
     * Painted by mBottomTabBackground, which reads this layout's width and height on every draw.
     */
    RelativeLayout mBottomTabBarContainerLayout;
    private ExpViewPager mExpViewPager;
    private int mExpressTxtUnSel;
    private int mYanTxtUnSel;
    /**
     * Hosts the page dots; its width and height decide where they are drawn.
     */
    TextView mPageIndexTv;
    private int mExpressTxtSel;
    private int mEmptyRecentTxtColor;
    private int mQQEmojiSupportBgColor;
    private int mQQEmojiSupportTxtColor;
    private TextView mHorizonLineTv;
    /**
     * Fills the selected top tab behind its picture, except on custom skins.
     */
    int mTopTabSelBgColor;

    @Override
    public void init() {
        // super.init runs first. Everything here needs mView, which the constructor inflates
        // before calling init.
        super.init();

        mEmojVw = mView.findViewById(R.id.expression_board_emoj);
        mEmojTv = (TextView) mView.findViewById(R.id.expression_board_emoj_tv);
        mYanVw = mView.findViewById(R.id.expression_board_yan);
        mYanTv = (TextView) mView.findViewById(R.id.expression_board_yan_tv);
        mGifVw = mView.findViewById(R.id.expression_board_exp);
        mGifTv = (TextView) mView.findViewById(R.id.expression_board_exp_tv);
        mBackVw = mView.findViewById(R.id.expression_board_back);
        mBackTv = (TextView) mView.findViewById(R.id.expression_board_back_tv);

        mEmojVw.setOnClickListener(this);
        mEmojTv.setOnClickListener(this);
        mYanVw.setOnClickListener(this);
        mYanTv.setOnClickListener(this);
        mGifVw.setOnClickListener(this);
        mGifTv.setOnClickListener(this);
        mBackVw.setOnClickListener(this);
        mBackTv.setOnClickListener(this);

        // The emoji tab starts selected. The real selection comes from updateBoard at the end.
        mEmojVw.setSelected(true);

        // 对应按照板级颜色
        if(isCustomSkin()){
            mBackTv.setTextColor(getFontColor());
        }else{
            if(ToolboardConst.isNightSkin()){
                mBackTv.setTextColor(mContext.getResources().getColorStateList(2131361990));
            }else{
                mBackTv.setTextColor(mContext.getResources().getColorStateList(2131361989));
            }
        }

        mYanRedPointTv = (TextView) mView.findViewById(R.id.expression_top_red_point_yan);
        mThirdRedPointTv = (TextView) mView.findViewById(R.id.expression_top_red_point_third);
        // Each red dot and top-tab picture gets its own drawable instance.
        mYanRedPointTv.setBackgroundDrawable(new RedRingDrawable());
        mThirdRedPointTv.setBackgroundDrawable(new RedRingDrawable());
        mEmojDrawable = new TopDrawable(mContext.getResources().getDrawable(2130837674));
        mYanDrawable = new TopDrawable(mContext.getResources().getDrawable(2130838083));
        mThirdDrawable = new TopDrawable(mContext.getResources().getDrawable(2130838046));

        initTopTabView();

        mExpViewPager = (ExpViewPager) mView.findViewById(R.id.expression_vp);
        mExpressionManager.setViewPager(mExpViewPager);
        mPageIndexTv = (TextView) mView.findViewById(R.id.expression_page);
        mBottomTabBarContainerLayout = (RelativeLayout) mView.findViewById(R.id.expression_bottom_tab_container);
        mBottomTabBarHsv = (HorizontalScrollView) mView.findViewById(R.id.expression_bottom_tab_container_hsv);

        mBottomTabBarContainerLayout.setBackgroundDrawable(mBottomTabBackground);
        mDelRl = (RelativeLayout) mView.findViewById(R.id.expression_bottom_del_btn);
        mEmptyRecentLl = (LinearLayout) mView.findViewById(R.id.expression_emoj_recent_empty);
        mEmptyRecentTv = (TextView) mView.findViewById(R.id.expression_emoj_recent_empty_tv);
        mEmptyRecentTv.setTextColor(mEmptyRecentTxtColor);
        mQQEmojiSupportLl = (LinearLayout) mView.findViewById(R.id.expression_qq_support_view);
        mQQEmojiSupportTv = (TextView) mView.findViewById(R.id.expression_qq_support_view_tv);
        mQQEmojiSupportLl.setBackgroundColor(mQQEmojiSupportBgColor);
        mQQEmojiSupportTv.setTextColor(mQQEmojiSupportTxtColor);

        // Recents are loaded only when the list is still empty, so reopening the board keeps the
        // entries already in memory.
        EmojiRecentsManager emojiRecentsManager = EmojiRecentsManager.getInstance(mContext);
        if(emojiRecentsManager == null || emojiRecentsManager.size() == 0){
            emojiRecentsManager.loadRecents();
        }

        YanRecentsManager yanRecentsManager = YanRecentsManager.getInstance(mContext);
        if(yanRecentsManager == null || yanRecentsManager.size() == 0){
            yanRecentsManager.loadRecents(mExpressionManager.getYanManager());
        }

        // Both managers recheck their recommendation data before updateBoard, because
        // setBottomExpId reads whether third recommendations exist.
        YanManager yanManager = mExpressionManager.getYanManager();
        if(yanManager != null){
            yanManager.reCheckLoadRecommandData();
        }
        ThirdManager thirdManager = mExpressionManager.getThirdManager();
        if(thirdManager != null){
            thirdManager.reCheckLoadRecommandData();
        }

        // Opens the board saved in settings. This must come last because it uses every view found
        // above.
        updateBoard(ConfigSetting.getInstance().getExpCurrentBoardID());
    }

    /**
     * Tapping the tab of the board already shown closes the whole tool board. Tapping another tab
     * plays the key sound and switches boards. Back always plays the sound and closes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expression_board_emoj:
            case R.id.expression_board_emoj_tv:
                if (mCurrentBoardId == EMOJ_VIEW) {
                    ToolboardManager.dismissBoard();
                } else {
                    mQSParam.getSoundManager().playSoundOfKeyPress(true, null, 5);
                    updateBoard(EMOJ_VIEW);
                }
                break;
            case R.id.expression_board_yan:
            case R.id.expression_board_yan_tv:
                if (YAN_VIEW == mCurrentBoardId) {
                    ToolboardManager.dismissBoard();
                } else {
                    mQSParam.getSoundManager().playSoundOfKeyPress(true, null, 5);
                    updateBoard(YAN_VIEW);
                }
                break;
            case R.id.expression_board_exp:
            case R.id.expression_board_exp_tv:
                if (THIRD_VIEW == mCurrentBoardId) {
                    ToolboardManager.dismissBoard();
                } else {
                    mQSParam.getSoundManager().playSoundOfKeyPress(true, null, 5);
                    updateBoard(THIRD_VIEW);
                }
                break;
            case R.id.expression_board_back:
            case R.id.expression_board_back_tv:
                mQSParam.getSoundManager().playSoundOfKeyPress(true, null, 5);
                ToolboardManager.dismissBoard();
                break;
        }
    }

    /**
     * Order matters. setBottomExpId and setEmptyRecentView run before mCurrentBoardId changes, so
     * the first can save the previous third-board category and the second reads the new id from
     * its argument. clear() resets the range before the strip, adapter and first page are rebuilt.
     */
    public void updateBoard(int boardId) {
        setBottomExpId(boardId);
        setEmptyRecentView(boardId);
        setQQSupportTipView(boardId);

        mCurrentBoardId = boardId;

        clear();

        updateTopTab(boardId);
        initBottomHsvTab(boardId);

        // The manager learns the new board before the adapter, tab info and page dots are built.
        mExpressionManager.setCurTopExpBoardId(mCurrentBoardId);

        initViewPager();
        initExpContent();
        initPageIndex();

        // The bottom-right button is rebuilt 35 ms later on the current thread's Looper. Until
        // then, the previous board's button stays.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                updateBottomMoreOrDelView();
            }
        }, 35);
    }

    /**
     * Wraps a resource drawable for the selected top tab. Each draw turns it into a bitmap, scales
     * it by mScale with 70 and 74 as arguments, and frees the unscaled copy. On non-custom skins
     * the bounds are first filled with the selected colour. The scaled bitmap is then centred in
     * the bounds.
     */
    class TopDrawable extends Drawable {

        Paint mPaint = new Paint();
        Drawable mDrawable;
        public TopDrawable(Drawable drawable){
            mDrawable = drawable;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void draw(Canvas canvas) {
            Bitmap temp = ImageUtil.convertDrawable2BitmapByCanvas(mDrawable);
            Bitmap bmp = ExpConstUtil.zoomBitmap(temp, mScale, 70, 74);
            temp.recycle();
            float centerX = getBounds().exactCenterX();
            float centerY = getBounds().exactCenterY();
            if(!isCustomSkin()){
                mPaint.setColor(mTopTabSelBgColor);
                canvas.drawRect(getBounds(), mPaint);
            }
            canvas.drawBitmap(bmp, centerX - bmp.getWidth() / 2, centerY - bmp.getHeight() / 2, mPaint);
        }
    }

    /**
     * Draws a filled red circle of radius 6·mScale at the centre of its bounds, 12 px at scale 2.
     * Both gradient stops share one colour, so the fill is uniform.
     */
    class RedRingDrawable extends Drawable {
        private Paint mPainter = new Paint();

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void draw(Canvas canvas) {
            float circleRad = 6.0f * mScale;
            float centerX = getBounds().exactCenterX();
            float centerY = getBounds().exactCenterY();

            mPainter.setAntiAlias(true);
            mPainter.setStyle(Paint.Style.FILL);
            RadialGradient gradient = new RadialGradient(centerX, centerY, circleRad,
                                                         new int[] { 0xfffe3d3d, 0xfffe3d3d }, new float[] { 0f, 1f }, Shader.TileMode.CLAMP);
            mPainter.setShader(gradient);
            canvas.drawCircle(centerX, centerY, circleRad, mPainter);
        }
    }

    /**
     * Registers a pre-draw listener that runs before every frame. It sets the four top-tab text
     * sizes to a third of (emoji tab height - 4) px in integer maths, so a height of 100 gives 32
     * px. Returning true lets the draw go ahead.
     */
    public void updateTopTv() {
        mEmojVw.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int h = mEmojVw.getHeight();
                mEmojTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h - 4) * 1 / 3);
                mYanTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h - 4) * 1 / 3);
                mGifTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h - 4) * 1 / 3);
                mBackTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h - 4) * 1 / 3);
                mEmojTv.invalidate();
                mYanTv.invalidate();
                mGifTv.invalidate();
                mBackTv.invalidate();

                return true;
            }
        });
    }

}
