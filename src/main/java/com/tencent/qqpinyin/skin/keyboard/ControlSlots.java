/*
 * Tracks up to ten concurrent pointers in fixed slots keyed by id. dispatchEvent claims the first
 * slot whose id is 0. The other dispatch methods find a slot by id through indexOfId, which
 * returns 10 for no match, and ignore unknown ids. When a pointer moves to a different control,
 * the old control gets handleEvent code 4 and the new one code 5. dispatchTouch notifies the old
 * control and frees the slot for reuse.
 */
package com.tencent.qqpinyin.skin.keyboard;

import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;

public class ControlSlots
implements EventDispatcher
{
  /**
   * Slots are created lazily by dispatchEvent; until then entries are null, and every lookup skips
   * nulls.
   */
  private Slot[] slots;
  
  public ControlSlots()
  {
    slots = new Slot[10];
  }
  
  @Override
  public boolean dispatchEvent(int pid, int xy, IQSCtrl dst, Object data)
  {
    Slot slot;
    // Null slots are created on the way, so scanning stops at the first free slot. If all ten
    // slots are busy, the event is dropped and true is still returned.
    for (int i = 0; i < 10; i++)
    {
    	if (slots[i] == null) {
    		slot = new Slot();
            slots[i] = slot;
    	}
        if (slots[i].id == 0)
        {
          slots[i].id = pid;
          slots[i].value = xy;
          slots[i].ctrl = dst;
          slots[i].data = data;
          break;
        }
    }
    return true;
  }
  
  @Override
  public boolean dispatchLongPress(int state, int value, IQSCtrl ctrl, Object event)
  {
	// The state argument is used as the pointer id to look up.
	int index = indexOfId(state);
    if (index >= 10) {
      return false;
    }
    // On a control change the previous control receives code 4 and the new one code 5, both with a
    // value of 0, before the slot takes the new control.
    if (slots[index].ctrl != ctrl)
    {
      if (slots[index].ctrl != null) {
    	 slots[index].ctrl.handleEvent(0, 4, 0, event);
      }
      if (ctrl != null) {
        ctrl.handleEvent(0, 5, 0, event);
      }
      slots[index].ctrl = ctrl;
    }
    slots[index].value = value;
    return true;
  }
  
  @Override
  public boolean dispatchRelease(int state, int value, IQSCtrl ctrl, Object event)
  {
	// The previous control gets code 5 with the value, but unlike dispatchLongPress the slot keeps
	// its old control.
	int index = indexOfId(state);
    if (index >= 10) {
      return false;
    } else if ((slots[index].ctrl != ctrl) && 
        (slots[index].ctrl != null)) {
      		slots[index].ctrl.handleEvent(0, 5, value, event);
    }
    slots[index].value = value;
    return true;
  }
  
  @Override
  public boolean dispatchTouch(int state, int value, IQSCtrl ctrl, Object event)
  {
	// The final step for a pointer: the slot is reset to id 0 so dispatchEvent can reuse it.
	int index = indexOfId(state);
    if (index >= 10) {
      return false;
    }
    if ((slots[index].ctrl != null) && 
      (slots[index].ctrl != ctrl)) {
    	slots[index].ctrl.handleEvent(0, 4, value, event);
    }
    slots[index].id = 0;
    slots[index].value = 0;
    slots[index].ctrl = null;
    slots[index].data = null;
    return true;
  }
  
  @Override
  public void clearListeners()
  {
    if (slots == null) {
      return;
    }
    for (int i = 0; i < slots.length; i++)
    {
      if ((slots[i] != null) && 
        (slots[i].ctrl != null))
      {
        slots[i].ctrl.isFlagSet(33554432);
        // Only slots holding a control are reset; a slot with an id but no control keeps its id.
        slots[i].id = 0;
        slots[i].value = 0;
        slots[i].ctrl = null;
        slots[i].data = null;
      }
    }
  }
  
  /**
   * Returns 10, one past the last slot, when no slot has this id. An id of 0 matches a free slot,
   * since free slots hold id 0.
   */
  protected int indexOfId(int index)
  {
    for (int i = 0; i < 10; i++) {
      if ((slots[i] != null) && 
        (index == slots[i].id)) {
        return i;
      }
    }
    return 10;
  }
  
  @Override
  public int getEventCount()
  {
    int counter = 0;
    for (int i = 0; i < 10; i++) {
      // Counts only slots whose id is at least 10; ids 1 to 9 are not counted.
      if ((slots[i] != null) && 
        (slots[i].id >= 10)) {
        counter++;
      }
    }
    return counter;
  }
  
  public void scanSlots()
  {
    for (Slot slot : slots) {}
  }
  
  @Override
  public Slot getEventHandler(int index)
  {
    // Same id search as indexOfId, but it returns the Slot itself, or null when the id is missing.
    for (int i = 0; i < 10; i++) {
      if ((slots[i] != null) && 
        (index == slots[i].id)) {
        return slots[i];
      }
    }
    return null;
  }
  
  @Override
  public boolean hasEvent(int row)
  {
    // Every slot is checked, since an active id may sit in any slot.
    for (int j = 0; j < slots.length; j++) {
      if (slots[j] != null)
      {
    	IQSCtrl ctrl = slots[j].ctrl;
        // Matches a slot whose control's getColumnCount equals the argument.
        if ((ctrl != null) && 
          (ctrl.getColumnCount() == row))
        {
          return true;
		}
      }
    }
    return false;
  }
  
  public class Slot
  {
    /**
     * 0 means the slot is free; any other value is the owning pointer id.
     */
    int id;
    int value;
    IQSCtrl ctrl;
    Object data;
    
    public Slot() {}
  }
}
