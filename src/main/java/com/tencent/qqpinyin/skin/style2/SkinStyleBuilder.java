package com.tencent.qqpinyin.skin.style2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skin.ctrl.DualButtonItem;
import com.tencent.qqpinyin.skin.ctrl.SizedCtrl;
import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.NamePair;
import com.tencent.qqpinyin.skin.data.api.Shape;
import com.tencent.qqpinyin.skin.data.api.SkinHeader;
import com.tencent.qqpinyin.skin.data.impl.ShadowSpec;
import com.tencent.qqpinyin.skin.data.impl.TextStyleSpec;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser.KeyBinding;
import com.tencent.qqpinyin.skin.loader.StyleResolver;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.KeyLayout;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.PanelLayout;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.SkinConfig;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.TextStyle;
import com.tencent.qqpinyin.skin.impl.DrawableManager.SkinElement;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Every style is a Bitmask built by renderer.buildSlotLayout from an array of per-state
 * LayoutItems; renderer, skinHost and the create* methods are not declared here and come from
 * SkinControlFactory.
 */
public class SkinStyleBuilder extends SkinControlFactory {
    /**
     * Set at the end of loadDefaultStyles so a second call returns at once and does not rebuild
     * the default styles.
     */
    private boolean initialized = false;
    private Context context;
    private SkinInfo settings;
    private SkinElement skinInfo;
    /**
     * The output table of this class, keyed by style name (mostly KeyBinding.getSrc()). Later puts
     * under the same name replace earlier ones, and loadCandidateStyles can store a null value for
     * names it has no builder for.
     */
    private Map<String, Bitmask> styleMap = new HashMap<>();
    /**
     * Keyboard maps parsed from StyleResolver.getMap01Path(): the outer key is a keyboard name
     * such as "cand" or "d_p_pinyin", and each inner map holds that keyboard's KeyBinding entries.
     */
    private HashMap<String, HashMap<String, KeyBinding>> defaultStyleMaps;

    private SkinConfigLoader skinData;
    private SkinStyleAdapter toolbarConfig;
    private FontStyle panelStyle;
    private IndicatorStyle popupStyle;
    /**
     * Stays null unless the current theme's reserved field names a custom map file; when present,
     * its bindings are built after the defaults, so a custom entry with the same source name
     * replaces the default one.
     */
    private HashMap<String, HashMap<String, KeyBinding>> customStyleMaps;
    /**
     * Keyboard names already built by this instance; loadStylePair and applyDimension check it so
     * each keyboard map is processed at most once.
     */
    private HashSet<String> loadedKeys = new HashSet<>();
    /**
     * Keyboard names whose bindings go through the hand-built loadCandidateStyles path instead of
     * the generic prefix dispatch; filled by the static block and shared by all instances.
     */
    private static HashSet<String> skipKeys = new HashSet<>();

    /**
     * The Context comes from the application, not from resourceHost, and all parsing, file writing
     * and default style building happens inside this constructor, so it can do disk I/O and throw
     * the XML or I/O exceptions of loadSkinMaps.
     */
    public SkinStyleBuilder(SkinComponents resourceHost, SkinInfo skinSettings) throws XmlPullParserException, IOException {
        super(resourceHost);
        this.settings = skinSettings;
        this.context = QQPYInputMethodApplication.getApplictionContext();
        init();
    }

    /**
     * Order matters: the XML maps must exist before loadDefaultStyles reads them, skinData must
     * exist before initToolbar queries it, and initToolbar must run before loadDefaultStyles
     * because loadCandidateStyles and the popup builders read toolbarConfig.getMainColor().
     */
    private void init() throws IOException, XmlPullParserException {
        loadSkinMaps();        // 加载 XML
        skinData = new SkinConfigLoader();
        initToolbar();
        loadDefaultStyles();   // 构建所有样式
    }

    /**
     * Seeds the adapter with the candidate panel styles, the TextStyle_Symbol colour array, the
     * ICON_COLOR value and three NORMAL images: the Keyboard background, the portrait candidate
     * background and the landscape candidate background. applyToolbarConfig then adds the size,
     * colour and edge values, read from disk or measured.
     */
    private void initToolbar() {
        toolbarConfig = new SkinStyleAdapter(skinData.getCandidateStyles());

        int[] styleColors = skinData.getIntArray("TextStyle_Symbol");
        toolbarConfig.setColors(styleColors);

        int iconColor = skinData.getIntValue("CandidateIMEFunctionView", "ICON_COLOR");
        toolbarConfig.setIconColor(iconColor);

        Map<String, ImageSpec> map = skinData.getBackgroundStyles("Keyboard");
        ImageSpec spec = map.get("NORMAL");
        toolbarConfig.setBackgroundSpec(spec);

        // The portrait candidate NORMAL image is passed as the pressed spec and the landscape one
        // as the disabled spec; a missing NORMAL entry passes null.
        Map<String, ImageSpec> map1 = skinData.getCandidateStyles().stateImages;
        ImageSpec spec1 = map1.get("NORMAL");
        toolbarConfig.setPressedSpec(spec1);

        Map<String, ImageSpec> map2 = skinData.getCandidateLandStyles().stateImages;
        ImageSpec spec2 = map2.get("NORMAL");
        toolbarConfig.setDisabledSpec(spec2);

        // Runs last so it can replace the adapter's colour and size with values loaded from or
        // written to skin_cusConfig.ini.
        applyToolbarConfig();
    }

    /**
     * Both dimensions come from the loader's default style, not from any bitmap.
     */
    public int getCandidateWidth() {
        return skinData.getDefaultStyle().width;
    }
    public int getCandidateHeight() {
        return skinData.getDefaultStyle().height;
    }

