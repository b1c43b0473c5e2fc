/*
 * Holds the cloud candidate entries, lays them out in one row, draws them, and turns taps into
 * text commits. setCloudCand builds a CtrlInfo per pinyinStruct, then setScreenRect measures each
 * word with the style's paint and reports the total strip rect to the listener. When not extended,
 * only the first entry counts toward the width and is drawn. ctrlProc hit-tests a point shifted by
 * scrollX. Message 1 marks the entry as pressed. Message 3 commits its text, adds it to the user
 * dictionary and logs statistics. The style must be set before layout, and the listener before any
 * list or extend change.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager$CloudRectChangeListener;
import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.toolboard.ToolboardConst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 云候选项绘制类
 */
public class QSCloudCtrl extends QSCtrl {


	/**
	 * The pressed state halves the text alpha in drawCloudCand. The normal state uses the style's
	 * full alpha.
	 */
	public static final int TOUCH_STATE_DOWN = 1;
	public static final int TOUCH_STATE_NORMAL = 2;
	
	/** 默认常量-左边预留20 */
	private static float DEFAULT_LEFT_MARGIN = 20f;
	/** 默认常量-默认高度 */
	private static float DEFAULT_HEIGHT = 66f;
	

	private float m_nLeftMargin = DEFAULT_LEFT_MARGIN;
	private float m_nDefaultHeight = DEFAULT_HEIGHT;

	private IQSParam mQSParam = null;    
	/** 存放云候选控制元信息列表 */
	private List mList = null;

	/**记录整个节点的矩形信息*/
	private FloatRect mScreenRect = null;
	
	private boolean isExtend = false;
	
	private CloudCandStyle mCloudCandStyle = null;
	private Paint cloudPaint = null;
	/**
	 * The value -1 means the alpha has not yet been captured from the style colour.
	 */
	private int normalAlpha = -1;
	   
	/** 监听者，通知云区域发生改变 */
	private CloudCandManager$CloudRectChangeListener mListener = null;
	
	/**
	 * Constructor.
	 * 
	 * @param param
	 */
	public QSCloudCtrl(IQSParam param) {
		mQSParam = param;
		mList = new ArrayList();
		cloudPaint = new Paint();

		init();
	}

	/**
	 * get region code (point).
	 * @param scrollX scrollX
	 *
	 * @param point
	 *            the coordinate point.
	 * @return region code.
	 */
	private CtrlInfo checkPoint(int scrollX, QSPoint point) {

		CtrlInfo pinfo = null;
		CtrlInfo info = null;

		// Every entry is checked, so if rects overlap the last match wins. It returns null when no
		// rect holds the point.
		for (int i = 0, size = mList.size(); i < size; i++) {

			info = (CtrlInfo) mList.get(i);

			// If the point is located in region, return region number.
			if (null != info && info.getRect().containsPoint(point.x + scrollX, point.y)) {
				pinfo = info;
			}
		}
		return pinfo;
	}

	/**
	 * Sums the widths of the first num rects. With margin 20 and text widths 60 and 50, the rects
	 * are 80 and 90 wide, so num 1 gives 80 and num 2 gives 170. num 0 gives 0.
	 */
	private float computeCloudRectWidth(int num){
		float width = 0f;
		if(num == 1){
			//绘制首个Item
			FloatRect tempRect = ((CtrlInfo)mList.get(0)).getRect();
			if(tempRect == null){
				return 0;
			}
			width = tempRect.width;
		}else{
			//绘制后Item
			for(int i = 0;i < num;i++){
				FloatRect tempRect = ((CtrlInfo)mList.get(i)).getRect();
				if(tempRect == null){
					continue;
				}
				width += tempRect.width;
			}
		}
		
		return width;
	}
	
