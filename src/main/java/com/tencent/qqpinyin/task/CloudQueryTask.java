/*
 * fetchCloudBundle runs on a worker thread: it copies the first mCloudUploadLen bytes of the
 * core's cloud input, encrypts them into a POST body, copies the decrypted reply into the core's
 * shared output buffer and, when no other task is decoding, asks the core to decode it. The
 * statics cloudBusy, cloudPending and LOCK coordinate tasks so that a single decoder repeats until
 * no queued reply remains. globalStop is checked before the request, after the round-trip and
 * after the copy, each time returning an empty bundle. run posts the message only while canceled
 * is false.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.network.protocol.CloudWordFetcher;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.report.sogou.SogouUrlEncrypt;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.GrowableByteBuffer;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * One background cloud query. It sends the core's cloud input, lets the core decode the reply, and
 * posts a bundle under "pydata" with what 0 for results, 101 for a retry or 105 while another
 * task decodes.
 */
public final class CloudQueryTask extends MessageTask
{
  private String query;
  /**
   * When true, every request configures the transport with location and locationId; otherwise only
   * the URL is set.
   */
  private boolean useLocation;
  private String location;
  private int locationId;
  private CloudWordFetcher protocol;
  private HttpTransport transport;
  /**
   * True while one task runs the core decode loop; also cleared by CloudCandController.stop.
   */
  public static boolean cloudBusy = false;
  /**
   * Set by a task that finds cloudBusy, so the running decoder decodes once more; cleared by the
   * decoder and by stop.
   */
  public static boolean cloudPending = false;
  /**
   * Guards the copy into the core's output buffer together with mCloudDownLen, and the decode
   * loop.
   */
  public static final Object LOCK = new Object();

  public CloudQueryTask(Context context, Handler handler, HttpTransport transport, boolean useLocation, String location, int locationId) {
    super(context, handler);
    this.protocol = new CloudWordFetcher(context);
    this.transport = transport;
    this.useLocation = useLocation;
    if (useLocation) {
      this.location = location;
      this.locationId = locationId;
    }
  }

  public final CloudQueryTask setQuery(String query) {
    this.query = query;
    return this;
  }

  private Bundle fetchCloudBundle() {
    Bundle cloudWords = new Bundle();

    if (CloudCandController.globalStop) {
      return cloudWords;
    }
    ByteArrayInputStream byteInput = null;
    BufferedInputStream bufferedInput = null;
    ByteArrayOutputStream byteOutput = null;
    try {
      byte[] inputBytes = IMProxy.GetInstance().getmCloudInputBytes();
      if (inputBytes != null) {
        // A length above inputBytes.length makes arraycopy throw, which ends as what 101.
        byte[] uploadBytes = new byte[IMProxy.mCloudUploadLen];
        System.arraycopy(inputBytes, 0, uploadBytes, 0, IMProxy.mCloudUploadLen);
        SogouUrlEncrypt requestEncryptor = new SogouUrlEncrypt();
        String body = requestEncryptor.encode("http://cloud.example/cloud_android.php", this.protocol.buildQueryParams(), uploadBytes);
        if (this.useLocation)
          this.transport.configure("http://get.example/q", this.location, this.locationId);
        else {
          this.transport.setUrl("http://get.example/q");
        }
        StringEntity stringEntity = new StringEntity(body);
        HttpEntity entity = this.transport.request("POST", 1, null, stringEntity);
        // Drops the reply if the session stopped during the request or keyboardShownState is 2.
        if ((CloudCandController.globalStop) || (QQPYInputMethodService.keyboardShownState == 2))
          return cloudWords;
        if (entity != null) {
          byte[] responseBytes = requestEncryptor.decode(readAll(entity.getContent()));
          // A reply the encryptor cannot decode counts as a failure and triggers a retry.
          if (responseBytes == null) {
            this.message.what = 101;
          } else {
            byteInput = new ByteArrayInputStream(responseBytes);
            bufferedInput = new BufferedInputStream(byteInput);
            // On a fresh stream over a byte array, available() gives the full reply length, used
            // as the buffer size and as mCloudDownLen.
            int i = bufferedInput.available();
            byteOutput = new ByteArrayOutputStream(i);
            // Copying under LOCK keeps a decoding task from reading the shared buffer while it is
            // half written.
            synchronized (LOCK) {
              GrowableByteBuffer cloudOutputBuffer = IMProxy.GetInstance().getCloudOutputBuffer();
              cloudOutputBuffer.ensureCapacity(i);
              byte[] outputBytes = cloudOutputBuffer.getBuffer();
              int j = bufferedInput.read(outputBytes, 0, i);
              byteOutput.write(outputBytes, 0, j);
              byteOutput.flush();
              IMProxy.mCloudDownLen = i;
            }
            if (CloudCandController.globalStop)
              return cloudWords;
            boolean bool;
            if (cloudBusy) {
              // another task is decoding; it decodes once more for this response
              cloudPending = true;
              this.message.what = 105;
              bool = false;
              return cloudWords;
            }
            else {
              synchronized (LOCK) {
                cloudBusy = true;
                bool = IMProxy.GetInstance().getCloudResultFromCore(0);
                // Each pending flag raised during a decode causes one more decode of the buffer,
                // which by then holds the latest copied reply.
                while (cloudPending) {
                  cloudPending = false;
                  bool = IMProxy.GetInstance().getCloudResultFromCore(0);
                }
                cloudPending = false;
                cloudBusy = false;
              }
            }
            // Only a successful decode collects words for this query; otherwise 101 asks the
            // controller to retry.
            if (bool) {
              cloudWords = this.protocol.collectCloudWords(this.query);
              this.message.what = 0;
            }
            else {
              this.message.what = 101;
            }
          }
        } else {
          this.message.what = 101;
        }
      }
    }
    catch (ConnectionException connectionException) {
      connectionException.printStackTrace();
      this.message.what = 101;
    } catch (Exception exception) {
      exception.printStackTrace();
      this.message.what = 101;
    }
    finally {
      IoUtils.closeQuietly(byteOutput);
      IoUtils.closeQuietly(bufferedInput);
      IoUtils.closeQuietly(byteInput);
    }
    return cloudWords;
  }

  /**
   * Reads to the end in 4 KB chunks; an IOException stops reading and returns the bytes read so
   * far.
   */
  private static byte[] readAll(InputStream inputStream)
  {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    try
    {
      int i = 0;
      while (-1 != (i = inputStream.read(buffer))) {
        outputStream.write(buffer, 0, i);
      }
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
    }
    return outputStream.toByteArray();
  }

  /**
   * If obtainMessage gives null, nothing is fetched or posted.
   */
  public final void run() {
    this.message = obtainMessage();
    if (this.message != null) {
      Bundle bundle = new Bundle();
      bundle.putBundle("pydata", fetchCloudBundle());
      this.message.obj = bundle;
      if (!this.canceled)
        postMessage(this.message);
    }
  }

  /**
   * Only detaches; a fetch already running is not interrupted by this call.
   */
  public final void cancelQuery()
  {
    detach();
  }
}
