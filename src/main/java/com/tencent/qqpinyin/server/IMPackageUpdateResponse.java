package com.tencent.qqpinyin.server;

/**
 * hasNewVersion defaults to false, so an unfilled response reads as no update; checksum starts
 * null.
 */
public class IMPackageUpdateResponse {
	/**
	 * 状态码
	 */
	public int status;
	/** 服务器有新版本*/
	public boolean hasNewVersion = false;
	/** 服务器当前版本*/
	public String version = "";
	/** 更新下载地址*/
	public String url = "";
	/** 更新包大小*/
	public int packageSize;
	/** 更新特性内容*/
	public String changes = "";
	/**版本校验*/
	public String checksum;
	/**
	 * 安装方式
	 */
	public int installType;
	/** 为以后协议扩张保留字段 */
	public String reserved = "";
}
