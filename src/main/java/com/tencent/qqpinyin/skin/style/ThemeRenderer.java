/*
 * Builds the drawing rules (MaskRule) for the keyboard's controls from the current skin's style
 * mapping, and stores them in a map keyed by style name that getBitmaps returns. The constructor
 * parses the base mapping and, when the current skin names one, its own mapping. It then reads or
 * generates a toolbar configuration ini, which includes faded, tinted and measured toolbar images,
 * and builds the candidate, toolbar, symbol, candidate-bar and digit styles. resize adds the
 * styles for the mapping tags of a given size, once per tag, and getSkinTheme adds balloon styles
 * the first time it runs. The builders share one pattern: describe each key state (up, down,
 * disable) as a KeyViewStyle, turn each into a SkinItem, then merge the items with
 * layoutHelper.buildDrawMap.
 */
package com.tencent.qqpinyin.skin.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSettings;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.layout.grid.SkinFontSet;
import com.tencent.qqpinyin.skin.layout.grid.SkinNamed;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextList;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.ctrldata.ShadowData;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.core.DrawableInfo;
import com.tencent.qqpinyin.skin.core.SkinTable.MaskRule;
import com.tencent.qqpinyin.skin.xml.MapParser;
import com.tencent.qqpinyin.skin.xml.RenderFactory;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 根据皮肤配置和mapping信息，构建各控件使用的样式。
 */
public final class ThemeRenderer extends BaseSkinFactory
{
	/**
	 * Style name to drawing rule. It is filled by the constructor, both buildStyles overloads and
	 * the first getSkinTheme call, and getBitmaps returns this same object, so later additions are
	 * visible to earlier callers.
	 */
	private Map<String, MaskRule> skins = new HashMap();
	private boolean			initialized	= false;
	/**
	 * Mapping tags whose styles resize has already built, so each tag is built at most once per
	 * instance.
	 */
	private HashSet<String>	loadedKeys	= new HashSet();
	/**
	 * Base mapping, keyed by map name (for example "cand", "d_p_digit" or a tag from
	 * RenderFactory.getMappingTags); each inner map holds the entries whose default value names
	 * the style to build.
	 */
	private HashMap<String, HashMap<String, MapParser.KeyMapping>> keyMaps;
	/**
	 * Mapping from the current skin's own mapping file. It stays null when the skin has none, and
	 * resize then builds from keyMaps alone.
	 */
	private HashMap<String, HashMap<String, MapParser.KeyMapping>> extraKeyMaps;
	private SkinStyleProvider styleProvider;

	/**
	 * Built on the first getSkinStyle call and returned unchanged afterwards.
	 */
	private IndicatorStyle	indicatorStyle;
	/**
	 * Built on the first getSkinTheme call; its creation also registers the balloon styles in
	 * skins.
	 */
	private ControlStyleHolder		controlStyleHolder;
	private SkinData skinData;

	private Context			context;
	
	/**
	 * Toolbar layout values (margins, highlight colour, icon size and fade height), either read
	 * from the ini or computed and written to it; getLayoutConfig returns this object.
	 */
	private SkinConfigItem config;
	/**
	 * 缓存toolbar背景图信息
	 * */
	private DrawableInfo cachedInfo;

