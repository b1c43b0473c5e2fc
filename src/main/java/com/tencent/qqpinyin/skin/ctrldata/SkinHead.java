/*
 * Records a skin's header values: name, version, resolution, two groups (ls and ps) of keyboard
 * and candi widths and heights, a guid and four extra strings. All of them are kept as the strings
 * they were given. Numeric getters parse the stored text on every call through
 * AppUtils.parseIntOrZero, so nothing is checked when a setter runs and a bad value only shows up
 * when it is read. String getters return the stored text unchanged, and any field never set stays
 * null.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.util.AppUtils;

public final class SkinHead
{
  private String extra0;

  private String extra1;

  private String extra2;

  private String extra3;

  private String guid;

  private String lscandiHeight;

  private String lscandiWidth;

  private String lskeyboardHeight;

  private String lsKeyboardWidth;

  private String pscandiHeight;

  private String pscandiWidth;

  private String pskeyboardHeight;

  private String psKeyboardWidth;

  private String resolutionHeight;

  private String resolutionWidth;

  private String skinName;

  private String ver;

  @Override
  public final String toString()
  {
    // Concatenates every field except the four extras, with runs of separators between the
    // resolution, ls and ps groups; unset fields print as null.
    return "skinName >> " + this.skinName + " ## ver >> " + this.ver + " ## resolutionWidth >> " + this.resolutionWidth + " ## " + "resolutionHeight >> " + this.resolutionHeight + " ######################################## ## lsKeyboardWidth >> " + this.lsKeyboardWidth + " ## " + "lskeyboardHeight >> " + this.lskeyboardHeight + " ## " + "lscandiWidth >> " + this.lscandiWidth + " ## " + "lscandiHeight >> " + this.lscandiHeight + " ######################################## ## psKeyboardWidth >> " + this.psKeyboardWidth + " ## " + "pskeyboardHeight >> " + this.pskeyboardHeight + " ## " + "pscandiWidth >> " + this.pscandiWidth + " ## " + "pscandiHeight >> " + this.pscandiHeight + " ## " + "guid >> " + this.guid;
  }

  public final void setSkinName(String skinName)
  {
    this.skinName = skinName;
  }

  public final void setVer(String ver)
  {
    this.ver = ver;
  }

  /**
   * Arguments come width first, matching setLsSizes and setPsSizes; the order of the two
   * assignments has no effect.
   */
  public final void setResolution(String width, String height)
  {
    this.resolutionHeight = height;
    this.resolutionWidth = width;
  }

  /**
   * Takes keyboard width, keyboard height, candi width and candi height in that order and stores
   * them in the ls fields. They are read back by getLsKeyboardWidth through getLsCandiHeight.
   */
  public final void setLsSizes(String keyboardWidth, String keyboardHeight, String candiWidth, String candiHeight)
  {
    this.lskeyboardHeight = keyboardHeight;
    this.lsKeyboardWidth = keyboardWidth;
    this.lscandiHeight = candiHeight;
    this.lscandiWidth = candiWidth;
  }

  /**
   * Uses the same argument order as setLsSizes but fills the ps group instead.
   */
  public final void setPsSizes(String keyboardWidth, String keyboardHeight, String candiWidth, String candiHeight)
  {
    this.pskeyboardHeight = keyboardHeight;
    this.psKeyboardWidth = keyboardWidth;
    this.pscandiHeight = candiHeight;
    this.pscandiWidth = candiWidth;
  }

  public final void setGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * The four extras are stored as given and only come back through their getters; toString leaves
   * them out.
   */
  public final void setExtras(String extra0, String extra1, String extra2, String extra3)
  {
    this.extra0 = extra0;
    this.extra1 = extra1;
    this.extra2 = extra2;
    this.extra3 = extra3;
  }

  public final String getSkinName()
  {
    return this.skinName;
  }

  public final int getVer()
  {
    // The text is parsed on each call rather than cached, so repeated calls repeat the parse.
    return AppUtils.parseIntOrZero(this.ver);
  }

  public final int getResolutionWidth()
  {
    return AppUtils.parseIntOrZero(this.resolutionWidth);
  }

  public final int getResolutionHeight()
  {
    return AppUtils.parseIntOrZero(this.resolutionHeight);
  }

  public final int getLsKeyboardWidth()
  {
    return AppUtils.parseIntOrZero(this.lsKeyboardWidth);
  }

  public final int getLsKeyboardHeight()
  {
    return AppUtils.parseIntOrZero(this.lskeyboardHeight);
  }

  public final int getLsCandiWidth()
  {
    return AppUtils.parseIntOrZero(this.lscandiWidth);
  }

  public final int getLsCandiHeight()
  {
    return AppUtils.parseIntOrZero(this.lscandiHeight);
  }

  public final int getPsKeyboardWidth()
  {
    return AppUtils.parseIntOrZero(this.psKeyboardWidth);
  }

  public final int getPsKeyboardHeight()
  {
    return AppUtils.parseIntOrZero(this.pskeyboardHeight);
  }

  public final int getPsCandiWidth()
  {
    return AppUtils.parseIntOrZero(this.pscandiWidth);
  }

  public final int getPsCandiHeight()
  {
    return AppUtils.parseIntOrZero(this.pscandiHeight);
  }

  public final String getGuid()
  {
    return this.guid;
  }

  public final String getExtra0()
  {
    return this.extra0;
  }

  public final String getExtra1()
  {
    return this.extra1;
  }

  public final String getExtra2()
  {
    return this.extra2;
  }

  public final String getExtra3()
  {
    return this.extra3;
  }
}
