/*
 * Feeds a ViewPager with SkinPagerItemView pages built from one skin list, each page given the
 * list and its own page index. getCount reports Integer.MAX_VALUE so the pager keeps scrolling,
 * and instantiateItem folds the position onto getDotCount pages with a modulo. destroyItem
 * detaches the page and recycles it; the state and update hooks do nothing.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.qqpinyin.client.SkinPagerItemView;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

import java.util.List;

public class SkinPagerAdapter  extends PagerAdapter {	
	private Context mContext;
	private List mImSkins;
	private IQSParam mQSParem;
	private SoundManager mSoundManager;
	public SkinPagerAdapter(Context context,IQSParam qsParam,List imSkins,SoundManager soundManager){		
		
		mQSParem=qsParam;
		mContext=context;
		mImSkins=imSkins;
		mSoundManager=soundManager;		
	}
	
	public void destroyItem(View container, int position, Object object){
		((ViewPager)container).removeView((View)object);
		((SkinPagerItemView)object).recycle();		
	 
	}
	
	public void finishUpdate(View container){
		
	}
	
	// Effectively endless; positions wrap around getDotCount()
	public int getCount(){
		return Integer.MAX_VALUE;
		
	}
	public int getDotCount(){
		// Integer division plus one: 4 or 5 skins both give 3 pages, and an empty list gives 1.
		return mImSkins.size()/2+1;
	}
	public Object instantiateItem(View container, int position){		
				
		// With 3 pages, position 7 shows page index 1.
		int index=position%getDotCount();
		
		// A new view is built on every call; pages are not reused.
		SkinPagerItemView paginview=new SkinPagerItemView(mContext,mQSParem,mSoundManager);
		paginview.setData(mImSkins,index);		
		
		((ViewPager)container).addView(paginview);		
		return paginview;		
		
		
		
	}
	public boolean isViewFromObject(View view, Object object){
	
		// The page object is the view itself, so identity is enough.
		return view==object;
	}
	
	public void restoreState(Parcelable state, ClassLoader loader){
		
	}
	public Parcelable saveState(){
		// Nothing is saved, so restoreState has nothing to read.
		return null;
	}
	public void startUpdate(View container){
		
	}

}
