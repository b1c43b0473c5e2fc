/*
 * Builds, caches and scales keyboard panels from a SkinRepository, and keeps the soft keyboard
 * type list and hardware switch flags read from SettingsManager. reloadSettings reads the arrays
 * that init fills, so init must run first. getSlotAt needs setRepository first, for the factory
 * and the panel cache. reloadSettings builds nine type entries and picks the primary and secondary
 * indices read by getFirstSlot and getLastSlot. release frees the cached panels and drops the
 * arrays.
 */
package com.tencent.qqpinyin.skin.layout2;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.BytePair;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinRepository;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.util.FlagBits;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

// @formatter:off
public final class SoftKeyboardManager implements InputSink {

	/**
	 * 硬键盘开关状态列表
	 */
	private boolean[] activeFlags;

	private HashMap<String, AbstractPanel> cache = new HashMap<String, AbstractPanel>();
	private byte[] buffer;
	/**
	 * Type ids, with typeModes, are paired by index with the nine entries built in reloadSettings.
	 */
	private int[] typeIds;
	/**
	 * 软键盘类型列表配置
	 */
	private List<KeyboardTypeItem> typeEntries = new ArrayList<KeyboardTypeItem>();

	/**
	 * 软件盘皮肤配置启用状态列表
	 */
	private boolean[] typeFlags;

	/**
	 * Five hardware keyboard type values, indexed like the flags in activeFlags.
	 */
	private int[] typeValues;
	private int[] typeModes;

	/**
	 * 第一个启用的软键盘索引
	 */
	private int primaryIndex = -1;

	/**
	 * 第二个启用的软键盘索引
	 */
	private int secondaryIndex = -1;

	/**
	 * Scale given to each panel that getSlotAt builds; updated by setScale.
	 */
	private float scaleX = 1.0F;

	/**
	 * 生产出来的皮肤列表
	 */
	private List<AbstractPanel> items;

	AbstractPanel currentSkin = null;

	private SkinRepository factory;
	private boolean enabled;
	private SkinHost skinContext;
	private int typeCount;

	private float scaleY = 1.0F;

	@Override
	public final SoftKeyboardManager.KeyboardTypeItem getFirstSlot() {
		// Falls back to the first enabled entry among indices 0 to 6 when no primary is set or it
		// is disabled; returns null if none is enabled.
		if(this.primaryIndex == -1 ? true : !((KeyboardTypeItem)this.typeEntries.get(this.primaryIndex)).enabled) {
			for(int i = 0; i < 7; ++i) {
				KeyboardTypeItem itemConfig = ((KeyboardTypeItem)this.typeEntries.get(i));
				if(itemConfig.enabled) {
					return itemConfig;
				}
			}
			return null;
		} else {
			return this.typeEntries.get(this.primaryIndex);
		}
	}

	@Override
	public final KeyboardTypeItem getLastSlot() {
		// Looks only at entries 7 and 8; if neither is enabled, entry 7 is returned anyway.
		if(this.secondaryIndex == -1 ? true : !((KeyboardTypeItem)this.typeEntries.get(this.secondaryIndex)).enabled) {
			for(int i = 7; i < 9; ++i) {
				KeyboardTypeItem item = this.typeEntries.get(i);
				if(item.enabled) {
					return item;
				}
			}
			if(this.typeEntries.size() > 7) {
				return (KeyboardTypeItem) this.typeEntries.get(7);
			}
			return null;
		} else {
			return this.typeEntries.get(this.secondaryIndex);
		}
	}

	public final boolean init(SkinHost informer) {
		this.skinContext = informer;
		typeIds = new int[] { 2, 2, 4, 31, 5, 30, 34, 14, 14};
		typeModes = new int[] { 1, 2, 2, 2, 1, 16, 16, 1, 2 };
		typeValues = new int[] { 2, 5, 4, 10, 31 };
		enabled = true;
		// The arrays are filled regardless; returns true only when the host and its main, side and
		// root controls are all present.
		return skinContext != null
				&&  skinContext.getCtrlManager().getMainCtrl() != null
				&& skinContext.getCtrlManager().getSideCtrl() != null
				&& skinContext.getCtrlManager().getRootCtrl()!=null;
	}

