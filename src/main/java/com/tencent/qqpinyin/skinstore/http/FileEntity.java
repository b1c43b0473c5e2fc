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
	/** A file to upload: its path, form field name, file name and MIME type. */
	public String filePath;
	public String name;
	public String fileName;
	public String mimeType;
	/** The unpacked download: its path and the ini file found in it. */
	public Pair<String, String> unzipResult;

	@Override
	public void readFromJson(JSONObject json) throws AppException {

	}
}
