/*
 * A plain data holder for a candidate area, with no methods; it reuses RButton for its previous
 * and next buttons, and pairs up and down images, backgrounds and text colors.
 */
package com.tencent.qqpinyin.data;

public class RCandidate {
  public RButton mPreButton;
  public RButton mNextButton;
  public int mFontIndex;
  public int mUpTextColor;
  public int mDownTextColor;
  public int mUpDisTextColor;
  public int mDownDisTextColor;
  public boolean mDocked;
  public RImageInfo mUpImage;
  public RImageInfo mDownImage;
  public int mUpBackgroundColor;
  public int mDownBackgroundColor;
  public int mx;
  public int my;
  public int mWidth;
  public int mHeight;
  public short mItemMaxNum;
  public int mLineColor;
  public int  mLineStyle;
}
