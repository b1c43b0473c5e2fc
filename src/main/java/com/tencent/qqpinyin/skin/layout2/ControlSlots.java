/*
 * Tracks up to ten held keys, each slot tying a key to a control, a value and data; key 0 marks a
 * free slot. dispatchCtrlEvent claims a slot, dispatchTargetEvent and dispatchCodeEvent notify the
 * bound control, and dispatchKeyEvent notifies and frees it. Slot objects are created lazily and
 * reused after clearing.
 */
package com.tencent.qqpinyin.skin.layout2;

import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;

public final class ControlSlots implements EventDispatcher {
	
	private Slot[] slots;
	
	public ControlSlots() {
		slots = new Slot[10];
	}

	/**
	 * Takes the first slot whose key is 0, creating it if absent. A key already held is not
	 * checked, so it can occupy two slots. Returns true even when all ten are taken and nothing is
	 * stored.
	 */
	@Override
	public final boolean dispatchCtrlEvent(int key, IQSCtrl ctrl, Object data) {
		for (int i = 0; i < 10; i++) {
			if (slots[i] == null) {
				slots[i] = new Slot();
			}
			if (slots[i].key == 0) {
				slots[i].key = key;
				slots[i].value = 0;
				slots[i].ctrl = ctrl;
				slots[i].data = data;
				break;
			} else {
					continue;
			}
		}
		return true;
	}

	/**
	 * Acts only on the slot with key 1. When the control changes, the old one gets handleEvent
	 * code 4 and the new one code 5 before the slot is rebound, and the stored value is reset to
	 * 0.
	 */
	@Override
	public final boolean dispatchTargetEvent(IQSCtrl ctrl, Object data) {
		int slotIndex = findSlot(1);
		boolean isHandled = false;
		if (slotIndex < 10) {
			Slot slot = slots[slotIndex];
			if (slots[slotIndex].ctrl != ctrl) {
				if (slots[slotIndex].ctrl != null) {
					slots[slotIndex].ctrl.handleEvent(0, 4, 0, data);
				}
				if (ctrl != null) {
					ctrl.handleEvent(0, 5, 0, data);
				}
				slot.ctrl = ctrl;
			}
			slot.value = 0;
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	public final boolean dispatchCodeEvent(int key, int value, Object data) {
		int slotIndex = findSlot(key);
		boolean isHandled = false;
		if (slotIndex < 10) {

			if (slots[slotIndex].ctrl != null) {
				IQSCtrl tmp = slots[slotIndex].ctrl;
				if (slots[slotIndex].ctrl != null) {
					tmp = slots[slotIndex].ctrl;
				}
				tmp.handleEvent(0, 5, value, data);
			}
			Slot avatar = slots[slotIndex];
			avatar.value = value;
			isHandled = true;
		}
		return isHandled;
	}

	/**
	 * The bound control gets code 4 unless it is the passed control; the slot is then emptied so
	 * its key is free.
	 */
	@Override
	public final boolean dispatchKeyEvent(int key, int action, IQSCtrl ctrl, Object data) {
		int slotIndex = findSlot(key);
		boolean isHandled = false;
		if (slotIndex < 10) {
			if (slots[slotIndex].ctrl != null && slots[slotIndex].ctrl != ctrl) {
				slots[slotIndex].ctrl.handleEvent(0, 4, action, data);
			}
			Slot avatar = slots[slotIndex];
			avatar.key = 0;
			avatar.value = 0;
			avatar.ctrl = null;
			avatar.data = null;
			isHandled = true;
		}
		return isHandled;
	}

	/**
	 * Only slots holding a control are cleared; a slot with a key but no control keeps its key.
	 */
	@Override
	public final void resetMode() {
		for (int i = 0; i < this.slots.length; i++) {
			if (slots[i] != null && slots[i].ctrl != null) {
				slots[i].ctrl.isFlagSet(33554432);
				slots[i].key = 0;
				slots[i].value = 0;
				slots[i].ctrl = null;
				slots[i].data = null;
			}
		}
	}

	/**
	 * Returns the first matching index, or slots.length (10) when nothing matches, which callers
	 * test with < 10.
	 */
	private int findSlot(int key) {
		int index = 0;
		for (index = 0; index < slots.length; index++) {
			if (slots[index] != null && key == slots[index].key) {
				return index;
			}
		}
		return slots.length;
	}

	@Override
	public final int getMode() {
		int count = 0;
		for (int i = 0; i < this.slots.length; i++) {
			if (slots[i] != null && slots[i].key >= 10) {
				count++;
			}
		}
		return count;
	}

	public final void reset() {
		this.slots = null;
	}

	@Override
	public final Slot getHandler(int key) {
		Slot handler = null;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && key == slots[i].key) {
				handler = slots[i];
				break;
			} 
		}
		return handler;
	}

	
	public final class Slot {

		/**
		 * 类型
		 */
		int key;
		/**
		 * 对应的键值
		 */
		int value;
		Object data;

		IQSCtrl ctrl;
	
	}

	/**
	 * True if any slot's control reports getHeight() equal to mode, checked only when getMode()
	 * counts at least one slot with key 10 or more.
	 */
	@Override
	public final boolean isModeActive(int mode) {
		int slotCount = getMode();
		// The whole array is checked, as long as getMode() finds at least one slot.
		for (int i = 0; slotCount > 0 && i < this.slots.length; i++) {
			if (slots[i] != null) {
				IQSCtrl ctrl = slots[i].ctrl;
				if (ctrl != null && ctrl.getHeight() == mode) {
					return true;
				}
			}

		}
		return false;
	}

}
