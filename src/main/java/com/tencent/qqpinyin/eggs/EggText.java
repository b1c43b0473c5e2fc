/*
 * Plain holder for an egg's title, subtitle and content strings; each field starts null and the
 * setters accept any value, including null.
 */
package com.tencent.qqpinyin.eggs;

public final class EggText {
	
	/**标题*/
	private String title = null;
	/**副标题*/
	private String subtitle = null;
	/**彩蛋内容*/
	private String content = null;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
}
