/*
 * Sorts the device screen into a size bucket from its display metrics, and scales a GridView's
 * spacing by given factors. Both working methods are static, so neither needs the lazily created
 * shared instance.
 */
package com.tencent.qqpinyin.screenstyle;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.GridView;

public final class ScreenHelper {

    private static ScreenHelper instance = null;

    public static ScreenHelper getInstance() {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        return instance;
    }

	/*
     * 获取屏幕尺寸枚举
	 */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();

        // Pixels become dp as pixels times 160 divided by density, truncated; for example, 1080 px
        // at 480 dpi gives 360 dp.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // 换算成dp
        int screenWidthDip = screenWidth * 160 / dm.densityDpi;
        int screenHeightDip = screenHeight * 160 / dm.densityDpi;

        // 保证宽为短边、高为长边
        if (screenWidthDip > screenHeightDip) {
            // The XOR swap exchanges the values without a temporary, so 800 by 480 becomes 480 by
            // 800.
            screenHeightDip ^= screenWidthDip;
            screenWidthDip ^= screenHeightDip;
            screenHeightDip ^= screenWidthDip;
        }

        // Both sides must reach a tier's minimum; for example, 360 by 640 dp fails large's width
        // 480 but passes normal.
        if (screenHeightDip >= 960 && screenWidthDip >= 720) {
            return ScreenSize.xlarge;
        } else if (screenHeightDip >= 640 && screenWidthDip >= 480) {
            return ScreenSize.large;
        } else if (screenHeightDip >= 470 && screenWidthDip >= 320) {
            return ScreenSize.normal;
        }
        return ScreenSize.small;
    }

    /**
     * 按比例缩放GridView的水平和垂直间距，仅在API 16及以上生效
     */
    public static void scaleGridSpacing(GridView gridView, float scaleX,
                                        float scaleY) {
        if (Build.VERSION.SDK_INT >= 16) {
            // The int cast truncates, so a spacing of 10 px scaled by 1.25 becomes 12.
            int horizontalSpacing = (int) (gridView
                    .getRequestedHorizontalSpacing() * scaleX);
            int verticalSpacing = (int) (gridView.getVerticalSpacing() * scaleY);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setVerticalSpacing(verticalSpacing);
        }
    }
}
