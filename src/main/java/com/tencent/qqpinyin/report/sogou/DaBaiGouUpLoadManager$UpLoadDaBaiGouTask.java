/*
 * Runs one upload of the collected log off the UI thread. doInBackground wraps the logger's data
 * between the manager's header and tail, TEA-encrypts it, writes and zips the result, reads the
 * zip back and posts it as a form field through the manager. Each failing step returns false
 * instead of throwing. onPostExecute hands the result to the manager on the UI thread, which
 * deletes the work files and decides whether the log is kept.
 */
package com.tencent.qqpinyin.report.sogou;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.ZipUtil;
import com.tencent.qqpinyin.util.TeaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

public class DaBaiGouUpLoadManager$UpLoadDaBaiGouTask extends AsyncTask<Void, Void, Boolean>
{
  final DaBaiGouUpLoadManager manager;

  public DaBaiGouUpLoadManager$UpLoadDaBaiGouTask(DaBaiGouUpLoadManager manager)
  {
    this.manager = manager;
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    StringBuffer buffer = new StringBuffer();
    try
    {
      String data = DaBaiGouLogger.getInstance().loadData();
      // If getTail throws, the header and data are already in the buffer and the upload goes on.
      // If loading or getHeader throws, the buffer stays empty and the check below stops the task.
      buffer.append(this.manager.getHeader()).append(data).append(this.manager.getTail());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    catch (OutOfMemoryError e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    if (TextUtils.isEmpty(buffer.toString()))
      return Boolean.valueOf(false);
    String key = IMProxy.GetInstance().Security_GetEncryptKey(5);
    if ((key == null) || (TextUtils.isEmpty(key)))
      return Boolean.valueOf(false);
    // Both the string and the key are turned into bytes with the platform default charset.
    byte[] encrypted = TeaUtil.TeaEncrypt(buffer.toString().getBytes(), key.getBytes());
    if ((encrypted == null) || (encrypted.length == 0))
      return Boolean.valueOf(false);
    QFile.saveFile("/data/data/com.tencent.qqpinyin/gougou_ecr.log", encrypted);
    QFile.createNewFile("/data/data/com.tencent.qqpinyin/gougou.zip");
    try
    {
      ZipUtil.zipFolder("/data/data/com.tencent.qqpinyin/gougou_ecr.log", "/data/data/com.tencent.qqpinyin/gougou.zip");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    byte[] zipData = QFile.getFileData("/data/data/com.tencent.qqpinyin/gougou.zip");
    if ((zipData == null) || (zipData.length == 0))
      return Boolean.valueOf(false);
    String content;
    try
    {
      // ISO-8859-1 maps each byte to exactly one char, so the zip bytes survive the conversion.
      // The URL encoding below then writes each byte as itself, '+' for a space byte, or a %XX
      // escape.
      content = new String(zipData, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    if ("".equals(content))
      return Boolean.valueOf(false);
    String encoded;
    try
    {
      encoded = URLEncoder.encode(content, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    catch (OutOfMemoryError e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    StringEntity entity;
    try
    {
      entity = new StringEntity("txt=" + encoded);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      // A null entity is still posted, and the status code decides the result.
      entity = null;
    }
    HttpResponse response = this.manager.onPostHttpRequest("http://config.example/ime/android/data_receiver", entity);
    if (response == null)
      return Boolean.valueOf(false);
    int statusCode = response.getStatusLine().getStatusCode();
    return Boolean.valueOf((statusCode == 200) || (statusCode == 202));
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    // Clearing the reference first lets upLoadDaBaiGou start a new task, since it refuses while
    // this field is set.
    this.manager.mUpLoadDaBaiGouTask = null;
    this.manager.dealUpload(result.booleanValue());
  }
}
