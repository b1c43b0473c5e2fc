/*
 * Keeps one control's skin data, copied from a SkinControl by loadData: position, sizes, several
 * bounds, visibility, enabled and pressed states, the icon name, and a layer id from
 * RenderFactory. After loadData, width holds that layer id, which getCount returns, and height is
 * -1. setSize overwrites both. setLabel turns a label string into textId through the skin's key
 * mapper, which must be reachable from skin.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public class QSSkinnedCtrl implements SkinItem {

	protected int textId;
	protected int width;
	protected boolean pressed;

	protected int type;

	private String iconName;
	private RectF textBounds;

	protected int ctrlWidth;
	protected int ctrlHeight;
	protected RectF pressedBounds;
	protected boolean visible = true;
	protected int skinX;
	protected int skinY;
	protected RectF marginBounds;
	protected boolean enabled = true;

	protected SkinHost skin;
	private Rect bounds;
	protected int height;

	public QSSkinnedCtrl(SkinHost pManager) {
		skin = pManager;
		type = 0;
	}

	/**
	 * Copies only width, height, textId and type; the loaded bounds, flags and icon name stay as
	 * they were.
	 */
	public final void copyFrom(QSSkinnedCtrl state) {
		width = state.width;
		height = state.height;
		textId = state.textId;
		type = state.type;
	}

	@Override
	public final int getCount() {
		return width;
	}

	final int getHeight() {
		return height;
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
	}

	@Override
	public int getIndex() {
		return type;
	}

	public void loadData(SkinControl control) {
		RenderFactory f = new RenderFactory(skin);
		// The registered layer id goes into width, so this field is not a pixel width after
		// loading.
		this.width = f.registerLayer(control.getLayout());
		this.height = -1;
		this.iconName = control.getIconName();
		this.textBounds = control.getTextBounds();
		this.ctrlWidth = control.getWidth();
		this.ctrlHeight = control.getHeight();
		this.pressedBounds = control.getPressedBounds();
		this.visible = control.isVisible();
		this.skinX = control.getX();
		this.skinY = control.getY();
		this.marginBounds = control.getMarginBounds();
		this.enabled = control.isEnabled();
		this.pressed = control.isPressed();
		this.bounds = control.getBounds();
	}

	@Override
	public final Rect getBounds() {
		return bounds;
	}

	public final String getDescription() {
		return iconName;
	}

	public final RectF getBoundsF() {
		return textBounds;
	}

	@Override
	public final void setLabel(String pString) {
		// A null or empty label leaves textId unchanged.
		if (!TextUtils.isEmpty(pString)) {
			int id = skin.getCtrlManager().getKeyMapper().indexOfKey(pString);
			textId = id;
		}
	}

}
