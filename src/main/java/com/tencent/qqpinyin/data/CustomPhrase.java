/*
 * One custom phrase entry: input string, phrase, candidate position (default 1) and an action code
 * (1 add, 2 delete, 0 unset). It can be built from the JSON keys that getActionJsonStr writes.
 * Equality and hashing use input string, phrase and position but not action; ordering uses the
 * input string only.
 */
package com.tencent.qqpinyin.data;

import org.json.JSONObject;

public class CustomPhrase implements Comparable {
	public String inputString;// 输入串
	public String phrase;// 对应的词
	public int candPostion = 1;// 候选位置
	public int action = 0;// 动作 1：增加；2：删除

	public CustomPhrase() {

	}

	/**
	 * A null object leaves the defaults; a missing key gives "" for strings and 0 for numbers, so
	 * an absent candPostion becomes 0, not 1.
	 */
	public CustomPhrase(JSONObject obj) {
		prase(obj);
	}

	private CustomPhrase prase(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		// 输入串
		setInputString(obj.optString("inputString"));
		// 对应词
		setPhrase(obj.optString("phrase"));
		// 候选位置
		setCandPostion(obj.optInt("candPostion"));
		// 动作
		setAction(obj.optInt("action"));

		return this;
	}

	/**
	 * A null other or other input string makes this greater; a null own phrase or input string
	 * makes it less. Two entries with the same input string but different phrases compare as 0
	 * while equals is false.
	 */
	public int compareTo(CustomPhrase another) {
		if (another == null || another.inputString == null) {
			return 1;
		} else if (phrase == null || inputString == null) {
			return -1;
		} else {
			return inputString.compareTo(another.inputString);
		}
	}

	/**
	 * Raw Comparable bridge; a non-CustomPhrase argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return compareTo((CustomPhrase) another);
	}

	/**
	 * Action is ignored, so an add and a delete of the same phrase are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomPhrase other = (CustomPhrase) obj;
		if (candPostion != other.candPostion)
			return false;
		if (inputString == null) {
			if (other.inputString != null)
				return false;
		} else if (!inputString.equals(other.inputString))
			return false;
		if (phrase == null) {
			if (other.phrase != null)
				return false;
		} else if (!phrase.equals(other.phrase))
			return false;
		return true;
	}

	public int getAction() {
		return action;
	}

	public int getCandPostion() {
		return candPostion;
	}

	public String getInputString() {
		return inputString;
	}

	public String getPhrase() {
		return phrase;
	}

	/**
	 * Hashes the same three fields that equals compares, so equal entries share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + candPostion;
		result = prime * result + ((inputString == null) ? 0 : inputString.hashCode());
		result = prime * result + ((phrase == null) ? 0 : phrase.hashCode());
		return result;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setCandPostion(int candPostion) {
		this.candPostion = candPostion;
	}

	public void setInputString(String inputString) {
		this.inputString = inputString;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}
}
