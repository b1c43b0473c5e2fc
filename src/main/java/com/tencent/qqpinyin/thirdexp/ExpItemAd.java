/*
 * Ad entry for an expression ad slot. ExpInfo fills it for expType -1, and the flow adapter shows
 * it.
 */
package com.tencent.qqpinyin.thirdexp;

import com.tencent.qqpinyin.event.EventBean;

import java.io.Serializable;

//表情广告拓展项
public class ExpItemAd extends EventBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String expAdPicUrl = ""; 
	public String expPkgId = "";
	public String adsType = "";  //广告跳转类型 "0"：跳转其他专区，其他：跳转页面
}
