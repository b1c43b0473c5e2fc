/*
 * Keeps a growing list of toolbar entries and shows a window of them in a child GridCtrl. The grid
 * is found in bindChildren, so bindChildren must run before any event or callback that reaches
 * gridCtrl. Entries arrive through event 1035; callbacks 1025 and 1002 refill the grid, and 1037
 * empties the list. The grid is filled by sending event 1020 per entry from curIndex on, and a 0
 * return marks where filling stops, so curIndex and lastIndex bound the entries shown. Paging by
 * key codes 34 and 33 and cycling by code 55 move that window, bracketed by grid event 1028 or
 * 1021 before and 1022 after.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.controller.KeyMapping;
import com.tencent.qqpinyin.skin.data.api.ControlGroup;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class CandidateToolbarCtrl extends PanelCtrl {
    protected GridCtrl gridCtrl;
    protected int itemCount;
    protected int curIndex;
    protected int pageStart;
    /**
     * Starting array size; addItem grows it in steps of 4. It is declared before items because
     * items is sized from it at construction.
     */
    protected int capacity = 10;
    /**
     * Index of the last entry the grid took; -1 means nothing has been shown, as after callback
     * 1037.
     */
    protected int lastIndex = -1;
    protected AbstractCtrl.Table[] items = new AbstractCtrl.Table[capacity];

    public CandidateToolbarCtrl(IQSCtrl ctrl, SkinComponents sc) {
        super(ctrl, sc);
        this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value;
    }

    @Override
    public void layout() {
        super.layout();
    }

    public GridCtrl getGridCtrl() {
        return this.gridCtrl;
    }

    @Override
    public int handleEvent(int paramInt1, int paramInt2, int paramInt3, Object paramObject) {

        switch (paramInt2) {
            case 1023:
                return gridCtrl.handleEvent(0, 1023, 0, 0);
            case 1035:
                // Event 1035 answers 1 once the entry is stored; its payload must be an
                // AbstractCtrl.Table or the cast in addItem throws ClassCastException.
                boolean bool = addItem(paramObject);
                return bool ? 1 : 0;
            default:
                break;
        }
        return super.handleEvent(paramInt1, paramInt2, paramInt3, paramObject);
    }

    @Override
    public int handleCallback(int paramInt, Object paramObject1, Object paramObject2) {
        boolean bool1 = true;
        Object localObject;
        int i;

        switch (paramInt) {

            case 1025: {
                // With a String argument, i becomes the position of the first entry whose text
                // equals it, or itemCount if none does, and the grid gets that position instead of
                // the string.
                if (paramObject1 != null && (paramObject1 instanceof String)) {
                    i = 0;
                    int k = 1;
                    for (int j = 0; j < this.itemCount; j++) {
                        localObject = this.host.getComponentRegistry().getKeyValueStore().getStringAt(items[j].textId);
                        if (((String) paramObject1).equals(localObject))
                            break;
                        i++;
                    }

                    // Refills the grid from curIndex and records the entry before the refused one
                    // as lastIndex; if the grid takes every remaining entry, lastIndex keeps its
                    // old value.
                    for (int j = this.curIndex; (j != this.itemCount) && (k != 0);
                         j++) {
                        if (this.gridCtrl.handleEvent(0, 1020, 1,
                                items[j]) == 0) {
                            this.lastIndex = (j - 1);
                            k = 0;
                        }
                    }

                    return gridCtrl.handleCallback(1025, null, i);
                }

                // Any other argument is handed to the grid unchanged, with position 0.
                return gridCtrl.handleCallback(1025, paramObject1, 0);
            }

            case 1002: {
                // The pressed control's state value 1 indexes a string in the key value store,
                // which findResource parses into a key code and type; only type 1 with selection 0
                // is acted on here.
                int idx = ((IQSCtrl) paramObject1).getStateValue(1);
                String keyString = this.host.getComponentRegistry().getKeyValueStore().getStringAt(idx);
                KeyMapping.ParseResult keyEntry = this.host.getSkinLayout().findResource(keyString);
                int j = keyEntry.code;
                i = keyEntry.type;

                int sel;
                // A PixelPoint argument counts as selection 0. Anything else is unboxed as an Integer.
                if (paramObject2 instanceof PixelPoint)
                    sel = 0;
                else {
                    sel = (Integer) paramObject2;
                }

                if ((sel == 0) && (1 == i)) {

                    if (34 == j || 33 == j) {

                        // Paging answers 1 and changes nothing when moving forward while the last
                        // entry is already shown, or backward from the first entry.
                        if (((34 == j) && (this.lastIndex >= this.itemCount - 1))
                                || ((33 == j) && (this.curIndex == 0))) {
                            return 1;
                        }

                        this.gridCtrl.handleEvent(0, 1028, 0, null);
                        if (34 == j) {
                            // Forward paging steps curIndex one at a time, refilling after each
                            // step, until the entry at which the grid returns 0 lies past the
                            // previous lastIndex.
                            do {
                                this.curIndex += 1;
                                bool1 = true;

                                for (i = this.curIndex; (i < this.itemCount)
                                        && (bool1); i++) {
                                    if (gridCtrl.handleEvent(0, 1020, 1,
                                            items[i]) == 0) {
                                        bool1 = false;
                                        break;
                                    }
                                }
                            } while (i <= this.lastIndex);
                            // lastIndex becomes the entry before the one at which the grid
                            // returned 0, or itemCount - 1 if it never did.
                            this.lastIndex = (i - 1);
                        } else {
                            // Backward paging moves the window start back by one entry only and
                            // refills from there.
                            this.curIndex -= 1;

                            for (i = this.curIndex; (i < this.itemCount)
                                    && (bool1); i++) {
                                if (gridCtrl.handleEvent(0, 1020, 1,
                                        items[i]) == 0) {
                                    bool1 = false;
                                    break;
                                }
                            }
                            this.lastIndex = (i - 1);
                        }
                        this.gridCtrl.handleEvent(0, 1022, 0, null);
                    } else if (55 == j && this.itemCount > 0) {
                        // Code 55 clears the grid and starts the new window just after the last
                        // shown entry; with 5 entries and lastIndex 4, curIndex becomes 5 and
                        // wraps to 0.
                        this.gridCtrl.handleEvent(0, 1021, 0, null);
                        this.curIndex = (++this.lastIndex);

                        if (this.curIndex == this.itemCount) {
                            this.curIndex = 0;
                        }

                        // Wraps around to the start until the grid reports a full page
                        i = this.curIndex;
                        do {
                            if (i == this.itemCount) {
                                i = 0;
                            }
                            if (this.gridCtrl.handleEvent(0, 1020, 1,
                                    this.items[i]) == 0) {
                                // If the grid returns 0 at index 0 after a wrap, lastIndex becomes
                                // -1.
                                this.lastIndex = (i - 1);
                                bool1 = false;
                            }
                            i++;
                        } while (bool1);

                        this.gridCtrl.handleEvent(0, 1022, 0, null);

                        // Callback 5001 tells the data target which entry's text now starts the
                        // window.
                        this.data.handleCallback(5001,
                                this.items[this.curIndex].textId, 0);

                    }

                }

                // Every 1002 callback, acted on or not, still reaches the superclass.
                return super.handleCallback(paramInt, paramObject1, paramObject2);
            }

            case 1037:

                // Resets the count and window but not items or capacity; later adds overwrite
                // slots from index 0.
                this.gridCtrl.handleEvent(0, 1021, 0, null);
                this.lastIndex = -1;
                this.curIndex = 0;
                this.itemCount = 0;

                return 1;

            // Callbacks 1041 to 1045 are answered with 1 and do nothing else.
            case 1041:
                return 1;
            case 1042:
                return 1;
            case 1043:
                return 1;
            case 1044:
                return 1;
            case 1045:
                return 1;

            case 1001:
            case 1000:

            default:
                return super.handleCallback(paramInt, paramObject1, paramObject2);
        }
    }

    /**
     * The argument must be an AbstractCtrl.Table. Its three fields are copied into a new table, so
     * later changes to the caller's object do not affect the list. This method always returns
     * true.
     */
    public boolean addItem(Object paramObject) {
        // Grows by 4 slots when full: with capacity 10 and ten entries, the eleventh add copies
        // them into a 14-slot array.
        if (capacity <= itemCount) {
            capacity += 4;
            AbstractCtrl.Table[] arrayOfTable = new AbstractCtrl.Table[capacity];

            for (int i = 0; i < items.length; i++) {
                arrayOfTable[i] = items[i];
            }
            items = arrayOfTable;
        }

        AbstractCtrl.Table table = new AbstractCtrl.Table();

        AbstractCtrl.Table tmpTable = (AbstractCtrl.Table) paramObject;

        table.textId = tmpTable.textId;
        table.iconId = tmpTable.iconId;
        table.extraTextId = tmpTable.extraTextId;

        items[itemCount] = table;

        ++itemCount;
        return true;
    }

    public void bindChildren(ControlGroup paramSchemeCtrl) {
        // Children are loaded from the scheme first, and ctrlType is set again after the load.
        super.load(paramSchemeCtrl);

        int i = getCtrlCount();
        this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value;

        for (int j = 0; j < i; j++) {
            IQSCtrl localIQSCtrl = getCtrl(j);
            if (localIQSCtrl == null)
                continue;

            // A child whose index equals the grid type value becomes gridCtrl, and if several
            // match the last one wins. Every non-null child sends its callbacks here.
            if (localIQSCtrl.getIndex() == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value) {
                this.gridCtrl = ((GridCtrl) localIQSCtrl);
            }
            localIQSCtrl.setHandler(this);
        }
    }
}
