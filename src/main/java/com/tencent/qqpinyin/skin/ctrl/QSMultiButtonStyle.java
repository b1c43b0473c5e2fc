/*
 * Extends the button style with three parallel per-label arrays: text colors, colorize flags and
 * font ids, all sized by m_nTextCount. loadFromBuf reads them after the base style as a count
 * followed by three blocks of ints. QSMultiButtonCtrl reads the color and font arrays when it
 * draws its labels. colorizeClr rewrites in place only the colors whose flag is set, so the
 * colorize array must be loaded before that call.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;
import com.tencent.qqpinyin.skinmanager.QSColorUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSMultiButtonStyle extends QSButtonStyle {
  private int m_nTextCount;
  
  private int[] m_pColorArray;
  
  /**
   * A flag per label that selects whether colorizeClr may recolor that label's text color.
   */
  private boolean[] m_pColorizeArray;
  
  private int[] m_pFontArray;
  
  public QSMultiButtonStyle(IQSParam param) {
    super(param);
    this.m_nTypeId = 560;
  }
  
  public int calcSize() {
    // The base style size plus a count int plus three ints per label. For example, 2 labels give
    // 7 ints after the base.
    return super.calcSize() + TranslateFactory.getIntOrBoolLen() + TranslateFactory.getIntOrBoolLen() * this.m_nTextCount + TranslateFactory.getIntOrBoolLen() * this.m_nTextCount + TranslateFactory.getIntOrBoolLen() * this.m_nTextCount;
  }
  
  public boolean colorizeClr(IQSColorize colorize) {
    // Each flagged color is converted to an RGB quad, passed to the colorizer as both source and
    // destination, and rebuilt with Color.rgb. The result is therefore fully opaque whatever alpha
    // the stored value had. Unflagged colors are left untouched.
    int index = 0;
    while (index < this.m_nTextCount) {
      if (this.m_pColorizeArray[index]) {
        QSRgbQuad quad = QSColorUtil.rgbToRgbquad(this.m_pColorArray[index]);
        colorize.colorizeClr(quad, quad, false);
        this.m_pColorArray[index] = Color.rgb(quad.rgbRed, quad.rgbGreen, quad.rgbBlue);
      } 
      index++;
    } 
    // Returns true regardless of how many colors were changed.
    return true;
  }
  
  public void create(int bkgId, int textId, int[] colors, int[] fonts) {
    super.create(bkgId, textId);
    this.m_pColorArray = colors;
    this.m_pFontArray = fonts;
  }
  
  /**
   * Overwrites every entry of the color array with one value, ignoring the colorize flags.
   */
  public void fillColorArray(int color) {
    int index = 0;
    int[] colors = this.m_pColorArray;
    int count = colors.length;
    while (index < count) {
      colors[index] = color;
      index++;
    } 
  }
  
  public int[] getTextColorArray() {
    return this.m_pColorArray;
  }
  
  public boolean[] getTextColorizeArray() {
    return this.m_pColorizeArray;
  }
  
  public int getTextCount() {
    return this.m_nTextCount;
  }
  
  public int[] getTextFontArray() {
    return this.m_pFontArray;
  }
  
  public int getType() {
    return this.m_nTypeId;
  }
  
  public int loadFromBuf(byte[] buffer, int length, int offset) {
    int result = 0;
    int baseSize = super.loadFromBuf(buffer, length, offset);
    int pos = offset + baseSize;
    int intLen = TranslateFactory.getIntOrBoolLen();
    // Only checks that one int fits; the full size check follows once the count has been read.
    if (length >= intLen) {
      this.m_nTextCount = TranslateFactory.byteArrayToInt(buffer, pos);
      int colorBytes = this.m_nTextCount * TranslateFactory.getIntOrBoolLen();
      int colorizeBytes = this.m_nTextCount * TranslateFactory.getIntOrBoolLen();
      int fontBytes = this.m_nTextCount * TranslateFactory.getIntOrBoolLen();
      int total = baseSize + intLen + colorBytes + colorizeBytes + fontBytes;
      // Requires three ints per label to fit after the base and the count. Otherwise the count is
      // reset to 0 and the method returns 0 without touching the arrays. With a base of B bytes
      // and 4-byte ints, a count of 3 needs length of at least B + 4 + 36.
      if (this.m_nTextCount < 0 || this.m_nTextCount > (length - baseSize - intLen) / (intLen * 3) || length < total) {
        this.m_nTextCount = 0;
      } else {
        // each entry is read after stepping past the previous field, starting with the count
        if (colorBytes > 0) {
          this.m_pColorArray = new int[this.m_nTextCount];
          for (int index = 0; index < this.m_nTextCount; index++) {
            pos += intLen;
            this.m_pColorArray[index] = TranslateFactory.byteArrayToInt(buffer, pos);
          } 
        } 
        if (colorizeBytes > 0) {
          this.m_pColorizeArray = new boolean[this.m_nTextCount];
          for (int index = 0; index < this.m_nTextCount; index++) {
            pos += intLen;
            // Flags take an int-sized slot each, so the font block starts exactly 2 × count ints
            // after the count.
            this.m_pColorizeArray[index] = TranslateFactory.byteArrayToBoolean(buffer, pos);
          } 
        } 
        if (fontBytes > 0) {
          this.m_pFontArray = new int[this.m_nTextCount];
          for (int index = 0; index < this.m_nTextCount; index++) {
            pos += intLen;
            this.m_pFontArray[index] = TranslateFactory.byteArrayToInt(buffer, pos);
          } 
        } 
        // The total equals what calcSize reports once m_nTextCount holds this count.
        result = total;
      } 
    } 
    return result;
  }
}
