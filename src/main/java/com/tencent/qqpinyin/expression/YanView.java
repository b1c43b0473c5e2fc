/*
 * Draws groups of kaomoji strings as tappable cells with nine-patch backgrounds and commits the
 * tapped string to the input field. Callers fill the view with add(). Each group is a list of
 * YanData whose RectF is already positioned, sized with the grid and margin values this class
 * exposes. The constructor computes those values once from the keyboard and candidate views. A
 * touch down records the item under the finger and redraws it pressed; a touch up on the same item
 * commits its text, pushes it to recents and logs counters, then clears the pressed state.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.data.YanData;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.report.sogou.YanLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.toolboard.ToolboardConst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * @ClassName YanView
 * @Description 颜
 */
public class YanView extends View {

    /**
     * Untyped list of groups; each element is itself a List of YanData and is cast on read in
     * getCurrentTouchData and onDraw.
     */
    private List mYanList;
    protected IQSParam mQSParam;
    
    public boolean mIsPort;
    private int mHeight;
    private int mWidth;
    
    /**
     * Set in initWidth to mHeight divided by 3.
     */
    private int mGridHeiht;
    private int mGridMinWidth;
    /**
     * Keyboard width minus five scaled vertical margins, returned by getMinViewWidth.
     */
    private int mViewWidth;
    
    /**
     * Item under the finger from ACTION_DOWN until UP or CANCEL; onDraw paints it with the pressed
     * background.
     */
    private YanData mTouchYanData = null;

    /**
     * Smaller of the absolute X and Y factors, so text and margins scale by one uniform amount.
     */
    private float mScale = 0.0f;
    public static int GRID_ROW_COUNT = 3;//每列最大表情格数
    private int MaxGridCount = 4;//每行最大表情格数
    /**
     * These start as unscaled base values; initWidth multiplies them by mScale in place, so each
     * call to initWidth scales them again.
     */
    private int mLeftMargin = 9;//左边距
    private int mTopMargin = 22;//上边距
    private int mVerticalMargin = 12;//上下内边距

    private int mTextColor;
    private int mEmptyRecentTxtColor;
    private Paint mPaint;
    private Context mContext;
    private Handler mHandler;
    
    /**
     * Decoded once here; onDraw picks normal or pressed, day or night, for each cell.
     */
    private Bitmap mNormalBg;
    private Bitmap mNormalNightBg;
    private Bitmap mPressBg;
    private Bitmap mPressNightBg;

    /**
     * Order matters: mQSParam and mScale must be set before initWidth, which reads the keyboard
     * view and scales the margins.
     */
    public YanView(Context context, IQSParam qsParam) {
        super(context);
        mQSParam = qsParam;
        mContext = context;
        mHandler = new Handler();
        
        mYanList = new ArrayList();
      
        mScale = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
       
        mIsPort = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Base size 30 times mScale, so with mScale 1.5 text is 45 px; getYanStrWidth measures
        // with this same paint, so measured widths match drawn text.
        mPaint.setTextSize(30 * mScale);
        mPaint.setTextAlign(Align.CENTER);
        
        mNormalBg = BitmapFactory.decodeResource(getResources(), R.drawable.expression_yan_bg_normal);
        mNormalNightBg = BitmapFactory.decodeResource(getResources(), R.drawable.expression_yan_bg_normal_night);
        mPressBg = BitmapFactory.decodeResource(getResources(), R.drawable.expression_yan_bg_toch);
        mPressNightBg = BitmapFactory.decodeResource(getResources(), R.drawable.expression_yan_bg_toch_night);
        initWidth();
    }

