/*
 * Shows a string resource through one shared Toast. The text is replaced whenever it changes, and
 * identical text is shown again only after a gap has elapsed.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.widget.Toast;

public final class ThrottledToast
{
  protected static Toast toast = null;
  private static String lastText;
  private static long lastShowTime = 0L;
  private static long currentTime = 0L;

  public static void showThrottled(Context paramContext, int paramInt1, int paramInt2)
  {
    String str = paramContext.getString(paramInt1);
    if (toast == null)
    {
      toast = Toast.makeText(paramContext, str, paramInt2);
      toast.show();
      lastShowTime = System.currentTimeMillis();
    }
    else
    {
      currentTime = System.currentTimeMillis();
      if (str.equals(lastText))
      {
        // paramInt2 serves both as the toast duration and as the millisecond gap compared here.
        if (currentTime - lastShowTime > paramInt2)
          toast.show();
      }
      else
      {
        lastText = str;
        toast.setText(str);
        toast.show();
      }
    }
    lastShowTime = currentTime;
  }
}