	private void drawCloudCand(Canvas canvas) {
		int size = mList.size();
		// When collapsed, only the first candidate is drawn, which matches the width reported by
		// setScreenRect.
		if(!isExtend){
			if(size > 1){
				size = 1;
			}
		}

		FloatRect drawRect = new FloatRect();
		CtrlInfo info = null;
		for (int i = 0; i< size; i++) {
			info = (CtrlInfo) mList.get(i);

			FloatRect rect = info.getRect();
			
			//在整个节点中的坐标
			drawRect.x = rect.x;
			drawRect.y = rect.y;
			drawRect.width = rect.width;
			drawRect.height = rect.height;
			
			// The alpha is set again before each entry because the Paint is shared by all entries.
			if(info.getTouchState() == TOUCH_STATE_NORMAL){
				cloudPaint.setAlpha(normalAlpha);
			}else{
				cloudPaint.setAlpha((int)(normalAlpha * 0.5));
			}

			Paint.FontMetrics fm = cloudPaint.getFontMetrics();
			float baseY = 0;
			if(i == 0){
				// Subtracting half of (top + bottom) from the rect's vertical middle centres the
				// glyphs vertically.
				baseY = drawRect.y + (drawRect.height) / 2f - (fm.top + fm.bottom)/2;
				// The first rect is the text width plus one margin. With center alignment at x +
				// text/2, the text starts at x and the margin sits on the right. Later rects have
				// a margin on each side and are centred.
				canvas.drawText(((CtrlInfo)mList.get(i)).getContent(), drawRect.x + (drawRect.width - m_nLeftMargin)/2f, baseY, cloudPaint);
			}else{
				
				baseY = drawRect.y + (drawRect.height) / 2f - (fm.top + fm.bottom)/2;
				canvas.drawText(((CtrlInfo)mList.get(i)).getContent(), drawRect.x + (drawRect.width)/2f, baseY, cloudPaint);
			}


		}
	}

	// 进行一些初始化工作，设置初始值。
	private void init() {

		//云默认宽、高
		m_nLeftMargin = DEFAULT_LEFT_MARGIN;
		m_nDefaultHeight = DEFAULT_HEIGHT;
	}

	/**
	 * 画笔一些属性
	 */
	private void initPaint() {
		cloudPaint.setAntiAlias(true);
		if(ToolboardConst.isDefaultSkin){
		// For the default skin, the style size is also scaled by the smaller of the two absolute
		// screen factors. Both branches apply the user's candidate font scale.
		cloudPaint.setTextSize(mCloudCandStyle.getTextSize() * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY)* ConfigSetting.getInstance().getCandidateFontScale());
		}else{
			cloudPaint.setTextSize(mCloudCandStyle.getTextSize() * ConfigSetting.getInstance().getCandidateFontScale());
		}
		cloudPaint.setColor(mCloudCandStyle.getTextColor());
		if(normalAlpha == -1){
			// The alpha is taken from the style colour only once per style, so later per-entry
			// alpha changes do not become the new baseline.
			normalAlpha = cloudPaint.getAlpha();
		}
		cloudPaint.setTypeface(mCloudCandStyle.getTextFace());
		cloudPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * set candidate rects.
	 */
	private void setCloudRect() {
		CtrlInfo info = null;
	    FloatRect rect = new FloatRect();

	    float startX = 0;

	    int size = mList.size();

		for (int i = 0; i < size; i++) {
			info = (CtrlInfo) mList.get(i);
			float curTextWidth = cloudPaint.measureText(info.getContent());

			if (i == 0) {
				// Entries are placed left to right from x = 0, each the height of
				// m_nDefaultHeight. The first gets one margin and the others two, for example 60 +
				// 20 = 80, then 50 + 40 = 90 starting at x = 80.
				rect = new FloatRect(startX, 0, curTextWidth + m_nLeftMargin, m_nDefaultHeight);
			} else {
				rect = new FloatRect(startX, 0, curTextWidth + m_nLeftMargin * 2, m_nDefaultHeight);
			}

		    //(以整个Tip节点0，0为顶点建坐标系)只需要设置X坐标即可
		    info.mRect = rect;

		    startX += rect.width;   //记录下一项的位置
		}
	}
	
	/**
	 * 绘制云的绘制区域
	 */
	private void setScreenRect() {
		// Without a style nothing is measured and the listener gets null. mListener is used
		// unconditionally, so it must be set first.
		mScreenRect = null;
		if(mCloudCandStyle != null){
			setCloudRect();
			int count = mList.size();
			if(!isExtend){
				if(count > 1){
					count = 1;
				}
			}
			
			// The count is limited to 1 when collapsed, so the reported width covers only the
			// first entry.
			float tempWidth = computeCloudRectWidth(count);
			mScreenRect = new FloatRect(0, 0, tempWidth, m_nDefaultHeight);
		}
		mListener.setCloudRect(mScreenRect);
		
	}
	
