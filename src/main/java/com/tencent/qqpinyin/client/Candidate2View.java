/*
 * Draws a vertical candidate column: a previous-page button band at the top, a next-page button
 * band at the bottom, and mItemMaxNum item rows between them, each band mItemHeight tall.
 * UpdateData splits the space-separated candidate buffer into mItemList and shows or hides the
 * view. onDraw paints everything into an offscreen bitmap (mCompatibleBitmap) and then copies it
 * onto the screen canvas. Touch handling maps y to a band, keeps the pressed band in
 * mSelectedIndex for highlighting, and on release reports page or item events to the IIMListener.
 * SetKeyboard must come before SetCandidate, which reads the keyboard height.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.tooltip.CandTooltipData;
import com.tencent.qqpinyin.client.tooltip.Tooltip;
import com.tencent.qqpinyin.data.RCandidate;
import com.tencent.qqpinyin.data.RImageInfo;
import com.tencent.qqpinyin.data.RKeyboard;
import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.server.IMCand;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsContext;
import com.tencent.qqpinyin.util.DrawUtil;
import com.tencent.qqpinyin.util.Syslog;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选区
 */
public class Candidate2View extends View {
  private String TAG = "QQPY::CandidateView2";
  private IIMListener mListener;
  private IMCand mIMCand2;
  private RPool mRPool;
  private RKeyboard mRKeyboard;
  private RCandidate mRCandidate;
  private Context mContext;

  // 是否需要全局的变量，定义控件的宽高？
  private static int mDesireWidth = 1;
  private static int mDesireHeight = 1;
  private List<String> mItemList = new ArrayList<String>();
  private ConfigContext mConfigContext;
  /**
   * Pressed band: 0..mItemMaxNum-1 for an item row, SELECT_INDEX_PREBUTTON (255) or
   * SELECT_INDEX_NEXTBUTTON (254) for a button, -1 for none; the button values stay clear of item
   * indexes while mItemMaxNum is below 254.
   */
  private int mSelectedIndex;
  private int mInputState;
  private Paint mPaint;
  private Path mPath = new Path();
  private Rect mBtnListRect;
  private Rect mImgDesRect;
  /**
   * Height of one band, set by SetCandidate; drawing and every hit test derive their coordinates
   * from it.
   */
  private int mItemHeight;
  private Tooltip mTooltip;
  private SoundManager mSoundMgr;
  private final int SELECT_INDEX_PREBUTTON = 0xFF;
  private final int SELECT_INDEX_NEXTBUTTON = 0xFE;

  /**
   * Offscreen canvas drawing into mCompatibleBitmap; InitCanvas rebuilds both together whenever
   * the size may have changed.
   */
  private Canvas mCompatibleCanvas;
  private Bitmap mCompatibleBitmap;

  private int mSkinId;
  private int mUpButtonBgColor;
  private int mDownButtonBgColor;
  private int mUpArrowColor;
  private int mDownArrowColor;

