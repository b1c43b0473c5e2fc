/*
 * Holds the keyboard background settings for the skin editor and turns them into drawables. A
 * background is either an imported image or a generated one. An imported image is copied as bg.png
 * into the skin's background folder, zipped to bg.zip and recorded in backgroundPath and
 * mainColor. A generated background is a gradientType from 0 to 7 with gradientColors, used when
 * diyType is 1. Preview, text and toolbar colors come from those fields first and from the skin's
 * ini config otherwise. resetState clears every cached value before a new skin, import or restore
 * takes effect. The static builders map the same type numbers to full backgrounds and round button
 * swatches, and toConfigMap and copyAssetsTo write matching config values and image files for
 * types 4 to 6.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.view.CircleCropTransformation;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 键盘背景控制
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class KeyboardBgConfig extends SkinLoader {

    /**
     * Set only by applyBackground, to the copied bg.png. While it is non-empty, loadMainColor
     * reports mainColor and getPreviewDrawable decodes this file instead of reading the ini
     * config.
     */
    private String backgroundPath;
    private int mainColor;
    /**
     * Hex string without a leading '#'. applyBackground turns 0xFF336699 into "ff336699".
     * loadMainColor and onSkinLoaded overwrite it from the ini key toolbar_color.
     */
    private String toolbarColor;
    /**
     * When empty, getTextColor falls back to the text_color value stored in the ini config.
     */
    private String textColor;
    private String imagePath;

    /**
     * Cached preview, cleared by resetState. In DIY mode it is rebuilt eagerly by the gradient
     * setters. Otherwise it is decoded lazily from backgroundPath or from the skin folder.
     */
    private Drawable previewDrawable;

    /**
     * Only stored by getZipPath and returned by getIndex. Nothing else in this class reads it.
     */
    private int index = 0;

    /**
     * Default pair, which resetState restores in DIY mode. Types 4 to 7 read colors[1], so arrays
     * for those types need at least two entries.
     */
    private int[] gradientColors = new int[]{0xFF2CE6AB, 0xFFFFE200};
    /**
     * 0 is a solid color, 1 to 3 are linear gradients (left-right, top-left to bottom-right,
     * top-bottom), 4 to 6 are the heart, blur and cube patterns, and 7 is a radial gradient.
     */
    private int gradientType = 0;
    //DIY换肤
    private int diyType;

    /**
     * Lazily decoded copy of imagePath, cleared by resetState.
     */
    private Drawable imageDrawable;

    public KeyboardBgConfig(Context context, boolean isStatic, int diyType) {
        super(context, isStatic);
        this.diyType = diyType;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Only records the path. Decoding waits until getImageDrawable is called.
     */
    public void parseLayoutMargins(String path) {
        imagePath = path;
    }

    /**
     * Returns null for an empty path. Otherwise the file is decoded once and cached. A failed
     * decode leaves the cache null, so the next call tries again.
     */
    public Drawable getImageDrawable() {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        if (imageDrawable == null) {
            imageDrawable = Drawable.createFromPath(imagePath);
        }
        return imageDrawable;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only stores the value for getIndex.
     */
    public void getZipPath(int index) {
        this.index = index;
    }

    public String getToolbarColor() {
        return toolbarColor;
    }

    /**
     * Imports a background in a fixed order: reset the state, copy the image into the background
     * folder, record the colors, save text_color to the ini config, then zip the folder. A zip
     * failure is printed and swallowed, so skinPath can name an archive that was not rewritten.
     */
    public void applyBackground(String backgroundImagePath, int mainColor, int cangotColor, String imagePath) {
        // Runs first so cached drawables from the previous skin are not reused. In DIY mode it
        // also puts the gradient back to its defaults.
        resetState();

        //本地背景大图存储
        String skinDirectory = SkinLoader.getSkinDirectory(context, 0, 0);
        // The same directory and background subfolder become skinDir below, so the copied bg.png
        // ends up inside the archive.
        final String bgImagePath = skinDirectory + File.separator + getSkinTypeDir(SKIN_TYPE_BG) + File.separator + "bg.png";
        // Must come before zipRelativePath, or the archive would not contain the new image.
        FileUtils.copyFile(backgroundImagePath, bgImagePath);
        //赋值
        this.backgroundPath = bgImagePath;
        this.mainColor = mainColor;
        this.toolbarColor = Integer.toHexString(cangotColor);
        //文字颜色
        double distance = ColorBlendUtils.colorDistance(mainColor, -1);
        if (distance <= 80) {
            textColor = "";
        } else {
            textColor = "";
        }

        //配置文件
        if (iniConfig != null) {
            // Persisted so getTextColor can still read it back later from the ini config.
            iniConfig.setValue("KeyboardBg", "text_color", textColor);
            iniConfig.save();
        }
        // Assigned after resetState, which had cleared imagePath.
        this.imagePath = imagePath;

        //压缩包
        this.skinType = 0;
        this.skinDir = skinDirectory + File.separator + getSkinTypeDir(SKIN_TYPE_BG);
        this.skinPath = skinDirectory + File.separator + "bg.zip";
        try {
            ZipUtil.zipRelativePath(skinDir, skinPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset, then reload archive 0 from the skin. DIY mode stops after the reset, which has
     * already rebuilt the default preview. An IOException from loading is only printed.
     */
    public void restore() {
        try {
            resetState();

            if (diyType == 1) {
                return;
            }
            loadSkinZip(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * DIY mode always gives opaque white (-1). Otherwise the field is used when non-empty, and the
     * ini text_color when the field is empty and a config exists.
     */
    public int getTextColor() {
        if (diyType == 1) {
            return -1;
        }
        if (TextUtils.isEmpty(textColor) && iniConfig != null) {
            return DrawableUtils.parseColor((String) iniConfig.getValue("KeyboardBg", "text_color"));
        }
        return DrawableUtils.parseColor(textColor);
    }

    /**
     * Picks the main color in priority order. An imported image's mainColor comes first. Next is
     * the ini main_color: one value gives a solid color, and a comma list gives a gradient. If
     * neither applies, the result is opaque white (-1). For example, "ff0000,00ff00" yields a
     * two-color gradient.
     */
    public void loadMainColor(SkinDIYActivity.ColorCallback callback) {
        if (!TextUtils.isEmpty(backgroundPath)) {
            if (callback != null) {
                callback.onColorReady(new SkinDIYActivity.GradientInfo(mainColor));
            }
            return;
        }

        if (iniConfig != null) {
            String mainColorStr = (String) iniConfig.getValue("KeyboardBg", "main_color");
            // Refreshed whenever a config exists, even when main_color turns out to be empty.
            toolbarColor = (String) iniConfig.getValue("KeyboardBg", "toolbar_color");

            if (!TextUtils.isEmpty(mainColorStr)) {
                String[] split = mainColorStr.split(",");
                if (split.length == 1) {
                    int mainColor = DrawableUtils.parseColor(split[0]);
                    callback.onColorReady(new SkinDIYActivity.GradientInfo(mainColor));
                } else {
                    int[] colors = new int[split.length];
                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = DrawableUtils.parseColor(split[i]);
                    }
                    String text = (String) iniConfig.getValue("KeyboardBg", "main_color_orientation");
                    // The gradient direction comes from main_color_orientation. It is TOP_BOTTOM
                    // when that key is missing or unrecognised.
                    GradientDrawable.Orientation orientation = parseOrientation(text);
                    callback.onColorReady(new SkinDIYActivity.GradientInfo(orientation, colors, 0));
                }
                return;
            }
        }
        callback.onColorReady(new SkinDIYActivity.GradientInfo(-1));
    }

    /**
     * DIY mode returns whatever the gradient setters last built. Otherwise an imported background
     * is decoded once. Failing that, the image named in the ini config is loaded from skinDir and
     * stays cached until resetState.
     */
    public Drawable getPreviewDrawable() {
        if (diyType == 1) {
            return previewDrawable;
        }
        if (!TextUtils.isEmpty(backgroundPath)) {
            if (previewDrawable == null) {
                previewDrawable = Drawable.createFromPath(backgroundPath);
            }
            return previewDrawable;
        }
        if (previewDrawable == null && iniConfig != null) {
            String previewImageFile = (String) iniConfig.getValue("KeyboardBg", "");
            if (!TextUtils.isEmpty(previewImageFile)) {
                previewDrawable = loadDrawable(skinDir + File.separator + previewImageFile, "");
            }
        }
        return previewDrawable;
    }

    /**
     * Keeps the caller's array as given, not a copy. Later changes to it show up in toConfigMap
     * and getGradientColors. The preview is rebuilt at once with the current type.
     */
    public void setGradientColors(int[] colors) {
        this.gradientColors = colors;
        previewDrawable = createBackgroundDrawable(context, gradientType, gradientColors, "", "");
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    /**
     * Stores the type and rebuilds the preview with the current colors.
     */
    public void getGroupLetter(int type) {
        gradientType = type;
        previewDrawable = createBackgroundDrawable(context, gradientType, gradientColors, "", "");
    }

    /**
     * Sets both values before a single rebuild. Calling the two setters separately would build a
     * preview twice, once with a mismatched type and color pair.
     */
    public void setGradientTypeAndColors(int type, int[] colors) {
        gradientType = type;
        gradientColors = colors;
        previewDrawable = createBackgroundDrawable(context, gradientType, gradientColors, "", "");
    }

    /**
     * Decodes a bundled asset and tints it with color. Any exception yields null, and the pattern
     * cases in createBackgroundDrawable fall back on that null.
     */
    private static Drawable loadAssetDrawable(Context context, String assetsName, int color) {
        Drawable drawable;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(assetsName));
            drawable = BitmapHelper.createTintedDrawable(context, bitmap, color);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Same as loadAssetDrawable, but decodes a file path, which is used when a skin folder
     * supplies its own pattern images.
     */
    private static Drawable loadFileDrawable(Context context, String path, int color) {
        Drawable drawable;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            drawable = BitmapHelper.createTintedDrawable(context, bitmap, color);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Accepts any drawable resource id. createButtonDrawable passes the heart, both blur icons and
     * the cube. The bitmap is cropped to a circle, then scaled to size by size with the given
     * color. Failures give null.
     */
    private static Drawable loadResourceDrawable(Context context, int ic_diy_color_heart, int size, int color) {
        Drawable drawable;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ic_diy_color_heart);
            CircleCropTransformation circleCropTransformation = new CircleCropTransformation();
            Bitmap bitmap1 = circleCropTransformation.process(bitmap);
            drawable = BitmapHelper.createScaledDrawable(context, bitmap1, color,
                    1.0F, size, size);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Writes type, the joined hex colors and image_name. image_name is filled only for types 4 to
     * 6. For type 5 it is "blur_1.png,blur_2.png", which createBackgroundDrawable splits on the
     * comma when it reads the images back.
     */
    public Map<String, String> toConfigMap() {
        Map<String, String> configMap = new HashMap<>();
        configMap.put("type", String.valueOf(gradientType));
        configMap.put("color", StringHelper.joinHexColors(gradientColors));
        String image = "";
        switch (gradientType) {
            case 4:
                image = "heart.png";
                break;
            case 5:
                image = "blur_1.png,blur_2.png";
                break;
            case 6:
                image = "cube.png";
                break;
        }
        configMap.put("image_name", image);
        return configMap;
    }


    /**
     * Copies the candidate selection frame into the 720 and 1080 subfolders, then copies the
     * current type's pattern images into the folder root. The copied names match image_name from
     * toConfigMap, so createBackgroundDrawable can later load them with imgDir set to this folder.
     */
    public void copyAssetsTo(String outSkinDir) {
        //选择框
        FileUtils.copyAssetToDirectory(context, "skins/gray/xdpi/cand2_input_down.9.png",
                outSkinDir + File.separator + "720");
        FileUtils.copyAssetToDirectory(context, "skins/gray/xxdpi/cand2_input_down.9.png",
                outSkinDir + File.separator + "1080");

        //渐变背景，复制图片
        switch (gradientType) {
            case 4:
                FileUtils.copyAssetToDirectory(context, "skin_diy/heart.png", outSkinDir);
                break;
            case 5:
                FileUtils.copyAssetToDirectory(context, "skin_diy/blur_1.png", outSkinDir);
                FileUtils.copyAssetToDirectory(context, "skin_diy/blur_2.png", outSkinDir);
                break;
            case 6:
                FileUtils.copyAssetToDirectory(context, "skin_diy/cube.png", outSkinDir);
                break;
        }
    }

    public int getType() {
        // In DIY mode this is the gradient type. Otherwise it is the loader's skinType, which
        // applyBackground sets to 0.
        return diyType == 1 ? gradientType : skinType;
    }

    /**
     * Null colors or an unknown type give null. An empty imgName makes the pattern types use
     * bundled assets. Otherwise the images are read from imgDir. The instance setters pass empty
     * strings, so their previews always use the assets.
     */
    @SuppressWarnings("deprecation")
    public static Drawable createBackgroundDrawable(Context context, int diyBgType, int[] colors,
                                                    String imgDir, String imgName) {
        if (colors == null) {
            return null;
        }
        // Read unconditionally, so an empty array throws even for types that use the array whole.
        int colorTop = colors[0];

        Drawable bgDrawable = null;
        switch (diyBgType) {
            case 0: //单色
                bgDrawable = new ColorDrawable(colorTop);
                break;
            case 1: //左右渐变
                GradientDrawable gradientDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                bgDrawable = gradientDrawableLR;
                break;
            case 2: //左上->右下渐变
                GradientDrawable gradientDrawableTLBR = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                bgDrawable = gradientDrawableTLBR;
                break;
            case 3: //上下渐变
                GradientDrawable gradientDrawableTB = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                bgDrawable = gradientDrawableTB;
                break;
            // A colors[0] base with the heart tinted by colors[1] on top. If the image fails to
            // load, only the base color remains.
            case 4: //heart.png
                Drawable drawableImage;
                if (TextUtils.isEmpty(imgName)) {
                    drawableImage = loadAssetDrawable(context, "skin_diy/heart.png", colors[1]);
                } else {
                    drawableImage = loadFileDrawable(context, imgDir + File.separator + imgName, colors[1]);
                }
                if (drawableImage != null) {
                    Drawable backDrawable = new ColorDrawable(colorTop);
                    Drawable[] layers = new Drawable[]{backDrawable, drawableImage};
                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                    bgDrawable = layerDrawable;
                } else {
                    bgDrawable = new ColorDrawable(colorTop);
                }
                break;
            case 5: //blur_1.png blur_2.png
                Drawable drawableImage1;
                Drawable drawableImage2;
                // File images are used only when both imgDir and a comma-separated imgName are
                // present. Anything else falls back to the two assets.
                if (TextUtils.isEmpty(imgName)
                        || TextUtils.isEmpty(imgDir)
                        || !imgName.contains(",")) {
                    drawableImage1 = loadAssetDrawable(context, "skin_diy/blur_1.png", colors[0]);
                    drawableImage2 = loadAssetDrawable(context, "skin_diy/blur_2.png", colors[1]);
                } else {
                    String[] images = imgName.split(",");
                    drawableImage1 = loadFileDrawable(context, imgDir + File.separator + images[0], colors[0]);
                    drawableImage2 = loadFileDrawable(context, imgDir + File.separator + images[1], colors[1]);
                }
                // The base layer is colors[0] at a tenth of its alpha, passed with opaque white
                // (-1) to blendColors. blur_1 is tinted with colors[0] and blur_2 with colors[1].
                int firstColor = ColorBlendUtils.multiplyAlpha(colors[0], 0.1f);
                Drawable backDrawable = new ColorDrawable(ColorBlendUtils.blendColors(firstColor, -1));
                Drawable[] layers = new Drawable[]{backDrawable, drawableImage1, drawableImage2};
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                bgDrawable = layerDrawable;
                break;
            // Roles are swapped compared with the heart: colors[1] is the base and colors[0] tints
            // the cube.
            case 6: //cube.png
                Drawable drawableImage3;
                if (TextUtils.isEmpty(imgName)) {
                    drawableImage3 = loadAssetDrawable(context, "skin_diy/cube.png", colorTop);
                } else {
                    drawableImage3 = loadFileDrawable(context, imgDir + File.separator + imgName, colorTop);
                }
                if (drawableImage3 != null) {
                    Drawable backDrawable2 = new ColorDrawable(colors[1]);
                    Drawable[] layers2 = new Drawable[]{backDrawable2, drawableImage3};
                    LayerDrawable layerDrawable2 = new LayerDrawable(layers2);
                    bgDrawable = layerDrawable2;
                } else {
                    bgDrawable = new ColorDrawable(colors[1]);
                }
                break;
            // A radial gradient is created in resize, once the bounds are known. It runs from
            // colors[1] at the center to colors[0] at a radius of half the width, and CLAMP holds
            // colors[0] beyond that radius. For 1080 by 300 the center is (540, 150) and the
            // radius is 540. The side edges reach colors[0], and the corners, about 560 away, are
            // clamped. An odd width is halved by integer division, so 1081 gives 540.
            case 7:
                PaintDrawable paintDrawable = new PaintDrawable();
                bgDrawable = paintDrawable;
                paintDrawable.setShape(new RectShape());
                paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        float centerW = width / 2;
                        float centerH = height / 2;
                        Shader shader = new RadialGradient(centerW, centerH, centerW,
                                new int[]{colors[1], colors[0]}, null, Shader.TileMode.CLAMP);
                        return shader;
                    }

                });
                break;
        }
        return bgDrawable;
    }

    /**
     * Builds a round size-by-size swatch for each type, mirroring createBackgroundDrawable. Every
     * variant gets a stroke of strokeW in black with alpha 0x19, about 10%. The pattern types use
     * circle-cropped drawable resources instead of assets. The result is passed through
     * wrapWithBorder. Null colors return null before any wrapping.
     */
    public static Drawable createButtonDrawable(Context context, int diyBtnType, int[] colors,
                                                int size, int strokeW) {
        if (colors == null) {
            return null;
        }
        int colorTop = colors[0];

        Drawable bgDrawable = null;
        GradientDrawable gradientDrawable;
        switch (diyBtnType) {
            case 0: //单色
                gradientDrawable = new GradientDrawable();
                bgDrawable = gradientDrawable;
                gradientDrawable.setColor(colors[0]);
                gradientDrawable.setSize(size, size);
                gradientDrawable.setStroke(strokeW, 0x19000000);
                gradientDrawable.setShape(GradientDrawable.OVAL);
                break;
            case 1: //左右渐变
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                bgDrawable = gradientDrawable;
                gradientDrawable.setSize(size, size);
                gradientDrawable.setStroke(strokeW, 0x19000000);
                gradientDrawable.setShape(GradientDrawable.OVAL);
                break;
            case 2: //左上->右下渐变
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                bgDrawable = gradientDrawable;
                gradientDrawable.setSize(size, size);
                gradientDrawable.setStroke(strokeW, 0x19000000);
                gradientDrawable.setShape(GradientDrawable.OVAL);
                break;
            case 3: //上下渐变
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                bgDrawable = gradientDrawable;
                gradientDrawable.setSize(size, size);
                gradientDrawable.setStroke(strokeW, 0x19000000);
                gradientDrawable.setShape(GradientDrawable.OVAL);
                break;
            case 4: //heart.png
                Drawable drawableImage1 = loadResourceDrawable(context, R.drawable.ic_diy_color_heart, size, colors[1]);
                if (drawableImage1 != null) {
                    gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(colorTop);
                    gradientDrawable.setSize(size, size);
                    gradientDrawable.setStroke(strokeW, 0x19000000);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    // The icon's bounds are fixed at the swatch size so the layer fits inside the
                    // oval.
                    drawableImage1.setBounds(0, 0, size, size);
                    Drawable backDrawable = gradientDrawable;
                    Drawable[] layers = new Drawable[]{backDrawable, drawableImage1};
                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                    bgDrawable = layerDrawable;
                } else {
                    gradientDrawable = new GradientDrawable();
                    bgDrawable = gradientDrawable;
                    gradientDrawable.setColor(colorTop);
                    gradientDrawable.setSize(size, size);
                    gradientDrawable.setStroke(strokeW, 0x19000000);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                }
                break;
            case 5: //blur_1.png blur_2.png
                Drawable drawableImage2 = loadResourceDrawable(context, R.drawable.ic_diy_color_blur_1, size, colors[0]);
                Drawable drawableImage3 = loadResourceDrawable(context, R.drawable.ic_diy_color_blur_2, size, colors[1]);
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(ColorBlendUtils.blendColors(ColorBlendUtils.multiplyAlpha(colors[0], 0.1f), -1));
                gradientDrawable.setSize(size, size);
                gradientDrawable.setStroke(strokeW, 0x19000000);
                gradientDrawable.setShape(GradientDrawable.OVAL);
                Drawable[] layers = new Drawable[]{gradientDrawable, drawableImage2, drawableImage3};
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                bgDrawable = layerDrawable;
                break;
            case 6: //cube.png
                Drawable drawableImage4 = loadResourceDrawable(context, R.drawable.ic_diy_color_cube, size, colorTop);
                if (drawableImage4 != null) {
                    gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(colors[1]);
                    gradientDrawable.setSize(size, size);
                    gradientDrawable.setStroke(strokeW, 0x19000000);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    drawableImage4.setBounds(0, 0, size, size);
                    Drawable backDrawable2 = gradientDrawable;
                    Drawable[] layers2 = new Drawable[]{backDrawable2, drawableImage4};
                    LayerDrawable layerDrawable2 = new LayerDrawable(layers2);
                    bgDrawable = layerDrawable2;
                } else {
                    gradientDrawable = new GradientDrawable();
                    bgDrawable = gradientDrawable;
                    gradientDrawable.setColor(colors[1]);
                    gradientDrawable.setSize(size, size);
                    gradientDrawable.setStroke(strokeW, 0x19000000);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                }
                break;
            // PaintDrawable offers no stroke, so a transparent GradientDrawable carrying the
            // stroke is layered on top of the radial fill.
            case 7:
                PaintDrawable paintDrawable = new PaintDrawable();
                bgDrawable = paintDrawable;
                OvalShape ovalShape = new OvalShape();
                // The oval is sized to size by size. The shader still takes its center and radius
                // from the bounds passed to resize.
                ovalShape.resize(size, size);
                paintDrawable.setShape(ovalShape);
                paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        float centerW = width / 2;
                        float centerH = height / 2;
                        Shader shader = new RadialGradient(centerW, centerH, centerW,
                                new int[]{colors[1], colors[0]}, null, Shader.TileMode.CLAMP);
                        return shader;
                    }

                });
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(0);
                gradientDrawable.setSize(size, size);
                gradientDrawable.setStroke(strokeW, 0x19000000);
                gradientDrawable.setShape(GradientDrawable.OVAL);
                Drawable[] layers2 = new Drawable[]{bgDrawable, gradientDrawable};
                bgDrawable = new LayerDrawable(layers2);
                break;
        }
        return wrapWithBorder(bgDrawable, 0x33000000, size, strokeW, 0x19000000);
    }

    /**
     * Builds a second layered version with an oval of colorInner over the swatch, 0x33000000 from
     * createButtonDrawable, which is black at 51/255 alpha, about 20%. The oval has a stroke of
     * colorOuter. The plain and layered drawables are handed to DrawableFactory to become a state
     * selector.
     */
    private static Drawable wrapWithBorder(Drawable bgDrawable, int colorInner, int size, int strokeW, int colorOuter) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorInner);
        gradientDrawable.setSize(size, size);
        gradientDrawable.setStroke(strokeW, colorOuter);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        Drawable bgDrawable2 = new LayerDrawable(new Drawable[]{bgDrawable, gradientDrawable});
        return DrawableFactory.createPressedSelectedCheckedSelector(bgDrawable, bgDrawable2);
    }


    /**
     * The four named directions map to their matching orientations. Any other value, including
     * null, leaves the TOP_BOTTOM default.
     */
    private GradientDrawable.Orientation parseOrientation(String text) {
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        if ("top_bottom".equals(text)) {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        } else if ("".equals(text)) {
            orientation = GradientDrawable.Orientation.TR_BL;
        } else if ("right_left".equals(text)) {
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        } else if ("".equals(text)) {
            orientation = GradientDrawable.Orientation.BR_TL;
        } else if ("bottom_top".equals(text)) {
            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        } else if ("".equals(text)) {
            orientation = GradientDrawable.Orientation.BL_TR;
        } else if ("left_right".equals(text)) {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else if ("".equals(text)) {
            orientation = GradientDrawable.Orientation.TL_BR;
        }
        return orientation;
    }

    @Override
    protected void onSkinLoaded() {
        resetState();

        //重置工具栏颜色
        try {
            if (iniConfig != null) {
                toolbarColor = (String) iniConfig.getValue("KeyboardBg", "toolbar_color");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every cached path, color and drawable. In DIY mode it then rebuilds the default solid
     * preview so getPreviewDrawable does not return null.
     */
    private void resetState() {
        backgroundPath = null;
        mainColor = 0;
        imagePath = "";
        textColor = "";
        imageDrawable = null;
        previewDrawable = null;

        if (diyType == 1) {
            setGradientTypeAndColors(0, new int[]{0xFF2CE6AB, 0xFFFFE200});
        }
    }
}
