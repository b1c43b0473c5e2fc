package com.tencent.qqpinyin.skin.data.api;

public interface LayoutSet {

	/**
	 * Six layout slots: portrait and landscape, each in normal, full and compact form.
	 */
	public Layout2 getPortrait();

	public Layout2 getLandscape();

	public Layout2 getPortraitFull();

	public Layout2 getLandscapeFull();

	public Layout2 getPortraitCompact();

	public Layout2 getLandscapeCompact();

}
