/*
 * Holds one menu entry's icon resource id, title and subtitle; ExpandMenuView.createItemView reads
 * all three, the subtitle only for layout type 2.
 */
package com.tencent.qqpinyin.widget.expand;

public class ExpandMenuItem {
	private int iconRes;
	private String title;
	private String subtitle;
	
	public int getIconRes() {
		return iconRes;
	}
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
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
}
