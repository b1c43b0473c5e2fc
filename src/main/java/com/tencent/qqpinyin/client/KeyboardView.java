/*
 * Renders a keyboard into an off-screen ARGB bitmap, copies the canvas's clip area of that bitmap
 * to the screen on each draw, and hands every touch event to a shared touch handler. setKeyboard
 * has to run before drawing or measuring, because it sets the keyboard, its update map, the client
 * rect and the cache bitmap that onDraw, onMeasure and the candidate path read. When the update
 * map, which the keyboard's param object also holds, has entries, only those controls are redrawn;
 * when it is empty, the whole keyboard is. After each draw, a Handler message asks the view
 * manager to refresh the candidate area if it wants one.
 */
package com.tencent.qqpinyin.client;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Region.Op;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.accessibility.AccessibilityProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.tips.TipsManager;
import com.tencent.qqpinyin.toolboard.ToolboardConst;

import java.util.HashMap;
import java.util.Iterator;

public class KeyboardView extends View
{
	/**
	 * Message code that the candidate handler checks before it calls updateCandArea.
	 */
	private static final int UPDATE_CAND_AREA = 1000;
	private long time = 0;
	private AccessibilityProvider mAccessibilityProvider = null;
	/**
	 * Set by invalidate and cleared by onDraw; while it is set, the next draw empties the update
	 * map and repaints the whole keyboard.
	 */
	private boolean mbClearUpdataList = false;

	private KeyboardTouch mKeyboardTouch = null;
	private String TAG = "QQInput:KeyboardView";

	private IQSKeyboard mKeyboard;
	private FloatRect mKeyboardRect;
	private Bitmap cacheBitmap;
	/**
	 * Maps each control to the FloatRect it needs redrawn; drawCacheBitmap empties it after a
	 * partial redraw.
	 */
	private HashMap mUpdataList = null;
	/**
	 * Wraps cacheCanvas and this view, so controls that draw through it paint into cacheBitmap and
	 * not onto the screen.
	 */
	private IQSCanvas mCanvas = new QSCanvas();
	private Canvas cacheCanvas = new Canvas();
	private Paint cachePaint = new Paint();
	/**
	 * The keyboard client rect rounded to whole pixels, used as the clip for a full redraw.
	 */
	private Rect dirtyRect;
	private Rect mClipRect;

	/**
	 * True after an up event; a down event or a candidate-area update sets it back to false.
	 */
	private boolean mbActionKeyUpFlag = false;

	@Override
	public void invalidate()
	{
		// Emptying the map on the next draw makes drawCacheBitmap take its full-redraw branch.
		mbClearUpdataList = true;
		super.invalidate();
	}

	public KeyboardView(Context context)
	{
		super(context);

		// 初始化canvas
		if (mCanvas.getCanvas() != cacheCanvas)
		{
			mCanvas.setCanvas(cacheCanvas);
		}
		if (mCanvas.getView() != this)
		{
			mCanvas.setView(this);
		}

		dirtyRect = new Rect();
		mClipRect = new Rect();

		mKeyboardTouch = KeyboardTouch.getInstance(context);
	}

