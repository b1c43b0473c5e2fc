package com.tencent.qqpinyin.skinstore.http;

public abstract class FileResponseHandler extends AbstractResponseHandler {
	public FileResponseHandler() {
	}

	/**
	 * For downloads, the string parsed here is the saved file's path, stored as FileEntity.data.
	 */
	@Override
	protected Object parseString(String body) throws AppException {
		return createFileEntity(body);
	}

	protected FileEntity createFileEntity(String data) throws AppException {
		FileEntity file = new FileEntity();
		file.data = data;
		return file;
	}
}
