/*
 * Gson model of an account info reply holding a status code, a server time and an AccountData
 * payload. The payload can also be built locally: populate merges three older replies into a fresh
 * AccountData. It copies the speed-up status, one CwWordsStat per platform entry and the level
 * figures converted to text. The nested classes use camelCase keys, while the replies they are
 * filled from use their own field names.
 */
package com.tencent.qqpinyin.account.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoResponse {

	@SerializedName("data")
	private AccountData data;

	@SerializedName("code")
	private int code;

	@SerializedName("serverTime")
	private long serverTime;

	/**
	 * Replaces data on every call; a null argument leaves its part at the default, so speedUp
	 * stays 0 and cwInfo or levelInfo stays null. A non-null words reply always yields a list,
	 * possibly empty, because getData never returns null.
	 */
	public void populate(StatusResponse status, WordsStatResponse words, LevelInfo levelInfo) {
		data = new AccountData();
		if (status != null) {
			data.speedUp = status.getStatus();
		}
		if (words != null) {
			data.cwInfo = new ArrayList<AccountData.CwWordsStat>();
			for (WordsStatResponse.PlatformWordsStat stat : words.getData()) {
				AccountData.CwWordsStat cw = new AccountData.CwWordsStat();
				cw.setLoginDays(stat.getLoginDays());
				cw.setPlatform(stat.getPlatform());
				cw.setTodayWords(stat.getTodayWords());
				cw.setTotalWords(stat.getTotalWords());
				data.cwInfo.add(cw);
			}
		}
		if (levelInfo != null) {
			data.levelInfo = new AccountData.LevelInfoText();
			// The float fields are turned into text by string concatenation, so 3.0f becomes
			// "3.0", while the int level 3 becomes "3".
			data.levelInfo.setDaysToUpgrade("" + levelInfo.getDaysToUpgrade());
			data.levelInfo.setLevel("" + levelInfo.getLevel());
			data.levelInfo.setTotalActiveDays("" + levelInfo.getTotalActiveDays());
		}
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public int getCode() {
		return code;
	}

	public AccountData getData() {
		return data;
	}

	public static class AccountData {

		@SerializedName("levelInfo")
		private LevelInfoText levelInfo;

		@SerializedName("speedUp")
		private int speedUp;

		/**
		 * One entry per platform, in the same order as the WordsStatResponse data list it was
		 * copied from.
		 */
		@SerializedName("cwInfo")
		private List<CwWordsStat> cwInfo;


		public LevelInfoText getLevelInfo() {
			return levelInfo;
		}
		
		public int getSpeedUp() {
			return speedUp;
		}
		
		public List<CwWordsStat> getCwInfo() {
			return cwInfo;
		}

		
		/**
		 * Serializes with camelCase keys, whereas PlatformWordsStat reads snake_case keys;
		 * populate copies between the two field by field.
		 */
		public static class CwWordsStat {
			@SerializedName("loginDays")
			private int loginDays;
			
			@SerializedName("platform")
			private int platform;
			
			@SerializedName("todayWords")
			private int todayWords;
			
			@SerializedName("totalWords")
			private int totalWords;

			public int getLoginDays() {
				return loginDays;
			}

			public void setLoginDays(int loginDays) {
				this.loginDays = loginDays;
			}

			public int getPlatform() {
				return platform;
			}

			public void setPlatform(int platform) {
				this.platform = platform;
			}

			public int getTodayWords() {
				return todayWords;
			}

			public void setTodayWords(int todayWords) {
				this.todayWords = todayWords;
			}

			public int getTotalWords() {
				return totalWords;
			}

			public void setTotalWords(int totalWords) {
				this.totalWords = totalWords;
			}
		}

		/**
		 * Holds the level figures as strings; populate fills them from LevelInfo's numeric fields.
		 */
		public static class LevelInfoText {
			@SerializedName("daysToUpgrade")
			private String daysToUpgrade;
			
			@SerializedName("level")
			private String level;
			
			@SerializedName("totalActiveDays")
			private String totalActiveDays;

			public String getDaysToUpgrade() {
				return daysToUpgrade;
			}

			public void setDaysToUpgrade(String daysToUpgrade) {
				this.daysToUpgrade = daysToUpgrade;
			}

			public String getLevel() {
				return level;
			}

			public void setLevel(String level) {
				this.level = level;
			}

			public String getTotalActiveDays() {
				return totalActiveDays;
			}

			public void setTotalActiveDays(String totalActiveDays) {
				this.totalActiveDays = totalActiveDays;
			}
		}
	}

}
