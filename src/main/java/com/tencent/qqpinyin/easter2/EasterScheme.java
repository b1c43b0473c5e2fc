/*
 * Collects the entries of one scheme. addEntry turns each ItemSpec into an EggPeriod, records its
 * key once in keys, and files the period as the default item or as a regular item, also keeping
 * the latest Chinese and English ones. The manager cycles through the regular items by a display
 * count, bounded by offset, and falls back to the default item.
 */
package com.tencent.qqpinyin.easter2;

import java.util.ArrayList;
import java.util.List;

public class EasterScheme {

	private String name;
	private int currentIndex = -1;
	private int minCount = 0;
	private int maxCount = 0;
	private int offset = 0;
	private List<EggPeriod> items = null;
	private List<String> keys = null;
	private EggPeriod chineseItem = null;
	private EggPeriod englishItem = null;
	private EggPeriod defaultItem = null;
	private String shortcut = null;

	public EasterScheme(){
		items = new ArrayList<>();
		keys = new ArrayList<>();
	}

	/**
	 * A spec's key is recorded even when the spec has no word, but the period itself is then
	 * dropped before the language and default checks.
	 */
	public void addEntry(ItemSpec itemSpec){
		EggPeriod period = new EggPeriod();
		String word = itemSpec.getWord();
		if (word != null && !"".equals(word)){
			period.setName(word);
		}
		String path = itemSpec.getPath();
		if (path != null){
			period.setEndTime(path);
		}
		String key = itemSpec.getKey();
		if (key != null && !"".equals(key)){
			period.setStartTime(key);
			if (!keys.contains(key)){
				keys.add(key);
			}
		}
		if (period.getName() == null){
			return;
		}
		String language = itemSpec.getLanguage();
		if ("chinese".equals(language)) {
			chineseItem = period;
		}else if ("english".equals(language)) {
			englishItem = period;
		}
		// A later default entry replaces an earlier one. Non-default entries keep their order in
		// items, which selectItem indexes by count.
		if (itemSpec.isDefault()){
			defaultItem = period;
		}else{
			items.add(period);
		}
	}

	public boolean isItemsEmpty(){
		return items.isEmpty();
	}

	public boolean isKeysEmpty(){
		return keys.isEmpty();
	}

	public List<EggPeriod> getItems(){
		return items;
	}

	public List<String> getKeys(){
		return keys;
	}

	public EggPeriod getChineseItem(){
		return chineseItem;
	}

	public EggPeriod getEnglishItem(){
		return englishItem;
	}

	public boolean hasLanguageItem(){
		return (chineseItem != null || englishItem != null);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (!"".equals(name)){
			this.name = name;
		}
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public EggPeriod getDefaultItem() {
		return defaultItem;
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		if (!"".equals(shortcut)){
			this.shortcut = shortcut;
		}
	}
	
}
