/*
 * A toolbar panel keeps its own growable list of item copies and shows a window of them in a child
 * grid panel. Items arrive through dispatchEvent message 1035. handleCtrlMessage fills the grid
 * from cursor onward, one 1020 event per item, until the grid returns 0, and records the last
 * shown index in lastIndex. Key messages shift that window back or forward, or step to the next
 * item and send its key id through messageHandler. attach must run before any grid message,
 * because it is what sets grid.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.input.KeyTable;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayerOverlay;

public final class ToolbarCtrl extends PanelCtrl
{
	protected GridPanel grid;
	
	protected int itemCount;
    
	protected int cursor;

	protected int offset = 0;
	
    protected int capacity = 10;

    /**
     * Index of the last item shown in the grid; -1 means nothing has been shown, so the first step
     * with key 55 starts at item 0.
     */
    protected int lastIndex = -1;
        
	protected QSAbstractCtrl.ItemGroup items[];
	
	public ToolbarCtrl(IQSCtrl parent, SkinHost root)
	{
		super(parent, root);

		items = new QSAbstractCtrl.ItemGroup[capacity];
		
		ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value;
	}	
	
    @Override
    public final void layoutInParent()
    {
        super.layoutInParent();    
    }
    
    public final GridPanel cancelTimer()
    {
        return grid;
    }
	
	@Override
	public final int dispatchEvent(int dstType, int msgId, int flag, Object param)
	{
		int ret = 1;
		switch(msgId)
		{
		case 1023:
			ret = grid.dispatchEvent(0, 1023, 0, 0);
			break;
			
		case 1035:
			// 添加一项，容量不足时先扩容
			if (capacity <= itemCount)
			{
				// Grows by 4 rather than doubling: with 10 items, the 11th add makes capacity 14
				// and copies the 10 existing entries.
				capacity += 4;
				QSAbstractCtrl.ItemGroup tarr[] = new QSAbstractCtrl.ItemGroup[capacity];
				for(int i = 0; i < items.length; i++)
					tarr[i] = items[i];
				
				items = (QSAbstractCtrl.ItemGroup[]) tarr;
			}
			
			// A new ItemGroup takes keyId, data and command from param, so later reassigning those
			// fields on param does not change the stored entry.
			QSAbstractCtrl.ItemGroup ig = new QSAbstractCtrl.ItemGroup();
			QSAbstractCtrl.ItemGroup src = (QSAbstractCtrl.ItemGroup) param;
			ig.keyId = src.keyId;
			ig.data = src.data;
			ig.command = src.command;
			items[itemCount] = ig;				
			itemCount++;
			break;
			
		default:
			ret = super.dispatchEvent(dstType, msgId, flag, param);
			break;							
		}
		return ret;
	}
	
	
	@Override
	public final int handleCtrlMessage(int msgId, Object arg0, Object arg1)
	{
		int ret = 1;
		switch(msgId)
		{
		case 1025:
			if (null != arg0 && arg0 instanceof String)
			{
				// 查找名称对应的项序号
				String kname = (String) arg0;
				// e ends as the index of the first item whose key name equals the string, or
				// itemCount when none does; it is the value passed on to the grid.
				int e = 0;
				for(int i = 0; i < itemCount; i++)
				{					
				    String name = skinContext.getSkinData().getKeyNames().getName(items[i].keyId);
					if (kname.equals(name))
					{
						break;
					}
					e++;
				}
				
				int max = cursor;
				boolean next = true;
				// Refills the grid from cursor; the first item the grid returns 0 for is not
				// shown, so lastIndex becomes the index before it. If every item fits, lastIndex
				// keeps its previous value.
				while(max != itemCount && next)
				{
					if (0 == grid.dispatchEvent(0, 1020, 1, items[max]))
					{
						next = false;
						lastIndex = max - 1;
					}
					max++;
				}
				
				return grid.handleCtrlMessage(1025, null, e);
				
			} else
			{
				return grid.handleCtrlMessage(1025, arg0, 0);
			}
			
		case 1002:
			int keymask = ((IQSCtrl) arg0).getStateValue(1);
		    
			// 根据控件上设置的属性找到键盘值
			String kname = skinContext.getSkinData().getKeyNames().getName(keymask);
		    KeyTable.Match p = skinContext.getKeyTable().match(kname);
			
			int kval = p.value;
			int type = p.kind;
			
			// Only the plain key (alt 0) of kind 1 is handled here; an IntPoint argument counts as
			// alt 0.
			int alt = arg1 instanceof IntPoint ? 0 : ((Integer) arg1).intValue();
		
			if (0 != alt || 1 != type)
			{
				return super.handleCtrlMessage(msgId, arg0, arg1);
			}
			
			// 前后移动选中项
			if (34 == kval || 33 == kval)
			{
				// 判断是否为边界项
                if (34 == kval && lastIndex >= itemCount - 1)
                    break;
                else if (33 == kval && cursor == 0)
                    break;
			    
					// Boundary presses leave through the breaks above and return 1 without
					// reaching super; other moves clear the grid with 1028, refill it and finish
					// with 1022.
					grid.dispatchEvent(0, 1028, 0, null);
					if (34 == kval)
					{
						int start;
						// Cursor advances one item per pass until a refill reaches past the old
						// lastIndex. Because start is incremented after the refused item,
						// lastIndex here ends on the refused index, or on itemCount - 1 when all
						// items fit.
						do {
							start = ++cursor;
							boolean next = true;
							while(start < itemCount && next)
							{
								if (0 == grid.dispatchEvent(0, 1020, 1, items[start]))
								{
									next = false;
								}
								start++;
							}
						} while (start <= lastIndex);
						lastIndex = start - 1;
					} else 
					{
						// Moves back a single item and refills from there.
						int start = --cursor;
						boolean next = true;
						while(start < itemCount && next)
						{
							if (0 == grid.dispatchEvent(0, 1020, 1, items[start]))
							{
								next = false;
							}
							start++;	
						}
						lastIndex = start - 1;
					}
					
					grid.dispatchEvent(0, 1022, 0, null);
			} else if (55 == kval)
			{
				// 切换到下一项并发送其键值
				grid.dispatchEvent(0, 1021, 0, null);
				
				// Steps to the item after the last shown one and wraps to 0 at the end; for
				// example, with 5 items and lastIndex 4, cursor becomes 0.
				cursor = ++lastIndex;
				if (cursor == itemCount)
					cursor = 0;
				
				boolean next = true;
				int start = cursor;
				// The fill wraps around the list and ends only when the grid returns 0 for some
				// item.
				do {						
					if (start == itemCount)
						start = 0;
					if (0 == grid.dispatchEvent(0, 1020, 1, items[start]))
					{
						next = false;
						lastIndex = start - 1;
					}
					start++;	
				} while(next);
				
				grid.dispatchEvent(0, 1022, 0, null);
				
				// Sends the key id of the newly selected item; the message still goes on to super
				// below.
				messageHandler.sendMessage(5001, items[cursor].keyId, 0);
			}
			ret = super.handleCtrlMessage(msgId, arg0, arg1);
			break;
			
		case 1037:
			// 复位初始所有信息
			grid.dispatchEvent(0, 1021, 0, null);
			// Only the counters reset; the items array keeps its size, and later 1035 adds
			// overwrite the old slots.
			cursor = 0;
			lastIndex = -1;
			itemCount = 0;
			break;
			
		case 1041:
		case 1042:
		case 1043:
		case 1044:
		// Messages 1041 to 1045 are absorbed here and return 1.
		case 1045:
			// 这里不能往下传递
			break;
			
		default:
			ret = super.handleCtrlMessage(msgId, arg0, arg1);	
			
			break;
		}
		
		return ret;
	}
	
	
	public final void attach(SkinLayerOverlay sk)
	{
		super.attach(sk);
		int count = getCtrlCount();
		
		ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value;
		
		// Every non-null child gets this toolbar as its handler; if several children are grids,
		// the last one becomes grid.
		for(int i = 0; i < count; i++)
		{
			IQSCtrl ctl = getCtrl(i);			
			if (null != ctl)
			{
				if (ctl.getType() == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value)
				{
					grid = (GridPanel) ctl;
				}
				ctl.setHandler(this);
			}
		}
	}
}