    /**
     * Scans groups in order and returns the first item whose rectangle contains the point, or null
     * if none; null or empty groups are skipped, and once a match is found the outer loop exits at
     * the next group.
     */
    private YanData getCurrentTouchData(float x, float y){
        YanData touchYanData = null;
        int size = mYanList.size();
        for (int i = 0; i < size; i++) {
            List list = (List)mYanList.get(i);
            if(list == null || list.size()==0){
                continue;
            }
            if(touchYanData == null){
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    YanData type = (YanData)iterator.next();
                    RectF rect = type.getRectF();
                    if(rect != null){
                        if(rect.contains(x, y)){
                            touchYanData = type;
                            break;
                        }
                    }
                }
            }else{
                break;
            }
        }
        return touchYanData;
    }
    
    /**
     * Appends the group by reference; its items need rectangles set before they are drawn or
     * hit-tested.
     */
    public void add(List list) {
        mYanList.add(list);        
    }

    public int getGridHeight() {
        return mGridHeiht;
    }

    public int getGridMinWidth() {
        return mGridMinWidth;
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public int getMinViewWidth() {
        return mViewWidth;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public int getVerticalMargin() {
        return mVerticalMargin;
    }

    public float getYanStrWidth(String str) {
        return mPaint.measureText(str);
    }
     
    /**
     * Uses the candidate bar height when the current keyboard is the yan keyboard (4.3 times in
     * portrait, 3.8 in landscape), otherwise a fraction of the keyboard view height.
     */
    private void initYanHeight(){
        int baseViewHeightY = 0;
        boolean YanMode = false;
        if (mQSParam != null && mQSParam.getKeyboardMgr().getCurrentKeyboard() != null) {
            // 34: method id of the yan keyboard
            if (mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) {
                YanMode = true;
            }
        }
        if (YanMode) {
            if (mIsPort) {
                baseViewHeightY = (int)(mQSParam.getViewManager().getCandidateView().getHeight() * 4.3f);
            } else {
                baseViewHeightY = (int)(mQSParam.getViewManager().getCandidateView().getHeight() * 3.8f);
            }

        } else {
            if (mIsPort) {
                // Integer math divides before multiplying, so a height of 605 gives 605/6 = 100,
                // then 500.
                baseViewHeightY = mQSParam.getViewManager().getKeyboardView().getHeight() * 1 / 6 * 5;
            } else {
                baseViewHeightY = (int)(mQSParam.getViewManager().getKeyboardView().getHeight() * 1 / 6.2f * 5);
            }
        }
        // Called before initWidth scales the margins, so this subtracts (22*3.5 + 12*2)*mScale =
        // 101*mScale; e.g. portrait height 600, non-yan, mScale 1 gives 500 - 101 = 399 and a grid
        // height of 133.
        mHeight = (int)(baseViewHeightY - (mTopMargin*3.5+mVerticalMargin*2)*mScale);
    }
    
    /**
     * Posts invalidate through the handler created in the constructor instead of invalidating
     * directly from the touch handler.
     */
    private void repaint(){
        mHandler.post(new Runnable() {            
            public void run() {
                invalidate();                
            }
        });  
    }
    
    
    public int getmWidth() {
        return mWidth;
    }

    /**
     * Needs the keyboard view already laid out, because every size here derives from its width and
     * height, which read as 0 before layout.
     */
    public void initWidth() {
        View keyboardView = mQSParam.getViewManager().getKeyboardView();

        mWidth = keyboardView.getWidth();
        initYanHeight();
        mGridHeiht = mHeight/3;
        
        mLeftMargin = (int)(mLeftMargin * mScale);
        mTopMargin = (int)(mTopMargin *mScale);
        mVerticalMargin = (int)(mVerticalMargin *mScale);
        mViewWidth =  keyboardView.getWidth() - mVerticalMargin*5 ;
        
        // Example: width 720, mScale 1 gives margin 12, view width 720 - 60 = 660, and minimum
        // cell width (660 - 60) / 4 = 150.
        mGridMinWidth = (mViewWidth - mVerticalMargin*5) / MaxGridCount;
        
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);       

        // Colors are re-read on every draw so skin changes apply; in day mode the skin's key font
        // color replaces the empty-text color when a SkinColorCenter exists.
        if (ToolboardConst.isNightSkin())
        {
            mTextColor = mContext.getResources().getColor(
                    R.color.expression_color_expression_text_night);
            mEmptyRecentTxtColor = mContext.getResources().getColor(
                    R.color.expression_color_pcl_no_recent_night);
        }
        else
        {
            mTextColor = mContext.getResources().getColor(
                    R.color.expression_color_expression_text);
            mEmptyRecentTxtColor = mContext.getResources().getColor(
                    R.color.expression_color_pcl_no_recent);
            
            SkinColorCenter sc = SkinColorCenter.getInstence(mContext);
			if(sc != null) {
				mEmptyRecentTxtColor = sc.getKeyFontNormalColor();
			}
        }
        
        int groupSize = mYanList.size();       
        // With no groups, a fixed placeholder message is drawn, centered horizontally and
        // vertically within three grid rows plus margins.
        if(groupSize == 0){
            float x = mWidth / 2;
            Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
            // Centering the glyph box (bottom - top) in the area, then subtracting the negative
            // fmi.top, gives the baseline y for drawText.
            float y = (mGridHeiht*3 + mVerticalMargin*2 + mTopMargin - fmi.bottom + fmi.top) / 2
            - fmi.top;
            mPaint.setStyle(Style.FILL);            
            mPaint.setColor(mEmptyRecentTxtColor);
            canvas.drawText("「您还没有使用过颜文字喔」", x, y, mPaint);
        }else{
            for (int i = 0; i < groupSize; i++){
                List list = (List) mYanList.get(i);
                // Drawing stops at the first null or empty group; groups after it are not drawn.
                if (list == null || list.size() == 0) {
                    break;
                }
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    YanData yanData = (YanData)list.get(j);
                    RectF rect = yanData.getRectF();
                    
                    Bitmap bg = null;
                    // The pressed background goes to the item equal to the one recorded on
                    // ACTION_DOWN.
                    if(mTouchYanData != null && yanData.equals(mTouchYanData)){
                        if (ToolboardConst.isNightSkin()) {
                            bg = mPressNightBg;
                        } else {
                            bg = mPressBg;
                        }
                    }else{
                        if (ToolboardConst.isNightSkin()) {
                            bg = mNormalNightBg;
                        } else {
                            bg = mNormalBg;
                        }
                    }
                    if (bg != null && !bg.isRecycled()) {
                        // A NinePatch is built from the bitmap's chunk on each draw and stretched
                        // to the cell rectangle.
                        byte[] ninePath = bg.getNinePatchChunk();
                        NinePatch ninePatch = new NinePatch(bg, ninePath, null);
                        ninePatch.draw(canvas, rect);
                    }

                    float x = rect.left + rect.width() / 2;
                    Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
                    // Same centering as the empty message, applied within this cell's rectangle.
                    int y = (int)(rect.top + (rect.bottom - rect.top - fmi.bottom + fmi.top) / 2
                            - fmi.top);
                    mPaint.setStyle(Style.FILL);
                    mPaint.setColor(mTextColor);
                    canvas.drawText(yanData.getContent(), x, y, mPaint);            
                }
            } 
        }
    }

    /**
     * Returns true for DOWN and CANCEL so the gesture keeps coming to this view; UP and MOVE
     * return false, and MOVE leaves the pressed item unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchable = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {          
            touchable = true;
            mTouchYanData = getCurrentTouchData(event.getX(), event.getY());
            repaint();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {         
            touchable = true;
            mTouchYanData = null;
            repaint();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchable = false;
           
            // Commits only if the finger lifts on the same item it went down on, compared with
            // equals.
            if(mTouchYanData !=null && mTouchYanData.equals(getCurrentTouchData(event.getX(), event.getY()))){
                String commitString = mTouchYanData.getContent();
                mQSParam.getPlatform().commitString(commitString);
                mQSParam.getExpressionManager().setCommitString(commitString);
                YanRecentsManager.getInstance(mContext).push(commitString);

                //日志统计
                DataLogger.getInstance().log(DataLogger.EXPRESSION_SYMBOL_COMMIT_COUNT);
                DataLogger.getInstance().log(DataLogger.COMMIT_ALL_EXP_CLICK);
                
                // The host package name picks which pair of per-app counters to increment; a null
                // editor gives an empty name and falls to the generic pair.
                EditorInfo editor = mQSParam.getExpressionManager().getEditorInfo();
                String cookie = "";
                if(editor != null){
                	cookie = editor.packageName;
                }
                if(cookie.equals("com.tencent.mm")){
                    DataLogger.getInstance().log(DataLogger.COMMIT_EXP_WEIXIN_CLICK);
                    DataLogger.getInstance().log(DataLogger.COMMIT_EXP_WEIXIN_YAN_CLICK);
                }else if(cookie.equals("com.tencent.mobileqq")){
                	DataLogger.getInstance().log(DataLogger.COMMIT_EXP_QQ_CLICK);
                	DataLogger.getInstance().log(DataLogger.COMMIT_EXP_QQ_YAN_CLICK);
                }else{
                	DataLogger.getInstance().log(DataLogger.COMMIT_EXP_OTHER_CLICK);
                	DataLogger.getInstance().log(DataLogger.COMMIT_EXP_OTHER_YAN_CLICK);
                }
                YanLogger.getInstance().log();
            }
            mTouchYanData = null;
            repaint();
        }

        return touchable;
    }

}
