/*
 * Turns an HttpURLConnection response into a typed result for a request's callback.
 * parseResponseWithProgress rejects any code but 200 and unwraps gzip or deflate bodies. It then
 * either buffers the body as text (possibly decoded, and checked for a 406 login-expired code) or
 * streams it into a timestamped temp file that is renamed to downloadPath. The text or the path is
 * then passed through the subclass's parseString and then parseResult. A volatile canceled flag,
 * set by onRequestCanceled, is polled between steps. onResult and onError each send one
 * ProgressState to the observers and then remove them all.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.ApiCodeResponse;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.network.SecurityProxy;
import com.tencent.qqpinyin.util.Base64;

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
 * Base handler that reads a response into memory or into downloadPath. It reports progress,
 * results and errors to observers as ProgressStates.
 */
public abstract class AbstractResponseHandler<T> extends Observable implements RequestHandler<T> {
	/**
	 * Volatile, so a cancel from another thread is seen at the reading thread's next
	 * checkCanceled.
	 */
	private volatile boolean canceled;
	/**
	 * Null means the body is buffered and parsed as text. Otherwise the body is written to this
	 * path, and parseString gets the path.
	 */
	private String downloadPath;
	/**
	 * Written only for HEAD requests, so after other methods it keeps its earlier value or null.
	 */
	private String etag;

	public AbstractResponseHandler() {
	}

	/**
	 * Receives the decoded text body, or in download mode the downloadPath, and builds the typed
	 * result.
	 */
	protected abstract T parseString(String body) throws AppException;

	@Override
	public T parseResponse(HttpURLConnection conn, Request request) throws AppException {
		// With no listener, no progress events reach the listener or the observers.
		return this.parseResponseWithProgress(conn, null, request);
	}


