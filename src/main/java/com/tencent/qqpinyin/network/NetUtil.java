/*
 * Wraps Apache HttpClient GET and POST requests and turns their responses into files, byte arrays,
 * strings or raw streams, reporting progress and errors to Android Handlers as Message objects.
 * Every request goes through getHttpRequest or onPostHttpRequest, which tag the response with
 * "url" and "method" headers. The file and byte readers use those tags to send a ranged GET from
 * the byte count already read when a read fails or ends early, up to RECONNECT_MAX_NUM times.
 * Handler messages use what=2 with an ERROR_STR code, what=3 with "finishPercent", what=4 with the
 * total size in arg1, and what=-3 on cancel. cancel() sets the shared isCancel flag, and the read
 * loops poll it and clear it again.
 */
package com.tencent.qqpinyin.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 封装底层http请求方法
 */
public class NetUtil {
	public static final int SERVER_ID = 2001;
	/**
	 * Bundle key under which each error message (what = 2) carries its ErrorCode string.
	 */
	public static final String ERROR_STR = "error_str";
	public static final String ERROR_CODE_100 = "ErrorCode:100";
	public static final String ERROR_CODE_101 = "ErrorCode:101";
	public static final String ERROR_CODE_200 = "ErrorCode:200";
	public static final String ERROR_CODE_201 = "ErrorCode:201";
	/**
	 * Ends with an underscore because callers append the HTTP status, so a 404 reply is sent as
	 * "ErrorCode:202_404".
	 */
	public static final String ERROR_CODE_202 = "ErrorCode:202_";
	public static final String ERROR_CODE_300 = "ErrorCode:300";// 参数错误
	public static final String ERROR_CODE_301 = "ErrorCode:301";// 无法请求到服务器，联网异常
	/**
	 * Like ERROR_CODE_202, the HTTP status is appended after the underscore, for example
	 * "ErrorCode:302_500".
	 */
	public static final String ERROR_CODE_302 = "ErrorCode:302_";// 服务器返回状态码错误
	public static final String ERROR_CODE_400 = "ErrorCode:400";// 下载中断，网络异常，无法继续
	public static final String ERROR_CODE_401 = "ErrorCode:401";// 下载中断，网络异常，重试达到最大次数
	public static final String ERROR_CODE_500 = "ErrorCode:500";// 断点下载，中断后无法重新连接上进行断点下载
	public static final String ERROR_CODE_501 = "ErrorCode:501";// 断点下载，中断，重试次数过多
	public static final String dictServerUrl = "http://dict.example/cata_dict_new";
	/**
	 * Lazily created shared instance returned by getInstance; its Context is the one passed on the
	 * first call.
	 */
	private static NetUtil mInstance;
	/**
	 * Caps the successful re-requests of one transfer; the read loops check it before reconnecting
	 * and again after writing each block.
	 */
	public static final int RECONNECT_MAX_NUM = 10;// 断网重连最大次数
	private Context mContext;
	/**
	 * Size in bytes of the read buffer, so each read copies at most 4096 bytes and progress is
	 * checked at that granularity.
	 */
	public static final int DAT_BLOCK_MAX_SIZE = 4096;
	/**
	 * Cancel flag shared by every transfer run on this instance: cancel() sets it, each read loop
	 * polls it at the end of a pass, and the loop clears it before returning.
	 */
	private boolean isCancel;

	/**
	 * Starts with the cancel flag cleared; the Context is kept for openFileOutput in
	 * downLoadUpdateFileFromResponse.
	 */
	protected NetUtil(Context context) {
		mContext = context;
		isCancel = false;
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 *            上下文
	 * @return NetUtil 网络工具类
	 */
	public static NetUtil getInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (mInstance == null) {
			mInstance = new NetUtil(context);
		}
		return mInstance;
	}

	/**
	 * 新建实例
	 * 
	 * @param context
	 *            上下文
	 * @return NetUtil 网络工具类
	 */
	public static NetUtil getNetUtil(Context context) {
		// Unlike getInstance, gives a fresh instance with its own cancel flag, so cancel() on it
		// affects only transfers run through that object.
		return new NetUtil(context);
	}

