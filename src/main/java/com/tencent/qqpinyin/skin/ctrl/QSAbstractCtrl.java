/*
 * A base IQSCtrl where most interface methods return fixed defaults (0, false or null) and the
 * rest read or write plain fields. Visibility is one bit in flags, toggled by setShown and read by
 * isShown. The size and padding getters return a value from setMetrics when one is set, or else
 * defaultSize or defaultPadding, which setPosition rescales. render and drawItem record a canvas
 * for getCanvas. findChildByName can match only this control, through the skin's key mapper.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.util.HashMap;
import java.util.List;

/**
 * Base control with mostly no-op behaviour. Some members map to fields unlike their names: getIndex
 * returns candType, isEnabled returns dirty and setIndex sets alpha.
 */
public class QSAbstractCtrl implements IQSCtrl {
	protected IQSCtrl parent;
	protected String name;
	protected int ctrlType;
	protected int flags;
	protected boolean ready = false;
	protected SkinHost skin;
	protected CtrlListener styleSet;
	protected ControlCallback handler;
	protected boolean selected;
	protected int nameId;
	/**
	 * A value of -1 in these four fields means unset, so the getters fall back to defaultSize or
	 * defaultPadding.
	 */
	protected double topPadding = -1;
	protected double widthOverride = -1, yOverride = -1, rightPadding = -1;
	protected HashMap<IQSCtrl, FloatRect> childRects = null;
	protected int candType = 0;
	protected boolean dirty = false;
	protected FloatRect normalRect;
	protected FloatRect drawRect;
	protected FloatRect tempRect;
	/**
	 * Both defaults start at 5 and setPosition multiplies them. For example, setPosition(2, 3)
	 * makes them 10 and 15, so getHeight returns 10 and getItemCount returns 15 until setMetrics
	 * is called.
	 */
	protected double defaultSize = 5;
	protected double defaultPadding = 5;
	protected IQSCanvas canvas;
	public int alpha;
	protected String textKey;

	public QSAbstractCtrl() {
		// Fully opaque until setIndex overwrites alpha.
		alpha = 255;
		normalRect = new FloatRect();
		drawRect = new FloatRect();
		tempRect = new FloatRect();
	}

	@Override
	public final void setName(String text) {
		textKey = text;
	}

	@Override
	public final String getName() {
		return textKey;
	}

	public boolean accepts(IQSCtrl ctrl) {
		return true;
	}

	@Override
	public int handleEvent(int type, int x, int y, Object data) {
		return 0;
	}

	@Override
	public void drawItem(Object data, FloatRect colors, IQSCanvas canvas) {
		// Stores whatever canvas it gets, null included, unlike render.
		this.canvas = canvas;
	}

	@Override
	public FloatRect getBounds() {
		return drawRect;
	}

	@Override
	public int getStateValue(int index) {
		return 0;
	}

	@Override
	public FloatRect getContentRect() {
		return normalRect;
	}

	public int getType() {
		return ctrlType;
	}

	/**
	 * Scales origin and size in place, so a rect at x=10 with width=20 and factor 0.5 ends at x=5
	 * with width=10. A null rect is ignored.
	 */
	public static void scaleRect(FloatRect r, float x, float y) {
		if (r == null) {
			return;
		}
		r.width *= x;
		r.height *= y;
		r.x *= x;
		r.y *= y;
	}

	@Override
	public int handleCallback(int type, Object data, Object data2) {
		return 0;
	}

	@Override
	public boolean hitTest(FloatRect rect) {
		return false;
	}

	@Override
	public boolean isFocused() {
		return false;
	}

	@Override
	public boolean isShown() {
		// Only the QS_PROP_SHOW bit counts; other bits in flags have no effect here.
		return (flags & ShowCtrl.QS_PROP_SHOW.value) != 0;
	}

	@Override
	public int getStateFlags() {
		return 0;
	}

	@Override
	public void setEnabled(boolean b) {
	}

	public void addChild(CtrlListener listener) {
		styleSet = listener;
	}