    /**
     * Uses the saved INI if it exists, otherwise measures the skin bitmaps and writes it. An
     * IOException from the save path is only printed, leaving toolbarConfig with whatever values
     * were set before the failure.
     */
    public void applyToolbarConfig() {
        try {
            if (hasCustomConfig())
                loadCustomConfig();
            else
                saveCustomConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only in the app-data skin folder (getAppDataDir plus the skin_file_folder string
     * resource); loadCustomConfig reads from this same place.
     */
    private boolean hasCustomConfig() {
        String configPath = FileUtils.getAppDataDir(context) + context.getResources().getString(R.string.skin_file_folder) + "/skin_cusConfig.ini";
        File configFile = new File(configPath);
        return configFile.exists();
    }

    /**
     * Reads the four TOOLBAR keys back into the adapter: ABNORMITY becomes the bounds rectangle,
     * MAIN_COLOR the override colour, ICON_SIZE the height and ABNORMITY_HEIGHT the alpha value.
     * Missing or unparsable numbers become 0 through parseIntOrZero, and an empty ABNORMITY gives
     * an empty Rect.
     */
    private void loadCustomConfig() {
        try {
            IniEditor editor = new IniEditor(true);
            String folder = FileUtils.getAppDataDir(context) + context.getResources().getString(R.string.skin_file_folder) + "/";
            editor.load(folder +"skin_cusConfig.ini", "UTF-8");
            
            String iconSize = editor.get("TOOLBAR", "ICON_SIZE");
            String mainColor = editor.get("TOOLBAR", "MAIN_COLOR");
            String abnormity = editor.get("TOOLBAR", "ABNORMITY");
            String abnormityHeight = editor.get("TOOLBAR", "ABNORMITY_HEIGHT");

            Rect rect = parseRect(abnormity);

            toolbarConfig.setBounds(rect);
            toolbarConfig.setOverrideColor(ColorBlendUtils.parseHexColor(mainColor));
            toolbarConfig.setHeight(UiUtils.parseIntOrZero(iconSize));
            toolbarConfig.setAlpha(UiUtils.parseIntOrZero(abnormityHeight));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects four comma-separated integers in left,top,right,bottom order; "4,8,120,96" gives
     * Rect(4, 8, 120, 96). A field that does not parse becomes 0, and an empty or null string
     * returns an all-zero Rect without splitting.
     */
    private Rect parseRect(String rectString) {
        if (TextUtils.isEmpty(rectString)) {
            return new Rect();
        }
        String[] parts = rectString.split(",");
        Rect rect = new Rect();
        rect.left = UiUtils.parseIntOrDefault(parts[0], 0);
        rect.top = UiUtils.parseIntOrDefault(parts[1], 0);
        rect.right = UiUtils.parseIntOrDefault(parts[2], 0);
        rect.bottom = UiUtils.parseIntOrDefault(parts[3], 0);
        return rect;
    }

    /**
     * Builds the TOOLBAR section in memory and writes it only at the end, so nothing is saved if
     * an earlier step throws.
     */
    private void saveCustomConfig() throws IOException {
        IniEditor editor = new IniEditor(true);
        editor.addSection("TOOLBAR");

        // The config folder sits beside the skin's parent folder. For a skinPath of
        // "a/b/c/skin.ini" the skin folder is "a/b/c" and the config folder is "a/b/config/".
        // skinPath needs at least two separators; otherwise lastIndexOf returns -1 and substring
        // throws.
        String skinFolder = settings.skinPath.substring(0, settings.skinPath.lastIndexOf(File.separator));
        String normalStateFolder = skinFolder.substring(0, skinFolder.lastIndexOf(File.separator)) + "/config/";
        FileUtils.createFileIfAbsent(normalStateFolder +"skin_cusConfig.ini");

        // Runs first because it may overwrite the candidate background bitmap with a faded top
        // band; saveMainColor and computeIconSize then decode that rewritten file, so the colour
        // and size are measured on the faded image.
        saveAbnormityBitmap(editor);
        saveMainColor(editor);
        saveIconSize(editor);
        // Runs after saveMainColor, which has already passed the dominant colour to toolbarConfig
        // through setOverrideColor before saveSkinBitmaps reads getMainColor.
        saveSkinBitmaps(normalStateFolder);

        editor.save(normalStateFolder +"skin_cusConfig.ini");
    }

    /**
     * Produces three nine-patch images from one asset: the asset tinted with the main colour
     * (panel_normal), that image overlaid with the source colour at 0.2 alpha
     * (digit_function_normal), and that result overlaid again at 0.6 alpha (digit_function_down).
     * These are the file names getNormalBackground, getPressedBackground and buildInputPanelStyle
     * refer to.
     */
    private void saveSkinBitmaps(String normalStateFolder) {
        int overrideColor = toolbarConfig.getMainColor();
        int defaultColor = toolbarConfig.getSourceColor();

        int downColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(defaultColor, 0.2f);
        int selectColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(defaultColor, 0.6f);

        String file;
        String assetsImagePath = String.format("custom_skin/sogou_icon.9.png", com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getDensityBucket(this.context));
        String targetImagePath = FileUtils.getAppDataDir(this.context);

        // The layers are chained: down is built from the tinted image and select from down, so
        // each overlay stacks on the previous one.
        Bitmap mBg = BitmapDrawableUtils.loadAssetBitmap(assetsImagePath, this.context);
        Bitmap download = BitmapDrawableUtils.tintBitmap(mBg, overrideColor);
        Bitmap down = BitmapDrawableUtils.createTintedOverlay(download, downColor);
        Bitmap select = BitmapDrawableUtils.createTintedOverlay(down, selectColor);

        // If either overlay fails, no file is written at all, so the app-data and config copies
        // are never left half updated by this method.
        if (down == null || select == null)
            return;

        // Each image is saved twice, once into the app-data skin folder and once into the config
        // folder beside the skin.
        file = targetImagePath + this.context.getString(R.string.skin_file_folder) + "/digit_function_normal.9.png";
        UiUtils.saveBitmapAs(down, file, true);

        file = targetImagePath + this.context.getString(R.string.skin_file_folder) + "/digit_function_down.9.png";
        UiUtils.saveBitmapAs(select, file, true);

        file = targetImagePath + this.context.getString(R.string.skin_file_folder) + "/panel_normal.9.png";
        UiUtils.saveBitmapAs(download, file, true);

        file = normalStateFolder + "/digit_function_normal.9.png";
        UiUtils.saveBitmapAs(down, file, true);

        file = normalStateFolder + "/digit_function_down.9.png";
        UiUtils.saveBitmapAs(select, file, true);

        file = normalStateFolder + "/panel_normal.9.png";
        UiUtils.saveBitmapAs(download, file, true);
    }

    /**
     * Measures the icon size, writes it as ICON_SIZE and sets it as the adapter height in one
     * step.
     */
    private void saveIconSize(IniEditor editor) {
        writeIconSize(editor, computeIconSize());
    }

    private void writeIconSize(IniEditor editor, int mIconSize) {
        editor.set("TOOLBAR", "ICON_SIZE", mIconSize);
        toolbarConfig.setHeight(mIconSize);
    }

    /**
     * Returns twice the radius measured inside a search area of the candidate background; 72 stays
     * when the bitmap cannot be decoded. With no top margin the area is a fixed 76 by 76 box, so a
     * left margin of 4 gives Rect(33, 10, 109, 86). With a top margin the area runs from the top
     * margin down to the bottom margin and from 29 pixels past the left margin to the right
     * margin. The two cases use different BitmapHelper measuring calls.
     */
    private int computeIconSize() {
        int mIconSize = 72;
        SkinElement mBgInfo = getSkinInfo();
        Rect mBgMargin = mBgInfo.getMargin();
        int mLeftMargin = mBgMargin.left;
        int mTopMargin  = mBgMargin.top;
        String skinFolder = FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder);
        Bitmap mBg = BitmapFactory.decodeFile(skinFolder + "/" + mBgInfo.getPath());
        if (mTopMargin == 0) {
            int mArea1Top = 10;
            int mArea1Left = mLeftMargin + 29;
            int mArea1Bottom = 86;
            int mArea1Right = mLeftMargin + 105;
            Rect area1 = new Rect(mArea1Left, mArea1Top, mArea1Right, mArea1Bottom);
            if (mBg != null)
                mIconSize = (int) (BitmapHelper.measureRoundRadiusFast(mBg, area1, context) * 2);
        } else if (mBg != null) {
            int mArea2Top = mTopMargin;
            int mArea2Left = mLeftMargin + 29;
            int mArea2Bottom = mBg.getHeight() - mBgMargin.bottom;
            int mArea2Right = mBg.getWidth() - mBgMargin.right;
            Rect area2 = new Rect(mArea2Left, mArea2Top, mArea2Right, mArea2Bottom);
            mIconSize = (int) (BitmapHelper.measureRoundRadius(mBg, area2, context) * 2);
        }
        return mIconSize;
    }

    /**
     * Takes the dominant colour of the border area of the candidate background and stores it both
     * in the INI and on the adapter.
     */
    private void saveMainColor(IniEditor editor) {
        SkinElement mBgInfo = getSkinInfo();
        String skinFolder = FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder);
        Bitmap mBg = BitmapFactory.decodeFile(skinFolder + "/" + mBgInfo.getPath());
        Rect area1 = UiUtils.getBorderRect(mBgInfo, mBg);
        // 取主色
        int mainColor = ColorBlendUtils.getDominantColor(mBg, area1);
        writeMainColor(editor, mainColor);
    }

    /**
     * Integer.toHexString writes the colour's bits as unsigned hex, so 0xFF3366CC is stored as
     * "0xff3366cc"; a colour whose alpha is below 0x10 yields fewer than eight digits, for example
     * 0x00FFFFFF becomes "0xffffff".
     */
    private void writeMainColor(IniEditor editor, int mainColor) {
        String hexColor = "0x" + Integer.toHexString(mainColor);
        editor.set("TOOLBAR", "MAIN_COLOR", hexColor);
        toolbarConfig.setOverrideColor(mainColor);
    }

    /**
     * Fades the top band of the candidate background, the band being as tall as the top margin,
     * and records how much of it should stay visible. With no top margin the method returns before
     * writing anything, so ABNORMITY_HEIGHT is absent from the INI and loadCustomConfig later
     * reads it as 0.
     */
    private void saveAbnormityBitmap(IniEditor editor) {
        SkinElement mSkinInfo = getSkinInfo();
        if (mSkinInfo == null || mSkinInfo.getMargin().top == 0) {
            return;
        }
        // Same folder derivation as in saveCustomConfig, with the same need for at least two
        // separators in skinPath.
        String skinFolder = settings.skinPath.substring(0, settings.skinPath.lastIndexOf(File.separator));
        String configFolder = skinFolder.substring(0, skinFolder.lastIndexOf(File.separator)) + "/config/";

        int cutHeight = mSkinInfo.getMargin().top;

        String localSkinFolder = FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder);
        String skinBitmapPath = localSkinFolder + "/" + mSkinInfo.getPath();
        Bitmap src = BitmapFactory.decodeFile(skinBitmapPath);
        if (src == null) {
            return;
        }
        // The band starts at the top edge and is as wide as the bitmap, so it fades from factor
        // 0.6 in the first row towards 1.0 at the band's lower edge.
        Bitmap mAbnormalBp = applyAlphaGradient(src, new Rect(0, 0, src.getWidth(), cutHeight), 1.0, 0.6);
        writeAbnormityHeight(editor, cutHeight, src.getHeight());
        // The faded copy overwrites the original background file in the app-data skin folder and
        // is also written into the config folder; both bitmaps are recycled only after both saves.
        UiUtils.saveBitmap(mAbnormalBp, skinBitmapPath);
        UiUtils.saveBitmap(mAbnormalBp, configFolder + mSkinInfo.getPath());
        src.recycle();
        mAbnormalBp.recycle();
    }

    /**
     * 复制图片，并在指定区域内逐行设置透明度渐变
     * @param src         原图
     * @param rect        渐变区域大小
     * @param startAlpha  区域底部的透明度系数
     * @param endAlpha    区域顶部的透明度系数
     * @return 处理后的新图片
     */
    private Bitmap applyAlphaGradient(Bitmap src, Rect rect, double startAlpha, double endAlpha) {
        // A mutable ARGB_8888 copy is needed because setPixel works only on mutable bitmaps and
        // the source may be immutable or lack an alpha channel.
        Bitmap mAbnormalBp = src.copy(Bitmap.Config.ARGB_8888, true);
        mAbnormalBp.setHasAlpha(true);
        // Only the rectangle's width and height are used; the loop always starts at pixel (0, 0),
        // so the rectangle must fit inside the bitmap's top-left corner.
        double step = (startAlpha - endAlpha) / rect.height();
        int aw = rect.width();
        int ah = rect.height();
        for (int y = 0; y < ah; ++y) {
            // Row y gets factor endAlpha + y * step, which reaches startAlpha only one row past
            // the band. For a 40-row band with (1.0, 0.6), step is 0.01, so row 0 uses 0.6, row 20
            // uses 0.8 and row 39 uses 0.99.
            double alpha = endAlpha + y * step;
            for (int x = 0; x < aw; ++x) {
                int color = mAbnormalBp.getPixel(x, y);
                // Only the alpha channel is scaled and colour channels are kept; a fully opaque
                // pixel in row 0 of the example gets alpha (int) (255 * 0.6) = 153.
                color = Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
                mAbnormalBp.setPixel(x, y, color);
            }
        }
        return mAbnormalBp;
    }

    /**
     * The visible value is 88 scaled by the ratio of band height to the rest of the bitmap.
     * Because scale multiplies and then divides, it cancels apart from float rounding: a 40-pixel
     * band on a 160-pixel bitmap gives 88 * 40 / 120 = 29.33, cast to 29.
     */
    private void writeAbnormityHeight(IniEditor editor, int height, int abnormalTotal) {
        float scale = UiUtils.getScreenWidthRatio();
        int alphaVisible = (int) (88.0F * scale / (abnormalTotal - height) * height / scale);
        editor.set("TOOLBAR", "ABNORMITY_HEIGHT", alphaVisible);
        toolbarConfig.setAlpha(alphaVisible);
    }

    /**
     * The default map is always parsed; the custom map is parsed only when the current theme has a
     * non-empty reserved value, which StyleResolver turns into a file path.
     */
    private void loadSkinMaps() throws IOException, XmlPullParserException {
        KeyboardSkinParser parser = new KeyboardSkinParser();
        parser.load(StyleResolver.getMap01Path());
        defaultStyleMaps = parser.getKeyboards();

        ThemeSkinManager.ThemeConfig skinInfo = SkinManager.getInstance().getSkinInfo();
        if (skinInfo != null && !TextUtils.isEmpty(skinInfo.reserved)) {
            parser = new KeyboardSkinParser();
            String customMapPath = StyleResolver.resolveStylePath(skinInfo.reserved);
            parser.load(customMapPath);
            customStyleMaps = parser.getKeyboards();
        }
    }

    /**
     * Returns the live styleMap, so entries added later by applyDimension or by the lazy popup
     * build are visible to the caller.
     */
    @Override
    public Map<String, Bitmask> isBackgroundSkin() {
        return styleMap;
    }

    /**
     * Built on first call and then cached, so later changes to the cloud styles do not reach it.
     */
    @Override
    public SkinHeader getSkinName() {
        if (panelStyle != null)
            return panelStyle;
        buildToolbarStyle();
        return panelStyle;
    }

    /**
     * The first call also puts the four balloon styles into styleMap as a side effect, so those
     * names are absent until this method has run once.
     */
    @Override
    public NamePair isCustomSkin() {
        if (popupStyle != null)
            return popupStyle;
        buildPopupStyles();
        return popupStyle;
    }

    /**
     * Builds the popup indicator and four balloon styles. gradientDown, the candidate minor-label
     * colour, fills the balloon backgrounds and the fallback popup image; backgroundColor is the
     * main colour at 0.3 alpha.
     */
    private void buildPopupStyles() {
        int gradientDown, textColor;

        // 气泡
        gradientDown = skinData.getCandidateStyles().minorLabelStyle.normalColor;
        textColor = skinData.getIntArray("TextStyle_Popup")[0];

        int backgroundColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(toolbarConfig.getMainColor(), 0.3f);

        Map<String, ImageSpec> backgroundImage = skinData.getStylesByName("PopupBG_Phone");

        ImageSpec imageSpec = new ImageSpec();
        // When the skin has no PopupBG_Phone image, a blank ImageSpec carrying only the
        // minor-label colour is used instead.
        if (backgroundImage == null || backgroundImage.isEmpty()) {
            imageSpec.color = gradientDown;
        } else {
            imageSpec = backgroundImage.get("NORMAL");
        }

        // Starts from the shared candidate minor-label style and replaces it with a clone; if
        // cloning fails, the colour and font changes below are written into the loader's own style
        // object.
        TextStyle textStyle = skinData.getCandidateStyles().minorLabelStyle;
        try {
            textStyle = (TextStyle) skinData.getCandidateStyles().minorLabelStyle.clone();
            textStyle.focusColor = toolbarConfig.getMainColor();
            textStyle.normalColor = toolbarConfig.getMainColor();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Set after the clone, so every popup text style built below uses this font file.
        textStyle.fontName = "sound/DROIDSANSFALLBACK.ttf";

        popupStyle = new IndicatorStyle(imageSpec, textStyle);
        popupStyle.setIndex(gradientDown);

        String oldName = "singleTextBtnStyle#balloon_short";

        // One KeyStyle, shadow and gradient serve both balloon states and are passed by reference
        // to both panels.
        KeyStyle property = new KeyStyle();

        property.setSize(new int[]{6, 6});

        GradientStyle gradientProperties = new GradientStyle();
        // The stop list is three groups of three coordinates: a header coordinate with first value
        // 2 and a negative second value, then one colour at positions 0 and 10000. The colours are
        // gradientDown, 0 and 0xffffff in that order.
        List<Shape.Coordinate> gradientStroke = new ArrayList<Shape.Coordinate>();
        gradientStroke.add(new Shape.Coordinate(2, -1));
        gradientStroke.add(new Shape.Coordinate(gradientDown, 0));
        gradientStroke.add(new Shape.Coordinate(gradientDown, 10000));

        gradientStroke.add(new Shape.Coordinate(2, -2));
        gradientStroke.add(new Shape.Coordinate(0, 0));
        gradientStroke.add(new Shape.Coordinate(0, 10000));

        gradientStroke.add(new Shape.Coordinate(2, -3));
        gradientStroke.add(new Shape.Coordinate(0xffffff, 0));
        gradientStroke.add(new Shape.Coordinate(0xffffff, 10000));

        gradientProperties.setStops(gradientStroke);
        property.setFill(gradientProperties);

        ShadowSpec shadowProperties = new ShadowSpec();
        shadowProperties.setBlue("7");
        shadowProperties.setColor(0x66000000);
        shadowProperties.setOffset("0", "3");
        property.setBorder(shadowProperties);

        // The 0.3-alpha main colour is handed to setOpacity.
        property.setOpacity(backgroundColor);
        // Both panels share textStyle, so the colour assignments below change the one object the
        // two panels hold.
        KeyboardPanel states1 = new KeyboardPanel(textStyle);
        states1.setName("up");
        states1.setKeyCount(1);
        states1.setStyle(property);
        KeyboardPanel states2 = new KeyboardPanel(textStyle);
        states2.setName("down");
        states2.setKeyCount(1);
        states2.setStyle(property);

        // The same textStyle object is recoloured between the two builds: popup text colour before
        // the short balloon layout, main colour before the long one.
        textStyle.normalColor = textColor;
        textStyle.focusColor = textColor;

        // The short balloon gets only normal states; null is passed for the second state array.
        Bitmask layouts = renderer.buildSlotLayout(new LayoutItem[] {
                createButtonState(states1),
                createButtonState(states2)
        },
                null);
        if (layouts != null)
            layouts.name = oldName;
        styleMap.put(oldName, layouts);

        KeyStyle property3 = new KeyStyle();
        property3.setSize(new int[]{6, 6});
        List<Shape.Coordinate> gradientStroke1 = new ArrayList<Shape.Coordinate>();
        gradientStroke1.add(new Shape.Coordinate(2, -1));
        gradientStroke1.add(new Shape.Coordinate(gradientDown, 0));
        gradientStroke1.add(new Shape.Coordinate(gradientDown, 10000));

        gradientStroke1.add(new Shape.Coordinate(2, -2));
        gradientStroke1.add(new Shape.Coordinate(0, 0));
        gradientStroke1.add(new Shape.Coordinate(0, 10000));

        gradientStroke1.add(new Shape.Coordinate(2, -3));
        gradientStroke1.add(new Shape.Coordinate(0xffffff, 0));
        gradientStroke1.add(new Shape.Coordinate(0xffffff, 10000));
        gradientProperties.setStops(gradientStroke1);
        property3.setBorder(shadowProperties);
        property3.setOpacity(backgroundColor);

        // 气泡长字符
        oldName = "singleTextBtnStyle#balloon_long";
        // The long balloon reuses states1 and states2 unchanged apart from this colour change on
        // their shared text style.
        textStyle.normalColor = toolbarConfig.getMainColor();
        textStyle.focusColor = toolbarConfig.getMainColor();
        Bitmask layouts3 = renderer.buildSlotLayout(new LayoutItem[] {
            createButtonState(states1), createButtonState(states2)
        }, null);
        if (layouts3 != null)
            layouts3.name = oldName;
        styleMap.put(oldName, layouts3);

        // 气泡背景
        Bitmask layout2 = buildBalloonStyle(gradientDown);
        if (layout2 != null)
            layout2.name = "panelStyle#balloon";
        styleMap.put("panelStyle#balloon", layout2);
        Bitmask balloon_long = buildBalloonStyle(gradientDown);
        if (balloon_long != null)
            balloon_long.name = "panelStyle#balloon_long";
        styleMap.put("panelStyle#balloon_long", balloon_long);
    }

    /**
     * A single up state drawn as a rounded rectangle in the given colour, with size values 12 and
     * 12.
     */
    private Bitmask buildBalloonStyle(int color) {
        // 圆角矩形背景
        KeyStyle property4 = new KeyStyle();
        property4.setSize(new int[]{12, 12});
        property4.setShape(new IntValue(color));
        property4.setShapeType("roundRect");

        KeyboardPanel states3 = new KeyboardPanel();
        states3.setStyle(property4);
        states3.setName("up");

        LayoutItem state = createIndexed(states3);
        Bitmask layouts4 = renderer.buildSlotLayout(new LayoutItem[] {
                state
        },
                null);
        return layouts4;
    }

    /**
     * Uses the cloud key layout's NORMAL image, its text style and its margins as bounds.
     */
    private void buildToolbarStyle() {
        KeyLayout toolStyle = skinData.getCloudStyles();
        Map<String, ImageSpec> stateImages = toolStyle.stateImages;
        TextStyle textStyle = toolStyle.textStyle;

        panelStyle = new FontStyle(stateImages.get("NORMAL"), textStyle);
        panelStyle.setBounds(toolStyle.margins);
    }

    /**
     * Expects at least two keyboard names. For each name not yet in loadedKeys, a name in skipKeys
     * goes through loadCandidateStyles; any other name builds its default bindings and then the
     * custom map's bindings, so custom entries replace defaults of the same source name. The name
     * is marked as loaded even when its map has no entries.
     */
    private void loadStylePair(String[] pair) {
        if (!loadedKeys.contains(pair[0])) {
            if (skipKeys.contains(pair[0])) {
                // Unlike loadStyleMap, loadCandidateStyles does not accept a null map, so a
                // skip-list name must exist in the default maps.
                loadCandidateStyles(defaultStyleMaps.get(pair[0]));
            } else {
                loadStyleMap(defaultStyleMaps.get(pair[0]),true);
                if (customStyleMaps != null && !customStyleMaps.isEmpty()) {
                    loadStyleMap(customStyleMaps.get(pair[0]), true);
                }
            }
            loadedKeys.add(pair[0]);
        }

        if (!loadedKeys.contains(pair[1])) {
            if (skipKeys.contains(pair[1])) {
                loadCandidateStyles(defaultStyleMaps.get(pair[1]));
            } else {
                loadStyleMap(defaultStyleMaps.get(pair[1]), true);
                if (customStyleMaps != null && !customStyleMaps.isEmpty()) {
                    loadStyleMap(customStyleMaps.get(pair[1]), true);
                }
            }
            loadedKeys.add(pair[1]);
        }
    }

    /**
     * Builds styles in a fixed order: the candidate grid and toolbar buttons first, then the five
     * skip-list keyboards, then Assembly, then three portrait/landscape pairs. Marking the
     * explicit loads in loadedKeys stops applyDimension from building them again.
     */
    private void loadDefaultStyles() {
        if (initialized)
            return;

        // buildCandidateGrid runs first and sets the candidate label and minor-label fonts to size
        // 44; buildToolbarButtons may then change the minor-label style again.
        buildCandidateGrid();
        buildToolbarButtons();


        loadCandidateStyles(defaultStyleMaps.get("none_p_symbol")); loadedKeys.add("none_p_symbol");
        loadCandidateStyles(defaultStyleMaps.get("none_p_symboldigit")); loadedKeys.add("none_p_symboldigit");
        loadCandidateStyles(defaultStyleMaps.get("none_l_symbol")); loadedKeys.add("none_l_symbol");
        loadCandidateStyles(defaultStyleMaps.get("none_p_symbolhalfhw")); loadedKeys.add("none_p_symbolhalfhw");
        loadCandidateStyles(defaultStyleMaps.get("cand")); loadedKeys.add("cand");
        // Assembly names are matched as they stand, without dropping the part before the first
        // '#', and Assembly is not added to loadedKeys.
        loadStyleMap(defaultStyleMaps.get("Assembly"), false);

        // Each pair is a portrait and a landscape keyboard of one input mode; loadStylePair
        // handles the two names in order.
        loadStylePair(new String[] {
                "d_p_pinyin", "d_l_pinyin"
        });

        loadStylePair(new String[] {
                "q_l_pinyin", "q_p_pinyin"
        });

        loadStylePair(new String[] {
                "q_p_english", "q_l_english"
        });

        // Marked only after every step succeeds; an exception leaves it false.
        initialized = true;
    }

    /**
     * Builds hand-made styles for candidate and symbol keyboards, choosing a builder by exact
     * match on the binding's target style name. Colours are read once per call: label colour,
     * minor-label colour, the adapter's main colour, and ICON_COLOR at 0.25 alpha for the grid
     * lines.
     */
    private void loadCandidateStyles(HashMap<String, KeyBinding> map) {
        int normalColor = skinData.getCandidateStyles().labelStyle.normalColor;
        int pressedColor = skinData.getCandidateStyles().minorLabelStyle.normalColor;
        int fontColor = toolbarConfig.getMainColor();
        int decorateStyle = skinData.getIntValue("CandidateIMEFunctionView", "ICON_COLOR") ;

        decorateStyle = ColorBlendUtils.adjustAlpha(decorateStyle, 0.25f);
        // Every entry is stored under its source name even when no branch matches, so unmatched
        // names, including the two horizontal candidate lines, are put into styleMap with a null
        // value.
        for (Map.Entry<String, KeyBinding> entry : map.entrySet()) {
            KeyBinding binding = entry.getValue();
            String entryName    = binding.getSrc();
            String binderStyle  = binding.getTarget();
            Bitmask layouts = null;
            // The four grid-line names all call builders with identical arguments, so they produce
            // equal styles under different names.
            if ("decorateLineStyle#candidate_grid_right".equals(binderStyle)) {
                layouts = buildGridRightLine(decorateStyle);
            } else if ("decorateLineStyle#candidate_grid_top".equals(binderStyle)) {
                layouts = buildGridTopLine(decorateStyle);
            } else if ("decorateLineStyle#candidate_grid_bottom".equals(binderStyle)) {
                layouts = buildGridBottomLine(decorateStyle);
            } else if ("decorateLineStyle#candidate_grid_left".equals(binderStyle)) {
                layouts = buildGridLeftLine(decorateStyle);
            } else if ("panelStyle#function_panel".equals(binderStyle)) {
                // Uses the digit_function_normal nine-patch that saveSkinBitmaps writes.
                layouts = buildPanelStyle("digit_function_normal.9.png");
            } else if ("dualTextBtnStyle#grid_symbol".equals(binderStyle)) {
                layouts = buildDualTextStyle(pressedColor, normalColor, "微软雅黑", "微软雅黑");

            } else if ("singleTextBtnStyle#function_return_symbol".equals(binderStyle)) {
                // An empty image name makes buildSizedIconStyle add no icon layer, leaving a
                // text-only button with font size 34 and the minor-label colour for both states.
                layouts = buildSizedIconStyle(fontColor, pressedColor, pressedColor, "", 34);
            } else if ("panelStyle#input_panel_ext".equals(binderStyle)) {
                layouts = buildInputPanelStyle();
            } else if ("singleTextBtnStyle#function_symbol_unlock".equals(binderStyle)) {
                // For icon buttons the second argument becomes the up-state colour and the third
                // the down-state colour, because the parameters are positional.
                layouts = buildDefaultIconStyle(fontColor, pressedColor, pressedColor, "keyboard_symbol_unlock.png");
            } else if ("dualTextBtnStyle#function_symbol_lock".equals(binderStyle)) {
                // Two icons in one button: the lock icon at 20 by 16 and the delete icon at 60 by
                // 60, both in the minor-label colour for up and down states.
                layouts = buildIconButtonStyle(pressedColor, pressedColor,
                        new String[] { "keyboard_symbol_lock.png", "keyboard_delete.png"}, new int[] {20, 16}, new int[] {60, 60});
            } else if ("singleTextBtnStyle#grid_symbol_cate".equals(binderStyle)) {
                layouts = buildGridStyle(fontColor, pressedColor, normalColor);
            } else if ("Keyboard".equals(binderStyle)) {
                // A target of "Keyboard" goes to buildCodeStyle, which then builds state
                // backgrounds from the binding itself.
                layouts = buildCodeStyle(binding);
            } else if (!"decorateLineStyle#candidate_horizontal_left".equals(binderStyle)
                    && !"decorateLineStyle#candidate_horizontal_right".equals(binderStyle)) {
                // Reached for every target not matched above other than the two horizontal
                // candidate lines, which keep a null style.
                if ("dualTextBtnStyle#grid_candidate1_ex".equals(binderStyle)) {
                    layouts = buildDualTextStyle(pressedColor, normalColor, "微软雅黑", "微软雅黑");
                } else if ("singleTextBtnStyle#function_shrink_portrait".equals(binderStyle)) {
                    layouts = buildDefaultIconStyle(fontColor, pressedColor, normalColor, "toolbar_expend_close.png");
                } else if ("singleTextBtnStyle#function_backspace_portrait".equals(binderStyle)) {
                    layouts = buildDefaultIconStyle(fontColor, pressedColor, normalColor, "keyboard_delete.png");
                } else if ("singleTextBtnStyle#function_pageup_portrait".equals(binderStyle)) {
                    layouts = buildDefaultIconStyle(fontColor, pressedColor, normalColor, "keyboard_cand_up.png");
                } else if ("singleTextBtnStyle#function_pagedown_portrait".equals(binderStyle)) {
                    layouts = buildDefaultIconStyle(fontColor, pressedColor, normalColor, "keyboard_cand_down.png");
                } else if ("dualTextBtnStyle#expend_yan".equals(binderStyle)) {
                    layouts = buildDualIconStyle(fontColor, pressedColor, normalColor, "keyboard_cand_yan.png", new int[] {28, 24}, new int[] {28, 32});
                } else if ("dualTextBtnStyle#expend_symbol".equals(binderStyle)) {
                    layouts = buildDualIconStyle(fontColor, pressedColor, normalColor, "keyboard_cand_yan.png", new int[] {34, 24}, new int[] {22, 25});
                } else if ("multiTextBtnStyle#function_switch_candidate".equals(binderStyle)) {
                    layouts = buildMultiTextStyle(fontColor, pressedColor , normalColor);
                } else if ("singleTextBtnStyle#function_candidate".equals(binderStyle)) {
                    layouts = buildDefaultIconStyle(fontColor, pressedColor, normalColor, "");
                } else if ("singleTextBtnStyle#function_temp_en".equals(binderStyle)) {
                    layouts = buildIconStyle(fontColor, pressedColor, normalColor, "keyboard_cand_temp_en.png");
                }
            }

            // Named after the binding's source so the style can be found by the name the map uses,
            // not by the target style name that picked the builder.
            if (layouts != null)
                layouts.name = entryName;
            styleMap.put(entryName, layouts);
        }
    }

    /**
     * The first argument is not read. Normal states use pressedColor for text and translucent
     * fill; the second array, the focus set (as buildIconStyle labels it), uses focusColor. The
     * font is fixed at size 34.
     */
    private Bitmask buildGridStyle(int singleLineColor, int pressedColor, int focusColor) {
        Bitmask layouts;
        String pathFont = "微软雅黑";
        int textSize = 34;

        LayoutItem[] nomalCoord = buildCandidateStates(pressedColor, pressedColor, pathFont, textSize);
        LayoutItem[] selectCoord = buildCandidateStates(focusColor, focusColor, pathFont, textSize);

        layouts = renderer.buildSlotLayout(nomalCoord, selectCoord);
        return layouts;
    }

    /**
     * The same panel object serves both states: after the up state is created it is renamed to
     * down and given a fill of the text colour at 0.4 alpha with size values 0 and 0.
     */
    private LayoutItem[] buildCandidateStates(int textNormalColor, int textPressedColor, String textFont, int textSize) {
        TextStyle labelStyle = new TextStyle();
        labelStyle.normalColor = textNormalColor;
        labelStyle.focusColor = textPressedColor;
        labelStyle.fontSize = textSize;
        labelStyle.fontName = textFont;
        List<TextStyle> labels = new ArrayList<>();
        labels.add(labelStyle);
        KeyboardPanel states1 = new KeyboardPanel();
        states1.setName("up");
        states1.setKeys(labels);
        LayoutItem state = createButtonState(states1);
        KeyStyle properties = new KeyStyle();
        GradientStyle border = new GradientStyle();
        List<Shape.Coordinate> gradientSkroke = new ArrayList<Shape.Coordinate>();
        gradientSkroke.add(new Shape.Coordinate(2, -1));
        gradientSkroke.add(new Shape.Coordinate(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(textNormalColor, 0.4f), 0));
        gradientSkroke.add(new Shape.Coordinate(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(textNormalColor, 0.4f), 10000));
        border.setStops(gradientSkroke);
        properties.setFill(border);
        properties.setSize(new int[]{0, 0});
        states1.setName("down");
        states1.setStyle(properties);
        LayoutItem state2 = createButtonState(states1);
        LayoutItem state1 = state;
        LayoutItem[] nomalCoord = { state1, state2 };
        return nomalCoord;
    }

    /**
     * textSize holds the first icon's width and height and pressedTextSize the second's, since
     * TextStyleSpec takes the image name, width and height as addIconLayer passes them. The down
     * state swaps each name for its prezz image and uses pressedColor.
     */
    private Bitmask buildIconButtonStyle(int fontColor, int pressedColor, String[] strings, int[] textSize, int[] pressedTextSize) {
        Bitmask layouts;
        KeyboardPanel states11 = new KeyboardPanel();
        states11.setName("up");

        TextStyleSpec text = new TextStyleSpec(strings[0], textSize[0], textSize[1]);
        text.setDepth(fontColor);
        states11.addButton(text);

        text = new TextStyleSpec(strings[1], pressedTextSize[0], pressedTextSize[1]);
        text.setDepth(fontColor);
        states11.addButton(text);
        // One KeyStyle object serves both states; its background is switched to the pressed
        // nine-patch before the down state is created.
        KeyStyle border = new KeyStyle();
        border.setSize(new int[]{6, 6});
        border.setStyle(getNormalBackground());
        states11.setStyle(border);
        DualButtonItem state1 = createDualButton(states11);

        KeyboardPanel states22 = new KeyboardPanel();
        states22.setName("down");

        text = new TextStyleSpec(ThemeSkinManager.pressedName(strings[0], "prezz"), textSize[0], textSize[1]);
        text.setDepth(pressedColor);
        states22.addButton(text);
        text = new TextStyleSpec(ThemeSkinManager.pressedName(strings[1], "prezz"), pressedTextSize[0], pressedTextSize[1]);
        text.setDepth(pressedColor);
        states22.addButton(text);

        border.setStyle(getPressedBackground());
        states22.setStyle(border);
        DualButtonItem state2 = createDualButton(states22);
        LayoutItem[] nomalCoord = {state1, state2};
        layouts = renderer.buildSlotLayout(nomalCoord, null);
        return layouts;
    }

    /**
     * Two text lines, sizes 41 and 22, in strokeLineColor with pressedColor as focus colour. The
     * down state reuses the same panel and label list and adds a fill of strokeLineColor at 0.4
     * alpha.
     */
    private Bitmask buildDualTextStyle(int strokeLineColor, int pressedColor, String pathFont1, String pathFont2) {
        LayoutItem[] nomalCoord;
        int fontSize = 41;

        KeyboardPanel states1 = new KeyboardPanel();
        states1.setName("up");
        List<TextStyle> labels = new ArrayList<>();
        TextStyle labelStyle = new TextStyle();
        labelStyle.fontSize = fontSize;
        labelStyle.fontName = pathFont1;
        labelStyle.normalColor = strokeLineColor;
        labelStyle.focusColor = pressedColor;
        TextStyle labelStyle2 = new TextStyle();
        labelStyle2.fontSize = 22;
        labelStyle2.normalColor = strokeLineColor;
        labelStyle2.focusColor = pressedColor;
        labelStyle2.fontName = pathFont2;
        labels.add(labelStyle);
        labels.add(labelStyle2);
        states1.setKeys(labels);
        DualButtonItem state1 = createDualButton(states1);

        GradientStyle border = new GradientStyle();
        List<Shape.Coordinate> gradientSkroke = new ArrayList<Shape.Coordinate>();
        gradientSkroke.add(new Shape.Coordinate(2, -1));
        gradientSkroke.add(new Shape.Coordinate(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(strokeLineColor, 0.4f), 0));
        gradientSkroke.add(new Shape.Coordinate(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(strokeLineColor, 0.4f), 10000));
        border.setStops(gradientSkroke);
        KeyStyle properties = new KeyStyle();
        properties.setFill(border);
        properties.setSize(new int[]{0, 0});
        states1.setName("down");
        states1.setStyle(properties);
        DualButtonItem state2 = createDualButton(states1);
        LayoutItem state = state1;
        nomalCoord = new LayoutItem[]{ state, state2 };
        Bitmask layouts = renderer.buildSlotLayout(nomalCoord, null);
        return layouts;
    }

    /**
     * Three frame-sequence states (up, down, disable) with the QSIndicator font; the labels are
     * sized 34, 34 and 24. fillColor is used as each label's focus colour, and the first argument
     * is not read.
     */
    private Bitmask buildMultiTextStyle(int strokeLineColor, int pressedColor, int fillColor) {
        KeyboardPanel states1 = new KeyboardPanel();
        int fillAlpha;
        states1.setName("up");
        KeyStyle border = new KeyStyle();
        border.setSize(new int[]{6, 6});
        border.setStyle(getNormalBackground());
        states1.setStyle(border);
        TextStyle labelStyle, err;
        labelStyle = new TextStyle();
        labelStyle.focusColor = fillColor;
        labelStyle.normalColor = pressedColor;
        labelStyle.fontSize = 34;
        labelStyle.fontName = "QSIndicator";
        err = new TextStyle();
        err.focusColor = fillColor;
        err.normalColor = pressedColor;
        err.fontSize = 34;
        err.fontName = "QSIndicator";
        TextStyle labelStyle3 = new TextStyle();
        labelStyle3.focusColor = fillColor;
        labelStyle3.normalColor = pressedColor;
        labelStyle3.fontSize = 24;
        labelStyle3.fontName = "QSIndicator";
        List<TextStyle> labels = new ArrayList<>();
        labels.add(labelStyle);
        labels.add(err);
        labels.add(labelStyle3);
        states1.setKeys(labels);
        LayoutItem state1 = createFrameSequence(states1);

        KeyboardPanel states2 = new KeyboardPanel();
        states2.setName("down");
        border.setStyle(getPressedBackground());
        states2.setStyle(border);
        // labels is the same list already given to states1, so this add leaves both panels holding
        // a four-entry list whose last entry is labelStyle again.
        labels.add(labelStyle);
        states2.setKeys(labels);
        LayoutItem state2 = createFrameSequence(states2);

        KeyboardPanel states3 = new KeyboardPanel();
        states3.setName("disable");
        border.setStyle(getNormalBackground());
        states3.setStyle(border);
        // The disabled state gets its own label list in the normal text colour at 0.6 alpha, so
        // the shared list above is not touched by this step.
        fillAlpha = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(pressedColor, 0.6f);
        TextStyle labelStyle_b = new TextStyle();
        labelStyle_b.focusColor = fillAlpha;
        labelStyle_b.normalColor = fillAlpha;
        labelStyle_b.fontSize = 34;
        labelStyle_b.fontName = "QSIndicator";
        TextStyle err_b = new TextStyle();
        err_b.focusColor = fillAlpha;
        err_b.normalColor = fillAlpha;
        err_b.fontSize = 34;
        err_b.fontName = "QSIndicator";
        TextStyle labelStyle3_b = new TextStyle();
        labelStyle3_b.focusColor = fillAlpha;
        labelStyle3_b.normalColor = fillAlpha;
        labelStyle3_b.fontSize = 24;
        labelStyle3_b.fontName = "QSIndicator";
        List<TextStyle> labels_b = new ArrayList<>();
        labels_b.add(labelStyle_b);
        labels_b.add(err_b);
        labels_b.add(labelStyle3_b);
        states3.setKeys(labels_b);
        LayoutItem state3 = createFrameSequence(states3);

        LayoutItem[] nomalCoord = {
                state1,
                state2,
                state3
        };
        Bitmask layouts = renderer.buildSlotLayout(nomalCoord, null);
        return layouts;
    }

    /**
     * Builds up, down and disable states with icon images tagged normal, prezz and dprezz, plus a
     * focus set tagged fnormal and fpress. Icons are 60 by 60 inside a 60 by 60 icon rectangle,
     * and every image step is skipped for an empty name. The first argument is not read.
     */
    private Bitmask buildIconStyle(int strokeLineColor, int pressedColor, int fillColor, String pathName) {
        Bitmask layouts;
        KeyboardPanel states1 = new KeyboardPanel();
        states1.setName("up");
        KeyStyle border = new KeyStyle();
        border.setSize(new int[]{6, 6});
        border.setStyle(getNormalBackground());
        states1.setStyle(border);
        SkinConfig config = new SkinConfig();
        config.iconRect = new RectF(0, 0, 60, 60);
        if (!TextUtils.isEmpty(pathName)) {
            String source = ThemeSkinManager.pressedName(pathName, "normal");
            addIconLayerDefault(source, pressedColor, states1);
            states1.setLayoutInfo(config);
        }

        LayoutItem state1 = createButtonState(states1);

        KeyboardPanel states2 = new KeyboardPanel();
        states2.setName("down");
        border.setStyle(getPressedBackground());
        states2.setStyle(border);
        if (!TextUtils.isEmpty(pathName)) {
            String source = ThemeSkinManager.pressedName(pathName, "prezz");
            addIconLayerDefault(source, fillColor, states2);
            states2.setLayoutInfo(config);
        }
        LayoutItem state2 = createButtonState(states2);

        KeyboardPanel states3 = new KeyboardPanel();
        states3.setName("disable");
        border.setStyle(getNormalBackground());
        states3.setStyle(border);
        if (!TextUtils.isEmpty(pathName)) {
            String source = ThemeSkinManager.pressedName(pathName, "dprezz");
            addIconLayerDefault(source, pressedColor, states3);
            states3.setLayoutInfo(config);
        }
        LayoutItem state3 = createButtonState(states3);

        LayoutItem[] nomalCoord = {
                state1,
                state2,
                state3
        };

        // 焦点态
        KeyboardPanel fstates1 = new KeyboardPanel();
        // The focus set below is passed as the second array to buildSlotLayout.
        fstates1.setName("normal");
        border.setStyle(getNormalBackground());
        fstates1.setStyle(border);
        if (!TextUtils.isEmpty(pathName)) {
            String source = ThemeSkinManager.pressedName(pathName, "fnormal");
            addIconLayerDefault(source, fillColor, fstates1);
            fstates1.setLayoutInfo(config);
        }
        state1 = createButtonState(fstates1);

        KeyboardPanel fstates2 = new KeyboardPanel();
        fstates2.setName("down");
        border.setStyle(getPressedBackground());
        fstates2.setStyle(border);
        if (!TextUtils.isEmpty(pathName)) {
            String source = ThemeSkinManager.pressedName(pathName, "fpress");
            addIconLayerDefault(source, pressedColor, fstates2);
            fstates2.setLayoutInfo(config);
        }
        state2 = createButtonState(fstates2);

        KeyboardPanel err2 = new KeyboardPanel();
        err2.setName("down");
        border.setStyle(getPressedBackground());
        err2.setStyle(border);
        if (!TextUtils.isEmpty(pathName)) {
            String source = ThemeSkinManager.pressedName(pathName, "fpress");
            addIconLayerDefault(source, pressedColor, err2);
            err2.setLayoutInfo(config);
        }
        LayoutItem[] fnomalCoord = {
                state1,
                state2,
                createButtonState(fstates2)
        };
        // Normal states go first and focus states second.
        layouts = renderer.buildSlotLayout(nomalCoord, fnomalCoord);
        return layouts;
    }

    /**
     * The standard icon button with text size 45.
     */
    private Bitmask buildDefaultIconStyle(int strokeLineColor, int pressedColor, int fillColor, String pathName) {
        return buildSizedIconStyle(strokeLineColor, pressedColor, fillColor, pathName, 45);
    }

    /**
     * One labelStyle3 object and one labels list are shared by all three states; each step appends
     * labelStyle3 again, so the list ends with three references to the same style. fontColor is
     * not read.
     */
    private Bitmask buildSizedIconStyle(int fontColor, int normalColor, int pressedColor, String imageName, int txtSize) {
        Bitmask layouts;
        KeyboardPanel states1 = new KeyboardPanel();
        states1.setName("up");
        KeyStyle border = new KeyStyle();
        border.setSize(new int[]{6, 6});
        border.setStyle(getNormalBackground());
        states1.setStyle(border);
        SkinConfig config = new SkinConfig();
        config.iconRect = new RectF(0, 0, 60, 60);

        TextStyle labelStyle3 = new TextStyle();
        labelStyle3.focusColor = pressedColor;
        labelStyle3.normalColor = normalColor;
        labelStyle3.fontSize = txtSize;
        labelStyle3.fontName = "QSIndicator";
        List<TextStyle> labels = new ArrayList<>();
        labels.add(labelStyle3);
        states1.setKeys(labels);

        if (!TextUtils.isEmpty(imageName)) {
            String source = ThemeSkinManager.pressedName(imageName, "normal");
            addIconLayerDefault(source, normalColor, states1);
            states1.setLayoutInfo(config);
        }

        LayoutItem state1 = createButtonState(states1);

        KeyboardPanel states2 = new KeyboardPanel();
        states2.setName("down");
        border.setStyle(getPressedBackground());
        states2.setStyle(border);
        labels.add(labelStyle3);
        states2.setKeys(labels);
        if (!TextUtils.isEmpty(imageName)) {
            String source = ThemeSkinManager.pressedName(imageName, "prezz");
            addIconLayerDefault(source, pressedColor, states2);
            states2.setLayoutInfo(config);
        }
        LayoutItem state2 = createButtonState(states2);

        KeyboardPanel entity = new KeyboardPanel();
        entity.setName("disabled");
        border.setStyle(getNormalBackground());
        entity.setStyle(border);
        // Rewrites the shared labelStyle3 in place with 0.6 alpha, and the disabled icon is tinted
        // with that faded colour.
        labelStyle3.normalColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(labelStyle3.normalColor, 0.6f);
        labels.add(labelStyle3);
        entity.setKeys(labels);
        if (!TextUtils.isEmpty(imageName)) {
            String source = ThemeSkinManager.pressedName(imageName, "disable");
            addIconLayerDefault(source, labelStyle3.normalColor, entity);
            entity.setLayoutInfo(config);
        }
        LayoutItem entityLayout = createButtonState(entity);

        LayoutItem[] nomalCoord = { state1, state2, entityLayout };
        layouts = renderer.buildSlotLayout(nomalCoord, null);
        return layouts;
    }

    /**
     * Like buildSizedIconStyle but with two text lines, sizes textSize[0] and textSize[1], and an
     * icon of imgSize width and height used for both the icon layer and iconRect. The two label
     * styles and their list are shared by all three dual-button states.
     */
    private Bitmask buildDualIconStyle(int fontColor, int normalColor, int pressedColor,
                                       String imageName, int[] textSize, int[] imgSize) {
        LayoutItem[] nomalCoord;
        Bitmask layouts;
        KeyboardPanel states1 = new KeyboardPanel();
        states1.setName("up");
        KeyStyle border = new KeyStyle();
        border.setSize(new int[]{6, 6});
        border.setStyle(getNormalBackground());
        states1.setStyle(border);
        SkinConfig config = new SkinConfig();
        config.iconRect = new RectF(0, 0, imgSize[0], imgSize[1]);
        TextStyle labelStyle3 = new TextStyle();
        labelStyle3.focusColor = pressedColor;
        labelStyle3.normalColor = normalColor;
        labelStyle3.fontSize = textSize[0];
        labelStyle3.fontName = "QSIndicator";

        TextStyle labelStyle3_2 = new TextStyle();
        labelStyle3_2.focusColor = pressedColor;
        labelStyle3_2.normalColor = normalColor;
        labelStyle3_2.fontSize = textSize[1];
        labelStyle3_2.fontName = "QSIndicator";

        List<TextStyle> labels = new ArrayList<>();
        labels.add(labelStyle3);
        labels.add(labelStyle3_2);
        states1.setKeys(labels);

        if (!TextUtils.isEmpty(imageName)) {
            String source = ThemeSkinManager.pressedName(imageName, "normal");
            addIconLayer(source, normalColor, states1, imgSize[0], imgSize[1]);
            states1.setLayoutInfo(config);
        }

        DualButtonItem state1 = createDualButton(states1);

        KeyboardPanel states2 = new KeyboardPanel();
        states2.setName("down");
        border.setStyle(getPressedBackground());
        states2.setStyle(border);
        states2.setKeys(labels);
        if (!TextUtils.isEmpty(imageName)) {
            String source = ThemeSkinManager.pressedName(imageName, "prezz");
            addIconLayer(source, pressedColor, states2, imgSize[0], imgSize[1]);
            states2.setLayoutInfo(config);
        }
        DualButtonItem state2 = createDualButton(states2);

        KeyboardPanel entity = new KeyboardPanel();
        entity.setName("disabled");
        border.setStyle(getNormalBackground());
        entity.setStyle(border);
        labelStyle3.normalColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(labelStyle3.normalColor, 0.6f);
        labelStyle3_2.normalColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(labelStyle3.normalColor, 0.6f);
        entity.setKeys(labels);
        if (!TextUtils.isEmpty(imageName)) {
            String source = ThemeSkinManager.pressedName(imageName, "disable");
            addIconLayer(source, labelStyle3.normalColor, entity, imgSize[0], imgSize[1]);
            entity.setLayoutInfo(config);
        }
        DualButtonItem entityLayout = createDualButton(entity);

        nomalCoord = new LayoutItem[]{state1, state2, entityLayout};
        layouts = renderer.buildSlotLayout(nomalCoord, null);
        return layouts;
    }

    /**
     * The tint colour is passed through setDepth, and the layer is appended to the panel's
     * buttons.
     */
    private void addIconLayer(String imageName, int textNormalColor, KeyboardPanel states1, int widhth, int height) {
        TextStyleSpec spec10 = new TextStyleSpec(imageName, widhth, height);
        spec10.setDepth(textNormalColor);
        states1.addButton(spec10);
    }

    /**
     * The 60 by 60 size used by most icon buttons here.
     */
    private void addIconLayerDefault(String imageName, int textNormalColor, KeyboardPanel states1) {
        addIconLayer(imageName, textNormalColor, states1, 60, 60);
    }

    /**
     * Uses the panel_normal nine-patch that saveSkinBitmaps writes.
     */
    private Bitmask buildInputPanelStyle() {
        return buildPanelStyle("panel_normal.9.png");
    }

    /**
     * One up state drawn with the given nine-patch and nothing else.
     */
    private Bitmask buildPanelStyle(String path) {
        KeyboardPanel states3 = new KeyboardPanel();
        states3.setName("up");

        KeyStyle style_entity2 = new KeyStyle();
        style_entity2.setStyle(createBackground(path));
        states3.setStyle(style_entity2);
        LayoutItem state3 = createIndexed(states3);
        LayoutItem[] nomalCoord = {state3};
        Bitmask layouts = renderer.buildSlotLayout(nomalCoord, null);

        return layouts;
    }

    private ImageSpec getNormalBackground() {
        return createBackground("digit_function_normal.9.png");
    }

    private ImageSpec getPressedBackground() {
        return createBackground("digit_function_down.9.png");
    }

    /**
     * Every nine-patch background built here shares the same six params values, so changing them
     * affects all function buttons and panels at once.
     */
    private ImageSpec createBackground(String path) {
        ImageSpec spec = new ImageSpec();
        spec.imagePath = path;
        spec.params = new int[]{0, 30, 30, 0, 30, 30};
        return spec;
    }

    /**
     * No fill is passed; the colour goes in as the shape and the two points as the outline, drawn
     * as a path.
     */
    private Bitmask buildPointStyle(Point fillStart, Point fillEnd, int fillColor) {
        Bitmask layouts;
        layouts = buildCompositeStyle(null, new IntValue(fillColor), new PointPair(fillStart, fillEnd));
        return layouts;
    }

    /**
     * All four grid-line builders pass (0, 0) for both points, so any real line length must come
     * from elsewhere.
     */
    private Bitmask buildGridRightLine(int fillColor) {
        return buildPointStyle(new Point(0, 0), new Point(0, 0), fillColor);
    }

    private Bitmask buildGridLeftLine(int fillColor) {
        return buildPointStyle(new Point(0, 0), new Point(0, 0), fillColor);
    }

    private Bitmask buildGridTopLine(int fillColor) {
        return buildPointStyle(new Point(0, 0), new Point(0, 0), fillColor);
    }

    private Bitmask buildGridBottomLine(int fillColor) {
        return buildPointStyle(new Point(0, 0), new Point(0, 0), fillColor);
    }

    /**
     * Builds one up state from a path-type KeyStyle, wrapped as a sized control rather than a
     * button.
     */
    private Bitmask buildCompositeStyle(GradientStyle border, IntValue interiorShadowColor, PointPair shadow) {
        Bitmask layouts;
        KeyboardPanel states1 = new KeyboardPanel();
        states1.setName("up");
        KeyStyle properties = new KeyStyle();
        properties.setFill(border);
        properties.setOutline(shadow);
        properties.setShape(interiorShadowColor);
        properties.setShapeType("path");
        states1.setStyle(properties);
        SizedCtrl state = createSized(states1);
        LayoutItem[] nomalCoord = {
                state
        };
        layouts = renderer.buildSlotLayout(nomalCoord, null);
        return layouts;
    }

    /**
     * Builds four toolbar icon styles (close, expand, candidate close, translate) on one reused
     * SkinConfig whose icon lists are cleared between icons. Only up and down states are kept:
     * slot 2, the disabled state, is set to null before each layout is built.
     */
    private void buildToolbarButtons() {
        SkinConfig config = new SkinConfig();
        int normalColor = skinData.getIntValue("CandidateIMEFunctionView", "ICON_COLOR");
        int disabledColor;
        TextStyle textStyle;

        // When ICON_COLOR yields Integer.MIN_VALUE, the colours come from the candidate
        // minor-label style, and that shared style object is also set to size 45 and the
        // QSIndicator font. It is the same object buildCandidateGrid set to size 44 and that
        // buildPopupStyles later clones.
        if (normalColor == Integer.MIN_VALUE) {
            textStyle = skinData.getCandidateStyles().minorLabelStyle;
            textStyle.fontSize = 45;
            textStyle.fontName = "QSIndicator";
            config.textStyles = new ArrayList<>();
            config.textStyles.add(textStyle);

            normalColor    = textStyle.normalColor;
            disabledColor  = textStyle.focusColor;
        } else {
            // With an explicit ICON_COLOR the down-state colour is the same colour at 0.6 alpha.
            textStyle = new TextStyle();
            textStyle.normalColor = normalColor;
            textStyle.focusColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(normalColor, 0.6f);
            textStyle.fontSize = 45;
            textStyle.fontName = "QSIndicator";
            config.textStyles = new ArrayList<>();
            config.textStyles.add(textStyle);

            normalColor    = textStyle.normalColor;
            disabledColor  = textStyle.focusColor;
        }

        // 关闭
        String pathName = "toolbar_close.png";

        // The two colours fill the up-state icon and the down- and disable-state icons
        // respectively.
        addToolbarIcon(pathName, new int[] { normalColor, disabledColor }, config);

        LayoutItem[] nomalCoord = buildSingleTextStates(config);
        nomalCoord[2] = null;
        Bitmask iconSpec = renderer.buildSlotLayout(nomalCoord, null);

        if (iconSpec != null)
            iconSpec.name = "singleTextBtnStyle#toolbar";
        styleMap.put(iconSpec.name, iconSpec);

        // 展开
        config.primaryItems.clear();
        // Clearing both lists stops the previous icon's images from carrying into the next style.
        config.secondaryItems.clear();
        pathName = "tool_expand.png";

        addToolbarIcon(pathName, new int[] { normalColor, disabledColor }, config);

        nomalCoord = buildSingleTextStates(config);
        nomalCoord[2] = null;
        iconSpec = renderer.buildSlotLayout(nomalCoord, null);

        if (iconSpec != null)
            iconSpec.name = "singleTextBtnStyle#toolbar_expand";
        styleMap.put(iconSpec.name, iconSpec);


        config.primaryItems.clear();
        config.secondaryItems.clear();
        pathName = "toolbar_cand_close.png";

        addToolbarIcon(pathName, new int[]{normalColor, disabledColor}, config);
        nomalCoord = buildSingleTextStates(config);
        nomalCoord[2] = null;
        iconSpec = renderer.buildSlotLayout(nomalCoord, null);

        if (iconSpec != null) {
            iconSpec.name = "singleTextBtnStyle#toolbar_cand_close";
        }
        styleMap.put(iconSpec.name, iconSpec);


        // 翻译
        config.primaryItems.clear();
        config.secondaryItems.clear();
        pathName = "translate_icon.png";

        // The translate icon is 88 by 88; the others use the 60 by 60 default.
        addToolbarIconSized(pathName, new int[] { normalColor, disabledColor }, config, 88, 88);
        nomalCoord = buildSingleTextStates(config);
        nomalCoord[2] = null;
        iconSpec = renderer.buildSlotLayout(nomalCoord, null);
        if (iconSpec != null)
            iconSpec.name = "singleTextBtnStyle#toolbar_translate";
        styleMap.put(iconSpec.name, iconSpec);
    }

    private void addToolbarIcon(String pathName, int[] disabledColor, SkinConfig config) {
        addToolbarIconSized(pathName, disabledColor, config, 60, 60);
    }

    /**
     * The normal image goes into primaryItems, which buildStatePanels gives to the up state, and
     * the prezz image into secondaryItems, used by both the down and disable states. colors[0]
     * tints the first and colors[1] the second; both specs keep the base name through setSource,
     * and iconRect is reset to this icon's size.
     */
    private void addToolbarIconSized(String pathName, int[] disabledColor, SkinConfig config, int w, int h) {
        String source1, source2;
        source1 = ThemeSkinManager.pressedName(pathName, "normal");
        TextStyleSpec spec10 = new TextStyleSpec(source1, w, h);
        spec10.setDepth(disabledColor[0]);
        spec10.setSource(pathName);
        config.primaryItems.add(spec10);

        source2 = ThemeSkinManager.pressedName(pathName, "prezz");
        TextStyleSpec spec = new TextStyleSpec(source2, w, h);
        spec.setDepth(disabledColor[1]);
        spec.setSource(pathName);
        config.secondaryItems.add(spec);

        config.iconRect = new RectF(0, 0, w, h);
    }

    /**
     * A null or empty map is skipped. Entries whose builder returns null are not stored, so a
     * default style of the same name is kept when a custom entry yields nothing.
     */
    private void loadStyleMap(HashMap<String, KeyBinding> map, boolean reformat) {
        if (map == null || map.isEmpty())
            return;

        String entryName;
        for (Map.Entry<String, KeyBinding> entry : map.entrySet()) {
            KeyBinding binding = entry.getValue();
            entryName = binding.getSrc();
            Bitmask layouts = buildStyleFromEntry(binding, reformat);
            if (layouts != null)
                styleMap.put(entryName, layouts);
        }
    }

    /**
     * When reformat is true, everything up to and including the first '#' is dropped before
     * matching: "handwrite#singleTextBtnStyle#input_comma" is matched as
     * "singleTextBtnStyle#input_comma". A name without '#' is unchanged, while
     * "singleTextBtnStyle#x" becomes "x" and matches nothing. Empty sources return null.
     */
    private Bitmask buildStyleFromEntry(KeyBinding binding, boolean reformat) {
        String entryName = binding.getSrc();
        String relatedTab = binding.getTarget();
        String shortKey = binding.getDefaultValue();
        if (TextUtils.isEmpty(entryName))
            return null;

        if (reformat) {
            int pos = entryName.indexOf('#');
            entryName = entryName.substring(pos + 1);
        }

        // "panelStyle#none" is tested, ignoring case, before the general panelStyle prefix so that
        // it gets the empty panel; decorate lines and unknown prefixes give null.
        if (entryName.startsWith("decorateLineStyle#")) {
            return null;
        } else if (entryName.startsWith("dualTextBtnStyle#")) {
            return buildDualTextBinding(binding);
        } else if (entryName.startsWith("singleTextBtnStyle#")) {
            return buildSingleTextBinding(binding);
        } else if (entryName.startsWith("multiTextBtnStyle#")){
            return buildMultiTextBinding(binding);
        } else if (entryName.equalsIgnoreCase("panelStyle#none")) {
            return buildNoPanelStyle();
        } else if (entryName.startsWith("panelStyle#")) {
            return buildCodeStyle(binding);
        } else if (entryName.startsWith("staticTextStyle#")) {
            return buildStaticStyle(binding);
        } else {
            return null;
        }
    }

    /**
     * One up state with shape value 0 and size values 0 and 0.
     */
    private Bitmask buildNoPanelStyle() {
        KeyboardPanel states1 = new KeyboardPanel();
        states1.setName("up");
        KeyStyle properties = new KeyStyle();
        properties.setShape(new IntValue(0));
        properties.setSize(new int[]{0, 0});
        states1.setStyle(properties);
        LayoutItem state = createIndexed(states1);
        LayoutItem[] states2 = {
                state
        };
        Bitmask layouts = renderer.buildSlotLayout(states2, null);
        return layouts;
    }

    /**
     * Needs a non-null target. CandidateCodeView takes images by extra key, Keyboard builds state
     * backgrounds from the binding, and the two toolbar sources take the portrait or landscape
     * candidate images and margins. Any other binding gets an empty SkinConfig, so the panel has
     * no image.
     */
    private Bitmask buildCodeStyle(KeyBinding binding) {
        SkinConfig skinConfig = new SkinConfig();
        String relatedTab = binding.getTarget();
        if (relatedTab.equals("CandidateCodeView")) {
            Map<String, String> map = binding.getExtras();
            // Each extra overwrites stateImages, so only the last entry visited decides the
            // images; a named background map is used when the per-key lookup gives null.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                skinConfig.stateImages = skinData.getImageBackgrounds(binding.getTarget(), key);
                if (skinConfig.stateImages == null)
                    skinConfig.stateImages = skinData.getStylesByName(value);
            }
        } else if (relatedTab.equals("Keyboard")) {
            skinConfig.stateImages = skinData.buildStateBackgrounds(binding);
        } else if ("panelStyle#toolbar_portrait".equals(binding.getSrc())) {
            skinConfig.stateImages = skinData.getCandidateStyles().stateImages;
            skinConfig.margins = skinData.getCandidateStyles().margins;
        } else if ("panelStyle#toolbar_landscape".equals(binding.getSrc())) {
            skinConfig.stateImages = skinData.getCandidateLandStyles().stateImages;
            skinConfig.margins = skinData.getCandidateLandStyles().margins;
        }


        LayoutItem[] states = buildStateArray(skinConfig);
        Bitmask layout = renderer.buildSlotLayout(states, null);

        if (layout != null)
            layout.name = binding.getSrc();
        return layout;
    }

    /**
     * One up state built from the NORMAL image (null if there is no image map), the text styles
     * and the margins, wrapped as an indexed control.
     */
    private LayoutItem[] buildStateArray(SkinConfig skinConfig) {
        List<TextStyle> labels = skinConfig.textStyles;
        Map<String, ImageSpec> imageSpec = skinConfig.stateImages;
        ImageSpec spec;
        spec = imageSpec == null ? null : imageSpec.get("NORMAL");
        KeyboardPanel panel = new KeyboardPanel(labels, spec);
        panel.setLayoutInfo(skinConfig);
        panel.setName("up");
        KeyboardPanel[] state1 = new KeyboardPanel[] { panel };
        panel.setBounds(skinConfig.margins);
        KeyboardPanel[] states1 = state1;
        LayoutItem compactStates = createIndexed(states1[0]);
        LayoutItem[] states = new LayoutItem[] {
                compactStates
        };
        return states;
    }

    /**
     * Starts from the loader's key style. The compose entry takes the composing label style and
     * the composing images, and the compose_focus entry takes the composing minor-label style.
     * Both set font size 38 and the font name on the loader's own objects rather than on copies.
     */
    private Bitmask buildStaticStyle(KeyBinding binding) {
        SkinConfig skinConfig = skinData.buildKeyStyle(binding);
        if (skinConfig == null)
            return null;

        if ("staticTextStyle#compose".equals(binding.getSrc())) {
            skinConfig.textStyles = new ArrayList<>();

            TextStyle textStyle_entity  = skinData.getComposingStyles().labelStyle;
            textStyle_entity.fontSize = 38;
            textStyle_entity.fontName = "微软雅黑";
            skinConfig.textStyles.add(textStyle_entity);

            skinConfig.stateImages = skinData.getComposingStyles().stateImages;
        } else if ("staticTextStyle#compose_focus".equals(binding.getSrc())) {
            skinConfig.textStyles = new ArrayList<>();

            TextStyle textStyle_entity2  = skinData.getComposingStyles().minorLabelStyle;
            textStyle_entity2.fontSize = 38;
            textStyle_entity2.fontName = "微软雅黑";
            skinConfig.textStyles.add(textStyle_entity2);
        }


        LayoutItem[] nomalCoord = buildStaticStates(skinConfig);
        // The same state array is passed as both the normal and the second set, so focus looks the
        // same as normal.
        Bitmask layout = renderer.buildSlotLayout(nomalCoord, nomalCoord);

        if (layout != null)
            layout.name = binding.getSrc();
        return layout;
    }

    /**
     * Same as buildStateArray but wrapped as a touch region.
     */
    private LayoutItem[] buildStaticStates(SkinConfig config) {
        List<TextStyle> labels = config.textStyles;
        Map<String, ImageSpec> imageSpec = config.stateImages;
        ImageSpec spec;
        spec = imageSpec == null ? null : imageSpec.get("NORMAL");
        KeyboardPanel panel = new KeyboardPanel(labels, spec);
        panel.setLayoutInfo(config);
        panel.setName("up");
        KeyboardPanel[] state1 = new KeyboardPanel[] { panel };
        panel.setBounds(config.margins);
        KeyboardPanel[] states1 = state1;
        LayoutItem compactStates = createTouchRegion(states1[0]);
        LayoutItem[] states = new LayoutItem[] {
                compactStates
        };
        return states;
    }

    /**
     * QQ_TEXT_SIZE needs three sizes when a minor label exists or can be cloned: "40,30,20" sets
     * the label to 40, the minor label to 30 and adds a third style of size 20 with the label's
     * font. A missing minor label is cloned from the label and its font name taken from the
     * MinorLabel extra. textStyles must be non-null for the additions.
     */
    private Bitmask buildMultiTextBinding(KeyBinding binding) {
        SkinConfig skinConfig = skinData.buildKeyStyle(binding);
        if (skinConfig == null)
            return null;

        Map<String, String> map = binding.getExtras();
        int[] textSize = parseIntList(map.get("QQ_TEXT_SIZE"));
        if (textSize != null) {

            try {
                if (skinConfig.labelStyle != null)
                    skinConfig.labelStyle.fontSize = textSize[0];
                if (skinConfig.minorLabelStyle != null)
                    skinConfig.minorLabelStyle.fontSize = textSize[1];
                else {
                    if (skinConfig.labelStyle != null) {
                        skinConfig.minorLabelStyle = (TextStyle) skinConfig.labelStyle.clone();
                        skinConfig.minorLabelStyle.fontSize = textSize[1];
                        skinConfig.minorLabelStyle.fontName = map.get("MinorLabel");
                        skinConfig.textStyles.add(skinConfig.minorLabelStyle);
                    }
                }
                // Appended after the minor label, so textStyles ends as label, minor label and
                // this third line when built from a label only.
                if (skinConfig.minorLabelStyle != null) {
                    TextStyle textStyle = (TextStyle) skinConfig.minorLabelStyle.clone();
                    textStyle.fontSize = textSize[2];
                    textStyle.fontName = skinConfig.labelStyle.fontName;
                    skinConfig.textStyles.add(textStyle);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }


        LayoutItem[] nomalCoord = buildMultiTextStates(skinConfig);
        Bitmask layout = renderer.buildSlotLayout(nomalCoord, null);

        if (layout != null)
            layout.name = binding.getSrc();
        return layout;
    }

    /**
     * Three text slots per state, wrapped as frame sequences.
     */
    private LayoutItem[] buildMultiTextStates(SkinConfig skinConfig) {
        StateLayout[] ret = buildStatePanels(skinConfig, 3);
        return new LayoutItem[] {
                createFrameSequence(ret[0]),
                createFrameSequence(ret[1]),
                createFrameSequence(ret[2])
        };
    }

    /**
     * QQ_TEXT_SIZE is applied only when the key style has a border; the first value sets the label
     * size and the second the minor-label size.
     */
    private Bitmask buildDualTextBinding(KeyBinding binding) {
        SkinConfig skinConfig = skinData.buildKeyStyle(binding);

        if (skinConfig == null)
            return null;

        if (skinConfig.hasBorder) {
            Map<String, String> map = binding.getExtras();
            int[] textSize = parseIntList(map.get("QQ_TEXT_SIZE"));
            if (textSize != null) {
                if (skinConfig.labelStyle != null)
                    skinConfig.labelStyle.fontSize = textSize[0];
                if (skinConfig.minorLabelStyle != null)
                    skinConfig.minorLabelStyle.fontSize = textSize[1];
            }
        }

        LayoutItem[] nomalCoord = buildDualTextStates(skinConfig);
        Bitmask layout = renderer.buildSlotLayout(nomalCoord, null);

        if (layout != null)
            layout.name = binding.getSrc();
        return layout;
    }

    /**
     * Splits on commas and converts each field, using 36 for a field that does not parse: "40,abc"
     * gives [40, 36]. Empty or null input returns null, which callers treat as no size override.
     */
    private int[] parseIntList(String s) {
        if (TextUtils.isEmpty(s))
            return null;
        String[] labels = s.split(",");
        int[] data = new int[labels.length];
        for (int i = 0; i < data.length; ++i) {
            data[i] = UiUtils.parseIntOrDefault(labels[i], 36);
        }
        return data;
    }

    /**
     * Builds dualTextBtnStyle#grid_candidate1 from the loader's candidate styles: both are set to
     * size 44 in place, and a clone of each at size 25 becomes the second text line. The
     * minor-label pair forms the first state array and the label pair the second; neither has
     * images.
     */
    private void buildCandidateGrid() {
        String textTyle = "微软雅黑";

        PanelLayout candStates = skinData.getCandidateStyles();

        ArrayList<TextStyle> codes = new ArrayList<>();
        codes.add(candStates.labelStyle);
        candStates.labelStyle.fontSize = 44;
        candStates.labelStyle.fontName = textTyle;

        ArrayList<TextStyle> words = new ArrayList<>();
        words.add(candStates.minorLabelStyle);
        candStates.minorLabelStyle.fontSize = 44;
        candStates.minorLabelStyle.fontName = textTyle;

        // If cloning fails, each list keeps only its first line and the grid is built with one
        // line per state.
        try {
            TextStyle second = (TextStyle) candStates.labelStyle.clone();
            second.fontSize = 25;
            codes.add(second);

            second = (TextStyle) candStates.minorLabelStyle.clone();
            second.fontSize = 25;
            words.add(second);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        SkinConfig focusConfig = new SkinConfig();
        focusConfig.textStyles  = words;
        focusConfig.stateImages  = null;

        SkinConfig normalConfig = new SkinConfig();
        normalConfig.textStyles  = codes;
        normalConfig.stateImages  = null;

        LayoutItem[] states_focus = buildDualTextStates(focusConfig);
        LayoutItem[] states_normal = buildDualTextStates(normalConfig);

        Bitmask layout = renderer.buildSlotLayout(states_focus, states_normal);
        if (layout != null)
            layout.name = "dualTextBtnStyle#grid_candidate1";
        styleMap.put(layout.name, layout);
    }

    /**
     * Two text slots per state, wrapped as dual buttons.
     */
    private LayoutItem[] buildDualTextStates(SkinConfig skinConfig) {
        StateLayout[] ret = buildStatePanels(skinConfig, 2);
        return new LayoutItem[] {
                createDualButton(ret[0]),
                createDualButton(ret[1]),
                createDualButton(ret[2])
        };
    }

    /**
     * For CandidateCodeView targets the text style comes from the TEXT_STYLE extra, or a grey
     * fallback, with the label text in fontName and the size from QQ_TEXT_SIZE (default 45). The
     * first value of the QQ_TEXT_SIZE list is then applied to the first text style, so for "40,30"
     * it decides the final size.
     */
    private Bitmask buildSingleTextBinding(KeyBinding binding) {
        SkinConfig skinConfig;
        String entryName = binding.getSrc();
        String relatedTab = binding.getTarget();
        skinConfig = skinData.buildKeyStyle(binding);
        if (skinConfig == null) {
            return null;
        }

        if ("CandidateCodeView".equals(relatedTab)) {
            String styleMap = binding.getExtras().get("TEXT_STYLE");
            TextStyle textStyle_entity  = skinData.findTextStyle(styleMap);
            if (textStyle_entity == null) {
                textStyle_entity = new TextStyle();
                textStyle_entity.normalColor = 0xFF616161;
                textStyle_entity.focusColor = 0xFF575757;
            }

            if (textStyle_entity != null) {
                skinConfig.textStyles = new ArrayList<>();
                setLabelText(binding, textStyle_entity);

                textStyle_entity.fontSize = UiUtils.parseIntOrDefault(binding.getExtras().get("QQ_TEXT_SIZE"), 45);
                skinConfig.textStyles.add(textStyle_entity);
            }
        }

        String cond = binding.getExtras().get("QQ_TEXT_SIZE");
        int[] textSize = parseIntList(cond);
        if (textSize != null && skinConfig.textStyles != null)
            skinConfig.textStyles.get(0).fontSize = textSize[0];

        // Applied just before the states are built, so the handwriting background rules replace
        // any images set from the key style.
        applyHandwriteBackground(skinConfig, entryName);
        LayoutItem[] nomalCoord = buildSingleTextStates(skinConfig);
        Bitmask layout = renderer.buildSlotLayout(nomalCoord, null);

        if (layout != null)
            layout.name = entryName;
        return layout;
    }

    /**
     * This applies only when ThemeSkinManager.isPhoneThemeType() returns true. Names are matched with
     * endsWith because an entry can carry a prefix before the style name. The first group loses
     * its background images; the second takes the KeyBg_Default_Latin backgrounds.
     */
    private void applyHandwriteBackground(SkinConfig skinConfig_button, String entryName) {
        if (!TextUtils.isEmpty(entryName) && ThemeSkinManager.isPhoneThemeType()) {
            if (entryName.endsWith("singleTextBtnStyle#grid_handwrite_symbol")
                    || entryName.endsWith("singleTextBtnStyle#delete")) {
                if (skinConfig_button.stateImages != null)
                    skinConfig_button.stateImages.clear();
            } else if (entryName.endsWith("handwrite#singleTextBtnStyle#input_comma")
                    || entryName.endsWith("handwrite#singleTextBtnStyle#function_quickface")
                    || entryName.endsWith("handwrite#singleTextBtnStyle#input_fullstop")
                    || entryName.endsWith("handwrite#singleTextBtnStyle#input_slightPause")
                    || entryName.endsWith("handwrite#singleTextBtnStyle#input_exclamation")
                    || entryName.endsWith("handwrite#singleTextBtnStyle#input_Qmark")
                    || entryName.endsWith("singleTextBtnStyle#grid_hwcand2_symbol")) {
                String bgStyleName = "KeyBg_Default_Latin";
                skinConfig_button.stateImages = skinData.getStyleMap(bgStyleName);
            }
        }
    }

    /**
     * The chosen extra is stored in fontName; it holds the Default extra for non-default skins
     * that have one and the Label extra otherwise, which may be null.
     */
    private void setLabelText(KeyBinding binding, TextStyle entity) {
        if (useDefaultLabel(binding))
            entity.fontName = binding.getExtras().get("Default");
        else
            entity.fontName = binding.getExtras().get("Label");
    }

    private boolean useDefaultLabel(KeyBinding binding) {
        return (!settings.defaultSkin && !TextUtils.isEmpty(binding.getExtras().get("Default")));
    }

    /**
     * One text slot per state; slot 2 is the disable state that buildToolbarButtons sets to null.
     */
    private LayoutItem[] buildSingleTextStates(SkinConfig skinConfig) {
        StateLayout[] ret = buildStatePanels(skinConfig, 1);
        return new LayoutItem[] {
                createButtonState(ret[0]),
                createButtonState(ret[1]),
                createButtonState(ret[2])
        };
    }

    /**
     * Builds the up, down and disable panels from the NORMAL, PRESSED and DISABLED images and sets
     * n text slots on each. All three share the same label list and SkinConfig. The up state gets
     * primaryItems, while down and disable both get secondaryItems.
     */
    private StateLayout[] buildStatePanels(SkinConfig skinConfig, int n) {
        List<TextStyle> labels = skinConfig.textStyles;
        Map<String, ImageSpec> imageSpec = skinConfig.stateImages;
        // A missing image map becomes an empty one, so each state simply gets a null image instead
        // of the lookups failing.
        if (imageSpec == null)
            imageSpec = new HashMap<>();
        KeyboardPanel states1 = new KeyboardPanel(labels, imageSpec.get("NORMAL"));
        states1.setName("up");
        states1.setLayoutInfo(skinConfig);
        states1.setKeyCount(n);
        states1.setButtons(skinConfig.primaryItems);

        KeyboardPanel states2 = new KeyboardPanel(labels, imageSpec.get("PRESSED"));
        states2.setName("down");
        states2.setLayoutInfo(skinConfig);
        states2.setKeyCount(n);
        states2.setButtons(skinConfig.secondaryItems);

        KeyboardPanel states3 = new KeyboardPanel(labels, imageSpec.get("DISABLED"));
        states3.setName("disable");
        states3.setLayoutInfo(skinConfig);
        states3.setKeyCount(n);
        states3.setButtons(skinConfig.secondaryItems);

        KeyboardPanel[] nomalCoord = { states1, states2, states3 };
        return nomalCoord;
    }

    /**
     * Cached after the first call. The portrait candidate panel's NORMAL image must exist: its
     * path, resource id, padding and the panel margins are copied into the element, and the icon
     * size, main colour and faded-edge steps all measure the bitmap at that path.
     */
    public SkinElement getSkinInfo() {
        if (skinInfo != null)
            return skinInfo;
        ImageSpec spec = skinData.getCandidateStyles().stateImages.get("NORMAL");
        SkinElement element = new SkinElement();
        ImageStyle style = new ImageStyle(spec);
        element.style = style.getLegacyPadding();
        element.setPadding(style.getBounds());
        // The resource id is looked up in the component registry's key-value store by the image
        // path.
        element.setResourceId(skinHost.getComponentRegistry().getKeyValueStore().getInt(spec.imagePath));
        element.setPath(spec.imagePath);
        element.setMargin(skinData.getCandidateStyles().margins);
        skinInfo = element;

        return skinInfo;
    }

    /**
     * Returns the live adapter, so callers see the colour and size set by applyToolbarConfig.
     */
    public ColorSource getToolbarConfig() {
        return toolbarConfig;
    }

    @Override
    public void applyDimension(int width, int height) {
        // getSlotKeys must return at least two keyboard names; the pair is built only if not yet
        // in loadedKeys, so repeated size changes cost nothing after the first.
        String[] schemeList = StyleResolver.getSlotKeys(width, height);
        loadStylePair(schemeList);

    }

    /**
     * Returns the inherited pendingValue field; this class never assigns it.
     */
    @Override
    public int getPrimaryColor() {
        return pendingValue;
    }

    static {
        // These five names match the explicit loads in loadDefaultStyles, so any later
        // loadStylePair on them also uses the candidate builder.
        skipKeys.add("none_p_symbol");
        skipKeys.add("none_p_symboldigit");
        skipKeys.add("none_l_symbol");
        skipKeys.add("none_p_symbolhalfhw");
        skipKeys.add("cand");
    }
}
