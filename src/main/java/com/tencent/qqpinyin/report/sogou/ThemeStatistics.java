/*
 * Accumulates per-item click/use counts and show counts for theme, DIY, colour and UGC screens in
 * twenty id-keyed maps, reached through a holder-created shared instance. The record*Show methods
 * raise showCount and register an item's name. The matching click methods raise count, and for
 * several categories they reuse that stored name. Every increment sets the changed flag, which
 * callers read with isChanged and clear with resetChanged. The *Json methods turn a map into an
 * array, and loadFromJson rebuilds maps from an object that uses the same per-entry fields.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStatistics {
    /**
     * Raised by every increment; loadFromJson and clearAll never touch it.
     */
    private boolean changed;
    /**
     * Each map is keyed by item id, and the StatEntry under a key carries that same id, a display
     * name, a click/use count and a show count.
     */
    private Map<String, StatEntry> homeBanner = new HashMap();
    private Map<String, StatEntry> detailBanner = new HashMap();
    private Map<String, StatEntry> diyFilter = new HashMap();
    private Map<String, StatEntry> diyBg = new HashMap();
    private Map<String, StatEntry> diyKey = new HashMap();
    private Map<String, StatEntry> diyFont = new HashMap();
    private Map<String, StatEntry> diySound = new HashMap();
    private Map<String, StatEntry> diyTag = new HashMap();
    private Map<String, StatEntry> diyUserId = new HashMap();
    private Map<String, StatEntry> diyAnim = new HashMap();
    private Map<String, StatEntry> skinDetail = new HashMap();
    private Map<String, StatEntry> ugcProductSource = new HashMap();
    private Map<String, StatEntry> ugcPublishSource = new HashMap();
    private Map<String, StatEntry> skinSwitch = new HashMap();
    private Map<String, StatEntry> colorBg = new HashMap();
    private Map<String, StatEntry> colorKey = new HashMap();
    private Map<String, StatEntry> colorFont = new HashMap();
    private Map<String, StatEntry> skinSound = new HashMap();
    private Map<String, StatEntry> colorAnim = new HashMap();
    private Map<String, StatEntry> colorTag = new HashMap();

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first touched, which is the first
     * call here, and class initialization makes that creation happen once.
     */
    public static ThemeStatistics getInstance() {
        return ThemeStatistics.InstanceHolder.INSTANCE;
    }

    /**
     * Source types 0 to 4 get fixed labels. Any other value keeps an empty name, which
     * toCountJsonArray then omits: for example, type 9 is stored under id "9", and its JSON has
     * only id and count.
     */
    public void recordProductSource(int sourceType) {
        String typeId = String.valueOf(sourceType);
        String typeName = "";
        switch (sourceType) {
            case 0:
                typeName = "\u9ed8\u8ba4";
                break;
            case 1:
                typeName = "\u62cd\u7167";
                break;
            case 2:
                typeName = "\u76f8\u518c";
                break;
            case 3:
                typeName = "\u641c\u56fe";
                break;
            case 4:
                typeName = "\u591a\u5f69";
        }

        // The id is the number as text, so type 3 always lands in the entry keyed "3", whatever
        // label it got.
        this.incrementClick(this.ugcProductSource, typeId, typeName);
    }

    /**
     * Uses the same type-to-label table as recordProductSource, but counts into the publish-source
     * map.
     */
    public void recordPublishSource(int sourceType) {
        String typeId = String.valueOf(sourceType);
        String typeName = "";
        switch (sourceType) {
            case 0:
                typeName = "\u9ed8\u8ba4";
                break;
            case 1:
                typeName = "\u62cd\u7167";
                break;
            case 2:
                typeName = "\u76f8\u518c";
                break;
            case 3:
                typeName = "\u641c\u56fe";
                break;
            case 4:
                typeName = "\u591a\u5f69";
        }

        this.incrementClick(this.ugcPublishSource, typeId, typeName);
    }

    /**
     * Only types 1, 2 and 3 get a label. Type 0 or any other value is still counted under its
     * number, with an empty name.
     */
    public void recordSkinSwitch(int switchType) {
        String typeId = String.valueOf(switchType);
        String typeName = "";
        switch (switchType) {
            case 1:
                typeName = "\u9ed8\u8f6c\u975e";
                break;
            case 2:
                typeName = "\u975e\u8f6c\u9ed8";
                break;
            case 3:
                typeName = "\u975e\u8f6c\u975e";
        }

        this.incrementClick(this.skinSwitch, typeId, typeName);
    }

    /**
     * Banner names come from the caller, but a name is only stored when the id is first seen;
     * later clicks with a different name keep the first one.
     */
    public void recordHomeBanner(String themeId, String themeName) {
        this.incrementClick(this.homeBanner, themeId, themeName);
    }

    public void recordDetailBanner(String themeId, String themeName) {
        this.incrementClick(this.detailBanner, themeId, themeName);
    }

    /**
     * Clicks carry no name: this reuses the name stored by an earlier recordDiyBgShow for the same
     * id, or a fixed default label when the id has not been shown yet.
     */
    public void recordDiyBg(String bgId) {
        StatEntry entry = this.diyBg.get(bgId);
        // The name is read before incrementClick runs, so a first click stores the default label.
        // A later show call for that id will not replace it, because incrementShow only sets the
        // name when it creates the entry.
        String bgName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.diyBg, bgId, bgName);
    }

    /**
     * Show counts go into the same entry as clicks, so one id carries both figures; the name
     * passed here is kept only if this call creates the entry.
     */
    public void recordDiyBgShow(String bgId, String bgName) {
        this.incrementShow(this.diyBg, bgId, bgName);
    }

    /**
     * Unlike background, key and font, filter clicks take their name directly from the caller.
     */
    public void recordDiyFilter(String filterId, String filterName) {
        this.incrementClick(this.diyFilter, filterId, filterName);
    }

    public void recordDiyFilterShow(String filterId, String filterName) {
        this.incrementShow(this.diyFilter, filterId, filterName);
    }

    /**
     * Same lookup-or-default naming as recordDiyBg, applied to the key-skin map.
     */
    public void recordDiyKey(String keySkinId) {
        StatEntry entry = this.diyKey.get(keySkinId);
        String keySkinName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.diyKey, keySkinId, keySkinName);
    }

    public void recordDiyKeyShow(String keySkinId, String keySkinName) {
        this.incrementShow(this.diyKey, keySkinId, keySkinName);
    }

    public void recordDiyFont(String fontId) {
        StatEntry entry = this.diyFont.get(fontId);
        String fontName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.diyFont, fontId, fontName);
    }

    public void recordDiyFontShow(String fontId, String fontName) {
        this.incrementShow(this.diyFont, fontId, fontName);
    }

    /**
     * The colour categories follow the same show-then-click naming as their DIY counterparts, each
     * in its own map.
     */
    public void recordColorBg(String bgId) {
        StatEntry entry = this.colorBg.get(bgId);
        String bgName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.colorBg, bgId, bgName);
    }

    public void recordColorBgShow(String bgId, String bgName) {
        this.incrementShow(this.colorBg, bgId, bgName);
    }

    public void recordColorKey(String keySkinId) {
        StatEntry entry = this.colorKey.get(keySkinId);
        String keySkinName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.colorKey, keySkinId, keySkinName);
    }

    public void recordColorKeyShow(String keySkinId, String keySkinName) {
        this.incrementShow(this.colorKey, keySkinId, keySkinName);
    }

    public void recordColorFont(String fontId) {
        StatEntry entry = this.colorFont.get(fontId);
        String fontName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.colorFont, fontId, fontName);
    }

    public void recordColorFontShow(String fontId, String fontName) {
        this.incrementShow(this.colorFont, fontId, fontName);
    }

    public void recordDiyAnim(String animId) {
        StatEntry entry = this.diyAnim.get(animId);
        String animName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.diyAnim, animId, animName);
    }

    public void recordDiyAnimShow(String animId, String animName) {
        this.incrementShow(this.diyAnim, animId, animName);
    }

    /**
     * Clicks are counted only for skins already in the map, normally added by
     * recordSkinDetailShow. An unknown id is dropped rather than creating an entry.
     */
    public void recordSkinDetail(String skinId) {
        StatEntry entry = this.skinDetail.get(skinId);
        if (entry != null) {
            String skinName = entry.name;
            this.incrementClick(this.skinDetail, skinId, skinName);
        }
    }

    public void recordSkinDetailShow(String skinId, String skinName) {
        this.incrementShow(this.skinDetail, skinId, skinName);
    }

    /**
     * When no entry exists yet, this falls back to a fixed label that differs from the one used by
     * the other lookup-or-default methods.
     */
    public void recordDiySound(String skinId) {
        StatEntry entry = this.diySound.get(skinId);
        String skinName = entry != null ? entry.name : "\u60f3\u9759\u9759";
        this.incrementClick(this.diySound, skinId, skinName);
    }

    public void recordDiySoundShow(String soundId, String soundName) {
        this.incrementShow(this.diySound, soundId, soundName);
    }

    /**
     * Same naming rule as recordDiySound, kept in a separate map.
     */
    public void recordSkinSound(String skinId) {
        StatEntry entry = this.skinSound.get(skinId);
        String skinName = entry != null ? entry.name : "\u60f3\u9759\u9759";
        this.incrementClick(this.skinSound, skinId, skinName);
    }

    public void recordSkinSoundShow(String soundId, String soundName) {
        this.incrementShow(this.skinSound, soundId, soundName);
    }

    public void recordDiyTag(String tagId, String tagName) {
        this.incrementClick(this.diyTag, tagId, tagName);
    }

    public void recordDiyTagShow(String tagId, String tagName) {
        this.incrementShow(this.diyTag, tagId, tagName);
    }

    /**
     * Colour tags only record clicks here; no show method feeds this map.
     */
    public void recordColorTag(String tagId, String tagName) {
        this.incrementClick(this.colorTag, tagId, tagName);
    }

    /**
     * Uses a caller-given name and is written out by diyUserIdJson in the count-only format, not
     * the click/show format.
     */
    public void recordDiyUserId(String recordDiyUserId, String DiyUserIdName) {
        this.incrementClick(this.diyUserId, recordDiyUserId, DiyUserIdName);
    }

    public void recordColorAnim(String animId) {
        StatEntry entry = this.colorAnim.get(animId);
        String animName = entry != null ? entry.name : "\u9ed8\u8ba4";
        this.incrementClick(this.colorAnim, animId, animName);
    }

    public void recordColorAnimShow(String animId, String skinName) {
        this.incrementShow(this.colorAnim, animId, skinName);
    }

    /**
     * True only when all twenty maps are empty, checked one by one through
     * CollectionUtils.isEmpty.
     */
    public boolean isAllEmpty() {
        return CollectionUtils.isEmpty(this.homeBanner) && CollectionUtils.isEmpty(this.detailBanner)
                && CollectionUtils.isEmpty(this.diyFilter) && CollectionUtils.isEmpty(this.diyBg)
                && CollectionUtils.isEmpty(this.diyKey) && CollectionUtils.isEmpty(this.diyFont)
                && CollectionUtils.isEmpty(this.diySound) && CollectionUtils.isEmpty(this.diyTag)
                && CollectionUtils.isEmpty(this.diyUserId) && CollectionUtils.isEmpty(this.diyAnim)
                && CollectionUtils.isEmpty(this.skinDetail) && CollectionUtils.isEmpty(this.ugcProductSource)
                && CollectionUtils.isEmpty(this.ugcPublishSource) && CollectionUtils.isEmpty(this.skinSwitch)
                && CollectionUtils.isEmpty(this.colorBg) && CollectionUtils.isEmpty(this.colorKey)
                && CollectionUtils.isEmpty(this.colorFont) && CollectionUtils.isEmpty(this.skinSound)
                && CollectionUtils.isEmpty(this.colorAnim) && CollectionUtils.isEmpty(this.colorTag);
    }

    /**
     * Empties every map but leaves the changed flag as it is; resetChanged is a separate call.
     */
    public void clearAll() {
        this.homeBanner.clear();
        this.detailBanner.clear();
        this.diyFilter.clear();
        this.diyBg.clear();
        this.diyKey.clear();
        this.diyFont.clear();
        this.diySound.clear();
        this.diyTag.clear();
        this.diyUserId.clear();
        this.diyAnim.clear();
        this.skinDetail.clear();
        this.ugcProductSource.clear();
        this.ugcPublishSource.clear();
        this.skinSwitch.clear();
        this.colorBg.clear();
        this.colorKey.clear();
        this.colorFont.clear();
        this.skinSound.clear();
        this.colorAnim.clear();
        this.colorTag.clear();
    }

    /**
     * The count format (id, optional name, count) is used for the two UGC sources, skin switch,
     * both banners and diy user id.
     */
    public JSONArray productSourceJson() {
        return this.toCountJsonArray(this.ugcProductSource);
    }

    public JSONArray publishSourceJson() {
        return this.toCountJsonArray(this.ugcPublishSource);
    }

    public JSONArray skinSwitchJson() {
        return this.toCountJsonArray(this.skinSwitch);
    }

    public JSONArray homeBannerJson() {
        return this.toCountJsonArray(this.homeBanner);
    }

    public JSONArray detailBannerJson() {
        return this.toCountJsonArray(this.detailBanner);
    }

    /**
     * The remaining click-format categories write showCount under click_count and count under
     * use_count; loadItemsWithShow with isShow false reads them back the same way.
     */
    public JSONArray diyFilterJson() {
        return this.toClickJsonArray(this.diyFilter);
    }

    public JSONArray diyBgJson() {
        return this.toClickJsonArray(this.diyBg);
    }

    public JSONArray diyKeyJson() {
        return this.toClickJsonArray(this.diyKey);
    }

    public JSONArray diyFontJson() {
        return this.toClickJsonArray(this.diyFont);
    }

    public JSONArray diySoundJson() {
        return this.toClickJsonArray(this.diySound);
    }

    public JSONArray diyTagJson() {
        return this.toClickJsonArray(this.diyTag);
    }

    public JSONArray diyUserIdJson() {
        return this.toCountJsonArray(this.diyUserId);
    }

    public JSONArray diyAnimJson() {
        return this.toClickJsonArray(this.diyAnim);
    }

    /**
     * Skin details are the only category that writes showCount under show_count.
     */
    public JSONArray skinDetailJson() {
        return this.toStatJsonArray(this.skinDetail, true);
    }

    public JSONArray colorBgJson() {
        return this.toClickJsonArray(this.colorBg);
    }

    public JSONArray colorKeyJson() {
        return this.toClickJsonArray(this.colorKey);
    }

    public JSONArray colorFontJson() {
        return this.toClickJsonArray(this.colorFont);
    }

    public JSONArray skinSoundJson() {
        return this.toClickJsonArray(this.skinSound);
    }

    public JSONArray colorAnimJson() {
        return this.toClickJsonArray(this.colorAnim);
    }

    public JSONArray colorTagJson() {
        return this.toClickJsonArray(this.colorTag);
    }

    /**
     * Returns null rather than an empty array for an empty map, and null if any put throws, so
     * callers must handle null. Entries follow HashMap iteration order, which is unspecified.
     * Example: id "2", empty name, count 5 gives {"id":"2","count":5}.
     */
    private JSONArray toCountJsonArray(Map<String, StatEntry> map) {
        if (CollectionUtils.isEmpty(map)) {
            return null;
        } else {
            try {
                JSONArray array = new JSONArray();
                Iterator iterator = map.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, StatEntry> mapEntry = (Map.Entry) iterator.next();
                    JSONObject object = new JSONObject();
                    StatEntry entry = mapEntry.getValue();
                    object.put("id", entry.id);
                    // A null or empty name leaves the "name" key out of the object entirely.
                    if (!TextUtils.isEmpty(entry.name)) {
                        object.put("name", entry.name);
                    }

                    object.put("count", entry.count);
                    array.put(object);
                }

                return array;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Every object gets id and name, even an empty name. isShow picks the key for showCount, and
     * count always goes to use_count. Example: showCount 3, count 1, isShow false gives
     * click_count 3 and use_count 1.
     */
    private JSONArray toStatJsonArray(Map<String, StatEntry> map, boolean isShow) {
        if (CollectionUtils.isEmpty(map)) {
            return null;
        } else {
            try {
                JSONArray array = new JSONArray();
                Iterator iterator = map.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, StatEntry> mapEntry = (Map.Entry) iterator.next();
                    JSONObject object = new JSONObject();
                    StatEntry entry = mapEntry.getValue();
                    object.put("id", entry.id);
                    object.put("name", entry.name);
                    if (isShow) {
                        object.put("show_count", entry.showCount);
                    } else {
                        object.put("click_count", entry.showCount);
                    }

                    object.put("use_count", entry.count);
                    array.put(object);
                }

                return array;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private JSONArray toClickJsonArray(Map<String, StatEntry> map) {
        return this.toStatJsonArray(map, false);
    }

    /**
     * Reports whether anything was recorded since the last resetChanged; loading or clearing does
     * not raise it.
     */
    public boolean isChanged() {
        return this.changed;
    }

    public void resetChanged() {
        this.changed = false;
    }

    /**
     * Merges into the existing maps rather than replacing them: each parsed entry replaces the one
     * with the same id, and other entries stay. A missing or empty array leaves its map untouched,
     * and a null object does nothing. The changed flag is not set.
     */
    public void loadFromJson(JSONObject json) {
        if (json != null) {
            // Banner, user-id, source and switch maps are read in the count format; the rest are
            // read in the click/show format, with only skin_detail reading show_count.
            this.loadItems(json.optJSONArray("home_banner"), this.homeBanner);
            this.loadItems(json.optJSONArray("detail_banner"), this.detailBanner);
            this.loadItemsWithShow(json.optJSONArray("diy_filter"), this.diyFilter, false);
            this.loadItemsWithShow(json.optJSONArray("diy_bg"), this.diyBg, false);
            this.loadItemsWithShow(json.optJSONArray("diy_key"), this.diyKey, false);
            this.loadItemsWithShow(json.optJSONArray("diy_font"), this.diyFont, false);
            this.loadItemsWithShow(json.optJSONArray("diy_sound"), this.diySound, false);
            this.loadItemsWithShow(json.optJSONArray("diy_tag"), this.diyTag, false);
            this.loadItems(json.optJSONArray("diy_user_id"), this.diyUserId);
            this.loadItemsWithShow(json.optJSONArray("diy_anim"), this.diyAnim, false);
            this.loadItemsWithShow(json.optJSONArray("skin_detail"), this.skinDetail, true);
            this.loadItems(json.optJSONArray("ugc_product_source"), this.ugcProductSource);
            this.loadItems(json.optJSONArray("ugc_publish_source"), this.ugcPublishSource);
            this.loadItems(json.optJSONArray("skin_switch"), this.skinSwitch);
            this.loadItemsWithShow(json.optJSONArray("color_bg"), this.colorBg, false);
            this.loadItemsWithShow(json.optJSONArray("color_key"), this.colorKey, false);
            this.loadItemsWithShow(json.optJSONArray("color_font"), this.colorFont, false);
            // The skinSound map is restored from the color_sound key.
            this.loadItemsWithShow(json.optJSONArray("color_sound"), this.skinSound, false);
            this.loadItemsWithShow(json.optJSONArray("color_anim"), this.colorAnim, false);
            this.loadItemsWithShow(json.optJSONArray("color_tag"), this.colorTag, false);
        }
    }

    /**
     * Items that are not objects, or that lack a non-empty id, are skipped; a repeated id within
     * one array keeps the last item.
     */
    private void loadItems(JSONArray array, Map<String, StatEntry> map) {
        if (array != null && array.length() > 0) {
            int count = array.length();

            for (int i = 0; i < count; ++i) {
                StatEntry entry = parseItem(array.optJSONObject(i));
                if (entry != null) {
                    map.put(entry.id, entry);
                }
            }
        }

    }

    private void loadItemsWithShow(JSONArray array, Map<String, StatEntry> map, boolean isShow) {
        if (array != null && array.length() > 0) {
            int count = array.length();

            for (int i = 0; i < count; ++i) {
                StatEntry entry = parseItemWithShow(array.optJSONObject(i), isShow);
                if (entry != null) {
                    map.put(entry.id, entry);
                }
            }
        }

    }

    /**
     * optString and optInt give "" and 0 for missing fields, so an item with only an id loads with
     * an empty name and a zero count.
     */
    private static StatEntry parseItem(JSONObject object) {
        if (object == null) {
            return null;
        } else {
            String id = object.optString("id");
            if (TextUtils.isEmpty(id)) {
                return null;
            } else {
                StatEntry entry = new StatEntry();
                entry.id = id;
                entry.name = object.optString("name");
                entry.count = object.optInt("count");
                return entry;
            }
        }
    }

    /**
     * Reads show_count or click_count into showCount according to isShow, mirroring
     * toStatJsonArray. count ends up holding use_count, because that read comes last.
     */
    private static StatEntry parseItemWithShow(JSONObject object, boolean isShow) {
        if (object == null) {
            return null;
        } else {
            String id = object.optString("id");
            if (TextUtils.isEmpty(id)) {
                return null;
            } else {
                StatEntry entry = new StatEntry();
                entry.id = id;
                entry.name = object.optString("name");
                entry.count = object.optInt("count");
                if (isShow) {
                    entry.showCount = object.optInt("show_count");
                } else {
                    entry.showCount = object.optInt("click_count");
                }

                entry.count = object.optInt("use_count");
                return entry;
            }
        }
    }

    /**
     * An existing non-null entry gets count plus one and keeps its old name. Otherwise a new entry
     * is created with count 1 and the given name. Example: two clicks on id "5" leave count 2,
     * with the name from the first call.
     */
    private void incrementClick(Map<String, StatEntry> map, String id, String name) {
        if (map == null) {
            return;
        } else {
            // containsKey plus the null check make an id mapped to null fall through and get a
            // fresh entry.
            if (map.containsKey(id)) {
                StatEntry entry = map.get(id);
                if (entry != null) {
                    ++entry.count;
                    map.put(id, entry);
                    this.changed = true;
                    return;
                }
            }

            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.count = 1;
            map.put(id, entry);
            this.changed = true;
        }
    }

    /**
     * Mirrors incrementClick on showCount: the first show creates the entry with showCount 1, and
     * only then is the name recorded.
     */
    private void incrementShow(Map<String, StatEntry> map, String id, String name) {
        if (map == null) {
            return;
        } else {
            if (map.containsKey(id)) {
                StatEntry entry = map.get(id);
                if (entry != null) {
                    ++entry.showCount;
                    map.put(id, entry);
                    this.changed = true;
                    return;
                }
            }

            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.showCount = 1;
            map.put(id, entry);
            this.changed = true;
        }
    }

    /**
     * Holds the shared instance, created the first time getInstance reaches it.
     */
    private static class InstanceHolder {
        private static final ThemeStatistics INSTANCE = new ThemeStatistics();

        private InstanceHolder() {
        }
    }
}
