/*
 * Holds one category: a name, icon path and description, plus its schemes keyed by scheme name.
 * The setters skip null, so an earlier value survives, and the manager looks schemes up in this
 * map by name.
 */
package com.tencent.qqpinyin.easter2;

import java.util.HashMap;
import java.util.Map;

public class EasterCategory {

	private String name = null;
	private String iconPath = null;
	private String description = null;
	private Map<String, EasterScheme> schemes = new HashMap<>();

	public EasterCategory(){

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name != null){
			this.name = name;
		}
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		if (iconPath != null){
			this.iconPath = iconPath;
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		if (description != null){
			this.description = description;
		}
	}

	public void addScheme(EasterScheme scheme){
		if (scheme != null){
			String name = scheme.getName();
			// The first scheme added under a name wins; later ones with the same name, and
			// nameless ones, are dropped.
			if (name != null && !schemes.containsKey(name)){
				schemes.put(name, scheme);
			}
		}
	}

	public boolean isSchemesEmpty(){
		return schemes.isEmpty();
	}

	public Map<String, EasterScheme> getSchemes(){
		return schemes;
	}
}
