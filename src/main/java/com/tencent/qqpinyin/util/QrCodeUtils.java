/*
 * Renders text as a square QR code bitmap with ZXing. createQrCodeBitmap fixes the encoding
 * options and colours and delegates to createStyledQrCode. That method asks QRCodeWriter for a
 * widthPix-by-widthPix module matrix, maps each cell to a colour in an ARGB pixel array and builds
 * the bitmap from it. When a logo is given, overlayLogo copies the code onto a new bitmap and
 * paints the logo, scaled around its centre, on top.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码相关工具类
 */
public class QrCodeUtils {

    /**
     * 利用zxing库生成二维码，可以设置二维码图像大小，二维码图案颜色，背景颜色，二维码logo图像，
     * @param content 二维码中存储的信息
     * @param widthPix 图像的宽度
     * @param logoBm   二维码中间logo图像
     * @param logoPercent logo占图像的比率(不在0~1范围内时，会被设置为0.2)
     * @return 二维码图像的Bitmap对象
     */
    public static Bitmap createQrCodeBitmap(String content, int widthPix,
                                            Bitmap logoBm, float logoPercent) {
    // -1 is 0xFFFFFFFF, opaque white, and 0xff000000 is opaque black. The call asks for UTF-8
    // text, error-correction level H (the highest, tolerating the most covered modules) and a zero
    // quiet zone.
    int backgroundColor=-1;
    int forgroundColor=0xff000000;
        Bitmap bitmap = createStyledQrCode(
				content, 
				widthPix, 
				"UTF-8",
		        		"H", 
		        		"0",
				forgroundColor, 
				backgroundColor, 
				null, 
				logoBm, 
				logoPercent);
        return bitmap;
    }
    
    /**
	 * 可设置二维码的前景颜色，背景颜色及logo的生成二维码图像
	 * @param content 二维码中存储的信息
	 * @param widthPix 图像的宽度
	 * @param character_set 二维码字符集
	 * @param error_correction 二维码容错率
	 * @param margin 二维码边框大小，值越大边框则越大，0时无边框
	 * @param forgroundColor 二维码前景图案的颜色
	 * @param backgroundColor 二维码背景颜色
	 * @param bgBitmap 二维码的背景图片
	 * @param logoBm 二维码中间logo图像
	 * @param logoPercent logo占图像的比率
	 * @return 二维码图像的Bitmap对象
	 */
	public static Bitmap createStyledQrCode(final String content,
			final int widthPix, final String character_set,
			final String error_correction, final String margin,
			final int forgroundColor, final int backgroundColor,
			final Bitmap bgBitmap, final Bitmap logoBm, final float logoPercent) {
        // Empty content or a non-positive width gives null, as does a WriterException from
        // encoding. Each hint is added only when its string is non-empty, so ZXing's defaults
        // apply otherwise.
        if (TextUtils.isEmpty(content)){
            return null;
        }
        if (widthPix <= 0){
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, widthPix, widthPix, hints);
            Bitmap targetB = null;
            // When bgBitmap is given, it is scaled to widthPix square, and its pixels replace
            // forgroundColor wherever matrix.get(x, y) is true. Other positions still get
            // backgroundColor.
            if (bgBitmap != null) {
                targetB = Bitmap.createScaledBitmap(bgBitmap, widthPix,
                        widthPix, false);
            }
            // Pixels are stored row by row, so cell (x, y) goes to index y * widthPix + x; with
            // widthPix 200, cell (5, 2) lands at 405.
            int[] pixels = new int[widthPix * widthPix];
            for (int y = 0; y < widthPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        if (targetB != null) {
                            pixels[y * widthPix + x] = targetB.getPixel(x, y);
                        } else {
                            pixels[y * widthPix + x] = forgroundColor;
                        }
                    } else {
                        pixels[y * widthPix + x] = backgroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, widthPix,
                    Bitmap.Config.ARGB_8888);
            // The stride passed is widthPix, matching the row layout of the array filled above.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);
            if (logoBm != null) {
                // 在二维码中间叠加图像
                bitmap = overlayLogo(bitmap, logoBm, logoPercent);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * 给定base图像，叠加logo图像
	 * @param base 背景图像
	 * @param logo 叠加图像
	 * @param logoPercent logo占图像的比率
	 * @return
	 */
	private static Bitmap overlayLogo(final Bitmap base, final Bitmap logo, float logoPercent){
		if (base == null){
			return null;
		}
		if (logo == null){
			return base;
		}
		// Ratios outside 0 to 1 fall back to 0.2, while exactly 0 and 1 are kept.
		if (logoPercent < 0 || logoPercent > 1){
			logoPercent = 0.2f;
		}
		
		int baseWidth = base.getWidth();
		int baseHeight = base.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		// The base is drawn first onto a new ARGB_8888 bitmap, so the logo lands on top and the
		// base bitmap itself is not modified.
		Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		//base二维码
		canvas.drawBitmap(base, 0, 0, null);
		//logo
		int centerOfX = baseWidth / 2;
		int centerOfY = baseHeight / 2;
		// Example: a 400-pixel base with a 100-pixel logo and ratio 0.2 gives a scale of 400 * 0.2
		// / 100 = 0.8. The logo is placed at 150 in unscaled coordinates, and scaling by 0.8
		// around the centre 200 maps its 150..250 span to 160..240, an 80-pixel logo centred on
		// the code.
		canvas.scale(baseWidth * logoPercent / logoWidth, baseHeight * logoPercent / logoHeight, 
		        centerOfX, centerOfY);
		canvas.drawBitmap(logo, centerOfX - logoWidth / 2, centerOfY - logoHeight / 2, null);
		
		return bitmap;
	}
}
