/*
 * Shows a popup balloon above a keyboard key from which the user picks an input method out of a
 * four-by-two grid, or uses a full-width bottom row that either opens a second menu of up to four
 * actions or starts a feedback screen. init reads colours, radii and shadows from the skin pools
 * and creates the PopupWindow and its view. prepareData then stores the key rectangle, the parent
 * view and the current method, and updateKSBalloonHintWin positions the window. down and move turn
 * touch points into mFocusIndex, draw paints whichever mode isKEShow selects, and up acts on the
 * focused cell. Both modes share mRectHeight, mPaddingY, mHeight and the focus fields, so init
 * must run before prepareData, and prepareData before showing, touching or drawing.
 */
package com.tencent.qqpinyin.client.balloon;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.activity.KeyEasterBrowserActivity;
import com.tencent.qqpinyin.activity.KeyEasterFeedBackActivity;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.common.QSStylePool;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelStyle;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSRenderPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSStylePool;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.skin.render.QSShadow;
import com.tencent.qqpinyin.util.BitmapScaler;

/**
 * Sizes are kept in two forms: unscaled constants, and public fields that resize scales by the X
 * and Y factors. mFocusIndex encodes a grid cell as row * 10 + column, with rows 0 to 4 and
 * columns 0 to 1; the bottom row is always column 0, so it is index 40.
 */
public class KSBalloonHint
{
	/**
	 * Changed by setInputMethod as the finger crosses grid cells, and sent with the 1011 message
	 * when a grid cell is released.
	 */
	private int mMethodId;
	/**
	 * Bit flags; setStartFocusId tests bit 1, and processNormalUpEvent ORs the value with the
	 * screen orientation before sending it.
	 */
	private int category;
	protected Typeface mTypeface;
	/**
	 * Rectangle of the pressed key in the parent's coordinates, stored by prepareData; getX, draw
	 * and every focus calculation read it, so it must be set first.
	 */
	private FloatRect mRect;
	private Context mContext;
	private View mParent;
	private PopupWindow mKSBalloonHintWin;
	private KSBalloonHintView mKSBalloonHintView;
	public int mTextSize = 34;
	public int mHintTextSize = 24;
	public int mOutpaddingRight = 10;
	public int mPaddingX = 0;
	public int mPaddingY = 5;
	/**
	 * Height of the balloon body without the triangle: 500 scaled for the grid and 400 scaled for
	 * the action menu.
	 */
	public int mRectHeight = 500;
	public int mPaddingTop = 24;
	public int mLineSpacing = 10;
	public int mTriangleHeight = 13;
	public int mTriangleWidth = 60;
	public int mImagePaddingLeft = 36;
	private int mWidth = KSBALLOON_WIDTH_DEFAULT;
	/**
	 * Body height plus triangle height, plus a shadow allowance when the skin defines one;
	 * getHeight adds mPaddingY above and below this.
	 */
	private int mHeight;
	private float XFactor = 1;
	private float YFactor = 1;
	private float ellipseX = 8;
	private float ellipseY = 8;
	/**
	 * Grid index of the method that was active when the balloon opened, or -1 when that method has
	 * no grid cell. Drawing of the grid is skipped while it is -1, and touches outside the body
	 * fall back to it.
	 */
	private int startFocusIndex = -1;
	private int mFocusIndex = -1;
	private IQSParam mParam = null;
	private BalloonHintStyle mBalloonHintStyle;
	/**
	 * Set once the window has been positioned; while it is false, draw only fills a transparent
	 * rectangle.
	 */
	private boolean mShowState = false;
	private boolean isMoved = false;
	private int offsetY = 0;
	
	private Paint mShadowLayerPaint = new Paint();
	private Paint mPaint = new Paint();
	private Paint mRectPaint = new Paint();
	/**
	 * Window y offset stored by updateBalloonHintWin and processNormalUpEvent; the focus
	 * calculations add it to the touch y and subtract a top built from the same formula.
	 */
	private float mKSViewOffsetY = 0;
	
	public static final int TEXTSIZE = 34;
	public static final int HINTTEXTSIZE = 24;
	public static final int OUT_PADDING_RIGHT = 10;
	public static final int PADDING = 0;
	public static final int RECT_HEIGHT = 500;
	public static final int PADDING_TOP = 24;
	public static final int LINE_SPACING = 10;
	public static final int TRIANGLE_HEIGHT = 13;
	public static final int TRIANGLE_WIDTH = 60;
	public static final int IMAGE_PADDING_LEFT = 36;
	/**
	 * Static fields, shared by every instance; init and a landscape resize overwrite the width,
	 * and that width becomes the popup's width.
	 */
	public static int SCREEN_WIDTH_DEFAULT = 0;
	public static int SCREEN_HEIGHT_DEFAULT = 0;
	public static int KSBALLOON_WIDTH_DEFAULT = 274;
	public static final float ELLIPSE = 8;
	
	/**
	 * X of the triangle tip, recomputed on each draw as the key centre plus the parent's x in the
	 * window; the path builders read it.
	 */
	private float moveX = 0;
	private int[] mParentLocations = new int[2];
	
	/**
	 * Height difference between the grid body and the action menu body, added to mPaddingY so the
	 * menu's bottom edge and triangle stay where the grid's were; resetHeight takes it back out.
	 */
	private int mKEOffset = 0;
	public static final int KE_RECT_HEIGHT = 400;
	
	private HomeKeyWatcher mHomeWatcher = null;
	//home 短长都隐藏气球
	
	private String[] displayData_up = {"拼音","拼音","双拼", "笔画", "手写", "五笔", "英文", "英文"};
	/**
	 * Second label for each grid cell, paired with displayData_up by index row * 2 + column; an
	 * empty entry makes the cell draw only its upper label, centred vertically.
	 */
	private String[] displayData_down = {"九键","全键","" ,"" ,"" , "", "九键","全键"};
	
	/**
	 * Recomputed on every grid draw; when true, releasing on index 40 opens the action menu
	 * instead of the feedback screen.
	 */
	private boolean isFestival = false;
	private boolean isKEShow = false;
	/**
	 * Number of action-menu rows, from 2 to 4, counted when the menu opens; rows are dropped when
	 * there is no sound or no info.
	 */
	private int mKEcount = 4;
	/**
	 * Icon bitmaps are created the first time the menu draws them and recycled and set to null
	 * when the menu closes, so each opening decodes them again.
	 */
	private Bitmap favorBitmap = null;
	private Bitmap soundOffBitmap = null;
	private Bitmap closeBitmap = null;
	private Bitmap moreFavorBitmap = null;
	private Bitmap soundOnBitmap = null;
	private Bitmap infoBitmap = null;
	private Bitmap openBitmap = null;
	/**
	 * Assigned only while the grid is drawn. isFestival can only become true in that same draw, so
	 * the menu path, which needs isFestival, always finds this set.
	 */
	private KeyEasterManager keyEasterMgr = null;
	/**
	 * Action of the menu row highlighted in the last draw (0 favor, 1 sound, 2 info, 3 close), not
	 * its row number. With no sound and no info there are two rows, and row 1 still gives 3.
	 */
	private int mKESelection = -1;
	
	private Paint mBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPen;
	private Paint mTextPenHint;	

	/**
	 * Only the text sizes are set here; init later gives both text paints the default typeface and
	 * centred alignment, so drawText x values are centre points.
	 */
	public KSBalloonHint() { 
		mBrush.setStyle(Paint.Style.FILL);
		mTextPen = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPen.setTextSize(mTextSize);
		
		mTextPenHint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPenHint.setTextSize(mHintTextSize);
	}
	
	public int getCategory() {
		return category; 
	}
	
	/**
	 * At factor 1 with no shadow: 500 + 13 + 2 * 5 = 523.
	 */
	public int getHeight() 
	{
		return mHeight + 2 * mPaddingY; 
	}
	
	/**
	 * Adds the key height, which the popup needs when it is first shown.
	 */
	public int getViewHeight() {
		return (int) (getHeight() + mRect.height);
	}
	
	/**
	 * At factor 1: 274 + 2 * 10 = 294.
	 */
	public int getWidth() 
	{
		return mWidth + 2 * mOutpaddingRight; 
	}
	
	public int getmMethodId() {
		return mMethodId;
	}
	
	public boolean isMoved() { 
		return isMoved; 
	}
	
	/**
	 * Needs init to have created the window.
	 */
	public boolean isShowBalloonWin()
	{
		return mKSBalloonHintWin.isShowing();
	}
	