	@Override
	public void clear() {
		mList.clear();
	}

	@Override
	public int ctrlProc(int param, int message, int scrollX, Object obj) {
		// 点击处理
		if(obj instanceof QSPoint){
			QSPoint point = (QSPoint)obj;
			CtrlInfo info = checkPoint(scrollX, point);
			// All entries are cleared before the hit entry is marked, so at most one is pressed.
			resetTouchState();
			if (info != null) {
				if(message == 1){
					// 按下
					info.touchState = TOUCH_STATE_DOWN;
				}else if(message == 3){
					// 抬起，上屏
					if(info.getContent() != null){
						if(isExtend){
							mQSParam.getNotify().msgProc(1013, 225, 100);
						}
						mQSParam.getNotify().msgProc(
								5034, 0, 0);
						
						IMProxy.GetInstance().IMUserDictAddPhrase(info.getContent(), info.getYinjie(), (char)39);
						IMProxy.GetInstance().IMAddContextOperation(1, info.getContent(), info.getYinjie());
						
						String commitString = null;
						// Any half-typed candidate text held by the manager is put in front of the
						// cloud word in the committed string.
						String halfCandStr = mQSParam.getCloudCandMgr().getHalfCandStr();
						if (halfCandStr != null) {
							commitString = halfCandStr + info.getContent();
						} else {
							commitString = info.getContent();
						}
						mQSParam.getPlatform().commitString(commitString);
						
						DataLogger.getInstance().log(DataLogger.CAND_COMMIT_COUNT_UNDER_CLOUD);
						if (!mQSParam.getCloudCandMgr().isCommonCloud()) {
						    DataLogger.getInstance().log(DataLogger.FREE_CLOUD_SELECT_COUNT);
						    DataLogger.getInstance().log(DataLogger.FREE_CLOUD_SHOW_COUNT_WHEN_COMMIT);
						    // The id is the entry's list index, so 0 means the first cloud
						    // candidate was chosen.
						    if(info.id == 0){
						    	DataLogger.getInstance().log(DataLogger.FREE_CLOUD_FIRST_SELECT_COUNT);
						    }
						}else{
						    DataLogger.getInstance().log(DataLogger.COMMON_CLOUD_SELECT_COUNT);
						    DataLogger.getInstance().log(DataLogger.COMMON_CLOUD_SHOW_COUNT_WHEN_COMMIT);
						}
						WordStatistics.getInstance().addTodayCount(commitString.length());
						
						DaBaiGouLogger.getInstance().setCloudCategory(0);
						DaBaiGouLogger.getInstance().recordCloudCandLog(commitString);
						DaBaiGouLogger.getInstance().saveData();
					}
				}
				
				// Runs for any hit, pressed or released, so the view is refreshed.
				mQSParam.getViewManager().updateCloudCandidate();
			}
		}
		return 0;
	}
	
	public void draw(Canvas canvas) {
		if (!mList.isEmpty()) {
			drawCloudCand(canvas);
		}
	}

	/**
	 * 得到拼音列表的总大小
	 * 
	 * @return 拼音个数，为空时返回-1
	 */
	public int getCloudNum() {
		// An empty list reports -1, not 0.
		return mList.isEmpty() ? -1 : mList.size();
	}
	
	/**
	 * Get if the list is empty.
	 * 
	 * @return return true if empty, otherwise return false.
	 */
	public boolean isEmpty() {
		return mList.isEmpty();
	}
	
	/**
	 * 云是否展开状态
	 * @return （true）整个矩形内绘制云  （false）矩形内绘制一个
	 */
	public boolean isExtend(){
		return isExtend;
	}
	
	/**
	 * 重置
	 */
	public void reset()
	{
		// Unlike setCloudCand, this does not notify the listener, so the view keeps its last cloud
		// rect.
		mList.clear();
		mScreenRect = null;
	}
	
