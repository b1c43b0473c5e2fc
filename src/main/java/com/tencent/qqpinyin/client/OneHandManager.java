/*
 * Runs the one-handed keyboard mode. The IME window is stretched over the screen and made
 * untouchable, and the input view is padded so the shrunken keyboard sits at a stored point. A
 * popup window over that rectangle draws a blurred snapshot and, once the keyboard is shrunk to an
 * icon, takes the icon drags. Drag input flows through onTouch, move and setLocation, which clamp
 * the position; setRootViewPadding and updateSlideWinLocation then apply it, and ConfigSetting
 * stores it on release. Delayed steps run through mOneHandHandler messages and CountDownTimer
 * polls that wait for views to attach, and recover restores the normal full-width keyboard.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboardMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.tips.TipsManager;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.ToastManager;

import java.util.Timer;
import java.util.TimerTask;

public class OneHandManager
{
    /**
     * Popup laid over the keyboard rectangle, or over the icon rectangle once shrunk. It is static
     * so hideSlideWin and isSlideWinShow work without an instance, and it is nulled on hide so
     * updateSlideWin builds a fresh one next time.
     */
    static PopupWindow mSlideWin;
    
    /**
     * Popup holding AlphaView, the transparency slider shown under the keyboard; hideAlphaWin and
     * the back key set it to null after dismissing.
     */
    static PopupWindow alphaWin;
    
    /**
     * Cached one-hand flag read from ConfigSetting when the class loads; oneHand rereads the
     * setting before toggling, and getIsOpen honours it only in portrait with the hardware
     * keyboard hidden.
     */
    public static boolean isOpen = ConfigSetting.getInstance().getOneHandOpen();
    
    /**
     * Alpha last applied to the input view, returned by getTransparen: 1 in normal mode, 0 while
     * shrunk to the icon, otherwise the configured one-hand alpha.
     */
    static float transparentKeyboard = 1.0f;
    
    public static final float defaultTransparent = 0.0f;
    
    /**
     * Configured one-hand alpha as a fraction. init sets it to the stored setting times 0.1, so a
     * setting of 7 gives 0.7; SlideView multiplies it by 256 to get its fade stop, 179 for 0.7.
     */
    public static float fullTransparent = 0.9f;
    
    /**
     * Set by hideSlideWin just before dismissing, so the slide window's dismiss listener can tell
     * a programmatic hide from any other dismissal and skip recover; the listener clears it again.
     */
    static boolean isHide = false;
    
    /**
     * The IME service, static so getIsOpen can read the current Configuration; every constructor
     * call overwrites it.
     */
    static InputMethodService mContext;
    
    SlideView mSlideView;
    
    /**
     * Screen width, and in portrait the visible display frame height, refreshed by initialize and
     * recover; all clamping in setLocation measures against them.
     */
    float screenWidth;
    
    private float screenHeight;
    
    /**
     * One-hand keyboard size: the full portrait size scaled by the width and height resize
     * settings, with kvHeight adjusted further for method ids 30 and 34 in initialize and
     * setSlideKvHeight.
     */
    float kvWidth;
    
    float kvHeight;
    
    /**
     * Height of the transparency slider popup, 54dp scaled by the height resize setting, computed
     * in openAlphaBar.
     */
    float rectHeight;
    
    /**
     * Unscaled portrait keyboard size that the resize ratios multiply; setSlideKvHeight reuses
     * kvPreHeight so every height change starts from the same base.
     */
    private float kvPreWidth;
    
    private float kvPreHeight;
    
    /**
     * Candidate bar height, refreshed by every setLocation call; a tenth of it is the drag dead
     * zone, and a top strip of that height is where a long press is timed.
     */
    float candHeight;
    
    /**
     * Composing window height; setLocation uses it, adjusted by abnormityHeight, as the smallest
     * allowed keyboard y.
     */
    private float compHeight;
    
    /**
     * Set when one-hand mode is switched on or through setNeedAdjust. The next initialize then
     * calls mInputMgr.resize and marks the blur for regeneration, and clears the flag.
     */
    private boolean isNeedAdjust = false;
    
    /**
     * Height change computed in setSlideKvHeight and subtracted from the keyboard y so its bottom
     * edge stays where it was.
     */
    private float diff;
    
    float moveAlpha = 0.0f;
    
    private OneHandManagerAnim mOneHandManagerAnim = new OneHandManagerAnim();
    
    // 键盘盘面发生切换和翻转时，定位悬浮控件的位置将用到
    // 竖屏时
    private float diffX = 1.1f; // 宽度
    
    private float diffY = 1.15f; // 高度
    
    /**
     * Height of the abnormity manager's extra window. Positions in mKbLocation leave it out; it is
     * added back whenever the slide window or getKvRect reports screen coordinates.
     */
    private int abnormityHeight = 0;
    
    /**
     * A fifth of abnormityHeight, kept in step with it in initialize, recover and
     * updateSkinSlideView.
     */
    private float abnormityIconHeight = 0;
    
    /**
     * Resize popup hosting OneHandResizeView. isWindowShow reports it, and while it shows,
     * dragging the keyboard off the bottom does not switch one-hand mode off.
     */
    private static PopupWindow mPopupWindow;
    
    OneHandResizeView mOneHandResizeView;
    
    public static final int MSG_ON_COMPUPDATE = 2; // 更新键盘的定时器事件
    
    public static final int MSG_ON_INITFLOAT = 3; // 悬浮控件定时器事件
    
    public static final int MSG_ON_INITBLUR = 4; // 模糊背景定时器事件
    
    public static final int MSG_ON_RECOVER = 5; // 恢复正常键盘
    
    public static final int MSG_ON_WINUPDATE = 6; // 更新窗口
    
    public static final int MSG_ON_OPENSLIDEWIN = 1; // 打开位移窗口
        
    /**
     * Passed to initBlurBmp by updateSlideWin. When true, a new snapshot and a follow-up
     * MSG_ON_INITBLUR pass are forced even though a valid blurBmp exists.
     */
    private boolean isNeedRefrush = false;
        
    /**
     * Snapshot of the candidate bar stacked over the keyboard, built by combine. SlideView draws
     * it through a shader; recover recycles it and setBlurBmp replaces it.
     */
    Bitmap blurBmp = null;
    
    /**
     * Set by updateSkinSlideView; the next setBlurBmp stops the fade first and then clears the
     * flag.
     */
    boolean isChangeSkin = false;
    
    /**
     * Margin added on each side of the combined snapshot; at 0 the snapshot is exactly kvWidth by
     * kvHeight.
     */
    private int radius = 0;
    
    /**
     * Thread that last ran setBlurBmp; with isBlurRun it keeps initBlurBmp from starting a second
     * one while the first is still working.
     */
    private Thread blurThread = null;
    
    boolean isBlurRun = false;
    
    // 键盘
    private QSPoint mKbLocation = new QSPoint(0, 0);
    
    // 悬浮图标
    QSPoint mIconLocation = new QSPoint(0, 0); 
    
    /**
     * Drag origin: copied from mKbLocation on a keyboard ACTION_DOWN and from mIconLocation on an
     * icon ACTION_DOWN; move and moveIcon add the raw finger offset to it.
     */
    private QSPoint mPreKbLocation = new QSPoint(0, 0);
    
    /**
     * Raw screen coordinates of the last ACTION_DOWN; each move event's offset is measured from
     * here, not from the previous event.
     */
    private QSPoint mDownPoint = new QSPoint();
    
    /**
     * 是否允许响应移动事件，处于开启单手盘面就允许移动
     */
    boolean isAllowToMove = true;
    
    /**
     * Cleared on ACTION_DOWN and set once move gets past its dead zone, so ACTION_UP logs a move
     * count only for real drags.
     */
    private boolean isMoveFloatWindow = false;
    
    /**
     * 是否为移动悬浮控件事件
     */
    boolean isIconMove = false;
    
    /**
     * Set by initialize and cleared on every keyboard ACTION_UP or ACTION_OUTSIDE; read back
     * through isToolbarEvent.
     */
    private boolean isToolbarEvent = false;
    
    /**
     * Handler bound to the looper of the thread that builds the manager. It sequences the delayed
     * steps: opening the slide window, regenerating the blur, recovering, and refreshing the
     * symbol keyboard. Background blur threads post here rather than touching views themselves.
     */
    protected Handler mOneHandHandler = new Handler()
    {
        
        public void handleMessage(android.os.Message msg)
        {

            switch (msg.what)
            {
            // Shows or moves the slide window over the keyboard rectangle; stopping the fade first
            // resets the input view to the configured alpha. When the keyboard reaches past the
            // bottom, the window height is cut to what is left on screen: screenHeight 1800 and y
            // 1300 give 500 instead of a kvHeight of 600.
            case MSG_ON_OPENSLIDEWIN:
                // 初始化位移窗口
                isDownCand = true;
                stopTransAnimationTimerTask();
                updateSlideWin();
                if (mSlideWin != null && mSlideWin.isShowing())
                {
                    if (mKbLocation.y >= screenHeight - kvHeight)
                    {
                        mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth,
                                (int) (screenHeight - mKbLocation.y));
                    }
                    else
                    {
                        mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth, (int) kvHeight);
                    }
                }
                isIconMove = false;
                setRootViewPadding();
                break;
            case MSG_ON_INITFLOAT:
                updateSlideWin();
                break;
            // Regenerates the snapshot on this thread unless a blur thread is busy, then, if the
            // keyboard is shrunk to the icon, puts the slide window back over the keyboard
            // rectangle. The fade restarts in every case so SlideView redraws.
            case MSG_ON_INITBLUR:
                if (!isBlurRun)
                {
                    isBlurRun = true;
                    setBlurBmp();
                    isBlurRun = false;
                    isNeedRefrush = false;
                    // 清除键盘上残留的动画
                    mParams.getViewManager().getInputView().clearAnimation();
                    if (mOneHandManagerAnim != null && mOneHandManagerAnim.isScale && mSlideWin != null)
                    {
                        if (mKbLocation.y >= screenHeight - kvHeight)
                        {
                            mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth,
                                    (int) (screenHeight - mKbLocation.y));
                        }
                        else
                        {
                            mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth, (int) kvHeight);
                        }
                        updateSlideWinLocation();
                    }
                }
                if (mSlideView != null)
                {
                    mSlideView.startTransAnimationTimerTask();
                }
                break;
            
            case MSG_ON_RECOVER:
                recover();
                break;
            case MSG_ON_WINUPDATE:
                // 复原时如果没有更新键盘可以尝试更新一下键盘
                mParams.getViewManager().resizeSymbolKb();
                break;
            default:
                break;
            }
        }
        
    };
    
    /**
     * Takes the shared params and input manager; the static mContext is overwritten by each
     * instance, and mOneHandManagerAnim receives the same params.
     */
    public OneHandManager(IQSParam params, QSInputMgr inputmgr)
    {
        this.mParams = params;
        mContext = params.getPlatform().getService();
        mInputMgr = inputmgr;
        mOneHandManagerAnim.setQSParams(mParams);
    }
    
    /**
     * Stacks bmp1 above bmp2 on a white canvas inset by radius, then recycles both inputs. Returns
     * null if either input is null or recycled, and also when kvWidth or kvHeight is 0, in which
     * case the inputs are not recycled. The canvas is sized from kvWidth and kvHeight, not from
     * the inputs, so any part of a larger input falls outside it.
     */
    private Bitmap combine(Bitmap bmp1, Bitmap bmp2)
    {
        if (bmp1 == null || bmp1.isRecycled() || bmp2 == null || bmp2.isRecycled())
        {
            return null;
        }

        Bitmap newBitmap = null;
        if (kvWidth != 0 && kvHeight != 0)
        {
            newBitmap = Bitmap.createBitmap((int) kvWidth + radius * 2, (int) kvHeight + radius * 2, Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bmp1, null, new Rect(radius, radius, radius + bmp1.getWidth(), radius + bmp1.getHeight()), null);
            canvas.drawBitmap(bmp2, null, new Rect(radius, radius + bmp1.getHeight(), radius + bmp2.getWidth(), radius + bmp1.getHeight()
                    + bmp2.getHeight()), null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            // 存储新合成的图片
            canvas.restore();
            bmp1.recycle();
            bmp2.recycle();
        }
        return newBitmap;
    }
    
    /**
     * True only while one-hand mode is effectively open and MSG_ON_OPENSLIDEWIN has run since the
     * last recover or resize popup; SlideView draws the keyboard snapshot only then.
     */
    public static boolean getIsDownCand()
    {
        if (getIsOpen() && isDownCand)
        {
            return true;
        }
        else
        {
            return false;
        }
        
    }
    
    static boolean isDownCand = false;
    
    /**
     * The stored flag counts only with the hardware keyboard hidden in portrait; landscape, an
     * exposed hardware keyboard or an undefined state give false. It reads mContext, so a manager
     * must have been constructed before this static is called.
     */
    public static boolean getIsOpen()
    {
        int hardKbState = mContext.getResources().getConfiguration().hardKeyboardHidden;
        int screenState = mContext.getResources().getConfiguration().orientation;
        if (hardKbState == Configuration.HARDKEYBOARDHIDDEN_YES && screenState == Configuration.ORIENTATION_LANDSCAPE)
        {
            return false;
        }// 虚键盘且竖屏
        else if (hardKbState == Configuration.HARDKEYBOARDHIDDEN_YES
                && screenState == Configuration.ORIENTATION_PORTRAIT)
        {
            return isOpen;
        }
        else
        {
            return false;
        }
        
    }
    
    public static float getTransparen()
    {
        return transparentKeyboard;
    }
    
    /**
     * Dismisses and forgets the transparency slider; when the slider is not showing nothing
     * changes.
     */
    public static void hideAlphaWin()
    {
        if (alphaWin != null && alphaWin.isShowing())
        {
            alphaWin.dismiss();
            alphaWin = null;
        }
        
    }
    
    /**
     * Setting isHide before dismiss makes the dismiss listener return early, so this hides the
     * window without calling recover or writing the open flag.
     */
    public static void hideSlideWin()
    {
        if (mSlideWin != null && mSlideWin.isShowing())
        {
            isHide = true;
            mSlideWin.dismiss();
            mSlideWin = null;
        }
    }
    
    /**
     * Dismisses the resize popup but keeps the reference, so isWindowShow then reports false.
     */
    public static void hideWindow()
    {
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
    }
    
    /**
     * Retry path for initBlurBmp. After one 100 ms tick it starts a blur thread unless one is
     * already running, without rechecking that the views are attached; setBlurBmp makes that check
     * itself and does nothing when they are not.
     */
    final void initBlurWindowLaterTimer(final boolean needFresh)
    {
        mBlurWindowTimer = new CountDownTimer(100, 100)
        {
            
            @Override
            public void onTick(long millisUntilFinished)
            {
                
            }
            
            @Override
            public void onFinish()
            {
                if (blurThread == null || !isBlurRun)
                {
                    blurThread = new Thread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            isBlurRun = true;
                            setBlurBmp();
                            isBlurRun = false;
                            if (needFresh)
                            {
                                mOneHandHandler.sendEmptyMessageDelayed(MSG_ON_INITBLUR, 60);
                            }
                        }
                    });
                    
                    blurThread.start();
                }
            }
        };
        
        mBlurWindowTimer.start();
    }
    
    CountDownTimer mBlurWindowTimer;
    
    /**
     * Created once, lazily. Message 0 from the long-press TimerTask arrives here and switches
     * dragging off until setAllowToMove re-enables it.
     */
    private void initHandler()
    {
        if (mHandler == null)
        {
            mHandler = new Handler()
            {
                
                public void handleMessage(android.os.Message msg)
                {
                    switch (msg.what)
                    {
                    case 0:
                        // 长按后不再响应移动
                        isAllowToMove = false;
                        break;
                    
                    default:
                        break;
                    }
                }
                
            };
        }
        
    }
    
    /**
     * Builds a fresh TimerTask on every call, since a java.util.TimerTask that was already
     * scheduled or cancelled cannot be scheduled again. The task runs on the Timer thread and
     * hands off to mHandler.
     */
    private void initTimer()
    {
        mTimerTask = null;
        mTimerTask = new TimerTask()
        {
            
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        };
    }
    
    /**
     * Lays out one-hand mode in portrait. It measures the visible frame, sizes the keyboard from
     * the resize settings, and picks its position and the icon's, using defaults when the stored x
     * is negative. It then stretches the IME window over the screen without touch, pads the input
     * view to place the keyboard, applies the configured alpha, and schedules the slide window 80
     * ms later. Outside portrait it only invalidates the slide view.
     */
    final void initialize()
    {
        if (mSlideView != null)
        {
            mSlideView.invalidate();
        }
        if (isPortrait())
        {
            isIconMove = false;
            // 初始化位移窗口
            Rect rect = new Rect();
            View keyboardView = mParams.getViewManager().getKeyboardView();
            keyboardView.getWindowVisibleDisplayFrame(rect);
            
            screenWidth = mParams.getPlatform().getScreenWidth();
            screenHeight = rect.height();
            abnormityHeight = mParams.getAbnormityManager().getAbnormityHeight();
            // 悬浮控件高度
            abnormityIconHeight = (float) ((abnormityHeight)) * 0.2f;
            kvPreWidth = screenWidth;
            kvPreHeight = QSInputMgr.mPortKeyboardStandHeight;
            kvWidth = kvPreWidth * ConfigSetting.getInstance().getOneHandWidthResize();
            kvHeight = kvPreHeight * ConfigSetting.getInstance().getOneHandHeightResize();
            // 发生切换或翻转第一次进入,接口重置键盘的大小
            if (isNeedAdjust)
            {
                // Runs before compHeight is read and before the method-specific height change, so
                // the input manager receives the plain scaled size.
                mInputMgr.resize(kvWidth, kvHeight);
            }
            compHeight = mParams.getComposeMgr().getActiveCompose().getClientRect().getHeight();
            // 缩放系数0.165是估算出来的
            if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30)
            {
                // Method id 30 gets 16.5 percent more height, so 600 becomes 699; method id 34
                // takes its height from the candidate bar instead of the resize setting.
                kvHeight = kvHeight * 1.165f;
            }
            else if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34)
            {
                kvHeight = mParams.getViewManager().getCandidateCtrl().getCandHeight()
                        * (1 + QSInputMgr.mFULLHWHScale);
            }
            // 取出保存的键盘默认的位置
            if (ConfigSetting.getInstance().getOneHandX() < 0)
            {
                // Default placement. A 1080 wide screen with width ratio 0.8 gives kvWidth 864 and
                // x = 1080 - 864 * 1.1 = 129; y leaves the keyboard bottom a further 15 percent of
                // its height above the frame bottom.
                mKbLocation.x = (int) (kvPreWidth - kvWidth * diffX);
                mKbLocation.y = (int) (screenHeight - kvHeight * diffY);
                
            }
            else
            {
                mKbLocation.x = ConfigSetting.getInstance().getOneHandX();
                // 如果异形键盘window可见，需要重新计算下新键盘距离底部的距离
                if (isWindowShow())
                {
                    // While the resize popup is showing, abnormityHeight is subtracted from the
                    // stored y.
                    mKbLocation.y = ConfigSetting.getInstance().getOneHandY() - abnormityHeight;
                }
                else
                {
                    mKbLocation.y = ConfigSetting.getInstance().getOneHandY();
                }
            }
            // 悬浮控件X方向配置为空时使用默认位置
            if (ConfigSetting.getInstance().getOneHandIconX() < 0)
            {
                // Default icon x: with kvWidth 864 the icon is 172.8 wide, and x = 1080 - 864 *
                // 0.2 * 1.1 = 889, near the right edge.
                mIconLocation.x = (int) (kvPreWidth - kvWidth * (0.2f) * diffX);
                mIconLocation.y = (int) (screenHeight - kvHeight * diffY);
            }
            else
            {
                mIconLocation.x = ConfigSetting.getInstance().getOneHandIconX();
                mIconLocation.y = ConfigSetting.getInstance().getOneHandIconY();
            }
            // 设置不接受触摸
            WindowManager.LayoutParams wlp = mContext.getWindow().getWindow().getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.x = 0;
            wlp.y = 0;
            wlp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mContext.getWindow().getWindow().setAttributes(wlp);
            mParams.getViewManager().getInputView().setBackgroundDrawable(null);
            // Position is clamped before the padding is computed from it.
            setLocation(false);
            setRootViewPadding();
            // 设置底板透明属性
            setFullTransParent();
            isNeedRefrush = false;
            if (isNeedAdjust)
            {
                isNeedRefrush = true;
            }
            // 消除滞后动画
            mParams.getViewManager().getInputView().clearAnimation();
            mOneHandManagerAnim.isScale = false;
            // The slide window is not shown here; MSG_ON_OPENSLIDEWIN shows it 80 ms later.
            openSlideWinInit();
            this.isNeedAdjust = false;
            setToolbarEvent(true);
            ToolboardManager.clearBoardCache();
            mParams.getExpressionManager().freshBoard();
        }
    }
    
    /**
     * Looser than getIsOpen: anything other than landscape with the hardware keyboard hidden, or
     * an exposed hardware keyboard, counts as portrait, including an undefined hardware keyboard
     * state.
     */
    private boolean isPortrait()
    {
        int hardKbState = mContext.getResources().getConfiguration().hardKeyboardHidden;
        int screenState = mContext.getResources().getConfiguration().orientation;
        // 竖屏
        if (hardKbState == Configuration.HARDKEYBOARDHIDDEN_YES && screenState == Configuration.ORIENTATION_LANDSCAPE
                || hardKbState == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            return false;
        }
        return true;
    }
    
    public static boolean isSlideWinShow()
    {
        return (mSlideWin != null) ? mSlideWin.isShowing() : false;
    }
    
    public static boolean isWindowShow()
    {
        return (mPopupWindow != null) ? mPopupWindow.isShowing() : false;
    }
    
    /**
     * Drags the keyboard by the finger's raw offset from ACTION_DOWN. Offsets whose Manhattan
     * distance is below candHeight/10 are ignored, under 12 px for a 120 px bar. Past that the
     * long-press timer is cancelled, and the new spot is clamped and applied to the padding and
     * the slide window.
     */
    private void move(int x, int y, MotionEvent event)
    {
        if (getIsOpen())
        {
            int moveX = (mPreKbLocation.x + x - mKbLocation.x);
            int moveY = (mPreKbLocation.y - y - mKbLocation.y);
            if ((moveX > 0 ? moveX : -moveX) + (moveY > 0 ? moveY : -moveY) < candHeight / 10)
            {
                return;
            }
            stopTimerTask();
            mKbLocation.x = mPreKbLocation.x + x;
            mKbLocation.y = mPreKbLocation.y + y;
            setLocation(false);
            if (mSlideWin != null && mSlideWin.isShowing())
            {
                // During ACTION_MOVE the window is resized inline; UP and OUTSIDE go through
                // updateSlideWinLocation, which computes the same rectangle.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if (mKbLocation.y >= screenHeight - kvHeight)
                    {
                        mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth,
                                (int) (screenHeight - mKbLocation.y));
                    }
                    else
                    {
                        mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth, (int) kvHeight);
                    }
                }
                else
                {
                    updateSlideWinLocation();
                }
            }
            setRootViewPadding();
            
            isMoveFloatWindow = true;
            // 键盘被拖出屏幕底部时关闭单手模式
            if (mPreKbLocation.y + y + kvHeight >= screenHeight + candHeight && getIsOpen() && !isWindowShow())
            {
                oneHand();
            }
        }
    }
    
    /**
     * Uses the same dead zone as move, measured against mIconLocation. The first real move sets
     * isIconMove and the input view alpha to 0, leaving only the icon visible; the slide window
     * then follows the icon at a fifth of the keyboard size.
     */
    private void moveIcon(int x, int y, MotionEvent e)
    {
        int moveX = (mPreKbLocation.x + x - mIconLocation.x);
        int moveY = (mPreKbLocation.y - y - mIconLocation.y);
        if ((moveX > 0 ? moveX : -moveX) + (moveY > 0 ? moveY : -moveY) < candHeight / 10)
        {
            return;
        }
        // 移动后，整个键盘不再可见
        if (!isIconMove)
        {
            isIconMove = true;
            if (mSlideView != null)
            {
                mSlideView.invalidate();
            }
            transparentKeyboard = 0f;
            setViewAlpha(mParams.getViewManager().getInputView(), transparentKeyboard);
        }
        mIconLocation.x = mPreKbLocation.x + x;
        mIconLocation.y = mPreKbLocation.y + y;
        setLocation(true);
        // 通过位移窗口的变化导致悬浮控件跟随
        if (mSlideWin != null)
        {
            mSlideWin.update(mIconLocation.x, mIconLocation.y, (int) (kvWidth * 0.2f), (int) (kvHeight * 0.2f));
        }
    }
    
    /**
     * Leaves one-hand mode. It stops the fade, hides the slide window without re-entering recover,
     * drops the blur, replays the configuration to the service, restores a touchable wrap-content
     * window at full alpha, and pads the input view from the adjust settings. Width 1080, adjust
     * ratio 0.9 and left 54 give kvWidth 972 and right padding 54.
     */
    private void recover()
    {
        if (mSlideView != null)
        {
            mSlideView.stopTransAnimationTimerTask();
        }
        mParams.getViewManager().getInputView().clearAnimation();
        
        isDownCand = false;
        hideSlideWin();
        abnormityHeight = 0;
        abnormityIconHeight = 0f;
        if (blurBmp != null && !blurBmp.isRecycled())
        {
            blurBmp.recycle();
            blurBmp = null;
        }
        TipsManager.getInstance(null).hidePopupWindowFloating(true);
        mParams.getPlatform().getService().onConfigurationChanged(mContext.getResources().getConfiguration());
        IQSKeyboard curKeyboard = mParams.getKeyboardMgr().getCurrentKeyboard();
        if (curKeyboard != null)
        {
            mInputMgr.resizeCand(curKeyboard);
            mParams.getNotify().msgProc(6004, null, null);
        }
        WindowManager.LayoutParams wlp = mContext.getWindow().getWindow().getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.x = 0;
        wlp.y = 0;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        
        // 取得键盘大小
        screenWidth = mParams.getPlatform().getScreenWidth();
        screenHeight = mParams.getPlatform().getScreenHeight();
        
        int parentLeftx = ConfigSetting.getInstance().getAdjustLocationLeft();
        kvWidth = screenWidth * ConfigSetting.getInstance().getAdjustWidthResize();
        int parentRightx = (int) (screenWidth - parentLeftx - kvWidth);
        
        mContext.getWindow().getWindow().setAttributes(wlp);
        
        transparentKeyboard = 1.0f;
        setViewAlpha(mParams.getViewManager().getInputView(), transparentKeyboard);
        mParams.getViewManager().getInputView().setPadding(parentLeftx, 0, parentRightx, 0);
        mParams.getViewManager().getInputView().setBackgroundDrawable(mParams.getAdjustKvManager().mBackGroundDrawable);
        if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34
                && mParams.getViewManager().isFullHWWinAlive())
        {
            mParams.getViewManager().hideFullHWWin();
            mParams.getViewManager().updateFullHWin();
        }
        ToolboardManager.clearBoardCache();
        mParams.getExpressionManager().freshBoard();
        mParams.getAbnormityManager().hideWin();
        // A second freshBoard runs 100 ms later, after the window and padding changes above have
        // been posted.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // 更新表情盘面
                mParams.getExpressionManager().freshBoard();
            }
        }, 100);
    }
    
    /**
     * Sets transparentKeyboard to fullTransparent, but applies the stored setting times 0.1 to the
     * view; the two agree once init has read the setting.
     */
    private void setFullTransParent()
    {
        transparentKeyboard = fullTransparent;
        setViewAlpha(mParams.getViewManager().getInputView(), ConfigSetting.getInstance().getOneHandAlpha() * 0.1f);
    }
    
    /**
     * Clamps either the icon or the keyboard to the screen and refreshes candHeight. Keyboard y is
     * at least compHeight, at least abnormityHeight when that is larger, and y + abnormityHeight
     * is at most screenHeight - kvHeight + 1. The bottom bound runs last, so it wins when bounds
     * conflict: 1800, 600 and 0 cap y at 1201.
     */
    private void setLocation(boolean isMoveFloat)
    {
        candHeight = mParams.getViewManager().getCandidateCtrl().getCandHeight();
        if (isMoveFloat)
        {
            // The icon is a fifth of the keyboard, so kvWidth 864 keeps its x at most 1080 -
            // 172.8, which is 907 after the int cast.
            if (mIconLocation.x < 0)
            {
                mIconLocation.x = 0;
            }
            if (mIconLocation.x > screenWidth - kvWidth * (0.2f))
            {
                mIconLocation.x = (int) (screenWidth - kvWidth * (0.2f));
            }
            if (mIconLocation.y < compHeight)
            {
                mIconLocation.y = (int) compHeight;
            }
            if (mIconLocation.y > screenHeight - kvHeight * (0.2f))
            {
                mIconLocation.y = (int) (screenHeight - kvHeight * (0.2f));
            }
        }
        else
        {
            if (mKbLocation.x < 0)
            {
                mKbLocation.x = 0;
            }
            if (mKbLocation.x > screenWidth - kvWidth)
            {
                mKbLocation.x = (int) (screenWidth - kvWidth);
            }
            if (mKbLocation.y < compHeight)
            {
                mKbLocation.y = (int) compHeight;
            }
            if (abnormityHeight > compHeight && mKbLocation.y <= abnormityHeight)
            {
                mKbLocation.y = abnormityHeight;
            }
            if (abnormityHeight <= compHeight && mKbLocation.y < compHeight - abnormityHeight)
            {
                mKbLocation.y = (int) (compHeight - abnormityHeight);
            }
            if (mKbLocation.y + abnormityHeight > screenHeight - kvHeight + 1)
            {
                mKbLocation.y = (int) (screenHeight - kvHeight + 1 - abnormityHeight);
            }
        }
        
    }
    
    /**
     * Restores a touchable wrap-content window with full alpha and no padding, leaving the slide
     * window and the config alone; used on rotation to landscape or when a hardware keyboard is
     * exposed.
     */
    private void setNormalWindow()
    {
        // 恢复接受触摸
        WindowManager.LayoutParams wlp = mContext.getWindow().getWindow().getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.x = 0;
        wlp.y = 0;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mContext.getWindow().getWindow().setAttributes(wlp);
        mParams.getViewManager().getInputView().clearAnimation();
        
        transparentKeyboard = 1.0f;
        setViewAlpha(mParams.getViewManager().getInputView(), transparentKeyboard);
        mParams.getViewManager().getInputView().setPadding(0, 0, 0, 0);
    }
    
    /**
     * Places the keyboard inside the full-screen input view through padding: left x, top y, right
     * screenWidth - x - kvWidth, bottom screenHeight - y - kvHeight. A 1080 wide screen with x 100
     * and kvWidth 864 gives right padding 116. For method id 30 the view manager's HW view is
     * added again unless the keyboard is shrunk to the icon.
     */
    private void setRootViewPadding()
    {
        "m040".equals(Build.MODEL.toLowerCase());
        mParams.getViewManager().getInputView().setPadding(mKbLocation.x, mKbLocation.y, (int)(screenWidth - mKbLocation.x - kvWidth),
                (int) (screenHeight - mKbLocation.y - kvHeight));
        IQSKeyboard curKeyboard = null;
        IQSKeyboardMgr keyboardMgr = mParams.getKeyboardMgr();
        if(keyboardMgr != null)
        {
            curKeyboard = keyboardMgr.getCurrentKeyboard();
        }
        if (curKeyboard != null && curKeyboard.getMethodId() == 30)
        {
            if (!mOneHandManagerAnim.isScale)
            {
                mParams.getViewManager().addHWView(curKeyboard);
            }
        }
    }
    
    /**
     * A null view is ignored. On older versions the alpha lives in a filled-after animation, so a
     * later clearAnimation drops it there.
     */
    final void setViewAlpha(View view, float value)
    {
        if (view != null)
        {
            // API 11 以下没有 setAlpha，用动画代替
            if (Build.VERSION.SDK_INT < 11)
            {
                final AlphaAnimation mLp = new AlphaAnimation(value, value);
                mLp.setDuration(/* animation duration */0);
                mLp.setFillAfter(true);
                view.startAnimation(mLp);
            }
            else
            {
                view.setAlpha(value);
            }
        }
    }
    
    /**
     * Polls every 100 ms until the keyboard view is shown and attached, then runs initialize and
     * openSlideWin. It keeps rescheduling itself for as long as the view stays hidden, and each
     * call replaces mWindowTimer.
     */
    final void showWindowLaterTimer()
    {
        mWindowTimer = new CountDownTimer(100, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                
            }
            
            @Override
            public void onFinish()
            {
                if (mParams.getViewManager().getKeyboardView().isShown()
                        && mParams.getViewManager().getKeyboardView().getWindowToken() != null)
                {
                    initialize();
                    openSlideWin();
                }
                else
                {
                    showWindowLaterTimer();
                }
                
            }
        };
        
        mWindowTimer.start();
    }
    
    /**
     * Same polling against the candidate view, ending in updateSlideWin.
     */
    final void showWindowWithTimer()
    {
        mSlideTimer = new CountDownTimer(100, 100)
        {
            
            @Override
            public void onTick(long millisUntilFinished)
            {
                
            }
            
            @Override
            public void onFinish()
            {
                if (mParams.getViewManager().getCandidateView().isShown()
                        && mParams.getViewManager().getCandidateView().getWindowToken() != null)
                {
                    updateSlideWin();
                }
                else
                {
                    showWindowWithTimer();
                }
                
            }
        };
        
        mSlideTimer.start();
    }
    
    CountDownTimer mSlideTimer;
    
    /**
     * Schedules the long-press task after the system long-press timeout, on a new Timer for each
     * press. A scheduling failure is printed and leaves mTimerRunning false.
     */
    private void startTimerTask()
    {
        try
        {
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, ViewConfiguration.getLongPressTimeout());
            mTimerRunning = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    CountDownTimer mWindowTimer;
    
    /**
     * Cancels only when the flag says a timer is live; after the task fires, the flag stays true
     * until this runs.
     */
    private void stopTimerTask()
    {
        if (mTimerRunning)
        {
            mTimer.cancel();
            mTimerRunning = false;
        }
    }
    
    /**
     * On first use, creates the slide window over the keyboard rectangle with its height cut to
     * the on-screen part, then starts the fade and the blur; later calls only move it. Its dismiss
     * listener treats any dismissal not flagged by isHide as leaving the mode: it writes isOpen
     * and calls recover.
     */
    final void updateSlideWin()
    {
        if (mSlideWin == null)
        {
            mSlideView = new SlideView(mContext, mParams);
            mSlideWin = new PopupWindow(mContext);
            // Background colour 0 makes the popup itself transparent, so only SlideView's drawing
            // shows.
            mSlideWin.setBackgroundDrawable(new ColorDrawable(0));
            mSlideWin.setOutsideTouchable(false);
            mSlideWin.setFocusable(false);
            mSlideWin.setClippingEnabled(true);
            // 取得键盘高
            if (mKbLocation.y >= screenHeight - kvHeight)
            {
                mSlideWin.setHeight((int) (screenHeight - mKbLocation.y));
            }
            else
            {
                mSlideWin.setHeight((int) kvHeight);
            }
            mSlideWin.setWidth((int) kvWidth);
            mSlideWin.setContentView(mSlideView);
            mSlideWin.setOnDismissListener(new OnDismissListener()
            {
                
                @Override
                public void onDismiss()
                {
                    // 隐藏当前窗口时不做处理
                    if (isHide)
                    {
                        isHide = false;
                        return;
                    }
                    ConfigSetting.getInstance().setOneHandOpen(isOpen);
                    ConfigSetting.getInstance().writeBack();
                    // 复原当前类对象
                    recover();
                }
            });
            
            // The candidate view serves as the anchor for its window token; with Gravity LEFT|TOP
            // the x and y are absolute screen offsets.
            mSlideWin.showAtLocation(mParams.getViewManager().getCandidateView(), Gravity.LEFT | Gravity.TOP, mKbLocation.x,
                    mKbLocation.y);
            // 需要对键盘进行 滑动时候 透明度的调节
            mSlideView.startTransAnimationTimerTask();
            initBlurBmp(isNeedRefrush);
        }
        else
        {
            // 移动软键盘位置及大小
            updateSlideWinLocation();
            if (mSlideView != null)
            {
                mSlideView.startTransAnimationTimerTask();
            }
            initBlurBmp(isNeedRefrush);
            mSlideView.invalidate();
        }
        
        // For method id 30, when the full HW window is not alive, the HW view is removed and
        // rebuilt against the current keyboard.
        IQSKeyboard curKeyboard = mParams.getKeyboardMgr().getCurrentKeyboard();
        if (curKeyboard.getMethodId() == 30
                && !mParams.getViewManager().isFullHWWinAlive())
        {
            mParams.getViewManager().removeHWView();
            mParams.getViewManager().addHWView(mParams.getKeyboardMgr().getCurrentKeyboard());
        }
        TipsManager.getInstance(null).openFloatingTipWindow(mParams);
    }
    
    /**
     * Moves and resizes a visible slide window to the keyboard rectangle shifted down by
     * abnormityHeight, with the height cut to screenHeight - y once the keyboard reaches the
     * bottom.
     */
    final void updateSlideWinLocation()
    {
        if (mSlideWin != null && mSlideWin.isShowing())
        {
            if (mKbLocation.y >= screenHeight - kvHeight)
            {
                mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth,
                        (int) (screenHeight - mKbLocation.y));
            }
            else
            {
                mSlideWin.update(mKbLocation.x, mKbLocation.y + abnormityHeight, (int) kvWidth, (int) kvHeight);
            }
        }
    }
    
    /**
     * Grows the keyboard back out of the icon. The side comes from the icon centre: with kvWidth
     * 864, an icon at x 889 has centre 975, at least 540, so leftExpandAnim runs; otherwise
     * rightExpandAnim. The configured alpha is applied afterwards.
     */
    public void expandAnimation()
    {
        if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34
                && mParams.getViewManager().isFullHWWinAlive() && !mParams.getViewManager().isFullHWWinShow())
        {
            mParams.getViewManager().fullHWWinInit();
        }
        
        transparentKeyboard = fullTransparent;
        if (mIconLocation.x + kvWidth * (0.2f) / 2 >= screenWidth / (float) 2)
        {
            mOneHandManagerAnim.leftExpandAnim(mParams.getViewManager().getInputView(), mOneHandHandler,
                    (screenWidth - mKbLocation.x - kvWidth) * (0.2f), mIconLocation.y - mKbLocation.y * (0.2f));
        }
        else
        {
            mOneHandManagerAnim.rightExpandAnim(mParams.getViewManager().getInputView(), mOneHandHandler, -mKbLocation.x
                    * (0.2f), mIconLocation.y - mKbLocation.y * (0.2f));
        }
        setViewAlpha(mParams.getViewManager().getInputView(), ConfigSetting.getInstance().getOneHandAlpha() * 0.1f);
    }
    
    /**
     * Visible height of a sub-rectangle that starts rect.y below the candidate bar: its full
     * height if it ends above the screen bottom, otherwise what remains, never below 0.
     * screenHeight 1800, y 1200, candHeight 120, rect.y 300 and height 400 give 180.
     */
    public float getHWKvOnScreenHeight(FloatRect rect)
    {
        if (rect != null)
        {
            if (mKbLocation.y + candHeight + rect.y < screenHeight - rect.height)
            {
                return rect.height;
            }
            else
            {
                return (screenHeight - mKbLocation.y - candHeight - rect.y > 0 ? screenHeight - mKbLocation.y - candHeight
                        - rect.y
                        : 0);
            }
        }
        else
        {
            return 0;
        }
        
    }
    
    /**
     * Screen position of the keyboard's top-left corner including abnormityHeight, or (0, 0)
     * whenever one-hand mode is not effectively open.
     */
    public QSPoint getKBLocation()
    {
        if (getIsOpen())
        {
            return new QSPoint(mKbLocation.x, mKbLocation.y + abnormityHeight);
        }
        else
        {
            return new QSPoint(0, 0);
        }
        
    }
    
    /**
     * Part of the keyboard still on screen: kvHeight, or screenHeight - y once it reaches the
     * bottom, never below 0; abnormityHeight is not counted.
     */
    public float getKvOnScreenHeight()
    {
        if (mKbLocation.y >= screenHeight - kvHeight)
        {
            return (screenHeight - mKbLocation.y > 0 ? screenHeight - mKbLocation.y : 0);
        }
        else
        {
            return kvHeight;
        }
    }
    
    /**
     * Full keyboard rectangle in screen coordinates, even when it extends past the bottom.
     */
    public RectF getKvRect()
    {
        RectF rect = new RectF();
        rect.left = mKbLocation.x;
        rect.right = mKbLocation.x + kvWidth;
        rect.top = mKbLocation.y + abnormityHeight;
        rect.bottom = mKbLocation.y + kvHeight + abnormityHeight;
        return rect;
    }
    
    /**
     * Drag handler for the shrunk icon, used by onTouch and by SlideView. Release snaps the icon
     * to the nearer side by comparing its centre with mid-screen, so a centre of 300 on a 1080
     * screen snaps to x 0. The position is saved only if the icon was really dragged.
     */
    public void iconOnTouch(View v, MotionEvent e)
    {
        switch (e.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            mDownPoint.x = (int) e.getRawX();
            mDownPoint.y = (int) e.getRawY();
            mPreKbLocation.clone(mIconLocation);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
            moveIcon((int) e.getRawX() - mDownPoint.x, (int) e.getRawY() - mDownPoint.y, e);
            // 松手后悬浮图标贴靠到较近的一侧
            if (mIconLocation.x + kvWidth * (0.2f) / 2 < screenWidth / (float) 2)
            {
                mIconLocation.x = 0;
                mSlideWin.update(mIconLocation.x, mIconLocation.y, (int) (kvWidth * 0.2f), (int) (kvHeight * 0.2f));
            }
            else
            {
                mIconLocation.x = (int) (screenWidth - kvWidth * (0.2f));
                mSlideWin.update(mIconLocation.x, mIconLocation.y, (int) (kvWidth * 0.2f), (int) (kvHeight * 0.2f));
            }
            if (mSlideView != null)
            {
                mSlideView.invalidate();
            }
            if (isIconMove)
            {
                setRootViewPadding();
                ConfigSetting.getInstance().setOneHandIconX(mIconLocation.x);
                ConfigSetting.getInstance().setOneHandIconY(mIconLocation.y);
                ConfigSetting.getInstance().writeBack();
            }
            
            break;
        case MotionEvent.ACTION_MOVE:
            moveIcon((int) e.getRawX() - mDownPoint.x, (int) e.getRawY() - mDownPoint.y, e);
            break;
        default:
            break;
        }
    }
    
    /**
     * Entry point for one-hand setup. It reads the alpha setting into fullTransparent, hides the
     * abnormity window and makes the input view fully transparent until initialize applies the
     * real alpha; if the keyboard view is not attached yet, initialization is polled instead.
     */
    public void init()
    {
        this.fullTransparent = ConfigSetting.getInstance().getOneHandAlpha() * 0.1f;
        mParams.getViewManager().getInputView().setBackgroundDrawable(null);
        mParams.getAbnormityManager().hideWin();
        setViewAlpha(mParams.getViewManager().getInputView(), defaultTransparent);
        if (mParams.getViewManager().getKeyboardView().isShown()
                && mParams.getViewManager().getKeyboardView().getWindowToken() != null)
        {
            mParams.getAbnormityManager().initOneHandAbnormity();
            mParams.getViewManager().getInputView().update();
            initialize();
        }
        else
        {
            // 键盘视图未显示时延时初始化
            showWindowLaterTimer();
        }
        
    }
    
    /**
     * Starts a background snapshot only when none is running and either a refresh is asked for or
     * no usable bitmap exists. With both views attached it invalidates them and starts the thread;
     * otherwise it retries through initBlurWindowLaterTimer. With needFresh, MSG_ON_INITBLUR
     * follows 60 ms later to regenerate once more on the handler thread and restart the fade.
     */
    public void initBlurBmp(final boolean needFresh)
    {
        if ((blurThread == null || !isBlurRun) && (needFresh || blurBmp == null || blurBmp.isRecycled()))
        {
            if (mParams.getViewManager().getCandidateView().isShown()
                    && mParams.getViewManager().getCandidateView().getWindowToken() != null
                    && mParams.getViewManager().getKeyboardView().isShown()
                    && mParams.getViewManager().getKeyboardView().getWindowToken() != null)
            {
                // 刷新候选栏和键盘视图后再生成模糊图片
                mParams.getViewManager().getCandidateView().invalidate();
                mParams.getViewManager().getKeyboardView().invalidate();
                
                blurThread = new Thread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        isBlurRun = true;
                        setBlurBmp();
                        isBlurRun = false;
                        if (needFresh)
                        {
                            mOneHandHandler.sendEmptyMessageDelayed(MSG_ON_INITBLUR, 60);
                        }
                    }
                });
                
                blurThread.start();
            }
            else
            {
                initBlurWindowLaterTimer(needFresh);
            }
            
        }
        
    }
    
    /**
     * Counts as a single tap if the two events lie less than 30 px apart: dx 20 and dy 20 give 800
     * < 900 and count, dx 30 and dy 0 give 900 and do not. Null events are never taps.
     */
    public boolean isConsideredSingleTap(MotionEvent e1, MotionEvent e2)
    {
        if (e1 != null && e2 != null)
        {
            int disx = (int) e2.getX() - (int) (e1.getX());
            int disy = (int) e2.getY() - (int) (e1.getY());
            if (disx * disx + disy * disy < 30 * 30)
            {
                return true;
            }
        }
        return false;
    }
    
    public boolean isToolbarEvent()
    {
        return isToolbarEvent;
    }
    
    /**
     * Acts only while shrunk to the icon: applies the configured alpha, animates the keyboard back
     * out and sends MSG_ON_OPENSLIDEWIN (what 1) to put the slide window back over it.
     */
    public void onEditClick()
    {
        if (mOneHandManagerAnim.isScale)
        {
            transparentKeyboard = fullTransparent;
            setViewAlpha(mParams.getViewManager().getInputView(), ConfigSetting.getInstance().getOneHandAlpha() * 0.1f);
            expandAnimation();
            isIconMove = false;
            Message m = new Message();
            m.what = 1;
            mOneHandHandler.sendMessage(m);
        }
    }
    
    /**
     * Keyboard drag handler. It is ignored while the symbol window or a tool board shows, or after
     * a long press has switched moving off, and it is passed to iconOnTouch while the keyboard is
     * shrunk.
     */
    public void onTouch(View v, MotionEvent e)
    {
        // 如果弹窗或者阴影窗可见则不处理移动事件
        if (mParams.getViewManager().isSymbolWinShow() || ToolboardManager.isAnyBoardShowing() || !isAllowToMove)
        {
            return;
        }
        if (mOneHandManagerAnim.isScale)
        {
            iconOnTouch(v, e);
            return;
        }
        switch (e.getAction())
        {
        // 按下
        case MotionEvent.ACTION_DOWN:
            // 弹出面板不处理
            if (!isWindowShow() && mParams.getViewManager().getToolbarView().getVisibility() == View.VISIBLE)
            {
                if (!mOneHandManagerAnim.isScale)
                {
                    RectF rect = new RectF(0, 0, kvWidth, candHeight);
                    if (rect.contains(e.getX(), e.getY()))
                    {
                        initHandler();
                        initTimer();
                        startTimerTask();
                    }
                    
                }
            }
            
            mDownPoint.x = (int) e.getRawX();
            mDownPoint.y = (int) e.getRawY();
            mPreKbLocation.clone(mKbLocation);
            isMoveFloatWindow = false;
            break;
        
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_UP:
            // Release stores the clamped position and sends message what 2 after 50 ms; the move
            // count is logged only if the drag got past the dead zone.
            isToolbarEvent = false;
            stopTimerTask();
            move((int) e.getRawX() - mDownPoint.x, (int) e.getRawY() - mDownPoint.y, e);
            mPreKbLocation.clone(mKbLocation);
            ConfigSetting.getInstance().setOneHandX(mKbLocation.x);
            ConfigSetting.getInstance().setOneHandY(mKbLocation.y);
            ConfigSetting.getInstance().writeBack();
            Message m = new Message();
            m.what = 2;
            mOneHandHandler.sendMessageDelayed(m, 50);
            if(isMoveFloatWindow)
            {
                DataLogger.getInstance().log(DataLogger.ONE_HAND_KB_MOVE_COUNT);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            move((int) e.getRawX() - mDownPoint.x, (int) e.getRawY() - mDownPoint.y, e);
            // The composing window is hidden on every move event, including moves inside the dead
            // zone.
            mParams.getViewManager().hideCompWin();
            break;
        default:
            break;
        }
    }
    
    /**
     * Toggles one-hand mode in portrait, logging the switch and marking tip 7 as shown. Switching
     * off runs recover at once; switching on clears the input view background and alpha, hides
     * tips, sets isNeedAdjust and posts MSG_ON_INITFLOAT after 40 ms. The new state is written
     * back in both cases.
     */
    public void oneHand()
    {
        if (isPortrait())
        {

            DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_ONE_HAND_MODEL);
            if (!ConfigSetting.getInstance().getIsTipsShowed(7))
            {
                ConfigSetting.getInstance().setIsTipsShowed(7, true);
                ConfigSetting.getInstance().commit(16);
            }
            isOpen = ConfigSetting.getInstance().getOneHandOpen();
            if (isOpen)
            {
                isOpen = false;
                recover();
            }
            else
            {
                mParams.getViewManager().getInputView().setBackgroundDrawable(null);
                setViewAlpha(mParams.getViewManager().getInputView(), defaultTransparent);
                TipsManager.getInstance(null).hideWindow(true);
                isOpen = true;
                isNeedAdjust = true;
                Message msg = new Message();
                msg.what = MSG_ON_INITFLOAT;
                mOneHandHandler.sendMessageDelayed(msg, 40);
            }
            ConfigSetting.getInstance().setOneHandOpen(isOpen);
            ConfigSetting.getInstance().writeBack();
        }
    }
    
    /**
     * Replaces the slide window with the transparency slider, placed just under the keyboard at y
     * + kvHeight - 2. The back key and any dismissal both hide the slide window and store the
     * one-hand setting as false, without calling recover or changing isOpen.
     */
    public void openAlphaBar()
    {
        if (mParams.getPlatform().isInputViewShown() && isPortrait())
        {
            hideSlideWin();
            View alphaView = new AlphaView(mContext, mParams);
            alphaWin = new PopupWindow(alphaView);
            alphaWin.setWidth((int) kvWidth);
            rectHeight = (float) DensityUtils.dip2px(mContext, 54);
            float zoomRate = ConfigSetting.getInstance().getOneHandHeightResize();
            rectHeight *= zoomRate;
            alphaWin.setHeight((int) rectHeight);
            alphaWin.setOutsideTouchable(true);
            alphaWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            alphaWin.showAtLocation(mParams.getViewManager().getKeyboardView(), Gravity.TOP | Gravity.LEFT, mKbLocation.x,
                    (int) (mKbLocation.y + kvHeight - 2));
            // 对于键盘的返回键进行单手设置Alpha面板关闭的控制
            alphaView.setOnKeyListener(new OnKeyListener()
            {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    switch (keyCode)
                    {
                    case KeyEvent.KEYCODE_BACK:
                        if (alphaWin != null && alphaWin.isShowing())
                        {
                            alphaWin.dismiss();
                            alphaWin = null;
                            hideSlideWin();
                            ConfigSetting.getInstance().setOneHandOpen(false);
                            ConfigSetting.getInstance().writeBack();
                            return true;
                        }
                    // When the slider is not showing, BACK falls through to here and the key is
                    // not consumed.
                    default:
                        break;
                    }
                    return false;
                }
            });
            alphaWin.setOnDismissListener(new OnDismissListener()
            {
                
                @Override
                public void onDismiss()
                {
                    hideSlideWin();
                    ConfigSetting.getInstance().setOneHandOpen(false);
                    ConfigSetting.getInstance().writeBack();
                    
                }
            });
            
        }
    }
    
    /**
     * Refuses method ids 34 and 30 with a toast. Otherwise it closes tool boards and any old
     * resize popup, then shows a new OneHandResizeView popup whose y is rect.top minus the input
     * view's screen y, which lines it up with the top of the visible frame. Moving is disabled and
     * the slide window hidden; dismissal stores the one-hand setting as false.
     */
    public void openResizeWindow()
    {
        if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34
                || mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30)
        {
            ToastManager.getInstance(mParams).show("手写面板不支持键盘大小调节功能",
                    100);
            return;
        }
        // 关闭Toolboard面板
        if (ToolboardManager.isAnyBoardShowing())
        {
            ToolboardManager.dismissBoard();
        }
        hideWindow();
        mOneHandResizeView = new OneHandResizeView(mContext, mParams);
        mPopupWindow = new PopupWindow(mOneHandResizeView);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        if (null != mPopupWindow && !mPopupWindow.isShowing())
        {
            Rect rect = new Rect();
            mParams.getViewManager().getKeyboardView().getWindowVisibleDisplayFrame(rect);
            if (null != mPopupWindow && !mPopupWindow.isShowing())
            {
                View inputView = mParams.getViewManager().getInputView();
                int[] location = new int[2];
                inputView.getLocationOnScreen(location);
                mPopupWindow.showAtLocation(inputView, Gravity.TOP | Gravity.LEFT, 0,
                        location[1] * -1 + rect.top);
            }
            isAllowToMove = false;
            hideSlideWin();
            if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34
                    && mParams.getViewManager().isFullHWWinAlive())
            {
                mParams.getViewManager().hideFullHWWin();
            }
            stopTransAnimationTimerTask();
            isDownCand = false;
            mParams.getViewManager().getCandidateView().invalidate();
        }
        mPopupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                hideSlideWin();
                ConfigSetting.getInstance().setOneHandOpen(false);
                ConfigSetting.getInstance().writeBack();
            }
        });
        // 对于键盘的返回键进行窗口关闭的控制
        OnKeyListener keyListener = new OnKeyListener()
        {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                
                switch (keyCode)
                {
                // BACK dismisses the popup and clears the field; returning false still lets the
                // key travel on.
                case KeyEvent.KEYCODE_BACK:
                    if (null != mPopupWindow && mPopupWindow.isShowing())
                    {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                default:
                    break;
                }
                return false;
            }
        };
        mOneHandResizeView.setOnKeyListener(keyListener);
        
    }
    
    /**
     * Acts only while the input view is shown: updates the slide window now if the candidate view
     * is attached, otherwise polls for it.
     */
    public void openSlideWin()
    {
        if (mParams.getPlatform().isInputViewShown())
        {
            if (mParams.getViewManager().getCandidateView().isShown()
                    && mParams.getViewManager().getCandidateView().getWindowToken() != null)
            {
                updateSlideWin();
            }
            else
            {
                // 如果界面没有初始化则等待完之后再开窗
                showWindowWithTimer();
            }
        }
    }
    
    /**
     * Defers the slide window by 80 ms through the handler.
     */
    public void openSlideWinInit()
    {
        Message msg = new Message();
        msg.what = MSG_ON_OPENSLIDEWIN;
        mOneHandHandler.sendMessageDelayed(msg, 80);
    }
    
    /**
     * Shrinks the keyboard into the icon, using rightPickUpAnim when the icon centre lies on the
     * right half and leftPickUpAnim otherwise, mirroring expandAnimation. transparentKeyboard
     * becomes 0 while the view alpha is set to 0.9.
     */
    public void pickUpAnimation()
    {
        if (mSlideView != null)
        {
            stopTransAnimationTimerTask();
        }
        transparentKeyboard = 0f;
        if (mIconLocation.x + kvWidth * (0.2f) / 2 >= screenWidth / (float) 2)
        {
            mOneHandManagerAnim.rightPickUpAnim(mParams.getViewManager().getInputView(), mOneHandHandler,
                    (screenWidth - mKbLocation.x - kvWidth) * (0.2f), mIconLocation.y - mKbLocation.y * (0.2f));
        }
        else
        {
            mOneHandManagerAnim.leftPickUpAnim(mParams.getViewManager().getInputView(), mOneHandHandler, -mKbLocation.x
                    * (0.2f), mIconLocation.y - mKbLocation.y * (0.2f));
        }
        setViewAlpha(mParams.getViewManager().getInputView(), 0.9f);
    }
    
    /**
     * On rotation all three popups are hidden. If one-hand mode is on, landscape restores a normal
     * window and portrait re-runs init; other configurations only lose the popups.
     */
    public void screenChange()
    {
        hideWindow();
        hideSlideWin();
        hideAlphaWin();
        if (isOpen)
        {
            int hardKbState = mContext.getResources().getConfiguration().hardKeyboardHidden;
            int screenState = mContext.getResources().getConfiguration().orientation;
            if (hardKbState == Configuration.HARDKEYBOARDHIDDEN_YES && screenState == Configuration.ORIENTATION_LANDSCAPE)
            {
                setNormalWindow();
            }
            else if (hardKbState == Configuration.HARDKEYBOARDHIDDEN_YES
                    && screenState == Configuration.ORIENTATION_PORTRAIT)
            {
                init();
            }
        }
    }
    
    public void setAllowToMove(boolean isAllow)
    {
        isAllowToMove = isAllow;
    }
    
    /**
     * Copies the candidate and keyboard drawing caches and stacks them through combine into
     * blurBmp. It is synchronized because it runs both on blur threads and on the handler thread.
     * It returns early, keeping the old bitmap, if a view is detached or a cache is null or
     * recycled.
     */
    public synchronized void setBlurBmp()
    {
        if (mParams.getViewManager().getCandidateView().isShown()
                && mParams.getViewManager().getCandidateView().getWindowToken() != null
                && mParams.getViewManager().getKeyboardView().isShown()
                && mParams.getViewManager().getKeyboardView().getWindowToken() != null)
        {
            if (isChangeSkin)
            {
                stopTransAnimationTimerTask();
            }
            
            View candidateView = mParams.getViewManager().getCandidateView();
            candidateView.setDrawingCacheEnabled(true);
            candidateView.buildDrawingCache();
            Bitmap bmp1 = candidateView.getDrawingCache(true);
            if (bmp1 == null || bmp1.isRecycled())
            {
                return;
            }
            // combine recycles its inputs, so it receives a copy rather than the view's own cache
            // bitmap.
            bmp1 = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(), bmp1.getHeight());
            View keyboardView = mParams.getViewManager().getKeyboardView();
            keyboardView.setDrawingCacheEnabled(true);
            keyboardView.buildDrawingCache();
            Bitmap bmp2 = keyboardView.getDrawingCache(true);
            if (bmp2 == null || bmp2.isRecycled())
            {
                return;
            }
            bmp2 = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight());
            View abnormityView = mParams.getViewManager().getAbnormityView();
            if (abnormityView != null)
            {
                Bitmap bmp3 = null;
                abnormityView.setDrawingCacheEnabled(true);
                abnormityView.buildDrawingCache();
                bmp3 = abnormityView.getDrawingCache(true);
                if (bmp3 == null || bmp3.isRecycled())
                {
                    return;
                }
                bmp3 = Bitmap.createBitmap(bmp3, 0, 0, bmp3.getWidth(), bmp3.getHeight());
            }
            
            // The field is cleared here while the old bitmap is recycled later on the handler
            // thread; SlideView checks isRecycled before drawing.
            if (blurBmp != null && !blurBmp.isRecycled())
            {
                // 旧图片在主线程回收，避免与绘制同时进行
                final Bitmap oldBmp = blurBmp;
                mOneHandHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        oldBmp.recycle();
                    }
                });
                blurBmp = null;
            }
            blurBmp = combine(bmp1, bmp2);
            if (isChangeSkin)
            {
                isChangeSkin = false;
            }
        }
    }
    
    /**
     * Re-runs initialize in portrait when the visible frame height differs from the last run, and
     * in every case for method id 30.
     */
    public void setInitVar()
    {
        if (isPortrait())
        {
            Rect rect = new Rect();
            View keyboardView = mParams.getViewManager().getKeyboardView();
            keyboardView.getWindowVisibleDisplayFrame(rect);
            if (screenHeight != rect.height() || mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30)
            {
                initialize();
            }
        }
    }
    
    /**
     * Sets the stored position directly; nothing is clamped, applied to the padding or saved here.
     */
    protected void setKBLocation(int x, int y)
    {
        mKbLocation.x = x;
        mKbLocation.y = y;
    }
    
    public void setNeedAdjust(boolean isNeed)
    {
        this.isNeedAdjust = isNeed;
    }
    
    /**
     * Recomputes kvHeight from the height setting while keeping the keyboard bottom in place: old
     * 600 and new 660 give diff 60, moving y from 1000 to 940. The shift is skipped when y is not
     * below compHeight and on a first call where the old height is 0. A NullPointerException from
     * a missing keyboard is printed and the plain scaled height kept.
     */
    public void setSlideKvHeight()
    {
        float oldHeight = kvHeight;
        kvHeight = kvPreHeight * ConfigSetting.getInstance().getOneHandHeightResize();
        try
        {
            if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30)
            {
                kvHeight = kvHeight * 1.165f;
            }
            else if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34)
            {
                kvHeight = mParams.getViewManager().getCandidateCtrl().getCandHeight()
                        * (1 + QSInputMgr.mFULLHWHScale);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        
        if (oldHeight != 0f)
        {
            diff = kvHeight - oldHeight;
            if (diff != 0f)
            {
                if (mKbLocation.y > compHeight) mKbLocation.y -= diff;
                setLocation(false);
                setRootViewPadding();
                ConfigSetting.getInstance().setOneHandY(mKbLocation.y);
                ConfigSetting.getInstance().writeBack();
                updateSlideWinLocation();
            }
        }
        // A new snapshot is requested in every case, with needFresh true.
        initBlurBmp(true);
    }
    
    /**
     * Hides the slide window and the slider when switching into or out of method id 30 or 34;
     * subtypes are not consulted.
     */
    public void setSwitchKbLocation(int curMethod, int curSubtype, int preMethod, int preSubtype)
    {
        // 切入或离开手写盘面时关闭位移窗口和透明度面板
        if (curMethod == 30)
        {
            hideSlideWin();
            hideAlphaWin();
        }
        else if (curMethod == 34)
        {
            hideSlideWin();
            hideAlphaWin();
        }
        else if(preMethod == 30)
        {
            hideSlideWin();
            hideAlphaWin();
        }
        else if(preMethod == 34)
        {
            hideSlideWin();
            hideAlphaWin();
        }
    }
    
    public void setToolbarEvent(boolean isToolbarEvent)
    {
        this.isToolbarEvent = isToolbarEvent;
    }
    
    public void startTransAnimationTimerTask()
    {
        if (mSlideView != null) mSlideView.startTransAnimationTimerTask();
    }
    
    /**
     * Besides stopping the fade, resets the view to the configured alpha and redraws the slide
     * view.
     */
    public void stopTransAnimationTimerTask()
    {
        if (mSlideView != null) mSlideView.stopTransAnimationTimerTask();
        setFullTransParent();
        if (mSlideView != null)
        {
            mSlideView.invalidate();
        }
    }
    
    /**
     * Only an exposed hardware keyboard brings the window back to normal; any other state just
     * loses the popups.
     */
    public void switchHardKeyboard()
    {
        hideWindow();
        hideSlideWin();
        hideAlphaWin();
        if (mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            setNormalWindow();
        }
    }
    
    /**
     * Refreshes the bound that setLocation uses; the current position is not clamped again here.
     */
    public void updateCompHeight()
    {
        compHeight = mParams.getComposeMgr().getActiveCompose().getClientRect().getHeight();
    }
    
    /**
     * After a skin change, re-reads abnormityHeight and shifts y by its change so that y +
     * abnormityHeight stays fixed: old 0 and new 40 move y from 1000 to 960. isChangeSkin makes
     * the next snapshot stop the fade first.
     */
    public void updateSkinSlideView()
    {
        // 停止换肤的透明渐变方便重新初始化
        if (mSlideView != null)
        {
            mSlideView.stopTransAnimationTimerTask();
            setFullTransParent();
        }
        this.isChangeSkin = true;
        mParams.getAbnormityManager().initOneHandAbnormity();
        mParams.getViewManager().getInputView().update();
        int tempHeight = mParams.getAbnormityManager().getAbnormityHeight();
        mKbLocation.y -= tempHeight - abnormityHeight;
        this.abnormityHeight = tempHeight;
        abnormityIconHeight = (float) ((this.abnormityHeight)) * 0.2f;
        setRootViewPadding();
        updateSlideWin();
    }
    
    /**
     * Created lazily by initHandler to receive the long-press message.
     */
    protected Handler mHandler = null;
    
    /**
     * Long-press timer state shared by startTimerTask and stopTimerTask.
     */
    protected Timer mTimer = null;
    
    protected TimerTask mTimerTask = null;
    
    protected boolean mTimerRunning = false;
    
    /**
     * Shared params; the AlphaView and SlideView constructors write this same field, since neither
     * has one of its own.
     */
    IQSParam mParams;
    
    private QSInputMgr mInputMgr;

    /**
     * Horizontal slider for the keyboard alpha. The bar runs from rectWidth/2 to width -
     * rectWidth/2, with the right end meaning alpha 0 and the left end alpha 1.
     */
    class AlphaView extends View
    {
        
        private Paint mRectPaint = new Paint();
        
        private Rect mSeekBarRect = new Rect();
        
        private Rect mIconRect = new Rect();
        
        private Rect mDownRect = new Rect();
        
        private boolean isPressIcon = false;
        
        /** 默认透明度 */
        private float mAlpha = 0.5f;
        
        private float mDefaultAlpha = 0.5f;
        
        /** 滑动块的宽度 */
        private int rectWidth = 0;
        
        /** 滑动块的高度 */
        private int rectHeight = 0;
        
        private int mDownX = 0;
        
        private int mSeekBarLeft = 0;
        
        private int mSeekBarRight = 0;
                
        /**
         * The knob is placed from mDefaultAlpha, but before layout the view width is 0, so it
         * lands at x 0 until the first touch moves it.
         */
        public AlphaView(Context context, IQSParam param)
        {
            super(context);
            mParams = param;
            // 为滑动块设置大小
            rectWidth = DensityUtils.dip2px(context, 25);
            rectHeight = DensityUtils.dip2px(context, 25);
            float zoomRate = ConfigSetting.getInstance().getOneHandHeightResize();
            rectHeight = (int) (rectHeight * zoomRate);
            // 初始化滑动块位置
            mIconRect.left = getScreenXFromAlpha(mDefaultAlpha) - rectWidth / 2;
            mIconRect.right = mIconRect.left + rectWidth;
            
            mIconRect.top = 0;
            mIconRect.bottom = mIconRect.top + rectHeight;
            
        }
        
        /**
         * 根据透明度计算滑动块中心的横坐标，并限制在拖动条范围内
         */
        private int getScreenXFromAlpha(float mAlpha)
        {
            // mSeekBarLeft is reset to 0 here, so this branch runs on every call and the current
            // view width is always used.
            if (mSeekBarLeft == 0 || mSeekBarRight == 0)
            {
                mSeekBarLeft = 0;
                mSeekBarRight = this.getRight() - this.getLeft();
            }
            
            // 透明度为0时的位置
            final int left = (mSeekBarRight - rectWidth / 2);
            // 透明度为1时的位置
            final int right = (mSeekBarLeft + rectWidth / 2);
            // Linear map: width 1000 and rectWidth 50 give ends 975 and 25, so alpha 0.5 maps to
            // 500 and alpha 1 to 25; the result is held between the two ends.
            int temp = Math.round((right - left) * mAlpha + left);
            /** 边界处理 */
            if (temp < right)
            {
                temp = right;
            }
            else if (temp > left)
            {
                temp = left;
            }
            
            return temp;
        }
        
        /**
         * 根据屏幕点击位置（Touch Event）计算透明度，并做边界判定
         */
        private float getAlphaFromScreenX(int x)
        {
            if (mSeekBarLeft == 0 || mSeekBarRight == 0)
            {
                mSeekBarLeft = 0;
                mSeekBarRight = this.getRight() - this.getLeft();
            }
            
            // 透明度为0时的位置
            final int left = (mSeekBarRight - rectWidth / 2);
            // 透明度为1时的位置
            final int right = (mSeekBarLeft + rectWidth / 2);
            // 将Event非法x合法化，取离合法坐标最近的
            if (x < right)
            {
                x = right;
            }
            else if (x > left)
            {
                x = left;
            }
            
            // Inverse map: x 500 gives (500 - 975) / (25 - 975) = 0.5, and x at or past 975 gives
            // 0.
            return (x - left) * 1.0f / (right - left);
        }
        
        private boolean isMove = false;
        
        /**
         * Draws a thin grey bar through the knob's vertical centre and the knob as a white oval.
         */
        public void onDraw(Canvas canvas)
        {
            mRectPaint.reset();
            mRectPaint.setAntiAlias(true);
            mRectPaint.setStyle(Style.FILL);
            // 拖动条
            mRectPaint.setColor(0x80808080);
            mSeekBarRect.set(rectWidth / 2, rectHeight / 2 - 2, getWidth() - rectWidth / 2, rectHeight / 2 + 2);
            canvas.drawRect(mSeekBarRect, mRectPaint);
            // 滑动块
            mRectPaint.setColor(Color.WHITE);
            canvas.drawOval(new RectF(mIconRect), mRectPaint);
            
        }
        
        private float downPosX;
        
        /**
         * A press within the knob's x range starts a knob press; a press elsewhere jumps the knob
         * there. A move drags only once the finger is 50 px from the down point. Release turns the
         * knob centre into an alpha, stores it as int(alpha * 10 + 2), so 0.5 becomes 7 and 1
         * becomes 12, re-runs initialize and reopens the slide window.
         */
        public boolean onTouchEvent(MotionEvent event)
        {
            int x = (int) event.getX();
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                downPosX = event.getX();
                mDownRect.set(mDownX - rectWidth / 2, 0, mDownX + rectWidth / 2, rectHeight);
                // mDownRect.top is 0 and the knob spans 0 to rectHeight, so only the x coordinate
                // decides.
                if (mIconRect.contains(mDownX, mDownRect.top))
                {
                    isPressIcon = true;
                }
                else
                {
                    // 不是按到滑块而是在bar中点击时直接修改透明度
                    setSeekBarByAlpha(event.getX());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                // 赋值透明度为当前滑块坐标所在位置
                mAlpha = getAlphaFromScreenX(mIconRect.left + rectWidth / 2);
                ConfigSetting.getInstance().setOneHandAlpha((int) (mAlpha * 10 + 2));
                ConfigSetting.getInstance().writeBack();
                initialize();
                ToolboardManager.clearBoardCache();
                transparentKeyboard = ConfigSetting.getInstance().getOneHandAlpha() * 0.1f;
                setViewAlpha(mParams.getViewManager().getInputView(), transparentKeyboard);
                isIconMove = false;
                Message m = new Message();
                m.what = 1;
                mOneHandHandler.sendMessage(m);
                break;
            case MotionEvent.ACTION_MOVE:
                /** 手指在X轴移动范围大于阈值才开始拖动 */
                if (!isMove && Math.abs(downPosX - x) > 50)
                {
                    isMove = true;
                }
                if (isMove)
                {
                    setSeekBarByAlpha(x);
                    invalidate();
                }
                break;
            default:
                break;
            }
            return true;
        }
        
        /**
         * 根据触摸位置调整滑动块（mIconRect）的位置，并刷新键盘透明度
         * 
         * @param touchPosition
         *            ：触摸点的横坐标
         */
        private void setSeekBarByAlpha(float touchPosition)
        {
            // The round trip through alpha clamps the knob centre to the bar. The view alpha
            // applied here comes from the stored setting, which changes only on release.
            mIconRect.left = getScreenXFromAlpha(getAlphaFromScreenX((int) touchPosition)) - rectWidth / 2;
            mIconRect.right = mIconRect.left + rectWidth;
            mIconRect.top = 0;
            mIconRect.bottom = 0 + rectHeight;
            transparentKeyboard = ConfigSetting.getInstance().getOneHandAlpha() * 0.1f;
            setViewAlpha(mParams.getViewManager().getInputView(), transparentKeyboard);
        }
        
    }
    
    /**
     * Content of the slide window. It draws the blurred snapshot once the key fade drops below the
     * configured alpha, clears itself otherwise, and hands touches to iconOnTouch while the
     * keyboard is shrunk.
     */
    class SlideView extends View
    {
        
        private Paint mDrawPaint = new Paint();
        
        private boolean isInitClearScreen = true;
        
        // 低版本系统清屏时使用的底色
        private int version23Color = 0x80808080;
        
        // 按键当前透明度(0-256)，由透明渐变定时器逐步降低
        private volatile int keyAlpha = 256;
        
        private Timer transTimer = null;
        
        public SlideView(Context context, IQSParam param)
        {
            super(context);
            mParams = param;
        }
        
        /**
         * Shifts the snapshot by kvWidth - x and fills an icon-sized area from the origin, reduced
         * by the icon's offset from the keyboard.
         */
        public void drawBlurSnapshot(Canvas canvas)
        {
            if (blurBmp == null || blurBmp.isRecycled())
            {
                return;
            }
            // 模糊图片需要在原点做平移
            Matrix matrix = new Matrix();
            
            matrix.postTranslate(kvWidth - mKbLocation.x, 0);
            
            Shader sharer = new BitmapShader(blurBmp, TileMode.CLAMP, TileMode.CLAMP);
            sharer.setLocalMatrix(matrix);
            
            mDrawPaint.setShader(sharer);
            canvas.drawRect(0, 0, (int) (kvWidth * 0.2f) - (mIconLocation.x - mKbLocation.x), (int) (kvHeight * 0.2f) - (mIconLocation.y - mKbLocation.y), mDrawPaint);
            
        }
        
        /**
         * Three states: while the icon is dragged it clears (grey on KitKat and older); while the
         * slide window is not effectively open it clears to transparent and resets
         * isInitClearScreen; otherwise drawKeyboard decides.
         */
        protected void onDraw(Canvas canvas)
        {
            if (isIconMove)
            {
                // 直接清屏绘制
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                {
                    canvas.drawColor(version23Color);
                }
                else
                {
                    canvas.drawColor(0x00000000);
                }
            }
            else if (!getIsDownCand())
            {
                isInitClearScreen = true;
                canvas.drawColor(0x00000000);
            }
            else
            {
                drawKeyboard(canvas);
            }
        }
        
        private int lastAlpha = -1;
        
        /**
         * Draws the snapshot once keyAlpha falls below fullTransparent * 256, and keeps drawing it
         * while the last drawn alpha was below that and no clear has happened since; without a
         * valid bitmap it clears instead.
         */
        public void drawKeyboard(Canvas canvas)
        {
            if ((getKeyAlpha() < (int) (fullTransparent * 256)
                    || (!isInitClearScreen && lastAlpha < (int) (fullTransparent * 256))) && blurBmp != null
                    && !blurBmp.isRecycled())
            {
                drawBlurSnapshot(canvas);
                isInitClearScreen = false;
                lastAlpha = getKeyAlpha();
            }
            else
            {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                {
                    canvas.drawColor(version23Color);
                }
                else
                {
                    canvas.drawColor(0x00000000);
                }
                
                isInitClearScreen = true;
            }
            
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent e)
        {
            // 缩小为悬浮图标时拖动图标
            if (mOneHandManagerAnim.isScale)
            {
                iconOnTouch(this, e);
                return true;
            }
            return super.onTouchEvent(e);
        }
        
        public int getKeyAlpha()
        {
            return keyAlpha;
        }
        
        /**
         * Fades from 256 downward by 16 every 50 ms on a Timer thread, redrawing through
         * postInvalidate, after cancelling any earlier fade. With fullTransparent 0.7 the stop is
         * 179: the values run 240, 224, 208, 192, 176, and the fifth tick, at 200 ms, cancels.
         */
        public void startTransAnimationTimerTask()
        {
            stopTransAnimationTimerTask();
            keyAlpha = 256;
            transTimer = new Timer();
            transTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // 逐步降低按键透明度，直到低于设置的透明度
                    keyAlpha -= 16;
                    if (keyAlpha < (int) (fullTransparent * 256))
                    {
                        cancel();
                    }
                    postInvalidate();
                }
            }, 0, 50);
        }
        
        /**
         * Cancelling the Timer also drops its pending task; keyAlpha stays at its last value.
         */
        public void stopTransAnimationTimerTask()
        {
            if (transTimer != null)
            {
                transTimer.cancel();
                transTimer = null;
            }
        }
        
    }
    
}
