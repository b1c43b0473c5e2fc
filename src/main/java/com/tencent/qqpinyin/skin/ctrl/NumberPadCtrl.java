/*
 * Builds a single row of ten digit buttons inside a DualGridCtrl and commits a button's text when
 * it is pressed. The constructor sets up empty geometry and makes the control its own data target.
 * reflowRows reads viewWidth and viewHeight, so both must be set first, or the cells are sized
 * from zero; it then sizes the cells and appends one button per label through addKeyItem and
 * appendItem. Buttons are created lazily and kept, so createdCount can exceed itemCount and later
 * appends reuse them.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class NumberPadCtrl extends DualGridCtrl {
    private float viewWidth = 0.0F;
    private float viewHeight = 0.0F;
    /**
     * Labels in display order; their count, 10, drives the cell width arithmetic in reflowRows.
     */
    private final String[] keyLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    private final int spacing2 = 2;
    protected KeyValueStore imContext = null;

    public NumberPadCtrl(IQSCtrl paramQSCtrl, SkinComponents paramSkinComponents) {
        super(paramQSCtrl, paramSkinComponents);
        this.imContext = this.host.getComponentRegistry().getKeyValueStore();
        initControls();
    }

    private void initControls() {
        this.layoutMode = 4;
        this.normalRect = new FloatRect();
        this.drawRect = new FloatRect();
        this.cellSize = new CellSize();
        this.spacing = new CellSize();
        this.padBox = new FloatRect();
        this.margin = new CellSize();
        this.border = new FloatRect();
        this.sizeRect = new CellSize();
        shouldSkipDraw();
        // Gap of 2 between buttons horizontally and none vertically; reflowRows subtracts nine
        // such gaps from the row.
        this.spacing.width = 2;
        this.spacing.height = 0;
        this.data = this;
    }

    /**
     * Copies only position and size into normalRect; drawRect and the other boxes are left as they
     * are.
     */
    public void copyStyleFrom(FloatRect paramFloatRect) {
        this.normalRect.x = paramFloatRect.x;
        this.normalRect.y = paramFloatRect.y;
        this.normalRect.width = paramFloatRect.width;
        this.normalRect.height = paramFloatRect.height;
    }

    public void setViewWidth(float paramFloat) {
        this.viewWidth = paramFloat;
    }

    public void setViewHeight(float paramFloat) {
        this.viewHeight = paramFloat;
    }

    public boolean appendItem(boolean paramBoolean, Object paramObject) {
        IQSCtrl localObject2;
        // A new DualButtonCtrl is made only when every created button is in use; otherwise the
        // next unused one is reused.
        if (this.createdCount <= this.itemCount) {
            DualButtonCtrl localObject1 = new DualButtonCtrl(this, this.host);
            localObject1.setRange(0, 0);
            this.items.add(localObject1);
            localObject2 = this.items.get(this.itemCount);
            canContain(localObject2);
            this.createdCount += 1;
        } else {
            localObject2 = this.items.get(this.itemCount);
        }
        localObject2.setName(this.styleKey);
        localObject2.setHandler(this);
        bindItem(paramObject);
        // itemCount advances only if placeItem accepts the cell. A rejected button stays unshown and
        // is reused on the next call.
        if (placeItem(resolveCell(paramObject), true, false)) {
            localObject2.setShown(true);
            this.itemCount += 1;
            return true;
        }
        return false;
    }

    @Override
    public int handleCallback(int paramCallbackId, Object paramObject1, Object paramObject2) {
        switch (paramCallbackId) {
            case 1002:
                if (paramObject1 instanceof DualButtonCtrl) {
                    // The button's state value 1 indexes the string that is committed.
                    paramCallbackId = ((DualButtonCtrl) paramObject1).getStateValue(1);
                    String str = this.imContext.getStringAt(paramCallbackId);
                    this.host.getInputController().commitString(str);
                    break;
                }
                break;
            case 1000:
                this.host.getInputClient().playKeyFeedback(false, null, 5);
                break;
        }

        // Every callback, handled or not, answers 0.
        return 0;
    }

    private boolean addKeyItem(String paramString) {
        AbstractCtrl.Region2 localObject = new AbstractCtrl.Region2();
        // The label text is looked up as an int key, which serves both as the text id and as the
        // value of the single type-3 cell.
        int value = this.imContext.getInt(paramString);
        localObject.textId = value;
        localObject.iconId = -1;
        localObject.cellCount = 1;
        localObject.cells = new AbstractCtrl.Cell[localObject.cellCount];
        localObject.cells[0] = new AbstractCtrl.Cell();
        localObject.cells[0].type = 3;
        localObject.cells[0].value = value;
        return appendItem(false, localObject);
    }

    public void reflowRows() {
        // viewHeight gives the row length and viewWidth the cell height. For example, viewHeight
        // 320 leaves 320 - 9*2 = 302 after the gaps, cells 30 wide, inset (302 - 300) / 2 = 1, and
        // a final maxWidth of 318.
        this.maxWidth = ((int) (this.viewHeight - (this.keyLabels.length - 1) * this.spacing.width));
        this.cellSize.width = (this.maxWidth / this.keyLabels.length);
        // Adding 0.5 before the int cast rounds a non-negative width to the nearest integer, then
        // 2 is taken off.
        this.cellSize.height = ((int) (0.5F + this.viewWidth)) - 2;
        this.inset.width = ((this.maxWidth - this.cellSize.width * this.keyLabels.length) / 2);
        this.inset.height = 1;
        this.maxWidth = ((int) (this.viewHeight - 2 * this.inset.width));
        updateOffsets();
        // Each call appends all ten labels again, since itemCount is not reset here.
        int len = this.keyLabels.length;
        for (int i = 0; i < len; i++) {
            addKeyItem(this.keyLabels[i]);
        }
    }
}