	@Override
	public T parseResponseWithProgress(HttpURLConnection conn, ProgressListener progressListener, Request request) throws AppException {
		// Declared outside the try so that the catch can delete a partly written temp file.
		String tempFileAbsolutePath = null;

		try {
			checkCanceled();

			conn.setInstanceFollowRedirects(true);

			// Any code but 200, including other 2xx codes, becomes a SERVER AppException that
			// carries the code and the message.
			int respCode = conn.getResponseCode();
			if (respCode != 200) {

				checkCanceled();

				throw new AppException(respCode, conn.getResponseMessage());
			} else {

				String encoding = conn.getContentEncoding();
				InputStream is;
				// Chooses a decompressing stream from Content-Encoding. A missing or other value
				// reads the stream as it is.
				if ("gzip".equalsIgnoreCase(encoding)) {
					is = new GZIPInputStream(conn.getInputStream());
				} else if ("deflate".equalsIgnoreCase(encoding)) {
					is = new InflaterInputStream(conn.getInputStream());
				} else {
					is = conn.getInputStream();
				}

				if (Request.RequestMethod.HEAD.ordinal() == request.method.ordinal()) {
					this.etag = conn.getHeaderField("ETag");
				}

				if (this.downloadPath == null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[2048];

					int len;
					while ((len = is.read(buf)) != -1) {
						checkCanceled();
						baos.write(buf, 0, len);
					}

					is.close();
					baos.flush();
					baos.close();
					String body = new String(baos.toByteArray());
					checkCanceled();

					// retryEnabled is passed as the encrypted flag. When it is true, the body goes
					// through Base64 and TeaDecode first.
					body = this.decodeIfEncrypted(body, request.retryEnabled);
					if (request != null && (request.method == Request.RequestMethod.ENCRYPT_WALL
							|| request.method == Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY)) {
						// Decodes the raw bytes, not the text above. The body is replaced only
						// when the encryptor returns a non-null array.
						byte[] decodeResponse = request.encryptor.decodeResponse(baos.toByteArray());
						if (decodeResponse != null) {
							body = new String(decodeResponse);
						}
					}

					// A 406 code in the body ends the call as an IO error before parseString runs.
					if (checkLoginExpired(body, request))
						throw new AppException(AppException.ErrorType.IO, "user login is overtime!!");

					T result = this.parseString(body);
					checkCanceled();
					return this.parseResult(result);
				} else {
					// Writes to a sibling path made of downloadPath plus the current millis, so
					// downloadPath only gets the file once it is fully written.
					tempFileAbsolutePath = this.downloadPath + System.currentTimeMillis();
					ensureFileExists(tempFileAbsolutePath);
					FileOutputStream fos = new FileOutputStream(tempFileAbsolutePath);
					// getContentLength returns -1 when the length is unknown. That makes every
					// percentage negative, so no progress is reported.
					int totalSize = conn.getContentLength();
					byte[] buf = new byte[2048];
					int secSize = 0;
					int oldPro = 0;

					while (true) {
						int sec;
						while ((sec = is.read(buf)) != -1) {
							checkCanceled();
							fos.write(buf, 0, sec);
							if (progressListener != null) {
								secSize += sec;
								// The long cast keeps secSize*100 from overflowing an int for
								// bodies past about 21 MB. For example, 4096 of 10000 bytes gives
								// 40, which is reported only because it is above the last value.
								int newPro = (int) ((long) secSize * 100 / (long) totalSize);
								if (newPro > oldPro) {
									progressListener.onProgressUpdate(secSize, totalSize);
									// Observers get code 1 for progress, 2 for a result and 3 for
									// an error.
									ProgressState file = new ProgressState(1, secSize, totalSize);
									this.setChanged();
									this.notifyObservers(file);
									oldPro = newPro;
								}
							}

							checkCanceled();
						}

						fos.flush();
						fos.close();
						is.close();

						File tempFile = new File(tempFileAbsolutePath);
						if (!tempFile.exists()) {
							throw new AppException(AppException.ErrorType.IO, "file is illegal!!");
						} else {
							checkCanceled();
							tempFile.renameTo(new File(this.downloadPath));
							checkCanceled();
							// In download mode, parseString receives the file path, not the
							// content.
							T r = this.parseString(this.downloadPath);
							checkCanceled();
							return this.parseResult(r);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the temp file on any failure, including a cancel. If the rename already
			// happened, nothing is left at that path to delete.
			if (!TextUtils.isEmpty(tempFileAbsolutePath)) {
				deleteQuietly(tempFileAbsolutePath);
			}

			AppException.ErrorType type = AppException.ErrorType.IO;
			// UnknownHostException maps to OFFLINE and an AppException is rethrown unchanged.
			// Anything else becomes IO.
			if (e instanceof UnknownHostException) {
				type = AppException.ErrorType.OFFLINE;
			} else if (e instanceof AppException) {
				AppException appException = (AppException) e;
				type = appException.type;
				throw appException;

			}

			// If the cancel flag was set in the meantime, a failure that is not an AppException
			// turns into CANCEL instead.
			checkCanceled();
			throw new AppException(type, e.getMessage());
		}
	}

	/**
	 * Parses the body as an ApiCodeResponse and returns true for code 406, whether or not anyone
	 * is logged in. If someone is, it shows the server message, logs out and starts a login. A
	 * parse error counts as not expired.
	 */
	private boolean checkLoginExpired(String body, final Request request) {
		try {
			if (!TextUtils.isEmpty(body)) {
				final ApiCodeResponse apiResponse2 = JsonUtils.fromJsonOrNew(body, ApiCodeResponse.class);
				if (apiResponse2.getCode() == 406) {
					if (AccountApi.Holder.getInstance(request.getContext()).isLogin()) {
						// run in ui
						new Handler(request.getContext().getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(request.getContext(), apiResponse2.getMsg(), Toast.LENGTH_SHORT).show();
							}
						});

						AccountApi.Holder.getInstance(request.getContext()).logout();
						AccountApi.Holder.getInstance(request.getContext()).login(null);
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void deleteQuietly(String path) {
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				deleteRecursively(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deletes depth first, so each directory is emptied before its own delete.
	 */
	private static void deleteRecursively(File file) {
		if (file != null && file.exists()) {
			if (file.isFile()) {
				renameAndDelete(file);
			} else if (file.isDirectory()) {
				File[] subs = file.listFiles();
				if (subs != null && subs.length != 0) {
					for (int i = 0; i < subs.length; ++i) {
						deleteRecursively(subs[i]);
					}

					renameAndDelete(file);
				} else {
					renameAndDelete(file);
				}
			}

		}
	}

	/**
	 * Renames the file to the current millis in the same folder and deletes that name. Returns
	 * false if the file is missing or the rename fails.
	 */
	private static boolean renameAndDelete(File src) {
		if (src != null && src.exists()) {
			String newPath = src.getParent() + File.separator + System.currentTimeMillis();
			File newFile = new File(newPath);
			return src.renameTo(newFile) ? newFile.delete() : false;
		} else {
			return false;
		}
	}

	/**
	 * Creates missing parent folders and an empty file. Failures are only printed, so they surface
	 * when the caller opens the file.
	 */
	public static void ensureFileExists(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}

				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void checkCanceled() throws AppException {
		if (this.canceled) {
			throw new AppException(AppException.ErrorType.CANCEL, "the request has been canceled");
		}
	}

	@Override
	public void onRequestCanceled() {
		this.canceled = true;
	}

	public RequestHandler<T> setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
		return this;
	}

	/**
	 * Hook called on every parsed result. The default returns the result unchanged.
	 */
	public T parseResult(T result) throws AppException {
		return result;
	}

	@Override
	public void onResult(T result) {
		ProgressState event = new ProgressState(2, result);
		this.setChanged();
		this.notifyObservers(event);
		this.deleteObservers();
	}

	@Override
	public void onError(AppException e) {
		ProgressState event = new ProgressState(3, e);
		this.setChanged();
		this.notifyObservers(event);
		this.deleteObservers();
	}

	/**
	 * Base64-decodes the data and passes it to TeaDecode. Data is returned unchanged when
	 * encrypted is false or the decode gives null.
	 */
	public String decodeIfEncrypted(String data, boolean encrypted) {
		if (encrypted) {
			byte[] result = SecurityProxy.getInstance().TeaDecode(Base64.decode(data), 0);
			if (result != null) {
				try {
					data = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	public String getEtag() {
		return this.etag;
	}

	@Override
	public List<KeyValue> getParams() {
		return null;
	}

	@Override
	public void onProgress(int now, int total, int percent) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public IEntity loadCachedEntity() throws AppException {
		return null;
	}

	@Override
	public String getPostContent() {
		return null;
	}
}
