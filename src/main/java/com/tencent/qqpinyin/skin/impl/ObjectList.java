/*
 * Holds a list of objects; dispose empties the list and then sets it to null.
 */
package com.tencent.qqpinyin.skin.impl;

import com.tencent.qqpinyin.skin.interfaces.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ObjectList implements Disposable {

	protected List<Object> elements = new ArrayList<Object>();

	@Override
	public void dispose() {
		if (elements != null) {
			elements.clear();
			elements = null;
		}

	}

}
