/*
 * Satisfies the entity interface for a follow reply but reads nothing from the JSON.
 */
package com.tencent.qqpinyin.home.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class UserFollowInfo implements IEntity{

	@Override
	public void readFromJson(JSONObject json) throws AppException {
	}
	
}
