/*
 * Color helpers that share no state between calls. dominantColor groups a bitmap's nonzero pixels
 * into clusters through addToClusters and colorDistance, then averages the largest cluster. The
 * other methods are standalone: they build pressed-state color lists and drawables, blend or
 * re-alpha ARGB ints, convert to HSV and parse color strings.
 */
package com.tencent.qqpinyin.util;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ColorUtils
{
  // adds the point to the first cluster whose seed is closer than 32, or starts a new cluster
  private static void addToClusters(HashMap<ColorPoint, ArrayList<ColorPoint>> paramHashMap, ColorPoint paramColorPoint)
  {
    // Keys are seed points compared by identity, since ColorPoint defines no equals or hashCode. A
    // seed is never added to its own list, so a list's size counts only the points joined after
    // it. Which cluster is first follows HashMap iteration order, not nearness.
    boolean bool = false;
    Iterator localIterator = paramHashMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      if (colorDistance(Color.rgb(((ColorPoint)localEntry.getKey()).red, ((ColorPoint)localEntry.getKey()).green, ((ColorPoint)localEntry.getKey()).blue), Color.rgb(paramColorPoint.red, paramColorPoint.green, paramColorPoint.blue)) >= 32.0D)
        continue;
      ((ArrayList)localEntry.getValue()).add(paramColorPoint);
      bool = true;
      break;
    }
    if (!bool)
      paramHashMap.put(paramColorPoint, new ArrayList());
  }

  /**
   * Euclidean distance over red, green and blue, ignoring alpha: black to (30,40,0) is 50, and
   * black to white is about 441.7, the largest possible value.
   */
  public static double colorDistance(int paramInt1, int paramInt2)
  {
    int i = Color.red(paramInt1);
    int j = Color.green(paramInt1);
    int k = Color.blue(paramInt1);
    int m = Color.red(paramInt2);
    int n = Color.green(paramInt2);
    int i1 = Color.blue(paramInt2);
    int i2 = i - m;
    int i3 = j - n;
    int i4 = k - i1;
    return Math.sqrt(i2 * i2 + i3 * i3 + i4 * i4);
  }

  public static int dominantColor(Bitmap paramBitmap, Rect paramRect)
  {
    int k = 0;
    HashMap<ColorPoint, ArrayList<ColorPoint>> localHashMap = new HashMap<>();
    int i = paramBitmap.getWidth();
    int j = paramBitmap.getHeight();
    int m;
    int i2;
    // A rect's right and bottom are exclusive bounds; without a rect the whole bitmap is scanned.
    if (paramRect != null)
    {
      i = paramRect.right;
      j = paramRect.bottom;
      m = paramRect.left;
      i2 = paramRect.top;
    }
    else
    {
      i2 = 0;
      m = 0;
    }
    for (; i2 < j; i2++)
    {
      for (int i4 = m; i4 < i; i4++)
      {
        int i5 = paramBitmap.getPixel(i4, i2);
        // Only pixel value 0, fully transparent black, is skipped; other transparent pixels still
        // count by their RGB.
        if (i5 != 0)
          addToClusters(localHashMap, new ColorPoint(Color.red(i5), Color.green(i5), Color.blue(i5)));
      }
    }
    // -16777216 is opaque black (0xFF000000), returned when no pixel was clustered.
    if (localHashMap.isEmpty())
      return -16777216;
    ArrayList<ColorPoint> localObject = null;
    for (Map.Entry<ColorPoint, ArrayList<ColorPoint>> localEntry : localHashMap.entrySet())
    {
      if (localObject == null)
        localObject = localEntry.getValue();
      // The strict comparison keeps the earlier of equal-sized lists in iteration order.
      if (localObject.size() < localEntry.getValue().size())
        localObject = localEntry.getValue();
    }
    int n = 0;
    int i1 = 0;
    for (ColorPoint localColorPoint2 : localObject)
    {
      i1 += localColorPoint2.red;
      n += localColorPoint2.green;
      k += localColorPoint2.blue;
    }
    int i7 = localObject.size();
    // The chosen list is empty when every cluster holds only its seed; the first key in iteration
    // order is then returned instead of an average.
    if (i7 == 0)
    {
      ColorPoint localColorPoint1 = localHashMap.keySet().iterator().next();
      return Color.rgb(localColorPoint1.red, localColorPoint1.green, localColorPoint1.blue);
    }
    // Integer division truncates each mean, so reds 10 and 13 give 11.
    return Color.rgb(i1 / i7, n / i7, k / i7);
  }

  public static float[] colorToHsv(int paramInt)
  {
    int i = Color.red(paramInt);
    int j = Color.green(paramInt);
    int k = Color.blue(paramInt);
    float[] arrayOfFloat = new float[3];
    Color.RGBToHSV(i, j, k, arrayOfFloat);
    return arrayOfFloat;
  }

  public static ColorStateList createPressedColorStateList(int paramInt1, int paramInt2)
  {
    // The pressed spec must come first because a ColorStateList uses the first spec that matches,
    // and the empty spec matches every state. paramInt2 is the pressed color and paramInt1 the
    // default.
    int[][] arrayOfInt = { { android.R.attr.state_pressed }, new int[0] };
    int[] arrayOfInt1 = { paramInt2, paramInt1 };
    return new ColorStateList(arrayOfInt, arrayOfInt1);
  }

  public static StateListDrawable createPressedDrawable(Drawable paramDrawable1, Drawable paramDrawable2)
  {
    StateListDrawable localStateListDrawable = new StateListDrawable();
    // As with the color list, the empty state set is added second so it only catches states that
    // are not pressed.
    localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, paramDrawable2);
    localStateListDrawable.addState(new int[0], paramDrawable1);
    return localStateListDrawable;
  }

  public static StateListDrawable createPressedColorDrawable(int paramInt1, int paramInt2)
  {
    return createPressedDrawable(new ColorDrawable(paramInt1), new ColorDrawable(paramInt2));
  }

  public static int averageColor(int paramInt1, int paramInt2)
  {
    int i = Color.red(paramInt1);
    int j = Color.green(paramInt1);
    int k = Color.blue(paramInt1);
    int m = Color.alpha(paramInt1);
    int n = Color.red(paramInt2);
    int i1 = Color.green(paramInt2);
    int i2 = Color.blue(paramInt2);
    // Every channel, alpha included, is a truncated mean, so red 255 with red 0 gives 127.
    return Color.argb((m + Color.alpha(paramInt2)) / 2, (i + n) / 2, (j + i1) / 2, (k + i2) / 2);
  }

  public static int withAlpha(int paramInt, float paramFloat)
  {
    // Scales the existing alpha rather than replacing it: alpha 200 with factor 0.5 becomes 100.
    return Color.argb(Math.round(paramFloat * Color.alpha(paramInt)), Color.red(paramInt), Color.green(paramInt), Color.blue(paramInt));
  }

  public static int boostAlpha(int paramInt)
  {
    // d1 is the input alpha in 0..1. d2, the output alpha, rises linearly from about 0.3 at d1 = 0
    // to about 1 at d1 = 1. Each color channel is multiplied by d3 = 0.702*d1/d2, so input alpha 0
    // gives alpha near 0.3 with all color channels 0. The terms scaled by 0.0 add nothing.
    double d1 = (paramInt >> 24 & 0xFF) / 255.0D;
    double d2 = 0.2980392156862745D + d1 * 0.7019607843137254D;
    double d3 = d1 * 0.7019607843137254D / d2;
    double d4 = d3 / d2;
    return ((int)(d3 * (float)(paramInt & 0xFF) + d4 * 0.0D) & 0xFF) << 0
        | (((int)(d2 * 255.0D) & 0xFF) << 24
        | ((int)((float)(paramInt >> 16 & 0xFF) * d3 + 0.0D * d4) & 0xFF) << 16
        | ((int)((float)(paramInt >> 8 & 0xFF) * d3 + 0.0D * d4) & 0xFF) << 8);
  }

  @SuppressLint("DefaultLocale")
  public static int parseColor(String paramString)
  {
    if (paramString != null)
    {
      // Spaces are removed and a case-insensitive 0x prefix is dropped before '#' is added, so
      // "0xFF 00 00" parses as "#FF0000".
      paramString = paramString.replaceAll(" ", "");
      if (paramString.toLowerCase().startsWith("0x"))
        paramString = paramString.substring(2);
      try
      {
        int i = Color.parseColor("#" + paramString);
        return i;
      }
      catch (Exception localException)
      {
      }
    }
    // Integer.MIN_VALUE is returned for null input or any string Color.parseColor rejects.
    return (-2147483648);
  }

  private static final class ColorPoint
  {
    public int red;
    public int green;
    public int blue;

    public ColorPoint(int paramInt1, int paramInt2, int paramInt3)
    {
      this.red = paramInt1;
      this.green = paramInt2;
      this.blue = paramInt3;
    }
  }
}
