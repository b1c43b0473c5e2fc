package com.tencent.qqpinyin.report.sogou;

/**
 * Most collectors use only count. The ad counters are sent only in the promotion section; key,
 * className and emptyCount serve the package, page and quick phrase collectors.
 */
public final class StatEntry {

	public String id = "";
	public String name = "";
	public String packageName = "";
	public String key = "";
	public String className = "";
	public int count = 0;
	public int emptyCount;

	//广告信息
	public int showCount;
	public int clickCount;
	public int downloadCount;
	public int installCount;
	public int cancelCount;
	public int activateCount;	
}
