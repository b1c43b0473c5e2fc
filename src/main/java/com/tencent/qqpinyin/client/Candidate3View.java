/*
 * Draws a single row of prediction candidates as centered text inside a rounded box between two
 * side button margins, using the engine's second candidate list. UpdateData splits the engine's
 * space-separated buffer into items and decides visibility. SetCandItemList measures each item
 * with the current paint to fill the mWordX and mWordWidth arrays that onDraw reads, and
 * UpdateView then shows or hides the view. Font settings and device configuration both feed
 * UpdateParam, which recomputes padding, height and the box and reports them to the listener. Item
 * widths measured before a font change stay as they were until SetCandItemList runs again. Drawing
 * goes to an off-screen bitmap that is then copied to the view canvas.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.server.IMCand;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsContext;
import com.tencent.qqpinyin.util.Syslog;

import java.util.ArrayList;
import java.util.List;

public class Candidate3View extends View {
    private String TAG = "QQPY::CandidateView3";

    private Context mContext;
    private ConfigContext mConfigContext;
    private IIMListener mListener;

    private IMCand mIMCand3;	// 预测输出

    private int mBtnWidth; //左侧按钮宽
    private Paint mPaint;
    private List<String> mItemList;
    //各个字的宽度
    private int[] mWordWidth = new int[MAX_SUGGESTIONS];
    //各个字的起始坐标
    private int[] mWordX = new int[MAX_SUGGESTIONS];
    private RectF mCandRect;

    //当前候选区显示的状态：true可见
    private boolean mIsVisiable = false;

    //设备分辩率
    private int mDeviceScreenType;

    private Canvas mCompatibleCanvas;	//兼容模式的后台画布
    private Bitmap mCompatibleBitmap;

    //常量定义
    private static final int MAX_SUGGESTIONS = 32;
    /**
     * These fields are static, so padding and desired size are shared by every Candidate3View
     * instance; UpdateConfig and UpdateParam overwrite them.
     */
    private static int mXPadding = 0;
    private static int mYPadding = 0;
    private static int mDesireWidth = 1;
    private static int mDesireHeight = 1;
    private final static int HVGA_FONT_BASESIZE = 25;
    private final static int WVGA_FONT_BASESIZE = 35;
    /**
     * Minimum item width as a multiple of text size: at text size 30 an item is at least (int)(30
     * * 1.42) = 42 pixels wide.
     */
    private final static float mItemMinWidth = (float)1.42;
    private static final List<String> EMPTY_LIST = new ArrayList<String>();
    public static final int FONT_STYLE_NORMAL = 1;	// 正常
    public static final int FONT_STYLE_BOLD = 2;	// 粗体
    public static final int FONT_STYLE_ITALIC = 3;	// 斜体
    public static final int FONT_STYLE_BOLD_ITALIC = 4;	// 粗斜体

    /**
     * UpdateConfig runs last because UpdateParam writes into mPaint, mCandRect and the listener,
     * which must already be set.
     */
    public Candidate3View(Context context, IIMListener listener,
            ConfigContext confContext,
            RPool rpool ) {
       super(context);

       mContext = context;
       mListener = listener;
       mConfigContext = confContext;

       mPaint = new Paint();
       mCandRect = new RectF();

       UpdateConfig(mConfigContext);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Syslog.debug(TAG, "onMeasure" + mIsVisiable);
        if (mIsVisiable){
            // Width comes from UpdateConfig's per-device table and height from UpdateParam, not
            // from the parent's measure specs; while hidden the view takes no space.
            setMeasuredDimension(mDesireWidth, mDesireHeight);
        }else{
            setMeasuredDimension(0, 0);
        }
    }

    protected void onSizeChanged(int curw, int curh, int oldw, int oldh)
    {
        // The backing bitmap is sized from the desired dimensions rather than the new view size,
        // so onDraw can copy it to the canvas at the origin.
        Bitmap tmpmap = Bitmap.createBitmap(mDesireWidth, mDesireHeight, Bitmap.Config.RGB_565);
        Canvas tmpcanvas = new Canvas();
        tmpcanvas.setBitmap(tmpmap);

        mCompatibleBitmap = tmpmap;
        mCompatibleCanvas = tmpcanvas;
    }

    //更新数据
    public void UpdateData( IMContext imContext)
    {
        mIMCand3 = imContext.GetCand2();
        // Items are kept only when bit 0x10 of the candidate flags is set and the hardware
        // keyboard is hidden; the view's own visibility changes only later, in UpdateView.
        if ((mIMCand3.mFlags & 0x10L) != 0L && mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            //有内容显示，需要显示字符的II方式把候选数据当作一个字符串传过来，所以只能有个split来处理
            String[] strcandstrlist = mIMCand3.mCandBuffer.toString().split("[ ]");
            ArrayList<String> strlist = new ArrayList<String>();
            for (int i = 0; i < strcandstrlist.length; i++) {
                strlist.add(strcandstrlist[i]);
            }
            SetCandItemList(strlist);
            mIsVisiable = true;
        }
        else
        {
        	mIsVisiable = false;
        	SetCandItemList(null);
        }
    }
    
    public void UpdateView(){
    	if(mIsVisiable){
    		// Shown again after a hide: onMeasure gave 0x0 while hidden, so measure anew.
    		this.setVisibility(View.VISIBLE);
    		this.requestLayout();
    		this.invalidate();
    	}else{
    		this.setVisibility(View.INVISIBLE);
    	}
    }

    //显示选项：字体颜色等
    public void UpdateSetting(SettingsContext mSettingsContext) {
        SetFontSize(mSettingsContext.mFontSize);
        SetFontStyle(mSettingsContext.mFontStyle);
        SetFontAntiAlias(mSettingsContext.mSmoothFont);
    }

    protected void onDraw(Canvas canvas) {
        Syslog.debug(TAG, "onDraw");
        int tmpColor = mPaint.getColor();
        if (canvas == null ||
            mItemList == null ||
            !mIsVisiable)
            return;
        super.onDraw(canvas);

        // As ARGB ints, -1 is opaque white and -16777216 opaque black: the box is filled white,
        // outlined in black, and the saved text color is restored before the text is drawn.
        mPaint.setColor(-1);
        mPaint.setStyle(Paint.Style.FILL);
        mCompatibleCanvas.drawRoundRect(mCandRect,4,4,mPaint);
        mPaint.setColor(-16777216);
        mPaint.setStyle(Paint.Style.STROKE);
        mCompatibleCanvas.drawRoundRect(mCandRect,4,4,mPaint);
        mPaint.setColor(tmpColor);
        mPaint.setStyle(Paint.Style.STROKE);

        int nItemTotal = mItemList.size();

        // The baseline is the box's vertical middle plus half the ascent height, e.g. height 50
        // and ascent -28 give y = 25 + 14 = 39.
        float y = (mCandRect.bottom - mCandRect.top) / 2 + Math.abs(mPaint.ascent()) / 2;

        for(int i = 0; i < nItemTotal ; i++){
            String itemStr = mItemList.get(i);
            int itemWidth = mWordWidth[i];
            int x = mWordX[i];

            // With CENTER alignment from UpdateConfig, the x passed is the item's midpoint: an
            // item at 44 with width 42 is centered at 65.
            mCompatibleCanvas.drawText(itemStr, itemWidth  / 2 + x, y, mPaint);
            mPaint.setFakeBoldText(false);
        }

        if (mCompatibleBitmap != null && canvas != null)
            canvas.drawBitmap(mCompatibleBitmap, 0, 0, null);
    }

    //设计选项
    public void SetCandItemList(List<String> ItemList){
        // clear swaps in the shared empty list and invalidates, so a null argument leaves nothing
        // to draw.
        clear();
    	if(ItemList != null){
        	mItemList = new ArrayList<String>(ItemList);
            int nItemTotal = mItemList.size();
            // Items are laid left to right starting after the left button; e.g. with mBtnWidth 44,
            // a 20-pixel word plus 2 * 6 padding gives 32, which is raised to the minimum 42, so
            // the next item starts at 86.
            int x = mBtnWidth;
            for(int i = 0; i < nItemTotal ; i++){
            	String itemStr = mItemList.get(i);
            	float textWidth = mPaint.measureText(itemStr);
            	int wordWidth = (int)textWidth + mXPadding * 2;
                //按最小宽度处理
                if ( wordWidth < mPaint.getTextSize() * mItemMinWidth)
                	wordWidth = (int)(mPaint.getTextSize() * mItemMinWidth);

                mWordX[i] = x;
                mWordWidth[i] = wordWidth;
                x += wordWidth;
            }
    	}
    }

    public void clear(){
        mItemList = EMPTY_LIST;
        invalidate();
    }

    //参数更新:设备尺寸变化
    public void UpdateConfig(ConfigContext mConfigContext){
        this.mConfigContext = mConfigContext;
        Resources resources = mContext.getResources();

        //按设备类型及横竖屏设置按钮宽度和候选区宽度
        switch(mDeviceScreenType){
        case 1:
            mBtnWidth = 30;
            if ( resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                mDesireWidth = 320;
            else
                mDesireWidth = 240;
            break;
        case 2:
        case 3:
            mBtnWidth = 44;
            if ( resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                mDesireWidth = 480;
            else
                mDesireWidth = 320;
            break;
        case 4:
            mBtnWidth = 66;
            if ( resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                mDesireWidth = 800;
            else
                mDesireWidth = 480;
            break;
        case 5:
            mBtnWidth = 66;
            if ( resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                mDesireWidth = 854;
            else
                mDesireWidth = 480;
            break;
        default:
            mBtnWidth = 44;
            if ( resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                mDesireWidth = 480;
            else
                mDesireWidth = 320;
        }

        // Centered alignment is what lets onDraw pass item midpoints as the text x.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(0);
        UpdateParam();
    }

    private void SetFontStyle(int fontStyle)
    {
        // Unknown style values leave the current typeface unchanged.
        switch(fontStyle)
        {
        case FONT_STYLE_NORMAL:
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            break;
        case FONT_STYLE_BOLD:
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
              break;
        case FONT_STYLE_ITALIC:
              mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
              break;
          case FONT_STYLE_BOLD_ITALIC:
              mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
              break;
        default:
            break;
        }
    }
    //字体大小
    private void SetFontSize(int fontSize){
    	// The setting is an offset added to a base size, and on screen type 4 values above 5 are
    	// stretched first: 9 becomes 9 + (int)(4 * 1.5) = 15, then 35 + 15 = 50; elsewhere 5 gives
    	// 25 + 5 = 30.
    	int basefontsize = HVGA_FONT_BASESIZE;
        if (mDeviceScreenType == 4)
            basefontsize = WVGA_FONT_BASESIZE;
        if (mDeviceScreenType == 4 && (fontSize - 5) > 0)
            fontSize = fontSize + (int)((fontSize - 5) * 1.5);
    	fontSize = basefontsize + fontSize;
        mPaint.setTextSize(fontSize);
        // Padding, height and the box all depend on text size, so UpdateParam must follow every
        // size change.
        UpdateParam();
    }

    private void UpdateParam(){
        int fontSize = (int)mPaint.getTextSize();
        // Padding is 20% of the text size horizontally and 35% vertically: size 30 gives 6 and 10
        // (10.5 truncated), for a height of 10 * 2 + 30 = 50.
        mXPadding = fontSize * 20 /100;
        mYPadding = fontSize * 35 /100;
        mDesireHeight = mYPadding * 2 + fontSize;
        // The box spans between the two button margins: with width 320 and buttons of 44 it runs
        // from 44 to 276.
        mCandRect.set(mBtnWidth, 0,  mDesireWidth - mBtnWidth, mDesireHeight);
        // Reports to the listener, under id 3, the font size, the total horizontal padding per
        // item, the usable width between the buttons (232 in the example) and the minimum item
        // width.
        mListener.SetCandParam(3, fontSize, mXPadding * 2,
                mDesireWidth - mBtnWidth * 2,
                (int)(mPaint.getTextSize() * mItemMinWidth));
    }
    //字体反锯齿
   private void SetFontAntiAlias(boolean bAntiAlias){
       mPaint.setAntiAlias(bAntiAlias);
   }

    public void InitCanvas(){
        // Releases the previous bitmap, then allocates an ARGB_8888 one at the current desired
        // size; onSizeChanged replaces it again on the next size change.
        if (mCompatibleBitmap != null)
            mCompatibleBitmap.recycle();

        mCompatibleBitmap = null;
        mCompatibleBitmap = Bitmap.createBitmap(mDesireWidth, mDesireHeight,
                Bitmap.Config.ARGB_8888);

        mCompatibleCanvas = new Canvas();
        mCompatibleCanvas.setBitmap(mCompatibleBitmap);
    }
}
