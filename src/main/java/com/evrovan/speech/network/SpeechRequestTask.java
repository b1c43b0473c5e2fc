/*
 * Sends one recorded audio segment to a recognition server by HTTP POST on a worker thread and
 * passes the outcome to the session's work handler as messages. A negative sequenceNo marks the
 * last segment, whose absolute value is stored as the session's segment count. Each reply is
 * parsed into the session's frame buffer slot at |sequenceNo|-1. Under a class-wide lock, only the
 * task holding the next expected slot delivers results, walking forward over every slot already
 * filled in order. Non-200 replies and failures are retried a bounded number of times and then
 * reported as status codes.
 */
package com.evrovan.speech.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.speech.framework.RecognitionSession;
import com.evrovan.speech.utils.ErrorLogHelper;
import com.evrovan.speech.utils.ErrorLogUploader;
import com.evrovan.speech.utils.RecognitionResult;
import com.evrovan.speech.utils.SpeechLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeechRequestTask implements Runnable {
	private static boolean verbose = true;
	private RecognitionSession session;
	private byte[] voiceContent;
	private String imei;
	private String sessionTag;
	private String area;
	private String baseNo;
	private String startTime;
	private String resultAmount;
	private String cancel;
	private String originalText;
	private int sequenceNo;
	private int voiceLength;
	private int mode;
	private boolean checkServiceAvailable;
	private Handler handler;
	private boolean isCorrection;
	private boolean partial;
	private int timeout;

	public SpeechRequestTask() {

	}

	/**
	 * Decodes the whole stream with the given charset in 2600-character chunks and closes the
	 * reader before returning.
	 */
	private static String readStream(InputStream inputStream, String dataType)
			throws IOException {
		StringBuilder builder = new StringBuilder();
		char buffer[] = new char[2600];
		InputStreamReader insrw = new InputStreamReader(inputStream, dataType);
		int size = 0;
		while ((size = insrw.read(buffer)) != -1) {
			builder.append(buffer, 0, size);
		}
		insrw.close();
		return builder.toString();
	}

	/**
	 * The session must be non-null, because the handler and read timeout are taken from it here.
	 */
	public SpeechRequestTask(String imeiStr, String session_id, String areaStr,
			String base_no, String start_time, int segment_no,
			int voice_length, String result_amount, String cancel_no,
			byte[] content, boolean checkSA, RecognitionSession existedSession,
			int mode, boolean isCorrection, String originalContent,
			boolean partial) {
		this.session = existedSession;
		this.handler = existedSession.getWorkHandler();
		this.timeout = existedSession.getTimeoutMs();
		this.imei = imeiStr;
		this.sessionTag = session_id;
		this.area = areaStr;
		this.baseNo = base_no;
		this.startTime = start_time;
		this.sequenceNo = segment_no;
		this.voiceLength = voice_length;
		this.resultAmount = result_amount;
		this.cancel = cancel_no;
		this.voiceContent = content;
		this.mode = mode;
		this.isCorrection = isCorrection;
		this.originalText = originalContent;
		this.checkServiceAvailable = checkSA;
		this.imei = imeiStr;
		this.sessionTag = session_id;
		this.area = areaStr;
		this.baseNo = base_no;
		this.startTime = start_time;
		this.sequenceNo = segment_no;
		this.voiceLength = voice_length;
		this.resultAmount = result_amount;
		this.cancel = cancel_no;
		this.voiceContent = content;
		this.mode = mode;
		this.checkServiceAvailable = checkSA;
		this.partial = partial;
	}

	@Override
	public final void run() {
		int retryCount = 0;
		int sleepRetryCount = 0;
		// Only the first last-segment task records the count; e.g. sequenceNo -5 sets the result
		// code to 5 while it is still 0.
		if (sequenceNo < 0 && session.getResultCode() == 0)
			session.setResultCode(Math.abs(sequenceNo));
		session.updatePendingLength(sequenceNo);
		// A negative voiceLength ends the task without any request, after the pending length has
		// already been updated.
		if (voiceLength < 0)
			return;
		// In mode 1 the task waits the session timeout first and sends nothing if the session's
		// speech frame count became nonzero meanwhile. The last segment's HTTP status sets that
		// count. An interrupt also abandons the request.
		if (mode == 1) {
			try {
				Thread.sleep(timeout);
				if (session.getSpeechFrameCount() != 0)
					return;
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				return;
			}
		}
		// Each pass is one attempt and the loop leaves only through return. sleepRetryCount is
		// shared by non-200 replies and socket timeouts and allows three immediate retries.
		// retryCount allows two further attempts after other I/O errors, each after a 500 ms
		// pause.
		while (true) {

			try {

				// Apart from the original text below, none of these values is URL-encoded, so they
				// are sent exactly as stored.
				String urlStr = "imei_no=" + imei + "&" + "type_no=" + "20512"
						+ "&" + "area=" + area + "&" + "base_no=" + baseNo
						+ "&" + "start_time=" + startTime + "&"
						+ "sequence_no=" + sequenceNo + "&" + "voice_length="
						+ voiceLength + "&" + "result_amount=" + resultAmount
						+ "&" + "cancel=" + cancel + "&" + "v="
						+ session.getNetworkTimeout() + "&net_type=" + session.getSessionTag() + "&f="
						+ session.getNetworkType();
				if (sequenceNo < 0)
					urlStr += "&stop_flag=" + session.getRestartCount();

				// Normal requests carry a partial flag. Correction requests append the encoded
				// original text, without a key, only for segment 1 or -1.
				if (!isCorrection) {
					if (partial) {
						urlStr += "&partial=1";
					} else {
						urlStr += "&partial=0";
					}
				} else if (Math.abs(sequenceNo) == 1) {
					if (TextUtils.isEmpty(originalText) && verbose) {
						Log.e("HandleHTTPRequestTask",
								"-->ready to correct error , but ORIGINAL STRING IS EMPTY!");
					}
					Log.d("HandleHTTPRequestTask", "--> error correction "
							+ ", original text:" + originalText);
					urlStr += "&" + URLEncoder.encode(originalText, "UTF-8");
				}
				String postUrl = "";
				if (isCorrection) {
					postUrl = "http://jiucuo.speech.evrovan.com/index.cgi?"
							+ urlStr;
				} else {
					postUrl = "http://speech.evrovan.com/index.cgi?" + urlStr;
				}

				SpeechLog.debug(String.format("sn:%d, post url:%s",
						sequenceNo, postUrl));

				URL url = new URL(postUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(20000);
				// The last segment gets a fixed 20-second read timeout; other segments use the
				// session timeout.
				if (sequenceNo < 0) {
					connection.setReadTimeout(20000);
				} else {
					connection.setReadTimeout(timeout);
				}

				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(false);
				connection.addRequestProperty("Accept-Charset", "GBK");
				// encryptResult must run before getEncryptedResult so the header carries the
				// freshly encrypted value.
				session.encryptResult();
				connection.addRequestProperty("S-COOKIE", session.getEncryptedResult());
				connection.connect();

				int status_code;
				// The body is the literal prefix followed by the raw audio bytes, not
				// form-encoded; null content sends the prefix alone.
				final DataOutputStream outputstream = new DataOutputStream(
						connection.getOutputStream());
				outputstream.writeBytes("voice_content=");
				if (voiceContent != null) {
					outputstream.write(voiceContent);
				}
				outputstream.flush();
				outputstream.close();

				status_code = connection.getResponseCode();
				if (sequenceNo < 0) {
					session.setSpeechFrameCount(status_code);
				}
				SpeechLog.debugWithTag("xq", "status code uis " + status_code);
				if (status_code == 200) {
					// http status is ok
					String replyContent = null;
					SpeechLog.debugWithTag("xq", "mCheckServiceAvailable uis "
							+ checkServiceAvailable);
					// In service-check mode a 200 reply is not read. Nonzero segments clear the
					// session's waiting state and send status 6, and the task ends either way.
					if (checkServiceAvailable) {
						if (sequenceNo != 0) {
							session.clearWaiting();
							sendStatus(6);

							SpeechLog
									.debug(String
											.format("mCheckServiceAvailable is true when sn=%d",
													sequenceNo));
						}
						return;
					}
					InputStream inputStream = connection.getInputStream();
					// read the reply from server
					if (!isCorrection) {
						replyContent = readStream(inputStream, "GBK");
					} else {
						replyContent = readStream(inputStream, "UTF-8");
					}
					// This parse only feeds the debug log, and its failure is not fatal; the real
					// parsing happens in RecognitionResult.parse.
					try {
						JSONObject jsInfo = new JSONObject(replyContent);
						SpeechLog.debug(String.format("sn:%d, replycontent:%s",
								sequenceNo, jsInfo.toString()));
					} catch (Exception e) {
						SpeechLog.error("HandleHTTPRequestTask # log error1:"
								+ e);
					}

					if (isCorrection) {
						StringBuilder logBuffer = new StringBuilder();
						if (sequenceNo == 1) {
							logBuffer.append("original content:"
									+ (TextUtils.isEmpty(originalText) ? "null original content"
											: originalText) + "\n");
						}
						logBuffer.append("sequenceNo:" + sequenceNo
								+ ",reply content:" + replyContent + "\n");
						ErrorLogHelper.writeLog(startTime,
								logBuffer.toString());
					}

					inputStream.close();
					connection.disconnect();

					RecognitionResult[] results = session.getFrameBuffers();
					// The slot index is |sequenceNo|-1, so segment -3 lands in slot 2. The slot is
					// filled only while it still holds status -65, the value the delivery loop
					// stops at, so a second reply for a filled slot is ignored.
					int resultIndex = Math.abs(sequenceNo) - 1;
					if (sequenceNo != 0
							&& (sequenceNo == 0 || results[resultIndex].getStatus() == -65)) {
						results[resultIndex].parse(replyContent, isCorrection);
						if (isCorrection && sequenceNo < 0) {
							ErrorLogHelper.writeLog(startTime,
									("correction success:" + (results[resultIndex]
											.getNum() >= 0) + "\n"));
						}
						if (results[resultIndex].getStatus() < 0) {
							sendStatus(4);
							try {
								SpeechLog.debug(String.format(
										"sn:%d,status:%d", sequenceNo,
										results[resultIndex].getStatus()));
							} catch (Exception e) {
								SpeechLog
										.error("HandleHTTPRequestTask # log error2:"
												+ e);
							}
							return;
						}

						// Only the task whose slot equals the session's next expected one
						// delivers. For example, with retryCount 1, slot 1 arriving first just
						// returns. Slot 0 then delivers itself, sets retryCount to 2, sees slot 1
						// filled and delivers it too.
						synchronized (UploadTask.class) {
							if (resultIndex + 1 == session.getRetryCount()) {
								do {
									// When the walk reaches the last segment, a status above 1
									// with a positive amount sends the final result (12 for a
									// correction with negative num) and returns. Otherwise message
									// 10 or status 7 is sent and the loop stops.
									int segmentCount = session.getResultCode();
									boolean isTimeup = session.isPrepared();
									if (segmentCount > 0
											&& resultIndex == --segmentCount) {
										if ((results[resultIndex].getStatus() > 1)
												&& results[resultIndex].getAmount() > 0) {
											if (!isCorrection) {
												sendResult(
														results[resultIndex],
														6);
											} else {
												if (results[resultIndex].getNum() >= 0) {
													// check whether
													// exist
													// correction
													sendResult(
															results[resultIndex],
															6);
												} else {
													sendResult(
															results[resultIndex],
															12);
												}

											}
											String networkName = session
													.getSessionTag();
											long errorSize = ErrorLogHelper
													.getLogSize(ErrorLogHelper.LOG_FILE);
											// The error log is uploaded in the background only
											// when the session tag is "wifi" and the log has
											// reached 10240 bytes.
											if (networkName.equals("wifi")
													&& errorSize >= 10240L) {
												new Thread(
														new ErrorLogUploader(
																ErrorLogHelper.LOG_FILE,
																session))
														.start();
											}
											return;
										} else if (isTimeup) {
											if (handler != null
													&& session != null
													&& session
															.isActive()) {
												Message statusMsg = handler
														.obtainMessage(10);
												statusMsg
														.arg1 = 7;
												statusMsg.sendToTarget();
											}

											break;
										} else {
											sendStatus(7);

											break;
										}
									}
									// A partial slot with status 1 and results marks the session
									// prepared once and is sent as message 9.
									if (partial
											&& results[resultIndex].getStatus() == 1
											&& results[resultIndex].getAmount() > 0) {
										if (!session.isPrepared()) {
											session.markPrepared();
										}
										sendResult(results[resultIndex],
												9);
									}
									// Advancing records the next expected slot, so later tasks
									// know whether delivery has reached them.
									resultIndex++;
									session.setRetryCount(resultIndex + 1);
								} while (resultIndex < session.getMaxFrames()
										&& results[resultIndex].getStatus() != -65);
							}
							return;
						}
					}
					return;
				}
				// The fourth non-200 reply ends the task. Outside service-check mode it sends
				// message 7 with arg1 2 and writes the log, both only while the handler and
				// session are active.
				if (sleepRetryCount >= 3) {
					if (!checkServiceAvailable) {
						if (handler != null && session != null
								&& session.isActive()) {
							Message statusMsg3 = handler
									.obtainMessage(7);
							statusMsg3.arg1 = 2;
							ErrorLogHelper
									.writeLog(ErrorLogHelper.LOG_FILE, 2,
											imei, startTime,
											sequenceNo,
											"status code:"
													+ status_code
													+ " and send again over 3times");
							statusMsg3.sendToTarget();
						}
					}
					return;
				}
				// The failed connection is released before the immediate retry.
				connection.disconnect();
				sleepRetryCount++;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				sendStatus(4);
				return;
			} catch (SocketTimeoutException e) {
				if (sleepRetryCount >= 3) {
					e.printStackTrace();
					sendStatus(1);
					ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE, 1,
							imei, startTime, sequenceNo, e);
					return;
				}
				sleepRetryCount++;
			} catch (ProtocolException e) {
				e.printStackTrace();
				sendStatus(12);
				ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE, 12, imei,
						startTime, sequenceNo, e);
				return;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sendStatus(4);
				return;
			} catch (ConnectException e) {
				e.printStackTrace();
				sendStatus(14);
				ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE, 14, imei,
						startTime, sequenceNo, e);
				return;
			} catch (IOException e) {
				if (retryCount < 2) {
					retryCount++;
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else {
					e.printStackTrace();
					sendStatus(13);
					ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE, 13, imei,
							startTime, sequenceNo, e);
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				sendStatus(4);
				return;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				sendStatus(4);
				return;
			} catch (Exception e) {
				SpeechLog.error("HandleHTTPRequestTask # Exception:" + e);
				sendStatus(4);
				return;
			}
		}

	}

	/**
	 * Status is sent as message 7 with the code in arg1, and is dropped when there is no handler
	 * or the session is no longer active.
	 */
	private void sendStatus(int what_status) {
		if (handler != null && session != null && session.isActive()) {
			Message statusMsg = handler.obtainMessage(7);
			statusMsg.arg1 = what_status;
			statusMsg.sendToTarget();
		}
	}

	/**
	 * Only the first entry of each non-empty candidate list is kept; candidates
	 * [["a","b"],[],["c"]] give content ["a","c"]. Message types other than 6, 9 and 12 are sent
	 * with an empty bundle, and the correction fields are added only when the result reports
	 * isCached.
	 */
	private void sendResult(RecognitionResult results, int what) {
		if (handler != null && session != null && session.isActive()
				&& results != null) {
			Message resultMsg = handler.obtainMessage(what);
			Bundle data = new Bundle();
			boolean isErrorResult = results.isCached();
			List<List<String>> candidate = results.getResults();
			ArrayList<String> contentInfo = new ArrayList<String>();
			for (int i = 0; i < candidate.size(); i++) {
				List<String> candNumbers = candidate.get(i);
				if (candNumbers != null && !candNumbers.isEmpty()) {
					contentInfo.add(candNumbers.get(0));
				}
			}
			switch (what) {
			case 6:
			case 9:
			case 12:
				data.putBoolean("is_error_correction", isErrorResult);
				data.putInt("status", results.getStatus());
				data.putInt("amount", results.getAmount());
				data.putString("message", results.getMessage());
				data.putStringArrayList("content", contentInfo);

				if (isErrorResult) {
					data.putString("text", results.getText());
					data.putInt("num", results.getNum());
					data.putIntegerArrayList("pos", results.getPositions());
					data.putIntegerArrayList("nmod", results.getNmods());
				}
				break;
			default:
				break;
			}
			resultMsg.setData(data);
			resultMsg.sendToTarget();
		}
	}
}
