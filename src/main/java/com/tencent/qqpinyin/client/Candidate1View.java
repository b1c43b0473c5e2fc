/*
 * Draws the candidate bar and routes its touches to a CandidateController, which supplies the
 * bounds, type, drawing and event handling. Drawing goes through an IQSCanvas wrapper that is
 * rebound to each Android canvas, then adds a skin background for type 0, an overlay while the
 * floating keyboard is pinned, and edge lines whose layout depends on type and floating mode. Size
 * comes from the controller bounds unless a fixed height is set, and a one-hand alpha value is
 * passed both to the controller and to the shared paint.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityProvider;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;

public class Candidate1View extends View{
    private static final String TAG = "Candidate1View";

    private Context mContext;
    private CandidateController cand;
    /**
     * Static, so each new instance replaces the paint used by GetItemLength and by every other
     * instance.
     */
    private static Paint mPaint;
    private Paint mLinePaint;
    private IQSCanvas mIQSCanvas;

    /**
     * Zero means the height is taken from the controller bounds in onMeasure.
     */
    int mHeight = 0;

    private AccessibilityProvider mAccessibilityProvider = null;

    private boolean mDirtyFlag = false;

    private int mAlpha = 255;

    public Candidate1View(Context context) {
        super(context);
        mContext = context;
        mIQSCanvas = new QSCanvas();
        mIQSCanvas.drawView(this);
        mPaint = new Paint();
        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void resetQSCanvas() {
        mIQSCanvas.clear();
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no controller or bounds, measures with an unspecified zero spec, which yields the
        // view's suggested minimum size.
        if (cand == null || cand.getBounds() == null) {
            super.onMeasure(0, 0);
            return;
        }

        float widthF = cand.getBounds().width + cand.getBounds().x;
        // Rounds the right edge up to a whole pixel: x 0 and width 719.3 give 720, while exactly
        // 720.0 stays 720.
        int width = (int) (widthF > (int) widthF ? (widthF + 1) : widthF);
        int height = mHeight == 0 ? (int) (cand.getBounds().height + cand.getBounds().y) : mHeight;
        setMeasuredDimension(width, height);
    }

    public FloatRect getClientRect() {
        if (cand == null) {
            return null;
        } else {
            return cand.getBounds();
        }
    }

    public void setDirtyFlag(boolean dirtyFlag) {
        mDirtyFlag = dirtyFlag;
    }

    @Override
    public void invalidate() {
        // Any invalidate marks the view dirty; setDirtyFlag is the only way to clear it.
        mDirtyFlag = true;
        super.invalidate();
    }

    public void setAccessibilityProvider(AccessibilityProvider accessibilityProvider) {
        mAccessibilityProvider = accessibilityProvider;
        if (mAccessibilityProvider != null) {
            // Attaching here with a null cand is possible; setCand attaches again once a
            // controller is set.
            mAccessibilityProvider.attachControl(cand, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebinds the wrapper only when Android hands a different canvas, and recreates it if it
        // was ever null.
        if(mIQSCanvas != null) {
            if(mIQSCanvas.getCanvas() != canvas) {
                mIQSCanvas.bindCanvas(canvas);
            }
        } else {
            mIQSCanvas = new QSCanvas(canvas);
        }

        if(mIQSCanvas.getView() != this) {
            mIQSCanvas.drawView(this);
        }

        if (null != cand && null != cand.getBounds()) {
            // Type 3 draws as a panel and skips the background and alpha steps; all other types
            // draw items.
            if (cand.getCandType() == 3) {
                cand.drawPanel(null, cand.getBounds(), mIQSCanvas);
            } else {
                if (cand.getCandType() == 0) {
                    // The skin background must be painted before the items so they appear on top.
                    backgroundSogouSkin(canvas);
                }
                // Passes the one-hand alpha to the controller through setIndex before the items
                // are drawn.
                cand.setIndex(mAlpha);
                cand.drawItem(null, cand.getBounds(), mIQSCanvas);
            }
        }

        // Overlay and edge lines are drawn after the content for every type, including when cand
        // is null.
        backgroudCand(canvas);
        drawEdgeLine(canvas);
    }

    private void backgroundSogouSkin(Canvas canvas) {
        // Only simple skins have these toolbar images; the file differs for the soft-keyboard and
        // the other layout.
        if (SkinManager.isSimpleSkin) {
            String filePath = FileUtils.getAppDataDir(mContext);
            if (SkinManager.shouldShowSoftKeyboard(mContext)) {
                filePath = filePath + mContext.getString(R.string.skin_file_folder) + File.separator + "toolbar_portrait_bg.png";//皮肤路径
            } else {
                filePath = filePath + mContext.getString(R.string.skin_file_folder) + File.separator + "toolbar_landscape_bg.png";//皮肤路径
            }
            File skin = new File(filePath);
            if (skin.exists()) {
                Bitmap bitmap = null;
                try {
                    int mWidth = getWidth();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 halves memory against ARGB_8888, and the bitmap is recycled right
                    // after one draw.
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    bitmap = BitmapFactory.decodeFile(filePath, options);
                    mPaint.setAlpha(mAlpha);
                    // Stretches the image horizontally to the view width but keeps its own height.
                    // A null decode result throws here and is caught by the generic handler below.
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, mWidth, bitmap.getHeight()), mPaint);
                    bitmap.recycle();
                } catch (OutOfMemoryError e) {
                    // Out of memory only shows a short toast; the bar is drawn without this
                    // background.
                    ToastUtil.makeText(QQPYInputMethodApplication.getApplictionContext(), "图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    //画候选框的底框
    private void backgroudCand(Canvas canvas) {
        // Only while the floating keyboard is pinned; otherwise no overlay is drawn.
        if (FloatingKeyboardController.isPinned()) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x33000000);
            paint.setShadowLayer(4,0,4, Color.BLACK);
            if(FloatingKeyboardController.getAlpha() < 1) {
                paint.setShader(new LinearGradient(0, 0, 0, getHeight(), 0x884D4D4D, 0x88DFDFDF, Shader.TileMode.CLAMP));
                canvas.drawRect(new RectF(0, 0, 0, 0), paint);
            } else {
                paint.setShader(new LinearGradient(0, 0, 0, getHeight(), 0x774D4D4D, 0x77DFDFDF, Shader.TileMode.CLAMP));
                canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), paint);
            }
        }
    }

    private void drawEdgeLine(Canvas canvas) {
        if (cand == null || cand.getBounds() == null)
            return;

        int color;
        if(BoardSwitches.isDefaultSkinActive()) {
            color = 0xFFBFC5D1;//线的颜色
        } else {
            color = 0x26000000;//线的颜色
        }

        // Scales the chosen line colour by the floating keyboard alpha, e.g. an alpha value of 255
        // keeps it unchanged, then applies the night-mode tint.
        color = SkinColorUtils.withAlpha(color,  FloatingKeyboardController.getAlphaValue()/255f);//线的颜色
        mLinePaint.setColor(NightModeFilter.tintColor(color));
        // When floating is off, types 0 and 4 get only a top line, and only when the skin scale
        // truncates to 0.
        if(!FloatingKeyboardController.isFloatingEnabled()) {
            if(cand.getCandType() == 0) {
                if ((int) SkinManager.getInstance().getSkinScale() == 0) {
                    canvas.drawLine(cand.getBounds().x, cand.getBounds().y, cand.getBounds().x + cand.getBounds().width - 0.5f,
                            cand.getBounds().y, mLinePaint);
                }
            } else if(cand.getCandType() == 4) {
                if ((int) SkinManager.getInstance().getSkinScale() == 0) {
                    canvas.drawLine(cand.getBounds().x, cand.getBounds().y, cand.getBounds().x + cand.getBounds().width - 0.5f,
                            cand.getBounds().y, mLinePaint);
                }
            }
            return;
        }

        if (cand.getCandType() == 4 || cand.getCandType() == 0
        ) {
            // Floating types 0 and 4 get left, right and top lines; the half-pixel inset keeps the
            // one-pixel stroke inside the bounds.
            canvas.drawLine(cand.getBounds().x, cand.getBounds().y, cand.getBounds().x,
                    cand.getBounds().y + cand.getBounds().height - 0.5f, mLinePaint);
            canvas.drawLine(cand.getBounds().x + cand.getBounds().width - 0.5f, cand.getBounds().y,
                    cand.getBounds().x + cand.getBounds().width - 0.5f, cand.getBounds().y + cand.getBounds().height -
                            0.5f, mLinePaint);

            canvas.drawLine(cand.getBounds().x, cand.getBounds().y,
                    cand.getBounds().x + cand.getBounds().width - 0.5f, cand.getBounds().y, mLinePaint);
        }

        // Type 4 also gets a bottom line, closing the box.
        if (cand.getCandType() == 4) {
            canvas.drawLine(cand.getBounds().x, cand.getBounds().y + cand.getBounds().height - 0.5f,
                    cand.getBounds().x + cand.getBounds().width - 0.5f, cand.getBounds().y + cand.getBounds().height - 0.5f, mLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch first dismisses timed tips.
        InputController.getInstance((SkinComponents) null).dismissTimedTips(false);
        int ret = 0;
        if(cand!=null){
            cand.shouldSkipDraw();
        }
        // Down, move and up are passed to the controller as codes 1, 2 and 3 with the touch point
        // truncated to whole pixels.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(cand!=null){
                    ret = cand.handleEvent(cand.getIndex(), 1, 0, new PixelPoint((int) event.getX(), (int) event.getY()));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(cand!=null){
                    ret = cand.handleEvent(cand.getIndex(), 2, 0, new PixelPoint((int) event.getX(), (int) event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                if(cand!=null){
                    ret = cand.handleEvent(cand.getIndex(), 3, 0, new PixelPoint((int) event.getX(), (int) event.getY()));
                }
                break;
            default:
                ret = 0;
                break;
        }
        // Returns false only when the controller answers 500; every other result, including
        // unhandled actions, consumes the event.
        return ret != 500;
    }

    public CandidateController getCand() {
        return cand;
    }

    public void setCand(CandidateController cand) {
        // A null controller is ignored, so once set, cand cannot be cleared through this method.
        if (cand != null) {
            this.cand = cand;
            if (mAccessibilityProvider != null) {
                mAccessibilityProvider.attachControl(this.cand, this);
            }
        }
    }
    
    /**
     * Requires that a Candidate1View has been constructed, since the static paint is only created
     * there.
     */
    public static float GetItemLength(String word) {
        return mPaint.measureText(word);
    }

    /**
     * Stores the alpha for onDraw and applies it to the shared paint at once.
     */
    public void setOneHandAlpha(int OneHandAlpha) {
        mAlpha = OneHandAlpha;
        mPaint.setAlpha(mAlpha);
    }
}
