package com.tencent.qqpinyin.skinstore.http;

/**
 * 以文件流方式返回
 */
public abstract class FileResultHandler extends HttpResultHandler<FileEntity> {

    /**
     * data holds the saved file path when a save path is set, and the response text otherwise.
     */
    @Override
    protected final FileEntity parseBody(String body) throws AppException {
        FileEntity fileEntity = new FileEntity();
        fileEntity.data = body;
        return fileEntity;
    }
}
