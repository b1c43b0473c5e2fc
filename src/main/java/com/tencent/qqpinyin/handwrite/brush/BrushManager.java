/*
 * Creates brush effects and renderers, and keeps the tinted brush bitmap files on disk in step
 * with the skin and the chosen stroke colour. Each file is named by its palette index, the same
 * suffix BrushEffect.reloadBitmap reads back. saveBrushesAsync writes the files for every palette
 * colour on a background task. refreshBrushes rewrites only the skin-colour files, marks the three
 * handwriting views dirty, and then reapplyBrush hands the new brush to each dirty view.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.handwrite.EffectCanvas;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.handwrite.HwInkPainter;
import com.tencent.qqpinyin.handwrite.HwRenderer;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;

public class BrushManager {
	/**
	 * Palette read from resources when the class loads; slot 0 is replaced with the saved skin
	 * colour. An index into this array is a colour index, used both as the stroke colour setting
	 * and as the brush file suffix.
	 */
	public static int[] colors = QQPYInputMethodApplication.getApplictionContext().getResources().getIntArray(R.array.hw_color);
	static {
		// 默认皮肤色
		colors[0] = SettingsManager.getInstance().getSkinColor();
	}
	
	/**
	 * Guards refreshBrushes, so a nested call made while a refresh is running returns at once.
	 */
	private static boolean updating = false;
	public static boolean brushReady = false;
	/**
	 * Set on a skin change; the handwriting keyboard runs refreshBrushes on its next use and
	 * clears it.
	 */
	public static boolean needsReload = false;

	/**
	 * Codes 0 to 3 map to plain, Chinese brush, pen and pencil; any other code falls back to the
	 * plain brush. This overload goes through onResize and reloadBitmap, so it loads the tinted
	 * file for the given size and colour.
	 */
	public static BrushEffect createBrush(Context context, int brushType,
			int width, int color) {
		BrushEffect brush = null;
		switch (brushType) {
		case 0:
			brush = new PlainBrushEffect(context, width, color);
			break;
		case 1:
			brush = new ChineseBrushEffect(context, width, color);
			break;
		case 2:
			brush = new PenBrushEffect(context, width, color);
			break;
		case 3:
			brush = new PencilBrushEffect(context, width, color);
			break;

		default:
			brush = new PlainBrushEffect(context, width, color);
			break;
		}
		return brush;
	}

	/**
	 * Same code mapping as above, but builds the brush at its default size from the untinted
	 * drawable.
	 */
	public static BrushEffect createBrush(Context context, int brushCode) {
		BrushEffect brush = null;
		switch (brushCode) {
		case 0:
			brush = new PlainBrushEffect(context);
			break;
		case 1:
			brush = new ChineseBrushEffect(context);
			break;
		case 2:
			brush = new PenBrushEffect(context);
			break;
		case 3:
			brush = new PencilBrushEffect(context);
			break;

		default:
			brush = new PlainBrushEffect(context);
			break;
		}
		return brush;
	}

	public static HwRenderer createHandwriteView(Context context,
			BrushEffect brush, HWView view) {
		HwRenderer result = null;
		// Only PlainBrushEffect sets type 0, so the plain brush gets HwInkPainter and every bitmap
		// brush gets EffectCanvas.
		if (brush.getType() == 0) {
			result = new HwInkPainter(context, view);
		} else {
			result = new EffectCanvas(context, view);
		}
		result.setBrush(brush);
		return result;
	}

	public static void saveBrushesAsync(final SkinComponents sk) {
		TaskExecutor.submit(new Runnable() {

			@Override
			public void run() {
				ToolboardSkin toolboardConfig = SkinManager.getInstance().getToolboardConfig();
				int skinColor;
				// Without a toolboard config the skin colour falls back to 0.
				if(toolboardConfig == null){
					skinColor = 0;
				}else{
					skinColor = toolboardConfig.getSkinColor();
				}
				// Updates slot 0 before the writes below, so colors[currentColor] already holds
				// the new skin colour when currentColor is 0.
				colors[0] = skinColor;
				SettingsManager.getInstance().setSkinColor(skinColor);
				SettingsManager.getInstance().hasPendingWrites(16);
				Context context = sk.getContext();
				String filePath = FileUtils.getFilesDirPath(context);
				int currentColor = SettingsManager.getInstance().getHwStrokeColor();
				
				//生成当前选中的颜色的笔刷
				boolean iskincolor = (currentColor == 0?true:false);//判断是否是皮肤色
				// The current colour is written first. Its files are overwritten only when it is
				// the skin colour (index 0); otherwise they are written only if missing.
				writeBrushBitmap(context, filePath+ "/BrushEffect/BrushChinese.png."+currentColor
		        		, colors[currentColor], R.drawable.brush_chinese_brush,iskincolor);
				writeBrushBitmap(context, filePath+PenBrushEffect.bitmapPath+"."+currentColor
						, colors[currentColor], R.drawable.brush_pen,iskincolor);
				writeBrushBitmapEffect(context, filePath+PencilBrushEffect.bitmapPath+"."+currentColor
				        , colors[currentColor], R.drawable.brush_pencil,iskincolor);
				//生成其他颜色的笔刷
				for(int i=0;i<colors.length;i++){
					// The current colour was written above, so it is skipped here.
					if(currentColor != i){
						int color = colors[i];
						boolean isskincolor = (i==0?true:false);
						// Again only slot 0 forces a rewrite, so files for the fixed palette
						// colours are created once and then kept.
						writeBrushBitmap(context, filePath+ "/BrushEffect/BrushChinese.png."+i
				        		, color, R.drawable.brush_chinese_brush,isskincolor);
						writeBrushBitmap(context, filePath+PenBrushEffect.bitmapPath+"."+i
								, color, R.drawable.brush_pen,isskincolor);
						writeBrushBitmapEffect(context, filePath+PencilBrushEffect.bitmapPath+"."+i
						        , color, R.drawable.brush_pencil,isskincolor);
					}
				}
				
			}
		});
	}

	public static void refreshBrushes(final SkinComponents sk) {
		// Runs on the calling thread, unlike saveBrushesAsync.
		if(updating){
			return;
		}
		updating = true;
				Context context = sk.getContext();
				String filePath = FileUtils.getFilesDirPath(context);
				ToolboardSkin toolboardConfig = SkinManager.getInstance().getToolboardConfig();
				int skinColor;
				if(toolboardConfig == null){
					skinColor = 0;
				}else{
					skinColor = toolboardConfig.getSkinColor();
				}
				// Only the ".0" skin-colour files are rewritten, and always, since rebuildFrames
				// is true. Files for the other colours do not depend on the skin.
				writeBrushBitmap(context, filePath+ "/BrushEffect/BrushChinese.png.0"
		        		, skinColor, R.drawable.brush_chinese_brush,true);
				writeBrushBitmap(context, filePath+PenBrushEffect.bitmapPath+".0"
						, skinColor, R.drawable.brush_pen,true);
				writeBrushBitmapEffect(context, filePath+PencilBrushEffect.bitmapPath+".0"
				        , skinColor, R.drawable.brush_pencil,true);
				//保存皮肤色
				colors[0] = skinColor;
				SettingsManager.getInstance().setSkinColor(skinColor);
				SettingsManager.getInstance().hasPendingWrites(16);
				
				// Views are flagged first so that reapplyBrush, which skips clean views, reloads
				// each of them.
				HwModeIndicator modeIndicator = sk.getAnimator().getModeIndicator();
				if (modeIndicator != null) {
					modeIndicator.setBrushDirty(true);
				}
				
		        HandwriteTouchView htv = sk.getAnimator().getHandwriteView();
		        if (htv != null) {
		        	htv.setBrushDirty(true);
		        }
		        HWView hwTouchView = sk.getAnimator().getHandwritePanel();
		        if(hwTouchView != null){
		        	hwTouchView.setBrushDirty(true);
		        }
		        
		        reapplyBrush(sk);
		        
		        updating = false;
	}
	
	/**
	 * Rewrites the file when it is missing, or always when rebuildFrames is true. The brush
	 * drawable is tinted with tintBitmap and saved to filePath.
	 */
	private static void writeBrushBitmap(Context context,String filePath,int skinColor,int iconID,boolean rebuildFrames){
		File newFile = new File(filePath);
        if(!newFile.exists() || rebuildFrames){//如果是换皮肤就不判断是不是存在，否则只有第一次才写入文件
        	Drawable brushicon = context.getResources().getDrawable(iconID);
            Bitmap brushBmp = HandwriteBitmapUtils.drawableToBitmap(brushicon);
            brushBmp = HandwriteBitmapUtils.tintBitmap(context,skinColor, brushBmp);
            HandwriteBitmapUtils.saveBitmap(filePath, brushBmp);
        }
        
	}
	
	/**
	 * Same as writeBrushBitmap but tints with tintPencilBitmap; it is used for the pencil brush
	 * files.
	 */
	private static void writeBrushBitmapEffect(Context context,String filePath,int skinColor,int iconID,boolean rebuildFrames){
		File newFile = new File(filePath);
        if(!newFile.exists() || rebuildFrames){//如果是换皮肤就不判断是不是存在，否则只有第一次才写入文件
        	Drawable brushicon = context.getResources().getDrawable(iconID);
            Bitmap brushBmp = HandwriteBitmapUtils.drawableToBitmap(brushicon);
            brushBmp = HandwriteBitmapUtils.tintPencilBitmap(context,skinColor, brushBmp);
            HandwriteBitmapUtils.saveBitmap(filePath, brushBmp);
        }
        
	}

	/**
	 * Reloads the brush at the saved stroke width in every dirty view that exists, then clears its
	 * flag.
	 */
	public static void reapplyBrush(SkinComponents sk) {
		int colorIndex = SettingsManager.getInstance().getHwStrokeColor();
        int brushSize = SettingsManager.getInstance().getHwStrokeWidth();
		//如果不是皮肤色，则去掉换皮肤后更新的画笔
		if(colorIndex != 0){
			// Only the skin-colour files change on a skin switch, so for any other colour the
			// views keep their brush and their dirty flags stay set.
			return;
		}
        HwModeIndicator modeIndicator = sk.getAnimator().getModeIndicator();
        HandwriteTouchView ht = sk.getAnimator().getHandwriteView();
        HWView htv = sk.getAnimator().getHandwritePanel();
        if(modeIndicator != null ){
        	if(modeIndicator.isBrushDirty() ){
        		modeIndicator.setBrushSize(brushSize, colorIndex);
        		modeIndicator.setBrushDirty(false);
        	}
        	
        }
        if(ht != null&& ht.isBrushDirty()){
        	ht.setBrushSize(brushSize, colorIndex);
        	ht.setBrushDirty(false);
        }
        
        if(htv != null && htv.isBrushDirty()){
        	htv.setBrushSize(brushSize, colorIndex);
        	htv.setBrushDirty(false);
        }
        
	}
}
