/*
 * Holds an update request's client id, package name, version and type as public fields; strings
 * start empty except reserved, which starts null.
 */
package com.tencent.qqpinyin.server;

public class IMPackageUpdateRequest {
	/**
	 * 客户端唯一标识
	 */
	public String clientId = "";
	/**
	 * 安装包名
	 */
	public String packageId = "";
	/**
	 * 版本号
	 */
	public String version = "";
	/**
	 * 更新类型
	 */
	public int updateType;
	/** 为以后协议扩张保留字段 */
	public String reserved;
}