	@Override
	public final AbstractPanel getSlotAt(int id, int typeMode) {
		AbstractPanel item = null;
		if (ListUtils.isNotEmpty(items)) {
			for (Iterator<AbstractPanel> itemIterator = items.iterator(); itemIterator
					.hasNext();) {
				item = itemIterator.next();
				// A cached panel matches when its state equals id and its flags contain every bit
				// of typeMode, e.g. typeMode 3 needs bits 1 and 2.
				if (item != null && id == item.getState()
						&& (item.getFlags() & typeMode) == typeMode) {
					return item;
				}
			}
		}

		try {
			// On a miss the factory builds the panel, which is prepared, given the current scale
			// and cached so later calls reuse it; an I/O or parse failure returns null.
			item = factory.getLayout(id, typeMode);
			if (item != null) {
				item.prepare();
				item.setScale(this.scaleX, this.scaleY);
				items.add(item);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
		return item;
	}

	@Override
	public final int getSlotState(int state) {
		this.activeFlags = FlagBits.unpackSmallIntFlags(SettingsManager.getInstance()
				.getHardKeyboardSwitch());
		if (typeValues != null) {
			int enabledType = -1;
			for (int index = 0; index < activeFlags.length; index++) {
				if (activeFlags[index] && typeValues[index] == state) {
					enabledType = index;
					break;
				}
			}

			// If no enabled flag matches, the index of any matching value is used; if no value
			// matches at all, enabledType stays -1 and the scan below starts at index 0.
			if (enabledType == -1) {
				for (int i = 0; i < this.activeFlags.length; i++) {
					if (typeValues[i] == state) {
						enabledType = i;
						break;
					}
				}
			}

			skinContext.getRenderContext().getContext();
			SettingsManager.getLegacyInstance();
			// Scans forward from the index after enabledType, wrapping round, and returns the next
			// enabled type. With state 5 (index 1) and only flags 1 and 3 set, it checks index 2,
			// then 3, and returns 10. With no flag set it returns 0.
			for (int j = 0; j < this.activeFlags.length; j++) {
				int targetSlot = (j + enabledType + 1) % this.activeFlags.length;
				if (activeFlags[targetSlot]) {
					return typeValues[targetSlot];
				}
			}

		}

		return 0;
	}

	/**
	 * Makes the first entry with this id and mode the primary; if none matches, the earlier index
	 * is kept. resizeSlot does the same for the secondary.
	 */
	@Override
	public final void moveSlot(int typeId, int typeMode) {
		for (int i = 0; i < typeEntries.size(); i++) {
			KeyboardTypeItem item = typeEntries.get(i);
			if (item.typeId == typeId && item.typeMode == typeMode) {
				primaryIndex = i;
				break;
			}
		}
	}

	@Override
	public final void resizeSlot(int typeId, int typeMode) {
		for (int i = 0; i < typeEntries.size(); i++) {
			KeyboardTypeItem item = typeEntries.get(i);
			if (item.typeId == typeId && item.typeMode == typeMode) {
				secondaryIndex = i;
				break;
			}
		}
	}

	@Override
	public final void addSlot(AbstractPanel panel) {
		currentSkin = panel;
	}

	@Override
	public final AbstractPanel getCurrentSlot() {
		return currentSkin;
	}

	/**
	 * 让管理器持有皮肤制造工厂的引用
	 */
	public final void setRepository(SkinRepository factory) {
		// Also starts a new, empty panel cache.
		this.factory = factory;
		this.typeCount = factory.getLayerCount();
		items = new ArrayList<AbstractPanel>();
	}

	public final void reloadSettings() {
		SettingsManager settings = SettingsManager.getInstance();
		// 软件盘皮肤配置
		int defSoftKeyboard = settings.getDefaultSoftKeyboard();
		// Each bit of the setting enables one of the nine entries, e.g. 5 enables entries 0 and 2.
		int[] boolMasks = { 1, 2, 4, 8, 16, 32, 64, 128, 256 };
		boolean[] softKeyboardFlags = new boolean[boolMasks.length];
		for (int i = 0; i < softKeyboardFlags.length; i++) {
			softKeyboardFlags[i] = (boolMasks[i] & defSoftKeyboard) != 0;
		}
		typeFlags = softKeyboardFlags;

		activeFlags = FlagBits.unpackSmallIntFlags(settings.getHardKeyboardSwitch());

		typeEntries.clear();

		// Labels come from a resource array indexed alongside typeIds and typeModes.
		String[] typeNames = skinContext.getRenderContext().getContext().getResources().getStringArray(R.array.soft_keyboard_type_array);
		for (int j = 0; j < this.typeFlags.length; j++) {
			KeyboardTypeItem entry = new KeyboardTypeItem();
			entry.label = typeNames[j];
			entry.typeId = typeIds[j];
			entry.typeMode = typeModes[j];
			entry.enabled = typeFlags[j];
			typeEntries.add(entry);
		}

		// Each stored pair gives the type id as its high part and the mode as its low part, for
		// the primary (1) and secondary (2) choice.
		BytePair pair = BytePair.ofType(settings, 1);
		moveSlot(pair.getHigh(), pair.getLow());

		pair = BytePair.ofType(settings, 2);
		resizeSlot(pair.getHigh(), pair.getLow());

		CandidateController.expendPhrasesJson = null;
		CandidateController.expendWordsJson = null;
		CandidateController.mixPinyinJson = null;
	}

	/**
	 * The scale is kept for panels built later, and cached panels whose flags share any bit with
	 * index are rescaled now.
	 */
	public final void setScale(int index, float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		if (null == items)
			return;

		for (Iterator<AbstractPanel> entryIterator = items.iterator(); entryIterator
				.hasNext();) {
			AbstractPanel item = entryIterator.next();
			if (item != null && (item.getFlags() & index) > 0) {
				item.setScale(this.scaleX, this.scaleY);
			}
		}
	}

	/**
	 * Drops only the first cached panel with this state, without calling its release.
	 */
	public final void removeSkin(int id) {
		AbstractPanel targetItem = null;
		for (Iterator<AbstractPanel> iterator = items.iterator(); iterator
				.hasNext();) {
			AbstractPanel item = iterator.next();
			if (item != null && item.getState() == id) {
				targetItem = item;
				break;
			}
		}

		if (targetItem != null) {
			items.remove(targetItem);
		}
	}

	public final void setEnabled() {
		this.enabled = false;
	}

	/**
	 * After this, init and setRepository must run again before the type arrays or panel cache are
	 * used.
	 */
	public final void release() {
		if (items != null) {
			for (Iterator<AbstractPanel> entryIterator = items.iterator(); entryIterator.hasNext();) {
				AbstractPanel item = entryIterator.next();
				if (item != null) {
					item.release();
				}
			}
		}
		typeFlags = null;
		activeFlags = null;
		typeIds = null;
		typeModes = null;
		typeValues = null;
		items = null;
		buffer = null;
	}

	/**
	 * Returns the type value of the first set switch flag, or typeValues[0] (2 after init) when
	 * none is set.
	 */
	public final int getEnabledTypeId() {
		activeFlags = FlagBits.unpackSmallIntFlags(SettingsManager.getInstance().getHardKeyboardSwitch());
		for (int i = 0; i < this.activeFlags.length; i++) {
			if (activeFlags[i]) {
				return this.typeValues[i];
			}
		}
		return this.typeValues[0];
	}

	public final boolean isTypeEnabled(int typeId) {
		activeFlags = FlagBits.unpackSmallIntFlags(SettingsManager.getInstance().getHardKeyboardSwitch());
		for (int i = 0; i < this.activeFlags.length; i++) {
			if (activeFlags[i] && typeValues[i] == typeId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One soft keyboard type entry; enabled comes from a bit of the default soft keyboard setting.
	 */
	public final class KeyboardTypeItem {
		public String label;
		public int typeId;
		public int typeMode;
		public boolean enabled;
	}

}