	private float getX()
	{
	       	/*
	       	 * 以父视图为参照计算浮层的横向起点：
	       	 *		靠左越界时贴左边（单手模式用父视图左侧，竖屏时加左侧调整量）
	       	 *		靠右越界时贴右边（单手模式用父视图右侧，竖屏时加左侧调整量）
	       	 *		其余情况以按键中心居中
	       	 */
	        	float x = 0;
	        	// Both tests compare the key centre with half the balloon width (integer half). At
	        	// factor 1, a key at x 40, width 60 has centre 70 < 137, so the body is pinned to
	        	// the left. A key at x 300, width 60, with the parent at x 0, falls in the middle
	        	// case: 300 + (60 - 274) / 2 = 193.
	        	int candidateAreaWidth = mParent.getWidth();
	        	if(mRect.x+mRect.width/2-PADDING<mWidth/2)
	        	{
	        		if(OneHandManager.isOpen){
	        			x = mParentLocations[0];
	        		}else{
	        			if(Configuration.ORIENTATION_PORTRAIT == mContext.getResources().getConfiguration().orientation)
	            		{
	            			x = ConfigSetting.getInstance().getAdjustLocationLeft();
	            		}else{
	            			x = 0;
	            		}
	        		}
	        	}else if(mRect.x+mRect.width/2+mWidth/2+PADDING > candidateAreaWidth)
	        	{
	        		if(OneHandManager.isOpen){
	        			x = mParentLocations[0]+candidateAreaWidth-mWidth;
	        		}else{
	        			if(Configuration.ORIENTATION_PORTRAIT == mContext.getResources().getConfiguration().orientation)
	            		{
	            			x = (float) (candidateAreaWidth - mWidth + ConfigSetting.getInstance().getAdjustLocationLeft());
	            		}else{
	            			x = candidateAreaWidth - mWidth;
	            		}
	        		}
	        	}else
	        	{
	        		x = mParentLocations[0] + mRect.x + (mRect.width - mWidth) / 2;
	        	}
	       	return x;
	}
	
	/**
	 * The Point argument is not read; all positions come from mRect, mHeight and the parent's
	 * window location.
	 */
	private void updateBalloonHintWin(Point point)
	{
		if (null != mKSBalloonHintWin && null != mKSBalloonHintView && null != mParent) {
			mShowState = true;
			mKSBalloonHintView.setBalloonHint(this);
			// Uses the same formula as top in the focus calculations, so in those methods the
			// offset and top cancel and the touch y is read as a y inside the popup.
			mKSViewOffsetY = (int) (mParentLocations[1] + mRect.y - mHeight - mRect.height/5+ mTriangleHeight);
			
			// The popup is given the full screen width and sits at x 0 with TOP | RIGHT gravity,
			// so the balloon's horizontal place inside it comes only from getX. It is shown only
			// when the parent still has a live window token; otherwise the existing window is
			// moved and resized.
			if (!mKSBalloonHintWin.isShowing() && mParent.getWindowToken() != null && mParent.getWindowToken().isBinderAlive()) 
			{
				mKSBalloonHintWin.setWidth(SCREEN_WIDTH_DEFAULT);
				mKSBalloonHintWin.setHeight(getHeight() + (int)mRect.height);
				mKSBalloonHintWin.showAtLocation(mParent, Gravity.TOP | Gravity.RIGHT, 0, (int) (mParentLocations[1] + mRect.y - mHeight + mTriangleHeight));
			}else 
				mKSBalloonHintWin.update(0, (int) (mParentLocations[1] + mRect.y - mHeight + mTriangleHeight), SCREEN_WIDTH_DEFAULT, getHeight());
			// Sends message 5036 through the notifier each time the window is shown or updated.
			mParam.getNotify().msgProc(5036, null, null);
		}
	}
	
	/**
	 * Returns the constant PADDING, which is 0, so every + getPaddingX() in the drawing code adds
	 * nothing; the branches only set the public mPaddingX to 0.
	 */
	private int getPaddingX()
	{
		int candidateAreaWidth = mParent.getWidth();
		if(mRect.x+mRect.width/2.0f-PADDING<mWidth/2)
		{
			mPaddingX = 0;
		}else if(mRect.x+mRect.width/2.0f+mWidth/2+PADDING > candidateAreaWidth)
		{
			mPaddingX = 0;
		}
		return PADDING;
	}
	
	/**
	 * Rounded body from y mPaddingY to mPaddingY + mRectHeight, plus a downward triangle
	 * mTriangleWidth wide whose tip is mTriangleHeight below the body at moveX. moveX must already
	 * be set for the current draw.
	 */
	private Path getPathBg() 
	{
		Path pathBg = new Path();
		pathBg.addRoundRect(new RectF(getX() + getPaddingX(), mPaddingY, getX() + mWidth + getPaddingX(), mRectHeight + mPaddingY), new float[] { ellipseX, ellipseY, ellipseX, ellipseY, ellipseX, ellipseY, ellipseX, ellipseY }, Path.Direction.CCW);
		pathBg.moveTo(moveX - mTriangleWidth / 2 + getPaddingX(), mRectHeight + mPaddingY);
		pathBg.lineTo(moveX + getPaddingX(), mRectHeight + mTriangleHeight + mPaddingY);
		pathBg.lineTo(moveX + mTriangleWidth / 2 + getPaddingX(), mRectHeight + mPaddingY );
		return pathBg;
	}
	
	/**
	 * Same outline grown by offset pixels on each side, including the triangle. It is drawn before
	 * the body fill, so only an offset-wide ring shows as the border.
	 */
	private Path getPathBgEdge(int offset) 
	{
		Path pathBg = new Path();		
		pathBg.addRoundRect(new RectF(getX() + getPaddingX() - offset, mPaddingY - offset, getX() + mWidth + getPaddingX() + offset, mRectHeight + mPaddingY + offset), new float[] { ellipseX, ellipseY, ellipseX, ellipseY, ellipseX, ellipseY, ellipseX, ellipseY }, Path.Direction.CCW);
		pathBg.moveTo(moveX + getPaddingX(), mRectHeight + mTriangleHeight + mPaddingY + offset);
		pathBg.lineTo(moveX - mTriangleWidth / 2 - offset + getPaddingX() , mRectHeight + mPaddingY + offset);
		pathBg.lineTo(moveX + mTriangleWidth / 2 + offset + getPaddingX(), mRectHeight + mPaddingY + offset);	
		return pathBg;
	}
	
	/**
	 * Body is one pixel shorter and corner radii are 1.2 times larger; it carries the background
	 * shadow layer and is painted first, with mShadowLayerPaint whose own alpha is 0.
	 */
	private Path getPathBgShadowLayer() 
	{
		Path pathBg = new Path();	
		pathBg.addRoundRect(new RectF(new RectF(getX() + getPaddingX(), mPaddingY, getX() + mWidth + getPaddingX(), mRectHeight + mPaddingY - 1)), new float[] { ellipseX * 1.2f, ellipseY * 1.2f, ellipseX * 1.2f, ellipseY * 1.2f, ellipseX * 1.2f, ellipseY * 1.2f, ellipseX * 1.2f, ellipseY * 1.2f }, Path.Direction.CCW);
		pathBg.moveTo(moveX + getPaddingX(), mRectHeight + mTriangleHeight + mPaddingY - 1);
		pathBg.lineTo(moveX - mTriangleWidth / 2 + getPaddingX() , mRectHeight + mPaddingY - 1);
		pathBg.lineTo(moveX + mTriangleWidth / 2 + getPaddingX() , mRectHeight + mPaddingY - 1);	
		return pathBg;
	}
	
	public void hideKSBalloonHintWin()
	{
		// Focus and selection go back to -1, so a later draw or up acts on nothing until
		// prepareData runs again.
		mFocusIndex = -1;
		mKESelection = -1; // process click up
		startFocusIndex = -1;
		// resetHeight must run while isKEShow is still true and before it is cleared, because it
		// removes mKEOffset from mPaddingY; the menu icons are freed at the same point.
		if (isKEShow) {
			resetHeight();
			recycleBitmap();
		}	
		isKEShow = false;
		// Stops the home-key watcher that prepareData started, so a dismissed balloon no longer
		// reacts to home presses.
		if (null != mHomeWatcher && mHomeWatcher.isWatching()) {
			mHomeWatcher.stopWatch();
		}
		if (null != mKSBalloonHintWin) mKSBalloonHintWin.dismiss();
	}
	
	public void updateKSBalloonHintWin()
	{
		// Requires prepareData to have set mRect.
		if (mParent != null) updateBalloonHintWin(new Point((int)mRect.x, (int)mRect.y));
	}
	
