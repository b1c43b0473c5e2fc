/*
 * Binds each recent search tag to a row of view_exp_tag_recent_item. The row shows the tag's text
 * and a color and background pair built from the controller's current tagStyleIndex. It stores the
 * item as the view tag, so the shared expandClickListener can read it back on click.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;

final class CandidateViewController$21 extends QuickAdapter {
	final CandidateViewController outer;

	CandidateViewController$21(CandidateViewController controller,
			Context context) {
		super(context, R.layout.view_exp_tag_recent_item);
		this.outer = controller;
	}

	@Override
	protected final void convert(AdapterHelper helper, Object obj, int i) {
		com.tencent.qqpinyin.expression.DouTuManager.SearchTagItem tagItem = (com.tencent.qqpinyin.expression.DouTuManager.SearchTagItem) obj;
		Pair<ColorStateList, Drawable> pair = outer.createTagStyle(outer.tagStyleIndex);
		helper.setText(R.id.tv_smile_search_recent_tag, tagItem.text);
		helper.setTextColor(pair.first);
		helper.setBackground(R.id.tv_smile_search_recent_tag,
				pair.second);
		helper.setTag(R.id.tv_smile_search_recent_tag, tagItem);
		helper.setOnClickListener(R.id.tv_smile_search_recent_tag,
				outer.expandClickListener);
		// Only the last row shows the trailing margin view: with 5 tags, only position 4 gets it.
		helper.setVisible(R.id.v_tag_margin_end,
				helper.getPosition() == getCount() - 1);
	}
}
