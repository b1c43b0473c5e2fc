/*
 * Draws the pre-rendered abnormity PNG for the current orientation, loaded from the skin directory
 * that AbnormityManager.updateCandidateBg writes. Screen size and orientation are captured once in
 * the constructor, and update decides whether the bitmap is reloaded. onMeasure and onDraw place
 * the image by mode: at the origin in one-hand mode, at a horizontal offset in portrait, and just
 * above the candidate bar inside a full-frame view in landscape. release recycles the bitmap but
 * keeps the reference, which is why drawing checks isRecycled.
 */
package com.tencent.qqpinyin.skin.transform;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

import java.io.File;

public class AbnormityView extends View {

    private static final String TAG = "AbnormityView";

    /**
     * Fixed at construction, so a rotation needs a new view before the landscape layout branch
     * applies.
     */
    boolean isPort = true;
    private float screenWidth = 0;
    private float screenHeight = 0;
    private Context mContext;
    private IQSParam mParams;
    private IMSkin skin = null;
    private Paint mPaint = null;
    private Bitmap mBitmap = null;
    private float bmpWidth = 0;
    private float bmpHeight = 0;

    public AbnormityView(Context context, IQSParam params) {
        super(context);
        mContext = context;
        mParams = params;

        skin = SkinManager.getInstance(mContext).getActivatedSkin();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);

        Rect rect = new Rect();
        // Sizes come from the keyboard view's visible display frame, not the raw display size.
        mParams.getViewManager().getKeyboardView().getWindowVisibleDisplayFrame(rect);
        screenWidth = rect.width();
        screenHeight = rect.height();

        isPort = mContext.getResources().getConfiguration().orientation 
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Picks the portrait or landscape PNG by SkinManager.isPortrait at load time and decodes it as
     * RGB_565. Returns null when the file is missing or decoding fails, and shows a toast on
     * OutOfMemoryError.
     */
    private Bitmap getAbnormityBitmap() {
        String fileName = "";
        if (SkinManager.isPortrait(mContext)) {
            fileName = mContext.getString(2131165524) + File.separator
                    + "toolbar_portrait_abnormity.png";
        } else {
            fileName = mContext.getString(2131165524) + File.separator
                    + "toolbar_landscape_abnormity.png";
        }

        File imFile = new File(fileName);
        Bitmap bitmap = null;
        if (imFile.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bitmap = BitmapFactory.decodeFile(fileName, options);
            } catch (OutOfMemoryError e) {
                Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
                        "图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                bitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }

    public float getViewHeight() {
        return bmpHeight;
    }

    public float getViewWidth() {
        return bmpWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (OneHandManager.getIsOpen()) {
                canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            } else {
                if (isPort) {
                    canvas.drawBitmap(mBitmap, ConfigSetting.getInstance().getAdjustLocationLeft(), 0, mPaint);
                } else {
                    // Puts the image directly above the candidate bar: a 1080-pixel frame, a
                    // 400-pixel keyboard, an 80-pixel candidate bar and a 40-pixel image give y
                    // 560.
                    int topLocation = (int) screenHeight - (int) (mParams.getKeyboardMgr().getCurrentKeyboard()
                            .getKeyboardHeight()) - (int) mParams.getViewManager().getCandidateCtrl().getCandHeight()
                            - (int) bmpHeight;

                    // For method id 34 with the symbol window open, the symbol view's measured
                    // height replaces the keyboard height.
                    if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34 &&
                            mParams.getViewManager().isSymbolWinShow()) {
                        topLocation = (int) screenHeight - mParams.getViewManager().getSymbolView().getMeasuredHeight()
                                - (int) mParams.getViewManager().getCandidateCtrl().getCandHeight()
                                - (int) bmpHeight;
                    }
                    canvas.drawBitmap(mBitmap, 0, topLocation, mPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (OneHandManager.getIsOpen()) {
            setMeasuredDimension((int) bmpWidth, (int) bmpHeight);
        } else {
            // Portrait spans the screen width at the image's height; landscape covers the whole
            // visible frame so onDraw can position the image vertically.
            if (isPort) {
                setMeasuredDimension((int) screenWidth, (int) bmpHeight);
            } else {
                setMeasuredDimension((int) screenWidth, (int) screenHeight);
            }
        }
    }

    public void release() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    /**
     * show true always reloads from disk and invalidates; show false keeps a live bitmap and
     * returns true without reading. A failed load zeroes the reported size and returns false,
     * which the manager uses to hide or discard the view.
     */
    public boolean update(boolean show){
        boolean isSuccess = true;
        if (show) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        } else {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                return isSuccess;
            }
        }
        mBitmap = getAbnormityBitmap();
        if (mBitmap == null){
            isSuccess = false;
            bmpWidth = 0;
            bmpHeight = 0;
        } else {
            bmpWidth = mBitmap.getWidth();
            bmpHeight = mBitmap.getHeight();
            if(show) {
                invalidate();
            }
        }
        return isSuccess;
    }
}