	public void resetTouchState(){
		Iterator it = mList.iterator();
		while(it.hasNext()){
			CtrlInfo temp = (CtrlInfo)it.next();
			temp.touchState = TOUCH_STATE_NORMAL;
		}
	}

	@Override
	public void resize(float x, float y) {
		// Scales from the default constants each time, so repeated calls do not compound. For
		// example, x = 1.5 gives a margin of 30. The rects change only at the next setScreenRect.
		m_nLeftMargin = DEFAULT_LEFT_MARGIN * x;
		m_nDefaultHeight = DEFAULT_HEIGHT * y;
	}

	/**
	 * 设置云显示列表
	 * 
	 * @param strList
	 *            云候选列表，元素为pinyinStruct
	 */
	public void setCloudCand(List strList) {
		mList.clear();
		int textId = 0;
		for (int i = 0; i < strList.size(); i++) {
			CtrlInfo info = new CtrlInfo();
			String capitalString = ((CloudPinyinBase.pinyinStruct)strList.get(i)).getWord();
			
			// The word is also registered in the shared string pool, and the returned id is stored
			// on the entry.
			textId = mQSParam.getPoolMgr().getStringPool().addString(capitalString, 80000);
			info.setContent(capitalString);
			info.setTextId(textId);
			info.setId(i);
			info.setYinjie(((CloudPinyinBase.pinyinStruct)strList.get(i)).getYinjie());
			
			mList.add(info);
		}
		
		// Lays out the new list and reports its size to the listener.
		setScreenRect();
	}

	/**
	 * 设置候选栏样式
	 * 
	 * @param style
	 */
	public void setCloudCandStyle(CloudCandStyle style) {
		if (style != null) {
			mCloudCandStyle = style;
			// Resetting the sentinel makes initPaint capture the alpha of the new colour.
			normalAlpha = -1;
			initPaint();
		}
	}

	public void setCloudRectChangeListener(CloudCandManager$CloudRectChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * 云设置
	 * @param isExtend
	 */
	public void setExtend(boolean isExtend){
		this.isExtend = isExtend;
		// The layout runs again so the listener gets the collapsed or extended width.
		setScreenRect();
	}

	/**
	 * 控制信息类
	 */
	class CtrlInfo {
		/** 指定矩形 */
		FloatRect mRect = null;
		/** 显示内容在字符串池中的ID */
		int textId = -1;
		/** 显示内容 */
		String content = null;
		String yinjie = null;
		
		int touchState = 2;
		int id;

		/**
		 * 构造函数
		 */
		CtrlInfo() {
			super();
			
			mRect = null;
			textId = -1;
			content = null;
			yinjie = null;
			
			// New entries start unpressed.
			touchState = QSCloudCtrl.TOUCH_STATE_NORMAL;
		}

		/**
		 * 获取相应信息
		 * 
		 * @return String
		 */
		final String getContent() {
			return content;
		}
		
		/**
		 * 获取ID
		 * @return ID
		 */
		private int getId(){
			return id;
		}

		/**
		 * 获取相应信息
		 * 
		 * @return param
		 */
		final FloatRect getRect() {
			return mRect;
		}
		
		/**
		 * 获取相应信息
		 * 
		 * @return param
		 */
		private int getTextId() {
			return textId;
		}
		
		final int getTouchState(){
			return touchState;
		}
		/**
		 * return yinjie
		 * @return
		 */
		final String getYinjie() {
			return yinjie;
		}

		/**
		 * set content
		 * @param content
		 */
		private void setContent(String content) {
			this.content = content;
		}
		
		/**
		 * 设置ID
		 * @param id ID
		 */
		private void setId(int id){
			this.id = id;
		}

		/**
		 * set rect.
		 * @param rect
		 */
		private void setRect(FloatRect rect){
			mRect = rect;
		}
		
		/**
		 * 
		 * @param textId texId
		 */
		private void setTextId(int textId) {
			this.textId = textId;
		}
		
		private void setTouchState(int state){
			touchState = state;
		}

		/**
		 * setyinjie
		 * @param yinjie yinjie
		 */
		private void setYinjie(String yinjie) {
			this.yinjie = yinjie;
		}

		
	}
}
