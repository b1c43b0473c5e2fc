/*
 * Creates the four brush kinds by numeric type, picks the renderer for a brush, and keeps on disk
 * one tinted stamp image per brush image and palette color. The shared colors palette is filled
 * from resources; its slot 0 follows the current skin's shadow color and is saved to settings.
 * preloadBrushes writes missing cache files on a background task, while refreshBrushes rewrites
 * the slot-0 files after a skin change, redraws the handwriting views and then calls
 * applyBrushSettings. Brush instances read these files back in setSize using the same path and "."
 * + index suffix.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.OverlayTouchView;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.handwrite.HwInkRenderer;
import com.tencent.qqpinyin.handwrite.HwPathRenderer;
import com.tencent.qqpinyin.handwrite.HwRenderer;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;

import java.io.File;

public final class BrushFactory {

    public static int colors[];
    static {
    	// Palette position is the index used in every cached file suffix. Slot 0 is the default
    	// color, which follows the skin, so it is replaced by the saved skin default color.
    	colors = QQPYInputMethodApplication.getInstance().getResources().getIntArray(R.array.hw_color);
        colors[0] = SettingsManager.getInstance().getHwDefaultColor();
    }

    /**
     * Type 1 gives PenThin, 2 PenMedium, 3 PenThick; any other value, such as 0 or 7, gives
     * PenDefault.
     */
    public static BrushBase createBrush(Context context, int type, int size,
            int color) {
        switch (type) {
            case 2:
                return new PenMedium(context, size, color);
            case 3:
                return new PenThick(context, size, color);
            case 1:
                return new PenThin(context, size, color);
        }
        return new PenDefault(context, size, color);
    }

    public static BrushBase createBrush(Context context, int type) {
        switch (type) {
            case 2:
                return new PenMedium(context);
            case 3:
                return new PenThick(context);
            case 1:
                return new PenThin(context);
        }
        return new PenDefault(context);
    }

    public static HwRenderer createBrushView(Context context, BrushEffect brush,
            HWView hwView) {
        HwRenderer brushView = null;
        // Type 0 is drawn by the path renderer; every other type is drawn by the ink renderer,
        // which stamps bitmaps.
        if (brush.getType() == 0) {
        	brushView = new HwPathRenderer(hwView);
        } else {
        	brushView = new HwInkRenderer(context,hwView);
        }
        brushView.setBrush(brush);
        return brushView;
    }
    public static void preloadBrushes(final SkinHost host) {
		// 放入线程池执行耗时操作。
        QTaskService.enqueue(new Runnable() {

            @Override
            public void run() {
                ToolboardStyle toolboardSkin = SkinManager.getInstance().getToolboardSkin();
                // With no toolboard skin the default color falls back to 0, fully transparent
                // black.
                int defaultColor = toolboardSkin == null ? 0x00000000 : toolboardSkin
                        .getShadowColor();
                // colors[0] is updated before any file is written, so the slot-0 images below are
                // tinted with the current skin color.
                colors[0] = defaultColor;
                SettingsManager.getInstance().setHwDefaultColor(defaultColor);
                SettingsManager.getInstance().hasPendingWrites(16);
				Context context = host.getContext();
				String filesPath = context.getFilesDir().getAbsolutePath();
				
				int pos = SettingsManager.getInstance().getHwStrokeColor();
				// Slot 0 is always rewritten, because the skin color it holds can change; other
				// slots are written only when their file is missing.
				boolean isDefaultColor = ((pos == 0) ? true : false);
				// The selected palette position is cached first, ahead of the loop over the rest.
				// Each position gets three files: the Chinese-brush image, the pen image and the
				// pencil image. An example name is filesDir + "/BrushEffect/BrushPen.png.2".
				cacheBrushImage(context, filesPath
                        + "/BrushEffect/BrushChinese.png" + "." + pos,
                        colors[pos], R.drawable.brush_chinese_brush,isDefaultColor);
				
				cacheBrushImage(context, filesPath
                        + PenMedium.effectPath + "." + pos,
                        colors[pos], R.drawable.brush_pen,isDefaultColor);
				
				cachePencilImage(context, filesPath
                        + PenThick.effectPath + "." + pos,
                        colors[pos],isDefaultColor);

                // Skips the position already written above, so each palette position is processed
                // once.
                for (int i = 0; i < colors.length; i++) {
                	if(pos == i){
						continue;
					}
                    isDefaultColor = ((i == 0) ? true : false);
                    cacheBrushImage(context, filesPath
                            + "/BrushEffect/BrushChinese.png" + "." + i,
                            colors[i], R.drawable.brush_chinese_brush,isDefaultColor);
					
					cacheBrushImage(context, filesPath
                            + PenMedium.effectPath + "." + i,
                            colors[i], R.drawable.brush_pen,isDefaultColor);
					
					cachePencilImage(context, filesPath
                            + PenThick.effectPath + "." + i,
                            colors[i],isDefaultColor);
				}

			}
		});
	}

    public static boolean reloading = false;

    private static boolean updating = false;

    public static void refreshBrushes(SkinHost host) {
        // Returns at once if an earlier call has not yet reached its end, where the flag is
        // cleared.
        if (updating) {
            return;
        }
        updating = true;
        Context context = host.getContext();
        String filesPath = context.getFilesDir().getAbsolutePath();
        ToolboardStyle toolboardSkin = SkinManager.getInstance().getToolboardSkin();
        int defaultColor = toolboardSkin == null ? 0x00000000 : toolboardSkin.getShadowColor();
        // The three slot-0 files are force-rewritten with the new skin color before colors[0] and
        // the settings change and before the views are invalidated and the brushes are reapplied.
        cacheBrushImage(context, filesPath + "/BrushEffect/BrushChinese.png" + "." + 0,
                defaultColor, R.drawable.brush_chinese_brush, true);
        cacheBrushImage(context, filesPath + PenMedium.effectPath + "." + 0,
                defaultColor, R.drawable.brush_pen, true);
        cachePencilImage(context, filesPath + PenThick.effectPath + "." + 0,
                defaultColor, true);
        colors[0] = defaultColor;
        SettingsManager.getInstance().setHwDefaultColor(defaultColor);
        SettingsManager.getInstance().hasPendingWrites(16);
        IconIndicatorView iconIndicatorView = host.getViewManager().getIconIndicatorView();
        if (iconIndicatorView != null) {
            iconIndicatorView.invalidateView();
        }
        OverlayTouchView touchView2 = host.getViewManager().getOverlayTouchView();
        if (touchView2 != null) {
            touchView2.invalidateView();
        }
        HandwriteTouchView touchView = host.getViewManager().getHandwriteTouchView();
        if (touchView != null) {
            touchView.invalidateView();
        }
        // Pushes the saved stroke width and color into views that report they need a brush update.
        applyBrushSettings(host);
        updating = false;
    }

    private static void cacheBrushImage(Context context, String file, int color, int resId,
            boolean force) {
        File brushPath = new File(file);
        // Writes when the file is absent or force is set. The drawable is converted to a bitmap,
        // tinted with color and saved under the given path.
        if (!brushPath.exists() || force) {
            Bitmap scalBitmap = HandwriteBitmapUtils.tintBitmap(context, color,
                    HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(
                            resId)));
            HandwriteBitmapUtils.saveBitmap(file, scalBitmap);
        }
    }

    private static void cachePencilImage(Context context, String file, int color, boolean force) {
        File brushPath = new File(file);
        if (!brushPath.exists() || force) {
            // Same as cacheBrushImage but always uses the pencil drawable and the pencil-specific
            // tint routine.
            Bitmap scalBitmap = HandwriteBitmapUtils.tintPencilBitmap(context, color,
                    HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(
                            R.drawable.brush_pencil)));
            HandwriteBitmapUtils.saveBitmap(file, scalBitmap);
        }

    }

    public static void applyBrushSettings(SkinHost host) {
        int pos = SettingsManager.getInstance().getHwStrokeColor();
        int size = SettingsManager.getInstance().getHwStrokeWidth();
		// Only the default color, position 0, is reapplied here, since slot 0 is the only palette
		// entry that the shown code changes after startup.
		if (pos == 0) {
	        IconIndicatorView iconIndicatorView = host.getViewManager().getIconIndicatorView();
	        OverlayTouchView touchView2 = host.getViewManager().getOverlayTouchView();
	        HandwriteTouchView touchView = host.getViewManager().getHandwriteTouchView();
	        if (iconIndicatorView != null && iconIndicatorView.needsBrushUpdate()) {
	            iconIndicatorView.updateBrush(size, pos);
	            iconIndicatorView.invalidateView();
	        }
	        if (touchView2 != null && touchView2.needsBrushUpdate()) {
	            touchView2.updateBrush(size, pos);
	            touchView2.invalidateView();
	        }
	        if (touchView != null && touchView.needsBrushUpdate()) {
	            touchView.updateBrush(size, pos);
	            touchView.invalidateView();
	        }
		}

    }

}
