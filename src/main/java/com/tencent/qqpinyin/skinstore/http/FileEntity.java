package com.tencent.qqpinyin.skinstore.http;

import android.support.v4.util.Pair;

import org.json.JSONObject;

/**
 * Result of a file response. readFromJson does nothing, so the fields are set directly.
 */
public class FileEntity implements IEntity {
	public String data;
	public String savePath;
	public String url;
	public boolean encrypted;
	public Pair<String, String> header;
	public String md5;

	@Override
	public void readFromJson(JSONObject json) throws AppException {

	}
}
