/*
 * Uploads one chunk of voice data to the recognition server over HTTP POST and turns the reply
 * into handler messages. The constructor copies the request fields and reads the handler and
 * timeout from the session. run() builds a query string, optionally encrypted through
 * VoiceEncryptor, posts the voice bytes, and retries after bad status codes, timeouts and I/O
 * errors. Replies are parsed into the session's frame buffers. A class-wide lock together with the
 * session's retry count delivers results in sequence order: partial results as message 9, the
 * final one as message 6 and errors as message 7. A negative sequenceNo marks the final chunk.
 */
package com.evrovan.speech.network;

import android.os.Handler;
import android.os.Message;

import com.evrovan.speech.framework.RecognitionSession;
import com.sohu.inputmethod.voice.encrypt.VoiceEncryptor;
import com.evrovan.speech.utils.ErrorLogHelper;
import com.evrovan.speech.utils.ErrorLogUploader;
import com.evrovan.speech.utils.RecognitionResult;
import com.evrovan.speech.utils.SpeechLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import org.json.JSONException;

/**
 * 上传语音点的线程类.
 *
 */
public class UploadTask implements Runnable {

    /**
     * Default endpoint; the constructor replaces it only with a non-empty url argument.
     */
    private String serverUrl = "http://speech-server.example/index.cgi";
    /**
     * Charset used for Accept-Charset and for decoding the reply; the constructor replaces it only
     * with a non-empty cs argument.
     */
    private String charset = "GBK";

    private Handler handler;
    /**
     * Read timeout in milliseconds for non-final chunks, also used as the wait when sleepFlag is
     * 1; it is taken once from the session at construction.
     */
    private int timeout;

    private RecognitionSession session;

    // Server params
// fixed value
    /**
     * IMEI no.
     */
    private String imei;

    /**
     * base no.
     */
    private String baseNo;
// server treated value

    /**
     * 区域信息，或语言环境信息等,例如地区信息
     */
    private String area;

    /**
     * 时间戳.
     */
    private String timeStamp;

// each voice point will be different
    /**
     * 用户通话开始时间，判断一个语音点属于哪一段语音.
     */
    private String startTime;
    // eq sequence_no
    private int sequenceNo;
    /**
     * 当前语音点的长度(原始pcm采样点个数).
     */
    private int voiceLength;


    // other params

    /**
     * 输出返回结果数量.
     */
    private String resultAmount;

    /**
     * 是否取消识别：0为未取消，1为取消.
     */
    private String cancel;

    /**
     * 语音内容原始数据.
     */
    private byte[] voiceContent;


    /**
     * 动态调整超时时间标志位.
     */
    private int sleepFlag;

    /**
     * Holds the constructor's audioFinished argument; on a 200 reply it skips parsing and, for a
     * non-zero sequence, clears the session's waiting state and sends error 6.
     */
    private boolean cancelled;
    /**
     * Sent to the server as partial=1 or partial=0.
     */
    private boolean partial;

    public UploadTask() {
    }

    /**
     * 上传语音点线程类的构造函数，完成各变量的初始化
     *
     * @param imei          IMEI No.
     * @param baseNo        BASE NO
     * @param area          语言地区信息
     * @param timeStamp     时间戳
     * @param startTime     通话开始时间
     * @param sequenceNo    语音点顺序
     * @param voiceLength   上传的采样点数
     * @param resultAmount  返回结果个数
     * @param cancel        是否取消识别
     * @param voiceContent  语音内容
     * @param audioFinished 是否通话结束语音点
     * @param sessionS      RecogSession
     * @param sleepFlag     动态调整超时的标志位，为1时先等待超时时间
     */
    public UploadTask(String imei, String baseNo, String area,
                      String timeStamp, String startTime,
                      int sequenceNo, int voiceLength, String resultAmount, String cancel,
                      byte[] voiceContent,
                      boolean audioFinished, RecognitionSession sessionS, int sleepFlag, boolean partial, String url, String cs) {
        // sessionS must not be null: its handler and timeout are read once here, so later changes
        // on the session don't reach this task.
        this.session = sessionS;
        this.handler = session.getWorkHandler();
        this.timeout = session.getTimeoutMs();
        if (url != null && !url.equals("")) {
            this.serverUrl = url;
        }
        if (cs != null && !cs.equals("")) {
            this.charset = cs;
        }

        this.imei = imei;
        this.baseNo = baseNo;
        this.area = area;
        this.timeStamp = timeStamp;
        this.startTime = startTime;
        this.sequenceNo = sequenceNo;
        this.voiceLength = voiceLength;
        this.resultAmount = resultAmount;
        this.cancel = cancel;
        this.voiceContent = voiceContent;
        this.sleepFlag = sleepFlag;
        this.cancelled = audioFinished;
        this.partial = partial;
    }

