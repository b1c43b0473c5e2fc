/*
 * ListView with a pull-to-refresh header placed above the first row and hidden by a negative top
 * padding equal to its own height. onScroll tracks the first visible position, and onTouchEvent
 * uses it to start a pull only at the top, then moves refreshState between DONE, PULL_TO_REFRESH
 * and RELEASE_TO_REFRESH as the finger moves. Lifting the finger past the threshold enters
 * REFRESHING and calls the listener; the owner must call finishRefresh to hide the header again.
 * updateHeaderState turns each state into header padding, arrow and progress visibility and arrow
 * animations.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.qqpinyin.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener{
	/**
	 * 松手刷新
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	/**
	 * 下拉刷新
	 */
	private static final int PULL_TO_REFRESH = 1;
	/**
	 * 刷新中
	 */
	private static final int REFRESHING = 2;
	/**
	 * 已经刷新完毕
	 */
	private static final int DONE = 3;
	/**
	 * 头布局的高度
	 */
	private int headerHeight;
	
	/** 下拉刷新控件的布局文件所对应的View
	 * 
	 */
	private View headerView;
	/** 箭头图片
	 * 
	 */
	private ImageView arrowImage;
	/**
	 * 刷新中显示的进度条
	 */
	private View progressBar;
	/**
	 * 当前第一个可见的item
	 */
	private int firstVisibleItem = -1;
	/**
	 *进度条上的左右两个小点本质就是imageview  为他们设置动画效果必须单独的操作于imageview 所以
	 *两张图片都要获取示例 进行设置
	 */
    private ImageView leftProgressImage;
    
    /**
     * Paired with leftProgressImage; each gets its own scale animation in initHeader.
     */
    private ImageView rightProgressImage;
	/**
	 * 当前刷新状态
	 */
	private int refreshState;
	
	/**
	 * Notified once per refresh, when the finger is lifted in RELEASE_TO_REFRESH.
	 */
	private OnRefreshListener refreshListener;
	/**
	 * 是否记录开始下拉触摸屏幕时的移动距离 初始为false
	 */
	private boolean isTouching;
    /**
     *  作为手指在屏幕上点下时Y轴坐标
     */
	private int touchStartY;
	/**
	 * 是否支持下拉刷新  初始化为false 表示不支持
	 */
	private boolean hasRefreshListener;
	/**
	 * 由下拉刷新状态转变为松手刷新时为true 立刻设为false
	 * 由松手刷新状态转变为下拉刷新时为true  立刻设置为false
	 * 此变量主要用于出现执行动画时的判断
	 */
	private boolean isPulledEnough;
	
	
	private RotateAnimation rotateUpAnimation;
	
	private RotateAnimation rotateDownAnimation;
	
	private ScaleAnimation scaleUpAnimation;
	private ScaleAnimation scaleDownAnimation;
	
	/**
	 * Every constructor builds the header, so it exists before any adapter is set.
	 */
	public RefreshListView(Context context) {
		super(context);
		initHeader(context);
	}

	public RefreshListView(Context context, AttributeSet atts, int defStyle) {
		super(context, atts, defStyle);
		initHeader(context);
	}

	public RefreshListView(Context context, AttributeSet atts) {
		super(context, atts);
		initHeader(context);
	}

	/**
	 * Builds the four animations, inflates and measures the header, then hides it with a top
	 * padding of minus its height, e.g. a 60px header gets padding -60. The header is added as a
	 * non-selectable row and the list listens to its own scrolls; touch handling stays off until a
	 * listener is set.
	 */
	private void initHeader(Context context) {
		/***************************************************************
		 * 创建RotateAnimation---向上转动的动画:
		 * float fromDegrees:起始点旋转角度
		 * float toDegrees:结束时旋转的角度
		 * int pivotXType:旋转中心pivotX的类型(ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT)
		 * float pivotXValue:旋转中心x坐标的值
		 * int pivotYType:旋转中心pivotY的类型
		 * float pivotYValue:旋转中心y坐标的值
		 */
		rotateUpAnimation = new RotateAnimation(0f, -180f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		//动画变化速率适配器
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		//设置执行动画的持续时间
		rotateUpAnimation.setDuration(250);
		//设置动画结束之后的状态是否是动画结束时的状态
		rotateUpAnimation.setFillAfter(true);
		
		
		/***************************************************************
		 * 创建RotateAnimation---向下转动的动画:
		 */
		rotateDownAnimation = new RotateAnimation(-180f,0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
		
		
		/***************************************************************
		 * 创建ScaleAnimation---放大的动画:
		 * float fromX:起始x轴的缩放倍数
		 * float toX:结束x轴的缩放倍数
		 * float fromY:起始y轴的缩放倍数
		 * float toY:结束时y轴的缩放倍数
		 * int pivotXType:缩放所参照的pivotX的类型(ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT)
		 * float pivotXValue:x坐标伸缩的值
		 * int pivotYType:缩放所参照的pivotY的类型(ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT)
		 * float pivotYValue:y坐标伸缩的值
		 */
		scaleUpAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		// Both dot animations repeat forever and reverse, so the left dot swells from 1x to 2x and
		// back and the right one shrinks from 1x to 0.5x and back, 300ms each way.
		scaleUpAnimation.setRepeatCount(Animation.INFINITE);
		scaleUpAnimation.setRepeatMode(Animation.REVERSE);
		scaleUpAnimation.setDuration(300);
		
		
		/***************************************************************
		 * 创建ScaleAnimation---缩小的动画:
		 */
		scaleDownAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleDownAnimation.setRepeatCount(Animation.INFINITE);
		scaleDownAnimation.setRepeatMode(Animation.REVERSE);
		scaleDownAnimation.setDuration(300);
		
		/*初始化下拉刷新控件布局文件对应的view*/
		headerView = LayoutInflater.from(context).inflate(R.layout.head_refresh_listview, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		progressBar = headerView.findViewById(R.id.head_progressBar);
		
		leftProgressImage = (ImageView) headerView.findViewById(R.id.head_progress_leftimg);
        leftProgressImage.setImageResource(R.drawable.head_refresh_animation_first_drawable);
		/*为左边进度条添加放大的动画*/
		leftProgressImage.setAnimation(scaleUpAnimation);
		scaleUpAnimation.start();
		
		rightProgressImage = (ImageView) headerView.findViewById(R.id.head_progress_rightimg);
        rightProgressImage.setImageResource(R.drawable.head_refresh_animation_second_drawable);
		/*为右边进度条添加缩小的动画*/
		rightProgressImage.setAnimation(scaleDownAnimation);
		scaleDownAnimation.start();
		
		//调用此方法后measuredHeight才可以获取到值
		measureView(headerView);
		//获取下拉刷新控件的高度
		headerHeight = headerView.getMeasuredHeight();
		
		//隐藏头布局
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		
		// Running from the constructor means the header is added before any adapter, which older
		// ListView versions require.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		refreshState = DONE;
		hasRefreshListener = false;
	}
	
	/**
	 * 调用该方法后view.measuredHeight才会获取到值
	 */
	private void measureView(View v) {
		// A view inflated without a parent has no layout params, so match-width and wrap-height
		// defaults are used.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against an unspecified parent size of 0.
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		
		int height;
		int tempHeight = params.height;
		// A fixed positive height is measured exactly; wrap or match heights are measured
		// unconstrained so the header reports its natural height.
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		}
		v.measure(width, height);
	}
	
	/**
	 * 设置下拉刷新监听器
	 */
	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		// The flag turns on pull handling even when the listener passed is null; notifyRefresh
		// then simply calls nothing.
		hasRefreshListener = true;
	}
	
	/**
	 * 刷新完毕后调用此方法  会改变刷新状态并且更新头布局
	 */
	public void finishRefresh() {
		// Hides the header again and resets the arrow; until this is called the list stays in
		// REFRESHING and ignores further pulls.
		refreshState = DONE;
		updateHeaderState();
	}
	
	/**
	 * 通知监听器开始刷新
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	/**
	 * 滚动状态变化是调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position 0 is the header row, so 0 means the list is scrolled to its top.
		this.firstVisibleItem = firstVisibleItem;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is always passed on to ListView afterwards, so normal scrolling and clicks
		// keep working alongside the pull.
		int tempY = (int) event.getY();
		//如果用户添加了下拉刷新监听器
		if (hasRefreshListener == true) {
			switch (event.getAction()) {
			/*手指按下屏幕*/
			case MotionEvent.ACTION_DOWN:
				//当前第一个可见的item为0  && 还没有初始化
				if (firstVisibleItem == 0 && isTouching == false) {
					isTouching = true;
					touchStartY = tempY;
				}
				break;
			/*手指抬起*/
			case MotionEvent.ACTION_UP:
				// After the first branch the state is REFRESHING, so the second branch cannot also
				// fire on the same lift. A lift during a short pull just hides the header.
				if (refreshState == RELEASE_TO_REFRESH) {
					refreshState = REFRESHING;
					notifyRefresh();
					updateHeaderState();
				}
				if (refreshState == PULL_TO_REFRESH) {
					refreshState = DONE;
					updateHeaderState();
				}
				isTouching = false;
				isPulledEnough = false;
				break;
			/*手指开始在屏幕上滑动*/
			case MotionEvent.ACTION_MOVE:
				if (firstVisibleItem == 0 && isTouching == false) {
					isTouching = true;
					touchStartY = tempY;
				}
				// The drag distance is divided by 3 before it is compared with the header height.
				// With a 60px header, dragging 150px gives 50, which stays PULL_TO_REFRESH;
				// dragging 180px gives 60 and switches to RELEASE_TO_REFRESH.
				if (refreshState != REFRESHING && isTouching == true) {
					if (refreshState == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to its first row while the header is being pulled.
						setSelection(0);
						//下拉距离小于头布局高度
						if ((tempY - touchStartY) / 3 < headerHeight && tempY - touchStartY > 0) {
							refreshState = PULL_TO_REFRESH;
							//更新头部状态改变小箭头方向
							updateHeaderState();
						//向上移动滑动距离
						} else if (tempY - touchStartY <= 0){
							// Dragging back up to or above the start point cancels the pull and
							// hides the header.
							refreshState = DONE;
							updateHeaderState();
						}
					}
					if (refreshState == PULL_TO_REFRESH) {
						setSelection(0);
						//向下移动距离大于头部高度
						if ((tempY - touchStartY) / 3 >= headerHeight) {
							refreshState = RELEASE_TO_REFRESH;
							updateHeaderState();
							//如果从下拉刷新的状态转为松手刷新的状态立刻标记为true 否则为false
							isPulledEnough = true;
						//向上移动的距离
						} else if (tempY - touchStartY <= 0) {
							refreshState = DONE;
							updateHeaderState();
						}
					}
					//向下移动
					if (refreshState == DONE) {
						// Any downward movement from the start point begins a pull; upward
						// movement leaves the list to scroll normally.
						if (tempY - touchStartY > 0) {
							refreshState = PULL_TO_REFRESH;
							updateHeaderState();
						}
					}
					//修改刷新距离
					if (refreshState == PULL_TO_REFRESH || refreshState == RELEASE_TO_REFRESH) {
						// Padding follows the finger: with a 60px header, a 150px drag gives 150/3
						// - 60 = -10, so 50px of header show, and past 180px the padding turns
						// positive and pushes the header down.
						headerView.setPadding(0,(tempY - touchStartY) / 3 - headerHeight, 0, 0);
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 更新头布局中进度条和小箭头的显示 以及小箭头的转动动画
	 */
	private void updateHeaderState() {
		// RELEASE_TO_REFRESH flips the arrow up over 250ms and keeps it there; PULL_TO_REFRESH
		// turns it back down over 200ms only when coming back from release. REFRESHING shows the
		// full header with the progress dots and no arrow, and DONE hides the header and restores
		// the arrow image.
		switch (refreshState) {
		/*松手刷新状态*/
		case RELEASE_TO_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			//清除动画
			arrowImage.clearAnimation();
			//播放动画
			arrowImage.startAnimation(rotateUpAnimation);
			break;
		/*下拉刷新状态*/
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			//清除动画
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			
			if (isPulledEnough == true) {
				isPulledEnough = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDownAnimation);
			}
			break;
		/*刷新进行时*/
		case REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			break;
		/*刷新完成*/
		case DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			
			arrowImage.clearAnimation();
            arrowImage.setImageResource(R.drawable.arrow_refresh);
			break;
		}
	}
	
	/**
	 * 下拉刷新的监听接口
	 */
	public interface OnRefreshListener {
		/**
		 * Called on the UI thread from the touch handler; the implementation must later call
		 * finishRefresh.
		 */
		public void onRefresh();
	}
}
