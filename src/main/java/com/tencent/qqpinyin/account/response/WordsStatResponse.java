/*
 * Deprecated Gson model of per-platform word statistics plus a timestamp, read with snake_case
 * keys; AccountInfoResponse.populate copies each PlatformWordsStat into a camelCase CwWordsStat.
 */
package com.tencent.qqpinyin.account.response;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WordsStatResponse {

	@SerializedName("timestamp")
	private long timestamp;
	
	@SerializedName("data")
	private List<PlatformWordsStat> data;

	public long getTimestamp() {
		return timestamp;
	}
	
	public List<PlatformWordsStat> getData() {
		// A missing list becomes a new empty list, so the loop in AccountInfoResponse.populate
		// runs zero times; that list is not stored, so additions to it are lost.
		return data == null ? new ArrayList<WordsStatResponse.PlatformWordsStat>() : data;
	}
	
	public static WordsStatResponse fromJson(String json) {
		return JsonUtils.fromJsonOrNew(json, WordsStatResponse.class);
	}
	
	public static class PlatformWordsStat {
		@SerializedName("platform")
		private int platform;
		
		@SerializedName("total_words")
		private int totalWords;
		
		@SerializedName("today_words")
		private int todayWords;
		
		@SerializedName("login_days")
		private int loginDays;
		
		public int getPlatform() {
			return platform;
		}
		
		public int getTotalWords() {
			return totalWords;
		}
		
		public int getTodayWords() {
			return todayWords;
		}
		
		public int getLoginDays() {
			return loginDays;
		}
	}

}
