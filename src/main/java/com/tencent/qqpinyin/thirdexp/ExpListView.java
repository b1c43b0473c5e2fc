/*
 * ListView that hands touches over a registered header view to that header, so the header can
 * handle gestures the list would otherwise take for scrolling.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ExpListView extends ListView{

	private View headView ;
	
	public View getHeadView() {
		return headView;
	}

	public void setHeadView(View headView) {
		this.headView = headView;
	}

	public ExpListView(Context context, AttributeSet attr) {

		super(context, attr);

	}

	@Override

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Applies only while a header is set and the touch's Y lies within its top and bottom. The
		// header's onTouchEvent result then decides whether the list intercepts.
		if (headView != null && ev.getY() >= headView.getTop() && ev.getY() <= headView.getBottom()) {
			//不拦截事件，让headview 去处理touch事件
			return headView.onTouchEvent(ev);
		}


		//其他事件采取的默认的行为，ListView是滚动

		return super.onInterceptTouchEvent(ev);

	}

}
