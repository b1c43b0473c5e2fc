/*
 * Holds the size, mode, top-left position and a FloatRect config of one keyboard as public fields,
 * plus a selected index.
 */
package com.tencent.qqpinyin.skin.keyboard;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public class KeyboardLayout
{
  public int keyboardHeight;
  public int keyboardWidth;
  public int keyboardMode;
  public int top;
  public int left;
  public FloatRect config;
  /**
   * Starts at -1, meaning nothing is selected until setSelectedIndex is called.
   */
  private int selectedIndex;
  
  public KeyboardLayout()
  {
    config = new FloatRect();
    selectedIndex = -1;
  }
  
  public void setLeft(int left)
  {
    this.left = left;
  }
  
  public void setTop(int top)
  {
    this.top = top;
  }
  
  public int getSelectedIndex()
  {
    return selectedIndex;
  }
  
  public void setSelectedIndex(int i)
  {
    selectedIndex = i;
  }
}