	/**
	 * 下载指定地址的文件到指定文件
	 * 
	 * @param url
	 *            文件下载的地址
	 * @param fileName
	 *            目标文件名，包括路径
	 * @param h
	 *            设定的Handler
	 * @return 1:正常下载， <=0：发生异常中断 !要查看Handler中的消息里的错误代码
	 */
	public int downLoadUpdateFile(String url, String fileName, Handler h) {
		// Stays 0 on every error path here; only downLoadUpdateFileFromResponse can turn it into 1
		// or -3.
		int ret = 0;
		if (url == null) {
			// 请求地址不能为空
			Message m = new Message();
			Bundle data = new Bundle();
			// This method reports with the 20x codes, while downLoadFile uses the 30x codes for
			// the same three failures.
			data.putString(NetUtil.ERROR_STR, ERROR_CODE_200);
			m.setData(data);
			m.what = 2;
			h.sendMessage(m);
		} else {
			// Start 0 and end -1 add no Range header, so the whole file is requested.
			HttpResponse response = getHttpRequest(url, 0, -1, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				// 若请求成功返回，解析请求的指定边长地址到目标文件中
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					// getContentLength gives -1 when the length is unknown; the reader then falls
					// back to the Content-Length header.
					int filesize = (int) response.getEntity().getContentLength();
					ret = downLoadUpdateFileFromResponse(response, fileName, filesize, h);
				} else {
					// 服务器返回的状态码错误
					Message m = new Message();
					Bundle data = new Bundle();
					// The status is appended to the code, for example 404 gives
					// "ErrorCode:202_404".
					data.putString(NetUtil.ERROR_STR, ERROR_CODE_202 + result);
					m.setData(data);
					m.what = 2;
					h.sendMessage(m);
				}
			} else {
				// 无法解析服务器的请求,发生异常
				Message m = new Message();
				Bundle data = new Bundle();
				data.putString(NetUtil.ERROR_STR, ERROR_CODE_201);
				m.setData(data);
				m.what = 2;
				h.sendMessage(m);
			}
		}
		return ret;
	}

	/**
	 * 从网络请求返回对象中取得文件到指定目录
	 * 
	 * @param response
	 *            网络请求返回对象
	 * @param fileName
	 *            目标文件名，包括路径
	 * @param filesize
	 *            文件大小，供记录下载百分比用
	 * @param h
	 *            设定的Handler
	 * @return 1:正常下载， 0：失败， -3：取消
	 */
	private int downLoadUpdateFileFromResponse(HttpResponse response,
			String fileName, int filesize, Handler h) {
		// Default result; it is returned unchanged when no length can be found, without any
		// Handler message.
		int rt = 0;
		if (response != null) {
			// 记录返回的文件数据大小
			long file_size = filesize;
			// 如果文件长度无效就取response的head中的值
			if (file_size == -1) {
				// Fallback used when the caller passed -1; with no Content-Length header the
				// method returns 0 and sends nothing, so the caller only sees the 0.
				Header header = response.getFirstHeader("Content-Length");
				if (header == null) {
					return rt;
				}
				String version = header.getValue();
				// A non-numeric header value throws NumberFormatException out of this method.
				file_size = Integer.valueOf(version);
			}
			// 输出流变量
			FileOutputStream fos = null;
			InputStream ins = null;
			int count = 0;
			// 记录上次上报的进度，用于判断进度是否增加超过百分之一
			double base = 0;
			try {
				// openFileOutput writes into the app's private files directory and Android rejects
				// names containing a path separator, so fileName must be a bare name here;
				// MODE_PRIVATE replaces any existing content.
				fos = mContext.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				byte[] buf = new byte[DAT_BLOCK_MAX_SIZE];
				int ch = -1;
				boolean bNeedReconnect = false;// 是否需要重新连接进行断点下载
				int reconnectNum = 0; // 断点下载次数
				HttpResponse httpResponse = response;
				// The first pass reads from the response given by the caller; later reconnects
				// replace both httpResponse and ins.
				ins = httpResponse.getEntity().getContent();
				do {
					// 若需要重新连接，则重新建立连接再下载
					if (bNeedReconnect) {
						// Checked before each reconnect: once ten re-requests have succeeded, a
						// further failure ends the transfer with code 501.
						if (reconnectNum >= RECONNECT_MAX_NUM) {
							Message m = new Message();
							Bundle data = new Bundle();
							data.putString(NetUtil.ERROR_STR, ERROR_CODE_501);
							m.setData(data);
							m.what = 2;
							h.sendMessage(m);
							break;
						}
						// Relies on the "url" and "method" headers that getHttpRequest and
						// onPostHttpRequest add to every response they return.
						String url = httpResponse.getHeaders("url")[0]
								.getValue();// 将请求URL用Header的方式添加在HttpResponse中
						String method = httpResponse.getHeaders("method")[0]
								.getValue();
						// Only a response tagged "get" is requested again, with Range starting at
						// count; for a "post" response no request is made and httpResponse keeps
						// its old value.
						if (method.equals("get"))
							httpResponse = getHttpRequest(url, count, -1, null);
						if (httpResponse != null) {
							// 请求成功返回只模拟一次执行，不再循环
							ins = httpResponse.getEntity().getContent();
							bNeedReconnect = false;
							// The counter rises only on successful re-requests, not on failed
							// reads.
							reconnectNum++;
						} else {
							Message m = new Message();
							Bundle data = new Bundle();
							data.putString(NetUtil.ERROR_STR, ERROR_CODE_500);
							m.setData(data);
							m.what = 2;
							h.sendMessage(m);
							break;// 跳出总循环（重新请求出错仍然要跳出）
						}
					}
					// 正常读取流，若不能读取则进行尝试重新连接
					try {
						// An IOException marks a reconnect and skips the write; continue in a
						// do-while jumps to the !isCancel test, so a cancel is still seen between
						// retries.
						ch = ins.read(buf);
					} catch (IOException e) {
						bNeedReconnect = true;
						continue;
					}
					// The loop breaks as soon as count reaches file_size, so end of stream seen
					// here means the file is short. For example, with file_size 10000 and a stream
					// ending at 6000, the next pass asks for "bytes=6000-".
					if (ch == -1) {
						// 服务器返回的文件流已经结束，现象是文件大小未达到，考虑是异常中断。读取-1只有可能是传输结束或者异常，正常传输结束而文件大小未到达则是异常
						bNeedReconnect = true;
						// 用继续的方式（避免递归），在程序前面对bNeedResonnect进行判断。
						// 因为要执行continue,计数器要记住
					} else {
						// 将读取的信息写入文件输出流
						fos.write(buf, 0, ch);
						// Bytes written so far; the same value is the start offset of the next
						// Range request.
						count += ch;
						if (h != null) {
							// Fraction done, for example count 4096 of file_size 10000 gives
							// 0.4096.
							double tmp = (count / (file_size + 0.0));
							// A report is sent only when the integer part of the rise times 100
							// exceeds 1, so steps are about two points. From base 0, 0.0195 gives
							// 1 and is skipped, while 0.0205 gives 2 and is sent.
							if ((int) ((tmp - base) * 100) > 1) {
								base = tmp;
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putDouble("finishPercent", tmp);
								msg.setData(data);
								msg.what = 3;
								h.sendMessage(msg);
							}
						}
						// 下载完成或达到最大重连次数后跳出
						if (count >= file_size || reconnectNum == RECONNECT_MAX_NUM) {
							// 中止，防止断点下载无限次连接
							if (reconnectNum == RECONNECT_MAX_NUM) {
								// Once the tenth reconnect has happened, the loop stops after this
								// block and sends 501, even when the same block also completed the
								// file.
								Message m = new Message();
								Bundle data = new Bundle();
								data.putString(NetUtil.ERROR_STR, ERROR_CODE_501);
								m.setData(data);
								m.what = 2;
								h.sendMessage(m);
							}
							break;
						}
					}
				} while (!isCancel);
				// Cancel path: report what = -3, clear the flag so the instance can run another
				// transfer, close both streams and leave the partial file in place.
				if (isCancel) {
					Message msg = h.obtainMessage();
					msg.what = -3;
					h.sendMessage(msg);
					isCancel = false;
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if (ins != null) {
						ins.close();
					}
					return -3;
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (ins != null) {
					ins.close();
				}
			} catch (MalformedURLException e) {
				// Any exception ends the transfer; the outcome is then judged only by how many
				// bytes reached the file.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			if(isCancel == false) {
				// Success needs an exact byte match: 10000 expected and 10000 written gives 1,
				// while a short file or a final block that overshoots the declared size gives 0.
				rt = (count == file_size) ? 1 : 0; // 保存本地成功与否（文件大小一致），表示请求是否成功
			} else {
				rt = -3;
			}
			
		}
		return rt;
	}

	/**
	 * 下载指定地址的文件到指定文件
	 * 
	 * @param url
	 *            文件下载的地址
	 * @param fileName
	 *            目标文件名，包括路径
	 * @param h
	 *            设定的Handler
	 * @return 1:正常下载， <=0：发生异常中断 !要查看Handler中的消息里的错误代码
	 */
	public int downLoadFile(String url, String fileName, Handler h) {
		int ret = 0;
		if (url == null) {
			// 请求地址不能为空
			Message m = new Message();
			Bundle data = new Bundle();
			// Same failures as in downLoadUpdateFile, but reported with the 30x codes.
			data.putString(NetUtil.ERROR_STR, ERROR_CODE_300);
			m.setData(data);
			m.what = 2;
			h.sendMessage(m);
		} else {
			HttpResponse response = getHttpRequest(url, 0, -1, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				// 若请求成功返回，解析请求的指定边长地址到目标文件中
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					int filesize = (int) response.getEntity()
							.getContentLength();
					// Sends what = 4 with the total size in arg1 before any data is read; the
					// value can be -1 when the server gives no length.
					Message msg = h.obtainMessage(4,
							filesize, 0);
					h.sendMessage(msg);
					// Unlike the update download, this path treats fileName as a filesystem path
					// and creates missing parent directories.
					ret = getFileFromResponse(response, fileName, filesize, h);
				} else {
					// 服务器返回的状态码错误
					Message m = new Message();
					Bundle data = new Bundle();
					data.putString(NetUtil.ERROR_STR, ERROR_CODE_302 + result);
					m.setData(data);
					m.what = 2;
					h.sendMessage(m);
				}
			} else {
				// 无法解析服务器的请求,发生异常
				Message m = new Message();
				Bundle data = new Bundle();
				data.putString(NetUtil.ERROR_STR, ERROR_CODE_301);
				m.setData(data);
				m.what = 2;
				h.sendMessage(m);
			}
		}
		return ret;
	}

	/**
	 * 多个Handler下载文件
	 * 
	 * @param url
	 * @param fileName
	 * @param handles
	 * @return
	 */
	public int downLoadFile(String url, String fileName, List handles) {
		// Same flow as the single-Handler version, but each message is built and sent separately
		// for every non-null Handler in the raw list, since one Message object can sit in only one
		// queue. With a null or empty list the download still runs, but nobody is told anything.
		int ret = 0;
		if (url == null) {
			// 请求地址不能为空
			if (handles != null && handles.size() != 0) {
				for (int i = 0; i < handles.size(); i++) {
					Handler h = (Handler) handles.get(i);
					Message m = new Message();
					Bundle data = new Bundle();
					data.putString(NetUtil.ERROR_STR, ERROR_CODE_300);
					m.setData(data);
					m.what = 2;
					if (h != null) {
						h.sendMessage(m);
					}
				}
			}
		} else {
			HttpResponse response = getHttpRequest(url, 0, -1, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				// 若请求成功返回，解析请求的指定边长地址到目标文件中
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					int filesize = (int) response.getEntity()
							.getContentLength();
					if (handles != null && handles.size() != 0) {
						for (int i = 0; i < handles.size(); i++) {
							Handler h = (Handler) handles.get(i);
							Message msg = h.obtainMessage(
									4, filesize, 0);
							if (h != null) {
								h.sendMessage(msg);
							}
						}
					}
					// The list overload of getFileFromResponse fans progress, error and cancel
					// messages out to every Handler in the list.
					ret = getFileFromResponse(response, fileName, filesize,
							handles);
				} else {
					// 服务器返回的状态码错误
					if (handles != null && handles.size() != 0) {
						for (int i = 0; i < handles.size(); i++) {
							Handler h = (Handler) handles.get(i);
							Message m = new Message();
							Bundle data = new Bundle();
							data.putString(NetUtil.ERROR_STR, ERROR_CODE_302
									+ result);
							m.setData(data);
							m.what = 2;
							if (h != null) {
								h.sendMessage(m);
							}
						}
					}
				}
			} else {
				// 无法解析服务器的请求,发生异常
				if (handles != null && handles.size() != 0) {
					for (int i = 0; i < handles.size(); i++) {
						Handler h = (Handler) handles.get(i);
						Message m = new Message();
						Bundle data = new Bundle();
						data.putString(NetUtil.ERROR_STR, ERROR_CODE_301);
						m.setData(data);
						m.what = 2;
						if (h != null) {
							h.sendMessage(m);
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 从网络流中将内容写入文件
	 * 
	 * @param response
	 *            请求成功返回的内容
	 * @param fileName
	 *            文件名（含路径）
	 * @param filesize
	 *            文件的大小（不被下载的文件未知，为网络请求的返回头部中）
	 * @param h
	 *            记录文件下载进度
	 * @return 1 正常写入文件
	 */
	private int getFileFromResponse(HttpResponse response, String fileName,
			int filesize, Handler h) {
		// Returns 1 only when exactly file_size bytes were written, -3 when cancelled, otherwise
		// 0.
		int rt = 0;
		if (response != null) {
			// 记录返回的文件数据大小
			int count = 0;
			long file_size = filesize;
			Header length_header = null;
			// -1 means the caller did not know the size, so the Content-Length header is used
			// instead; without that header the method returns 0 at once.
			if (file_size == -1) {
				if (response == null) {
					return rt;
				} else {
					length_header = response.getFirstHeader("Content-Length");
					if (length_header == null) {
						return rt;
					} else {
						// A non-numeric header value throws NumberFormatException out of this
						// method.
						file_size = Integer.valueOf(length_header.getValue());
					}
				}
			}
			// 输出流变量
			FileOutputStream fos = null;
			InputStream ins = null;
			try {
				// fileName is a full path here; missing parent directories are created first, and
				// if they cannot be created the FileOutputStream constructor throws and the result
				// is 0.
				File tmpFile = new File(fileName);
				File tmpDir = tmpFile.getParentFile();
				if (tmpDir != null) {
					if (!tmpDir.exists()) {
						tmpDir.mkdirs();
					}
				}
				// Opening in this mode truncates any existing file at that path.
				fos = new FileOutputStream(tmpFile);
				byte[] buf = new byte[DAT_BLOCK_MAX_SIZE];
				int ch = -1;
				boolean bNeedReconnect = false;// 是否需要重新连接进行断点下载
				int reconnectNum = 0; // 断点下载次数
				HttpResponse httpResponse = response;
				ins = httpResponse.getEntity().getContent();
				double basePercent = 0;
				do {
					// 若需要重新连接，则重新建立连接再下载
					if (bNeedReconnect) {
						// This reader reports retry exhaustion with 401 and a failed re-request
						// with 400, where downLoadUpdateFileFromResponse uses 501 and 500.
						if (reconnectNum >= RECONNECT_MAX_NUM) {
							Message m = new Message();
							Bundle data = new Bundle();
							data.putString(NetUtil.ERROR_STR, ERROR_CODE_401);
							m.setData(data);
							m.what = 2;
							h.sendMessage(m);
							break;
						}
						String url = httpResponse.getHeaders("url")[0]
								.getValue();// 将请求URL用Header的方式添加在HttpResponse中
						String method = httpResponse.getHeaders("method")[0]
								.getValue();
						// Only a "get" response is re-requested from offset count; onHostToFile
						// responses are tagged "post" and are not sent again.
						if (method.equals("get"))
							httpResponse = getHttpRequest(url, count, -1, null);
						if (httpResponse != null) {
							// 请求成功返回只模拟一次执行，不再循环
							ins = httpResponse.getEntity().getContent();
							reconnectNum++;
							bNeedReconnect = false;
						} else {
							Message m = new Message();
							Bundle data = new Bundle();
							data.putString(NetUtil.ERROR_STR, ERROR_CODE_400);
							m.setData(data);
							m.what = 2;
							h.sendMessage(m);
							break;
						}
					}
					// 正常读取流，若不能读取则进行尝试重新连接
					try {
						// An IOException leads to a reconnect on the next pass; continue still
						// evaluates the !isCancel condition first.
						ch = ins.read(buf);
					} catch (IOException e) {
						bNeedReconnect = true;
						continue;
					}
					if (ch == -1) {
						// 服务器返回的文件流已经结束，现象是文件大小未达到，考虑是异常中断。读取-1只有可能是传输结束或者异常，正常传输结束而文件大小未到达则是异常
						bNeedReconnect = true;
						// 用继续的方式（避免递归），在程序前面对bNeedResonnect进行判断。
						// 因为要执行continue,计数器要记住
					} else {
						// 将读取的信息写入文件输出流
						fos.write(buf, 0, ch);
						count += ch;
						if (h != null) {
							double percent = count / (file_size + 0.0);
							// Threshold here is any rise of at least one whole point: from base 0,
							// a percent of 0.0105 gives 1 and is reported. Each report also
							// carries the byte count as "currentSize".
							if ((int) ((percent - basePercent) * 100) > 0) {
								basePercent = percent;
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putDouble("finishPercent",
										count / (file_size + 0.0));
								data.putInt("currentSize", count);
								msg.setData(data);
								msg.what = 3;
								h.sendMessage(msg);
							}
						}

						// 下载完成或达到最大重连次数后跳出
						if (count >= file_size || reconnectNum >= RECONNECT_MAX_NUM) {
							// 中止，防止断点下载无限次连接
							if (reconnectNum >= RECONNECT_MAX_NUM) {
								// Once ten reconnects have succeeded, the loop stops after this
								// block and sends 401, even if the file is complete.
								Message m = new Message();
								Bundle data = new Bundle();
								data.putString(NetUtil.ERROR_STR, ERROR_CODE_401);
								m.setData(data);
								m.what = 2;
								h.sendMessage(m);
							}
							break;
						}
					}
				} while (!isCancel);

				// Cancel path: report what = -3 and clear the flag; the finally block still runs
				// on this return and closes ins, which this branch does not close itself.
				if (isCancel) {
					Message msg = h.obtainMessage();
					msg.what = -3;
					h.sendMessage(msg);
					isCancel = false;
					fos.flush();
					fos.close();
					return -3;
				}

				fos.flush();
				fos.close();
				ins.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// Closes whatever is still open and nulls both references, whether the loop ended
				// normally, by exception or by the cancel return.
				try {
					if (ins != null) {
						ins.close();
						ins = null;
					}
					if (fos != null) {
						fos.close();
						fos = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(isCancel == false) {
				// Exact byte match required: a download cut short after retries, or an exception,
				// leaves count below file_size and gives 0.
				rt = (count == file_size) ? 1 : 0; // 保存本地成功与否（文件大小一致），表示请求是否成功
			} else {
				Message msg = h.obtainMessage();
				msg.what = -3;
				h.sendMessage(msg);
				isCancel = false;
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if (ins != null) {
						ins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				rt = -3;
			}

		}
		return rt;
	}

	/**
	 * List counterpart of the Handler version: same reading, reconnect and 1 % progress rules, but
	 * every error (400, 401), progress and cancel message is sent to each non-null Handler in the
	 * raw list. Progress is computed only when the list has at least one entry.
	 */
	private int getFileFromResponse(HttpResponse response, String fileName,
			int filesize, List handles) {
		int rt = 0;
		if (response != null) {
			// 记录返回的文件数据大小
			int count = 0;
			long file_size = filesize;
			Header length_header = null;
			if (file_size == -1) {
				if (response == null) {
					return rt;
				} else {
					length_header = response.getFirstHeader("Content-Length");
					if (length_header == null) {
						return rt;
					} else {
						file_size = Integer.valueOf(length_header.getValue());
					}
				}
			}
			// 输出流变量
			FileOutputStream fos = null;
			InputStream ins = null;
			try {
				File tmpFile = new File(fileName);
				File tmpDir = tmpFile.getParentFile();
				if (tmpDir != null) {
					if (!tmpDir.exists()) {
						tmpDir.mkdirs();
					}
				}
				fos = new FileOutputStream(tmpFile);
				byte[] buf = new byte[DAT_BLOCK_MAX_SIZE];
				int ch = -1;
				boolean bNeedReconnect = false;// 是否需要重新连接进行断点下载
				int reconnectNum = 0; // 断点下载次数
				HttpResponse httpResponse = response;
				ins = httpResponse.getEntity().getContent();
				double basePercent = 0;
				do {
					// 若需要重新连接，则重新建立连接再下载
					if (bNeedReconnect) {
						if (reconnectNum >= RECONNECT_MAX_NUM) {
							// The null check sits in the loop condition, so a null list skips the
							// 401 reports and the transfer just stops.
							for (int i = 0; handles != null && i < handles.size(); i++) {
								Handler h = (Handler) handles.get(i);
								Message m = new Message();
								Bundle data = new Bundle();
								data.putString(NetUtil.ERROR_STR, ERROR_CODE_401);
								m.setData(data);
								m.what = 2;
								if (h != null) {
									h.sendMessage(m);
								}
							}
							break;
						}
						String url = httpResponse.getHeaders("url")[0]
								.getValue();// 将请求URL用Header的方式添加在HttpResponse中
						String method = httpResponse.getHeaders("method")[0]
								.getValue();
						if (method.equals("get"))
							httpResponse = getHttpRequest(url, count, -1, null);
						if (httpResponse != null) {
							// 请求成功返回只模拟一次执行，不再循环
							ins = httpResponse.getEntity().getContent();
							reconnectNum++;
							bNeedReconnect = false;
						} else {
							if (handles != null && handles.size() != 0) {
								for (int i = 0; i < handles.size(); i++) {
									Handler h = (Handler) handles.get(i);
									Message m = new Message();
									Bundle data = new Bundle();
									data.putString(NetUtil.ERROR_STR,
											ERROR_CODE_400);
									m.setData(data);
									m.what = 2;
									if (h != null) {
										h.sendMessage(m);
									}
								}
							}
							break;
						}
					}
					// 正常读取流，若不能读取则进行尝试重新连接
					try {
						// A failed read is retried through a reconnect on the next pass rather
						// than ending the transfer.
						ch = ins.read(buf);
					} catch (IOException e) {
						bNeedReconnect = true;
						continue;
					}
					if (ch == -1) {
						// 服务器返回的文件流已经结束，现象是文件大小未达到，
						// 考虑是异常中断。读取-1只有可能是传输结束或者异常，
						// 正常传输结束而文件大小未到达则是异常
						bNeedReconnect = true;
						// 用继续的方式（避免递归），在程序前面对bNeedResonnect进行判断。
						// 因为要执行continue,计数器要记住
					} else {
						// 将读取的信息写入文件输出流
						fos.write(buf, 0, ch);
						count += ch;
						if (handles != null && handles.size() != 0) {
							double percent = count / (file_size + 0.0);
							if ((int) ((percent - basePercent) * 100) > 0) {
								basePercent = percent;
								if (handles != null && handles.size() != 0) {
									for (int i = 0; i < handles.size(); i++) {
										Handler h = (Handler) handles.get(i);
										// A fresh Message per Handler, because a Message already
										// sent cannot be queued again.
										Message msg = new Message();
										Bundle data = new Bundle();
										data.putDouble(
												"finishPercent",
												count / (file_size + 0.0));
										data.putInt("currentSize",
												count);
										msg.setData(data);
										msg.what = 3;
										if (h != null) {
											h.sendMessage(msg);
										}
									}
								}
							}
						}
						// 下载完成或达到最大重连次数后跳出
						if (count >= file_size || reconnectNum == RECONNECT_MAX_NUM) {
							// 中止，防止断点下载无限次连接
							if (reconnectNum == RECONNECT_MAX_NUM
									&& handles != null && handles.size() != 0) {
								for (int i = 0; i < handles.size(); i++) {
									Handler h = (Handler) handles.get(i);
									Message m = new Message();
									Bundle data = new Bundle();
									data.putString(NetUtil.ERROR_STR,
											ERROR_CODE_401);
									m.setData(data);
									m.what = 2;
									if (h != null) {
										h.sendMessage(m);
									}
								}
							}
							break;
						}
					}
				} while (!isCancel);

				// Cancel path: every Handler gets what = -3, the flag is cleared, and the finally
				// block closes the input stream on return.
				if (isCancel) {
					if (handles != null && handles.size() != 0) {
						for (int i = 0; i < handles.size(); i++) {
							Handler h = (Handler) handles.get(i);
							Message msg = h.obtainMessage();
							msg.what = -3;
							if (h != null) {
								h.sendMessage(msg);
							}
						}
					}
					isCancel = false;
					fos.flush();
					fos.close();
					return -3;
				}

				fos.flush();
				fos.close();
				ins.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				try {
					if (ins != null) {
						ins.close();
						ins = null;
					}
					if (fos != null) {
						fos.close();
						fos = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isCancel == false) {
				// Same exact-size rule as the single-Handler version: 1 only when count equals
				// file_size.
				rt = (count == file_size) ? 1 : 0; // 保存本地成功与否（文件大小一致），表示请求是否成功
			} else {
				if (handles != null && handles.size() != 0) {
					for (int i = 0; i < handles.size(); i++) {
						Handler h = (Handler) handles.get(i);
						Message msg = h.obtainMessage();
						msg.what = -3;
						if (h != null) {
							h.sendMessage(msg);
						}
					}
				}
				isCancel = false;
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if (ins != null) {
						ins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				rt = -3;
			}
		}
		return rt;
	}

	/**
	 * 获取网络流内容
	 * 
	 * @param url
	 *            请求的URL
	 * @param fileName
	 *            文件名
	 * @param h
	 *            记录进度的handle
	 * @return 网络流，若为空，则请求失败不能获取数据
	 */
	public InputStream getInputStream(String url, String fileName, Handler h) {
		// Returns the live entity stream of a plain GET, which the caller then owns and must
		// close; null for a null URL, a failed request or any status other than 200 or 202.
		InputStream rt = null;
		if (url != null) {
			HttpResponse response = getHttpRequest(url, 0, -1, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					// No progress is reported and no retry is made; reading the stream is left to
					// the caller.
					rt = getInputStreamFromResponse(response);
				}
			}
		}
		return rt;
	}

	/**
	 * 由POST请求的返回，取得服务器返回的文件流，记录到程序指定的目录下
	 * 
	 * @param url
	 *            POST请求的目标地址
	 * @param params
	 *            POST传入参数，编码后的请求体
	 * @param fileName
	 *            指定的文件名
	 * @param file_size
	 *            记录请求文件大小的参数
	 * @param h
	 *            记录进度的handle
	 * @return 1正常, 0失败, -3取消
	 */
	public int onHostToFile(String url, HttpEntity params, String fileName,
			int file_size, Handler h) {
		// Posts params, then writes the reply to fileName as a path through getFileFromResponse;
		// pass file_size -1 to use the Content-Length header.
		int ret = 0;
		if (url != null) {
			HttpResponse response = onPostHttpRequest(url, params, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					// On a failed request or a status other than 200 or 202 the result stays 0 and
					// the Handler gets no message.
					ret = getFileFromResponse(response, fileName, file_size, h);
				}
			}
		}
		return ret;
	}

	/**
	 * 从请求响应中获取文件转为字符串
	 * 
	 * @param url
	 *            请求的URL
	 * @param params
	 *            post请求的内容
	 * @return 文件内容的字符串形式，请求失败或解析失败为null
	 */
	public String onHostToString(String url, HttpEntity params, Handler h,
			double rate, double start) {
		// Returns the body of a POST reply as text, or null when the request, the status or the
		// byte read fails.
		String rt = null;
		if (url != null) {
			HttpResponse response = onPostHttpRequest(url, params, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					// rate and start rescale progress so this download can fill part of a larger
					// bar; with rate 0.5 and start 0.5, half of this body reads as 0.75.
					byte[] bt = getByteFromReponse(response, h, rate, start);
					if (bt != null) {
						// Decodes with the platform default charset, which is UTF-8 on Android.
						rt = new String(bt);
					}
				}
			}
		}
		return rt;
	}

	/**
	 * 由POST请求的返回，取得服务器返回的字节
	 * 
	 * @param url
	 *            POST请求的目标地址
	 * @param params
	 *            post请求的内容
	 * @return
	 */
	public byte[] onHostToByte(String url, HttpEntity params) {
		byte[] rt = null;
		if (url != null) {
			HttpResponse response = onPostHttpRequest(url, params, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					// No Handler, so rate and start only enter a progress value that is never
					// sent.
					rt = getByteFromReponse(response, null, 1.0, 1.0);
				}
			}
		}
		return rt;
	}

	/**
	 * 由POST请求的返回，取得服务器返回的文件流
	 * 
	 * @param url
	 *            POST请求的目标地址
	 * @param params
	 *            post请求的内容
	 * @return
	 */
	public InputStream onHostToStream(String url, HttpEntity params) {
		InputStream rt = null;
		if (url != null) {
			HttpResponse response = onPostHttpRequest(url, params, null);
			if (response != null) {
				int result = response.getStatusLine().getStatusCode();
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_ACCEPTED) {
					// The caller owns the returned stream and must close it; no retry is made on
					// this path.
					rt = getInputStreamFromResponse(response);
				}
			}
		}
		return rt;
	}

	/**
	 * 将一个请求返回的响应转为字节
	 * 
	 * @param response
	 *            请求返回的内容
	 * @param h
	 *            记录进度的Handler
	 * @param rate
	 *            文件下载进度百分比记录缩小比
	 * @param start
	 *            文件下载进度百分比记录开始进度
	 * @return 字节数组
	 */
	public byte[] getByteFromReponse(HttpResponse response, Handler h,
			double rate, double start) {
		byte[] rt = null;
		if (response != null) {
			// Clearing the flag at the start means a cancel() issued before this call is
			// discarded.
			isCancel = false;
			// Placeholder that the branches below always overwrite.
			int length = 10000;
			Header length_header = response.getFirstHeader("Content-Length");
			if (length_header != null) {
				// 如果有消息头查找文件长度，若文件过长导致内存溢出时要注意
				length = Integer.valueOf(length_header.getValue());
			} else {
				length = (int) response.getEntity().getContentLength();
			}
			// A length of zero or less switches to read-until-end mode, so an empty body comes
			// back as an empty array rather than null.
			if (length <= 0) {
				length = -1; // 长度未知时读到流结束为止
			}
			ByteArrayOutputStream resData = new ByteArrayOutputStream(
					length > 0 ? Math.min(length, DAT_BLOCK_MAX_SIZE) : DAT_BLOCK_MAX_SIZE);
			InputStream ins = null;
			int count = 0;
			try {
				byte[] buf = new byte[DAT_BLOCK_MAX_SIZE];
				int ch = -1;
				boolean bNeedReconnect = false;// 是否需要重新连接进行断点下载
				int reconnectNum = 0; // 断点下载次数
				HttpResponse httpResponse = response;
				ins = httpResponse.getEntity().getContent();
				double basePercent = 0;
				do {
					// 若需要重新连接，则重新建立连接再下载
					if (bNeedReconnect) {
						// Unlike the file readers, no Handler message is sent here; the caller
						// only sees the null result.
						if (reconnectNum >= RECONNECT_MAX_NUM) {
							break;
						}
						String url = httpResponse.getHeaders("url")[0]
								.getValue();// 将请求URL用Header的方式添加在HttpResponse中
						String method = httpResponse.getHeaders("method")[0]
								.getValue();
						// Only a "get" response is requested again from offset count; POST replies
						// from the onHost methods are tagged "post".
						if (method.equals("get"))
							httpResponse = getHttpRequest(url, count, -1, null);
						if (httpResponse == null) {
							// 重新连接失败，无法继续读取
							break;
						}
						ins = httpResponse.getEntity().getContent();
						reconnectNum++;
						bNeedReconnect = false;
					}
					// 正常读取流，若不能读取则进行尝试重新连接
					try {
						ch = ins.read(buf);
					} catch (IOException e) {
						bNeedReconnect = true;
						continue;
					}
					if (ch == -1) {
						// With an unknown length, end of stream means done; setting length to
						// count lets the final equality check succeed.
						if (length == -1) {
							// 长度未知，流结束即读取完成
							length = count;
							break;
						}
						// 服务器返回的文件流已经结束，现象是文件大小未达到，
						// 考虑是异常中断。读取-1只有可能是传输结束或者异常，
						// 正常传输结束而文件大小未到达则是异常
						bNeedReconnect = true;
						// 用继续的方式（避免递归），在程序前面对bNeedResonnect进行判断。
						// 因为要执行continue,计数器要记住
					} else {
						// Clips the last block so no more than length bytes are kept; with length
						// 5000, count 4096 and a 4096-byte read, n is 904.
						int n = (length == -1) ? ch : Math.min(ch, length - count);
						resData.write(buf, 0, n);
						// 将读取的信息复制到结果数组
						count += n;
						if (h != null) {
							// Example: count 2500 of length 10000 with rate 0.5 and start 0.2
							// gives 0.325.
							double percent = count / (length + 0.0) * rate
									+ start;
							// Reports only when the rise times 100 exceeds 1, so steps are about
							// two points, as in downLoadUpdateFileFromResponse.
							if ((int) ((percent - basePercent) * 100) > 1) {
								basePercent = percent;
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putDouble("finishPercent",
										percent);
								msg.setData(data);
								msg.what = 3;
								h.sendMessage(msg);
							}
						}
						// 读满长度后跳出
						if (length != -1 && count >= length) {
							break;
						}
						// 异常判断,达到最大重连次数后跳出
						if (reconnectNum == RECONNECT_MAX_NUM) {
							// 中止，防止断点下载无限次连接
							break;
						}
					}
				} while (!isCancel);
				// Cleared on every exit, so the instance is ready for the next transfer.
				isCancel = false;
				if (ins != null) {
					ins.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// Bytes are returned only when count equals length; for an unknown length that ran to
			// the end of the stream, length was set to count, for example 7000. A cancelled,
			// failed or short read gives null.
			rt = (count == length) ? resData.toByteArray() : null; // 保存本地成功与否（文件大小一致），表示请求是否成功
		}
		return rt;
	}

	/**
	 * 从请求响应中获取HTTP响应头，连接异常返回null
	 * 
	 * @param url
	 *            请求的目标URL
	 * @return HttpResponse http响应头
	 */
	public HttpResponse getHttpRequest(String url, int start, int end,
			Header[] headers) {
		// Null URL gives null without any request.
		if (url == null) {
			return null;
		}
		HttpResponse rt = null;
		HttpGet request = new HttpGet(url);
		// The Range header is added only when resuming or bounding the request: start 6000 with
		// end -1 sends "bytes=6000-", and start 0 with end 99 sends "bytes=0-99".
		if (start > 0 || end >= 0) {
			request.addHeader("Range", "bytes=" + start + "-"
					+ (end >= 0 ? String.valueOf(end) : ""));
		}
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				request.addHeader(headers[i]);
			}
		}
		// A new client per call, with 10-second connect and socket timeouts given in milliseconds.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 10000);
		client.getParams().setParameter("http.socket.timeout", 10000);
		// 代理地址不为空时，设置代理
		String[] ipAndPort = UpdateService.detectProxy();
		if (ipAndPort != null) {
			HttpHost proxy = new HttpHost(ipAndPort[0], 80); // 创建proxy，端口固定为80
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);// 设置代理
		}

		try {
			rt = client.execute(request);
			// Tags the response so the readers can re-issue it: setHeader replaces any "url"
			// header from the server, and "method" = "get" marks it as repeatable.
			rt.setHeader("url", url);
			rt.addHeader("method", "get");
		} catch (UnsupportedEncodingException e) {
			// Every failure becomes a null result without logging, so callers cannot tell a
			// timeout from a protocol error.
			rt = null;
		} catch (ClientProtocolException e) {
			rt = null;
		} catch (IOException e) {
			rt = null;
		} catch (Exception e) {
			rt = null;
		}
		return rt;
	}

	/**
	 * 从POST请求响应中取得HTTP响应头
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求的参数用httpEntity表示
	 * @param header
	 *            附加的请求头
	 * @return HttpResponse
	 */
	private HttpResponse onPostHttpRequest(String url, HttpEntity params,
			Header[] header) {
		// Sends params as the POST body and returns the raw response, or null on a null URL or any
		// exception.
		HttpResponse rt;
		if (url == null) {
			rt = null;
		} else {
			// A new client per call; the proxy and timeout rules match getHttpRequest.
			HttpClient httpClient = new DefaultHttpClient();
			String[] ipAndPort = UpdateService.detectProxy();

			if (ipAndPort != null) {
				HttpHost proxy = new HttpHost(ipAndPort[0], 80); // 创建proxy，端口固定为80
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);// 设置代理
			}

			try {
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
						10000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
				HttpPost request = new HttpPost(url);
				// Declares a form-encoded UTF-8 body, so params must already be encoded that way.
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				request.setEntity(params);
				// Replaces the request's own parameter set with one holding "Expect" = false, then
				// drops any Expect header.
				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter("Expect", false);
				request.setParams(httpParams);
				request.removeHeaders("Expect");
				if (header != null) {
					for (int i = 0; i < header.length; i++) {
						request.addHeader(header[i]);
					}
				}
				rt = httpClient.execute(request);
                // Tagged "post", so the readers' reconnect step never sends this request again.
                rt.addHeader("url", url);
                rt.addHeader("method", "post");
			} catch (UnsupportedEncodingException e1) {
				rt = null;
				e1.printStackTrace();
			} catch (ClientProtocolException e2) {
				rt = null;
				e2.printStackTrace();
			} catch (IOException e3) {
				rt = null;
				e3.printStackTrace();
			} catch (Exception e) {
				rt = null;
			}
		}
		return rt;
	}

	/**
	 * 从响应中获取一个流
	 * 
	 * @param response
	 *            请求响应
	 * @return 请求响应中的数据包装为流
	 */
	private InputStream getInputStreamFromResponse(HttpResponse response) {
		// Returns the live entity stream; IllegalStateException or IOException is printed and null
		// is returned.
		InputStream ins = null;
		if (response != null) {
			try {
				ins = response.getEntity().getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ins;
	}

	/**
	 * Only sets the flag; a running loop stops after its current read returns, which can take up
	 * to the 10-second socket timeout.
	 */
	public void cancel() {
		isCancel = true;
	}
	
	/**
	 * True only between a cancel() call and the moment a read loop notices it and clears the flag.
	 */
	public boolean isCancel() {
		return isCancel;
	}

}
