/*
 * Renders an editable scribble board: a source image under a translucent mask, with a layer above
 * where pen strokes cut through the image and eraser strokes paint it back. Touch events build the
 * current stroke as smoothed quadratic segments. On release the stroke is deep-copied into the
 * strokes stack, and undo and redo move strokes between that stack and redoStrokes. Each stroke
 * end, undo or redo schedules a handler message that fades the mask out through maskAnimator.
 * getCoverBitmap replays the same strokes with the roles reversed, exporting the pen areas as soft
 * patches of the source image.
 */
package com.tencent.qqpinyin.skinstore.widge.scrawl;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.mm.opensdk.utils.Log;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.LinkedList;

public class DrawingBoardView extends View {

	/**
	 * Only used to decide whether the asset preview gets tinted black in loadPreviewBackground.
	 */
	private int backgroundColor;

	private DrawAttribute.DrawStatus drawStatus;
	/**
	 * Drawing area in view pixels; it starts as screen width by a scaled 554 height, then onDraw
	 * resets it to the view size each frame, and the eraser shader and exported bitmap take their
	 * size from it.
	 */
	private Rect bounds;

	/**
	 * 底图，也用于生成橡皮擦的shader
	 */
	private Bitmap sourceBitmap = null;
	/**
	 * 涂鸦层的bitmap
	 */
	private Bitmap coverBitmap = null;
	private Bitmap cachedBitmap = null;

	/**
	 * 键盘预览图层，绘制在底图之上
	 */
	private Bitmap previewBitmap = null;

	/**
	 * 橡皮擦画笔所用的shader底图
	 */
	private Bitmap eraserShaderBitmap = null;

	/**
	 * Last paint built by configurePen; onDraw also draws coverBitmap through it, so its DST_OUT
	 * mode applies to the cover too.
	 */
	private Paint penPaint = null;
	private Paint eraserPaint = null;
	private Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * True between ACTION_DOWN and ACTION_UP/CANCEL; lets a paint change mid-gesture split the
	 * stroke instead of restarting it.
	 */
	private boolean touching;

	/**
	 * Last point added to the current path, not the last raw event position.
	 */
	private float touchX;
	private float touchY;
	/**
	 * Width-to-height ratio of the source bitmap; 0 leaves measurement to the parent's specs.
	 */
	private float ratio = 0;

	/**
	 * When false, onDraw fills the full maskColor; when true, it scales the mask by maskAlpha,
	 * which the animator runs from 255 down to 0.
	 */
	private boolean maskVisible = true;
	/**
	 * Delay before the fade starts after a stroke ends or an undo/redo; a new ACTION_DOWN removes
	 * the pending message, so the fade waits for the next release.
	 */
	private int redrawDelayMs = 50;
	private static int ANIMATION_DURATION = 500;

