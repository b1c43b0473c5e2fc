/*
 * Sends HTTP GET and POST requests with Apache HttpClient, using 10-second timeouts and an
 * optional proxy from UpdateService.detectProxy, then streams the response body into a file or an
 * in-memory byte array. The request helpers tag each response with local "url" and "method"
 * headers. The streaming loops read these back to re-issue a GET from the beginning when a read
 * fails or the stream ends early, up to 10 times. Progress, length and error notices reach callers
 * as Handler messages. The file loops return 1 on a complete body, 0 otherwise and -3 on cancel.
 * One cancelled flag per instance is set by cancel() and polled and cleared by whichever loop is
 * running.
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
import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * getInstance hands out one lazily cached object, while newInstance gives a separate object whose
 * cancelled flag is independent of the cached one.
 */
public final class HttpDownloader {

	/**
	 * Set by cancel() and checked by each read loop's do-while condition between chunks. A loop
	 * that sees it resets it to false, so one cancel() stops only the download that observes it.
	 */
	private boolean cancelled;
	/**
	 * Only downloadToFile uses this, through openFileOutput, so the path given there is a name in
	 * the app's private file storage rather than a full path.
	 */
	private Context context;
	/**
	 * Created by the first getInstance call and kept for the process, holding the Context from
	 * that first call.
	 */
	private static HttpDownloader instance = null;

	private HttpDownloader(Context context) {
		this.context = context;
		this.cancelled = false;
	}

