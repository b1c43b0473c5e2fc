/*
 * Keeps the keyboard toolbar's chosen items in two long settings values and translates between
 * that packed form and ToolBarItem lists. Each slot is a 4-bit nibble in the low value plus the
 * same nibble in the high value, and their sum is an item code. Each save here puts the settings
 * entry, code 1, in slot 0, and the callers strip code 1 before saving. loadSelectedIds and
 * collectItems decode the values. The writers edit the decoded list and pass it to saveItems or
 * saveItemIds, which store it, reset the keyboard state and post a FlagEvent.
 */
package com.tencent.qqpinyin.toolbar.items;

import com.tencent.qqpinyin.event.FlagEvent;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.CollectionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ToolBarConfig {
    /**
     * Catalogue of the 23 choosable items. collectItems writes state and order into these shared
     * objects, so their values reflect the last call.
     */
    public static List<ToolBarItem> ALL_ITEMS = new ArrayList<>();
    /**
     * Indexed by ToolBarItem.id: entry 0 belongs to the settings item built in saveItems, and
     * entries 1 to 23 match the ALL_ITEMS ids.
     */
    static public final String[] ICON_FILE_NAMES = {
            "ic_settings_logo.png", "skin_switch_board_icon.png", "utility_board_icon.png",
            "quick_phrase_icon.png", "clip_board_icon.png", "translate_off_icon.png",
            "emoji_mode.png", "crazy_doutu_off_icon.png", "chat_bubble.png", "magic_voice_off_icon.png",
            "expression_board_icon.png", "switch_board_icon.png", "voice_board_icon.png",
            "phrase_board_icon.png", "tran2sim_sim_icon.png", "keyboard_hw_off_icon.png",
            "float_keyboard_off_icon.png", "keyboard_size_icon.png", "sound_board_icon.png",
            "cand_font_icon.png", "night_mode_off_icon.png", "word_dict_icon.png",
            "wangzhe_board_icon.png", "more_setting_board_icon.png"
    };


    static {
        // The arguments are id, title, default order, state and code. The code, not the id, is
        // what gets packed into the settings, and no item here uses code 1, which belongs to the
        // settings slot.
        ALL_ITEMS.add(new ToolBarItem(1, "皮肤", 1, 0, 6));
        ALL_ITEMS.add(new ToolBarItem(2, "输入编辑", 2, 0, 4));
        ALL_ITEMS.add(new ToolBarItem(3, "闪电萌语", 3, 0, 21));
        ALL_ITEMS.add(new ToolBarItem(4, "剪贴板", 4, 0, 16));
        ALL_ITEMS.add(new ToolBarItem(5, "快捷翻译", 5, 0, 20));
        ALL_ITEMS.add(new ToolBarItem(6, "神人趣聊", 6, 0, 27));
        ALL_ITEMS.add(new ToolBarItem(7, "神配图", 7, 0, 24));
        ALL_ITEMS.add(new ToolBarItem(8, "聊天气泡", 8, 0, 25));
        ALL_ITEMS.add(new ToolBarItem(9, "魔音", 9, 0, 28));
        ALL_ITEMS.add(new ToolBarItem(10, "表情", 10, 1, 13));
        ALL_ITEMS.add(new ToolBarItem(11, "键盘切换", 11, 0, 2));
        ALL_ITEMS.add(new ToolBarItem(12, "花式语音", 12, 0, 5));
        ALL_ITEMS.add(new ToolBarItem(13, "常用语", 13, 0, 3));
        ALL_ITEMS.add(new ToolBarItem(14, "简繁切换", 14, 0, 7));
        ALL_ITEMS.add(new ToolBarItem(15, "键盘手写", 15, 0, 15));
        ALL_ITEMS.add(new ToolBarItem(16, "浮动键盘", 16, 0, 10));
        ALL_ITEMS.add(new ToolBarItem(17, "键盘大小", 17, 0, 11));
        ALL_ITEMS.add(new ToolBarItem(18, "音效设置", 18, 0, 12));
        ALL_ITEMS.add(new ToolBarItem(19, "字体", 19, 0, 14));
        ALL_ITEMS.add(new ToolBarItem(20, "夜间模式", 20, 0, 18));
        ALL_ITEMS.add(new ToolBarItem(21, "词库", 21, 0, 8));
        ALL_ITEMS.add(new ToolBarItem(22, "王者键盘", 22, 0, 19));
        ALL_ITEMS.add(new ToolBarItem(23, "更多设置", 23, 0, 9));
    }

    public static List<ToolBarItem> getSelectedItems() {
        return collectItems(true);
    }

    public static List<ToolBarItem> getAvailableItems() {
        return collectItems(false);
    }

    /**
     * @param selectedOnly :  true=获取已选项，false=获取未选项
     * @return 列表
     */
    private static List<ToolBarItem> collectItems(boolean selectedOnly) {
        // The decoded ids include the settings code 1 at index 0, but no catalogue item has that
        // code, so it never appears in the result.
        final List<Integer> itemIds = loadSelectedIds();
        List<ToolBarItem> selectedItems = new ArrayList<>();
        // With nothing stored, both modes return an empty list and no item state is touched.
        if (CollectionUtils.isNotEmpty(itemIds)) {
            for (ToolBarItem item : ALL_ITEMS) {
                if (itemIds.contains(item.code)) {
                    item.state = 1;
                    if (selectedOnly) {
                        // order is the slot index, so selected items start at 1; for stored codes
                        // [1, 6, 13], code 6 gets order 1 and code 13 gets order 2.
                        item.order = itemIds.indexOf(item.code);
                        selectedItems.add(item);
                    }
                } else {
                    item.state = 0;
                    if (!selectedOnly) {
                        selectedItems.add(item);
                    }
                }
            }
        }

        // Selected items sort by slot order; unselected ones sort by catalogue id.
        Collections.sort(selectedItems, new Comparator<ToolBarItem>() {
            @Override
            public int compare(ToolBarItem o1, ToolBarItem o2) {
                if (selectedOnly) {
                    return o1.order - o2.order;
                }
                return o1.id - o2.id;
            }
        });
        return selectedItems;
    }

    public static boolean canSelectItem(int code) {
        List<Integer> itemIds = loadSelectedIds();
        if (CollectionUtils.isNotEmpty(itemIds)) {
            if (CollectionUtils.size(itemIds) >= 11) {
                return true;
            }
            return itemIds.contains(code);
        }
        return false;
    }

    /**
     * Returns false when nothing is stored; code 1 counts as selected after any save here, since
     * it sits in slot 0.
     */
    static public boolean isItemSelected(int code) {
        boolean isSelected = false;
        List<Integer> itemIds = loadSelectedIds();
        if (CollectionUtils.isNotEmpty(itemIds)) {
            isSelected = itemIds.contains(code);
        }
        return isSelected;
    }

    static public boolean toggleItem(int code) {
        boolean success = false;
        List<Integer> itemIds = loadSelectedIds();
        boolean contains = false;
        if (CollectionUtils.isNotEmpty(itemIds)) {
            contains = itemIds.contains(code);
        }

        // Removal deletes every copy of the code. Adding is refused once 11 ids are stored, the
        // settings entry included; the method then returns false and saves nothing.
        if (contains) {
            Iterator<Integer> it = itemIds.iterator();
            while (it.hasNext()) {
                if (code == it.next()) {
                    it.remove();
                }
            }
            success = true;
            // Code 1 is stripped because saveItemIds prepends it again; without this step, slot
            // 0's entry would be stored twice.
            itemIds.remove(Integer.valueOf(1));
            saveItemIds(itemIds, SettingsManager.getInstance().getLayoutVersion());
        } else {
            // itemIds comes from loadSelectedIds and is never null, so with an empty store the
            // code becomes the only entry.
            if (CollectionUtils.size(itemIds) < 11) {
                itemIds.add(code);
                success = true;
                itemIds.remove(Integer.valueOf(1));
                saveItemIds(itemIds, SettingsManager.getInstance().getLayoutVersion());
            }
        }
        return success;
    }

    /**
     * Adds the catalogue item with code 19 unless it is already selected or 10 or more items are;
     * with nothing selected, it becomes the only item.
     */
    static public void addFontItem() {
        List<ToolBarItem> itemList = collectItems(true);
        ToolBarItem fontItem = findItemById(19);
        int size = CollectionUtils.size(itemList);
        if (size == 0) {
            itemList.add(fontItem);
            saveItems(itemList, SettingsManager.getInstance().getLayoutVersion());
        } else if (size < 10) {
            if (itemList.indexOf(fontItem) == -1) {
                // findItemById(13) returns the code-13 item, and the insert position depends on
                // where it sits: [13, 6] becomes [13, 19, 6], while [6, 13] becomes [19, 6, 13].
                int indexExpression = itemList.indexOf(findItemById(13));
                if (indexExpression == 0) {//如果第一个为表情，则插到第2个位置
                    itemList.add(1, fontItem);
                } else {
                    itemList.add(0, fontItem);
                }
                saveItems(itemList, SettingsManager.getInstance().getLayoutVersion());
            }
        }
    }

    /**
     * Looks items up by code, not by id, and returns null when no catalogue item has that code.
     */
    private static ToolBarItem findItemById(int code) {
        if (CollectionUtils.isEmpty(ALL_ITEMS)) {
            return null;
        }
        for (ToolBarItem item : ALL_ITEMS) {
            if (item.code == code) {
                return item;
            }
        }
        return null;
    }

    static public void addAiPicItem() {
        addItemById(24);
    }

    static public void addMagicVoiceItem() {
        addItemById(28);

    }

    /**
     * The argument is matched against item codes. With 5 to 9 items selected, the new item goes to
     * index 4: [6, 4, 21, 16, 20] plus 24 gives [6, 4, 21, 16, 24, 20]. With 1 to 4 it is
     * appended, and at 10 or more, or when already present, nothing is saved.
     */
    static public void addItemById(int id) {
        List<ToolBarItem> itemList = collectItems(true);
        ToolBarItem targetItem = findItemById(id);
        int size = CollectionUtils.size(itemList);
        if (size == 0) {
            itemList.add(targetItem);
            saveItems(itemList, SettingsManager.getInstance().getLayoutVersion());
        } else if (size < 10) {
            if (itemList.indexOf(targetItem) == -1) {
                if (size >= 5) {
                    itemList.add(4, targetItem);
                } else {
                    itemList.add(targetItem);
                }
                saveItems(itemList, SettingsManager.getInstance().getLayoutVersion());
            }
        }
    }

    /**
     * Expects items without the settings entry, which is prepended here as code 1 in slot 0.
     */
    static public void saveItems(List<ToolBarItem> itemList, int layoutVersion) {
        int shift;
        long newSlot;
        long newShiftS;
        long slot = 0;
        long bitsLow = 0;
        long bitsHigh = 0;
        List<ToolBarItem> itemListTmp = new ArrayList<>();
        ToolBarItem settingItem = new ToolBarItem(0, "设置", 0, 1, 1);
        itemListTmp.add(0, settingItem);
        if (CollectionUtils.isNotEmpty(itemList)) {
            itemListTmp.addAll(itemList);
        }

        // 每个位置占4位；编号大于15时低位存15，高位存超出的部分
        for (ToolBarItem item : itemListTmp) {
            long id = item.code;
            if (id <= 15) {
                shift = (int) (slot * 4);
                newSlot = id << shift;
                bitsLow |= newSlot;
            } else {
                shift = (int) (slot * 4);
                newShiftS = (id - 15) << shift;
                newSlot = 15L << shift;
                bitsLow |= newSlot;
                bitsHigh |= newShiftS;
            }
            slot++;
        }
        SettingsManager.getInstance().setToolBarValueLong(bitsLow);
        SettingsManager.getInstance().setToolBarExtendValue(bitsHigh);
        // -1 keeps the stored layout version.
        if (layoutVersion != -1) {
            SettingsManager.getInstance().setLayoutVersion(layoutVersion);
        }
        // The reset and the FlagEvent come after both values are written, so listeners read the
        // new layout.
        SettingsManager.getInstance().resetKeyboardState();
        postUpdateEvent();
    }

    private static void postUpdateEvent() {
        //工具条改变，send event
        FlagEvent flagEvent = new FlagEvent();
        flagEvent.setFlag(true);
        EventBus.getDefault().post(flagEvent);
    }

    /**
     * Uses the same packing as saveItems, but from raw codes. It inserts code 1 at the front of
     * the list it receives, so a non-empty caller list is changed in place and must not already
     * hold the settings code.
     */
    static public void saveItemIds(List<Integer> itemIds, int layoutVersion) {
        int shift;
        long newSlot;
        long newShiftS;
        long slot = 0;
        long bitsLow = 0;
        long bitsHigh = 0;
        if (CollectionUtils.isEmpty(itemIds)) {
            itemIds = new ArrayList<>();
        }
        itemIds.add(0, 1);
        // 每个位置占4位；编号大于15时低位存15，高位存超出的部分
        for (long id : itemIds) {
            if (id <= 15) {
                shift = (int) (slot * 4);
                newSlot = id << shift;
                bitsLow |= newSlot;
            } else {
                shift = (int) (slot * 4);
                newShiftS = (id - 15) << shift;
                newSlot = 15L << shift;
                bitsLow |= newSlot;
                bitsHigh |= newShiftS;
            }
            slot++;
        }
        SettingsManager settingsManager = SettingsManager.getInstance();
        if (layoutVersion != -1) {
            settingsManager.setLayoutVersion(layoutVersion);
        }
        settingsManager.setToolBarValueLong(bitsLow);
        settingsManager.setToolBarExtendValue(bitsHigh);
        settingsManager.resetKeyboardState();
        postUpdateEvent();
    }

    /**
     * Takes a snapshot of the two packed values and the layout version; nothing is decoded.
     */
    public static ToolBarState getState() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        ToolBarState state = new ToolBarState();
        state.slotBitsLow = settingsManager.getToolBarValueLong();
        state.slotBitsHigh = settingsManager.getToolBarExtendValue();
        state.layoutVersion = settingsManager.getLayoutVersion();
        return state;
    }

    /**
     * Decodes from slot 0 upward, shifting both values right by 4 with >>> so the sign bit is not
     * copied in; with >>, a value whose top nibble is 8 or more would stay negative and never
     * reach 0. Decoding stops once the remaining low value is 0, and since each stored code is at
     * least 1, it ends right after the last saved slot. For example, low 0xF61 and high 0x600
     * decode to [1, 6, 21].
     */
    public static List<Integer> loadSelectedIds() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        long low = settingsManager.getToolBarValueLong();
        long high = settingsManager.getToolBarExtendValue();
        List<Integer> codeList = new ArrayList<>();
        while (low != 0) {
            int code = sumNibbles(low, high);
            codeList.add(code);
            low = low >>> 4;
            high = high >>> 4;
        }
        return codeList;
    }

    private static int sumNibbles(long low, long high) {
        int segBig = (int) (high & 15);
        int segSmall = (int) (low & 15);
        return segBig + segSmall;
    }

    /**
     * Returns the code stored at a slot, or 0 for an empty slot; slot 0 gives 1 after any save
     * here. Java uses only the low 6 bits of a long shift count, so slot must be 0 to 15; slot 16
     * reads slot 0 again.
     */
    public static int getItemWeight(int slot) {
        SettingsManager settingsManager = SettingsManager.getInstance();
        long low = settingsManager.getToolBarValueLong();
        long high = settingsManager.getToolBarExtendValue();
        return nibbleSumAt(low, high, slot);
    }

    /**
     * Extracts the i-th 4-bit segment from the two 64-bit values and returns the
     * sum of that nibble from both high and low.
     *
     * @param low   The low 64-bit value.
     * @param high  The high 64-bit value.
     * @param index The index (0-indexed) of the 4-bit segment to extract (e.g., 0 for LSB, 15 for MSB).
     * @return The sum of the i-th 4-bit segment from high and low.
     */
    private static int nibbleSumAt(long low, long high, int index) {
        int shift = index * 4;
        int high4Bits = (int) ((high >>> shift) & 0xF);
        int low4Bits = (int) ((low >>> shift) & 0xF);
        return high4Bits + low4Bits;
    }

    /**
     * Swaps code 19 for code 21 in the same slot, keeping the order of the other slots. It returns
     * without saving if code 21 is found anywhere during the scan, and it does nothing when 19 is
     * absent.
     */
    static public void replaceFontItem() {
        List<Integer> itemIds = loadSelectedIds();
        boolean contains = false;
        int idx = -1;
        for (int i = 0; i < itemIds.size(); i++) {
            if (itemIds.get(i) == 19) {
                contains = true;
                idx = i;
            } else if (itemIds.get(i) == 21) {
                return;
            }
        }
        if (contains) {
            itemIds.set(idx, 21);
            // Code 1 is removed because saveItemIds prepends it, and -1 keeps the layout version.
            itemIds.remove(Integer.valueOf(1));
            saveItemIds(itemIds, -1);
        }
    }
}
