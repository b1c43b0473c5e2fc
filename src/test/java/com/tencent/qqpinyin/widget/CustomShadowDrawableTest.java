/*
 * Draws a CustomShadowDrawable with a white background into a 200 by 100 bitmap under
 * Robolectric's native graphics mode, which writes real pixels. It then checks that the centre
 * pixel (100, 50) is opaque white, so the shadow does not cover the filled shape.
 */
package com.tencent.qqpinyin.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomShadowDrawableTest {

    @Test
    public void shadowLiesBehindTheFilledShape() {
        CustomShadowDrawable drawable = new CustomShadowDrawable.Builder().setBgColor(0xFFFFFFFF).build();
        drawable.setBounds(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(100, 50));
    }
}