	/**
	 * Later calls return the cached object and ignore their Context argument.
	 */
	public static HttpDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new HttpDownloader(context);
		}
		return instance;
	}

	public static HttpDownloader newInstance(Context context) {
		return new HttpDownloader(context);
	}

	/**
	 * Returns null when path is null or when execute throws, because every exception is caught
	 * here. Callers treat null as a failed request.
	 */
	private static HttpResponse executePost(String path, HttpEntity entity) {
		HttpResponse response = null;
		if(path != null){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// When detectProxy returns an array, element 0 is used as the proxy host with a fixed port
		// of 80.
		String[] netInfo = UpdateService.detectProxy();
		// 指定代理主机
		if (netInfo != null) {
			String proxy = netInfo[0];
			HttpHost h = new HttpHost(proxy, 80);
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, h);
		}
		try {
			//设置超时为10秒
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(
					httpClient.getParams(), 10000);
			//创建请求
			HttpPost httpPost = new HttpPost(path);
			// The form-urlencoded UTF-8 content type is set whatever kind of entity the caller
			// passes.
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(entity);
			
			/******************禁用掉 expect-100-functionality *********************/
			HttpParams params = new BasicHttpParams();
			params.setParameter("Expect", Boolean.FALSE);
			httpPost.setParams(params);
			httpPost.removeHeaders("Expect");
			/******************禁用掉 expect-100-functionality *********************/

			// 执行请求对象
			response = httpClient.execute(httpPost);
			// These headers exist only on the local response object. The download loops read them
			// back to decide which URL to request again, and only the value "get" leads to a new
			// request.
			response.addHeader("url", path);
			response.addHeader("method", "post");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}
		return response;
	}

	/**
	 * Follows the same null conventions as executePost, but drops exceptions without printing
	 * them.
	 */
	private static HttpResponse executeGet(String path) {
		//发出HTTP Get 请求
		HttpResponse httpResponse = null ;
		if(path != null){
		HttpGet httpRequest = new HttpGet(path);
		// Only this one exact URL gets a Referer header; every other URL is sent without one.
		if("http://config.download.example/input/download/dl?t=android".equals(path)){
			httpRequest.setHeader("Referer", "http://site.download.example/download_android.htm");
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		//设置超时
		HttpParams params = httpClient.getParams();
		// These are the same 10-second connect and read timeouts as the POST path, set through the
		// core parameter keys directly.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);  
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);  
		String proxy;
		String[] netInfo = UpdateService.detectProxy();
		if (netInfo != null) {
			proxy = netInfo[0];
			// 指定代理主机
			HttpHost h = new HttpHost(proxy, 80);
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, h);
		}
		//通过HttpClient 获得响应
			try {
				httpResponse = httpClient.execute(httpRequest);
				// setHeader replaces any "url" header the server sent, so the later
				// getHeaders("url")[0] reads back this path.
				httpResponse.setHeader("url", path);
				httpResponse.addHeader("method", "get");
				
			} catch (UnsupportedEncodingException e) {
				
			} catch (ClientProtocolException e) {
				
			} catch (IOException e) {
				
			} catch (Exception e) {
				
			}
		}
		return httpResponse ;
	}

	/**
	 * Streams the body into the private file filePath. A totalLen of -1 means unknown and falls
	 * back to the Content-Length header; without that header it returns 0 before opening the file.
	 * Returns 1 when the bytes written equal contentLen exactly, 0 on failure and -3 on cancel.
	 */
	private int downloadToFile(HttpResponse response, String filePath,
			int totalLen, Handler handler) {

		if (response == null) {
			return 0;
		}

		int bytesReadSum = 0;
		long contentLen = totalLen;
		if (contentLen == -1) {
			if (response.getFirstHeader("Content-Length") == null) {
				return 0;
			}
			// The header value is parsed as an Integer, so a non-numeric value throws
			// NumberFormatException, which none of this method's catch blocks handle.
			contentLen = Integer.valueOf(response.getFirstHeader("Content-Length").getValue());
		}

		InputStream input = null;
		FileOutputStream output = null;

		try {
			/*
			 * 读取出错或提前结束时重新请求该地址并从头重新写入，最多重试10次。
			 */
			output = context.openFileOutput(filePath, Context.MODE_WORLD_READABLE);
			// Each read pulls at most 4 KB. Progress and length checks run once per chunk, so
			// cancel() is noticed at most one chunk late.
			byte[] data = new byte[4 * 1024];
			int bytesRead = 0;
			int currentSize = 0;

			input = response.getEntity().getContent();

			// finishFlg means the current stream must be replaced before the next read.
			// downloadCount counts re-requests made so far. finishPercentOld is the last fraction
			// reported to the handler.
			boolean finishFlg = false;
			HttpResponse replenishResponse = response;
			int downloadCount = 0;
			double finishPercentOld = 0;
			double finishPercentNew = 0;
			do {
				if (finishFlg == true) {
					finishFlg = false;
					// Reached when the first read after the tenth re-request fails or hits end of
					// stream at once. The error message is sent and the loop stops without an
					// eleventh request.
					if (downloadCount == 10) {
						Message msg = new Message();
						Bundle data1 = new Bundle();
						data1.putString("error_str", "ErrorCode:501");
						msg.setData(data1);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
					// 需要进行继续下载
					String url =
							replenishResponse.getHeaders("url")[0].getValue();
					String method =
							replenishResponse.getHeaders("method")[0].getValue();
					// A failed executeGet yields null here, which the next check turns into the
					// ErrorCode:500 message.
					if (method.equals("get")) {
						replenishResponse = executeGet(url);
					} 
					if (replenishResponse == null) {
						// 如果结果为空，下载失败
						Message msg = new Message();
						Bundle data1 = new Bundle();
						data1.putString("error_str", "ErrorCode:500");
						msg.setData(data1);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
					input = replenishResponse.getEntity().getContent();
					// 重新请求从头返回数据，清空已写入的内容
					output.close();
					// Reopening without MODE_APPEND truncates the file, so the new stream, which
					// starts again from byte zero, overwrites the partial data.
					output = context.openFileOutput(filePath, Context.MODE_WORLD_READABLE);
					bytesReadSum = 0;
					currentSize = 0;
					finishPercentOld = 0;
					downloadCount++;
				}
				try {
					// A read exception does not end the download. It flags a re-request, and
					// continue jumps to the while condition, so a pending cancel still wins over
					// the retry.
					bytesRead = input.read(data);
				} catch (IOException e) {
					// 读取出错时重新请求
					finishFlg = true;
					continue;
				}
				// End of stream is treated as a short body and re-requested. A complete body never
				// gets here, because the length check below breaks out first, right after the last
				// chunk.
				if (bytesRead == -1) {
					finishFlg = true;
					continue;
				} else {
					output.write(data, 0, bytesRead);
					bytesReadSum += bytesRead;
					if (handler != null) {
						currentSize += bytesRead;
						// Progress is currentSize / contentLen, and a message goes out only when
						// it has grown by at least 2 whole points since the last report. For
						// example, with contentLen 100000 the first 4096-byte chunk gives 0.04096,
						// and (int)4.096 = 4 > 1, so it is reported.
						finishPercentNew =
								((double) (currentSize)) / ((double) contentLen);
						if ((((int) (100 * (finishPercentNew - finishPercentOld)))) > 1) {
							Message msg = new Message();
							msg.what = 3;
							Bundle data1 = new Bundle();
							data1.putDouble("finishPercent", currentSize
									/ ((double) contentLen));
							msg.setData(data1);
							handler.sendMessage(msg);
							finishPercentOld = finishPercentNew;
						}
					}
				}
				// When the tenth re-request has delivered a chunk, the loop also ends here with
				// ErrorCode:501. The return value is then 1 only if that chunk completed the
				// length.
				if (bytesReadSum >= contentLen || downloadCount == 10) {
					finishFlg = false;
					if (downloadCount == 10) {
						// 如果下载次数等于10，下载失败
						Message msg = new Message();
						Bundle data1 = new Bundle();
						data1.putString("error_str", "ErrorCode:501");
						msg.setData(data1);
						msg.what = 2;
						handler.sendMessage(msg);
					}
					break;
				}

			} while (!cancelled);

			// The flag is reset before returning so the next download on this instance starts
			// uncancelled. The partly written file is left in place.
			if (cancelled) {
				Message msg = handler.obtainMessage();
				msg.what = -3;
				handler.sendMessage(msg);
				cancelled = false;

				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
				return -3;
			}

			if (output != null) {
				output.flush();
				output.close();
			}
			if (input != null) {
				input.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Because the cancel branch above resets the flag, -3 here needs a cancel() that arrives
		// after that check.
		return (cancelled ? -3 :
				((bytesReadSum == contentLen) ? 1 : 0));

	}

	/**
	 * Works like downloadToFile, but filePath is a filesystem path whose missing parent
	 * directories are created. Its error strings are ErrorCode:400 and 401, it reports progress
	 * every whole point together with currentSize, and a finally block closes both streams.
	 */
	private int downloadToFileWithDirs(HttpResponse response, String filePath,
			int totalLen, Handler handler) {

		if (response == null) {
			return 0;
		}

		int bytesReadSum = 0;
		long contentLen = totalLen;
		if (contentLen == -1L) {
			if (response == null) {
				return 0;
			} else if (response.getFirstHeader("Content-Length") == null) {
				return 0;
			}
			contentLen = Integer.valueOf(response.getFirstHeader("Content-Length")
					.getValue());
		}

		InputStream input = null;
		FileOutputStream output = null;

		try {
			/*
			 * 读取出错或提前结束时重新请求该地址并从头重新写入，最多重试10次。
			 */
			File file = new File(filePath);
			File parentFile = file.getParentFile();
			// The mkdirs result is not checked. If it fails, the FileOutputStream constructor
			// throws an IOException, which is caught below and gives a return of 0.
			if (parentFile != null && !parentFile.exists()){
				parentFile.mkdirs();
			}
			// Opening without append truncates any existing file at this path.
			output = new FileOutputStream(file);
			byte[] data = new byte[4 * 1024];
			int bytesRead = 0;
			int currentSize = 0;

			input = response.getEntity().getContent();

			boolean finishFlg = false;
			HttpResponse replenishResponse = response;
			int downloadCount = 0;
			double finishPercentOld = 0;
			double finishPercentNew = 0;
			do {
				if (finishFlg == true) {
					finishFlg = false;
					if (downloadCount == 10) {
						Message msg = new Message();
						Bundle data1 = new Bundle();
						data1.putString("error_str", "ErrorCode:401");
						msg.setData(data1);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
					// 需要进行继续下载
					String url =
							replenishResponse.getHeaders("url")[0].getValue();
					String method =
							replenishResponse.getHeaders("method")[0].getValue();
					if (method.equals("get")) {
						replenishResponse = executeGet(url);
					} 
					if (replenishResponse == null) {
						// 如果结果为空，下载失败
						Message msg = new Message();
						Bundle data1 = new Bundle();
						data1.putString("error_str", "ErrorCode:400");
						msg.setData(data1);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
					input = replenishResponse.getEntity().getContent();
					// 重新请求从头返回数据，清空已写入的内容
					output.close();
					output = new FileOutputStream(file);
					bytesReadSum = 0;
					currentSize = 0;
					finishPercentOld = 0;
					downloadCount++;
				}
				try {
					bytesRead = input.read(data);
				} catch (IOException e) {
					// 读取出错时重新请求
					finishFlg = true;
					continue;
				}
				if (bytesRead == -1) {
					finishFlg = true;
					continue;
				} else {
					output.write(data, 0, bytesRead);
					bytesReadSum += bytesRead;
					if (handler != null) {
						currentSize += bytesRead;
						finishPercentNew =
								((double) (currentSize)) / ((double) contentLen);
						// The threshold here is one whole point. With contentLen 1000000 the first
						// two chunks give 0.4096 and 0.8192 points, so neither is reported. The
						// third gives 1.2288, so a message with currentSize 12288 is sent.
						if ((((int) (100 * (finishPercentNew - finishPercentOld)))) > 0) {
							Message msg = new Message();
							msg.what = 3;
							Bundle data1 = new Bundle();
							data1.putDouble("finishPercent", currentSize
									/ ((double) contentLen));
							data1.putInt("currentSize", currentSize);
							msg.setData(data1);
							handler.sendMessage(msg);
							finishPercentOld = finishPercentNew;
						}
					}
				}
				if (bytesReadSum >= contentLen || downloadCount == 10) {
					finishFlg = false;
					if (downloadCount == 10) {
						// 如果下载次数等于10，下载失败
						Message msg = new Message();
						Bundle data1 = new Bundle();
						data1.putString("error_str", "ErrorCode:401");
						msg.setData(data1);
						msg.what = 2;
						handler.sendMessage(msg);
					}
					break;
				}

			} while (!cancelled);

			if (cancelled) {
				Message msg = handler.obtainMessage();
				msg.what = -3;
				handler.sendMessage(msg);
				cancelled = false;

				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
				return -3;
			}

			if (output != null) {
				output.flush();
				output.close();
			}
			if (input != null) {
				input.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
					input = null;
				}
				if (output != null) {
					output.close();
					output = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached only if cancel() arrives after the loop's own cancel check. Since the streams
		// are already null, only the -3 message and the flag reset take effect.
		if (cancelled) {
			Message msg = handler.obtainMessage();
			msg.what = -3;
			handler.sendMessage(msg);
			cancelled = false;
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -3;
		}

		return ((bytesReadSum == contentLen) ? 1 : 0);

	}

	/**
	 * Reads the whole body into memory and reports progress scaled into the caller's range.
	 * Returns the bytes on a complete read and null otherwise. Unlike the file loops, a re-request
	 * keeps the bytes already collected and appends the new stream's bytes after them.
	 */
	private byte[] readResponseBytes(HttpResponse response, Handler handler,
			double totalPercent, double stepPercent) {

		if (response == null) {
			return null;
		}

		// Clearing the flag here means a cancel() made before this call has no effect on this
		// read.
		cancelled = false;

		int bytesReadSum = 0;
		long contentLen = 0;

		// Length comes from the header if present, else from the entity. An entity length of -1
		// (unknown) or 0 makes lengthKnown false.
		Header firstHeader = response.getFirstHeader("Content-Length");
		if (firstHeader != null) {
			contentLen = Integer.valueOf(firstHeader.getValue());
		} else {
			contentLen = (int) response.getEntity().getContentLength();
		}
		boolean lengthKnown = contentLen > 0;
		boolean reachedEnd = false;
		// Unknown length, we use the default length of 10000 for progress and read until the end of stream
		if (contentLen <= 0) {
			// 10000 serves only as the progress divisor, so with an unknown length the reported
			// value can pass totalPercent + stepPercent. For example, 20000 bytes with
			// totalPercent 0.5 and stepPercent 0.1 give 0.5 * 2 + 0.1 = 1.1.
			contentLen = 10000;
		}

		ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
		InputStream input = null;

		try {
			/*
			 * 读取出错或提前结束时重新请求该地址继续读取，最多重试10次。
			 */

			byte[] data = new byte[4 * 1024];
			int bytesRead = 0;
			int currentSize = 0;

			boolean finishFlg = false;
			HttpResponse replenishResponse = response;
			int downloadCount = 0;
			double finishPercentOld = 0;
			double finishPercentNew = 0;
			input = response.getEntity().getContent();

			do {
				if (finishFlg == true) {
					finishFlg = false;
					// When the retry budget is used up this loop stops without a handler message,
					// and the incomplete read returns null.
					if (downloadCount == 10) {
						break;
					}
					// 需要进行继续下载
					String url =
							replenishResponse.getHeaders("url")[0].getValue();
					String method =
							replenishResponse.getHeaders("method")[0].getValue();
					if (method.equals("get")) {
						replenishResponse = executeGet(url);
					} 
					if (replenishResponse == null) {
						// 重新请求失败，结束读取
						break;
					}
					input = replenishResponse.getEntity().getContent();
					downloadCount++;
				}
				try {
					bytesRead = input.read(data);
				} catch (IOException e) {
					// 读取出错时重新请求
					finishFlg = true;
					continue;
				}
				// With an unknown length, end of stream is the normal finish. With a known length
				// it counts as a short read and triggers a re-request.
				if (bytesRead == -1) {
					if (!lengthKnown) {
						reachedEnd = true;
						break;
					}
					finishFlg = true;
					continue;
				} else {
					// The buffer is capped at contentLen. For example, with contentLen 5000 the
					// first read copies 4096 bytes and a second 4096-byte read copies only
					// min(4096, 904) = 904.
					int copyLen = lengthKnown ? (int) Math.min(bytesRead, contentLen - bytesReadSum) : bytesRead;
					contentBytes.write(data, 0, copyLen);
					bytesReadSum += bytesRead;
					if (handler != null) {
						currentSize += bytesRead;
						// The value is totalPercent times the fraction read, plus stepPercent.
						// With 0.5 and 0.25, halfway gives 0.5. Because finishPercentOld starts at
						// 0, a stepPercent of 0.02 or more is reported on the first chunk.
						finishPercentNew =
								totalPercent * ((double) (currentSize)) /
										((double) contentLen) + stepPercent;
						if ((((int) (100 * (finishPercentNew - finishPercentOld)))) > 1) {
							Message msg = new Message();
							msg.what = 3;
							Bundle data1 = new Bundle();
							data1.putDouble("finishPercent", finishPercentNew);
							msg.setData(data1);
							handler.sendMessage(msg);
							finishPercentOld = finishPercentNew;
						}
					}
				}
				if ((lengthKnown && bytesReadSum >= contentLen) || downloadCount == 10) {
					finishFlg = false;
					break;
				}

			} while (!cancelled);

			// Reset on both normal and cancelled exits. A cancelled known-length read fails the
			// final equality check and returns null.
			cancelled = false;

			if (input != null) {
				input.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// A known length needs bytesReadSum to equal contentLen exactly. An unknown length needs
		// the stream to have reached its end.
		return ((lengthKnown ? bytesReadSum == contentLen : reachedEnd) ? contentBytes.toByteArray() : null);

	}

	/**
	 * Accepts status 200 or 202 only. The body is decoded with the platform's default charset,
	 * since new String(byte[]) names none. Returns null for a null url, a failed request, another
	 * status or an incomplete read.
	 */
	public final String postForString(String url, HttpEntity entity, Handler handler, double totalPercent, double stepPercent){
		String str = null;
		if (url != null) {
			HttpResponse PostResult = executePost(url, entity);
			if (PostResult != null) {
				//判断请求是否成功
				int code = PostResult.getStatusLine().getStatusCode();
				if (code == 200 || code == 202) {
					byte[] strResult = readResponseBytes(PostResult, handler, totalPercent, stepPercent);
					if (strResult != null) {
						str = new String(strResult);
					}
				}
			}
		}
		return str;
		
		
	}
	
	/**
	 * handler must be non-null, because every path sends to it. On status 200, 202 or 302 it first
	 * sends what 4 with arg1 set to the entity length, which is -1 when unknown, then streams the
	 * body into filePath.
	 */
	public final int downloadFile(String url, String filepath, Handler handler) {
		if (url == null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("error_str", "ErrorCode:300");
			msg.setData(data);
			msg.what = 2;
			handler.sendMessage(msg);
			return 0;
		}
		HttpResponse downloadResult = executeGet(url);
		if (downloadResult != null) {
			//判断请求是否成功
			int code = downloadResult.getStatusLine().getStatusCode();
			if (code == 200 || code == 202 || code == 302) {
				int totalLen = (int) downloadResult.getEntity()
						.getContentLength();
				handler.sendMessage(handler.obtainMessage(
						4, totalLen, 0));
				return downloadToFileWithDirs(downloadResult, filepath, totalLen,
						handler);
			} else {
				Message msg = new Message();
				Bundle data = new Bundle();
				// The status code is appended, so for example a 404 is reported as
				// "ErrorCode:302_404".
				data.putString("error_str", "ErrorCode:302_" + code);
				msg.setData(data);
				msg.what = 2;
				handler.sendMessage(msg);
				return 0;
			}
		}
		else{
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("error_str", "ErrorCode:301");
			msg.setData(data);
			msg.what = 2;
			handler.sendMessage(msg);
			return 0;
		}
	}
	
	/**
	 * Saves into app-private storage through downloadToFile and accepts only status 200 or 202.
	 * Unlike downloadFile, it sends no length message before streaming.
	 */
	public final int getToFile(String url, String filepath, Handler handler) {
		if (url == null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("error_str", "ErrorCode:200");
			msg.setData(data);
			msg.what = 2;
			handler.sendMessage(msg);
			return 0;
		}
		HttpResponse downloadResult = executeGet(url);
		if (downloadResult != null) {
			//判断请求是否成功
			int code = downloadResult.getStatusLine().getStatusCode();
			if (code == 200 || code == 202) {
				return downloadToFile(downloadResult, filepath, (int)downloadResult.getEntity().getContentLength(), handler);
			} else {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("error_str", "ErrorCode:202_" + code);
				msg.setData(data);
				msg.what = 2;
				handler.sendMessage(msg);
				return 0;
			}
		} else {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("error_str", "ErrorCode:201");
			msg.setData(data);
			msg.what = 2;
			handler.sendMessage(msg);
			return 0;
		}
	}

	/**
	 * The flag is only polled between chunks, so a read that is blocked ends first, at the latest
	 * when the 10-second socket timeout expires.
	 */
	public final void cancel() {
		cancelled = true;
	}
	
	public final boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Has an empty body; calling it has no effect.
	 */
	public static void prepare() {
	}

	/**
	 * Makes a standalone GET with 20-second timeouts and no proxy. The response lacks the url and
	 * method headers the streaming loops read back when they re-request.
	 */
	public static HttpResponse fetchResponse(String url) {
		HttpResponse response = null;
		if (url != null) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			try {
				// 创建并执行请求对象
				response = httpClient.execute(new HttpGet(url));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
		}
		return response;
	}

	/**
	 * Gives every handler in the list the same notices that downloadFile gives one handler. It
	 * returns writeResponseToHandlers' result only after a 200 or 202 response, and 0 on every
	 * other path. A null or empty list receives no messages.
	 */
	public final int downloadFileToHandlers(String url, String filepath,
			List<Handler> handlerList) {
		if (url == null) {
			if (handlerList == null || (handlerList.size() == 0)) {
				return 0;
			}
			for (int i = 0; i < handlerList.size(); i++) {
				Handler handler = handlerList.get(i);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("error_str", "ErrorCode:300");
				msg.setData(data);
				msg.what = 2;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		} else {
			HttpResponse downloadResult = executeGet(url);
			if (downloadResult != null) {
				// 判断请求是否成功
				int code = downloadResult.getStatusLine().getStatusCode();
				if (code == 200 || code == 202) {
					int totalLen = (int) downloadResult.getEntity()
							.getContentLength();
					if (handlerList != null && (handlerList.size() != 0)) {
						for (int i = 0; i < handlerList.size(); i++) {
							Handler handler = handlerList.get(i);
							// Each handler gets its own Message from obtainMessage, because a
							// Message object can be queued to only one Handler.
							handler.sendMessage(handler.obtainMessage(
									4, totalLen, 0));
						}
					}
					return writeResponseToHandlers(downloadResult, filepath,
							totalLen, handlerList);
				} 
				else {
					if (handlerList == null || (handlerList.size() == 0)) {
						return 0;
					}
					for (int i = 0; i < handlerList.size(); i++) {
						Handler handler = handlerList.get(i);
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("error_str", "ErrorCode:302_" + code);
						msg.setData(data);
						msg.what = 2;
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
				}
			} else {
				if (handlerList == null || (handlerList.size() == 0)) {
					return 0;
				}
				for (int i = 0; i < handlerList.size(); i++) {
					Handler handler = handlerList.get(i);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error_str", "ErrorCode:301");
					msg.setData(data);
					msg.what = 2;
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Mirrors downloadToFileWithDirs, but sends each error, progress and cancel notice to every
	 * non-null handler in the list. Progress is tracked only when the list is non-empty.
	 */
	private int writeResponseToHandlers(HttpResponse response,
			String filePath, int totalLen, List<Handler> handlerList) {
		if (response == null) {
			return 0;
		}
		int bytesReadSum = 0;
		long contentLen = totalLen;
		if (contentLen == -1L) {
			if (response == null) {
				return 0;
			} else if (response.getFirstHeader("Content-Length") == null) {
				return 0;
			}
			contentLen = Integer.valueOf(response
					.getFirstHeader("Content-Length").getValue());
		}
		InputStream input = null;
		FileOutputStream output = null;
		try {
			File file = new File(filePath);
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			output = new FileOutputStream(file);
			byte[] data = new byte[4 * 1024];
			int bytesRead = 0;
			int currentSize = 0;
			input = response.getEntity().getContent();
			boolean finishFlg = false;
			HttpResponse replenishResponse = response;
			int downloadCount = 0;
			double finishPercentOld = 0;
			double finishPercentNew = 0;
			do {
				if (finishFlg == true) {
					finishFlg = false;
					if (downloadCount == 10) {
						// The list is checked in the loop condition, so a null list skips the
						// messages and still breaks out.
						for (int i = 0; handlerList != null && i < handlerList.size(); i++) {
							Handler handler = handlerList.get(i);
							Message msg = new Message();
							Bundle data1 = new Bundle();
							data1.putString("error_str", "ErrorCode:401");
							msg.setData(data1);
							msg.what = 2;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
						break;
					}
					// 需要进行继续下载
					String url =
							replenishResponse.getHeaders("url")[0].getValue();
					String method =
							replenishResponse.getHeaders("method")[0].getValue();
					if (method.equals("get")) {
						replenishResponse = executeGet(url);
					}
					if (replenishResponse == null) {
						// 如果结果为空，下载失败
						if (handlerList == null || (handlerList.size() == 0)) {
							break;
						}
						for (int i = 0; i < handlerList.size(); i++) {
							Handler handler = handlerList.get(i);
							Message msg = new Message();
							Bundle data1 = new Bundle();
							data1.putString("error_str", "ErrorCode:400");
							msg.setData(data1);
							msg.what = 2;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
						break;
					}
					input = replenishResponse.getEntity().getContent();
					// 重新请求从头返回数据，清空已写入的内容
					output.close();
					output = new FileOutputStream(file);
					bytesReadSum = 0;
					currentSize = 0;
					finishPercentOld = 0;
					downloadCount++;
				}
				try {
					bytesRead = input.read(data);
				} catch (IOException e) {
					// 读取出错时重新请求
					finishFlg = true;
					continue;
				}
				if (bytesRead == -1) {
					finishFlg = true;
					continue;
				} else {
					output.write(data, 0, bytesRead);
					bytesReadSum += bytesRead;
					if (handlerList != null && (handlerList.size() != 0)) {
						currentSize += bytesRead;
						finishPercentNew =
								((double) (currentSize)) / ((double) contentLen);
						// This uses the same one-whole-point threshold as downloadToFileWithDirs.
						// Each handler receives a separate Message carrying the same fraction and
						// currentSize.
						if ((((int) (100 * (finishPercentNew - finishPercentOld)))) > 0) {
							if (handlerList != null
									&& (handlerList.size() != 0)) {
								for (int i = 0; i < handlerList.size(); i++) {
									Handler handler = handlerList.get(i);
									Message msg = new Message();
									msg.what = 3;
									Bundle data1 = new Bundle();
									data1.putDouble("finishPercent",
											currentSize
													/ ((double) contentLen));
									data1.putInt("currentSize", currentSize);
									msg.setData(data1);
									if (handler != null) {
										handler.sendMessage(msg);
									}
								}
							}
							finishPercentOld = finishPercentNew;
						}
					}
				}
				if (bytesReadSum >= contentLen || downloadCount == 10) {
					finishFlg = false;
					if (downloadCount == 10) {
						// 如果下载次数等于10，下载失败
						if (handlerList != null && (handlerList.size() != 0)) {
							for (int i = 0; i < handlerList.size(); i++) {
								Handler handler = handlerList.get(i);
								Message msg = new Message();
								Bundle data1 = new Bundle();
								data1.putString("error_str", "ErrorCode:401");
								msg.setData(data1);
								msg.what = 2;
								if (handler != null) {
									handler.sendMessage(msg);
								}
							}
						}
					}
					break;
				}
			} while (!cancelled);
			// The flag is reset once for the whole list after all handlers have been sent the -3
			// notice.
			if (cancelled) {
				if (handlerList != null && (handlerList.size() != 0)) {
					for (int i = 0; i < handlerList.size(); i++) {
						Handler handler = handlerList.get(i);
						Message msg = handler.obtainMessage();
						msg.what = -3;
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
				}
				cancelled = false;
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
				return -3;
			}
			if (output != null) {
				output.flush();
				output.close();
			}
			if (input != null) {
				input.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
					input = null;
				}
				if (output != null) {
					output.close();
					output = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only if cancel() arrives after the loop's own check. The finally block has
		// already closed and nulled both streams, so only the notices and the reset take effect.
		if (cancelled) {
			if (handlerList != null && (handlerList.size() != 0)) {
				for (int i = 0; i < handlerList.size(); i++) {
					Handler handler = handlerList.get(i);
					Message msg = handler.obtainMessage();
					msg.what = -3;
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
			}
			cancelled = false;
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -3;
		}
		// Returns 1 only when the written byte count equals contentLen exactly.
		return ((bytesReadSum == contentLen) ? 1 : 0);
	}
}
