/*
 * Turns an HttpURLConnection response into a typed result through the subclass's parseBody and
 * then postProcess. With no save path, the body is read into memory as text and can be decoded.
 * With a save path, the body is streamed to a temporary file that is renamed once complete, and
 * progress goes to the listener and observers. A cancel flag is checked between steps. onSuccess
 * and onFailure publish a final ProgressState and then detach every observer. setSavePath must run
 * before readResponse to choose file mode.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import com.tencent.qqpinyin.data.KeyValuePair;
import com.tencent.qqpinyin.network.SecurityProxy;
import com.tencent.qqpinyin.skinstore.http.AppException.ErrorType;
import com.tencent.qqpinyin.skinstore.util.FileUtils;
import com.tencent.qqpinyin.util.UrlDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Observable;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Progress and the final result go to observers as ProgressStates. Observers are detached after
 * success or failure, so each handler delivers one result.
 */
public abstract class HttpResultHandler<T> extends Observable implements ResponseCallback<T> {

    /**
     * It is volatile so that cancel() called from another thread is seen by the reading thread at
     * its next checkCanceled.
     */
    private volatile boolean canceled;
    /**
     * A null value selects the in-memory text path; otherwise the value is the final file
     * location.
     */
    private String savePath;

    @Override
    public void onStart() {
    }

    @Override
    public final T readResponse(HttpURLConnection conn, boolean encode) throws AppException {
        return readResponse(conn, null, encode);
    }

    @Override
    public final T readResponse(HttpURLConnection conn, ProgressListener listener, boolean encode) throws AppException {
        String tempPath = null;
        try {
            checkCanceled();
            final int httpCode = conn.getResponseCode();
            // Any status other than 200 fails, including other 2xx codes. The catch below rethrows
            // this AppException unchanged.
            if (httpCode != 200) {
                checkCanceled();
                // some error happened!
                throw new AppException(httpCode, conn.getResponseMessage());
            }

            // 读取响应数据
            InputStream input;
            String contentEncoding = conn.getContentEncoding();
            // The stream is decompressed according to Content-Encoding, and any other value or
            // none is read raw.
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                input = new GZIPInputStream(conn.getInputStream());
            } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
                input = new InflaterInputStream(conn.getInputStream());
            } else {
                input = conn.getInputStream();
            }

            if (savePath == null) {
                String responseText;
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    checkCanceled();
                    dataStream.write(buffer, 0, count);
                }
                input.close();
                dataStream.flush();
                dataStream.close();
                // The bytes are turned into text with the platform default charset, and
                // decodeResponse may decode them further.
                responseText = new String(dataStream.toByteArray());
                checkCanceled();
                // 执行后续处理
                T obj = parseBody(decodeResponse(responseText, encode));
                checkCanceled();
                return postProcess(obj);
            }

            // The temp file is savePath with the current milliseconds appended, so savePath only
            // ever receives a finished download.
            tempPath = savePath + System.currentTimeMillis();
            com.tencent.qqpinyin.util.FileUtils.createFileIfAbsent(tempPath);
            FileOutputStream fileOutput = new FileOutputStream(tempPath);
            final int fileSize = conn.getContentLength();
            int totalSize = 0;
            int lastProgress = 0;
            byte[] buffer = new byte[2048];
            int count;
            while ((count = input.read(buffer)) != -1) {
                checkCanceled();
                fileOutput.write(buffer, 0, count);
                if (listener != null) {
                    totalSize += count;
                    // The 100L keeps the multiplication in long. For example, 2048 of 10240 bytes
                    // gives 20, and events fire only when the whole percent rises. If the length
                    // is unknown (-1), the result is negative and never fires.
                    int curProgress = (int) (totalSize * 100L / fileSize);
                    if (curProgress > lastProgress) {
                        listener.onProgressUpdate(totalSize, fileSize);
                        // Code 1 marks progress, code 2 marks success and code 3 marks failure.
                        ProgressState<Integer> event = new ProgressState<Integer>(1, totalSize, fileSize);
                        setChanged();
                        notifyObservers(event);

                        lastProgress = curProgress;
                    }
                }
                checkCanceled();
            }
            fileOutput.flush();
            fileOutput.close();
            input.close();

            File desFile = new File(tempPath);
            if (!desFile.exists()) {
                throw new AppException(ErrorType.IO, "file is illegal!!");
            }
            checkCanceled();
            desFile.renameTo(new File(savePath));
            checkCanceled();
            // 执行后续处理
            T obj = parseBody(savePath);
            checkCanceled();
            return postProcess(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // tempPath is set only once file mode has begun, so a failed or canceled download has
            // its partial file removed.
            if (!TextUtils.isEmpty(tempPath)) {
                FileUtils.deletePath(tempPath);
            }
            // UnknownHostException maps to OFFLINE, and any AppException, including CANCEL, is
            // rethrown as is. Every other exception maps to IO, unless the check below finds the
            // request canceled.
            ErrorType type = ErrorType.IO;
            if (e instanceof UnknownHostException) {
                type = ErrorType.OFFLINE;
            } else if (e instanceof AppException) {
                type = ((AppException) e).type;
                throw (AppException) e;
            }
            checkCanceled();
            throw new AppException(type, e.getMessage());
        }
    }

    protected abstract T parseBody(String body) throws AppException;

    /**
     * 对解析结果做后续处理，默认原样返回
     */
    public T postProcess(T result) throws AppException {
        return result;
    }

    /**
     * 检测当前的请求是否已经被取消，取消后抛出CANCEL类型的{@link AppException}
     *
     * @throws AppException
     */
    private void checkCanceled() throws AppException {
        if (canceled) {
            throw new AppException(ErrorType.CANCEL, "the request has been canceled");
        }
    }

    @Override
    public final void cancel() {
        // Only the flag is set, so a read blocked inside input.read stops at the next check after
        // it returns.
        this.canceled = true;
    }

    /**
     * It returns this so the call can be chained when the handler is set up.
     */
    public final ResponseCallback<T> setSavePath(String path) {
        this.savePath = path;
        return this;
    }

    private static String decodeResponse(String responseData, boolean decode) {
        String responseText = responseData;
        // With decoding, the text is URL-decoded and then passed to SecurityProxy.TeaDecode. A
        // null result leaves the original text unchanged.
        if (decode) {
            byte[] strData = SecurityProxy.getInstance().TeaDecode(UrlDecoder.decodeUrl(responseData), 0);
            if (strData != null) {
                try {
                    responseText = new String(strData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseText;
    }

    @Override
    public void onSuccess(T obj) {
        ProgressState<Object> event = new ProgressState<Object>(2, obj);
        setChanged();
        notifyObservers(event);
        // The observers are removed after the result, so any later notification reaches no one.
        deleteObservers();
    }

    @Override
    public void onFailure(AppException exception) {
        ProgressState<Object> event = new ProgressState<Object>(3, exception);
        setChanged();
        notifyObservers(event);
        deleteObservers();
    }

    @Override
    public void onProgress(int step, int total, int progress) {
    }

    @Override
    public IEntity getEntity() {
        // The default has no request body; subclasses that send one override this.
        return null;
    }

    @Override
    public List<KeyValuePair> getParams() {
        return null;
    }

}