	public void setKeyboard(IQSKeyboard keyboard)
	{
		if (keyboard != null)
		{
			time = 0;
			mKeyboard = keyboard;
			mKeyboardTouch.setmKeyboard(keyboard);
			mUpdataList = mKeyboard.getParam().getUpdateList();
			mKeyboardRect = mKeyboard.getClientRect();

			// Adding 0.5 before the int cast rounds to the nearest pixel; with x 0.4 and width
			// 100.3, left is (int)0.9 = 0 and right is (int)101.2 = 101.
			dirtyRect.left = (int) (mKeyboardRect.x + 0.5f);
			dirtyRect.top = (int) (mKeyboardRect.y + 0.5f);
			dirtyRect.right = (int) (mKeyboardRect.x + mKeyboardRect.width + 0.5f);
			dirtyRect.bottom = (int) (mKeyboardRect.y + mKeyboardRect.height + 0.5f);

			// 初始化cache
			if (mKeyboardRect != null && (null == cacheBitmap || cacheBitmap.getWidth() != mKeyboardRect.width || cacheBitmap.getHeight() != mKeyboardRect.height))
			{
				// The old bitmap is recycled before a new one is made, so its pixel memory is
				// freed at once and not left for the collector.
				if (cacheBitmap != null)
				{
					cacheBitmap.recycle();
					cacheBitmap = null;
				}

				cacheBitmap = Bitmap.createBitmap((int) mKeyboardRect.width, (int) mKeyboardRect.height, Config.ARGB_8888);
				cacheCanvas.setBitmap(cacheBitmap);
			}

			if (mAccessibilityProvider != null)
			{
				mAccessibilityProvider.startAccessibility(mKeyboard, this);
			}

			// Requesting layout lets onMeasure report the new keyboard size.
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 只更新重新绘制的部分.
	 */
	private void drawCacheBitmap()
	{
		if (mUpdataList.size() > 0)
		{
			Iterator mIterator = mUpdataList.keySet().iterator();
			QSCtrl ctrl = null;
			FloatRect updateRect = null;
			while (mIterator.hasNext())
			{
				ctrl = (QSCtrl) mIterator.next();
				updateRect = (FloatRect) mUpdataList.get(ctrl);
				// Op.REPLACE drops any earlier clip, so each control paints only inside its own
				// rect and is not limited by the rect of the control before it.
				cacheCanvas.clipRect(updateRect.x, updateRect.y, updateRect.x + updateRect.width, updateRect.y + updateRect.height, Op.REPLACE);
				ctrl.draw(mCanvas);
			}
			// Once the map is empty, a later draw with no new entries repaints the whole keyboard.
			mUpdataList.clear();
		}
		else
		{
			cacheCanvas.clipRect(dirtyRect, Op.REPLACE);
			if (mKeyboard != null)
			{
				mKeyboard.draw(null, mKeyboardRect, mCanvas);
			}
		}
	}

	private boolean isClipFullScren(Rect rect)
	{
		return rect.right - rect.left == mKeyboardRect.width && rect.bottom - rect.top == mKeyboardRect.height;
	}

	public FloatRect getKeyboardRect()
	{
		return mKeyboardRect;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mbClearUpdataList) {
		    mUpdataList.clear();
		    mbClearUpdataList = false;
		}
		drawCacheBitmap();
		// Only the area the system asks to repaint is copied, with the same rect as both source
		// and destination in the bitmap.
		canvas.getClipBounds(mClipRect);
		// 缓存
		canvas.drawBitmap(cacheBitmap, mClipRect, mClipRect, cachePaint);

		if (ToolboardConst.isDefaultSkin())
		{
			drawEdgeLine(canvas);
		}

		if (needToUpdateCand())
		{
			// Sending a message means the candidate update runs after onDraw returns and not
			// inside the drawing pass.
			Message msg = updateCandHandler.obtainMessage();
			msg.what = UPDATE_CAND_AREA;
			updateCandHandler.sendMessage(msg);
		}
	}

	private void drawEdgeLine(Canvas canvas)
	{
		// 绘制边框
		Paint p = new Paint();
		p.setStrokeWidth(1.5f);
		p.setColor(0xFF7E8FA1);
		p.setStyle(Style.STROKE);

		if (mKeyboardRect != null)
		{
			// Draws the bottom, left and right edges; the 0.5 inset keeps the bottom and right
			// strokes inside the view.
			canvas.drawLine(mKeyboardRect.x, mKeyboardRect.y + mKeyboardRect.height - 0.5f, mKeyboardRect.x + mKeyboardRect.width - 0.5f, mKeyboardRect.y + mKeyboardRect.height - 0.5f, p);
			canvas.drawLine(mKeyboardRect.x, mKeyboardRect.y, mKeyboardRect.x, mKeyboardRect.y + mKeyboardRect.height - 0.5f, p);
			canvas.drawLine(mKeyboardRect.x + mKeyboardRect.width - 0.5f, mKeyboardRect.y, mKeyboardRect.x + mKeyboardRect.width - 0.5f, mKeyboardRect.y + mKeyboardRect.height - 0.5f, p);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mKeyboardRect != null)
		{
			// The rect's origin is added to its size, so the view reaches from 0 to the far edge
			// of the keyboard.
			setMeasuredDimension((int) (mKeyboardRect.width + mKeyboardRect.x), (int) (mKeyboardRect.height + mKeyboardRect.y));
		}
		else
		{
			setMeasuredDimension(0, 0);
		}
	}

	Handler updateCandHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == UPDATE_CAND_AREA)
			{
				updateCandArea();
			}
		}
	};

	private boolean needToUpdateCand()
	{
		// update cand area
		ViewManager vm = (ViewManager) mKeyboard.getParam().getViewManager();
		// Returns false when there is no view manager, so no message is sent.
		return (vm != null) ? vm.ifNeedToUpdateCandLater() : false;
	}

	final void updateCandArea()
	{
		// update cand area
		ViewManager vm = (ViewManager) mKeyboard.getParam().getViewManager();
		if (vm != null)
		{
			vm.updateCandArea();
			// A finished candidate update clears the key-up flag that onTouchEvent set.
			mbActionKeyUpFlag = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
		{
			mbActionKeyUpFlag = true;
		}
		else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
		{
			mbActionKeyUpFlag = false;
		}
		// Any touch event hides the tip window before the event goes to the touch handler.
		TipsManager.getInstance(null).hideWindow(false);// 隐藏tip
		return mKeyboardTouch.onTouchEvent(event);
	}

	// 设置辅助功能
	public void setAccessibilityProvider(AccessibilityProvider apProvider)
	{
		mAccessibilityProvider = apProvider;
		if (apProvider != null)
		{
			// setKeyboard starts accessibility again each time the keyboard changes.
			mAccessibilityProvider.startAccessibility(mKeyboard, this);
		}
	}

	// 重置ActionUpFlag
	public void resetKeyUpFlag()
	{
		mbActionKeyUpFlag = false;
	}

	// 返回ActionUpFlag标志
	public boolean getKeyUpFlag()
	{
		return mbActionKeyUpFlag;
	}

	public void resetQSCanvas()
	{
		mCanvas.reset();
	}
}