	@Override
	public void setHandler(ControlCallback callback) {
		handler = callback;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isMovable() {
		return selected;
	}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public void setShown(boolean b) {
		// Sets or clears just that bit and leaves the other flag bits as they were.
		if (b) {
			flags |= ShowCtrl.QS_PROP_SHOW.value;
		} else {
			flags &= (~ShowCtrl.QS_PROP_SHOW.value);
		}
	}

	@Override
	public final IQSCanvas getCanvas() {
		return canvas;
	}

	@Override
	public final void render(IQSCanvas canvas) {
		// A null canvas keeps the one stored earlier.
		if (canvas != null) {
			this.canvas = canvas;
		}
	}

	@Override
	public void setPosition(float x, float y) {
		// The factors compound across calls: two calls of setPosition(2, 2) make defaultSize 20.
		defaultSize *= x;
		defaultPadding *= y;
	}

	@Override
	public boolean isFlagSet(int index) {

		return false;
	}

	@Override
	public void releaseLayout() {

	}

	@Override
	public IQSCtrl findChildByName(String aName) {
		if (aName == null) {
			return null;
		}
		// Needs skin to be set first. The string compared is the key-mapper value for nameId, not
		// textKey or name.
		String xx = skin.getCtrlManager().getKeyMapper().getStringValue(nameId);
		if ((xx != null) && aName.equals(xx)) {
			return this;
		} else {
			return null;
		}
	}

	public void setNameId(int id) {
		nameId = id;
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	public void drawAt(IQSCanvas g, int aIndex) {
		return;
	}

	@Override
	public IQSCtrl findChild(String name, int aIndex) {
		return null;
	}

	@Override
	public final int getIndex() {
		return candType;
	}

	@Override
	public final void layoutAll(HashMap<IQSCtrl, FloatRect> chilRects) {
		// Keeps the given map itself as childRects.
		childRects = chilRects;
	}

	@Override
	public void reset() {
	}

	@Override
	public void draw(IQSCanvas g) {

	}

	public final void setMetrics(int width, int padding) {
		// One width feeds both widthOverride and yOverride, so getHeight and getLayer agree. One
		// padding feeds topPadding and rightPadding, read by getItemCount and getRowCount. With
		// setMetrics(30, 4), those return 30, 30, 4 and 4.
		widthOverride = yOverride = width;
		topPadding = rightPadding = padding;
	}

	@Override
	public int getItemCount() {
		// The int cast truncates, so a default padding scaled to 7.5 is returned as 7.
		return (topPadding != -1 ? (int) topPadding : (int) defaultPadding);
	}

	@Override
	public final int getLayer() {
		return (yOverride != -1 ? (int) yOverride : (int) defaultSize);
	}

	@Override
	public int getRowCount() {
		return (rightPadding != -1 ? (int) rightPadding : (int) defaultPadding);
	}

	@Override
	public List<IQSCtrl> getChildren() {
		return null;
	}

	@Override
	public final int getHeight() {
		return (widthOverride != -1 ? (int) widthOverride : (int) defaultSize);
	}

	@Override
	public void layout() {
		// Only marks the control dirty, which isEnabled then reports. Nothing in this class resets
		// it.
		dirty = true;
	}

	public final boolean isEnabled() {
		return dirty;
	}

	@Override
	public final IQSCtrl getParent() {
		return parent;
	}

	final public String getCtrlName() {
		return name;
	}

	final public void setCtrlName(String s) {
		name = s;
	}

	@Override
	final public void setIndex(int type) {
		alpha = type;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing QSAbstractCtrl. The same holds
	 * for Bounds and Pos.
	 */
	public class ItemGroup {
		public String label;
		public int index, count;
		public Pos[] positions;
	}

	/**
	 * Adds edge coordinates to the label, index, count and positions it inherits.
	 */
	final public class Bounds extends ItemGroup {
		public int left, top, right;
		public int bottom;

		public Bounds() {
			super();
		}
	}

	final public class Pos {
		public int mask, keyCode;
	}

}
