/*
 * Wraps each response in a FileEntity whose data holds the text body, or in download mode the
 * download path. Subclasses may override createFileEntity.
 */
package com.tencent.qqpinyin.skinstore.http;

public abstract class FileResponseHandler extends AbstractResponseHandler<FileEntity> {
	public FileResponseHandler() {
	}

	@Override
	protected FileEntity parseString(String body) throws AppException {
		return createFileEntity(body);
	}

	protected FileEntity createFileEntity(String data) throws AppException {
		FileEntity file = new FileEntity();
		file.data = data;
		return file;
	}
}
