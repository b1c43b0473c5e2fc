/*
 * Satisfies IEntity for an upload response; readFromJson reads nothing, so an instance holds no
 * data.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class SkinUploadState implements IEntity {

	@Override
	public void readFromJson(JSONObject json) throws AppException {
	}

}
