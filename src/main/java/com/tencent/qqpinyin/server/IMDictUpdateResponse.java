package com.tencent.qqpinyin.server;

/**
 * checksum and reserved start null, unlike the other string fields, which start empty.
 */
public class IMDictUpdateResponse {
	public int status; // 状态码

	public String version = ""; // 服务器词库当前版本

	public String url = ""; // 词库更新下载地址

	public int packageSize; // 更新包大小

	public String changes = ""; // 更新特性内容

	/**
	 * 版本认证
	 */
	public String checksum;

	/**
	 * 安装方式
	 */
	public int installType;

	/** 为以后协议扩张保留字段 */
	public String reserved;
}