    /**
     * Reads the whole body into memory, decoding with the given charset in chunks of 2600 chars,
     * and closes the reader, which also closes the stream.
     */
    private static String readStream(java.io.InputStream is, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        java.io.InputStreamReader reader = new java.io.InputStreamReader(is, charset);
        char[] buff = new char[2600];
        int len;
        while ((len = reader.read(buff)) != -1) {
            sb.append(buff, 0, len);
        }
        reader.close();
        return sb.toString();
    }

    @Override
    public void run() {
        // A negative sequenceNo is the final chunk; its absolute value is stored as the result
        // code only if none is set yet, so the first final chunk to run wins.
        if (sequenceNo < 0 && session.getResultCode() == 0) {
            session.setResultCode(Math.abs(sequenceNo));
        }
        session.updatePendingLength(sequenceNo);

        // A negative voiceLength still updates the session above but sends no request.
        if (voiceLength < 0) {
            return;
        }

        // With sleepFlag 1, the upload first waits one timeout and is dropped if the session's
        // speech frame count is then non-zero; this class sets that count from the HTTP status of
        // a final-chunk reply.
        if (sleepFlag == 1) {
            try {
                Thread.sleep(timeout);
                if (session.getSpeechFrameCount() != 0) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // retryCount allows 3 retries after the first attempt, shared by non-200 replies and read
        // timeouts; ioRetryCount allows 2 retries, 500 ms apart, for other I/O errors. Each retry
        // rebuilds and resends the whole request.
        int ioRetryCount = 0;
        int retryCount = 0;
        int retryTime = 3;
        while (true) {
            try {
                // The query is rebuilt on each attempt, so session values such as the network
                // timeout, tag and network type are read fresh every time.
                String request = "cmd=speechreco&imei_no=" + imei + "&type_no=16416&area=" + area + "&base_no=&start_time=" + startTime +
                        "&sequence_no=" + sequenceNo + "&voice_length=" + voiceLength + "&result_amount=" + resultAmount +
                        "&cancel=" + cancel + "&v=" + session.getNetworkTimeout() +
                        "&package_name=" + session.tag + "&action_type=" + session.errorCode + "&input_type=" + session.extraValue +
                        "&net_type=" + session.getSessionTag() + "&f=" + session.getNetworkType() +
                        "&ctime=1459849504905";
                // Only the final chunk adds stop_flag with the session's restart count.
                if (sequenceNo < 0) {
                    request += "&stop_flag=" + session.getRestartCount();
                }
                if (partial) {
                    request += "&partial=1";
                } else {
                    request += "&partial=0";
                }

                String requestUrl;
                String urlSigned = null;
                // If encryption returns a string, the whole query is replaced by "*" followed by
                // that string; otherwise the query is sent unencrypted. The debug log shows the
                // unencrypted query in both cases.
                if ((urlSigned = VoiceEncryptor.encrypt(request)) != null) {
                    requestUrl = serverUrl + "?*" + urlSigned;
                } else {
                    requestUrl = serverUrl + "?" + request;
                }
                SpeechLog.debug("sn:" + sequenceNo + ",posturi:" + serverUrl + "?" + request);

                java.net.URL url = new java.net.URL(requestUrl);
                int seq = sequenceNo;
                // request server
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) url.openConnection();
                http.setDoOutput(true);
                http.setDoInput(true);
                http.setRequestMethod("POST");
                http.setConnectTimeout(20000);
                // The final chunk waits up to 20 s for the reply and other chunks only the session
                // timeout; connecting always allows 20 s.
                if (seq < 0) {
                    http.setReadTimeout(20000);
                } else {
                    http.setReadTimeout(timeout);
                }
                http.setUseCaches(false);
                http.setInstanceFollowRedirects(false);
                http.addRequestProperty("Accept-Charset", charset);
                // The session encrypts its result before the encrypted value is sent as the
                // S-COOKIE header.
                session.encryptResult();
                http.addRequestProperty("S-COOKIE", session.getEncryptedResult());

                http.connect();
                java.io.DataOutputStream output = new java.io.DataOutputStream(http.getOutputStream());
                // The body is the literal prefix voice_content= followed by the raw voice bytes,
                // not URL-encoded; a null voiceContent sends just the prefix.
                output.writeBytes("voice_content=");
                if (voiceContent != null) {
                    output.write(voiceContent);
                }
                output.flush();
                output.close();

                int responseCode = http.getResponseCode();
                // For the final chunk, the HTTP status code is stored as the speech frame count,
                // which the sleepFlag check above reads.
                if (sequenceNo < 0) {
                    session.setSpeechFrameCount(responseCode);
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (cancelled) {
                        if (sequenceNo != 0) {
                            session.clearWaiting();
                            sendError(6);
                        }
                        return;
                    }
                    java.io.InputStream ins = http.getInputStream();
                    String results = readStream(ins, charset);
                    SpeechLog.debug("sn:" + sequenceNo + ",relpy content:" + results);
                    ins.close();
                    http.disconnect();

                    RecognitionResult[] frames = session.getFrameBuffers();
                    // Frame buffers are indexed by |sequenceNo| - 1, so chunk 3 and final chunk -3
                    // both use frames[2]. Only a frame still waiting is parsed, so a second reply
                    // for a frame that was already parsed is ignored.
                    int n = Math.abs(sequenceNo) - 1;
                    // -65: frame still waiting for its result
                    if (sequenceNo == 0 || (sequenceNo != 0 && frames[n].getStatus() != -65)) {
                        return;
                    }
                    frames[n].parse(results, false);

                    // A negative status after parsing is reported as error 4.
                    if (frames[n].getStatus() < 0) {
                        sendError(4);
                        return;
                    }

                    // A single lock is shared by every task, and only the task whose frame is the
                    // next one expected delivers results; that frame is kept in the session's
                    // retry count as n + 1. Example: frames 1 to 3 are sent and reply 2 arrives
                    // first, so it is parsed and returns here. Reply 1 then delivers frame 1,
                    // advances to 2, finds frame 2 already parsed and delivers it too, then stops
                    // at frame 3, which is still waiting.
                    synchronized (UploadTask.class) {
                        if (n + 1 != session.getRetryCount()) {
                            return;
                        }

                        do {
                            int resultCode = session.getResultCode();
                            boolean ready = session.isPrepared();

                            // The frame matching the stored result code is the last one. It is
                            // sent as message 6 if its status is above 1 and it has results;
                            // otherwise message 10 with arg1 7 goes out if partial results were
                            // delivered, or error 7 if none were.
                            if (resultCode > 0 && n == resultCode - 1) {
                                if (frames[n].getStatus() > 1 && frames[n].getAmount() > 0) {
                                    // success
                                    sendResult(frames[n].getResults(), 6);
                                    String netwName = session.getSessionTag();

                                    // After a successful final result on wifi, a log file of at
                                    // least 10240 bytes is uploaded on a new thread.
                                    long size = ErrorLogHelper.getLogSize(ErrorLogHelper.LOG_FILE);
                                    if (netwName.equals("wifi") && size >= 10240) {
                                        new Thread(new ErrorLogUploader(ErrorLogHelper.LOG_FILE, session)).start();
                                    }

                                    return;
                                }

                                if (ready) {
                                    if (handler != null && session != null && session.isActive()) {
                                        Message msg = handler.obtainMessage(10);
                                        msg.arg1 = 7;
                                        msg.sendToTarget();
                                    }
                                    return;
                                } else {
                                    sendError(7);
                                    return;
                                }
                            } else if (frames[n].getStatus() > 0 && frames[n].getStatus() <= 2 && frames[n].getAmount() > 0) {
                                // partial results
                                if (!session.isPrepared()) {
                                    session.markPrepared();
                                }

                                sendResult(frames[n].getResults(), 9);
                            }

                            // The loop stops at getMaxFrames() or at the first frame still waiting
                            // for its reply.
                            n++;
                            session.setRetryCount(n + 1);
                        } while (n < session.getMaxFrames() && frames[n].getStatus() != -65);
                        return;
                    }
                } else {
                    // A non-200 reply disconnects and retries; after 3 retries, unless cancelled
                    // is set, the status code is logged and message 7 is sent with arg1 2.
                    if (retryCount < retryTime) {
                        http.disconnect();
                        retryCount++;
                    } else {
                        if (!cancelled) {
                            if (handler != null && session != null && session.isActive()) {
                                Message msg = handler.obtainMessage(7);
                                msg.arg1 = 2;
                                int netType = msg.arg1;
                                int cntID = sequenceNo;
                                ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE,
                                        netType, imei, startTime, cntID,
                                        "status code:" + responseCode + " and send again over 3times");
                                msg.sendToTarget();
                            }
                        }
                        return;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                sendError(4);
                return;
            } catch (java.net.SocketTimeoutException e) {
                // Socket timeouts share retryCount with non-200 replies; once the retries are used
                // up, they are reported as error 1 and logged.
                if (retryCount < retryTime) {
                    retryCount++;
                } else {
                    e.printStackTrace();
                    sendError(1);
                    ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE,
                            1,
                            imei, startTime, sequenceNo, e);
                    return;
                }
            } catch (ProtocolException e) {
                // A protocol error is reported as error 12 and logged, without retry.
                e.printStackTrace();
                sendError(12);
                ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE,
                        12,
                        imei, startTime, sequenceNo, e);
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sendError(4);
                return;
            } catch (ConnectException e) {
                // ConnectException is caught before the general IOException, so a refused
                // connection is reported as error 14 at once, without retry.
                e.printStackTrace();
                sendError(14);
                ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE,
                        14,
                        imei, startTime, sequenceNo, e);
                return;
            } catch (IOException e) {
                // Other I/O errors get two retries 500 ms apart and are then reported as error 13;
                // the subclasses caught above never reach this handler.
                if (ioRetryCount < 2) {
                    ioRetryCount++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                    sendError(13);
                    ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE,
                            13,
                            imei, startTime, sequenceNo, e);
                    return;
                }
            } catch (JSONException e) {
                // JSONException and NumberFormatException from handling the reply are both
                // reported as error 4, without retry.
                e.printStackTrace();
                sendError(4);
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                sendError(4);
                return;
            }
        }
    }

    /**
     * Send error messages to upper by handler.
     */
    private void sendError(int errorCode) {
        // Errors go out as message 7 with the code in arg1; they are dropped when there is no
        // handler or the session is no longer active.
        if (handler != null && session != null && session.isActive()) {
            Message msg = handler.obtainMessage(7);
            msg.arg1 = errorCode;
            msg.sendToTarget();
        }
    }

    /**
     * 通过handler将结果发送至上层应用.
     */
    private void sendResult(java.util.List<java.util.List<String>> results, int action) {
        // Sends the nested result lists as msg.obj under the given message type, which run() sets
        // to 6 for the final result and 9 for partial ones; nothing is sent when the session is
        // inactive.
        if (handler != null && session != null && session.isActive()) {
            Message msg = handler.obtainMessage(action);
            msg.obj = results;
            msg.sendToTarget();
        }
    }

}
