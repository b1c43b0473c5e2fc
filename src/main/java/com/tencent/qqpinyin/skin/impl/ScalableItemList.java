/*
 * Holds drawable elements under the indices handed out when they are added, and passes resize
 * ratios to each of them through setPosition.
 */
package com.tencent.qqpinyin.skin.impl;

import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ItemList
 */
public class ScalableItemList implements ItemList {

	private List<DrawElement> items = new ArrayList<DrawElement>();
	private float scaleX = 1.0f, scaleY = 1.0f;
	private SkinComponents host;

	private int selectedIndex = 0;

	public ScalableItemList(SkinComponents host) {
		this.host = host;
	}

	@Override
	public DrawElement getItem(int index) {
		if (index < items.size() && index != -1) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public void setSize(float width, float height) {
		// The ratios are taken against the last size applied, which starts at 1.0, so the first
		// call passes the raw width and height. If both ratios are within 0.01 of 1, nothing is
		// stored or moved, and the next call measures from the older size. Going from 720 to 1080
		// wide at the same height passes 1.5 and 1.0.
		float deltaX = width / scaleX;
		float deltaY = height / scaleY;
		
		if (Math.abs(deltaX-1.0f)<0.01 && Math.abs(deltaY-1.0f)<0.01) {
			return;
		}
		scaleX = width;
		scaleY = height;
		
		for (int i=0, size = items.size(); i<size; i++) {
			items.get(i).setPosition(deltaX, deltaY);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.tencent.qqpinyin.skin.interfaces.ItemList#indexOfItem(com.tencent
	 * .qqpinyin.skin.interfaces.DrawElement)
	 */
	@Override
	public int indexOfItem(DrawElement item) {

		items.add(item);
		return items.size() - 1;
	}

	@Override
	public void relayout() {
		if (items != null) {
			items.clear();
			items = null;
		}
	}

}
