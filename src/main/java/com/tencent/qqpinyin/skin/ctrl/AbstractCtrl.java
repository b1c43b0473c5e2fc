/*
 * Base implementation of IQSCtrl that keeps a control's name, tag, canvas, visibility bit, alpha
 * and layout values, and answers many queries with fixed defaults such as null, 0 or false.
 * Drawing calls only remember the canvas they receive, and layoutAll keeps the map it is given.
 * setRange and the scale fields feed four getters. Each getter reads a range field when it is not
 * -1 and otherwise falls back to a truncated scale value. The nested Cell, Table and Region2 types
 * are plain holders with public fields.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.HashMap;
import java.util.List;

public class AbstractCtrl implements IQSCtrl {
	
	protected  int ctrlType;
	  protected  int nameId;
	  protected boolean dirty = false;
	  /**
	   * -1 marks a range field as unset, so the getters below fall back to scaleX or scaleY.
	   */
	  protected double minX = -1;
	  protected double maxX = -1;
	  protected double minY = -1;
	  protected double maxY = -1;
	  protected int flags;
	  protected ControlCallback data;
	  protected SkinComponents host;
	  protected String tag;
	  protected String text;
	  protected HashMap<IQSCtrl,FloatRect> childMap = null;
	  protected int state = 0;
	  protected IQSCanvas canvas;
	  protected boolean hidden=false;
	  public int alpha=255;
	  protected FloatRect normalRect = new FloatRect(),  drawRect = new FloatRect();
	  protected FloatRect  boundsC= new FloatRect();
	 protected IQSCtrl parent;
	/**
	 * In this class only setPosition changes the scale factors, and multiplying the starting 0.0
	 * keeps them at 0.0. The fallback getters therefore return 0 unless a subclass assigns these
	 * fields.
	 */
	protected double scaleX =0.0;
	protected double scaleY =0.0;
	
	
	public AbstractCtrl() {

	}
	@Override
	public void setName(String text) {
		this.text = text;
	}
	@Override
	public String getName() {
		return this.text;
	}
	@Override
	public void drawItem(Object dataItem, FloatRect inputReg, IQSCanvas canvas)
	{
		this.canvas = canvas;
	}
	@Override
	public FloatRect getBounds() {
		return this.drawRect;
	}
	@Override
	  public FloatRect getContentRect()
	  {
	    return this.normalRect;
	  }
	@Override
	public int getIndex() {
		// Returns ctrlType. setIndex writes alpha instead.
		return this.ctrlType;
	}
  /**
   * Scales position and size in place by the same factors, and ignores a null rect. Example: (x
   * 10, y 20, w 30, h 40) with cx 2 and cy 0.5 becomes (20, 10, 60, 20).
   */
  public static void scaleBounds(FloatRect rect, float cx, float cy) {
    if (rect == null) {
      return;
    }
    rect.width *= cx;

    rect.height *= cy;

    rect.x *= cx;
    rect.y *= cy;
  }
  
  @Override
  public boolean isShown() {
	  return (this.flags & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != 0;
  }
@Override
  public void setHandler(ControlCallback data) {
    this.data = data;
  }
/**
 * Visibility is a single bit in flags, so the other flag bits survive both branches.
 */
@Override
public void setShown(boolean isShown) {
	if (isShown) {
		this.flags |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
	} else {
		this.flags &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
	}
}
@Override
public IQSCanvas getCanvas() {
	return this.canvas;
}
@Override
public void render(IQSCanvas canvas) {
	// A null canvas keeps whatever canvas was stored before.
	if (canvas != null) {
		this.canvas = canvas;
	}
	
}
@Override
public IQSCtrl findChild(String tag, int state) {
	return null;
}
@Override
public void setPosition(float cx, float cy) {
  // Factors compound: scaleX 2.0 becomes 3.0 after setPosition(1.5, 1).
  this.scaleX *= cx;

  this.scaleY *= cy;
}
public void paintArea(FloatRect rect, IQSCanvas canvas, int data){
  
}
@Override
  public IQSCtrl findChildByName(String name) {
    // host must be set before a non-null name is passed, because the lookup goes through its
    // registry. The control can only match itself, never a child.
    if (name == null) return null;
    // nameId is the registry id of the tag, set via setY.
    String tagString = this.host.getComponentRegistry().getKeyValueStore().getStringAt(this.nameId);
    if (name != null && tagString != null) {
      if (name.equals(tagString)) {
        return this;
      }
    }
    return null;
  }

  public void setY(int y) {
    this.nameId = y;
  }
@Override
public int getStateFlags() {
    return state;
}
@Override
public List<IQSCtrl> getChildren() {
	return null;
}
@Override
public int getStateValue(int ctrlState) {
  return 0;
}
@Override
  public void releaseLayout() {
  }
@Override
  public void layoutAll(HashMap<IQSCtrl,FloatRect> map) {
	  // Keeps the caller's map reference, so later changes to that map are seen here.
	  this.childMap = map;
  }
@Override
  public int handleEvent(int event, int data, int extra, Object param){
    return 0;
  }
@Override
  public int handleCallback(int pos, Object value, Object extra) {
    return 0;
  }

  /**
   * Each argument fills two fields: minX and maxY take the second argument, and minY and maxX take
   * the first. Example: setRange(3, 8) leaves minX 8, maxY 8, minY 3 and maxX 3. getItemCount and
   * getRowCount then return 8, while getHeight and getLayer return 3.
   */
  public void setRange(int minX, int maxX) {
    this.minX = maxX;
    this.minY = minX;
    this.maxY = maxX;
    this.maxX = minX;
  }

  @Override
  public int getItemCount(){
	// Truncates the double. With minX unset it returns (int) scaleY, so 2.9 gives 2.
	if (this.minX != -1)
		return (int)this.minX;
	return (int)this.scaleY;
  }

  @Override
  public int getHeight(){
	if (this.minY != -1)
		return (int)this.minY;
	return (int)this.scaleX;
  }

  @Override
  public int getRowCount(){
	if (this.maxY != -1)
		return (int)this.maxY;
	return (int)this.scaleY;
  }

  @Override
  public int getLayer(){
	if (this.maxX != -1)
		return (int)this.maxX;
	return (int)this.scaleX;
  }

  @Override
  public void setSelected(boolean selected){
	  this.hidden = selected;
  }

  @Override
  public boolean isMovable(){
	  return this.hidden;
  }

  @Override
  public boolean isFlagSet(int flag){
    return false;
  }
@Override
public boolean isFocused() {
	return false;
}
@Override
public IQSCtrl getParent() {
	return parent;
}
@Override
public void setEnabled(boolean enabled) {
	
}
public String getTag() {
	return tag;
}
public void setTag(String tag) {
	this.tag = tag;
}
@Override
public void reset() {
	
}

public boolean canContain(IQSCtrl child){
	return true;
}
@Override
public void draw(IQSCanvas canvas) {
}
@Override
public void layout() {
}
@Override
public void setIndex(int alpha) {
	  this.alpha=alpha;
  }
@Override
public int getColumnCount() {
	return 0;
}
@Override
public boolean hitTest(FloatRect rect) {
	return false;
}
@Override
public int getPageCount() {
	return 0;
}
	
/**
 * One grid item as the candidate, symbol and number panels fill it (event 1020) and the grids bind
 * it to a button: textId is the store id of the shown text, extraTextId of the tip text, auxId of
 * the source text, imageId the candidate type, iconId the label, tip a small corner text, and the
 * cells the key codes.
 */
public static class Cell {
		public int type;
	    public int value;
}

  public static class Table {
	public int textId = -1;
	public int extraTextId = -1;
	public int auxId = -1;
	public int iconId = -1;
	public int imageId = -1;
	public int highlight;
	public String tip;
	public int cellCount;
	public Cell[] cells;
  }
  
  /**
   * Adds four edge coordinates, all starting at 0, to the Table fields, whose ids start at -1.
   */
  public static class Region2 extends Table {
    public int left;
    public int top;
    public int right;
    public int bottom;
    
public Region2(){
      left = 0;
      top = 0;
      right = 0;
      bottom = 0;
    }
  }

}
