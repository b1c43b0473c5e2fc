/*
 * Pages through the skin list in a ViewPager with a dot indicator below it. init fills a
 * SkinPagerAdapter from SkinManager, attaches PageChangeListener and SkinPageDrawable, and starts
 * the pager far from position zero. The listener and the drawable both read mNowPos, mAdapter and
 * mPageIndex directly, so those fields stay package-visible.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.SkinPagerAdapter;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;

import java.util.List;

public class SkinSwitchBoard extends BaseBoard {

	private ViewPager mViewPager = null;
	int mNowPos = 0;
	SkinPagerAdapter mAdapter;
	TextView mPageIndex;

	/**
	 * init and initBackground run here, after the field initializers below, so the listener and
	 * the drawable already exist when init attaches them.
	 */
	public SkinSwitchBoard(ToolboardManager toolboardManager, IQSParam qsParam) {
		super(6, toolboardManager, qsParam);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ToolboardConst.isNightSkin()) {
			mView = inflater.inflate(2130903171, null);
		} else {
			mView = inflater.inflate(2130903170, null);
		}
		init();
		initBackground();
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new PageChangeListener(
			this);
	Drawable mSkinPage = new SkinPageDrawable(this);

	/**
	 * Sets the pager's top and bottom padding from two dimension resources scaled by the Y factor,
	 * and scales it down further in landscape; the side padding is kept.
	 */
	private void resize() {
		float hor = 1.0f;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hor = 0.9350649f;
		}
		float verDelta1 = mContext.getResources().getDimension(
				2131558412);
		float verDelta2 = mContext.getResources().getDimension(
				2131558413);

		mViewPager.setPadding(mViewPager.getPaddingLeft(),
				(int) (QSInputMgr.mAbsFactorY * verDelta1 * hor),
				mViewPager.getPaddingRight(),
				(int) (QSInputMgr.mAbsFactorY * verDelta2 * hor));
	}

	@Override
	public void init() {
		super.init();
		mViewPager = (ViewPager) mView.findViewById(R.id.view_pager);
		mPageIndex = (TextView) mView.findViewById(R.id.id_page_indicator);
		List<?> list = SkinManager.getInstance(mContext).getSkinList();
		mAdapter = new SkinPagerAdapter(mQSParam.getContext(), mQSParam, list, mSoundManager);
		mViewPager.setAdapter(mAdapter);
		mPageIndex.setBackgroundDrawable(mSkinPage);

		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// The start is a multiple of the dot count, so it maps to dot 0 and matches mNowPos's
		// initial value; for example, 4 dots gives 4000, and 4000 % 4 = 0.
		mViewPager.setCurrentItem(mAdapter.getDotCount() * 1000);// 从中间位置开始，便于循环滑动

		// resize needs mViewPager, so it runs after the lookup.
		resize();
	}
}
