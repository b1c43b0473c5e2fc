/*
 * Renders the share card bitmap. A fixed asset sets the card size, and the user's background is
 * scaled and drawn near the top, with an avatar composited onto it for dynamic eggs. Slogan text,
 * a center image, a second avatar and a three-line footer follow. Egg bounds and the top view
 * height are captured from the skin host at construction and later place the composited avatar.
 */
package com.tencent.qqpinyin.eggs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class EasterShareRenderer {

  public static interface ShareCallback {
    void onResult(String path);
  }

  /**
   * Captured once from the view manager; volatile makes values set in the constructor visible to
   * the thread that renders. Indices 0 and 1 are used as the position, 2 and 3 as the size.
   */
  private volatile float[] shareRect;
  private volatile int layoutHeight = 96;

  private EasterShareRenderer() {
  }

  public EasterShareRenderer(Context ctx, SkinHost theme) {
    this();
    this.appContext = ctx.getApplicationContext();
    mSkinTheme = theme;
    shareRect = mSkinTheme.getViewManager().getEggBounds();
    layoutHeight = mSkinTheme.getViewManager().getTopView().getHeight();
  }

  /**
   * The asset's size fixes the card, and the prepared background is forced to 480 by 390 at (120,
   * 99) whatever its aspect ratio.
   */
  final Bitmap createShareBitmap(Context ctx, String bgPath, String nickname, String avatarPath, String type) {
    InputStream inputStream = null;
    try {
      inputStream = ctx.getAssets().open("bg_skin_keyeaster_share.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    int CARD_WIDTH = bitmap.getWidth();
    int CARD_HEIGHT = bitmap.getHeight();

    Bitmap result = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(bitmap, 0, 0, null);

    Bitmap resizedBg = buildBackground(bgPath, avatarPath, type);
    final int AVATAR_H_W = 390;
    final int AVATAR_W = 480;
    resizedBg = BitmapDrawableUtils.scaleBitmap(resizedBg, AVATAR_W, AVATAR_H_W, false);
    canvas.drawBitmap(resizedBg, 120, 99, null);

    // Both slogan lines share one white paint centered on the card width with a shadow, which is
    // cleared before the later drawing.
    String title = String.format(ctx.getString(R.string.key_easter_slogan_title), nickname);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setTextSize(42);
    paint.setStyle(Paint.Style.FILL);
    paint.setShadowLayer(3, 3, 3, Color.parseColor("#49a7d1"));
    paint.setTextAlign(Paint.Align.CENTER);
    float titleX = CARD_WIDTH / 2;
    float titleY = 616;
    canvas.drawText(title, titleX, titleY, paint);

    String subtitle = ctx.getString(R.string.key_easter_slogan_msg);
    titleX = CARD_WIDTH / 2;
    titleY = 667;
    canvas.drawText(subtitle, titleX, titleY, paint);
    paint.clearShadowLayer();

    try {
      inputStream = ctx.getAssets().open("ic_keyeaster_share_img.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    Bitmap centerImage = BitmapFactory.decodeStream(inputStream);
    float left = 0;
    float top = 698;
    canvas.drawBitmap(centerImage, left, top, null);

    Bitmap avatar = null;
    try {
      if (!TextUtils.isEmpty(avatarPath)) {
        if (avatarPath.startsWith("http")) {
          avatar = Picasso.with(ctx).load(avatarPath).get();
        } else {
          // Paths starting with http are fetched as URLs and anything else as a local file; any
          // load failure leaves the avatar out.
          avatar = Picasso.with(ctx).load(new File(avatarPath)).get();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    final int AVATAR_WIDTH = 120;
    if (avatar != null) {
      // Keeps the aspect ratio at a width of 120: a 200 by 300 avatar becomes 120 by 300 * 120 /
      // 200 = 180.
      final int AVATAR_HEIGHT = avatar.getHeight() * AVATAR_WIDTH / avatar.getWidth();
      avatar = BitmapDrawableUtils.scaleBitmap(avatar, AVATAR_WIDTH, AVATAR_HEIGHT, false);
      float a_X = 300;
      float a_Y = 766;
      canvas.drawBitmap(avatar, a_X, a_Y, null);
    }

    drawFooter(canvas, ctx, true);

    canvas.save(Canvas.ALL_SAVE_FLAG);
    canvas.restore();
    return result;
  }

  /**
   * Draws three left-aligned lines at x 344. The paint is not reset after the second line, so the
   * third keeps its color and size 40; isEaster only chooses the third line's text.
   */
  public static void drawFooter(Canvas canvas, Context ctx, boolean isEaster) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);

    float titleX = 344;
    float titleY = 1040;
    paint.setColor(Color.parseColor("#899dab"));
    paint.setTextSize(28);
    String title = ctx.getString(R.string.key_easter_qrcode_title);
    canvas.drawText(title, titleX, titleY, paint);

    float subtitleX = titleX;
    float subtitleY = 1093;
    String subtitle = ctx.getString(R.string.key_easter_qrcode_msg);
    paint.setColor(Color.parseColor("#3f3f3f"));
    paint.setTextSize(40);
    canvas.drawText(subtitle, subtitleX, subtitleY, paint);

    float descX = titleX;
    float descY = 1138;
    String desc;
    if (isEaster) {
      desc = ctx.getString(R.string.key_easter_qrcode_desc);
    } else {
      desc = ctx.getString(R.string.key_skin_qrcode_desc);
    }
    canvas.drawText(desc, descX, descY, paint);
  }

  Context appContext;
  private SkinHost mSkinTheme;

  /**
   * Scales the decoded background by 720 / screen width horizontally and 1280 / screen height
   * vertically, so a 1080 by 800 image on a 1080 by 1920 screen becomes 720 by 533. Non-dynamic
   * types get that scaled image; dynamic types get a copy with an avatar drawn on it.
   */
  private Bitmap buildBackground(String bgPath, String avatarPath, String type) {
    int originalWidth = ScreenInfo.getInstance().getScreenWidth();
    int originalHeight = ScreenInfo.getInstance().getScreenHeight();
    final int maxWidth = 720;
    final int maxHeight = 1280;
    Bitmap bg = BitmapFactory.decodeFile(bgPath);
    int w = (bg.getWidth() * maxWidth) / originalWidth;
    int h = (bg.getHeight() * maxHeight) / originalHeight;
    Bitmap resizedBg = Bitmap.createScaledBitmap(bg, w, h, true);
    // The original is recycled only when createScaledBitmap returned a new bitmap, since it can
    // return the same one.
    if (bg != null && !bg.isRecycled() && bg != resizedBg) {
      bg.recycle();
    }

    Bitmap avatar = null;
    int avatarWidth = 76;
    int avatarHeight = 76;
    // Both avatar dimensions use the width factor 720 / screen width, so the avatar keeps its
    // on-screen aspect ratio; without four bounds values it stays 76 by 76.
    if (shareRect != null && shareRect.length == 4) {
      avatarWidth = (int) (shareRect[2]*720/originalWidth);
      avatarHeight = (int) (shareRect[3]*720/originalWidth);
    }

    boolean dynamic = false;
    if ("dynamic".equals(type)) {
      dynamic = true;
    }

    if (dynamic) {
      Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      canvas.drawBitmap(resizedBg, 0, 0, null);

      try {
        if (!TextUtils.isEmpty(avatarPath)) {
          if (avatarPath.startsWith("http")) {
            avatar = Picasso.with(appContext).load(avatarPath).resize(avatarWidth, avatarHeight).get();
          } else {
            avatar = Picasso.with(appContext).load(new File(avatarPath)).resize(avatarWidth, avatarHeight).get();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        avatar = null;
      }
      if (avatar != null) {
        float a_x = 150f;
        float a_y = 480;
        float adjustLeft = SettingsManager.getInstance().getAdjustLeft();
        if (shareRect != null && shareRect.length == 4) {

          // Position scales x by the width factor and y by the height factor, as the background
          // does. x adds the keyboard's left adjustment and y adds the top view height.
          a_x = (shareRect[0] + adjustLeft) * maxWidth / originalWidth;
          a_y = (shareRect[1] + layoutHeight) * maxHeight / originalHeight;
        } else {
          // Without bounds the avatar goes to y 480 and to x 150 plus the scaled left adjustment.
          a_x = (float) ((adjustLeft) * 720 / originalWidth + 150);
        }
        canvas.drawBitmap(avatar, a_x, a_y, null);
      }
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();

      // The scaled background and the avatar are already drawn into result, so both are recycled
      // and result is returned in their place.
      if (resizedBg != null && !resizedBg.isRecycled()) {
        resizedBg.recycle();
      }
      if (avatar != null && !avatar.isRecycled()) {
        avatar.recycle();
      }
      resizedBg = result;
    }

    return resizedBg;
  }
}
