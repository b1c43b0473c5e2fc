/*
 * Hosts an IQSCompose composition control inside an Android View. It sizes itself from the
 * control's client rectangle and draws by wrapping each Android Canvas in a reused QSCanvas that
 * is passed to the control. Touches are forwarded to ctrlProc as numeric codes. Until setContext
 * receives a non-null control, the view measures 0×0, draws nothing, and the update-flag methods
 * do nothing.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCompose;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.tips.TipsManager;

public class ComposingView extends View {
    final private static String TAG = "ComposingView";
    
    // Compose Context
    private IQSCompose mCompose = null;
    
    // Canvas
    private IQSCanvas mCanvas = null;
    
    // Height
    private int mHeight = 0;
    
    // Width
    private int mWidth = 0;
    
    /**
     * 获取组合框控件高度
     * @return int 组合框控件的高度
     */
    public int getCompCtrlHeight()
    {
        // Requires setContext first; with mCompose null this dereference throws
        // NullPointerException. The same applies to getCompCtrlWidth.
        return (int)mCompose.getClientRect().height;
    }
    
    /**
     * 获取组合框控件宽度
     * @return int 组合框控件的宽度
     */
    public int getCompCtrlWidth()
    {
        return (int)mCompose.getClientRect().width;
    }
    
    // constructor
    public ComposingView(Context context) 
    {
        super(context);
        mCanvas = new QSCanvas();        
    }
    
    public IQSCompose getComposeContext()
    {
        return mCompose;
    }
    
    // Check the update flag
    public boolean getUpdateFlag()
    {
        if(mCompose!=null)
        {
            return mCompose.getUpdateFlag();
        }
        
        return false;
    }
    
    // Update the compose
    public void updateCompose()
    {
        if (mCompose != null)
        {
            mCompose.update();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The wrapper is rebound on every pass because the Canvas passed to onDraw can differ
        // between passes.
        mCanvas.setCanvas(canvas);
        mCanvas.setView(this);
        
        if (mCompose != null)
        {
            // The client rect serves as the drawing bounds; the first argument is passed as null.
            mCompose.draw(null, ((IQSCompose)mCompose).getClientRect(), mCanvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (null != mCompose)
        {
            // For example, setWidth(0) makes the next measure read the width from the client rect
            // again, while setWidth(480) fixes it at 480.
            if (0 == mWidth)
            {
                mWidth = (int)mCompose.getClientRect().width;
            }
            setMeasuredDimension(mWidth, (int) ((IQSCompose) mCompose).getClientRect().height);
        }
        else
        {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch on this view hides the tips window before the event is handled.
        TipsManager tipsmgr = TipsManager.getInstance(null);
        tipsmgr.hideWindow(false);
        // 组合框控件的事件码: 1 按下, 2 移动, 3 抬起
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (mCompose != null)
                {
                    mCompose.ctrlProc(mCompose.getType(), 
                            1, 0, new QSPoint((int)event.getX(),(int)event.getY()));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCompose != null)
                {
                    mCompose.ctrlProc(mCompose.getType(), 
                            2, 0, new QSPoint((int)event.getX(),(int)event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCompose != null)
                {
                    mCompose.ctrlProc(mCompose.getType(), 
                            3, 0, new QSPoint((int)event.getX(),(int)event.getY()));
                }
                break;
        }
        // Always returns true so the view keeps getting MOVE and UP after DOWN. Other actions,
        // such as CANCEL, are consumed without being forwarded.
        return true;
    }
    
    // Set the compose context
    public void setContext( final IQSCompose compose )
    {
        if( null != compose )
        {            
            mCompose = compose;
        }
    }
    
    public void resetUpdateFlag()
    {
        if (mCompose != null)
        {
            mCompose.resetUpdateFlag();
        }
    }
    
    /**
     * Clears the state of the shared QSCanvas used by onDraw.
     */
    public void resetQSCanvas()
    {
        mCanvas.reset();
    }
    
    public void setHeight(int height)
    {
        mHeight = height;
    }
    
    public void setWidth(int width)
    {
        mWidth = width;
    }
}
