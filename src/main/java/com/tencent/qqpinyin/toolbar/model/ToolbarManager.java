/*
 * Keeps a static catalogue of toolbar entries and stores the user's selection as two longs in
 * SettingsManager. The base value holds one 4-bit id per slot. The extended value holds the amount
 * by which any id above 15 exceeds 15. saveItems and saveItemIds always write a settings entry
 * with id 1 into slot 0, then refresh dictionary categories and post a ToolbarChangedFlag on the
 * EventBus. getSelectedIds and getSlotValue decode the pair. buildItemList uses the decoded ids to
 * split the catalogue and also writes enabled and position into the shared catalogue objects.
 */
package com.tencent.qqpinyin.toolbar.model;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.ToolbarChangedFlag;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ToolbarManager {

    /**
     * Every list returned by buildItemList holds these same objects, so each call changes enabled
     * and position for all callers.
     */
    public static List<ToolbarItem> items = new ArrayList<ToolbarItem>();

    static {
        // Arguments are key, title, position, enabled, icon and id. Ids 16, 18 and 19 need the
        // extended value when saved.
        items.add(new ToolbarItem(1, "皮肤", 1, 0, R.drawable.ic_clothes, 6));
        items.add(new ToolbarItem(2, "键盘切换", 2, 0, R.drawable.ic_keyboard, 2));
        items.add(new ToolbarItem(3, "输入编辑", 3, 0, R.drawable.ic_cursor, 4));
        items.add(new ToolbarItem(4, "语音输入", 4, 0, R.drawable.ic_online_voice, 5));
        items.add(new ToolbarItem(5, "常用语", 5, 0, R.drawable.ic_phrase, 3));
        items.add(new ToolbarItem(6, "王者键盘", 6, 0, R.drawable.ic_wangzhe, 19));
        items.add(new ToolbarItem(7, "表情", 7, 1, R.drawable.ic_expression, 13));
        items.add(new ToolbarItem(8, "剪贴板", 8, 0, R.drawable.ic_clipboard, 16));
        items.add(new ToolbarItem(9, "简繁切换", 9, 0, R.drawable.ic_jianfan, 7));
        items.add(new ToolbarItem(10, "夜间模式", 10, 0, R.drawable.ic_night_mode, 18));
        items.add(new ToolbarItem(11, "键盘手写", 11, 0, R.drawable.ic_handwriting, 15));
        items.add(new ToolbarItem(12, "浮动键盘", 12, 0, R.drawable.ic_floating_keyboard, 10));
        items.add(new ToolbarItem(13, "键盘大小", 13, 0, R.drawable.ic_keyboardsize, 11));
        items.add(new ToolbarItem(14, "音效设置", 14, 0, R.drawable.ic_soundset, 12));
        items.add(new ToolbarItem(15, "字体", 15, 0, R.drawable.ic_font, 14));
        items.add(new ToolbarItem(16, "词库", 16, 0, R.drawable.ic_word, 8));
        items.add(new ToolbarItem(17, "更多设置", 17, 0, R.drawable.ic_set, 9));
    }

    public static List<ToolbarItem> getSelectedItems() {
        return buildItemList(true);
    }

    public static List<ToolbarItem> getUnselectedItems() {
        return buildItemList(false);
    }

    private static List<ToolbarItem> buildItemList(final boolean selected) {
        List<ToolbarItem> result;
        List<Integer> selectedIds = getSelectedIds();
        result = new ArrayList<ToolbarItem>();
        // If nothing has been saved, both results are empty and the enabled flags are left as they
        // were.
        if (ListUtils.isNotEmpty(selectedIds)) {
            for (ToolbarItem item : items) {
                if (selectedIds.contains(item.id)) {
                    item.enabled = 1;
                    if (selected) {
                        // Slot 0 always holds the settings id 1, which is not in the catalogue, so
                        // selected positions start at 1.
                        int position = selectedIds.indexOf(item.id);
                        item.position = position;
                        result.add(item);
                    }
                } else {
                    item.enabled = 0;
                    if (!selected) {
                        result.add(item);
                    }
                }
            }
        }
        Collections.sort(result, new Comparator<ToolbarItem>() {
            @Override
            public int compare(ToolbarItem lhs, ToolbarItem rhs) {
                // Subtracting is enough here because positions and keys are small non-negative
                // ints.
                return selected ? lhs.position - rhs.position : lhs.key - rhs.key;
            }
        });
        return result;
    }

    /**
     * Adds the key 6, id 19 item in front of the others, or second if the key 7, id 13 item is
     * first. This happens only when fewer than 10 items are saved and it is not already present.
     * An empty selection gets it as the only item.
     */
    public static void addDefaultItem() {
        List<ToolbarItem> item = buildItemList(true);
        ToolbarItem defaultItem = new ToolbarItem(6, 19);
        // buildItemList never returns null, so size is just the selected count.
        int size = ListUtils.size(item);
        if (size == 0) {
            item.add(defaultItem);
            ToolbarManager.saveItems(item, SettingsManager.getInstance().getToolBarShowType());
        } else if (size < 10 && item.indexOf(defaultItem) == -1) {
            // Matches by key and id through ToolbarItem.equals, whatever the title or position.
            int indexOfTheme = item.indexOf(new ToolbarItem(7, 13));
            if (indexOfTheme == 0) {
                item.add(1,defaultItem);
            } else
                item.add(0, defaultItem);
            ToolbarManager.saveItems(item, SettingsManager.getInstance().getToolBarShowType());
        }
    }

    public static void saveItems(List<ToolbarItem> itemList, int index) {
        List<ToolbarItem> settingsItem = new ArrayList<ToolbarItem>();

        // The settings entry takes slot 0 ahead of the caller's items, so slot indexes shift up by
        // one.
        settingsItem.add(0, new ToolbarItem(0, "设置", 0, 1, R.drawable.ic_toolbar_settings, 1));
        if (ListUtils.isNotEmpty(itemList)) {
            settingsItem.addAll(itemList);
        }

        // Each slot takes 4 bits; ids above 15 store 15 in the base value and the rest in the extended value.
        long valueLong = 0;
        long valueExtend = 0;
        int index2 = 0;
        for (ToolbarItem item : settingsItem) {
            // Example: id 19 in slot 2 adds 0xF << 8 = 0xF00 to the base value and 4 << 8 = 0x400
            // to the extended value, which decodes to 15 + 4 = 19. A long has room for 16 slots,
            // and Java masks long shift distances to 6 bits, so slot 16 would shift by 0.
            if (item.id <= 0x0f) {
                valueLong |= ((long) item.id) << (4 * index2);
            } else {
                valueExtend |= ((long) item.id - 0x0f) << (4 * index2);
                valueLong |= 0x0fL << (4 * index2);
            }
            index2++;
        }
        SettingsManager settings = SettingsManager.getInstance();
        settings.setToolBarValueLong(valueLong);
        settings.setToolBarExtendValue(valueExtend);
        // -1 leaves the stored show type unchanged.
        if (index != -1) {
            settings.setToolBarShowType(index);
        }
        // Runs after both values are stored, then listeners are told through the posted flag.
        settings.initDictCategories();
        postChangeEvent();
    }

    private static void postChangeEvent() {
        ToolbarChangedFlag flag2 = new ToolbarChangedFlag();
        flag2.markSet();
        EventBus.getDefault().post(flag2);
    }

    public static void saveItemIds(List<Integer> ids, int index) {

        // A null or empty argument becomes a new list. Otherwise the caller's own list is changed
        // and gains a leading 1.
        if (ListUtils.isEmpty(ids)) {
            ids = new ArrayList<Integer>();
        }
        // Id 1 is the settings entry, so it fills slot 0 just as in saveItems.
        ids.add(0, 1);

        // Each slot takes 4 bits; ids above 15 store 15 in the base value and the rest in the extended value.
        long valueLong = 0;
        long valueExtend = 0;
        int index2 = 0;
        for (Integer key : ids) {
            long keyLong = key;
            if (keyLong <= 0x0f) {
                valueLong |= keyLong << (4 * index2);
            } else {
                valueExtend |= (keyLong - 0x0f) << (4 * index2);
                valueLong |= 0x0fL << (4 * index2);
            }
            index2++;
        }
        SettingsManager settings = SettingsManager.getInstance();
        if (index != -1) {
            settings.setToolBarShowType(index);
        }
        settings.setToolBarValueLong(valueLong);
        settings.setToolBarExtendValue(valueExtend);
        settings.initDictCategories();
        postChangeEvent();

    }

    public static ToolbarState getSettingsState() {
        SettingsManager settings = SettingsManager.getInstance();
        ToolbarState settingsState = new ToolbarState();
        settingsState.mask1 = settings.getToolBarValueLong();
        settingsState.mask2 = settings.getToolBarExtendValue();
        settingsState.index = settings.getToolBarShowType();
        return settingsState;
    }

    public static List<Integer> getSelectedIds() {
        SettingsManager settings = SettingsManager.getInstance();
        long mask = settings.getToolBarValueLong();
        long mask02 = settings.getToolBarExtendValue();
        List<Integer> values = new ArrayList<Integer>();
        // Each 4-bit slot holds base value plus extended value.
        while (mask != 0) {
            long value1 = mask & 0x0f;
            long value2 = mask02 & 0x0f;
            int value = (int) (value1 + value2);
            values.add(value);
            // An unsigned shift is needed: with a signed shift, a top slot of 0xF would keep the
            // value negative and the loop would never end.
            mask = mask >>> 4;
            mask02 = mask02 >>> 4;

        }

        return values;
    }

    public static int getSlotValue(int index) {
        SettingsManager settings = SettingsManager.getInstance();
        long mask1 = settings.getToolBarValueLong();
        long mask2 = settings.getToolBarExtendValue();
        // Decodes one slot the same way getSelectedIds does. A slot past the saved ones gives 0,
        // and slot 0 gives 1 after any save.
        return (int) ((mask1 >>> (4 * index)) & 0x0f) + (int) ((mask2 >>> (4 * index)) & 0x0f);
    }
}
