/*
 * Runs HTTP GETs and POSTs through Apache HttpClient and streams response bodies to a file in
 * app-private storage, to a file at any path, or into memory, reporting progress, errors and
 * cancellation to Android Handlers. postRequest and executeGetRequest tag each response with "url"
 * and "method" headers. The write and read loops read those tags back to reissue a GET from the
 * current byte offset with a Range header when a read fails or the stream ends early. Handler
 * messages use what 2 for an error with an "error_str" code, 3 for progress, 4 for the total size
 * and -3 for cancellation. One cancelled flag per instance is set by cancel and polled by every
 * transfer loop, which clears it once it acts on it.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientConfigurer {
	/**
	 * Created lazily by getInstance; later calls return this same object whatever context they
	 * pass.
	 */
	private static HttpClientConfigurer instance = null;
	/**
	 * Used only by writeResponseToInternal, to open files in the app's private storage.
	 */
	private Context context;
	/**
	 * Checked between chunks and after failed reads in each transfer loop; the loops reset it to
	 * false after reporting cancellation, and readResponseBytes also resets it on entry.
	 */
	private boolean cancelled;

	protected HttpClientConfigurer(Context context) {
		this.context = context;
		cancelled = false;
	}

	/**
	 * The first context passed is kept for the life of the shared instance, so a later caller's
	 * context has no effect; every user of this instance also shares one cancelled flag.
	 */
	public static HttpClientConfigurer getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClientConfigurer(context);
		}
		return instance;
	}

	/**
	 * Returns a separate instance with its own cancelled flag, so cancel on it stops only
	 * transfers started through it.
	 */
	public static HttpClientConfigurer create(Context context) {
		return new HttpClientConfigurer(context);
	}

	/**
	 * Hook called on every new client before timeouts and proxy are set. Routes it as the
	 * platform's own client did: through the proxy the system properties name, if any.
	 */
	public static void configure(HttpClient client) {
		// Clients that are not AbstractHttpClient are left unchanged.
		if (client instanceof AbstractHttpClient) {
			AbstractHttpClient c = (AbstractHttpClient) client;
			// The planner is built on the client's own scheme registry, so it resolves schemes the
			// same way the connection manager does.
			c.setRoutePlanner(new ProxySelectorRoutePlanner(c.getConnectionManager().getSchemeRegistry(), null));
		}
	}

	/**
	 * Returns the raw response for the caller to read, or null when url is null or executing
	 * throws; every exception type is swallowed, so callers see only null.
	 */
	private HttpResponse postRequest(String url, HttpEntity entity, Header[] headers) {
		if (null == url) {
			return null;
		}

		HttpClient httpclient = new DefaultHttpClient();
		configure(httpclient);
		// When a proxy is detected, its first element becomes the proxy host, always on port 80.
		String[] proxyInfo = UpdateService.detectProxy();
		
		if (null != proxyInfo) {
			HttpHost proxy = new HttpHost(proxyInfo[0], 80);
			httpclient.getParams().setParameter("http.route.default-proxy", proxy);
		}
		try {
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			// 请求超时
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);

			// 发送HTTP POST请求 
			HttpPost httppost = new HttpPost( url );
			// Set before the caller's headers, which are added rather than set, so a
			// caller-supplied Content-Type adds a second value instead of replacing this one.
			httppost.setHeader( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httppost.setEntity(entity);
			
			// Replaces the request's own parameters with a set holding only "Expect" = false, and
			// drops any Expect header already on the request before caller headers are added.
			BasicHttpParams params = new BasicHttpParams();
			params.setParameter("Expect", Boolean.FALSE);
			httppost.setParams(params);
			httppost.removeHeaders("Expect");
			
			if (headers != null) {
				for (int i = 0; i < headers.length; i++) {
					httppost.addHeader(headers[i]);
				}
			}
			// 获取返回数据
			HttpResponse resp = httpclient.execute(httppost);
			// These tags exist only on the local response object; the retry paths in the write and
			// read loops read them to know which URL to re-request and with which method.
			resp.addHeader("url", url);
			resp.addHeader("method", "post");
			return resp;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch( Exception e )
		{
		}
		// Reached after any exception; the last catch drops its exception without printing it.
		return null;
	}

	/**
	 * Issues a GET, optionally ranged, and returns the response, or null on a null url or any
	 * failure. The retry loops call it with start set to the bytes already written and end -1 to
	 * fetch the rest.
	 */
	public HttpResponse executeGetRequest(String url, int start, int end, Header[] headers) {
		if (null == url) {
			return null;
		}

		HttpGet get = new HttpGet(url);
		// Range examples: start 0 and end -1 send no Range header; start 1024 and end -1 send
		// "bytes=1024-"; start 0 and end 99 send "bytes=0-99".
		if (start > 0 || end >= 0) {
			get.setHeader("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
		}
		// Only URLs starting with this download-page prefix get the fixed Referer; the check is a
		// plain prefix match.
		if (url.startsWith("https://config.example/input/download/dl?t=android")) //下载页增加referer
			get.setHeader("Referer", "https://site.example/download_android.htm");
		
        // Caller headers are added after Range and Referer, so a caller Range adds a second header
        // rather than replacing the computed one.
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                get.addHeader(headers[i]);
            }
        }

		HttpClient httpclient = new DefaultHttpClient();
		configure(httpclient);
		// 连接超时
		httpclient.getParams().setParameter("http.connection.timeout", 10000);
		// 请求超时
		httpclient.getParams().setParameter("http.socket.timeout", 10000);

		String[] proxyInfo = UpdateService.detectProxy();
		
		if (null != proxyInfo) {
			HttpHost proxy = new HttpHost(proxyInfo[0], 80);
			httpclient.getParams().setParameter("http.route.default-proxy", proxy);
		}	
		
		try {
			HttpResponse resp = httpclient.execute(get);
			// setHeader overwrites the first header named "url" if the server sent one, so
			// getHeaders("url")[0] in the retry loops yields this request's URL; "method" is still
			// only added.
			resp.setHeader("url", url);
			resp.addHeader("method", "get");
			return resp;
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Streams resp's body into the private file named path and resumes with ranged GETs after read
	 * errors or an early end of stream. Returns 1 when exactly size bytes were written, -3 when
	 * cancelled and 0 otherwise.
	 */
	private int writeResponseToInternal(HttpResponse resp, String path, int size, Handler handler) {
		FileOutputStream outputstream = null;
		if (resp == null)
			return 0;

		// A size of -1 means unknown, and it is then taken from Content-Length; without that
		// header nothing is written and 0 is returned.
		if (size == -1) {
			if(resp.getFirstHeader("Content-Length") == null)
				return 0;

			Integer result = Integer.valueOf(resp.getFirstHeader("Content-Length").getValue());
			size = result.intValue();
		}

		InputStream is;
		int tmp;
		int total = 0;
		byte[] buffer = new byte[4096];
		double lastFinishPercent = 0;
		double finishPercent;
		// Counts reissued requests. Once ten have happened, the next failed read or the next chunk
		// written ends the loop with ErrorCode:501.
		int linkErrorTimes = 0;
		boolean retryNeed = false;
		try {
			// In MODE_PRIVATE, openFileOutput replaces any existing content of the named file.
			outputstream = context.openFileOutput(path, Context.MODE_PRIVATE);
			is = resp.getEntity().getContent();
			HttpResponse tempResp = resp;
			while (true) {
				// A failed or finished read on the previous pass lands here. Only "get" is
				// reissued, from offset total; for any other method tempResp stays the same and
				// its content is taken again.
				if (retryNeed) {
					if (linkErrorTimes == 10) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error_str", "ErrorCode:501");
						msg.setData(bundle);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
                    // Relies on the tags added by postRequest or executeGetRequest; a reissued
                    // response is tagged again, so later retries can read them too.
                    String url = tempResp.getHeaders("url")[0].getValue();
                    String method = tempResp.getHeaders("method")[0].getValue();

                    if (method.equals("get")) {
                        tempResp = executeGetRequest(url, total, -1, null);
                    }

					if (tempResp == null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error_str", "ErrorCode:500");
						msg.setData(bundle);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
					is = tempResp.getEntity().getContent();
					// The count rises only after a successful reissue; a reissue returning null
					// ends the loop at once with ErrorCode:500.
					linkErrorTimes++;
					retryNeed = false;
				}
				
				try {
					// An IOException and an end of stream are handled alike, and both mark a retry
					// unless cancel was requested. A body shorter than size is therefore
					// re-requested rather than accepted.
					tmp = is.read(buffer);
				} catch (IOException e) {
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				}
				
				if (tmp == -1) {
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				}
				
				outputstream.write(buffer, 0, tmp);
				total += tmp;
				if (handler != null) {
					// Threshold example: last 0.10 and now 0.125 give (int) 2.5 = 2 > 1, so a
					// message is sent; now 0.119 gives (int) 1.9 = 1 and none is sent. Each update
					// therefore needs at least two whole percentage points.
					finishPercent = (double) ((double) total / (double) (size + 0.0));
					if ((int) ((finishPercent - lastFinishPercent) * 100) > 1) { // 大于1%才需要通知
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putDouble("finishPercent", finishPercent);
						msg.setData(bundle);
						msg.what = 3;
						handler.sendMessage(msg);
						lastFinishPercent = finishPercent;
					}
				}
				// Stops once total reaches size; with size 0 or below, the first chunk ends the
				// loop.
				if (total >= size || linkErrorTimes == 10) {
					if (linkErrorTimes == 10) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error_str", "ErrorCode:501");
						msg.setData(bundle);
						msg.what = 2;
						handler.sendMessage(msg);
					}
					break;
				}
				if (cancelled) {
					break;
				}
			}
			// Cancellation wins over completion: when the flag is set, -3 is reported and returned
			// even if every byte arrived.
			if (cancelled) {
				Message msg = handler.obtainMessage();
				msg.what = -3;
				handler.sendMessage(msg);
				// Reset so the next transfer on this instance starts uncancelled.
				cancelled = false;
				if (outputstream != null) {
					outputstream.flush();
					outputstream.close();
				}
				if (is != null) {
					is.close();
				}
				return -3;
			}

			if (outputstream != null) {
				outputstream.flush();
				outputstream.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// The flag is still set here only when an exception left the try before the reset above;
		// then -3 is returned without a message.
		if (cancelled) {
			return -3;
		}
		// Exact equality, so a body that overshoots size on its last chunk returns 0.
		if (total == size) {
			return 1;
		}
		return 0;

	}

	/**
	 * Same resumable loop as writeResponseToInternal, but it writes path as an ordinary file,
	 * creating missing parent directories. It uses ErrorCode:401 for the retry limit and 400 for a
	 * failed reissue, adds the byte count as "currentSize" to progress messages, and closes both
	 * streams in finally.
	 */
	private int writeResponseToFile(HttpResponse resp, String path, int size, Handler handler) {
		FileOutputStream outputstream = null;

		if (resp == null)
			return 0;

		if (size == -1) {
			if(resp == null)
				return 0;
			
			if(resp.getFirstHeader("Content-Length") == null)
				return 0;
			
			Integer result = Integer.valueOf(resp.getFirstHeader("Content-Length").getValue());
			size = result.intValue();
		}

		InputStream is = null;
		int tmp;
		int total = 0;
		byte[] buffer = new byte[4096];
		double lastFinishPercent = 0;
		double finishPercent;
		int linkErrorTimes = 0;
		boolean retryNeed = false;
		try {

			// The result of mkdirs is not checked; if the directories cannot be made,
			// FileOutputStream throws and the IOException catch leads to a 0 return.
			File targetFile = new File(path);
			File dirs = targetFile.getParentFile();

			if (dirs != null) {
				if (!dirs.exists()) {
					dirs.mkdirs();
				}
			}
			outputstream = new FileOutputStream(targetFile);

			is = resp.getEntity().getContent();
			HttpResponse tempResp = resp;
			while (true) {
				if (retryNeed) {
					if (linkErrorTimes == 10) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error_str", "ErrorCode:401");
						msg.setData(bundle);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
                    String url = tempResp.getHeaders("url")[0].getValue();
                    String method = tempResp.getHeaders("method")[0].getValue();

                    if (method.equals("get")) {
                        tempResp = executeGetRequest(url, total, -1, null);
                    }

					if (tempResp == null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error_str", "ErrorCode:400");
						msg.setData(bundle);
						msg.what = 2;
						handler.sendMessage(msg);
						break;
					}
					is = tempResp.getEntity().getContent();
					linkErrorTimes++;
					retryNeed = false;
				}
				try {
				    tmp = is.read(buffer);
				} catch (IOException e) {
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				}
				if (tmp == -1) {
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				}
				outputstream.write(buffer, 0, tmp);
				total += tmp;
				if (handler != null) {
					finishPercent = (double) ((double) total / (double) (size + 0.0));
					// Threshold here is one whole point: going from 0.10 to 0.115 gives (int) 1.5
					// = 1 and sends a message, unlike the two-point check in
					// writeResponseToInternal.
					if ((int) ((finishPercent - lastFinishPercent) * 100) >= 1) { // 不小于1%才需要通知
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putDouble("finishPercent", finishPercent);
						bundle.putInt("currentSize", total);
						msg.setData(bundle);
						msg.what = 3;
						handler.sendMessage(msg);
						lastFinishPercent = finishPercent;
					}
				}
				if (total >= size || linkErrorTimes == 10) {
					if (linkErrorTimes == 10) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error_str", "ErrorCode:401");
						msg.setData(bundle);
						msg.what = 2;
						handler.sendMessage(msg);
					}
					break;
				}
				if (cancelled) {
					break;
				}
			}

			if (cancelled) {
				Message msg = handler.obtainMessage();
				msg.what = -3;
				handler.sendMessage(msg);
				cancelled = false;
				if (outputstream != null) {
					outputstream.flush();
					outputstream.close();
				}
				if (is != null) {
					is.close();
				}
				return -3;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {

			// Runs on every exit, including the return -3 above, so the streams are closed even
			// when a write throws.
			try {
				if (is != null) {
					is.close();
					is = null;
				}
				if (outputstream != null)
					outputstream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached with the flag still set only when an exception skipped the in-loop cancel
		// handling; unlike writeResponseToInternal, this path also sends the -3 message.
		if (cancelled) {
			Message msg = handler.obtainMessage();
			msg.what = -3;
			handler.sendMessage(msg);
			cancelled = false;
			return -3;
		}

		if (total == size) {
			return 1;
		}
		return 0;

	}

	/**
	 * Reads resp's whole body into memory and resumes with ranged GETs like the file writers, but
	 * sends no error messages; it returns the bytes or null. Progress maps into the caller's slice
	 * as baseFinished + fraction * weight: baseFinished 0.5, weight 0.5 and 5000 of 10000 bytes
	 * give 0.75.
	 */
	public byte[] readResponseBytes(HttpResponse resp, Handler handler, double weight, double baseFinished) {
		if (null == resp)
			return null;

		// Clears any earlier cancel request, so a cancel issued before this call has no effect.
		cancelled = false;

		Header header = resp.getFirstHeader("Content-Length");
		// The Content-Length header wins; otherwise the entity's own length is used, which is -1
		// when unknown.
		int size = header != null ? Integer.valueOf(header.getValue()) : (int) resp.getEntity().getContentLength();
		// An unknown or non-positive length falls back to 10000 for progress, and the body is then
		// read to its end.
		boolean lengthKnown = size > 0;
		boolean reachedEnd = false;
		if (size <= 0) {
			size = 10000;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int total = 0;

		InputStream is;
		int tmp;
		byte[] buffer = new byte[4096];
		// Starts at 0 rather than baseFinished, so with baseFinished of 0.02 or more the first
		// chunk always sends a message.
		double lastFinishPercent = 0;
		double finishPercent;
		int linkErrorTimes = 0;
		boolean retryNeed = false;

		try {
			is = resp.getEntity().getContent();
			HttpResponse tempResp = resp;
			// The loop bound caps reissues at ten; when the cap is reached, the loop exits
			// silently and an incomplete body yields null.
			while (linkErrorTimes < 10) {
				if (retryNeed) {
					String url = tempResp.getHeaders("url")[0].getValue();
					String method = tempResp.getHeaders("method")[0].getValue();

					if (method.equals("get")) {
						tempResp = executeGetRequest(url, total, -1, null);
					}
					if (tempResp == null) {
						break;
					}
						
					is = tempResp.getEntity().getContent();
					linkErrorTimes++;
					retryNeed = false;
				}
				try {
					tmp = is.read(buffer);
				} catch (IOException e) {
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				} 
				// With an unknown length, end of stream is the normal finish and no retry is made;
				// with a known length it means the body came up short and the rest is requested.
				if (tmp == -1){
					if (!lengthKnown) {
						reachedEnd = true;
						break;
					}
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				}
				// With a known length, a chunk that would pass size ends the read. A body longer
				// than size therefore returns null rather than a truncated array.
				if (lengthKnown && tmp > size - total) {
					break;
				}
				bytes.write(buffer, 0, tmp);
				total += tmp;
				// With an unknown length, size is the 10000 fallback, so a 20000-byte body reports
				// a fraction of 2.0, past baseFinished + weight.
				if (handler != null) {
					finishPercent = baseFinished + (double) ((double) total / (double) (size + 0.0)) * weight;
					if ((int) ((finishPercent - lastFinishPercent) * 100) > 1) { // 大于1%才需要通知
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putDouble("finishPercent", finishPercent);
						msg.setData(bundle);
						msg.what = 3;
						handler.sendMessage(msg);
						lastFinishPercent = finishPercent;
					}
				}

				if ((lengthKnown && total == size) || linkErrorTimes == 10) {
					break;
				}
				if (cancelled) {
					break;
				}
			}

			// Reset on normal exit too, so a cancel arriving during the read does not carry into
			// the next transfer.
			cancelled = false;
			if (is != null) {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// A cancelled read leaves total short of size and reachedEnd false, so it returns null
		// unless every byte had already arrived.
		if ((lengthKnown && total == size) || reachedEnd) {
			return bytes.toByteArray();
		}
		return null;
	}

	/**
	 * Returns the body as a String only for status 200 or 202; other statuses, a failed request or
	 * an incomplete body give null.
	 */
	public String postForString(String url, HttpEntity entity, Handler handler, double weight, double baseFinished) {
		if (null == url)
			return null;
		String ret = null;
		HttpResponse resp = postRequest(url, entity, null);

		if (resp != null) {
			int code = resp.getStatusLine().getStatusCode();
			if (code == 200 || code == 202) {
				byte[] buf = readResponseBytes(resp, handler, weight, baseFinished);
				if (buf == null) {
					return null;
				}
				// Decoded with the platform default charset.
				ret = new String(buf);
			}
		}
		return ret;
	}

	/**
	 * Downloads url to the file at path and reports through one handler, which must be non-null
	 * because every branch sends to it directly. It returns writeResponseToFile's 1, -3 or 0, and
	 * 0 on any earlier failure.
	 */
	public int download(String url, String path, Handler handler) {
		if (null == url) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_str", "ErrorCode:300");
			msg.setData(bundle);
			msg.what = 2;
			handler.sendMessage(msg);
			return 0;
		}
		HttpResponse resp = executeGetRequest(url, 0, -1, null);
		if (resp != null) {
			int code = resp.getStatusLine().getStatusCode();
			// Here 302 is accepted alongside 200 and 202, unlike the other download methods;
			// whatever body comes with it is written to the file.
			if (code == 200 || code == 202 || code == 302) {
				// getContentLength is -1 when unknown. That value is sent as arg1 of the what-4
				// message and passed on, and writeResponseToFile then falls back to the
				// Content-Length header.
				int size = (int) resp.getEntity().getContentLength();
				handler.sendMessage(handler.obtainMessage(4, size, 0));
				return writeResponseToFile(resp, path, size, handler);
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The error code carries the status: a 404 gives "ErrorCode:302_404".
				bundle.putString("error_str", "ErrorCode:302_" + code);
				msg.setData(bundle);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_str", "ErrorCode:301");
			msg.setData(bundle);
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return 0;
	}

	/**
	 * Works like download with one handler but has its own error codes (200 for a null url, 201
	 * for no response, 202_ plus the status) and sends no what-4 size message. path must be a
	 * plain file name, since openFileOutput rejects path separators.
	 */
	public int downloadToFile(String url, String path, Handler handler) {
		if (null == url) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_str", "ErrorCode:200");
			msg.setData(bundle);
			msg.what = 2;
			handler.sendMessage(msg);
			return 0;
		}
		HttpResponse resp = executeGetRequest(url, 0, -1, null);
		if (resp != null) {
			int code = resp.getStatusLine().getStatusCode();
			if (code == 200 || code == 202) {
				// Writes into private app storage through writeResponseToInternal, whereas
				// download writes to the given file path.
				return writeResponseToInternal(resp, path, (int) resp.getEntity().getContentLength(), handler);
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error_str", "ErrorCode:202_" + code);
				msg.setData(bundle);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_str", "ErrorCode:201");
			msg.setData(bundle);
			msg.what = 2;
			handler.sendMessage(msg);
		}
		return 0;
	}

	/**
	 * Takes effect at the next check in whatever transfer is running on this instance; for the
	 * shared getInstance object, that is any caller's transfer.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Multi-listener form of download: each non-null handler gets its own copy of every message,
	 * and a null or empty list makes failures silent. Only 200 and 202 are accepted here, so a 302
	 * is reported as an error.
	 */
	public int download(String url, String path, List<Handler> handlers) {
		if (null == url) {
			if (handlers == null || handlers.size() == 0) {
				return 0;
			}

			for (int i = 0; i < handlers.size(); i++) {
				Handler handler = handlers.get(i);
				// A fresh Message per handler is needed because an Android Message can be queued
				// only once.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error_str", "ErrorCode:300");
				msg.setData(bundle);
				msg.what = 2;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
			return 0;
		}
		HttpResponse resp = executeGetRequest(url, 0, -1, null);
		if (resp != null) {
			int code = resp.getStatusLine().getStatusCode();
			if (code == 200 || code == 202) {
				int size = (int) resp.getEntity().getContentLength();
				if (handlers != null && handlers.size() != 0) {
					for (int i = 0; i < handlers.size(); i++) {
						Handler handler = handlers.get(i);
						if (handler != null) {
							Message msg = handler.obtainMessage(4, size, 0);
							handler.sendMessage(msg);
						}
					}
				}
				return writeResponseNotifying(resp, path, size, handlers);
			} else {
				if (handlers == null || handlers.size() == 0) {
					return 0;
				}

				for (int i = 0; i < handlers.size(); i++) {
					Handler handler = handlers.get(i);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error_str", "ErrorCode:302_" + code);
					msg.setData(bundle);
					msg.what = 2;
					if (handler != null) {
						handler.sendMessage(msg);
					}

				}

			}
		} else {
			if (handlers == null || handlers.size() == 0) {
				return 0;
			}
			for (int i = 0; i < handlers.size(); i++) {
				Handler handler = handlers.get(i);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error_str", "ErrorCode:301");
				msg.setData(bundle);
				msg.what = 2;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
		return 0;
	}

	/**
	 * Same resumable file writer as writeResponseToFile, fanned out to a list of handlers; null
	 * entries are skipped and progress is computed only when the list has entries.
	 */
	private int writeResponseNotifying(HttpResponse resp, String path, int size, List<Handler> handlers) {
		FileOutputStream outputstream = null;

		if (resp == null)
			return 0;

		if (size == -1) {
			if(resp == null)
				return 0;
			
			if(resp.getFirstHeader("Content-Length") == null)
				return 0;
			
			Integer result = Integer.valueOf(resp.getFirstHeader("Content-Length").getValue());
			size = result.intValue();
		}

		InputStream is = null;
		int tmp;
		int total = 0;
		byte[] buffer = new byte[4096];
		double lastFinishPercent = 0;
		double finishPercent;
		int linkErrorTimes = 0;
		boolean retryNeed = false;
		try {

			File targetFile = new File(path);
			File dirs = targetFile.getParentFile();

			if (dirs != null) {
				if (!dirs.exists()) {
					dirs.mkdirs();
				}
			}
			outputstream = new FileOutputStream(targetFile);

			is = resp.getEntity().getContent();
			HttpResponse tempResp = resp;
			while (true) {

				if (retryNeed) {
					if (linkErrorTimes == 10) {
						for (int i = 0; handlers != null && i < handlers.size(); i++) {
							Handler handler = handlers.get(i);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("error_str", "ErrorCode:401");
							msg.setData(bundle);
							msg.what = 2;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
						break;
					}
					String url = tempResp.getHeaders("url")[0].getValue();
					String method = tempResp.getHeaders("method")[0].getValue();

                    if (method.equals("get")) {
                        tempResp = executeGetRequest(url, total, -1, null);
                    }

					if (tempResp == null) {
						if (handlers == null || handlers.size() == 0) {
							break;
						}
						for (int i = 0; i < handlers.size(); i++) {
							Handler handler = handlers.get(i);

							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("error_str", "ErrorCode:400");
							msg.setData(bundle);
							msg.what = 2;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}

						break;
					}
					is = tempResp.getEntity().getContent();
					linkErrorTimes++;
					retryNeed = false;
				}

				try {
					tmp = is.read(buffer);
				} catch (IOException e) {
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				}
				if (tmp == -1) {
					retryNeed = true;
					if (cancelled) {
						break;
					}
					continue;
				}
				outputstream.write(buffer, 0, tmp);
				total += tmp;

				// every handler on listen get informed
				if (handlers != null && handlers.size() != 0) {
					finishPercent = (double) ((double) total / (double) (size + 0.0));
					// One whole point is enough here, as in writeResponseToFile; each handler gets
					// its own Message carrying the same finishPercent and currentSize.
					if ((int) ((finishPercent - lastFinishPercent) * 100) >= 1) { // 不小于1%才需要通知
						if (handlers != null && handlers.size() != 0) {
							for (int i = 0; i < handlers.size(); i++) {
								Handler handler = handlers.get(i);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putDouble("finishPercent", finishPercent);
								bundle.putInt("currentSize", total);
								msg.setData(bundle);
								msg.what = 3;
								if (handler != null) {
									handler.sendMessage(msg);
								}

							}
						}
						lastFinishPercent = finishPercent;
					}
				}

				if (total >= size || linkErrorTimes == 10) {
					if (linkErrorTimes == 10) {
						// Without listeners the limit still ends the loop, just without a message.
						if (handlers == null || handlers.size() == 0) {
							break;
						}
						for (int i = 0; i < handlers.size(); i++) {
							Handler handler = handlers.get(i);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("error_str", "ErrorCode:401");
							msg.setData(bundle);
							msg.what = 2;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
					}
					break;
				}
				if (cancelled) {
					break;
				}
			}

			// Each listener gets its own -3 message from obtainMessage before the flag is reset
			// and -3 is returned.
			if (cancelled) {
				if (handlers != null && handlers.size() != 0) {
					for (int i = 0; i < handlers.size(); i++) {
						Handler handler = handlers.get(i);
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = -3;
							handler.sendMessage(msg);
						}
					}
				}
				cancelled = false;
				if (outputstream != null) {
					outputstream.flush();
					outputstream.close();
				}
				if (is != null) {
					is.close();
				}
				return -3;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {

			try {
				if (is != null) {
					is.close();
					is = null;
				}
				if (outputstream != null)
					outputstream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Same late cancel check as in writeResponseToFile, fanned out to every non-null handler.
		if (cancelled) {
			if (handlers != null && handlers.size() != 0) {
				for (int i = 0; i < handlers.size(); i++) {
					Handler handler = handlers.get(i);
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = -3;
						handler.sendMessage(msg);
					}
				}
			}
			cancelled = false;
			return -3;
		}

		if (total == size) {
			return 1;
		}
		return 0;

	}

	/**
	 * Plain GET with 20-second timeouts and no proxy lookup, Range or extra headers; any failure
	 * returns null. The response lacks the url and method tags the read loops need to reissue a
	 * request.
	 */
	public HttpResponse fetchResponse(String url) {
		if (null == url)
			return null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		// The params fetched before configure are the same object the timeouts are set on, since
		// configure changes only the route planner.
		configure(httpclient);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);

		HttpGet get = new HttpGet(url);
		try {
			return httpclient.execute(get);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch( Exception e )
		{
		}
		return null;
	}
}
