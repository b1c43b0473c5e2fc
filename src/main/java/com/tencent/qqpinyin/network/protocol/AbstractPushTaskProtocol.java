/*
 * Turns one pushed task, given as a JSON object, into package-visible fields that subclasses read
 * when they implement execute() and return their result as a Bundle. The constructor copies the
 * command code, task id, kind, md5, server message, uin, URL-decoded url and version, then builds
 * a per-task preference key. needUpdate() compares the pushed version with the number stored under
 * that key to decide whether the task should run. A null JSON leaves every field at its default,
 * including a null key.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.settings.ConfigSetting;

import java.net.URLDecoder;

import org.json.JSONObject;

abstract public class AbstractPushTaskProtocol {
	private final String TAG = "AbstractPushTaskProtocol";
	
	static final public String PUSH_TASK_CMDCODE = "cmdCode";

	// 配置软件当前最高版本号
	static final public String PUSH_APP_VER           = "push_appver";
	static final public String PUSH_APP_VER_CONFIG_KEY = "appverconfigkey";
	
	int mTaskCmdCode = 0;
	
	// 任务下发id
	static final public String PUSH_TASK_TASKID = "taskId";
	static final public int PUSH_TASK_CMDCODE_SKIN = 2000;
	
	// svrMsg 各个任务的服务器自定义的json串
	final String PUSH_TASK_SEVERMSG = "svrMsg";
	JSONObject mTaskServerMsgJson = null;

	// 用户标示
	static final public String PUSH_TASK_UIN = "uin";
	String mTaskUIN = null;
	
	// 任务需要访问的服务器url
	final String PUSH_TASK_URL ="url";
	String mTaskUrl = null;
	
	final String PUSH_TASK_MD5 = "md5";
	String mTaskMd5           = null;
	
	// 任务版本号 版本号如果大于本地则继续
	static final public String PUSH_TASK_VERSION = "ver";
	int        mTaskVersion = 0;
	
	// 任务类型
	static final public int    PUSH_TASK_CMDCODE_ACTION_GLOBAL_V294 = 2100;
	static final public int    PUSH_TASK_CMDCODE_ACTION_PART_V294 = 2101;
	static final public int    PUSH_TASK_CMDCODE_USER_LEVEL = 2200;
	static final public int    PUSH_TASK_CMDCODE_USER_LEVEL_GIFT = 2201;
	final String PUSH_TASK_TASKKIND = "taskKind";
	int          mTaskKind = 0;
	int          mTaskId = 0;
	
	Context   mContext = null;
	
	/**
	 * Built from the app version number, command code and task id; with version number 1234, code
	 * 2000 and id 7 it reads "push_appver1234cmdCode2000taskId7". Because the app version is part
	 * of it, a new app version starts with no stored value.
	 */
	String mTaskVersionKey = null;
	
	abstract public Bundle execute();
	
	AbstractPushTaskProtocol(Context context, JSONObject jsonContext) {
		mContext = context;
		if (jsonContext == null) {	// json串错误
			// Returning here leaves mTaskVersionKey null, so needUpdate answers true whenever a
			// context is set.
			return;
		}
		// optInt and optString return 0 and "" for missing keys instead of throwing; optJSONObject
		// returns null.
		mTaskCmdCode = jsonContext.optInt(PUSH_TASK_CMDCODE);
		mTaskId = jsonContext.optInt(PUSH_TASK_TASKID);
		mTaskKind = jsonContext.optInt(PUSH_TASK_TASKKIND);
		mTaskMd5 = jsonContext.optString(PUSH_TASK_MD5);
		mTaskServerMsgJson = jsonContext.optJSONObject(PUSH_TASK_SEVERMSG);
		mTaskUIN = jsonContext.optString(PUSH_TASK_UIN);
		
		String decodeUrlStr = jsonContext.optString(PUSH_TASK_URL);
		if(decodeUrlStr != null){
			// The one-argument decode uses the platform's default charset.
			mTaskUrl = URLDecoder.decode(decodeUrlStr);
		}
		mTaskVersion = jsonContext.optInt(PUSH_TASK_VERSION);
		mTaskVersionKey = PUSH_APP_VER + ConfigSetting.getInstance(mContext).getSoftVersionNo()
				+ PUSH_TASK_CMDCODE + mTaskCmdCode
				+ PUSH_TASK_TASKID + mTaskId;
	}
	
	// 此功能仅做版本控制 如果jsonContext 是异常的 那应该不处理此任务
	boolean needUpdate(){
		// Stays false when there is no context.
		boolean needUp = false;
		if (mContext != null) {
			ConfigSetting configSetting = ConfigSetting
					.getInstance(mContext);
			if (mTaskVersionKey == null || mTaskVersionKey.equals("")) {
				needUp = true; // 值为空
			} else {
				try {
					int version = 0;
					String sValue = configSetting.getDataSharedPrefValue(mTaskVersionKey);
					// A non-numeric stored value makes valueOf throw, and both catches below
					// answer true. Example: stored 3 and pushed 5 gives true, while pushed 3 gives
					// false.
					version = Integer.valueOf(sValue);
					if (mTaskVersion > version) {
						needUp = true;
					}
				} catch (NumberFormatException e) {
					needUp = true;
				} catch (Exception e) {
					needUp = true;
				}
			}
		}
		return needUp;
	}
}
