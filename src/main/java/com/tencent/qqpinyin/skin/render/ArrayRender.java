/*
 * Holds an id array and a weight array given through setData and hands the same references back
 * through its getters. It draws nothing and takes no position: drawItem returns false,
 * getItemHeight returns 0, and the position and priority setters do nothing.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.core.SkinPlaceholder;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public final class ArrayRender extends SkinPlaceholder implements RenderItem {
	protected int ids[];
	protected float weights[];
	protected SkinHost host;
	protected int kind;

	public ArrayRender(SkinHost host) {
		ids = null;
		weights = null;
		this.host = host;
		kind = 11;
	}

	/**
	 * The given arrays are stored, not copied, so later changes to the caller's arrays show
	 * through getIds and getWeights.
	 */
	public final void setData(int ids[], float weights[]) {
		this.ids = ids;
		this.weights = weights;
	}

	@Override
	public final void setPosition(float x, float y) {
	}

	@Override
	public final int getItemHeight() {
		return 0;
	}

	@Override
	public final int getPriority() {
		return 11;
	}

	@Override
	public final void setPriority(int i) {
	}

	public final int[] getIds() {
		return ids;
	}

	public final float[] getWeights() {
		return weights;
	}

	@Override
	public final boolean drawItem(IQSCanvas canvas, FloatRect frect,
			Object obj) {
		return false;
	}

	/**
	 * The arrays are compared by reference, so two instances are equal only when they have the
	 * same kind and share the very same ids and weights array objects.
	 */
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (!(obj instanceof ArrayRender))
				return false;
			ArrayRender other = (ArrayRender) obj;
			if (kind != other.kind
					|| ids != other.ids
					|| weights != other.weights)
				return false;
		}
		return true;
	}
}
