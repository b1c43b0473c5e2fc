package com.tencent.qqpinyin.report.sogou;

/**
 * Most collectors use only count. The ad counters are sent only in the promotion section.
 */
public final class StatEntry {

	public String id = "";
	public String name = "";
	public String packageName = "";
	public int count = 0;

	//广告信息
	public int showCount;
	public int clickCount;
	public int downloadCount;
	public int installCount;
	public int cancelCount;
	public int activateCount;	
}
