/*
 * Plays an animated GIF as an android.graphics.Movie, loaded from a styled raw resource, an asset,
 * a raw id, or a file path read either in the background or synchronously. Every decoded movie
 * goes through setMovie, which records its size and duration, stores it in GifCache under
 * mLastImagePath and keeps only a weak reference. If that reference is cleared, onDraw reloads the
 * remembered path. Each draw derives the frame time from uptime, draws the frame scaled to the
 * view and posts the next frame while playing and visible. play, pause and resetPlay shift the
 * start time. Attaching a listener limits playback to one loop, after which the view pauses and
 * reports the end.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.util.StreamUtils;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.thirdexp.GifCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class NewGifView extends View{
    private static final String TAG = "newgif";
    private static boolean debug = false;

    /**
     * Fallback when a movie reports zero duration, which keeps the division in updateAnimationTime
     * from being by zero.
     */
    private static final int DEFAULT_MOVIE_VIEW_DURATION = 1000;
    
    /**
     * Weakly held, so the decoded movie can be collected; onDraw then reloads it from
     * mLastImagePath.
     */
    private WeakReference<Movie> mCache;
    private Paint mMoviePaint;
    /**
     * Zero means not started yet; the next updateAnimationTime sets it to the current uptime.
     */
    private long mMovieStart;
    /**
     * Offset within the current loop in milliseconds, passed to Movie.setTime.
     */
    private int mCurrentAnimationTime;
    private float mLeft;
    private float mTop;
    private float mScale;
    private int mMovieResourceId;
    private int mMovieDuration;
    private String mLastImagePath;
    private DrawFilter mDrawFilter;
    
    private float mScaleX;
    private float mScaleY;

    private OnPlayListener mOnPlayListener;
    private boolean mVisible = true;
    /**
     * Volatile because it is written from the UI thread's callbacks and read while drawing.
     */
    private volatile boolean mPaused;
    HttpAsyncTask<String, Integer, Movie> mTask;
    /**
     * Loop limit: -1 plays without end; setOnPlayListener sets it to 1.
     */
    private int counts =  -1;
    
    /**
     * When both are non-zero, they replace the measure-spec size and switch onMeasure to
     * aspect-fit scaling.
     */
    private int mShowWidth;
    private int mShowHeight;
    
    private int mRealWidth;
    private int mRealHeight;
    
    /**
     * Drawn movie size in view pixels, used by onLayout to centre the frame.
     */
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;
    
    private RectF mRectF;
    private int mRadius;
    
    /**
     * Defaults to on, so the night colour filter applies unless setNightMode(false) is called.
     */
    private boolean mIsNightMode = true;
    private Context mContext;
    
    public NewGifView(Context context) {
        this(context, null);
    }

    public NewGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mContext = context;
        setViewAttributes(context, attrs, defStyle);
    }
    
    public NewGifView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    	super(context, attrs, defStyleAttr, defStyleRes);
    	mContext = context;
        setViewAttributes(context, attrs, 0);
    }

    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering is forced for this view on API 11 and later, where setLayerType
            // exists.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mMoviePaint = new Paint();
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NewGifView, defStyle,
                R.style.Widget_GifView);
        // Styleable index 0 holds the GIF resource and index 1 the initial paused state; -1 marks
        // no resource.
        mMovieResourceId = array.getResourceId(0, -1);
        mPaused = array.getBoolean(1, false);
        array.recycle();
        if (mMovieResourceId != -1) {
            Movie movie = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));
            // For example, a zero-length movie gets a duration of 1000 ms.
            mMovieDuration = movie.duration() == 0 ? DEFAULT_MOVIE_VIEW_DURATION : movie.duration();
            mRealWidth = movie.width();
            mRealHeight = movie.height();
            mCache = new WeakReference<Movie>(movie);
        }
    }
    
    public void setNightMode(boolean mode){
        mIsNightMode = mode;
    }

    /**
     * The asset name becomes mLastImagePath before setMovie, so GifCache stores the movie under
     * that name; a null decode keeps the previous movie.
     */
    public void setGifAssertResource(String name) {
        if(!TextUtils.isEmpty(name)) { 
            mLastImagePath = name;
            Movie moviepart= GifCache.getInstance().get(mLastImagePath);
            if(moviepart != null) {
                setMovie(moviepart);
            }else{
                InputStream is = null;     
                try {
                    is = mContext.getAssets().open(name);
                    byte[] data = StreamUtils.readBytes(is);
                    Movie movie = Movie.decodeByteArray(data, 0, data.length);
                    if (movie != null) {
                        setMovie(movie);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
            
        }
    }

    public void setGifResource(int resId) {
        mMovieResourceId = resId;
        setMovie(Movie.decodeStream(getResources().openRawResource(mMovieResourceId)));
    }

	/**
	 * Only stores the fixed box; the next measure pass picks it up.
	 */
	public void setShowSize(int showwidth, int showheight) {
		mShowWidth = showwidth;
		mShowHeight = showheight;

		mRectF = new RectF(new Rect(0, 0, showwidth, showheight));
	}

	public void setImagePath(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            mLastImagePath = null;
        } else {
            // Reloads only when there is no live movie or the path changed; repeating the current
            // path with a live movie does nothing.
            if (mCache == null || mCache.get() == null || !imagePath.equals(mLastImagePath)) {
                mLastImagePath = imagePath;
                Movie movie = GifCache.getInstance().get(imagePath);
                if (movie != null) {
                    setMovie(movie);
                } else {
                    // The file is decoded off the UI thread, and the result is applied on it.
                    mTask = new HttpAsyncTask<String, Integer, Movie>() {
                        @Override
						protected Movie doInBackground(String... params) {
							String filePath = params[0];
							try {
								File f = new File(filePath);
								byte[] data = StreamUtils.readBytes(new FileInputStream(f));
								Movie movie = Movie.decodeByteArray(data, 0, data.length);
								return movie;
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

                        @Override
                        protected void onPostExecute(Movie movie) {
                            super.onPostExecute(movie);
                            if (movie != null) {
                                // A late result for an older path is dropped, so a newer request
                                // is not overwritten.
                                if (imagePath.equals(mLastImagePath)) {
                                    setMovie(movie);
                                }
                            }
                        }
                    };
                    mTask.execute(imagePath);
                }
            }
        }
    }
	
    /**
     * The listener is set before loading so that setMovie fires onPlayStart and the one-loop limit
     * is already active.
     */
    public void setImagePath(final String imagePath, final OnPlayListener onPlayListener) {
    	setOnPlayListener(onPlayListener);
    	setImagePath(imagePath);
    }
    
    public void clear(){
    }

    /**
     * Decodes on the calling thread and skips the GifCache lookup, although setMovie still stores
     * the result there.
     */
    public void setSyncImagePath(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            mLastImagePath = null;
        } else {
            if (mCache == null || mCache.get() == null || !imagePath.equals(mLastImagePath)) {
                mLastImagePath = imagePath;
                try {
                    File f = new File(imagePath);
                    byte[] data = StreamUtils.readBytes(new FileInputStream(f));
                    Movie movie = Movie.decodeByteArray(data, 0, data.length);
                    if (movie != null) {
                        setMovie(movie);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setMovie(Movie movie) {
        if(debug)Log.d(TAG, "setMovie: path : " + mLastImagePath +" ### move: " + movie);
        mMovieDuration = movie.duration() == 0 ? DEFAULT_MOVIE_VIEW_DURATION : movie.duration();
        mRealWidth = movie.width();
        mRealHeight = movie.height();
        GifCache.getInstance().put(mLastImagePath , movie);
        mCache = new WeakReference<Movie>(movie);
        // Zeroing the start restarts the new movie from its first frame on the next draw.
        mMovieStart = 0;

        // Playback is un-paused only when a listener is attached.
        if (mOnPlayListener != null) {
            mPaused = false;
            mOnPlayListener.onPlayStart();
        }
        // Layout is requested because the movie size may have changed measurement.
        requestLayout();
        invalidate();
    }

    public boolean isCacheExist() {
        return mCache != null && mCache.get() != null;
    }

    public int getGifResource() {
        return mMovieResourceId;
    }

    public void play() {
        if (mPaused) {
            mPaused = false;
            // Backdates the start so playback continues from the paused frame: paused at 300 ms
            // and resumed at uptime 10000 gives a start of 9700.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
            
            if(mOnPlayListener != null){
            	mOnPlayListener.onPlayStart();
            }
            
            invalidate();
        }
    }

    /**
     * Restarts from the first frame; the loop limit is left as it is.
     */
    public void resetPlay() {
        mMovieStart = 0;
        mPaused = false;
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlayStart();
        }
        invalidate();
    }

    public void pause() {
        if (!mPaused) {
            mPaused = true;
            // Redraws once so the held frame is shown without queueing further frames.
            invalidate();
        }
    }

    public boolean isPaused() {
        return this.mPaused;
    }

    public boolean isPlaying() {
        return !this.mPaused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        mScale = 1.0f;
        Movie movie = mCache != null ? mCache.get() : null;
        if (movie != null) {
            // A missing movie size falls back to 200 pixels.
            int movieWidth = mRealWidth > 0 ? mRealWidth : 200;
            int movieHeight = mRealHeight > 0 ? mRealHeight : 200;

            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (mShowWidth > 0 && mShowHeight > 0) {
                measureWidth = mShowWidth;
                measureHeight = mShowHeight;
            }

            // With an unspecified dimension, mScale stays 1 and mScaleX/mScaleY keep their
            // previous values.
            if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {

            } else {
                if (mShowWidth == 0 || mShowHeight == 0) {
                    // Stretch mode scales each axis separately; a 100x50 movie in 300x300 gets
                    // scaleX 3 and scaleY 6.
                    mScaleX = (float) measureWidth / movieWidth;
                    mScaleY = (float) measureHeight / movieHeight;

                    mMeasuredMovieWidth = measureWidth;
                    mMeasuredMovieHeight = measureHeight;

                } else {

                	//适应容器内部
                	
                	if (movieHeight > movieWidth) {
                		mScale = (float) measureHeight / movieHeight;
                        mMeasuredMovieWidth = movieWidth * measureHeight / movieHeight ;
                        mMeasuredMovieHeight = measureHeight;
                	} else if (movieHeight < movieWidth) {
                		mScale = (float) measureWidth / movieWidth;
                        mMeasuredMovieWidth = measureWidth;
                        mMeasuredMovieHeight = movieHeight * measureWidth / movieWidth;
                	} else {
                		// A square movie scales by height and takes the whole box as its drawn
                		// size.
                		mScale = (float) measureHeight / movieHeight;
                		
                       	mMeasuredMovieWidth = measureWidth;
                    	mMeasuredMovieHeight = measureHeight;
                	}
                    
                }
            }
            // The view always takes the full box, whatever the movie's aspect ratio; onLayout
            // centres the frame within it.
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the frame; a view 150 wide with a movie drawn 75 wide gives mLeft 37.5.
        mLeft = Math.abs((getWidth() - mMeasuredMovieWidth) / 2f);
        mTop = Math.abs((getHeight() - mMeasuredMovieHeight) / 2f);

        mVisible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie movie = mCache != null ? mCache.get() : null;
        if (movie == null) {
        	// A cleared weak reference triggers a reload of the last path, but only while the view
        	// is visible.
        	if (!TextUtils.isEmpty(mLastImagePath) && getVisibility() == View.VISIBLE) {
        		setImagePath(mLastImagePath);
        	}
        } else if (movie != null && mRealWidth > 0 && mRealHeight > 0) {
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // The next frame is scheduled only while playing; a paused draw ends the loop.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    private void invalidateView() {
        if (mVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On API 16 and later the redraw is aligned to the next animation frame; while
                // hidden, nothing is posted and the loop stops.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int dur = mMovieDuration;
        // With a duration of 1000 and 2500 ms elapsed, the count is 2 and the time is 500.
        int currentCount = (int) ((now - mMovieStart) / dur);
        // With counts 1, once 1000 ms have passed the count reaches 1, so the view pauses at 950
        // and calls onPlayEnd; because it then stays paused, this fires once per play.
        if (counts != -1 && currentCount >= counts) {
            mCurrentAnimationTime = mMovieDuration - 50;
            if (mOnPlayListener != null) {
                mOnPlayListener.onPlayEnd();
            }
            mPaused = true;
        } else {
            mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
        }
    }

    private void drawMovieFrame(Canvas canvas) {
        Movie movie = mCache != null ? mCache.get() : null;
        try {
            if (movie != null) {
                // The paint is reset on each frame, so the night filter drops off once the mode is
                // turned off.
                mMoviePaint.reset();
	            mMoviePaint.setAntiAlias(true);
	            mMoviePaint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	            canvas.setDrawFilter(mDrawFilter); 
	            movie.setTime(mCurrentAnimationTime);

	            if (mIsNightMode) {
	                mMoviePaint.setColorFilter(NightModeFilter.getColorFilter());
	            }
	            
	            canvas.save();

	            if (mShowWidth != 0 && mShowHeight != 0) {
	            	canvas.scale(mScale, mScale);
	            	// The offsets are divided by mScale because the canvas is already scaled: 37.5
	            	// at 0.75 becomes 50 movie units, which lands at 37.5 on screen.
	            	movie.draw(canvas, mLeft / mScale, mTop / mScale, mMoviePaint);
	            } else {
	            	canvas.scale(mScaleX, mScaleY);
	            	// Stretch mode draws from the origin and fills the view through separate x and
	            	// y scales.
	            	movie.draw(canvas, 0f, 0f, mMoviePaint);
	            }
	            
	            canvas.restore();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRoundedCorner(int roundedCorner) {
        mRadius = roundedCorner;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen, view and window visibility each overwrite mVisible, so the last event wins;
        // invalidateView restarts frame posting once visible.
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = (visibility == View.VISIBLE);
        invalidateView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    /**
     * onPlayStart is fired from setMovie, play and resetPlay when a listener is set; onPlayEnd
     * fires when the loop limit is reached.
     */
    public interface OnPlayListener {
        public void onPlayStart();

        public void onPlayEnd();
    }

    private void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
        // Attaching a listener limits playback to a single loop.
        counts = 1;
    } 
}
