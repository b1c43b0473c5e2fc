/*
 * Performs one cloud lookup on a worker thread. It copies the pending upload bytes from IMProxy,
 * encodes them into a POST body, sends it through the shared HttpTransport and decodes the reply.
 * The decoded bytes go into IMProxy's shared output buffer under the static lock, and the core
 * then parses them. Callers construct the task, set the lookup key with withUrl(), and submit it.
 * run() wraps the resulting bundle under "pydata" and sends it, with message.what set to 0 for
 * words, 101 for failure or 105 when another task is parsing.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.network.protocol.CloudWordFetcher;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.report.sogou.ReportEncoder;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.GrowableByteBuffer;
import com.tencent.qqpinyin.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class CloudRequestTask extends BaseTask {
    private String requestUrl;
    private boolean useCustomHost;
    private String customHost;
    private int customPort;
    private CloudWordFetcher protocol;
    private HttpTransport transport;

    /**
     * lock guards the shared download buffer and core parsing. cloudBusy marks a task that is
     * parsing, and cloudWaiting asks that task to parse again. CloudCandTask.stop() clears both
     * flags.
     */
    public static final Object lock = new Object();
    public static boolean cloudBusy = false;
    public static boolean cloudWaiting = false;

    public CloudRequestTask(Context context, Handler handler, HttpTransport transport, boolean useCustomHost,
            String customHost, int customPort) {
        super(context, handler);

        this.protocol = new CloudWordFetcher(context);
        this.transport = transport;
        this.useCustomHost = useCustomHost;

        // Custom host and port are stored only when enabled; otherwise the transport is given the
        // plain URL.
        if (useCustomHost) {
            this.customHost = customHost;
            this.customPort = customPort;
        }
    }

    /**
     * Stores the key later passed to collectCloudWords and returns this so it can be chained after
     * the constructor.
     */
    public CloudRequestTask withUrl(String url) {
        this.requestUrl = url;
        return this;
    }

    private Bundle fetchCloudBundle() {
        HttpEntity response = null;
        Bundle resultBundle = new Bundle();

        // Each cancellation check returns an empty bundle without setting message.what here.
        if (CloudCandTask.cancelled) {
            return resultBundle;
        }

        BufferedInputStream buffered = null;
        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputBuffer = null;

        try {
            byte[] cloudInputBytes = IMProxy.GetInstance().getmCloudInputBytes();
            if (cloudInputBytes == null) {
                return resultBundle;
            }

            // Only the first mCloudUploadLen bytes of the upload buffer are sent.
            byte[] input = new byte[IMProxy.mCloudUploadLen];
            System.arraycopy(cloudInputBytes, 0, input, 0, IMProxy.mCloudUploadLen);

            ReportEncoder cryptoUtil = new ReportEncoder();
            String payload = cryptoUtil.buildQueryString("https://cloud.example/android.php",
                    protocol.buildQueryParams(), input);

            if (useCustomHost) {
                transport.configure("https://get.example/q", customHost, customPort);
            } else {
                transport.setUrl("https://get.example/q");
            }

            StringEntity body = new StringEntity(payload);
            response = transport.request(
                    "POST",
                    1,
                    null,
                    body);

            // A cancellation, or keyboardShownState 2, after the network round trip drops the
            // reply before any decoding.
            if (CloudCandTask.cancelled || QQPYInputMethodService.keyboardShownState == 2) {
                return resultBundle;
            }

            if (response == null) {
                message.what = 101;
                return resultBundle;
            }

            byte[] decrypted = cryptoUtil.decodeResponse(readAll(response.getContent()));
            if (decrypted == null) {
                message.what = 101;
                return resultBundle;
            }

            inputStream = new ByteArrayInputStream(decrypted);
            buffered = new BufferedInputStream(inputStream);

            // available() on a stream over an in-memory array is the whole decoded length, so a
            // single read below takes everything.
            int length = buffered.available();
            outputBuffer = new ByteArrayOutputStream(length);

            // Writing into the shared buffer under the lock keeps it from changing while another
            // task's core parse, held under the same lock, reads it.
            synchronized (CloudRequestTask.lock) {
                GrowableByteBuffer downloadBuffer = IMProxy.GetInstance().getCloudOutputBuffer();
                downloadBuffer.ensureCapacity(length);

                byte[] buffer = downloadBuffer.getBuffer();
                int count = buffered.read(buffer, 0, length);
                outputBuffer.write(buffer, 0, count);
                outputBuffer.flush();

                IMProxy.mCloudDownLen = length;
            }
            boolean resultHit = true;

            if (CloudCandTask.cancelled) {
                return resultBundle;
            }

            // When another task holds cloudBusy, this one sets cloudWaiting so that task's loop
            // parses again, and reports 105 with an empty bundle. CloudCandTask's handler has no
            // case for 105, so nothing is shown for it.
            if (!CloudRequestTask.cloudBusy) {
                synchronized (CloudRequestTask.lock) {
                    CloudRequestTask.cloudBusy = true;
                    resultHit = IMProxy.GetInstance().getCloudResultFromCore(0);

                    // Read again while other tasks have delivered newer data meanwhile
                    while (CloudRequestTask.cloudWaiting) {
                        CloudRequestTask.cloudWaiting = false;
                        resultHit = IMProxy.GetInstance().getCloudResultFromCore(0);
                    }

                    CloudRequestTask.cloudWaiting = false;
                    CloudRequestTask.cloudBusy = false;
                }
            } else {
                CloudRequestTask.cloudWaiting = true;
                message.what = 105;
                resultHit = false;
                return resultBundle;
            }

            // Words are collected only when the core parse reports a hit. Otherwise 101 triggers
            // CloudCandTask's retry logic.
            if (resultHit) {
                resultBundle = protocol.collectCloudWords(requestUrl);
                message.what = 0;
            } else {
                message.what = 101;
            }
            return resultBundle;
        } catch (ConnectionException e) {
            e.printStackTrace();
            message.what = 101;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 101;
        } finally {
            StreamUtils.closeQuietly(outputBuffer);
            StreamUtils.closeQuietly(buffered);
            StreamUtils.closeQuietly(inputStream);
        }

        return resultBundle;
    }

    /**
     * An IOException mid-stream is logged and the bytes read up to that point are returned.
     */
    private byte[] readAll(InputStream in) {
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                resultStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultStream.toByteArray();
    }

    /**
     * When newMessage() yields null, nothing is fetched or sent. The "pydata" key is the one
     * CloudCandTask's handler reads.
     */
    @Override
    public void run() {
        this.message = newMessage();
        if (message == null) {
            return;
        }

        Bundle fetchResult = fetchCloudBundle();
        Bundle wrapper = new Bundle();
        wrapper.putBundle("pydata", fetchResult);

        this.message.obj = wrapper;

        // A task cancelled during the fetch never dispatches, so an aborted request sends nothing.
        if (cancelled) {
            return;
        }

        dispatchMessage(this.message);
    }

    public void abort() {
        cancel();
    }
}
