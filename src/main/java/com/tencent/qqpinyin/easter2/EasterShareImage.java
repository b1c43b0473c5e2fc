/*
 * Builds a shareable picture of an easter-egg keyboard screenshot on a background task and saves
 * it as a PNG. buildShareBitmap layers a background asset, the screenshot from buildDynamicIcon
 * fitted into a 480x390 box, two lines of white shadowed text, a bottom asset, a category icon
 * loaded with Glide, and the caption text from drawQrCode. Positions are fixed pixel values on the
 * background image, and the screenshot is first rescaled to a 720x1280 reference screen. Touch
 * points and toolbar height are read once from the skin animator when the object is built.
 */
package com.tencent.qqpinyin.easter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EasterShareImage {

    /**
     * Four values read as the x, y, width and height of the toolbar icon in screen pixels; any
     * other length falls back to fixed placement.
     */
    private volatile float[] offsets;
    /**
     * Top bar height added to the icon's y. The 88 only stands until the constructor reads the
     * real toolbar height.
     */
    private volatile int shareHeight = 88;
    private Context context;
    private SkinComponents skinInterface;

    private EasterShareImage(){

    }

    public EasterShareImage(Context context, SkinComponents skinComponents){
        this();
        this.context = context.getApplicationContext();
        this.skinInterface = skinComponents;
        offsets = this.skinInterface.getAnimator().getTouchPoints();
        shareHeight = this.skinInterface.getAnimator().getToolbar().getHeight();
    }

    /**
     * The four arguments go through execute in the order path, name, icon URL, style, matching the
     * indexes read in doInBackground.
     */
    public void share(final String path, final String name, String iconUrl, String style, final ShareCallback callback){
    	new HttpAsyncTask<String, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                String path = params[0];
                String name = params[1];
                String url = params[2];
                String style = params[3];
                return buildShareBitmap(context, path, name, url, style);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The millisecond prefix gives each saved share its own file name.
                String name = String.valueOf(System.currentTimeMillis());
                name += "easter_share.png";
                String filename = ScreenshotHelper.saveBitmap(context, bitmap, name);
                callback.onShared(filename);
            }
        }.execute(new String[]{path, name, iconUrl, style});
    }

    /**
     * Every stage draws onto shareBitmap, which has the size of the background asset, and later
     * draws cover earlier ones.
     */
    private Bitmap buildShareBitmap(Context context, String path, String name, String iconUrl, String style){
    	InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("bg_skin_keyeaster_share.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap srcBitmap = BitmapFactory.decodeStream(inputStream);
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap shareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareBitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        //draw dynamic icon
        Bitmap bitmap = buildDynamicIcon(path, iconUrl, style);
        // The rescaled screenshot is fitted into a 480x390 box whose top-left corner is at (120,
        // 99).
        bitmap = BitmapHelper.scaleBitmap(bitmap, 480, 390, true);
        canvas.drawBitmap(bitmap, 120, 99, null);
        //draw text
        String fmt = context.getString(R.string.key_easter_slogan_title);
        String title = String.format(fmt, name);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(42);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(3, 3, 3, Color.parseColor("#49a7d1"));
        paint.setTextAlign(Paint.Align.CENTER);
        // Both lines are centred on the background's horizontal middle, at baselines 616 and 667.
        canvas.drawText(title, (float) (width / 2), 616, paint);
        title = context.getString(R.string.key_easter_slogan_msg);
        canvas.drawText(title, (float)(width / 2), 667, paint);
        paint.clearShadowLayer();
        //draw bottom bitmap
        try {
            inputStream = context.getAssets().open("ic_keyeaster_share_img.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bottomBitmap = BitmapFactory.decodeStream(inputStream);
        canvas.drawBitmap(bottomBitmap, 0, 698, null);
        bitmap = null;
        try {
            // Web URLs and local file paths both go to Glide. get() blocks, which is why this runs
            // in doInBackground.
            if (!TextUtils.isEmpty(iconUrl)) {
                if (iconUrl.startsWith("http")){
                    bitmap = Glide.with(context)
                            .asBitmap()
                            .load(iconUrl)
                            .submit()
                            .get();
                }else{
                    bitmap = Glide.with(context)
                            .asBitmap()
                            .load(new File(iconUrl))
                            .submit()
                            .get();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null){
            int newWidth = 120;
            // The icon is fixed at 120 pixels wide and keeps its aspect ratio: a 200x100 icon
            // becomes 120x60, drawn at (300, 766).
            int newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
            bitmap = BitmapHelper.scaleBitmap(bitmap, newWidth, newHeight, true);
            canvas.drawBitmap(bitmap, 300, 766, null);
        }
        drawQrCode(canvas, context, true);
        canvas.save();
        canvas.restore();
        return shareBitmap;
    }

    /**
     * Draws three left-aligned caption lines at x 344: a small grey title and two larger dark
     * lines. The last line depends on whether the share is an easter egg or a skin.
     */
    public static void drawQrCode(Canvas canvas, Context context, boolean isKeyEaster){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#899dab"));
        paint.setTextSize(28);
        String message = context.getString(R.string.key_easter_qrcode_title);
        canvas.drawText(message, 344, 1040, paint);
        message = context.getString(R.string.key_easter_qrcode_msg);
        paint.setColor(Color.parseColor("#3f3f3f"));
        paint.setTextSize(40);
        canvas.drawText(message, 344, 1093, paint);
        message = isKeyEaster ? context.getString(R.string.key_easter_qrcode_desc) : context.getString(R.string.key_skin_qrcode_desc);
        canvas.drawText(message, 344, 1138, paint);
    }

    private Bitmap buildDynamicIcon(String path, String iconUrl, String style){
        int width = ScreenInfo.getInstance().getScreenWidth();
        int height = ScreenInfo.getInstance().getScreenHeight();
        Bitmap oldBitmap = BitmapFactory.decodeFile(path);
        // Scales the screenshot to a 720x1280 reference screen: on a 1080x1920 screen, a 1080x800
        // capture becomes 720x533.
        int newWidth = oldBitmap.getWidth() * 720 / width;
        int newHeight = oldBitmap.getHeight() * 1280 / height;
        Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            // createScaledBitmap can hand back the same bitmap when the size is unchanged, so the
            // source is recycled only when a new one was made.
            if (oldBitmap != newBitmap) {
                oldBitmap.recycle();
            }
        }
        if ("dynamic".equals(style)){
            Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(newBitmap, 0.0F, 0.0F, null);
            int toolbarIconWidth = 76;
            int toolbarIconHeight = 76;
            // The icon size is the touch-point width and height scaled by 720 over the screen
            // width, with both using the width ratio: a 114-pixel icon on a 1080-wide screen gives
            // 76.
            if (offsets != null && offsets.length == 4){
                float iconWidth = 720 * offsets[2];
                toolbarIconWidth = (int)(iconWidth / width);
                float iconHeight = 720 * offsets[3];
                toolbarIconHeight = (int)(iconHeight / width);
            }
            Bitmap toolbarIcon = null;
            try {
                if (!TextUtils.isEmpty(iconUrl)) {
                    if (iconUrl.startsWith("http")){
                        // The copy gives this method its own bitmap, so recycling it below does
                        // not touch the one Glide handed back.
                        toolbarIcon = Glide.with(context)
                                .asBitmap()
                                .load(iconUrl)
                                .submit(toolbarIconWidth, toolbarIconHeight)
                                .get()
                                .copy(Bitmap.Config.ARGB_8888, false);
                    }else{
                        toolbarIcon = Glide.with(context)
                                .asBitmap()
                                .load(new File(iconUrl))
                                .submit(toolbarIconWidth, toolbarIconHeight)
                                .get()
                                .copy(Bitmap.Config.ARGB_8888, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without bounds, the icon goes at the scaled keyboard left offset plus 150, with y
            // 480. With bounds, x is the left offset plus the icon x scaled by 720/width, and y is
            // the top bar height plus the icon y scaled by 1280/height, as the screenshot is.
            if (toolbarIcon != null){
                float left = SettingsManager.getInstance().getAdjustLeft();
                float defaultLeft = 150;
                float x = 720 * left / width + defaultLeft;
                float y = 480;
                if (offsets != null && offsets.length == 4){
                    x = 720 * (left + offsets[0]) / width;
                    float top = shareHeight;
                    y = 1280 * (top + offsets[1]) / height;
                }
                canvas.drawBitmap(toolbarIcon, x, y, null);
            }
            canvas.save();
            canvas.restore();
            // The scaled screenshot is no longer needed once it is drawn onto the new canvas; only
            // the composed bitmap is returned.
            if (newBitmap != null && !newBitmap.isRecycled()) {
                newBitmap.recycle();
            }
            if (toolbarIcon != null && !toolbarIcon.isRecycled()) {
                toolbarIcon.recycle();
            }
            return bitmap;
        }
        // Non-dynamic styles return the scaled screenshot without the icon overlay.
        return newBitmap;
    }

    public interface ShareCallback{
        void onShared(String filePath);
    }
}