	/**
	 * Linear int evaluator; for fraction 0.5 between 255 and 0 it returns (int)(255 - 127.5) =
	 * 127, since the cast truncates.
	 */
	private class IntEvaluator2 implements TypeEvaluator {

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return interpolate(fraction, (Integer) startValue, (Integer) endValue);
		}
		public Integer interpolate(float fraction, Integer startValue, Integer endValue)
		{
			int startInt = startValue;
			return (int)(startInt + fraction * (endValue - startValue));
		}
	}


	/**
	 * 涂鸦区划痕堆栈
	 */
	private LinkedList<Stroke> strokes = new LinkedList<>();

	private LinkedList<Stroke> redoStrokes = new LinkedList<>();

	/**
	 * Stroke being drawn; its paint is null until startDrawing runs, and onDraw skips it then. The
	 * same Path object is reused and reset after each commit.
	 */
	private Stroke currentStroke = new Stroke(new Path(), null,null);


	/**
	 * Created on the constructing thread's looper; message 0 is the only one sent, so
	 * removeMessages(0) cancels any pending fade.
	 */
	private Handler maskHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			maskVisible = true;
			cancelMaskAnimation();
			startMaskAnimation();
			invalidate();
			super.handleMessage(msg);
		}
	};

	/**
	 * Being a float, maskAlpha / 255 in onDraw gives a fraction, such as 0.5 for 127.5, rather
	 * than an integer.
	 */
	private float maskAlpha = 255;
	private int maskColor = SkinColorUtils.withAlpha(Color.WHITE, 0.7f);
	private ValueAnimator maskAnimator;
	private DrawingBoardListener listener;

	/**
	 * Committed strokes hold deep copies, so resetting currentStroke or changing paints during
	 * export never alters them.
	 */
	private static class Stroke {

		public Stroke(Path path, Paint paint, DrawAttribute.DrawStatus status) {
			this.path = path;
			this.paint = paint;
			this.status = status;
		}

		public Path path;
		public Paint paint;
		public DrawAttribute.DrawStatus status;

		/**
		 * A null path or paint becomes a fresh default object, so copies always have both.
		 */
		public Stroke copy() {
			Path pathCopy = path == null ? new Path() : new Path(path);
			Paint paintCopy = paint == null ? new Paint() : new Paint(paint);
			return new Stroke(pathCopy, paintCopy, status);
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return copy();
		}
	}

	public DrawingBoardView(Context context) {
		super(context);
		initialize(context);
	}

	public DrawingBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public DrawingBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	public DrawingBoardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	}

	private void initialize(Context context) {
		int w = ScreenInfo.getInstance().getScreenWidth();
		int h = AutoLayoutResolver.scaleHeight(554.0F);
		bounds = new Rect(0, 0, w, h);
		initMaskAnimator();

	}

	/**
	 * One reusable 255-to-0 animator over 500 ms; each frame stores the new value and redraws only
	 * when it changed.
	 */
	public void initMaskAnimator() {
		maskAnimator = ValueAnimator.ofInt(255, 0);

		maskAnimator.setDuration(ANIMATION_DURATION);
		maskAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		maskAnimator.setEvaluator(new IntEvaluator2());
		maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int)animation.getAnimatedValue();
				if (value != maskAlpha) {
					maskAlpha = value;
					Log.d("value", "mMaskValue >> " + maskAlpha);
					invalidate();
				}
			}
		});
	}


	public void startMaskAnimation() {
		maskAlpha = 255;
		maskAnimator.start();
	}

	/**
	 * Stops any running fade and leaves maskAlpha at 255, so the mask is fully drawn until the
	 * next start.
	 */
	public void cancelMaskAnimation() {
		maskAlpha = 255;
		if (maskAnimator.isRunning()) {
			maskAnimator.cancel();
		}
	}

	/**
	 * Requires sourceBitmap. Strokes are replayed onto coverBitmap itself when one was loaded,
	 * else onto a new transparent ARGB_8888 bitmap of bounds' size. Pen strokes fill with the
	 * source scaled to bounds, and eraser strokes clear pixels with DST_OUT.
	 */
	public Bitmap getCoverBitmap() {
		PorterDuffXfermode eraserXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

		Bitmap sourceScaledBitmap= Bitmap.createScaledBitmap(sourceBitmap, bounds.width(), bounds.height(), true);
		BitmapShader shader = new BitmapShader(sourceScaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		Bitmap buffer = coverBitmap != null ? coverBitmap : Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas cacheCanvas = new Canvas(buffer);

		// Replayed in commit order, so a later eraser removes earlier pen patches and a later pen
		// paints over earlier erasing.
		for (Stroke s : strokes) {
			// Copied so the shader and xfermode set here leave the paint onDraw uses untouched.
			s = s.copy();
			if (s.status == DrawAttribute.DrawStatus.PEN_ERASER) {
				s.paint.setShader(null);
				s.paint.setXfermode(eraserXfermode);

			}
			else {
				s.paint.setXfermode(null);
				s.paint.setShader(shader);
				// Widened by 10 px and blurred with radius 20; for example, a 30 px pen exports as
				// a 40 px soft-edged patch.
				s.paint.setStrokeWidth(s.paint.getStrokeWidth() + 10);
				s.paint.setMaskFilter(new BlurMaskFilter(20 , BlurMaskFilter.Blur.NORMAL));
			}

			cacheCanvas.drawPath(s.path, s.paint);
		}

		return buffer;
	}
	/**
	 * Draws the base image and mask straight onto the canvas, then builds a separate layer. Pen
	 * DST_OUT clears only that layer's pixels, so after restoreToCount the masked base shows
	 * through pen areas; eraser paints draw the image back via their shader.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Keeping bounds equal to the view size makes the eraser shader and export match what is
		// on screen.
		bounds.set(0,0,getWidth(), getHeight());

		if (sourceBitmap != null) {
			canvas.drawBitmap(sourceBitmap, null, bounds, null);
		}

		// The mask is drawn in full while maskVisible is false (during touch, or just after
		// undo/redo); otherwise the fade scales it by maskAlpha / 255, e.g. 255 gives 1.0 and 0
		// gives 0.0.
		if (maskVisible) {
			canvas.drawColor(SkinColorUtils.withAlpha(maskColor, maskAlpha / 255));
		}
		else {
			canvas.drawColor(maskColor);
		}

		int count = 0;

		// The save count is kept so restoreToCount pops exactly this layer.
		count = saveLayerCompat(canvas, layerPaint);

		if (sourceBitmap != null) {
			canvas.drawBitmap(sourceBitmap, null, bounds, null);
		}

		if (previewBitmap != null) {
			canvas.drawBitmap(previewBitmap, null, bounds, null);
		}

		if (coverBitmap != null) {
			canvas.drawBitmap(coverBitmap, null, bounds, penPaint);
		}

		for (Stroke s : strokes) {
			canvas.drawPath(s.path, s.paint);
		}

		if (currentStroke.paint != null) {
			canvas.drawPath(currentStroke.path, currentStroke.paint);
		}

		canvas.restoreToCount(count);
	}


	/**
	 * Chooses the UiUtils layer call by API level, 21 and up or older; both get the whole view
	 * rectangle and return the save count.
	 */
	private int saveLayerCompat(Canvas canvas, Paint paint) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return UiUtils.saveLayer(canvas, paint, new RectF(0,0, getWidth(), getHeight()));
		}
		else {
			return UiUtils.saveLayerLegacy(canvas, paint, new RectF(0,0, getWidth(), getHeight()));
		}
	}

	/**
	 * Consumes every event. Down starts a new path and holds the mask solid, move appends smoothed
	 * segments, and up or cancel commits and schedules the fade.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				touchX = event.getX();
				touchY = event.getY();
				currentStroke.path.reset();
				currentStroke.path.moveTo(touchX, touchY);
				maskVisible = false;
				maskHandler.removeMessages(0);
				cancelMaskAnimation();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touching = true;
				maskVisible = false;
				float dx = Math.abs(x - touchX);
				float dy = Math.abs(y - touchY);
				// The 6 px threshold is measured against the last drawn point. touchX and touchY
				// advance only when a segment is added.
				if (dx >= 6 || dy >= 6) {
					// Uses the last point as control and the midpoint to the new point as end,
					// which rounds corners; e.g. from (0,0) a move to (8,2) adds a curve ending at
					// (4,1), and the next segment's control is (8,2).
					currentStroke.path.quadTo(touchX, touchY, (touchX + x)/2, (touchY + y)/2);
					invalidate();
					touchX = x;
					touchY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				commitStroke();
				maskHandler.sendEmptyMessageDelayed(0, redrawDelayMs);
				touching = false;
				break;
		}
		return true;
	}


	/**
	 * Pushes a copy so the reused path can be reset. A new stroke clears redoStrokes, so redo is
	 * only available directly after undo.
	 */
	private void commitStroke() {
		strokes.add(currentStroke.copy());
		currentStroke.path.reset();
		if (listener != null) {
			listener.onStrokeCommitted();
		}
		clearRedoStrokes();
	}

	/**
	 * Needs a non-null bitmap with nonzero height for the ratio; also loads the preview overlay
	 * from assets.
	 */
	public void setBitmap(Bitmap bitmap, int background){
		this.backgroundColor = background;
		this.ratio = (float) bitmap.getWidth() / bitmap.getHeight();

		sourceBitmap=bitmap;
		loadPreviewBackground();
	}

	public void setBitmaps(Bitmap bitmap, Bitmap bitmap2,int background){
		this.backgroundColor = background;
		this.ratio = (float) bitmap.getWidth() / bitmap.getHeight();

		sourceBitmap=bitmap;
		previewBitmap = bitmap2;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the ratio inside the given sizes; e.g. ratio 2 with 1080x800 gives 1080x540, while
		// 1080x400 gives 800x400.
		if (ratio != 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (width / ratio < height) {
				height = Math.round(width / ratio);
			}
			else {
				width = Math.round(height * ratio);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setDrawStatus(DrawAttribute.DrawStatus drawStatus) {
		this.drawStatus = drawStatus;
	}

	/**
	 * Builds a new paint for the chosen mode and attaches it to currentStroke; called mid-gesture,
	 * it ends the stroke drawn so far with the old paint.
	 */
	public void startDrawing(DrawAttribute.DrawStatus drawStatus, int size, int color) {
		this.drawStatus = drawStatus;
		if (this.drawStatus == DrawAttribute.DrawStatus.PEN_ERASER) {
			configureEraser(size, color);
		}
		else {
			configurePen(size, color);
		}
		currentStroke.status = this.drawStatus;

		invalidate();
	}

	private void configurePen(int width, int color) {
		penPaint = new Paint();

		penPaint.setAntiAlias(true);
		penPaint.setStyle(Paint.Style.STROKE);

		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);

		// With alpha 255, DST_OUT makes pen strokes fully clear the image pixels they cover in
		// onDraw's layer, revealing the mask beneath.
		penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		penPaint.setStrokeWidth(width);
		penPaint.setColor(color);
		penPaint.setAlpha(255);

		// Commits the partial stroke with its old paint, then restarts the path at the last touch
		// point so the line continues; assigning the paint first would save the partial stroke
		// with the new paint.
		if (touching) {
			commitStroke();
			currentStroke.paint = penPaint;//一点要放在commitStroke之后
			currentStroke.path.reset();
			currentStroke.path.moveTo(touchX, touchY);
		}
		else {
			currentStroke.paint = penPaint;
			currentStroke.path.reset();
		}
	}

	private void configureEraser(int width, int color) {
		eraserPaint = new Paint();

		eraserPaint.setAntiAlias(true);
		eraserPaint.setStyle(Paint.Style.STROKE);

		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);

		// Rebuilt from the current source, preview and bounds on every eraser selection, so the
		// eraser paints back the pixels drawn under it.
		eraserShaderBitmap = buildEraserShader();
		BitmapShader shader = new BitmapShader(eraserShaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		eraserPaint.setShader(shader);

		eraserPaint.setStrokeWidth(width);
		eraserPaint.setColor(color);
		eraserPaint.setAlpha(255);

		if (touching) {
			commitStroke();
			currentStroke.paint = eraserPaint;//一点要放在commitStroke之后
			currentStroke.path.reset();
			currentStroke.path.moveTo(touchX, touchY);
		}
		else {
			currentStroke.paint = eraserPaint;
			currentStroke.path.reset();
		}
	}

	/**
	 * Draws the source scaled to bounds plus the preview overlay into a bounds-sized bitmap; with
	 * a REPEAT shader starting at the view origin, each eraser pixel takes the image color at that
	 * spot.
	 */
	private Bitmap buildEraserShader() {
		Bitmap buffer = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap shader = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas cacheCanvas = new Canvas(shader);
		cacheCanvas.drawBitmap(buffer, null, bounds, null);
		if (previewBitmap != null) {
			cacheCanvas.drawBitmap(previewBitmap, null, bounds, null);
		}
		return shader;
	}

	private void loadPreviewBackground() {
		KeyLayoutSize configSize = KeyLayoutSize.fromSettings(SettingsManager.getInstance());
		// Picks one of two asset images, depending on whether the secondary key layout setting is
		// 2.
		String startScreenPath = 2 == configSize.getSecondary() ? "custom_skin/preview_26.png" : "custom_skin/preview_9.png";
		Bitmap background = BitmapHelper.loadAssetBitmap(startScreenPath, getContext());
		// For backgrounds within color distance 80 of white, the preview is tinted black and the
		// untinted bitmap is recycled, as only the tinted one is kept.
		if (ColorUtils.colorDistance(backgroundColor, Color.WHITE) <= 80.0) {
			previewBitmap = BitmapHelper.tintBitmap(background, Color.BLACK);
			BitmapHelper.recycleBitmap(background);
		}
		else {
			previewBitmap = background;
		}
	}


	public void setDrawingBoardListener(DrawingBoardListener drawingBoardListener) {
		this.listener = drawingBoardListener;
	}

	public boolean canUndo() {
		return strokes.size() > 0;
	}

	public boolean canRedo() {
		return redoStrokes.size() > 0;
	}

	/**
	 * Moves the last stroke to the redo stack. The return is whether another undo is possible, not
	 * whether this one happened: undoing the only stroke returns false.
	 */
	public boolean undo() {
		if (strokes.isEmpty()) {
			return false;
		}
		Stroke undo = strokes.removeLast();
		redoStrokes.add(undo);
		resetMaskDelay();
		invalidate();
		return canUndo();
	}

	public boolean redo() {
		if (redoStrokes.isEmpty()) {
			return false;
		}
		Stroke redo = redoStrokes.removeLast();
		strokes.add(redo);
		resetMaskDelay();
		invalidate();
		return canRedo();
	}

	private void clearRedoStrokes() {
		redoStrokes.clear();
	}

	/**
	 * Shows the full mask now and restarts the 50 ms countdown to the fade.
	 */
	private void resetMaskDelay() {
		maskVisible = false;
		maskHandler.removeMessages(0);
		maskHandler.sendEmptyMessageDelayed(0, redrawDelayMs);
	}

	/**
	 * A null or empty path is ignored. The bitmap is decoded mutable because getCoverBitmap draws
	 * strokes onto it, and a failed decode leaves coverBitmap null.
	 */
	public void setCoverPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		coverBitmap = BitmapFactory.decodeFile(path, options);
		startMaskAnimation();
		invalidate();
	}
}
