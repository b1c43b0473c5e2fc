/*
 * Declares a skin control as a node in a tree, reached through getParent, getChildren and the
 * find-by-name calls. Each control has FloatRect bounds and show, enable, select and focus state.
 * It lays out, renders onto an IQSCanvas and handles integer-coded events. Because it extends
 * ControlCallback, every control also answers handleCallback, and setHandler plugs in another
 * callback.
 */
package com.tencent.qqpinyin.skin.interfaces;

import java.util.HashMap;
import java.util.List;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface IQSCtrl extends ControlCallback {

	/**
	 * Values 1, 2 and 4 are separate bits, so they can be OR-ed into one int: QS_PROP_SHOW |
	 * QS_PROP_ENABLE gives 3.
	 */
	public static enum ShowCtrl {
		QS_PROP_SHOW(1), QS_PROP_ENABLE(2), QS_PROP_AUTO_TEXT(4);

		public final int value;

		private ShowCtrl(int i) {
			this.value = i;
		}
	}

	/**
	 * Values are not in declaration order, and groups share a high byte. QS_CTRL_BUTTON_SINGLE is
	 * 528 (0x210) under QS_CTRL_BUTTON's 0x200, and QS_CTRL_GRID is 272 (0x110) under
	 * QS_CTRL_PANEL's 0x100. So value >> 8 gives 2 and 1 for those groups.
	 */
	static enum QSCtrlType {
		QS_CTRL_UNKNOWN(0), 
		QS_CTRL_PANEL(256),
		QS_CTRL_BUTTON(512),
		QS_CTRL_KEYBOARD(1024),
		QS_CTRL_TABLET(1280),
		QS_CTRL_STATIC_TEXT(768), 
		QS_CTRL_LINE(1536),
		QS_CTRL_BUTTON_SINGLE(528), 
		QS_CTRL_BUTTON_DUAL(544), 
		QS_CTRL_BUTTON_MULTIPLY(560), 
		QS_CTRL_BUTTON_CUSTOM(561),
		QS_CTRL_GRID(272),
		QS_CTRL_DUALGRID(288), 
		QS_CTRL_TOOLBAR(304), 
		QS_CTRL_SYMBOL_PANEL(320), 
		QS_CTRL_TIPS(336),
		QS_CTRL_CAND(352), 
		QS_CTRL_COMPOSE(368);
		public final int value;

		private QSCtrlType(int paramInt) {
			this.value = paramInt;
		}
	}

	void releaseLayout();

	public IQSCanvas getCanvas();

	public int getHeight();

	public int getStateFlags();

	abstract void setShown(boolean enable);
	
	public IQSCtrl getParent();
	
	public void reset();
	
	public boolean isShown() ;
	
	public boolean isMovable();
	
	public FloatRect getBounds();
	
	void setEnabled(boolean flag);
	
	public IQSCtrl findChildByName(String name);
	
	public boolean hitTest(FloatRect r);
	
	public boolean isFlagSet(int flags);
	
	public List<IQSCtrl> getChildren();
	
	public FloatRect getContentRect();
	
	public int getIndex();
	
	public void setIndex(int idx);
	
	public IQSCtrl findChild(String name, int flags);
	
	public void setSelected(boolean selected);
	
	public void layout();
	
	public void render(IQSCanvas canvas);
	
	public String getName();
	
	public void setName(String name);
	
	public int getLayer();
	
	public boolean isFocused();
	
	public void setPosition(float v1, float v2);
	
	public int getStateValue(int state);
	
	public void draw(IQSCanvas canvas);
	
	public void setHandler(ControlCallback callback);
	
	public int handleEvent(int type, int code, int value_, Object param);
	
	public void drawItem(Object item, FloatRect r, IQSCanvas canvas);
	
	/**
	 * Works on a HashMap keyed by control, with one FloatRect per control.
	 */
	public void layoutAll(HashMap<IQSCtrl, FloatRect> map);
	
	public int getRowCount();
	
	public int getColumnCount();
	
	public int getPageCount();
	
	public int getItemCount();
}
