/*
 * Builds up to three gradient stop lists from a SkinTextList and draws the first one as a gradient
 * brush. loadStops reads each range's offset and value; an offset of -1, -2 or -3 opens the main,
 * second or third list, its value gives that list's length, and the ranges after it supply the
 * stops. drawItem reads only colors and positions, so loadStops must run before drawing.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextList;

import java.util.List;

public final class GradientRender implements RenderItem {
	protected int colors[];
	protected float positions[];
	protected int altColors[];
	protected float altPositions[];
	protected int endColors[];
	protected float endPositions[];
	private boolean loaded;
	public final int MARKER_START;
	public final int MARKER_SECOND;
	public final int MARKER_THIRD;
	protected SkinHost host;
	protected int size;
	protected int kind;

	public GradientRender(SkinHost host) {
		colors = null;
		positions = null;
		altColors = null;
		altPositions = null;
		endColors = null;
		endPositions = null;
		MARKER_START = -1;
		MARKER_SECOND = -2;
		MARKER_THIRD = -3;
		this.host = host;
		size = 0;
		kind = 1;
	}

	@Override
	public final void setPosition(float x, float y) {
	}

	public final int[] getEndColors() {
		return endColors;
	}

	public final float[] getEndPositions() {
		return endPositions;
	}

	public final int[] getAltColors() {
		return altColors;
	}

	public final float[] getAltPositions() {
		return altPositions;
	}

	public final int[] getColors() {
		return colors;
	}

	public final float[] getPositions() {
		return positions;
	}

	@Override
	public final int getItemHeight() {
		return -1;
	}

	@Override
	public final int getPriority() {
		return 1;
	}

	public final void loadStops(SkinTextList list) {
		loaded = true;
		int i = 0;
		int _j = 0;
		int k = 0;
		int l = 0;
		List<SkinTextList.Range> ranges = list.getRanges();
		size = ranges.size();
		int values[] = new int[size];
		int offsets[] = new int[size];
		for (l = 0; l < size; l++)
			values[l] = ((SkinTextList.Range) ranges.get(l)).value;

		// Negative offsets mark the start of a stop group; the value holds its length
		for (l = 0; l < size; l++) {
			offsets[l] = ((SkinTextList.Range) ranges.get(l)).offset;
			if (offsets[l] >= 0)
				continue;
			// For ranges (-1, 2), (0, A), (10000, B), this sets i to 0 and allocates two slots;
			// after the step below the stops are 0.0 with A and 1.0 with B.
			if (offsets[l] == -1 && values[l] > 0) {
				i = l;
				positions = new float[values[l]];
				colors = new int[values[l]];
				continue;
			}
			if (offsets[l] == -2 && values[l] > 0) {
				_j = l + 1;
				altPositions = new float[values[l]];
				altColors = new int[values[l]];
				continue;
			}
			if (offsets[l] == -3 && values[l] > 0) {
				k = l + 1;
				endPositions = new float[values[l]];
				endColors = new int[values[l]];
			}
		}

		// When range i (index 0 if no -1 marker was found) is not a marker, every range becomes a
		// main stop; otherwise reading starts just past the marker.
		if (offsets[i] >= 0) {
			positions = new float[values.length];
			colors = new int[values.length];
		} else {
			i++;
		}
		if (positions != null) {
			for (l = 0; l < positions.length; l++) {
				// Offsets hold positions scaled by 10000, so 2500 becomes 0.25; the range's value
				// becomes the stop's color.
				positions[l] = (float) offsets[l + i] / 10000F;
				colors[l] = values[l + i];
			}

		}
		if (altPositions != null) {
			// _j points at the first range after the -2 marker and stays 0 when no such marker was
			// seen.
			for (l = 0; _j > 0 && l < altPositions.length; l++) {
				altPositions[l] = (float) offsets[l + _j] / 10000F;
				altColors[l] = values[l + _j];
			}

		}
		if (endPositions != null) {
			for (l = 0; k > 0 && endPositions != null
					&& l < endPositions.length; l++) {
				endPositions[l] = (float) offsets[l + k] / 10000F;
				endColors[l] = values[l + k];
			}

		}
	}

	public final boolean equals(Object obj) {
		if (this != obj) {
			if (!(obj instanceof GradientRender))
				return false;
			GradientRender other = (GradientRender) obj;
			if (loaded != other.loaded
					|| size != other.size
					|| kind != other.kind
					|| colors != other.colors
					|| positions != other.positions
					|| altColors != other.altColors
					|| altPositions != other.altPositions)
				return false;
		}
		return true;
	}

	@Override
	public final boolean drawItem(IQSCanvas canvas, FloatRect frect,
			Object obj) {
		// A two-stop list whose stops share one color also sets a plain brush over the rect before
		// the gradient brush is applied.
		if (colors.length == 2 && colors[0] == colors[1]) {
			canvas.setTextSize(colors[0]);
			canvas.setBrush(frect);
		}
		canvas.setBrushGradient(frect, colors, positions);
		return true;
	}

	@Override
	public final void setPriority(int i) {
	}
}