  /**
   * Builds the paint, tooltip and sound manager, then applies the config and allocates the
   * offscreen bitmap. A failing Tooltip constructor is only printed, leaving mTooltip null, so
   * each later use checks it for null.
   */
  public Candidate2View(Context context, IIMListener listener, ConfigContext configContext, RPool rPool) {
    super(context);

    mContext = context;
    mListener = listener;
    mConfigContext = configContext;
    mRPool = rPool;

    mBtnListRect = new Rect();
    mImgDesRect =  new Rect();
    Rect mItemRect = new Rect();
    mPaint = new Paint();

    try {
      mTooltip = new Tooltip(this, context);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    mSoundMgr = SoundManager.GetInstance(context);
    // Runs after mPaint and mListener are set because it configures the paint and reports its text
    // size; mRCandidate is still null here, so the listener gets the default of 3 items.
    UpdateConfig(mConfigContext);

    InitCanvas();
  }

  /**
   * When bit 4 of the secondary candidate's flags is set, the buffer text is split on single
   * spaces, e.g. "ab cd ef" gives three items; otherwise the list is emptied and the view hidden.
   * Doubled spaces yield empty items, since split keeps interior empty strings.
   */
  public void UpdateData(IMContext imContext) {
    mIMCand2 = imContext.GetCand2();

    if ((imContext.GetCand2().mFlags & (1 << 4)) != 0) {
      String[] strList = imContext.GetCand2().mCandBuffer.toString().split("[ ]");
      SetCandItemList(strList);

      setVisibility(View.VISIBLE);
    }
    else {
      SetCandItemList(null);

      setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Skin id 1 picks the black palette and any other value the white one; these colors are used
   * only when the candidate resource has no button image.
   */
  public void UpdateSetting(SettingsContext settingsContext) {
		// 更新选项
    mSkinId = settingsContext.mSkinStyle;
    if (mTooltip != null) {
      mTooltip.Enable(settingsContext.mBallonHint);
      mTooltip.UpdateResource(mSkinId);
    }

    if (mSkinId == 1) {
      mUpButtonBgColor = mContext.getResources().getColor(R.color.candidate2_black_Btn_Bg_up);
      mDownButtonBgColor = mContext.getResources().getColor(R.color.candidate2_black_Btn_Bg_down);

      mUpArrowColor = mContext.getResources().getColor(R.color.candidate2_black_Btn_Arrow_up);
      mDownArrowColor = mContext.getResources().getColor(R.color.candidate2_black_Btn_Arrow_down);
    }
    else {
      mUpButtonBgColor = mContext.getResources().getColor(R.color.candidate2_white_Btn_Bg_up);
      mDownButtonBgColor = mContext.getResources().getColor(R.color.candidate2_white_Btn_Bg_down);

      mUpArrowColor = mContext.getResources().getColor(R.color.candidate2_white_Btn_Arrow_up);
      mDownArrowColor = mContext.getResources().getColor(R.color.candidate2_white_Btn_Arrow_down);
    }
  }

  /**
   * Clear empties the list and resets the selection first, so the new items replace rather than
   * append; a null array leaves the list empty and requests no layout.
   */
  public void SetCandItemList(String[] strngItem) {
    Clear();
    if (strngItem != null) {
      for (int i=0; i<strngItem.length; i++) {
        mItemList.add(strngItem[i]);
      }
      requestLayout();
    }
  }

  /**
   * Input state 5 forces the view hidden; invalidate only when it is still visible afterwards.
   */
  public void UpdateView() {

		if (mInputState == 5) {
			setVisibility(INVISIBLE);

		}

		// 刷新显示
		if (getVisibility() == VISIBLE) {
			invalidate();
		}
	}

  /**
   * The measure specs are ignored: the size comes from the candidate resource once a keyboard is
   * set, else 0x0. The static size fields written here are what InitCanvas reads in onSizeChanged.
   */
  @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Syslog.debug(TAG, "onMeasure widthMeasureSpec = " + widthMeasureSpec + 
      "heightMeasureSpec = " + heightMeasureSpec);
		if (mRKeyboard != null) {
			mDesireWidth = mRCandidate.mWidth;
			mDesireHeight = mRCandidate.mHeight;
		} else {
			mDesireWidth = 0;
			mDesireHeight = 0;
		}

		setMeasuredDimension(mDesireWidth, mDesireHeight);
	}

  @Override
  protected void onSizeChanged(int curw, int curh, int oldw, int oldh) {
    // Reallocates the offscreen bitmap at the most recently measured size so drawing covers the
    // whole view.
    InitCanvas();
  }

  private void DrawPrevBtn(Canvas canvas, Paint paint) {
    int oldColor = paint.getColor();
    Paint.Style oldStyle = paint.getStyle();
    float nYLow, nYHigh;
    // Up-arrow geometry: apex at 21% of the band height, base at 64%, base half-width
    // mItemHeight/4; with mItemHeight 40 the apex is at y 8.4, the base at 25.6, spanning 10 px
    // either side of centre.
    nYHigh = (float) (0.21 * mItemHeight);
    nYLow = (float) (0.64 * mItemHeight);

    paint.setStyle(Paint.Style.FILL);
    // The pressed look needs both a press on this button and bit 5 of the flags; otherwise the
    // normal look is drawn.
    if(mSelectedIndex == SELECT_INDEX_PREBUTTON 
      && (mIMCand2.mFlags & (1 << 5)) != 0) {

      Rect desRect = new Rect(0, 0, mRCandidate.mWidth, mItemHeight);
      RImageInfo imageInfo = mRCandidate.mDownImage;
      if (imageInfo != null) {
        Bitmap image = mRPool.GetImage(imageInfo.mIndex);
        // Takes only the top 1/mItemMaxNum slice of the image's height, e.g. a 300 px tall image
        // rect with 3 items gives its first 100 px, stretched into the band.
        Rect srcRect = new Rect(
          imageInfo.mRect.left,
          imageInfo.mRect.top,
          imageInfo.mRect.right,
          imageInfo.mRect.top + imageInfo.mRect.height() / mRCandidate.mItemMaxNum);
        canvas.drawBitmap(image, srcRect, desRect, mPaint);
      }
      else {
        paint.setColor(mDownButtonBgColor);
        canvas.drawRect(0, 0, mRCandidate.mWidth, mItemHeight, paint);
      }

      paint.setColor(mDownArrowColor);
    } 
    else {

      Rect desRect = new Rect(0, 0, mRCandidate.mWidth, mItemHeight);
      RImageInfo imageInfo = mRCandidate.mUpImage;
      if (imageInfo != null) {
        Bitmap image = mRPool.GetImage(imageInfo.mIndex);
        Rect srcRect = new Rect(
          imageInfo.mRect.left,
          imageInfo.mRect.top,
          imageInfo.mRect.right,
          imageInfo.mRect.top + imageInfo.mRect.height() / mRCandidate.mItemMaxNum);
        canvas.drawBitmap(image, srcRect, desRect, mPaint);
      }
      else {
        paint.setColor(mUpButtonBgColor);
        canvas.drawRect(0, 0, mRCandidate.mWidth, mItemHeight, paint);
      }

      paint.setColor(mUpArrowColor);
    }

    mPath.reset();
    paint.setStrokeWidth(3);
    mPath.moveTo((mRCandidate.mWidth / 2), nYHigh);
    mPath.lineTo((mRCandidate.mWidth / 2) - (mItemHeight / 4), nYLow);
    mPath.lineTo((mRCandidate.mWidth / 2) + (mItemHeight / 4), nYLow);
    canvas.drawPath(mPath, paint);

    // Separator between this button and the first item row, at y = mItemHeight.
    if (mRCandidate.mLineColor != 0) {
      paint.setColor(mRCandidate.mLineColor);
      mPath.reset();
      mPath.moveTo(0, mItemHeight);
      mPath.lineTo(mRCandidate.mWidth, mItemHeight);
      canvas.drawPath(mPath, paint);
    }

    // Restores style and color because mPaint is shared by every draw step.
    paint.setStyle(oldStyle);
    paint.setColor(oldColor);
  }

	private void DrawBackground(Canvas canvas, Paint paint) {
		// A zero color means no fill, so the transparent offscreen buffer shows through.
		if (mRCandidate.mUpBackgroundColor != 0) {
			int oldColor = paint.getColor();

			paint.setColor(mRCandidate.mUpBackgroundColor);
			canvas.drawRect(0, 0, mRCandidate.mWidth, mRCandidate.mHeight, paint);

			paint.setColor(oldColor);
		}
	}

  private void DrawNextBtn(Canvas canvas, Paint paint) {
    int oldColor = paint.getColor();
    Paint.Style oldStyle = paint.getStyle();
    float nYLow, nYHigh;
    // Mirror of the previous button measured up from the bottom edge: with mHeight 200 and
    // mItemHeight 40 the apex is at y 191.6 and the base at 174.4.
    nYLow = (float) (mRCandidate.mHeight - 0.21 * mItemHeight);
    nYHigh = (float) (mRCandidate.mHeight - 0.64 * mItemHeight);

    paint.setStyle(Paint.Style.FILL);
    // The pressed look here depends on bit 6 of the flags.
    if(mSelectedIndex == SELECT_INDEX_NEXTBUTTON 
      && (mIMCand2.mFlags & (1 << 6)) != 0) {

      Rect desRect = new Rect(0, mRCandidate.mHeight - mItemHeight, mRCandidate.mWidth, mRCandidate.mHeight);
      RImageInfo imageInfo = mRCandidate.mDownImage;
      if (imageInfo != null) {
        Bitmap image = mRPool.GetImage(imageInfo.mIndex);
        Rect srcRect = new Rect(
          imageInfo.mRect.left,
          imageInfo.mRect.top,
          imageInfo.mRect.right,
          imageInfo.mRect.top + imageInfo.mRect.height() / mRCandidate.mItemMaxNum);
        canvas.drawBitmap(image, srcRect, desRect, mPaint);
      }
      else {
        paint.setColor(mDownButtonBgColor);
        canvas.drawRect(0, mRCandidate.mHeight - mItemHeight, mRCandidate.mWidth, mRCandidate.mHeight, paint);
      }

      paint.setColor(mDownArrowColor);
    }
    else {

      Rect desRect = new Rect(0, mRCandidate.mHeight - mItemHeight, mRCandidate.mWidth, mRCandidate.mHeight);
      RImageInfo imageInfo = mRCandidate.mUpImage;
      if (imageInfo != null) {
        Bitmap image = mRPool.GetImage(imageInfo.mIndex);
        Rect srcRect = new Rect(
          imageInfo.mRect.left,
          imageInfo.mRect.top,
          imageInfo.mRect.right,
          imageInfo.mRect.top + imageInfo.mRect.height() / mRCandidate.mItemMaxNum);
        canvas.drawBitmap(image, srcRect, desRect, mPaint);
      }
      else {
        paint.setColor(mUpButtonBgColor);
        canvas.drawRect(0, mRCandidate.mHeight - mItemHeight, mRCandidate.mWidth, mRCandidate.mHeight, paint);
      }

      paint.setColor(mUpArrowColor);
    }

    mPath.reset();
    paint.setStrokeWidth(3);
    mPath.moveTo((mRCandidate.mWidth / 2), nYLow);
    mPath.lineTo((mRCandidate.mWidth / 2) - (mItemHeight / 4), nYHigh);
    mPath.lineTo((mRCandidate.mWidth / 2) + (mItemHeight / 4), nYHigh);
    canvas.drawPath(mPath, paint);

    // Draws both separators: the one under the top button again, and the one above this button at
    // mHeight - mItemHeight.
    if (mRCandidate.mLineColor != 0) {
      paint.setColor(mRCandidate.mLineColor);
      mPath.reset();
      mPath.moveTo(0, mItemHeight);
      mPath.lineTo(mRCandidate.mWidth, mItemHeight);
      canvas.drawPath(mPath, paint);

      mPath.reset();
      mPath.moveTo(0, mRCandidate.mHeight - mItemHeight);
      mPath.lineTo(mRCandidate.mWidth, mRCandidate.mHeight - mItemHeight);
      canvas.drawPath(mPath, paint);
    }

    paint.setStyle(oldStyle);
    paint.setColor(oldColor);
  }

  /**
   * Rows start at y = mItemHeight and all mItemMaxNum slots are laid out even when fewer items
   * exist; text is drawn only for slots holding an item.
   */
  private void DrawCandidateItems(Canvas canvas, Paint paint) {
    int ItemWidth = mRCandidate.mWidth;
    int nItemHeightOffset = mItemHeight;
    int oldColor = paint.getColor();

		if (mRCandidate.mUpImage != null) {			
      // The normal-state image is stretched over the whole area between the two buttons, once,
      // before any row is drawn.
      mImgDesRect.set(0, mItemHeight, mRCandidate.mWidth, mRCandidate.mHeight - mItemHeight);
			Bitmap itemImgBg = mRPool.GetImage(mRCandidate.mUpImage.mIndex);
			canvas.drawBitmap(itemImgBg, mRCandidate.mUpImage.mRect, mImgDesRect, paint);
		}

    for(int i = 0 ; i < mRCandidate.mItemMaxNum ; i++) {
      if(mSelectedIndex == i) {

        RImageInfo imageInfo = mRCandidate.mDownImage;
        if (imageInfo != null) {
          Bitmap image = mRPool.GetImage(imageInfo.mIndex);
          if (image != null) {
            Rect rect = new Rect(0, nItemHeightOffset, ItemWidth, mItemHeight + nItemHeightOffset);
            Rect srcRect = new Rect(
              imageInfo.mRect.left,
              imageInfo.mRect.top,
              imageInfo.mRect.right,
              imageInfo.mRect.top + imageInfo.mRect.height() / mRCandidate.mItemMaxNum);
            canvas.drawBitmap(image, srcRect, rect, mPaint);
          }
        }
        else {
          paint.setColor(mRCandidate.mDownBackgroundColor);
          canvas.drawRect(0, nItemHeightOffset, ItemWidth, mItemHeight + nItemHeightOffset, paint);
        }

        paint.setColor(mRCandidate.mDownTextColor);
      }
      else {
        paint.setColor(mRCandidate.mUpTextColor);
      }
      if (i < mItemList.size()) {
        float x = ItemWidth / 2;
        // Baseline is the row centre plus half the ascent's magnitude, which roughly centres the
        // text vertically; e.g. mItemHeight 40, row 0 (offset 40), ascent -14 gives y = 20 + 40 +
        // 7 = 67. Horizontal centring comes from the CENTER alignment set in UpdateConfig.
        float y = (mItemHeight / 2) + nItemHeightOffset + (Math.abs(paint.ascent()) / 2);
        String itemStr = mItemList.get(i);

        float oldTextSize = paint.getTextSize();
        DrawUtil.GetCompatiblePaint(paint, itemStr, ItemWidth);

        canvas.drawText(itemStr, x, y, paint);

        // Restores the text size so the next row starts from the size SetCandidate chose.
        paint.setTextSize(oldTextSize);
      }
      if (mRCandidate.mLineColor != 0) {
        paint.setColor(mRCandidate.mLineColor);
        mPath.reset();
        mPath.moveTo(0, mItemHeight + nItemHeightOffset);
        mPath.lineTo(mRCandidate.mWidth, mItemHeight + nItemHeightOffset);
        canvas.drawPath(mPath, paint);
      }
      // Advances to the next row; the offset after the loop is (mItemMaxNum + 1) * mItemHeight.
      nItemHeightOffset += mItemHeight;
    }

    paint.setColor(oldColor);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Syslog.debug(TAG, "onDraw width:" + getWidth() + ",height:" + getHeight() + "canvas = " + canvas + "mSuggstions = " + mItemList);
    if (canvas == null || mItemList == null) 
      return;
    super.onDraw(canvas);
    if (mCompatibleBitmap != null)
      mCompatibleBitmap.eraseColor(0);
    DrawBackground(mCompatibleCanvas, mPaint);
    int nItemTotal = mItemList.size();
    // With no items only the background is painted; buttons and rows appear only once candidates
    // exist.
    if (nItemTotal > 0) {
      DrawPrevBtn(mCompatibleCanvas, mPaint);
      DrawNextBtn(mCompatibleCanvas, mPaint);
      DrawCandidateItems(mCompatibleCanvas, mPaint);
    }
	  // The finished offscreen image is copied in one draw at the origin.
	  if (mCompatibleBitmap != null && canvas != null)
			canvas.drawBitmap(mCompatibleBitmap, 0f, 0f, null);	
  }

  public void Clear() {
    if (mItemList != null) 
      mItemList.clear();
    // -1 means no band highlighted.
    mSelectedIndex = -1;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent me) {
    int action = me.getAction();
    int x = (int) me.getX();
    int y = (int) me.getY();

    switch (action) {
    case MotionEvent.ACTION_DOWN:
      if (mSoundMgr != null) {
        mSoundMgr.PlaySoundOfKeyPress();
      }

      if (IsInsidePrevButton(x, y)) {
        mSelectedIndex = SELECT_INDEX_PREBUTTON;
      }
      else if (IsInsideNextButton(x, y)) {
        mSelectedIndex = SELECT_INDEX_NEXTBUTTON;
      }
      else if (IsInsideItems(x, y)) {
        mSelectedIndex = GetClickItem(x, y);
        if (mTooltip != null) {
          CandTooltipData data = new CandTooltipData();
          data.m_nIndex = mSelectedIndex;
          data.m_fFontSize = (float) mRPool.GetFontSize(mRCandidate.mFontIndex); 
          // GetClickItem can return -1 or a button value, so the text falls back to "" when the
          // index is not a filled row.
          if ( mSelectedIndex >= 0 && mSelectedIndex < mItemList.size() )
          {
            data.m_strText = mItemList.get(mSelectedIndex);
          }
          else
          {
            data.m_strText = "";
          }		
          data.m_rcWindow = GetItemRect(mSelectedIndex);
          mTooltip.OnPressDown((int) x, (int) y, data);
        }
      }
      invalidate();
      break;

    case MotionEvent.ACTION_MOVE:
      if (IsInsidePrevButton(x, y)) {
        mSelectedIndex = SELECT_INDEX_PREBUTTON;
        if (mTooltip != null) 
          mTooltip.Hide();
      }
      else if (IsInsideNextButton(x, y)) {
        mSelectedIndex = SELECT_INDEX_NEXTBUTTON;
        if (mTooltip != null) 
          mTooltip.Hide();
      }
      else if (IsInsideItems(x, y)) {

        mSelectedIndex = GetClickItem(x, y);
        if (mTooltip != null) {
          CandTooltipData data = new CandTooltipData();
          data.m_nIndex = mSelectedIndex;
          data.m_fFontSize = (float) mRPool.GetFontSize(mRCandidate.mFontIndex); 
          data.m_strText = (String) mItemList.get(mSelectedIndex);
					data.m_rcWindow = GetItemRect(mSelectedIndex);
				  mTooltip.OnPressMove((int) x, (int) y, data);
        }
      }
      invalidate();
      break;

    case MotionEvent.ACTION_UP:
      // 发送消息到IC
      if (IsInsidePrevButton(x, y)) {
        // Page buttons report fixed codes; an item release reports the row index as the second
        // argument.
        mListener.OnEvent(1, 115, 3);
      }
      else if (IsInsideNextButton(x, y)) {
        mListener.OnEvent(1, 116, 3);
      }
      else if (IsInsideItems(x, y)) {
        mSelectedIndex = GetClickItem(x, y);
        if (mSelectedIndex != -1) {
          mListener.OnEvent(4, mSelectedIndex, 3);
        }
      }

      if (mTooltip != null) {
        mTooltip.Hide();
      }

      // Cleared on every release, whatever was hit, so no highlight stays after the finger lifts.
      mSelectedIndex = -1;
      invalidate();
      break;
    }

    return true;
  }

  public void SetKeyboard(RKeyboard rkeyboard) {
    // The tooltip also receives the keyboard and pool for its resources.
    mRKeyboard = rkeyboard;

    if (mTooltip != null) {
      mTooltip.SetResource(rkeyboard, mRPool);
    }
  }

  public void SetCandidate(RCandidate rCandidate, int height) {
    mRCandidate = rCandidate;
    // Writes the given height into the shared resource object, so later reads of
    // mRCandidate.mHeight see it.
    mRCandidate.mHeight = height;

    mBtnListRect.left = 0;
    mBtnListRect.top = 0;
    mBtnListRect.right = mRCandidate.mWidth;
    mBtnListRect.bottom = mRCandidate.mHeight;

    // The keyboard height is split into item rows plus the two button bands, e.g. 200 px with 3
    // items gives 40 px per band.
    mItemHeight = mRKeyboard.GetKbHeight() / (mRCandidate.mItemMaxNum + 2);

    // Text uses four fifths of the pool's font size, with integer division: 30 gives 24.
    int fontSize = mRPool.GetFontSize(mRCandidate.mFontIndex) * 4 / 5;
    mPaint.setTextSize(fontSize);
  }

  public void UpdateConfig(ConfigContext configContext) {
    mConfigContext = configContext;

    setBackgroundColor(mContext.getResources().getColor(R.color.candidate_background));

    mPaint.setAntiAlias(true);
    mPaint.setStrokeWidth(0);
    // Centre alignment makes the x passed to drawText the row's horizontal middle.
    mPaint.setTextAlign(Paint.Align.CENTER);
    UpdateParam();
  }

  private boolean IsInsideItems(int x, int y) {
    int nItemTotal = mItemList.size();
    int ItemTopOffset = mItemHeight;

    boolean isInside = false;
    for(int i=0 ; i<nItemTotal ; i++) {
      ItemTopOffset += mItemHeight;
    }
    // The loop sets the bound to (items + 1) * mItemHeight, so only filled rows count: 2 items at
    // 40 px gives y in [40, 120); an empty list makes the range empty and returns false.
    isInside = y >= mItemHeight && y < ItemTopOffset;
    isInside &= x >= 0 && x < mRCandidate.mWidth;
    return isInside;
  }

  /**
   * Buttons are checked before rows so their values win; rows are scanned down from y =
   * mItemHeight, and -1 means x is outside the column or y is below the last filled row.
   */
  private int GetClickItem(int x, int y) {
    int nItemTotal = mItemList.size();
    int ItemTopOffset = mItemHeight;

    if(IsInsidePrevButton(x, y))
      return SELECT_INDEX_PREBUTTON;
    if(IsInsideNextButton(x, y))
      return SELECT_INDEX_NEXTBUTTON;

    if(x >= 0 && x < mRCandidate.mWidth) {
      for(int i=0 ; i<nItemTotal ; i++) {
        if (y >= ItemTopOffset && y < (ItemTopOffset + mItemHeight))
          return i;
        ItemTopOffset += mItemHeight;
      }
    }
    return -1;
  }

  private boolean IsInsidePrevButton(int x, int y) {
    return x >= 0 && x < mRCandidate.mWidth && y >=0 && y< mItemHeight;
  }

  private boolean IsInsideNextButton(int x, int y) {
    return x >= 0 && x < mRCandidate.mWidth && y >= mRCandidate.mHeight - mItemHeight && y < mRCandidate.mHeight;	
  }

  /**
   * Row i spans from (i + 1) * mItemHeight to one band lower; null for any index outside the list,
   * including -1 and the button values.
   */
  private Rect GetItemRect(int ItemIndex){
    Rect rect = null;
    if( ItemIndex >= 0 && ItemIndex < mItemList.size() )
    {
	    int nOffsetW = 0;
	    int nOffsetH = mItemHeight + (ItemIndex * mItemHeight);
	    rect = new Rect( nOffsetW, nOffsetH, mRCandidate.mWidth, mItemHeight + nOffsetH );
    }
    return rect;	
  }

  public void GetTooltipParam(String strText, Rect rcSrc, float fFontSize) {
    if(mSelectedIndex < 0 || mSelectedIndex >= mItemList.size()) 
      return;
    Rect rcBound = GetItemRect(mSelectedIndex);
    String strSuggestion = (String) mItemList.get(mSelectedIndex);
    fFontSize = mPaint.getTextSize();
  }

  /**
   * Read only by UpdateView, where state 5 hides the view.
   */
  public void SetInputState(int _nInputState) {
    mInputState = _nInputState;
  }

  private void UpdateParam() {
    // Reports the text size and item count to the listener, using 3 items until a candidate
    // resource is set.
    int nItems = 3;
    if(mRCandidate != null) {
      nItems = mRCandidate.mItemMaxNum;
    }
    mListener.SetCandParam(3, (int) mPaint.getTextSize(), 0, nItems, 1);
  }

  public void InitCanvas() {
    // The old bitmap is recycled before being replaced, and the new one takes the shared static
    // size, so it matches whichever instance measured last.
    if(mCompatibleBitmap != null)
      mCompatibleBitmap.recycle();
    mCompatibleBitmap = null;
    mCompatibleBitmap = Bitmap.createBitmap(mDesireWidth, mDesireHeight, Bitmap.Config.ARGB_8888);
    mCompatibleCanvas = new Canvas();
    mCompatibleCanvas.setBitmap(mCompatibleBitmap);
  }
}
