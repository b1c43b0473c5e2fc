/*
 * Base for an expression panel tab. It holds the context, skin parameters, sound manager, icon
 * view, page views and the tab's range info, and offers empty hooks that subclasses override.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

import java.util.List;

public class ExpBasicTab {

	protected Context mContext;
	protected View mIconView;
	protected IQSParam mQSParam;
	/**
	 * Stays -1 until a subclass sets an id; this is the same value as ExpConstUtil.EXPID_ERROR.
	 */
	protected int mExpId = -1;  	

	protected List mViewList;
	protected SoundManager mSoundManager;
	protected Typeface mTypeface;
	
	/**
	 * The constructor does not call this, and mQSParam must already be set. It takes the font
	 * pool's typeface first and loads from assets only when the pool has none.
	 */
	protected void init(){
    	mTypeface = mQSParam.getPoolMgr().getFontPool().getTypeface("fonts/QSIcon.ttf");
    	if(mTypeface == null){
    		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/QSIcon.ttf");
    	}
	}
		
	
	public ExpBasicTab(IQSParam pQSParam)
	{
		mContext = QQPYInputMethodApplication.getApplictionContext();
		
		mQSParam = pQSParam;
		mSoundManager = SoundManager.getInstance(mContext);
	}
	
	private ExpTabInfo expTabInfo;
	public ExpTabInfo getExpTabInfo() {
		return expTabInfo;
	}
	public void setExpTabInfo(ExpTabInfo pExpTabInfo) {
		this.expTabInfo = pExpTabInfo;
	}
	
	
	public View getIconView() {
		return mIconView;
	}
	
	public List getViewList() {
		return mViewList;
	}
	
	public void setPageViewAdapter(int pPageIndex){
	}
	
	public void clearCache(){
	}
	
	public void onWindowHidden() {
	}
	
}
