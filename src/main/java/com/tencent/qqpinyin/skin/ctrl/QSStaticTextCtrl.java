/*
 * Static text control that is positioned from a Marker and draws up to two images and a line of
 * text through the skin's registries. load sets the name id, rect and name. layout then derives
 * drawRect by offsetting rect by the parent's content origin. drawItem uses the name to find a
 * TouchRegionCtrl: its level and image id choose the images, and its layer and index choose the
 * font. Calls need that order, because layout reads rect and the draw steps read drawRect,
 * originalRect and the canvas that drawItem stores.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.Marker;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;

import java.util.HashMap;
import java.util.List;

public class QSStaticTextCtrl implements IQSCtrl {

    protected int ctrlType = QSCtrlType.QS_CTRL_STATIC_TEXT.value;
    protected String text;
    protected QSTextAlign align;
    protected int fontSize;
    protected FloatRect originalRect;
    int index;
    protected FloatRect rect;
    protected FloatRect drawRect;
    protected IQSCtrl parent;
    protected SkinComponents host;
    protected ControlCallback data;

    protected int nameId;
    protected IQSCanvas canvas;
    protected int flags;
    protected String displayText;

    public QSStaticTextCtrl(IQSCtrl parent, SkinComponents host) {
        // The control starts shown and enabled, and load later resets flags to show only. host
        // must be non-null, because the default handler is read from it.
        this.flags = ShowCtrl.QS_PROP_SHOW.value | ShowCtrl.QS_PROP_ENABLE.value;
        this.parent = parent;
        this.host = host;
        this.data = host.getMessageHandler();
        fontSize = -1;
        align = QSTextAlign.EQSAlign_Center;
    }

    @Override
    public int getIndex() {
        return this.ctrlType;
    }

    public enum QSTextAlign {
        EQSAlign_Left(0), EQSAlign_Right(1), EQSAlign_Center(2);

        public final int value;

        private QSTextAlign(int value) {
            this.value = value;
        }

    }

    @Override
    public void setHandler(ControlCallback data) {
        this.data = data;
    }

    @Override
    public void render(IQSCanvas canvas) {
        this.canvas = canvas;

    }

    @Override
    public void drawItem(Object dataItem, FloatRect rect, IQSCanvas canvas) {
        this.canvas = canvas;
        // The registry entry is keyed by the control's name. A missing entry or a count of 0 draws
        // nothing.
        Bitmask bitmaskItem = host.getComponentRegistry().getElementRegistry().lookup(this.getName());

        if (bitmaskItem != null) {
            if (bitmaskItem.count != 0) {
                // The second value of the first pair is the element id. That element must be a
                // TouchRegionCtrl, or the cast throws ClassCastException.
                TouchRegionCtrl imageObj = (TouchRegionCtrl) host.getComponentRegistry().getElementRegistry().get(bitmaskItem.pairs[0][1]);
                if (imageObj != null) {
                    int imgIndex = imageObj.getLevel();
                    int coordIndex = imageObj.getImageId();
                    // The first image is drawn into rect, the control's own bounds without the
                    // parent offset. The second image goes at drawRect, and the text is drawn over
                    // drawRect last.
                    isDrawable(imgIndex);
                    setXOffset(coordIndex);
                    drawText(imageObj);
                }

            }
        }

    }

    private boolean isDrawable(int imgIndex) {

        return this.drawWith(imgIndex, this.rect);
    }

    private boolean setXOffset(int level) {

        // Draws at drawRect's origin, which already includes the control's own origin. With rect
        // at (10,20) and parent content at (5,5), drawRect is (15,25) and the image lands there.
        // The size comes from originalRect, so setPosition scaling does not affect it.
        return this.drawWith(level, new FloatRect(drawRect.x, drawRect.y, originalRect.width, originalRect.height));
    }

    private boolean drawWith(int imgIndex, FloatRect drawRect) {
        // Returns false without drawing when no canvas has been stored yet or when the item list
        // has no element at imgIndex.
        if (this.canvas == null) {
            return false;
        }
        DrawElement image = host.getComponentRegistry().getItemList().getItem(imgIndex);
        if (image == null) {
            return false;
        }
        boolean isOk = true;
        int flag = image.getWidth();
        // elements of type 6 draw from the auxiliary registry
        if (flag == 6) {
            isOk = image.draw(canvas, drawRect, host.getComponentRegistry().getImageManager());
        } else {
            isOk = image.draw(canvas, drawRect, host.getComponentRegistry().getItemList());
        }
        return isOk;
    }

    private boolean drawText(LayoutItem imageObj) {
        boolean isOk = true;
        TouchRegionCtrl obj = (TouchRegionCtrl) imageObj;
        if (obj == null) {
            return false;
        }
        // Nothing is drawn for null or empty displayText.
        if (TextUtils.isEmpty(this.displayText)) {
            return false;
        }

        // The region's layer picks the text style and its index gives the font size. Without a
        // style only the size changes, and the canvas keeps its current font.
        TextStyle textStyle = host.getComponentRegistry().getFontManager().getStyle(obj.getLayer());
        if (textStyle != null) {
            Typeface typeface = host.getComponentRegistry().getFontManager().loadTypeface(textStyle.getFontName());

            canvas.setFont(textStyle, typeface);
            canvas.setFontSize(obj.getIndex());

        } else {
            canvas.setFontSize(obj.getIndex());

        }

        canvas.drawText(displayText, this.drawRect);

        return isOk;

    }

    @Override
    public FloatRect getBounds() {
        return rect;
    }

    @Override
    public FloatRect getContentRect() {
        return this.drawRect;
    }

    @Override
    public void layout() {
        // rect must already be set by load. The first call copies rect into a new object, and
        // later calls reuse drawRect through FloatRect.copy. Because drawRect is rebuilt from rect
        // each time, repeated layouts never add the parent offset twice. Example: rect x 4 with
        // parent content x 100 gives drawRect x 104 however often layout runs.
        if (drawRect == null) {
            drawRect = new FloatRect(rect);
        }
        else {
            FloatRect.copy(drawRect, rect);
        }
        if (parent != null) {
            drawRect.x += parent.getContentRect().x;
            drawRect.y += parent.getContentRect().y;
        }
    }

    @Override
    public void setShown(boolean isShown) {
        if (isShown) {
            flags |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        } else {
            flags &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        }

    }

    @Override
    public boolean isShown() {
        return (flags & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != 0;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            flags |= IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value;
        } else {
            flags &= ~IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value;
        }

    }

    @Override
    public boolean hitTest(FloatRect rect) {
        // A null rect outlines the whole drawRect; otherwise rect is read as an offset from
        // drawRect's origin. Example: (2, 3, 10, 10) over drawRect at (15, 25) strokes (17, 28,
        // 10, 10). The result is true even when no canvas is stored and nothing is drawn.
        if (canvas != null) {
            if (rect == null) {
                canvas.strokeRect(this.drawRect);
            } else {
                FloatRect r = new FloatRect(rect.x + drawRect.x, rect.y + drawRect.y, rect.width, rect.height);

                canvas.strokeRect(r);
            }
        }

        return true;
    }

    public void load(Marker marker) {

        // The tag becomes an integer id in the key-value store. findChildByName later compares
        // against the string stored at that id, and getColumnCount returns the id.
        this.nameId = host.getComponentRegistry().getKeyValueStore().getInt(marker.getTag());
        rect = marker.getIcon();
        // originalRect and rect refer to the same object, so a change made through either one is
        // visible in the other.
        originalRect = rect;
        // Overwrites the constructor's flags, which clears the enabled bit.
        flags = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        this.setName(marker.getDescription());
    }

    @Override
    public IQSCanvas getCanvas() {
        return canvas;
    }

    @Override
    public void setPosition(float cx, float cy) {
        // Scales drawRect in place, so repeated calls compound until layout rebuilds it from rect.
        // Example: drawRect (15, 25, 40, 10) with cx 2 and cy 1 becomes (30, 25, 80, 10).
        if (this.drawRect == null || this.drawRect == null) {
            return;
        }
        this.drawRect.width *= cx;
        this.drawRect.height *= cy;

        this.drawRect.x *= cx;
        this.drawRect.y *= cy;
    }

    @Override
    public IQSCtrl findChildByName(String name) {
        // Matches only this control, by comparing name with the string stored at nameId. A null
        // name, or an id with no string, returns null.
        if (name == null) {
            return null;
        }
        String tagString = host.getComponentRegistry().getKeyValueStore().getStringAt(this.nameId);
        if (name != null && tagString != null) {
            if (name.equals(tagString)) {
                return this;
            }
        }
        return null;
    }

    @Override
    public int getColumnCount() {
        return this.nameId;
    }

    @Override
    public void setName(String name) {
        this.text = name;

    }

    @Override
    public void setIndex(int index) {
        // Stored in its own field; getIndex still returns ctrlType.
        this.index=index;
        
    }

    @Override
    public String getName() {
        return this.text;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void releaseLayout() {

    }

    @Override
    public int getStateFlags() {
        return 0;
    }

    @Override
    public int getPageCount() {
        return 0;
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
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean isFlagSet(int flag) {
        return false;
    }

    @Override
    public void layoutAll(HashMap<IQSCtrl, FloatRect> map) {

    }

    @Override
    public void draw(IQSCanvas canvas) {

    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public int handleEvent(int event, int data, int extra, Object param) {
        // The switch has only a default branch, so every event returns 0.
        switch (data) {

            default:
                break;
        }
        return 0;
    }

    @Override
    public IQSCtrl getParent() {
        // The parent given to the constructor is read only by layout, and this accessor returns
        // null.
        return null;
    }

    @Override
    public IQSCtrl findChild(String tag, int state) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int handleCallback(int pos, Object value, Object extra) {
        return 0;
    }

}
