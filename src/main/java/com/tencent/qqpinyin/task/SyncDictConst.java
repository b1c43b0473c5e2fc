/*
 * Shared result codes and limits for dictionary sync. 0 means success and positive values are
 * failures or server-reported states; negative values mark failures found while preparing, sending
 * or reading the request.
 */
package com.tencent.qqpinyin.task;

public class SyncDictConst {
	// 同步错误代号	
	public static final int SYNCDICT_ERRORCODE_SUCCESS= 0;				// 成功
	public static final int SYNCDICT_ERRORCODE_FAIL= 1;					// 失败
	public static final int SYNCDICT_ERRORCODE_SGID_EXPIRATION = 30001; // 云端返回关键字识别过期
	public static final int SYNCDICT_ERRORCODE_FAIL_NETWORK = -2;		// 网络错误
	public static final int SYNCDICT_ERRORCODE_FAIL_CONFIG = -3;		// 配置错误
	public static final int SYNCDICT_ERRORCODE_FAIL_FILE_EMPTY = -4;	// 文件为空错误	
	public static final int SYNCDICT_ERRORCODE_FAIL_FILE_IO = -5;		// 文件读写错误
	public static final int SYNCDICT_ERRORCODE_FAIL_GENERAL = -6;		// 非特指错误
	public static final int SYNCDICT_ERRORCODE_RESPONSE_JSON_FORMAT = -7;// Json格式非法错误
	public static final int SYNCDICT_ERRORCODE_RESPONSE_ERROR = -8;		// 响应错误
	public static final int SYNCDICT_ERRORCODE_FILE_NOUPDATE = -9;		// 没有词库需要更新
	public static final int SYNCDICT_ERRORCODE_FILE_NOEXIST = -1;

	
	public static int FILE_BLOCK_MAX_SIZE = 4096;
	/**
	 * In milliseconds; SyncDictTask uses it as both the connect timeout and the read timeout.
	 */
	public static final int TIME_OUT = 30000;
}