	public void move(Point point, int touchX) {
		// When touchX is 0, the caller's point is changed in place: y is shifted by mHeight + key
		// height - parent height, x by the parent's window x, and isMoved is set. Any other touchX
		// is hit-tested as given.
		if (touchX == 0)
		{
			point.y += mHeight + (int)mRect.height - mParent.getHeight();
			point.x += mParentLocations[0];
			isMoved = true;
		}
		calculateFocusId(point);
		mKSBalloonHintView.invalidate();
	}

	public void resize(float x, float y)
	{
		XFactor = x;
		YFactor = y;
		mOutpaddingRight = (int)(OUT_PADDING_RIGHT * x);
		// Text sizes follow the smaller factor. With x 1.5 and y 1.2, text becomes (int)(34 * 1.2)
		// = 40 while the width becomes 274 * 1.5 = 411.
		mTextSize = (int) (TEXTSIZE * (XFactor > YFactor ? YFactor : XFactor));
		mHintTextSize = (int) (HINTTEXTSIZE * (XFactor > YFactor ? YFactor : XFactor));
		mImagePaddingLeft = (int) (IMAGE_PADDING_LEFT * XFactor);
		mTriangleHeight = (int) (TRIANGLE_HEIGHT * YFactor);
		mTriangleWidth = (int) (TRIANGLE_WIDTH * XFactor);
		mWidth = (int) (KSBALLOON_WIDTH_DEFAULT * XFactor);
		mPaddingTop = (int) (PADDING_TOP * YFactor);
		mLineSpacing = (int) (LINE_SPACING * YFactor);
		// Keeps the body height of whichever mode is showing; mPaddingY and mKEOffset are not
		// rescaled here.
		if (!isKEShow)
			mRectHeight = (int) (RECT_HEIGHT * YFactor);
		else
			mRectHeight = (int) (KE_RECT_HEIGHT * YFactor);
		
		if (mBalloonHintStyle != null  &&  mBalloonHintStyle.getEllipse() != null) 
		{
			QSPoint point = mBalloonHintStyle.getEllipse();
			ellipseX = point.x * XFactor;
			ellipseY = point.y * YFactor;
		}else 
		{
			ellipseX = 0;
			ellipseY = 0;
		}
		mTextPen.setTextSize(mTextSize);
		mTextPenHint.setTextSize(mHintTextSize);
		
		// When a short-press shadow and a background shadow are set, mHeight reserves room for the
		// background shadow's blur plus y displacement, scaled by y.
		if(mBalloonHintStyle != null && mBalloonHintStyle.getShortPressFGShadow() != null && mBalloonHintStyle.getBgShadow() != null)
		{
			mHeight = mRectHeight + mTriangleHeight 
					+ (int)((mBalloonHintStyle.getBgShadow().getEquivocation() 
							+ mBalloonHintStyle.getBgShadow().getDisplacementY())*y);
		}else
		{
			mHeight = mRectHeight + mTriangleHeight;
		}
		
		// In landscape, the stored screen width is refreshed and the view asked to lay out again;
		// mKSBalloonHintView must exist, so init has to come first.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SCREEN_WIDTH_DEFAULT = mContext.getResources().getDisplayMetrics().widthPixels;
            mKSBalloonHintView.requestLayout();
        }
	} 
	
	public void setCategory(int aCategory) {
		category = aCategory; 
	}
	
	public void setHeight(int height) {
		mHeight = height; 
	}
	
	public void setMoved(boolean moved) { 
		isMoved = moved;
	}
	
	public void setmMethodId(int methodID) {
		mMethodId = methodID; 
	}
	
	public void setWidth(int width) { 
		mWidth = width; 
	}
	
	/**
	 * Replaces mBalloonHintStyle with a fresh object on each call, so anything the skin does not
	 * provide keeps that class's defaults. Each lookup follows panel control, style set, style,
	 * background render, round rect, then brush, pen and shadow by id. The short-press panel fills
	 * the ShortPress fields and the long-press panel fills the others. Pen and inner-shadow
	 * colours are written by both, and the long-press values, read second, win when both exist.
	 */
	public void updateBalloonHintStyle()
	{
		if (mParam == null) return;
		if (mParam.getAssemblyCtrlMgr() == null) return;
		mBalloonHintStyle = new BalloonHintStyle();
		IQSAssemblyCtrlMgr mKSAssemblyCtrlMgr = mParam.getAssemblyCtrlMgr();
		QSPanelCtrl spCtrl = mKSAssemblyCtrlMgr.getAssemblyCtrlItem("all_all_sp_tips");
		if (spCtrl != null ){
			IQSStyle mStyle;
			IQSRender mRender;
			IQSRenderPool mRenderPool;
			IQSStylePool mStylePool;
			QSRoundRect mRoundRect;
			QSGradientBrush mBrush;
			QSStylePool$StyleSet set = null;
			int styleId = -1;
			styleId = spCtrl.getStyleId();
			mRenderPool = mParam.getPoolMgr().getRenderPool();
			mStylePool = mParam.getPoolMgr().getStylePool();
			set = mParam.getPoolMgr().getStylePool().getStyleSetById(styleId);
			if (null != set)
			{
				// For the panel, only the style id in column 1 of the set's first row is used.
				mStyle = mStylePool.getStyleById(set.pArray[0][1]);
				if(mStyle != null && mStyle instanceof QSPanelStyle){
					mRender = mRenderPool.getRenderById(((QSPanelStyle)mStyle).getBkgId());
					if(mRender != null && mRender instanceof QSRoundRect){
						mRoundRect = (QSRoundRect)mRender;
						mBrush = (QSGradientBrush)mRenderPool.getRenderById(mRoundRect.getBrushId());
						if(mBrush != null){
							mBalloonHintStyle.setShortPressBGColor(mBrush.getColorInfor());
							mBalloonHintStyle.setShortPressBGColorRatio(mBrush.getRatioInfor());
						}
					}
				}
			}
			QSCtrl ctrl = spCtrl.findChildByName("balloon_sp");
			if(ctrl != null && ctrl instanceof QSSingleButtonCtrl)
			{
				QSSingleButtonCtrl singleBtn = (QSSingleButtonCtrl)ctrl;
				set = mParam.getPoolMgr().getStylePool().getStyleSetById(singleBtn.getStyleSetId());
				if(set != null)
				{
					// The child button style is taken for the state value 33554432, as stored in
					// the skin style set.
					mStyle = mStylePool.getStyleById(set.getStyleIdByState(33554432));
					if(mStyle != null && mStyle instanceof QSSingleButtonStyle)
					{
						QSSingleButtonStyle singleBtnStyle = (QSSingleButtonStyle)mStyle;
						mRender = mRenderPool.getRenderById(singleBtnStyle.getBkgId());
						if(mRender != null && mRender instanceof QSRoundRect)
						{
							QSRoundRect roundRect = (QSRoundRect)mRender;
							QSGradientBrush brush = (QSGradientBrush)mRenderPool.getRenderById(roundRect.getBrushId());
							if(brush != null)
							{
								mBalloonHintStyle.setShortPressFGColor(brush.getColorInfor());
								mBalloonHintStyle.setShortPressFGColorRatio(brush.getRatioInfor());
								if (brush.getPenColorInfor() != null)
									mBalloonHintStyle.setPenColorInfor(brush.getPenColorInfor());
								if (brush.getPenRatioInfor() != null)
									mBalloonHintStyle.setPenRatioInfor(brush.getPenRatioInfor());
								if (brush.getInnerShadowColorInfor() != null)
									mBalloonHintStyle.setInnerShadowColorInfor(brush.getInnerShadowColorInfor());
								if (brush.getInnerShadowRatioInfor() != null)
									mBalloonHintStyle.setInnerShadowRatioInfor(brush.getInnerShadowRatioInfor());
							}
							QSPen pen = (QSPen)mRenderPool.getRenderById(roundRect.getPenId());
							if(pen != null)
							{
								mBalloonHintStyle.setShortBalloonStorkWidth(pen.getStrokeWidth());
								mBalloonHintStyle.setShortPenColor(pen.getColor());
							}
							QSShadow shadow = (QSShadow)mParam.getPoolMgr().getShadowPool().getShadowById((short)roundRect.getShadowId());
							if(shadow != null)
								mBalloonHintStyle.setShortPressFGShadow(shadow);
						}
						mBalloonHintStyle.setShortPressFontColor(singleBtnStyle.getTextColor());
					}
				}
			}
		}
		QSPanelCtrl lpCtrl = mKSAssemblyCtrlMgr.getAssemblyCtrlItem("all_all_lp_tips");
		if (lpCtrl != null ){
			IQSStyle mStyle;
			IQSRender mRender;
			IQSRenderPool mRenderPool;
			IQSStylePool mStylePool;
			QSRoundRect mRoundRect;
			QSGradientBrush mBrush;
			QSStylePool$StyleSet set = null;
			int styleId = -1;
			styleId = lpCtrl.getStyleId();
			mRenderPool = mParam.getPoolMgr().getRenderPool();
			mStylePool = mParam.getPoolMgr().getStylePool();
			set = mParam.getPoolMgr().getStylePool().getStyleSetById(styleId);
			if (null != set)
			{
				mStyle = mStylePool.getStyleById(set.pArray[0][1]);
				if(mStyle != null && mStyle instanceof QSPanelStyle){
					mRender = mRenderPool.getRenderById(((QSPanelStyle)mStyle).getBkgId());
					if(mRender != null && mRender instanceof QSRoundRect){
						mRoundRect = (QSRoundRect)mRender;
						mBrush = (QSGradientBrush)mRenderPool.getRenderById(mRoundRect.getBrushId());
						if(mBrush != null){
							mBalloonHintStyle.setBgColor(mBrush.getColorInfor());
							mBalloonHintStyle.setBgColorRatio(mBrush.getRatioInfor());
						}
						// Corner radii are truncated to whole pixels here and scaled by the
						// factors in resize.
						QSPoint ellipse = new QSPoint((int)mRoundRect.getRoundWidth(),(int)mRoundRect.getRoundHeight());
						mBalloonHintStyle.setEllipse(ellipse);
					}
				}
			}
			QSCtrl ctrl = lpCtrl.findChildByName("balloon_lp");
			if(ctrl != null && ctrl instanceof QSSingleButtonCtrl)
			{
				QSSingleButtonCtrl singleBtn = (QSSingleButtonCtrl)ctrl;
				set = mParam.getPoolMgr().getStylePool().getStyleSetById(singleBtn.getStyleSetId());
				if(set != null)
				{
					mStyle = mStylePool.getStyleById(set.getStyleIdByState(33554432));
					if(mStyle != null && mStyle instanceof QSSingleButtonStyle)
					{
						QSSingleButtonStyle singleBtnStyle = (QSSingleButtonStyle)mStyle;
						mRender = mRenderPool.getRenderById(singleBtnStyle.getBkgId());
						if(mRender != null && mRender instanceof QSRoundRect)
						{
							QSRoundRect roundRect = (QSRoundRect)mRender;
							QSGradientBrush brush = (QSGradientBrush)mRenderPool.getRenderById(roundRect.getBrushId());
							if(brush != null)
							{
								mBalloonHintStyle.setFgColor(brush.getColorInfor());
								mBalloonHintStyle.setFgColorRatio(brush.getRatioInfor());
								if (brush.getPenColorInfor() != null)
									mBalloonHintStyle.setPenColorInfor(brush.getPenColorInfor());
								if (brush.getPenRatioInfor() != null)
									mBalloonHintStyle.setPenRatioInfor(brush.getPenRatioInfor());
								if (brush.getInnerShadowColorInfor() != null)
									mBalloonHintStyle.setInnerShadowColorInfor(brush.getInnerShadowColorInfor());
								if (brush.getInnerShadowRatioInfor() != null)
									mBalloonHintStyle.setInnerShadowRatioInfor(brush.getInnerShadowRatioInfor());
							}
							QSPen pen = (QSPen)mRenderPool.getRenderById(roundRect.getPenId());
							if(pen != null)
							{
								mBalloonHintStyle.setLongBalloonStorkWidth(pen.getStrokeWidth());
								mBalloonHintStyle.setPenColor(pen.getColor());
							}
							QSShadow shadow = (QSShadow)mParam.getPoolMgr().getShadowPool().getShadowById((short)roundRect.getShadowId());
							if(shadow != null)
								mBalloonHintStyle.setBgShadow(shadow);
						}
						mBalloonHintStyle.setFontColor(singleBtnStyle.getTextColor());
					}
					// A second state of the same button, 16777216, supplies the focused cell's
					// background, shadow and text colour.
					mStyle = mStylePool.getStyleById(set.getStyleIdByState(16777216));
					if(mStyle != null && mStyle instanceof QSSingleButtonStyle)
					{
						QSSingleButtonStyle singleBtnStyle = (QSSingleButtonStyle)mStyle;
						mRender = mRenderPool.getRenderById(singleBtnStyle.getBkgId());
						if(mRender != null && mRender instanceof QSRoundRect){
							QSRoundRect mRoundRec = (QSRoundRect)mRender;
							mBrush = (QSGradientBrush)mRenderPool.getRenderById(mRoundRec.getBrushId());
							if(mBrush != null){
								mBalloonHintStyle.setDataFocusbgColor(mBrush.getColorInfor());
								mBalloonHintStyle.setDataFocusbgColorRatio(mBrush.getRatioInfor());
							}
							QSShadow mShadow = (QSShadow)mParam.getPoolMgr().getShadowPool().getShadowById((short)mRoundRec.getShadowId());
							if(mShadow != null)
								mBalloonHintStyle.setDataFocusShadow(mShadow);
						}
	                    mBalloonHintStyle.setFontFocusColor(singleBtnStyle.getTextColor());
					}
				}
			}
		}
	}
	
	/**
	 * The style is loaded before the view exists, and the static screen sizes are overwritten on
	 * every init.
	 */
	public void init(Context context, IQSParam param)
	{
		mContext = context;
		mParam = param;
		updateBalloonHintStyle();
		mKSBalloonHintView = new KSBalloonHintView(context);
		mKSBalloonHintWin = new PopupWindow(mKSBalloonHintView);
		mKSBalloonHintWin.setAnimationStyle(R.style.mpopwindow_anim_style);
		SCREEN_WIDTH_DEFAULT = mContext.getResources().getDisplayMetrics().widthPixels;
		SCREEN_HEIGHT_DEFAULT = mContext.getResources().getDisplayMetrics().heightPixels;
		
        mTextPen.setTypeface(Typeface.DEFAULT);
        mTextPen.setTextAlign(Paint.Align.CENTER);
		
        mTextPenHint.setTypeface(Typeface.DEFAULT);
        mTextPenHint.setTextAlign(Paint.Align.CENTER);		
	}
	 
	//进行整个浮层各个绘图组件的准备工作
	//主要处理整个浮层的起始位置和高度，更新起始选中项
	public void prepareData(FloatRect rect, View parent, int method, int category) 
	{
		//加载监听home键监听类
		mHomeWatcher = new HomeKeyWatcher(mContext);
		// A new watcher is created on each prepareData; short and long home presses both dismiss
		// the balloon, and hideKSBalloonHintWin stops the watcher.
		mHomeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener()
		{
			@Override
			public void onHomePressed() {
				hideKSBalloonHintWin();
			}
			
			@Override
			public void onHomeLongPressed() {
				hideKSBalloonHintWin();
			}
		});
		//注册并开始监听home键，如果按下home键，关闭气球浮层
		mHomeWatcher.startWatch();
		
		mMethodId = method;
		this.category = category;
		mRect = rect;
		mParent = parent;
		isMoved = false; 
		// Window coordinates of the parent, used to turn the key rectangle into popup coordinates
		// and to place the triangle.
		mParent.getLocationInWindow(mParentLocations);
		// The short-press shadow's blur plus y displacement is reserved below the body. A blur of
		// 6 and a displacement of 2 give offsetY 8 and mHeight 500 + 13 + 8 = 521.
		if (mBalloonHintStyle != null  &&  mBalloonHintStyle.getShortPressFGShadow()!= null) 
		{
			offsetY = (int)(mBalloonHintStyle.getShortPressFGShadow().getEquivocation() + mBalloonHintStyle.getShortPressFGShadow().getDisplacementY());
			mHeight = mRectHeight + mTriangleHeight + offsetY;
		}else 
		{
			mHeight = mRectHeight + mTriangleHeight;
		}
		// Runs last because it reads the mMethodId and category just stored.
		setStartFocusId();
	} 
	
	//分发按下事件，设置当前选中项
	public void down(Point point) {
		// Focus is computed and the view redrawn; nothing is committed until up.
		calculateFocusId(point);
		mKSBalloonHintView.invalidate();
	}
	
	//按下后放开，处理当前选中项
	public void up() {
		// The mode is decided by isKEShow at release time, so a release in the menu never sends a
		// method change.
		if (isKEShow) 
		{
			processKEUpEvent();
		}else
		{
			processNormalUpEvent();
		}
	}
	
	/**
	 * Any touch outside dismisses the balloon with the same full reset as a home press.
	 */
	public void outSide() { 
		hideKSBalloonHintWin();
	}
	
	//判断是否该显示弹出窗口，主要由设置当前选中项完成
	private void setShouldShowBalloonWin()
	{
		// Only forwards to setInputMethod.
		setInputMethod();
	}
	 
	//配置初始选中项
	private void setStartFocusId() 
	{
		// Inverse of setInputMethod: maps method and category bit 1 to a grid index. Method 14
		// with bit 1 set gives 30, otherwise 31. Case 30 falls through to 34, so both open on 20.
		// Any other method gives -1, and the grid is then not drawn.
		switch (mMethodId) 
		{
			case 2:
				if ((category & 1) != 0) 
					startFocusIndex = 0;
				else 
					startFocusIndex = 1;  
				break;
			case 4:
				startFocusIndex = 21;
				break;
			case 5:
				startFocusIndex = 11;
				break;
			case 14:
				if ((category & 1) != 0) 
					startFocusIndex = 30;
				else 
					startFocusIndex = 31;
				break;
			case 30:
				
			case 34:
				startFocusIndex = 20;
				break;
			case 31:
				startFocusIndex = 10;
				break;
			default:
					startFocusIndex = -1;
				break;
		}
		mFocusIndex = startFocusIndex;
	}
	
	//将当前的输出法信息记录在字段中
	private void setInputMethod()
	{
		// Indexes without a case, such as 40 or -1, leave the method and category as they were.
		// Index 20 always yields method 30, so a balloon opened from method 34 switches to 30 when
		// the finger crosses that cell.
		switch (mFocusIndex) 
		{
			case 0:
				mMethodId = 2;
				category = 1;  
				break;
			case 1:
				mMethodId = 2;
				category = 2;  
				break;
			case 11:
				mMethodId = 5;
				category = 1;
				break;
			case 21:
				mMethodId = 4;
				category = 2;
				break;
			case 31:
				mMethodId = 14;
				category = 2;
				break;
			case 30:
				mMethodId = 14;
				category = 1;
				break;
			case 10:
				mMethodId = 31;
				category = 2;
				break;
			case 20:
				mMethodId = 30;
				category = 16;
				break;
		}
	}
	
	//绘制浮层
	//绘制前准备工作已经完成，可以放心绘制
	//主要分为背景绘制和文字绘制
	public void draw(Canvas canvas)
	{
		//消除锯齿
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); 	
		// Until the window has been positioned, a fully transparent rectangle is drawn so nothing
		// appears.
		if(!mShowState)
		{
			mBrush.reset();
			mBrush.setAlpha(0x00);
			canvas.drawRect(new RectF(0, 0, mWidth, mHeight),mBrush);
		}else
		{
			mBrush.setAlpha(0xff);
			mBrush.setAntiAlias(true);
			mShadowLayerPaint.setAlpha(0x00);
			mShadowLayerPaint.setAntiAlias(true);
			mShadowLayerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint = new Paint();
			mPaint.setStrokeWidth(1);
			mPaint.setAntiAlias(true);
			// Tip x is the key centre in window coordinates; getX uses the same parent offset, so
			// the tip lines up with the key.
			moveX = mRect.x + (mRect.width) / 2 +  mParentLocations[0];
			// Nothing is drawn unless the short-press gradient has at least two colours and two
			// ratios, since that gradient fills the body.
			if(mBalloonHintStyle.getShortPressFGColor().length > 1 && mBalloonHintStyle.getShortPressFGColorRatio().length > 1)
			{
				setLongPressCanvasBg(canvas);
				setLongPressCanvasText(canvas);
			}
		}
	}


	//处理长按时的文字绘制
	private void setLongPressCanvasText(Canvas canvas) 
	{
		// Picks the content by mode; the background from setLongPressCanvasBg is shared by both.
		if (isKEShow) {
			setKEPressCanvasText(canvas);
		}else {
			setNormalPressCanvasText(canvas);
		}
	} 
	

	/**
	 * Rows are mRectHeight / mKEcount tall, in a fixed order: favor, sound (only if existSound),
	 * info (only if getInfo is not null), and close/open last. index holds the one-based number of
	 * the next row. Icons sit mImagePaddingLeft from the body edge; at factor 1 they are 400 * 37
	 * / 200 = 74 px square. Each label's left edge sits at 3.5 times that padding, and subtracting
	 * (top + bottom) / 2 centres the glyphs on the row's middle.
	 */
	private void setKEPressCanvasText(Canvas canvas) 
	{
		mRectPaint.setColor(mBalloonHintStyle.getFontFocusColor());
		mTextPen.setTextSize(mTextSize);
		Paint.FontMetrics fontMetrics = mTextPen.getFontMetrics();
		float top = 0;
		Path focusPathBg = new Path();
		float iconSize = (XFactor > YFactor ? YFactor : XFactor) * KE_RECT_HEIGHT * 37f/200f;
		
		SkinColorCenter center = SkinColorCenter.getInstence(mContext);
		int count = keyEasterMgr.getFavorCount(); // 点了几次赞
		
		//点赞
		
		if (0 == mFocusIndex)
		{
			if(center != null && center.isColorfulSkin()){
				mTextPen.setColor(center.getFuncFontNormalColor());
			}else{
				mTextPen.setColor(Color.WHITE);
			}
			// The first row rounds only its top corners, matching the body outline.
			focusPathBg.addRoundRect(new RectF(getX() + getPaddingX(), top +  mPaddingY, getX() + mWidth + getPaddingX(), mPaddingY + mRectHeight/(mKEcount*1.0f)), new float[] { ellipseX, ellipseY, ellipseX, ellipseY, 0, 0, 0, 0 }, Path.Direction.CCW);
			canvas.drawPath(focusPathBg, mRectPaint);
			// Selection is recorded while drawing, so up acts on the row last highlighted, not on
			// the raw touch.
			mKESelection = 0; // process multi up
		}else
		{
			mTextPen.setColor(mBalloonHintStyle.getFontColor());	
		}
		// 加载图片
		if (0 == count)
		{
			// Favor count 0 shows the first-favor icon and label; any later count shows the other
			// pair.
			if (null == favorBitmap) favorBitmap = createBitmapForKeyEaster(R.drawable.key_easter_favor, iconSize);
			canvas.drawBitmap(favorBitmap, null, new Rect((int)(getX() + getPaddingX() + mImagePaddingLeft), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) - iconSize/2f), (int)(getX() + getPaddingX() + mImagePaddingLeft + iconSize), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) + iconSize/2f)), mBrush);
			canvas.drawText("点个赞", getX() + getPaddingX() + 3.5f * mImagePaddingLeft + mTextPen.measureText("点个赞")/2f, mPaddingY + (mRectHeight * 1.0f/(2 * mKEcount) - (fontMetrics.top+fontMetrics.bottom)/2f), mTextPen);
		}else {
			if (null == moreFavorBitmap) moreFavorBitmap = createBitmapForKeyEaster(R.drawable.key_easter_more_favor, iconSize);
			canvas.drawBitmap(moreFavorBitmap, null, new Rect((int)(getX() + getPaddingX() + mImagePaddingLeft), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) - iconSize/2f), (int)(getX() + getPaddingX() + mImagePaddingLeft + iconSize), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) + iconSize/2f)), mBrush);
			canvas.drawText("继续赞", getX() + getPaddingX() + 3.5f * mImagePaddingLeft + mTextPen.measureText("继续赞")/2f, mPaddingY + (mRectHeight * 1.0f/(2 * mKEcount) - (fontMetrics.top+fontMetrics.bottom)/2f), mTextPen);
		}
		
		//快发声,快闭嘴
		int index = 2;
		if (keyEasterMgr.existSound()) {
			//快发声
			if (1 == mFocusIndex) // 高亮显示
			{
				if(center != null && center.isColorfulSkin()){
					mTextPen.setColor(center.getFuncFontNormalColor());
				}else{
					mTextPen.setColor(Color.WHITE);
				}
				focusPathBg.reset();
				// Second row: from one to two row heights below the body top.
				focusPathBg.addRect(new RectF(getX() + getPaddingX(), top + mPaddingY + mRectHeight*1 * 1.0f/mKEcount, getX() + mWidth + getPaddingX(), mPaddingY + mRectHeight*(2) * 1.0f/mKEcount), Path.Direction.CCW);
				canvas.drawPath(focusPathBg, mRectPaint);
				mKESelection = 1;
			}else
			{
				mTextPen.setColor(mBalloonHintStyle.getFontColor());		
			}
			//根据声音提示设置，显示快闭嘴或快发声
			if (ConfigSetting.getInstance().getKeyEasterSoundHint()) {
				if (null == soundOffBitmap) soundOffBitmap = createBitmapForKeyEaster(R.drawable.key_easter_sound_off, iconSize);
				canvas.drawBitmap(soundOffBitmap, null, new Rect((int)(getX() + getPaddingX() + mImagePaddingLeft), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) - iconSize/2f + 1.0f * mRectHeight * 1.0f / mKEcount), 
						(int)(getX() + getPaddingX() + mImagePaddingLeft + iconSize), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) + iconSize/2f + 1.0f * mRectHeight * 1.0f / mKEcount)), mBrush);
				canvas.drawText("快闭嘴", getX() + getPaddingX() + 3.5f * mImagePaddingLeft + mTextPen.measureText("快闭嘴")/2f, mPaddingY + 3.0f*mRectHeight / (mKEcount*2) - (fontMetrics.top+fontMetrics.bottom)/2f, mTextPen);
			}else {
				if (null == soundOnBitmap) soundOnBitmap = createBitmapForKeyEaster(R.drawable.key_easter_sound_on, iconSize);
				canvas.drawBitmap(soundOnBitmap, null, new Rect((int)(getX() + getPaddingX() + mImagePaddingLeft), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) - iconSize/2f + 1.0f * mRectHeight * 1.0f / mKEcount), 
						(int)(getX() + getPaddingX() + mImagePaddingLeft + iconSize), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) + iconSize/2f + 1.0f * mRectHeight * 1.0f / mKEcount)), mBrush);
				canvas.drawText("快发声", getX() + getPaddingX() + 3.5f * mImagePaddingLeft + mTextPen.measureText("快发声")/2f, mPaddingY + 3.0f*mRectHeight / (mKEcount*2) - (fontMetrics.top+fontMetrics.bottom)/2f, mTextPen);
			}
			index++;
		}
		
		if (null != keyEasterMgr.getInfo()) {
			//看详情
			if (index - 1 == mFocusIndex) 
			{
				if(center != null && center.isColorfulSkin()){
					mTextPen.setColor(center.getFuncFontNormalColor());
				}else{
					mTextPen.setColor(Color.WHITE);
				}
				focusPathBg.reset();
				focusPathBg.addRect(new RectF(getX() + getPaddingX(), top + mPaddingY + (index - 1) * 1.0f * mRectHeight/mKEcount, getX() + mWidth + getPaddingX(), mPaddingY + index * 1.0f*mRectHeight / mKEcount), Path.Direction.CCW);
				canvas.drawPath(focusPathBg, mRectPaint);
				mKESelection = 2;
			}else
			{
				mTextPen.setColor(mBalloonHintStyle.getFontColor());
			}
			if (null == infoBitmap) infoBitmap = createBitmapForKeyEaster(R.drawable.key_easter_info, iconSize);
			canvas.drawBitmap(infoBitmap, null, new Rect((int)(getX() + getPaddingX() + mImagePaddingLeft), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) - iconSize/2f + 1.0f * mRectHeight * (index - 1) / mKEcount), 
					(int)(getX() + getPaddingX() + mImagePaddingLeft + iconSize), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) + iconSize/2f + 1.0f * mRectHeight * (index - 1) / mKEcount)), mBrush);
			canvas.drawText("看详情", getX() + getPaddingX() + 3.5f * mImagePaddingLeft + mTextPen.measureText("看详情")/2f, mPaddingY + 1.0f*(2*index - 1)*mRectHeight / (mKEcount*2) - (fontMetrics.top+fontMetrics.bottom)/2f, mTextPen);
			index++;
		}
		//滚蛋吧
		top = 0;
		// After the optional rows, index - 1 is always mKEcount - 1, so the close row is the
		// bottom row and lines up with the last row calculateKEFoucsId can return.
		if (index - 1 == mFocusIndex) 
		{
			if(center != null && center.isColorfulSkin()){
				mTextPen.setColor(center.getFuncFontNormalColor());
			}else{
				mTextPen.setColor(Color.WHITE);
			}
			focusPathBg.reset();
			// The bottom row rounds its lower corners and includes the triangle, so the highlight
			// also covers the pointer.
			focusPathBg.addRoundRect(new RectF(getX() + getPaddingX(), top +  mPaddingY + (index - 1) * 1.0f * mRectHeight/mKEcount, getX() + mWidth + getPaddingX(), mRectHeight + mPaddingY), new float[] {0, 0, 0, 0, ellipseX, ellipseY, ellipseX, ellipseY }, Path.Direction.CCW);
			focusPathBg.moveTo(moveX - mTriangleWidth / 2 + getPaddingX(), mRectHeight + mPaddingY);
			focusPathBg.lineTo(moveX + getPaddingX(), mRectHeight + mTriangleHeight + mPaddingY);
			focusPathBg.lineTo(moveX + mTriangleWidth / 2 + getPaddingX(), mRectHeight + mPaddingY );
			canvas.drawPath(focusPathBg, mRectPaint);
			mKESelection = 3;
		}else
		{
			mTextPen.setColor(mBalloonHintStyle.getFontColor());	
		}
		// Shows the close pair while the feature is on, and the open pair once isKeyEasterOff
		// reports it off.
		if (!keyEasterMgr.isKeyEasterOff()) {
			if (null == closeBitmap) closeBitmap = createBitmapForKeyEaster(R.drawable.key_easter_close, iconSize);
			canvas.drawBitmap(closeBitmap, null, new Rect((int)(getX() + getPaddingX() + mImagePaddingLeft), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) - iconSize/2f + 1.0f * mRectHeight * (index - 1) / mKEcount), (int)(getX() + getPaddingX() + mImagePaddingLeft + iconSize), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) + iconSize/2f + 1.0f * mRectHeight * (index - 1) / mKEcount)), mBrush);
			canvas.drawText("滚蛋吧", getX() + getPaddingX() + 3.5f * mImagePaddingLeft + mTextPen.measureText("滚蛋吧")/2f, mPaddingY + 1.0f*(2*index - 1)*mRectHeight / (mKEcount*2) - (fontMetrics.top+fontMetrics.bottom)/2f, mTextPen);
		}else {
			if (null == openBitmap) openBitmap = createBitmapForKeyEaster(R.drawable.key_easter_open, iconSize);
			canvas.drawBitmap(openBitmap, null, new Rect((int)(getX() + getPaddingX() + mImagePaddingLeft), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) - iconSize/2f + 1.0f * mRectHeight * (index - 1) / mKEcount), (int)(getX() + getPaddingX() + mImagePaddingLeft + iconSize), mPaddingY + (int)(mRectHeight * 1.0f/(2 * mKEcount) + iconSize/2f + 1.0f * mRectHeight * (index - 1) / mKEcount)), mBrush);
			canvas.drawText("请回来", getX() + getPaddingX() + 3.5f * mImagePaddingLeft + mTextPen.measureText("请回来")/2f, mPaddingY + 1.0f*(2*index - 1)*mRectHeight / (mKEcount*2) - (fontMetrics.top+fontMetrics.bottom)/2f, mTextPen);
		}
	}

	/**
	 * Each bitmap is recycled and set to null, so the null checks in setKEPressCanvasText decode
	 * it again next time.
	 */
	private void recycleBitmap(){
		if (null != favorBitmap && !favorBitmap.isRecycled()) {favorBitmap.recycle(); favorBitmap = null;}
		if (null != moreFavorBitmap && !moreFavorBitmap.isRecycled()) {moreFavorBitmap.recycle(); moreFavorBitmap = null;}
		if (null != soundOffBitmap && !soundOffBitmap.isRecycled()) {soundOffBitmap.recycle(); soundOffBitmap = null;}
		if (null != soundOnBitmap && !soundOnBitmap.isRecycled()) {soundOnBitmap.recycle(); soundOnBitmap = null;}
		if (null != infoBitmap && !infoBitmap.isRecycled()) {infoBitmap.recycle(); infoBitmap = null;}
		if (null != closeBitmap && !closeBitmap.isRecycled()) {closeBitmap.recycle(); closeBitmap = null;}
		if (null != openBitmap && !openBitmap.isRecycled()) {openBitmap.recycle(); openBitmap = null;}
		
	}
	/**
	 * Upscales with a filtered Matrix when iconSize is at least the decoded width, and otherwise
	 * uses BitmapScaler. Height uses the same factor, so a 148 px wide drawable at iconSize
	 * 74 scales by 0.5 both ways. The decoded bitmap is recycled only when a scaled copy came
	 * back; otherwise it is returned as is.
	 */
	private Bitmap createBitmapForKeyEaster(int resid, float iconSize){
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);
		float scale = iconSize/bitmap.getWidth();
		Bitmap bitmap_c = null ;
		if (scale >= 1) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale); // 长和宽放大缩小的比例
			bitmap_c = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
		}else {
			BitmapScaler oAddUtil = new BitmapScaler(bitmap);
			bitmap_c = oAddUtil.getScaledBitmap((int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale));
		}
		
		if (null != bitmap_c && bitmap_c != bitmap) {
			if (!bitmap.isRecycled()) bitmap.recycle();
			bitmap = bitmap_c;
		}
		
		return bitmap;
	}
	
	private void setNormalPressCanvasText(Canvas canvas) 
	{
		mRectPaint.setColor(mBalloonHintStyle.getFontFocusColor());
		// While startFocusIndex is -1, neither the grid nor the bottom row is drawn.
		if (-1 != startFocusIndex)
		{
			// Before any touch lands in the grid, the current method's cell is highlighted.
			int index = mFocusIndex == -1 ? startFocusIndex : mFocusIndex;
			mTextPen.setTextSize(mTextSize);
			mTextPenHint.setTextSize(mHintTextSize);
			Paint.FontMetrics fontMetrics = mTextPen.getFontMetrics();
			Paint.FontMetrics fontMetricsHint = mTextPenHint.getFontMetrics();
			float top = 0;
			SkinColorCenter center = SkinColorCenter.getInstence(mContext);
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 2; k++) 
				{ 
					mTextPen.setColor(mBalloonHintStyle.getFontColor());
					// Every cell starts with the skin font colour; the lower label uses it through
					// changeColorAlpha with 0.90f.
					mTextPenHint.setColor(CustomerSkinUtil.changeColorAlpha(mBalloonHintStyle.getFontColor(), 0.90f));
					if (j * 10 + k == index)
					{
						if(center != null && center.isColorfulSkin()){
							mTextPen.setColor(center.getFuncFontNormalColor());
							mTextPenHint.setColor(center.getFuncFontNormalColor());
						}else{
							mTextPen.setColor(Color.WHITE);
							mTextPenHint.setColor(Color.WHITE);
						}
						Path focusPathBg = new Path();
						// Top-row cells round only their outer top corner; other cells are plain
						// rectangles, each half the width and a fifth of the body height.
						if (j == 0)
						{
							if (k == 0) {
								focusPathBg.addRoundRect(new RectF(getX() + getPaddingX(), top +  mPaddingY, getX() + mWidth/2 + getPaddingX(), mPaddingY + mRectHeight/5f), new float[] { ellipseX, ellipseY, 0, 0, 0, 0, 0, 0 }, Path.Direction.CCW);
							}else {
								focusPathBg.addRoundRect(new RectF(getX() + getPaddingX() + mWidth/2, top +  (mPaddingY), getX() + mWidth + getPaddingX(), mPaddingY + mRectHeight/5f), new float[] { 0, 0, ellipseX, ellipseY, 0, 0, 0, 0 }, Path.Direction.CCW);
							}
						}else
						{
							focusPathBg.addRect(new RectF(getX() + getPaddingX() + mWidth * k / 2, (mRectHeight * j / 5) +  (mPaddingY), getX() + (k+1) * mWidth / 2 + getPaddingX(), mPaddingY + (j+1) * mRectHeight/5f), Path.Direction.CCW);
						}
						canvas.drawPath(focusPathBg, mRectPaint);
					}
					String small = displayData_up[j * 2 + k];
					String hint = displayData_down[j * 2 + k];
					
					if(!"".equals(hint))
					{
						//画输入法名称
						canvas.drawText(small, getX() + getPaddingX() + (2 * k + 1) * mWidth / 4f, (j*mRectHeight/5f) + mPaddingY + mPaddingTop - (fontMetrics.top+fontMetrics.bottom),  mTextPen);
						//画键盘类型提示
						canvas.drawText(hint, getX() + getPaddingX() + (2 * k + 1) * mWidth / 4f, (j*mRectHeight/5f) + mPaddingY + mPaddingTop - (fontMetrics.top+fontMetrics.bottom) + mLineSpacing - (fontMetricsHint.top+fontMetricsHint.bottom), mTextPenHint);
					}
					else
					{
						//无提示时输入法名称垂直居中
						canvas.drawText(small, getX() + getPaddingX() + (2 * k + 1) * mWidth / 4f, (j*mRectHeight/5f) + mPaddingY + mRectHeight/10f - (fontMetrics.top+fontMetrics.bottom)/2f, mTextPen);
					}
				}
			}
			mTextPen.setColor(mBalloonHintStyle.getFontColor());
			// The bottom row's highlight spans the full width and includes the triangle.
			if (40 == index) 
			{
				if(center != null && center.isColorfulSkin()){
					mTextPen.setColor(center.getFuncFontNormalColor());
				}else{
					mTextPen.setColor(Color.WHITE);
				}
				Path focusPathBg = new Path();
				focusPathBg.addRoundRect(new RectF(getX() + getPaddingX(), top +  mPaddingY + 4 * mRectHeight/5f, getX() + mWidth + getPaddingX(), mRectHeight + mPaddingY), new float[] {0, 0, 0, 0, ellipseX, ellipseY, ellipseX, ellipseY }, Path.Direction.CCW);
				focusPathBg.moveTo(moveX - mTriangleWidth / 2 + getPaddingX(), mRectHeight + mPaddingY);
				focusPathBg.lineTo(moveX + getPaddingX(), mRectHeight + mTriangleHeight + mPaddingY);
				focusPathBg.lineTo(moveX + mTriangleWidth / 2 + getPaddingX(), mRectHeight + mPaddingY );
				canvas.drawPath(focusPathBg, mRectPaint);
			}
			// isFestival and the bottom label are worked out again on each draw; the festival name
			// replaces the default label only when check passes and the name is not null.
			keyEasterMgr = KeyEasterManager.getInstance();
			isFestival = false;
			String hint = "求彩蛋";
			if (keyEasterMgr.check("\\method_qwerty_english")) {
				hint = keyEasterMgr.checkFestivalName();
				if (null != hint) {
					isFestival = true;
				}else {
					hint = "求彩蛋";
				}
			}
			
			//画 求彩蛋
			canvas.drawText(hint, getX() + getPaddingX() + (1 * mWidth)/2.0f, mPaddingY + (9 * mRectHeight)/10.0f - (fontMetrics.top + fontMetrics.bottom)/2.0f, mTextPen);
		}	
	}
	
	//处理绘制长按时的背景
	private void setLongPressCanvasBg(Canvas canvas) 
	{
		// Paint order matters: shadow, pen-gradient border, inner-shadow ring, body fill, grid
		// lines. Each later fill covers the earlier ones inside the body, so only the rings
		// outside it stay visible. All gradients run vertically from 0 to mHeight.
		Path focusPathBg = getPathBg();
		Path pathBg = getPathBgShadowLayer();
		QSShadow shadow = mBalloonHintStyle.getBgShadow();
		if (shadow != null) {
			mShadowLayerPaint.setShadowLayer(shadow.getEquivocation(), shadow.getDisplacementX(), shadow.getDisplacementY(),shadow.getColor());
		}
		canvas.drawPath(pathBg, mShadowLayerPaint);
		if (mBalloonHintStyle.getPenColorInfor() != null) 
		{
			Shader mShader = new LinearGradient(0, 0, 0, mHeight,mBalloonHintStyle.getPenColorInfor(), mBalloonHintStyle.getPenRatioInfor(), Shader.TileMode.CLAMP);
			mPaint.setShader(mShader);
			int longWidth = mBalloonHintStyle.getLongBalloonStorkWidth();
			// A stroke width of 0 from the skin still draws a 2 px border.
			if (0 == longWidth) {
				canvas.drawPath(getPathBgEdge(2), mPaint);
			}else {
				canvas.drawPath(getPathBgEdge(mBalloonHintStyle.getLongBalloonStorkWidth()), mPaint);
			}
		}
		if (mBalloonHintStyle.getInnerShadowColorInfor() != null) 
		{
			int shadowColor = mBalloonHintStyle.getInnerShadowColorInfor()[0];
			// Clearing the alpha byte makes the last stop transparent, so the one-pixel inner ring
			// keeps its colour down to 60 percent of mHeight and then fades out.
			int[] newColors = {shadowColor, shadowColor, shadowColor & 0x00ffffff};
			float[] newRatios = {0, 0.6f, 1f};
			Shader mShader = new LinearGradient(0, 0, 0, mHeight,newColors, newRatios, Shader.TileMode.CLAMP);
			mPaint.setShader(mShader);
			canvas.drawPath(getPathBgEdge(1), mPaint);
		}
		Shader mShader = new LinearGradient(0, 0, 0, mHeight,mBalloonHintStyle.getShortPressFGColor(), mBalloonHintStyle.getShortPressFGColorRatio(), Shader.TileMode.CLAMP);
		mBrush.setShader(mShader);
		canvas.drawPath(focusPathBg, mBrush);
		setBgRect(canvas);
	}
	
	//浮层背景内部网格线绘制
	private void setBgRect(Canvas canvas) 
	{
		int rectCount = 5;
		if (isKEShow) rectCount = mKEcount;
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xffCED7E1);
		mPaint.setStrokeWidth(1);
		for(int i=1;i<rectCount;i++) 
		{
			canvas.drawLine(getX() + getPaddingX(), mPaddingY + (mRectHeight * i)/rectCount, getX() + getPaddingX() + mWidth, mPaddingY + (mRectHeight * i)/rectCount, mPaint);
		}
		if (!isKEShow) {
			canvas.drawLine(getX() + getPaddingX() + mWidth/2, mPaddingY, getX() + getPaddingX() + mWidth/2, mPaddingY + (mRectHeight * 4)/5,mPaint);
		}
	}
	
	/**
	 * Restores the grid heights; mHeight is set without any shadow allowance.
	 */
	private void resetHeight()
	{
		mRectHeight = (int) (RECT_HEIGHT * YFactor);
		mHeight = mRectHeight + mTriangleHeight;
		mPaddingY -= mKEOffset;
		mKEOffset = 0;
	}
	
	private void processKEUpEvent()
	{
		// Acts only if a row was highlighted in the last draw and the finger is still over a row.
		// In both cases it then sends message 5037 and closes the balloon.
		if (-1 != mKESelection && -1 != mFocusIndex) 
		{
			switch (mKESelection) {
			case 0:
				//点赞
				DataLogger.getInstance().log(DataLogger.Q_ICON_EGGSHELL_SUBMENU_PRAISE_COUNT);
				keyEasterMgr.favorAdd();
				break;
			case 1:
				// Flips the stored setting and passes its previous value to setSoundOff.
				boolean keyEasterSoundHint = ConfigSetting.getInstance().getKeyEasterSoundHint();
				ConfigSetting.getInstance().setKeyEasterSoundHint(keyEasterSoundHint?false:true);
				keyEasterMgr.setSoundOff(keyEasterSoundHint);
				break;
			case 2:
				//看详情
				DataLogger.getInstance().log(DataLogger.Q_ICON_EGGSHELL_SUBMENU_DETAIL_COUNT);
				KeyEasterBrowserActivity.openUrl(mContext, keyEasterMgr.getInfo(), keyEasterMgr.checkFestivalName());
				break;
			case 3:
				//滚蛋吧
				keyEasterMgr.setKeyEasterOff();
				// The input view is redrawn after the feature is switched off.
				mParam.getViewManager().getInputView().invalidate();
				break;
			default:
				break;
			}
			
		}
		mParam.getNotify().msgProc(5037, null, null);
		hideKSBalloonHintWin();
	}
	
	private void processNormalUpEvent()
	{
		// Index 40 is the bottom row. Every other index, including a fallback to startFocusIndex,
		// sends the current method and category.
		if (40 == mFocusIndex) {
			if (isFestival) {
				//进入彩蛋页
				DataLogger.getInstance().log(DataLogger.Q_ICON_EGGSHELL_SUBMENU_COUNT);
				isKEShow = true;
				// At factor 1, the offset is 500 - 400 = 100, so mPaddingY goes from 5 to 105 and
				// the body still ends at 505, keeping the triangle on the key.
				mKEOffset = mRectHeight - (int)(KE_RECT_HEIGHT * YFactor);
				mRectHeight = (int)(KE_RECT_HEIGHT * YFactor);
				mPaddingY += mKEOffset;
				mHeight = mRectHeight + mTriangleHeight;
				// The window offset is recomputed with the new mHeight so it keeps cancelling top
				// in calculateKEFoucsId.
				mKSViewOffsetY = (int) (mParentLocations[1] + mRect.y - mHeight - mRect.height/5+mTriangleHeight);
				mKEcount = 4;
				// Rows start at 4 and lose one each for no sound and no info, matching the rows
				// setKEPressCanvasText draws.
				if (!keyEasterMgr.existSound())  mKEcount--; 
				if (keyEasterMgr.getInfo() == null) mKEcount--; 
				// Only a redraw is requested; the window is not resized for the shorter body.
				mKSBalloonHintView.invalidate();
			}else {
				//进入反馈页
				DataLogger.getInstance().log(DataLogger.Q_ICON_ASK_EGGSHELL_COUNT);
				hideKSBalloonHintWin();
				KeyEasterFeedBackActivity.startActivity(mContext);
			}
		}else {
			// Sent for grid cells; after a release outside the grid, mFocusIndex is the start
			// index, while mMethodId keeps whatever setInputMethod last stored.
			mParam.getNotify().msgProc(1011, mMethodId, category | mParam.getPlatform().getScreenOrientation());
			hideKSBalloonHintWin();
		}
	}
	
	private void calculateFocusId(Point point)
	{
		if (isKEShow) { // 这里处理彩蛋
			calculateKEFoucsId(point);
		}else {// 这里处理9键26键等项的抬起选中
			calculateNormalFocusId(point);
		}
	}
	
	private void calculateKEFoucsId(Point point)
	{
		// top and mKSViewOffsetY use the same formula, so the tests reduce to point.y lying
		// between mPaddingY and mPaddingY + mRectHeight. The horizontal test uses the centred
		// left, not the clamped getX.
		int top = (int) (mParentLocations[1] + mRect.y - mHeight - mRect.height/5f + mTriangleHeight);
		int left = (int) (mParentLocations[0] + mRect.x + (mRect.width - mWidth) / 2f);
		if ((point.y + mKSViewOffsetY > top + mRectHeight + mPaddingY) || (point.y + mKSViewOffsetY < top + mPaddingY)) 
		{
			mFocusIndex = -1;
		}else 
		{
			if (point.x < left) 
			{
				mFocusIndex = -1;
			}else if (point.x > left + mWidth) 
			{
				mFocusIndex = -1;
			}else 
			{
				// mRectHeight / mKEcount divides integers, so 400 over 3 rows gives 133 px. A
				// touch at the bottom edge can then reach 400 / 133 = 3, which the guard turns
				// into -1 rather than a fourth row.
				float thereHeight = mRectHeight/mKEcount;
				int i = (int)((point.y + mKSViewOffsetY - top - mPaddingY) / thereHeight);
				mFocusIndex = i <= mKEcount - 1 ? i : -1;
			}
		}
	}
	
	private void calculateNormalFocusId(Point point)
	{
		int top = (int) (mParentLocations[1] + mRect.y - mHeight - mRect.height/5f + mTriangleHeight);
		int left = (int) (mParentLocations[0] + mRect.x + (mRect.width - mWidth) / 2f);
		// Outside the body, focus returns to the start cell rather than to -1, so a release there
		// still sends a method.
		if ((point.y + mKSViewOffsetY > top + mRectHeight + mPaddingY) || (point.y + mKSViewOffsetY < top + mPaddingY)) 
		{
			mFocusIndex = startFocusIndex;
		}else 
		{
			if (point.x < left) 
			{
				mFocusIndex = startFocusIndex;
			}else if (point.x > left + mWidth) 
			{
				mFocusIndex = startFocusIndex;
			}else 
			{
				// Example at factor 1: 250 px below mPaddingY gives row 250 / 100 = 2, and 200 px
				// from left gives column 200 / 137 = 1, so the index is 21 and setInputMethod
				// picks method 4, category 2. Row 4 is forced to column 0, giving 40.
				float thereHeight = mRectHeight/5f;
				int i = (int) ((point.y + mKSViewOffsetY - top - mPaddingY) / thereHeight);
				int j = 0;
				if (i == 4)
				{
					j = 0;
				}else
				{
					float thereWidth = mWidth/2f;
					j = (int) ((point.x - left) / thereWidth);
				}
				mFocusIndex = j + i * 10;
				setInputMethod();
			}
		}
	}

}
