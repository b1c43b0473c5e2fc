/*
 * Collects dimension items under the indices handed out when they are added, and rescales each
 * item's width, height and spacing when the origin size changes.
 */
package com.tencent.qqpinyin.skin.impl;

import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderer;
import com.tencent.qqpinyin.skin.render.BoxState;

import java.util.ArrayList;
import java.util.List;

/**
 * 渲染项目列表
 * 
 * @see SkinRenderer
 */
public class RenderItemList implements SkinRenderer {
	// field
	List<Dimensions> items = new ArrayList<Dimensions>();
	SkinComponents host;
	int itemCount;
	private float scale = 1.0f;

	public RenderItemList(SkinComponents host) {
		this.host = host;
		itemCount = 0;
	}

	@Override
	public Dimensions getDimension(short index) {
		if (index != -1 && index < items.size()) {
			if (items != null) {
				return items.get(index);
			}
		}
		return null;
	}

	@Override
	public int getRenderState(BoxState item) {
		if (item != null) {
			items.add(item);
			return items.size() - 1;
		} else {
			return -1;
		}
	}

	@Override
	public void setOrigin(float width, float height) {
		float last = height;
		if (width > height) {
			last = width;
		}
		// The factor is the new larger side divided by the stored one. The first call divides by
		// 1.0, so sizes are multiplied by the larger side itself; a later change from 720 to 1080
		// multiplies them by 1.5.
		float scaleX = last / scale;
		scale = last;
		for (int i = 0; i < items.size(); i++) {
			float pWidth = items.get(i).getWidth();
			float pHeight = items.get(i).getHeight();
			float pSpace = items.get(i).getSpacing();
			items.get(i).setWidth(pWidth * scaleX);
			items.get(i).setHeight(pHeight * scaleX);
			items.get(i).setSpacing(pSpace * scaleX);

		}
	}

	@Override
	public void prepare() {
		// Empties and drops the list; SkinManager.release calls this just before it discards the
		// renderer.
		if (items != null) {
			items.clear();
			items = null;
		}
	}

}