	/**
	 * Steps run in a fixed order: mappings and styleProvider come first, because the ini step
	 * reads candidate styles through getCachedDrawableInfo and writes into config. Parser failures
	 * propagate to the caller, while IOExceptions in the ini step are only printed, and
	 * construction then continues with whatever config already holds.
	 */
	public ThemeRenderer(SkinHost ctx, SkinData skinData) 
			throws XmlPullParserException, IOException
	{
		// 调用基类构造函数
		super(ctx);
		
		this.skinData = skinData;
		// Paths and resources come from the application context, not from ctx.
		context = QQPYInputMethodApplication.getContext();
		MapParser parser = new MapParser();
		
		// Base style mapping; every style build below looks up its map by name in keyMaps.
		parser.load(RenderFactory.getStyleMapPath());
		keyMaps = parser.getMaps();
		
		// 当前皮肤带有自定义的Mapping文件时，一并解析
		SkinSettings.SkinInfo si = SkinManager.getInstance().getCurrentSkinInfo();
		// The custom mapping is parsed only when skin info exists and names a non-empty mapping
		// path.
		if (si != null && !TextUtils.isEmpty(si.mappingPath))
		{
			MapParser cusParser = new MapParser();
			cusParser.load(RenderFactory.getCustomMappingFile(si.mappingPath));

			extraKeyMaps = cusParser.getMaps();
		}

		styleProvider = new SkinStyleProvider();
		// config starts from the candidate style, the symbol text style, the function-view icon
		// colour and the keyboard NORMAL image; the ini branch below then overrides single values.
		config = new SkinConfigItem(styleProvider.getCandidateStyle());
		config.setSymbolTextStyle(styleProvider.getNamedStyle("TextStyle_Symbol"));
		config.setTextColor(styleProvider.getColor("CandidateIMEFunctionView", "ICON_COLOR"));
		config.setImageStyle((SkinIniReader.ImageStyle) styleProvider.getImageStyles("Keyboard").get("NORMAL"));
		
		// 读取皮肤配置文件；如果不存在，根据皮肤图片生成配置文件和按键图片
		try 
		{
			// The existence check uses the app data directory plus the skin_file_folder resource.
			String configPath = context.getApplicationInfo().dataDir 
					+ context.getResources().getString(R.string.skin_file_folder) + "/skin_cusConfig.ini";
			File file = new File(configPath);

				if (file.exists()) 
				{
					//读取配置文件
					try
					{// 创建编辑器
						IniEditor editor = new IniEditor(true);
	
						String m_skinFolder = context.getApplicationInfo().dataDir
								+ context.getResources().getString(
										R.string.skin_file_folder) + "/";
						editor.load(m_skinFolder + "skin_cusConfig.ini", "UTF-8");
	
	
						// Four TOOLBAR keys are read. ICON_SIZE goes to setFontSize and
						// ABNORMITY_HEIGHT goes to setAlpha, matching how the generating branch
						// writes them.
						String fontSize = editor.get("TOOLBAR", "ICON_SIZE");
						String color = editor.get("TOOLBAR", "MAIN_COLOR");
						String abnormity = editor.get("TOOLBAR", "ABNORMITY");
						String abnormityh = editor.get("TOOLBAR", "ABNORMITY_HEIGHT");
						Rect abnormityRect = null;
						// ABNORMITY holds "left,top,right,bottom", and each part goes through
						// parseIntOrDefault with 0. An empty value leaves the Rect empty.
						if (TextUtils.isEmpty(abnormity))
						{
							abnormityRect = new Rect();
						}
						else
						{
							String[] args = abnormity.split(",");
							abnormityRect = new Rect();
							abnormityRect.left = AppUtils.parseIntOrDefault(args[0], 0);
							abnormityRect.top = AppUtils.parseIntOrDefault(args[1], 0);
							abnormityRect.right = AppUtils.parseIntOrDefault(args[2], 0);
							abnormityRect.bottom = AppUtils.parseIntOrDefault(args[3], 0);
						}
	
						config.setMargins(abnormityRect);
						config.setHighlightColor(ColorUtils.parseColor(color));
						config.setFontSize(AppUtils.parseIntOrZero(fontSize));
						config.setAlpha(AppUtils.parseIntOrZero(abnormityh));
					}catch(IOException e)
					{
						// When the ini cannot be loaded, config keeps the values taken from
						// styleProvider.
						e.printStackTrace();
					}

				} 
				else 
				{ // 配置文件不存在，重新生成
		
					// No ini exists, so each TOOLBAR value is derived from the toolbar background
					// image, applied to config and collected in a new editor.
					IniEditor editor = new IniEditor(true);
					editor.addSection("TOOLBAR");
					
					// The config directory is the zipPath with its last two path segments removed,
					// plus "/config/". For example, "/a/b/skins/x.zip" becomes "/a/b/skins", then
					// "/a/b", and finally "/a/b/config/".
					String configPathOtherProj = skinData.zipPath.substring(0,
							skinData.zipPath.lastIndexOf(File.separator));
					configPathOtherProj = configPathOtherProj.substring(0,
							configPathOtherProj.lastIndexOf(File.separator))
							+ "/config/";
					FileUtils.createFileIfAbsent(configPathOtherProj + "skin_cusConfig.ini");

					// getCachedDrawableInfo builds its object once, so this call and the two below
					// share the same padding and file name.
					DrawableInfo info = getCachedDrawableInfo();
					// The fade step runs only when the toolbar nine-patch has top padding.
					if (info != null && info.getPadding().top != 0) 
					{
						// 1.对背景图顶部做渐变处理，替换原图片
						// 2.更新本地配置文件abnormity_height参数
						// 3.更新配置类的参数
						String configPathOtherProj2 = skinData.zipPath
								.substring(
										0,
										skinData.zipPath
												.lastIndexOf(File.separator));
						configPathOtherProj2 = configPathOtherProj2
								.substring(0, configPathOtherProj2
										.lastIndexOf(File.separator))
								+ "/config/";

						int oldAbnormityHeight = info.getPadding().top;
						String path = context.getApplicationInfo().dataDir
								+ context.getString(R.string.skin_file_folder);
						String finalPath = path + "/" + info.getFileName();
						Bitmap bitmap1 = BitmapFactory.decodeFile(finalPath);
						if (bitmap1 != null) 
						{
							// Fades the top oldAbnormityHeight rows across the full bitmap width.
							Bitmap fadedBitmap = fadeBitmap(
									bitmap1,
									new Rect(0, 0, bitmap1.getWidth(),
											oldAbnormityHeight));
							float drawableHeight = bitmap1.getHeight()
									- oldAbnormityHeight;
							
							float density = AppUtils.getDensity();
							// Density cancels out, so the result is oldAbnormityHeight * 96 /
							// drawableHeight. For example, a 30 px top padding on a 150 px bitmap
							// gives drawableHeight 120 and a new height of 30 * 96 / 120 = 24.
							int newHeight = (int) ((oldAbnormityHeight * ((96 * density) / drawableHeight)) / density);
							// 更新本地配置文件abnormity_height参数
							editor.set("TOOLBAR", "ABNORMITY_HEIGHT",
									(Object) newHeight);
							config.setAlpha(newHeight);
							// 保存到本地
							AppUtils.saveBitmap(fadedBitmap, finalPath);
							AppUtils.saveBitmap(fadedBitmap, configPathOtherProj2 + info.getFileName());
							bitmap1.recycle();
							fadedBitmap.recycle();
						}
					}

					// 获得toolbar色值，更新之
					DrawableInfo colorInfo = getCachedDrawableInfo();
					String path = context.getApplicationInfo().dataDir
							+ context.getString(R.string.skin_file_folder);
					String assetFilePath2 = path + "/" + colorInfo.getFileName();

					Bitmap bitmap = BitmapFactory.decodeFile(assetFilePath2);

					Rect sampleRect = AppUtils.getColorSampleRect(colorInfo.getPadding(), bitmap);

					// The dominant colour of the sampled area becomes MAIN_COLOR. It is written as
					// "0x" plus the int's hex, for example 0xff3366cc gives "0xff3366cc", and the
					// reading branch parses it back with ColorUtils.parseColor.
					int color = ColorUtils.dominantColor(bitmap, sampleRect);
					editor.set("TOOLBAR", "MAIN_COLOR",
							"0x" + Integer.toHexString(color));
					config.setHighlightColor(color);
					
					DrawableInfo info2 = getCachedDrawableInfo();

					Rect padding = info2.getPadding();
					path = context.getApplicationInfo().dataDir + context.getString(R.string.skin_file_folder);
					assetFilePath2 = path + "/" + info2.getFileName();
					bitmap = BitmapFactory.decodeFile(assetFilePath2);
					// 72 remains the icon size when the background cannot be decoded.
					int result = 72;	//默认值
					if(padding.top == 0) //没有topPadding,单独算
					{
						// Without top padding, a fixed 76 by 76 square is sampled, starting 29 px
						// right of the left padding and 10 px down. The icon size is twice the
						// measured radius, so a radius of 30 gives 60.
						Rect rect = new Rect(padding.left + 29, 10, padding.left + 105, 86);
						if (bitmap != null)
						{
							result = (int) (BitmapHelper.measureRoundRadiusFast(bitmap, rect, context) * 2);
						}
					} else 
					{ //有topPadding的情况
						if (bitmap != null)
						{
							// With top padding, the measured area runs from 29 px past the left
							// padding and the top padding to the right and bottom paddings.
							Rect rect = new Rect(padding.left + 29 , padding.top, bitmap.getWidth() - padding.right, bitmap.getHeight() - padding.bottom);
							result = (int) (BitmapHelper.measureRoundRadius(bitmap, rect, context) * 2);
						}
					}
					
					editor.set("TOOLBAR", "ICON_SIZE", result);
					config.setFontSize(result);

					//生成正常态，pressed，disable图片
					int colorId_Normal = config.getHighlightColor();
					int colorId_Focus = config.getAccentColor();
					int colorId_Pressed = SkinStyleUtils.adjustColor(colorId_Focus, 0.2f);
					int colorId_Disable = SkinStyleUtils.adjustColor(colorId_Focus, 0.6f);
					// The format string has no specifier, so the resolution tag is not inserted
					// and the asset path is always custom_skin/sogou_icon.9.png.
					String normal_path = String.format("custom_skin/sogou_icon.9.png", SkinStyleUtils.getResolutionTag(context));
					String localPath = context.getApplicationInfo().dataDir;
					Bitmap normal = BitmapDrawableUtils.loadAssetBitmap(normal_path, context);
					Bitmap bitmap_normal = BitmapDrawableUtils.tintBitmap(normal, colorId_Normal);
					Bitmap bitmap_pressed = BitmapDrawableUtils.overlayColor(bitmap_normal, colorId_Pressed);
					Bitmap bitmap_disable = BitmapDrawableUtils.overlayColor(bitmap_pressed, colorId_Disable);

					// Images are saved only when both overlaid bitmaps exist. The pressed and
					// disabled bitmaps are written as digit_function_normal and
					// digit_function_down and the tinted one as panel_normal; these are the names
					// createFunctionButton, createPanelImageStyle and the
					// function_switch_candidate branch load through createImageStyle.
					if(bitmap_pressed != null && bitmap_disable != null){
						AppUtils.saveBitmapPng(bitmap_pressed, localPath + context.getString(R.string.skin_file_folder) + "/digit_function_normal.9.png");
						AppUtils.saveBitmapPng(bitmap_disable, localPath + context.getString(R.string.skin_file_folder) + "/digit_function_down.9.png");
						AppUtils.saveBitmapPng(bitmap_normal, localPath + context.getString(R.string.skin_file_folder) + "/panel_normal.9.png");
						AppUtils.saveBitmapPng(bitmap_pressed, configPathOtherProj + "/digit_function_normal.9.png");
						AppUtils.saveBitmapPng(bitmap_disable, configPathOtherProj + "/digit_function_down.9.png");
						AppUtils.saveBitmapPng(bitmap_normal, configPathOtherProj + "/panel_normal.9.png");
					}
					
					// The generated ini is saved in the config directory derived from zipPath.
					editor.save(configPathOtherProj + "skin_cusConfig.ini");


				}

		}catch (IOException e)
		{
			e.printStackTrace();
		}

		
		// initialized is false on every new instance, so this block runs once per construction.
		if (!initialized)
		{
			// Sets the candidate style's own normal and focus text styles to size 48 with a fixed
			// font, then appends size-25 clones. Each list thus holds a large and a small line for
			// the two-line candidate button.
			SkinIniReader.ButtonStyle buttonstyle = styleProvider.getCandidateStyle();
			ArrayList<SkinIniReader.TextStyle> list_normal = new ArrayList<SkinIniReader.TextStyle>();
			list_normal.add(buttonstyle.normalStyle);
			buttonstyle.normalStyle.size = 48;
			buttonstyle.normalStyle.fontName = "微软雅黑";
			
			ArrayList<SkinIniReader.TextStyle> list_pressed = new ArrayList<SkinIniReader.TextStyle>();
			list_pressed.add(buttonstyle.focusStyle);
			buttonstyle.focusStyle.size = 48;
			buttonstyle.focusStyle.fontName = "微软雅黑";
			
			try {
				SkinIniReader.TextStyle style_nomal_small = (SkinIniReader.TextStyle) buttonstyle.normalStyle.clone();
				style_nomal_small.size = 25;
				list_normal.add(style_nomal_small);
			
				SkinIniReader.TextStyle style_pressed_small = (SkinIniReader.TextStyle) buttonstyle.focusStyle.clone();
				style_pressed_small.size = 25;
				list_pressed.add(style_pressed_small);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
			// The normal control takes the focus-text list and the pressed control takes the
			// normal-text list.
			SkinIniReader.ControlStyle controlStyle_normal = new SkinIniReader.ControlStyle();
			controlStyle_normal.texts = list_pressed;
			controlStyle_normal.images = null;
			
			SkinIniReader.ControlStyle controlStyle_pressed = new SkinIniReader.ControlStyle();
			controlStyle_pressed.texts = list_normal;
			controlStyle_pressed.images = null;
			
			//normal,pressed,disable
			SkinItem[] items_btn = createDualTextItems(controlStyle_normal);
			SkinItem[] items_btn1 = createDualTextItems(controlStyle_pressed);
			MaskRule maskRule = layoutHelper.buildDrawMap(items_btn, items_btn1); 
			if(maskRule != null){
				maskRule.name = "dualTextBtnStyle#grid_candidate1";
			}
			skins.put(maskRule.name, maskRule);
			
			SkinIniReader.ControlStyle controlStyle_toolbar = new SkinIniReader.ControlStyle();  
			int color = styleProvider.getColor("CandidateIMEFunctionView", "ICON_COLOR");
			// A value of Integer.MIN_VALUE from getColor selects the candidate focus text, which
			// is changed in place. Any other colour gets a new style whose pressed colour is
			// adjustColor(color, 0.6).
			if(color == Integer.MIN_VALUE)
			{
				SkinIniReader.TextStyle style_normal = styleProvider.getCandidateStyle().focusText;
				
				style_normal.size = 45;
				style_normal.fontName = "QSIndicator";
				controlStyle_toolbar.texts = new ArrayList<SkinIniReader.TextStyle>();
				controlStyle_toolbar.texts.add(style_normal);
			}
			else 
			{
				SkinIniReader.TextStyle styleQSIndicator = new SkinIniReader.TextStyle(); 
				styleQSIndicator.color = color;
				styleQSIndicator.pressedColor = SkinStyleUtils.adjustColor(color, 0.6f);
				styleQSIndicator.size = 45;
				styleQSIndicator.fontName = "QSIndicator";
				controlStyle_toolbar.texts = new ArrayList<SkinIniReader.TextStyle>();
				controlStyle_toolbar.texts.add(styleQSIndicator);
			}
			
			SkinItem[] items_toolbar = createSingleTextItems(controlStyle_toolbar);
			// Clearing index 2 leaves the toolbar button with only its up and down items.
			items_toolbar[2] = null;
			MaskRule maskRule_toolbar = layoutHelper.buildDrawMap(items_toolbar, null);
			if(maskRule_toolbar != null){
				maskRule_toolbar.name = "singleTextBtnStyle#toolbar";
			}
			skins.put(maskRule_toolbar.name, maskRule_toolbar);
			
			// The one-argument overload dispatches on each entry's target and serves the symbol
			// and candidate maps. The two-argument overload serves Assembly, with names kept
			// whole, and the digit maps, with names cut after the first '#'.
			buildStyles(keyMaps.get("none_p_symbol"));

			buildStyles(keyMaps.get("none_l_symbol"));
			buildStyles(keyMaps.get("none_p_symbolhalfhw"));

			buildStyles(keyMaps.get("cand"));
			buildStyles(keyMaps.get("Assembly"), false);
			buildStyles(keyMaps.get("d_l_digit"), true);
			buildStyles(keyMaps.get("d_p_digit"), true);

			initialized = true;
		}
	}
	
	/**
	 * Both dimensions come straight from the skin metrics.
	 */
	public final int getSkinWidth()
	{
		return styleProvider.getSkinMetrics().width;
	}

	public final int getSkinHeight()
	{

		return styleProvider.getSkinMetrics().height;
	}


	// 对图片顶部区域做透明度渐变，透明度由60%逐行增加
	private static Bitmap fadeBitmap(Bitmap bitmap, Rect region)
	{
		// Works on a mutable ARGB_8888 copy, so the bitmap passed in is unchanged and the caller
		// still has to recycle it.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.setHasAlpha(true);

		int minright = 60;

		// The factor t starts at 0.6 on row 0 and rises by 0.4 / height per row. For a 40-row
		// region, inc is 0.01, so row 0 keeps 60% of its alpha and row 39 keeps 99%.
		double inc = (1 - (double) minright / 100) / region.height();

		int width = region.width();
		int height = region.height();

		// Rows and columns are counted from pixel (0,0) over the region's width and height;
		// region.left and region.top are not read. Pixels outside that area keep their alpha.
		for (int i = 0; i < height; i++)
		{
			double t = minright / 100d + inc * i;
			for (int j = 0; j < width; j++)
			{

				int pixel = bitmap.getPixel(j, i);
				int r = Color.red(pixel);
				int ga = Color.green(pixel);
				int b = Color.blue(pixel);
				int al = Color.alpha(pixel);
				// Only alpha is scaled; the red, green and blue values are written back unchanged.
				al = (int) (al * t);

				int color = Color.argb(al, r, ga, b);
				
				bitmap.setPixel(j, i, color);
			
			}
		}
		
		return bitmap;
	}

	@Override
	public final Map<String, MaskRule> getBitmaps()
	{
		
		// Returns the live map, not a snapshot.
		return skins;
	}

	@Override
	public final SkinFontSet getSkinStyle()
	{
		SkinFontSet drawer = null;
		// The indicator style is built from the NORMAL image and text style of the indicator data
		// and paddings, then reused on later calls.
		if (indicatorStyle != null)
	 	{
			drawer = indicatorStyle;
		}
		else
		{
			SkinIniReader.IndicatorData indicatorData = styleProvider.getIndicatorData();
			indicatorStyle = new IndicatorStyle(indicatorData.images.get("NORMAL"), indicatorData.textStyle);
			indicatorStyle.setPaddings(indicatorData.paddings);
			drawer = indicatorStyle;
		}

		return drawer;
	}

	@Override
	public final SkinNamed getSkinTheme()
	{
			// The first call builds the holder and also puts four balloon styles into skins, so
			// they are absent from getBitmaps until getSkinTheme has run once.
			if (controlStyleHolder != null)
		 	{
				return controlStyleHolder;
			}
			else
			{
				int backgroundColor = styleProvider.getSkinMetrics().backgroundColor;
				// The PopupBG_Phone NORMAL image is used when that image set is non-empty;
				// otherwise a colour-only ImageStyle with the metrics background colour is used.
				Map<String, SkinIniReader.ImageStyle> imageStyle = styleProvider.getBackgroundImages("PopupBG_Phone");
				SkinIniReader.ImageStyle background = new SkinIniReader.ImageStyle();
				if(imageStyle !=null && !imageStyle.isEmpty()){
					background = imageStyle.get("NORMAL");
				}else{
					background.color = backgroundColor;
				}
				SkinIniReader.TextStyle balloonText = styleProvider.getCandidateStyle().focusText;
				// The clone lets the font change below leave the candidate focus text alone. If
				// cloning fails, the shared candidate style itself gets the new font.
				try {
					balloonText = (SkinIniReader.TextStyle) styleProvider.getCandidateStyle().focusText.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				balloonText.fontName = "sound/DROIDSANSFALLBACK.ttf";
				
				controlStyleHolder = new ControlStyleHolder(background, balloonText);
					controlStyleHolder.setBackgroundColor(backgroundColor);
					
				//创建短气泡item
				KeyShapeStyle keyShape = new KeyShapeStyle();
				// The short balloon shape has corners of 6, a gradient fill and a drop shadow.
				keyShape.setCorners(new int[]{6, 6});
				
				 GradientStyle gradient = new GradientStyle();
				 List<SkinTextList.Range> gradientList = new ArrayList<SkinTextList.Range>();
				 // Nine stop entries in three groups, each a Range(2, negative value) followed by
				 // two entries at 0 and 10000 with one value: first the background colour, then 0,
				 // then 0xffffff.
				 gradientList.add(new SkinTextList.Range(2, -1));
				 gradientList.add(new SkinTextList.Range(backgroundColor, 0));
				 gradientList.add(new SkinTextList.Range(backgroundColor, 10000));
				 gradientList.add(new SkinTextList.Range(2, -2));
				 gradientList.add(new SkinTextList.Range(0, 0));
				 gradientList.add(new SkinTextList.Range(0, 10000));
				 gradientList.add(new SkinTextList.Range(2, -3));
				 gradientList.add(new SkinTextList.Range(0xffffff, 0));
				 gradientList.add(new SkinTextList.Range(0xffffff, 10000));
				 gradient.setStops(gradientList);
				 keyShape.setFill(gradient);
				 
				 // Blur 7, offset (0, 3), colour 0xff0000ff.
				 ShadowData shapeShadow = new ShadowData();
				 shapeShadow.setBlur("7");
				 shapeShadow.setColor(0xff0000ff);
				 shapeShadow.setOffset("0", "3");
				 keyShape.setShadow(shapeShadow);
				 
				// The up and down views share balloonText and keyShape and use view type 1.
				KeyViewStyle shortUp = new KeyViewStyle(balloonText);
				shortUp.setState("up");
				shortUp.setViewType(1);
				shortUp.setShape(keyShape);
				
				KeyViewStyle shortDown = new KeyViewStyle(balloonText);
				shortDown.setState("down");
				shortDown.setViewType(1);
				shortDown.setShape(keyShape);

				SkinItem[] shortButtonItems = 
					{
						createIndicator(shortUp), 
						createIndicator(shortDown)
					};

				MaskRule maskRule_balloonShortBg = layoutHelper.buildDrawMap(shortButtonItems, null);
				if(maskRule_balloonShortBg != null){
					maskRule_balloonShortBg.name = "singleTextBtnStyle#balloon_short";
				}
				// Stored under the literal key even if buildDrawMap returned null.
				skins.put("singleTextBtnStyle#balloon_short", maskRule_balloonShortBg);
				
				//创建长气泡item
				KeyShapeStyle longKeyShape = new KeyShapeStyle();
				longKeyShape.setCorners(new int[]{6, 6});

				 // The long balloon's stop list matches the short one and is set on the gradient
				 // object that keyShape already holds. longKeyShape gets the shadow but is not
				 // given to a view; the long items are made from shortUp and shortDown.
				 List<SkinTextList.Range> lgradientList = new ArrayList<SkinTextList.Range>();
				 lgradientList.add(new SkinTextList.Range(2, -1));
				 lgradientList.add(new SkinTextList.Range(backgroundColor, 0));
				 lgradientList.add(new SkinTextList.Range(backgroundColor, 10000));
				 lgradientList.add(new SkinTextList.Range(2, -2));
				 lgradientList.add(new SkinTextList.Range(0, 0));
				 lgradientList.add(new SkinTextList.Range(0, 10000));
				 lgradientList.add(new SkinTextList.Range(2, -3));
				 lgradientList.add(new SkinTextList.Range(0xffffff, 0));
				 lgradientList.add(new SkinTextList.Range(0xffffff, 10000));
				 gradient.setStops(lgradientList);
				 longKeyShape.setShadow(shapeShadow);
				 
				 SkinItem[] longButtonItems = 
					{
						createIndicator(shortUp), 
						createIndicator(shortDown)
					};
				MaskRule maskRule_balloonLongBg = layoutHelper.buildDrawMap(longButtonItems, null);
				if(maskRule_balloonLongBg != null){
					maskRule_balloonLongBg.name = "singleTextBtnStyle#balloon_long";
				}
				skins.put("singleTextBtnStyle#balloon_long", maskRule_balloonLongBg);
				
				// Both balloon panels come from createBalloonPanel with the same colour, as two
				// separate rules.
				MaskRule balloonBg = createBalloonPanel(backgroundColor);
				if(balloonBg != null){
					balloonBg.name = "panelStyle#balloon";
				}
				skins.put("panelStyle#balloon", balloonBg);

				MaskRule balloonLongBg = createBalloonPanel(backgroundColor);
				if(balloonLongBg != null){
					balloonLongBg.name = "panelStyle#balloon_long";
				}
				skins.put("panelStyle#balloon_long", balloonLongBg);

				return controlStyleHolder;
			}
	}
	/**
	 * One up-state panel item shaped as a round rect with corners of 12, filled with a
	 * ConstantShadow of the given colour.
	 */
	private MaskRule createBalloonPanel(int backgroundColor){
		KeyShapeStyle keyShape = new KeyShapeStyle();
		keyShape.setCorners(new int[]{12, 12});
		ConstantShadow shadowData = new ConstantShadow(backgroundColor);
		keyShape.setFill(shadowData);
		keyShape.setShapeType("roundRect");
		
		KeyViewStyle upStyle = new KeyViewStyle();
		upStyle.setShape(keyShape);//设置图形属性
		upStyle.setState("up");//设置Key状态[up/down/disable]
		SkinItem p_balloon_item = createPanel(upStyle);//创建图元
		SkinItem[] panelItems = 
		{
			p_balloon_item
		};
		MaskRule maskRule = layoutHelper.buildDrawMap(panelItems, null);
		return maskRule;
	}
	
	/**
	 * Picks a builder by each entry's target and stores the result under its default value, even
	 * when the result is null, so an unknown target maps its key to null. The map must be
	 * non-null, because it is iterated directly.
	 */
	private void buildStyles(HashMap<String, MapParser.KeyMapping> map)
	{
		// The candidate normal-text and focus-text colours serve as the normal and pressed colour
		// pair for every builder below.
		int textGrid = styleProvider.getCandidateStyle().normalText.color;
		int textDecorate = styleProvider.getCandidateStyle().focusText.color;
		config.getHighlightColor();
		SkinItem[] items = null;
		SkinItem[] items2 = null;
		MaskRule maskRule = null;

		// 遍历结点,针对每一个结点构造Item
		for (Map.Entry<String, MapParser.KeyMapping> node : map.entrySet())
		{

			MapParser.KeyMapping mapping = node.getValue();
			String value1 = mapping.getDefaultValue();
			String value2 = mapping.getTarget();
			
			
			if ("decorateLineStyle#candidate_grid_right".equals(value2))
			{
				//候选栏右边的线
				maskRule = createRightLine(textDecorate);
			}
			else if ("decorateLineStyle#candidate_grid_top".equals(value2)) 
			{
				// Line endpoints use the 0 to 100 coordinate scale of createLineStyle: the top
				// line runs from (0,0) to (100,0) and the bottom line from (0,100) to (100,100).
				maskRule = createLineStyle(new Point(0, 0), new Point(100, 0), textDecorate);
			}
			else if ("decorateLineStyle#candidate_grid_bottom".equals(value2)) 
			{
				maskRule = createLineStyle(new Point(0, 100), new Point(100, 100), textDecorate);
			}
			else if ("decorateLineStyle#candidate_grid_left".equals(value2)) 
			{
				maskRule = createLeftLine(textDecorate);
			} 
			else if ("panelStyle#function_panel".equals(value2))
			{
				//创建的是一个图片
				maskRule = createPanelImageStyle("digit_function_normal.9.png");
			}
			else if ("dualTextBtnStyle#grid_symbol".equals(value2)) 
			{
				maskRule = createDualTextButton(textDecorate, textGrid, "微软雅黑", "微软雅黑");	
			}
			else if ("singleTextBtnStyle#function_return_symbol".equals(value2)) 
			{
				maskRule = createFunctionButton(textDecorate, textGrid);		

			}
			else if ("panelStyle#input_panel_ext".equals(value2)) 
			{
				//创建图片，并赋值
				maskRule = createPanelImageStyle("panel_normal.9.png");				
			}
			else if ("singleTextBtnStyle#function_symbol_lock".equals(value2)) 
			{ 
				maskRule = createFunctionButton(textDecorate, textGrid);	
			}
			else if ("singleTextBtnStyle#grid_symbol_cate".equals(value2)) 
			{
				// The second item set swaps the two colours of the first.
				items = createDualStateItems(textDecorate, textGrid, "微软雅黑");
				items2 = createDualStateItems(textGrid, textDecorate, "微软雅黑");
				maskRule = layoutHelper.buildDrawMap(items, items2);				
			}
			else if ("Keyboard".equals(value2))
			{
				maskRule = createKeyboardStyle(mapping);
			}
			else if ("decorateLineStyle#candidate_horizontal_left".equals(value2)) 
			{				
				maskRule = createLeftLine(textDecorate);
			}
			else if ("decorateLineStyle#candidate_horizontal_right".equals(value2)) 
			{
				maskRule = createRightLine(textDecorate);
			}
			else if ("dualTextBtnStyle#grid_candidate1_ex".equals(value2)) 
			{
				maskRule = createDualTextButton(textDecorate, textGrid, "微软雅黑", "微软雅黑");	
			}
			else if ("singleTextBtnStyle#function_candidate_portrait".equals(value2)) 
			{
				maskRule = createFunctionButton(textDecorate, textGrid);
			}
			else if ("singleTextBtnStyle#function_candidate_portrait".equals(value2)) 
			{
				maskRule = createFunctionButton(textDecorate, textGrid);
			}
			else if ("singleTextBtnStyle#function_candidate_portrait".equals(value2)) 
			{
				maskRule = createFunctionButton(textDecorate, textGrid);
			}
			else if ("singleTextBtnStyle#function_candidate_portrait".equals(value2)) 
			{
				maskRule = createFunctionButton(textDecorate, textGrid);
			}
			else if ("multiTextBtnStyle#function_switch_candidate".equals(value2)) 
			{
				//每个状态显示三段文字，分别设置正常、按下、禁用时的样式
				KeyViewStyle Nview = new KeyViewStyle();
				Nview.setState("up");
				KeyShapeStyle kS1 = new KeyShapeStyle();
				kS1.setCorners(new int[]{6,6});
				SkinIniReader.ImageStyle bg = createImageStyle("digit_function_normal.9.png");				
				kS1.setImage(bg);
				Nview.setShape(kS1);
				SkinIniReader.TextStyle ts1_cate = new SkinIniReader.TextStyle();
				ts1_cate.pressedColor = textGrid;
				ts1_cate.color = textDecorate;
				ts1_cate.size = 42;
				ts1_cate.fontName = "QSIndicator";
				SkinIniReader.TextStyle ts1_py = new SkinIniReader.TextStyle();
				ts1_py.pressedColor = textGrid;
				ts1_py.color = textDecorate;
				ts1_py.size = 45;
				ts1_py.fontName = "QSIndicator";
				SkinIniReader.TextStyle ts1_en = new SkinIniReader.TextStyle();
				ts1_en.pressedColor = textGrid;
				ts1_en.color = textDecorate;
				ts1_en.size = 28;
				ts1_en.fontName = "QSIndicator";
				List<SkinIniReader.TextStyle> l = new ArrayList<SkinIniReader.TextStyle>();
				l.add(ts1_cate);
				l.add(ts1_py);
				l.add(ts1_en);
				Nview.setCells(l);
				SkinItem normal = createTextControl(Nview);

				KeyViewStyle Pview = new KeyViewStyle();
				Pview.setState("down");
				// The shape object kS1 is reused, with its image replaced before each state. The
				// list l is the same object given to the up view, and it gets a fourth entry
				// before the down view receives it.
				kS1.setImage(createImageStyle("digit_function_down.9.png"));
				Pview.setShape(kS1);
				l.add(ts1_cate);
				Pview.setCells(l);
				SkinItem focus = createTextControl(Pview);

				KeyViewStyle Dview = new KeyViewStyle();
				Dview.setState("disable");
				kS1.setImage(createImageStyle("digit_function_normal.9.png"));
				Dview.setShape(kS1);
				
				//下面是disable的样式
				
				int tertiaryColor1 = SkinStyleUtils.adjustColor(textDecorate, 0.6f);
				SkinIniReader.TextStyle ts_cate_dis = new SkinIniReader.TextStyle();
				ts_cate_dis.pressedColor = tertiaryColor1;
				ts_cate_dis.color = tertiaryColor1;
				ts_cate_dis.size = 42;
				ts_cate_dis.fontName = "QSIndicator";
				SkinIniReader.TextStyle ts_py_dis = new SkinIniReader.TextStyle();
				ts_py_dis.pressedColor = tertiaryColor1;
				ts_py_dis.color = tertiaryColor1;
				ts_py_dis.size = 45;
				ts_py_dis.fontName = "QSIndicator";
				SkinIniReader.TextStyle ts_en_dis = new SkinIniReader.TextStyle();
				ts_en_dis.pressedColor = tertiaryColor1;
				ts_en_dis.color = tertiaryColor1;
				ts_en_dis.size = 28;
				ts_en_dis.fontName = "QSIndicator";
				List<SkinIniReader.TextStyle> l_dis = new ArrayList<SkinIniReader.TextStyle>();
				l_dis.add(ts_cate_dis);
				l_dis.add(ts_py_dis);
				l_dis.add(ts_en_dis);
				Dview.setCells(l_dis);
				SkinItem disable = createTextControl(Dview);
				// Up, down and disable items in that order, with no second set.
				items = new SkinItem[]{
						normal,
						focus,
						disable
					};
				maskRule = layoutHelper.buildDrawMap(items, null);
			}
			else if ("singleTextBtnStyle#function_candidate".equals(value2)) 
			{
				maskRule = createFunctionButton(textDecorate, textGrid);
			}
			else
			{
				maskRule = null;
			}
			// The name is set only on a built rule, but the put runs either way.
			if(maskRule != null)
			{
				maskRule.name = value1;
			}
			skins.put(value1, maskRule);
		}
	}

	/**
	 * The up item carries only a size-38 text cell. The down item comes from the same upStyle
	 * object, switched to "down" and given a flat shape, after the up item has been created.
	 */
	private SkinItem[] createDualStateItems
	(int color1, int color2, String str1)
	{
		ArrayList<SkinIniReader.TextStyle> texts = new ArrayList<SkinIniReader.TextStyle>();
		SkinIniReader.TextStyle textStyle1_nma = new SkinIniReader.TextStyle();
		textStyle1_nma.color = color1;
		textStyle1_nma.pressedColor = color2;
		textStyle1_nma.size = 38;
		textStyle1_nma.fontName = str1;
		texts.add(textStyle1_nma);
		KeyViewStyle upStyle = new KeyViewStyle();
		upStyle.setState("up");
		upStyle.setCells(texts);
		SkinItem normalItem = createIndicator(upStyle);

		KeyShapeStyle keyShape = new KeyShapeStyle();
		 GradientStyle gradient = new GradientStyle();
		 List<SkinTextList.Range> gradientList = new ArrayList<SkinTextList.Range>();
		 gradientList.add(new SkinTextList.Range(2, -1));
		 // Both gradient stops use color1 adjusted by 0.4, which gives a solid fill; the corners
		 // are 0.
		 gradientList.add(new SkinTextList.Range(SkinStyleUtils.adjustColor(color1, 0.4f), 0));
		 gradientList.add(new SkinTextList.Range(SkinStyleUtils.adjustColor(color1, 0.4f), 10000));
		 gradient.setStops(gradientList);
		 keyShape.setFill(gradient);
		 keyShape.setCorners(new int[]{0, 0});


		upStyle.setState("down");
		upStyle.setShape(keyShape);
		SkinItem focusItem = createIndicator(upStyle);
		SkinItem[] items = 
		{
			normalItem, 
			focusItem
		};
		return items;
	}

	/**
	 * 双行文字按键
	 */
	private MaskRule createDualTextButton(int color1, int color2, String str1, String str2)
	{
		// Two text lines at sizes 43 and 20 with the same colour pair. The down state reuses
		// upStyle with a flat gradient of color1 adjusted by 0.4, and both items go through
		// createKeyArea.
		KeyViewStyle upStyle = new KeyViewStyle();
		upStyle.setState("up");
		
		List<SkinIniReader.TextStyle> list = new ArrayList<SkinIniReader.TextStyle>();
		SkinIniReader.TextStyle ts1 = new SkinIniReader.TextStyle();
		ts1.size = 43;
		ts1.fontName = str1;
		ts1.color = color1;
		ts1.pressedColor = color2;
		SkinIniReader.TextStyle ts2 = new SkinIniReader.TextStyle();
		ts2.size = 20;
		ts2.color = color1;
		ts2.pressedColor = color2;
		ts2.fontName = str2;
		
		list.add(ts1);
		list.add(ts2);
		upStyle.setCells(list);
		SkinItem normalItem = createKeyArea(upStyle);
		
		// -----------------------------------------------------
		KeyShapeStyle keyShape = new KeyShapeStyle();
		GradientStyle gradient = new GradientStyle();
		 List<SkinTextList.Range> gradientList = new ArrayList<SkinTextList.Range>();
		 gradientList.add(new SkinTextList.Range(2, -1));
		 gradientList.add(new SkinTextList.Range(SkinStyleUtils.adjustColor(color1, 0.4f), 0));
		 gradientList.add(new SkinTextList.Range(SkinStyleUtils.adjustColor(color1, 0.4f), 10000));
		 gradient.setStops(gradientList);
		 keyShape.setFill(gradient);
		 keyShape.setCorners(new int[]{0, 0});
		 upStyle.setState("down");
		 upStyle.setShape(keyShape);
		 SkinItem focusItem = createKeyArea(upStyle);

		 SkinItem[] items = 
		 {
				normalItem, 
				focusItem
		}; 

		return layoutHelper.buildDrawMap(items, null);
	}

	/**
	 * 符号按钮的功能键
	 */
	private MaskRule createFunctionButton(int color1, int color2)
	{
		// Three states with the normal, down and normal nine-patch images the constructor
		// generates, and one QSIndicator text style of size 45.
		KeyViewStyle firstStyle = new KeyViewStyle();
		firstStyle.setState("up");
		KeyShapeStyle ks  = new KeyShapeStyle();
		ks.setCorners(new int[]{6,6});
		SkinIniReader.ImageStyle is = createImageStyle("digit_function_normal.9.png");
		
		ks.setImage(is);
		firstStyle.setShape(ks);

		SkinIniReader.TextStyle ts = new SkinIniReader.TextStyle();
		ts.pressedColor = color2;
		ts.color = color1;
		ts.size = 45;
		ts.fontName = "QSIndicator";
		List<SkinIniReader.TextStyle> list = new ArrayList();
		list.add(ts);

		firstStyle.setCells(list);
		SkinItem first = createIndicator(firstStyle);

		KeyViewStyle focusStyle = new KeyViewStyle();
		focusStyle.setState("down");
		ks.setImage(createImageStyle("digit_function_down.9.png"));
		focusStyle.setShape(ks);
		// list and ts are the same objects the up view holds; list grows to two and then three
		// references to ts.
		list.add(ts);
		focusStyle.setCells(list);

		SkinItem focus = createIndicator(focusStyle);

		KeyViewStyle disableStyle = new KeyViewStyle();
		disableStyle.setState("disable");
		ks.setImage(createImageStyle("digit_function_normal.9.png"));
		disableStyle.setShape(ks);
		
		// The disabled state dims ts by 0.6. ts is the single text style object that list holds
		// for all three states.
		ts.color = SkinStyleUtils.adjustColor(ts.color, 0.6f);
		list.add(ts);
		disableStyle.setCells(list);

		SkinItem disable = createIndicator(disableStyle);

		SkinItem[] items = 
		{
			first, 
			focus,
			disable
		};

		return layoutHelper.buildDrawMap(items, null);
	}

	/**
	 * 创建图片背景的面板样式
	 */
	private MaskRule createPanelImageStyle(String imgName)
	{
		// A single up-state panel item whose shape uses the named image.
		KeyViewStyle upStyle = new KeyViewStyle();
		upStyle.setState("up");
		KeyShapeStyle kShape = new KeyShapeStyle();	
		SkinIniReader.ImageStyle bg = createImageStyle(imgName);
		kShape.setImage(bg);
		upStyle.setShape(kShape);
		SkinItem p_btn_function_item = createPanel(upStyle);

		SkinItem[] items = 
		{
			p_btn_function_item
		};

		return layoutHelper.buildDrawMap(items, null);
	}

	private static SkinIniReader.ImageStyle createImageStyle(String str)
	{
		// Every image style made here gets the same six-value params array.
		SkinIniReader.ImageStyle imageStyle = new SkinIniReader.ImageStyle();
		imageStyle.name = str;
		imageStyle.params = new int[] { 0, 30, 30, 0, 30, 30 };
		return imageStyle;
	}

	/**
	 * 创建一条线，用于候选栏的分隔线
	 * 
	 * @param pt1
	 * @param pt2
	 * @param color
	 * @return
	 */
	private MaskRule createLineStyle(Point pt1, Point pt2, int color)
	{
		// A single up-state line item drawn as a path between the two points, filled with the
		// given colour.
		ConstantShadow shadow = new ConstantShadow(color);
		PointPair lineData = new PointPair(pt1, pt2);
		KeyViewStyle upStyle = new KeyViewStyle();
		upStyle.setState("up");
		KeyShapeStyle kShape = new KeyShapeStyle();	
		// The fill is cleared before the path is set, and the colour fill is applied afterwards.
		kShape.setFill((SkinTextList) null);
		kShape.setPath(lineData);
		kShape.setFill(shadow);
		kShape.setShapeType("path");
		upStyle.setShape(kShape);
		SkinItem p_btn_function_item = createLineItem(upStyle);

		SkinItem[] items = 
		{
			p_btn_function_item
		};

		return layoutHelper.buildDrawMap(items, null);
	}

	/**
	 * 创建右侧竖线
	 * 
	 * @param color
	 * @return
	 */
	private MaskRule createRightLine(int color)
	{
		// Vertical line on the right edge, from (100,0) to (100,100); createLeftLine draws the
		// same at x = 0.
		return createLineStyle(new Point(100, 0), new Point(100, 100), color);
	}

	private MaskRule createLeftLine(int color)
	{
		return createLineStyle(new Point(0, 0), new Point(0, 100), color);
	}

	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * 根据mapping生成样式，offset为true时去掉样式名中第一个"#"之前的部分
	 * 
	 * @param map
	 * @param offset
	 */
	private void buildStyles(HashMap<String, MapParser.KeyMapping> map, boolean offset)
	{
		// Returns without change for a null or empty map.
		MaskRule maskRule = null;
		if (map == null || map.isEmpty())
		{
			return;
		}

		// 遍历结点,针对每一个结点构造Item
		for (Map.Entry<String, MapParser.KeyMapping> node : map.entrySet())
		{
			maskRule = null;
			MapParser.KeyMapping mapping = node.getValue();
			// Rules are stored under the untrimmed default value; only value2 is trimmed for
			// prefix checks.
			String key = mapping.getDefaultValue();
			String value2 = mapping.getDefaultValue();
			mapping.getTarget();
			mapping.getCategory();
			
			if (TextUtils.isEmpty(value2)) {
				continue;
			}
			
			if (offset) {
				// Drops everything up to and including the first '#'. For example,
				// "d_p#singleTextBtnStyle#input_comma" becomes "singleTextBtnStyle#input_comma"; a
				// name without '#' gives indexOf -1, so substring(0) keeps it whole.
				value2 = value2.substring(value2.indexOf("#") + 1);
			}

			// Prefixes are tested in this order; decorateLineStyle entries leave maskRule null and
			// are not stored.
			if (value2.startsWith("decorateLineStyle#")) {
				// decorateLineStyle不生成样式
			} else if (value2.startsWith("dualTextBtnStyle#")) {
				SkinIniReader.ControlStyle controlStyle = styleProvider.buildKeyStyle(mapping);
				if (controlStyle == null) 
				{
					continue;
				}
				// With custom text sizes, QQ_TEXT_SIZE "40,18" sets the label to 40 and the minor
				// label to 18.
				if(controlStyle.useCustomTextSize){
					int[] textsize = parseIntArray(mapping.getAttributes().get("QQ_TEXT_SIZE"));
					if(textsize != null){
						if(controlStyle.labelStyle != null){
							controlStyle.labelStyle.size = textsize[0];
						}
						if(controlStyle.minorLabelStyle != null){
							controlStyle.minorLabelStyle.size = textsize[1];
						}
					}
				}
				SkinItem[] items = createDualTextItems(controlStyle);
				maskRule = layoutHelper.buildDrawMap(items, null);
				if(maskRule != null)
				{
					maskRule.name = mapping.getDefaultValue();
				}
			} else if (value2.startsWith("singleTextBtnStyle#")) {
				String key_value = mapping.getDefaultValue();
				String label = mapping.getTarget();
					
				SkinIniReader.ControlStyle controlStyle = styleProvider.buildKeyStyle(mapping);
				
				if (controlStyle == null) 
				{
					continue;
				}
				
				// For CandidateCodeView, the text list is replaced with one style: the named
				// TEXT_STYLE, or a new style with fixed colours when that name is not found.
				if("CandidateCodeView".equals(label)){
					String styleName = mapping.getAttributes().get("TEXT_STYLE");
					SkinIniReader.TextStyle text = styleProvider.getTextStyle(styleName);
					if(text == null){
						text = new SkinIniReader.TextStyle();
						text.color = -10395295;
						text.pressedColor = -11053225;
					}
				
					if (text != null) {
						controlStyle.texts = new ArrayList<SkinIniReader.TextStyle>();
						
						// Outside the default skin, a non-empty "Default" attribute supplies the
						// font; otherwise "Label" does. The size defaults to 45.
						boolean isToolbarImage = !styleProvider.isDefaultSkin() && !TextUtils.isEmpty(mapping.getAttributes().get("Default")); 
						if(isToolbarImage){
							text.fontName = mapping.getAttributes().get("Default");
						}else{
							text.fontName = mapping.getAttributes().get("Label");
						}
						text.size = AppUtils.parseIntOrDefault(mapping.getAttributes().get("QQ_TEXT_SIZE"), 45);
						controlStyle.texts.add(text);
					}
				}
				
				// 设置字体大小
				String sizeText = mapping.getAttributes().get("QQ_TEXT_SIZE");
				int[] textsize = parseIntArray(sizeText);
				if (textsize != null && controlStyle.texts != null) {
					controlStyle.texts.get(0).size = textsize[0];
				}
				
				// 手写键盘部分按键的背景处理
				if(!TextUtils.isEmpty(key_value) && SkinSettings.isSpecialSkin()){
					if(key_value.endsWith("singleTextBtnStyle#grid_handwrite_symbol")){
						if (controlStyle.images != null) {
							controlStyle.images.clear();
						}
					}else if(key_value.endsWith("handwrite#singleTextBtnStyle#input_comma")
							|| key_value.endsWith("handwrite#singleTextBtnStyle#function_quickface")
							|| key_value.endsWith("handwrite#singleTextBtnStyle#input_fullstop")
							|| key_value.endsWith("handwrite#singleTextBtnStyle#input_slightPause")
							|| key_value.endsWith("handwrite#singleTextBtnStyle#input_exclamation")
							|| key_value.endsWith("handwrite#singleTextBtnStyle#input_Qmark")){
						controlStyle.images = styleProvider.getKeyBackground("KeyBg_Default_Latin");
					}
				}
				
				SkinItem[] items = createSingleTextItems(controlStyle);
				maskRule = layoutHelper.buildDrawMap(items, null);
				if (maskRule != null) 
				{
					maskRule.name = key_value;

				}
			
			} else if (value2.startsWith("multiTextBtnStyle#")) {
				
				maskRule = createMultiTextButton(mapping);
				

			} else if (value2.equalsIgnoreCase("panelStyle#none")) {
				
				// 设置透明背景
				KeyViewStyle upStyle = new KeyViewStyle();
				// panelStyle#none is tested before the general panelStyle# prefix, so it gets a
				// fully transparent fill (0x0, alpha 0) instead of images.
				upStyle.setState("up");
				
				KeyShapeStyle kShape = new KeyShapeStyle();	
				
				kShape.setFill(new ConstantShadow(0x0));//透明色 
				kShape.setCorners(new int[] { 0, 0 });
				upStyle.setShape(kShape);
				SkinItem noneItem = createPanel(upStyle);

				SkinItem[] items = { noneItem };
				maskRule = layoutHelper.buildDrawMap(items, null);

			} else if (value2.startsWith("panelStyle#")) {
				// Any other panel style takes its images from createKeyboardStyle.
				maskRule = createKeyboardStyle(mapping);

			} else if (value2.startsWith("staticTextStyle#")) {

				SkinIniReader.ControlStyle controlStyle = styleProvider.buildKeyStyle(mapping);
				if (controlStyle == null) 
				{
					continue;
				}

{
				SkinIniReader.TextStyle text = null;
				// compose and compose_focus take the composing style's own normal and focus text
				// objects and change them in place to size 38 and a fixed font. Only compose also
				// takes the composing images.
				if ("staticTextStyle#compose".equals(mapping.getDefaultValue())) 
				{
					controlStyle.texts = new ArrayList<SkinIniReader.TextStyle>();
					
					text = styleProvider.getComposingStyle().normalText;
					
					text.size = 38;
					text.fontName = "微软雅黑";
					
					controlStyle.texts.add(text);
					controlStyle.images = styleProvider.getComposingStyle().styles;
				} 
				else if ("staticTextStyle#compose_focus".equals(mapping.getDefaultValue())) 
				{
					controlStyle.texts = new ArrayList<SkinIniReader.TextStyle>();
					text = styleProvider.getComposingStyle().focusText;
					text.size = 38;
					text.fontName = "微软雅黑";
					
					controlStyle.texts.add(text);
				}

				List<SkinIniReader.TextStyle> tList = controlStyle.texts;

				Map<String, SkinIniReader.ImageStyle> imgs = controlStyle.images;

				SkinIniReader.ImageStyle normal_img_tmp = (imgs == null ? null : imgs.get("NORMAL"));
				KeyViewStyle[] normal_view = 
				{
					new KeyViewStyle(tList, normal_img_tmp)
				};
				normal_view[0].setKeyStyle(controlStyle);
				normal_view[0].setState("up");

				// 构造Control的各个状态
				normal_view[0].setMargins(controlStyle.margins);
				SkinItem[] items_tmp = 
				{
					createStaticTextItem(normal_view[0])
				};

				// The same one-item array is passed as both item sets.
				maskRule = layoutHelper.buildDrawMap(items_tmp, items_tmp);
				if(maskRule != null){
					maskRule.name = mapping.getDefaultValue();
				}

}
			}


			//放置
			if (maskRule != null)
			{
				skins.put(key, 
						maskRule);
			}
		}
	}

	/**
	 * Three key-area items for up, down and disable, using view type 2.
	 */
	private SkinItem[] createDualTextItems(SkinIniReader.ControlStyle controlStyle)
	{
		SkinControl[] controls = buildControlStates(controlStyle, 2);
		SkinItem uItem = createKeyArea(controls[0]), dItem = createKeyArea(controls[1]), dItem1 = createKeyArea(controls[2]);
		SkinItem[] items_huang = { uItem, dItem, dItem1 };
		return items_huang;
	}

	/**
	 * Three indicator items for up, down and disable, using view type 1.
	 */
	private SkinItem[] createSingleTextItems(SkinIniReader.ControlStyle controlStyle)
	{
		SkinControl[] controls = buildControlStates(controlStyle, 1);
		return new SkinItem[] { createIndicator(controls[0]), createIndicator(controls[1]), createIndicator(controls[2]) };

	}

	/**
	 * Index 0, 1 and 2 map to image keys NORMAL, PRESSED and DISABLED and to states up, down and
	 * disable. Every state shares the control's text list, alignment and offsets.
	 */
	private static SkinControl[] buildControlStates(SkinIniReader.ControlStyle controlStyle, int viewType)
	{
		List<SkinIniReader.TextStyle> tList = controlStyle.texts;
		Map<String, SkinIniReader.ImageStyle> imgs = controlStyle.images;

		if (imgs == null)
		{
			imgs = new HashMap<String, SkinIniReader.ImageStyle>();
		}

		KeyViewStyle[] styles = new KeyViewStyle[3];
		for (int i = 0; i < 3; i++)
		{
			String statusName = "";
			String state = "";
			switch (i)
			{
			case 0:
				statusName = "NORMAL";
				state = "up";
				break;
			case 1:
				statusName = "PRESSED";
				state = "down";
				break;
			case 2:
				statusName = "DISABLED";
				state = "disable";
				break;
			}
			// A missing state image gives null, and a null image map is replaced by an empty one
			// first.
			styles[i] = new KeyViewStyle(tList, imgs.get(statusName));
			styles[i].setState(state);
			styles[i].setKeyStyle(controlStyle);
			styles[i].setViewType(viewType);
			styles[i].setTextLayout(controlStyle.alignment, controlStyle.offsetX, controlStyle.offsetY);
		}

		return styles;
	}

	/**
	 * Built once from the candidate style's NORMAL nine-patch (chunk, padding, resolved file name,
	 * image name and margins), then returned unchanged.
	 */
	private DrawableInfo getCachedDrawableInfo()
	{
		if (cachedInfo == null)
		{
			SkinIniReader.ImageStyle imageStyle = styleProvider.getCandidateStyle().styles.get("NORMAL");
			DrawableInfo info = new DrawableInfo();
			NinePatchParser ninePatchParser = new NinePatchParser(imageStyle);
			info.chunk = ninePatchParser.getChunk();
			info.setPadding(ninePatchParser.getPadding());
			info.setFileName(SkinEnvironment.getInstance().getFileResolver().resolve(imageStyle.name));
			info.setImageName(imageStyle.name);
			info.setMargins(styleProvider.getCandidateStyle().margins);
			cachedInfo = info;
		}
		return cachedInfo;
	}

	/**
	 * Returns the config object itself, so later changes to it are shared.
	 */
	public final LayoutConfig getLayoutConfig()
	{
		return config;
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public final void resize(int width, int height)
	{
	
		// Each size gives two tags, and each tag is built once. Extra mappings are built after the
		// base map, so an extra entry with the same key replaces the base rule.
		String[] mapTags = RenderFactory.getMappingTags(width, height);
		if (!loadedKeys.contains(mapTags[0]))
		{
			buildStyles(keyMaps.get(mapTags[0]), true);
			if (extraKeyMaps != null && !extraKeyMaps.isEmpty())
			{
				buildStyles(extraKeyMaps.get(mapTags[0]), true);
			}
			loadedKeys.add(mapTags[0]);
		}

		if (!loadedKeys.contains(mapTags[1]))
		{
			buildStyles(keyMaps.get(mapTags[1]), true);
			if (extraKeyMaps != null && !extraKeyMaps.isEmpty())
			{
				buildStyles(extraKeyMaps.get(mapTags[1]), true);
			}
			loadedKeys.add(mapTags[1]);
		}
	}

	/**
	 * Returns null when styleProvider cannot build a style for the mapping.
	 */
	private MaskRule createMultiTextButton(MapParser.KeyMapping mapping)
	{
		SkinIniReader.ControlStyle controlStyle = styleProvider.buildKeyStyle(mapping);
		if (controlStyle == null) 
		{
			return null;
		}
	{	
		// QQ_TEXT_SIZE "40,20,16" sets the label to 40 and the minor label to 20, and adds a third
		// text at 16 in the label's font.
		int[] textsize = parseIntArray(mapping.getAttributes().get("QQ_TEXT_SIZE"));
		if(textsize != null){
		try{
				if(controlStyle.labelStyle != null){
					controlStyle.labelStyle.size = textsize[0];
				}
				if(controlStyle.minorLabelStyle != null){
					controlStyle.minorLabelStyle.size = textsize[1];
				}else if(controlStyle.labelStyle != null){
					controlStyle.minorLabelStyle = (SkinIniReader.TextStyle) controlStyle.labelStyle.clone();
					controlStyle.minorLabelStyle.size = textsize[1];
					controlStyle.minorLabelStyle.fontName = mapping.getAttributes().get("MinorLabel");
					controlStyle.texts.add(controlStyle.minorLabelStyle);
				}
				// The third text is a clone of the minor label with size textsize[2] and the
				// label's font.
				if(controlStyle.minorLabelStyle != null){
					SkinIniReader.TextStyle style_Minor = (SkinIniReader.TextStyle) controlStyle.minorLabelStyle.clone();
					style_Minor.size = textsize[2];
					style_Minor.fontName = controlStyle.labelStyle.fontName;
					controlStyle.texts.add(style_Minor);
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}
		// View type 3 with text-control items for up, down and disable.
		SkinControl[] controls = buildControlStates(controlStyle, 3);
		SkinItem[] items = { createTextControl(controls[0]), createTextControl(controls[1]), createTextControl(controls[2]) };
		MaskRule maskRule = layoutHelper.buildDrawMap(items, null);
		if(maskRule != null)
		{
			maskRule.name = mapping.getDefaultValue();
		}
		return maskRule;
	}
	
	/**
	 * Builds a single up-state panel. The image source depends on the target (CandidateCodeView or
	 * Keyboard) or, failing those, on the default value (toolbar portrait or landscape); any other
	 * mapping gets no images.
	 */
	private MaskRule createKeyboardStyle(MapParser.KeyMapping mapping)
	{
		SkinIniReader.ControlStyle controlStyle = new SkinIniReader.ControlStyle();
		String keyName = mapping.getTarget();
		// Each attribute replaces the images set by the previous one, so the result comes from the
		// last attribute the iteration visits. A name lookup with no result falls back to
		// searching by the attribute value.
		if(keyName.equals("CandidateCodeView")){
			for (Iterator<Map.Entry<String, String>> localIterator = mapping.getAttributes().entrySet().iterator(); localIterator.hasNext();)
		    {
		      Map.Entry<String,String> tKey = localIterator.next();
			    	String tKey_key =  tKey.getKey();
			    	String tKey_value = tKey.getValue();
			    	controlStyle.images = styleProvider.getControlImages(mapping.getTarget(), tKey_key);
			    	if(controlStyle.images == null){
			    		controlStyle.images = styleProvider.findImageStyles(tKey_value);
			    	}
		     }
		}
		else if(keyName.equals("Keyboard")){
			controlStyle.images = styleProvider.getKeyboardImages( mapping );
		}
		else if("panelStyle#toolbar_portrait".equals(mapping.getDefaultValue())){
			controlStyle.images = styleProvider.getCandidateStyle().styles;
			controlStyle.margins = styleProvider.getCandidateStyle().margins;
		}else if("panelStyle#toolbar_landscape".equals(mapping.getDefaultValue())){
			controlStyle.images = styleProvider.getCandidateLandStyle().styles;
			controlStyle.margins = styleProvider.getCandidateLandStyle().margins;
		}
		
		List<SkinIniReader.TextStyle> tList = controlStyle.texts;

		Map<String, SkinIniReader.ImageStyle> imgs = controlStyle.images;
		// Without an image map, the panel gets a null NORMAL image.
		SkinIniReader.ImageStyle normal_img_tmp = (imgs == null ? null : imgs.get("NORMAL"));

		KeyViewStyle[] normal_view = 
					{
						new KeyViewStyle(tList, normal_img_tmp)
					};
			normal_view[0].setKeyStyle(controlStyle);
			normal_view[0].setState("up");
			// 构造Control的各个状态
			normal_view[0].setMargins(controlStyle.margins);
			SkinItem[] items_tmp = 
				{
					createPanel(normal_view[0])
				};
			MaskRule maskRule = layoutHelper.buildDrawMap(items_tmp, null);
			if(maskRule != null)
			{
				maskRule.name = mapping.getDefaultValue();
			}
		return maskRule;
	}
	
	/**
	 * Null or empty text gives null; otherwise each comma-separated part is parsed, and a part
	 * that fails becomes 36. For example, "40,x" gives {40, 36}.
	 */
	private static int[] parseIntArray(String text){
		int[] texts = null;
		if(!TextUtils.isEmpty(text)){
			String[]textValues = text.split(",");
			texts = new int[textValues.length];
			for(int i=0; i<texts.length; i++){
				texts[i] = AppUtils.parseIntOrDefault(textValues[i], 36);
			}
		}
		
		return texts;
	}
	
}
