/*
 * Uploads one user feedback record, optionally with an image file, and tells a handler
 * UPLOAD_SUCCESS or UPLOAD_FAIL. createInfo serialises the FeedBackData fields to JSON, passes the
 * bytes through SecurityProxy.TeaEncode and URL-encodes the result for the q query parameter.
 * upload POSTs to baseUrl, writing a multipart body only when imageUri names an existing file. It
 * then reads the reply, decodes it with Decode.decode and TeaDecode, and counts status 0 as
 * success. A 408 response triggers one retry. run sends the single Message created in the
 * constructor.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.SecurityProxy;
import com.tencent.qqpinyin.settings.FeedBackData;
import com.tencent.qqpinyin.util.Decode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 发送反馈信息异步类　
 */
public class FeedBackTask implements Runnable {
    public static final int UPLOAD_FAIL = 2;
    public static final int UPLOAD_SUCCESS = 1;
    public static final String baseUrl = "http://feedback.example/input/feedback/upload_data/upload_phone";

    private Message mMsg = null;
    private Handler mHandler;
    private Context mContext;
    private HttpURLConnection conn = null;
    private FeedBackData item ;
    private String imageUri;//反馈所附带图片的Uri
    
    public FeedBackTask(Context context, Handler handler, FeedBackData item, String imageUri) {
        mContext = context;
        mHandler = handler;
        this.item = item;
        this.imageUri = imageUri;
        // what starts at UPLOAD_FAIL, and run overwrites it with the upload result before sending.
        mMsg = new Message();
        mMsg.what = UPLOAD_FAIL;
    }

    private String createInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("contact", item.contact);
            json.put("content", item.content);
            json.put("phone_model", item.phoneModel);
            json.put("imei", item.imei);
            json.put("system_v", item.systemVersion);
            json.put("resolution", item.resolution);
            json.put("version", item.version);
            json.put("network", item.network);
            json.put("channelID", item.channelId);
            
            String tmp = json.toString();
            byte[] b = SecurityProxy.getInstance().TeaEncode(tmp.getBytes(), 0);
            // ISO-8859-1 maps each byte to exactly one char and back, so the encoded bytes survive
            // the trip through a String; URLEncoder then percent-encodes each byte that is not
            // URL-safe.
            return URLEncoder.encode(new String(b,"ISO-8859-1"), "ISO-8859-1");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null return makes upload return false without opening any connection.
        return null;
    }
    
    /**
     * The same string has to appear in the Content-Type header, before the part, and in the
     * closing "--BOUNDARY--" line; the server splits the body on it.
     */
    private final static String BOUNDARY = "*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*";//分隔符
    /**
     * 上传反馈信息及图片
     * @param flag 是否是重传
     */
    private boolean upload(boolean flag){
        // flag is false on the first attempt and true on the retry, so the recursion at most
        // reaches a depth of two calls.
        String param = createInfo() ;
        if(param != null){
            try {
                // All feedback text travels in the query string; the request body carries only the
                // optional image.
                conn = (HttpURLConnection) new URL(baseUrl+"?q="+param).openConnection();
                conn.setReadTimeout(30*1000) ;
                conn.setConnectTimeout(30*1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");//保持长连接
                conn.setRequestProperty("Charset", "utf-8");
                // With no image the POST is sent with an empty body.
                if(imageUri ==null || "".equals(imageUri)){
                    conn.connect();
                }else{
                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
                    File f = new File(imageUri);
                    // If the file is missing, nothing is written here, and getResponseCode below
                    // opens the connection implicitly, so the feedback is still sent without the
                    // image.
                    if(f.exists()){
                        conn.connect();
                        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                      //添加请求上传的文件参数
                        StringBuffer sb = new StringBuffer();
                        sb.append("--");//前缀
                        sb.append(BOUNDARY);//分隔符
                        sb.append("\r\n");
                        // This header names the form field "image" and gives the file's own name;
                        // the blank line added next ends the part headers before the raw bytes.
                        sb.append("Content-Disposition: form-data; name=\"image\"; filename=\""
                                + f.getName() + "\"" + "\r\n");
                        sb.append("\r\n");
                        os.write(sb.toString().getBytes());
                        //添加二进制内容
                        InputStream is = new FileInputStream(f);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        is.close();
                        
                        // The CRLF ends the binary content so that the closing boundary starts on
                        // its own line.
                        os.write("\r\n".getBytes());
                        
                        // 请求结束标志
                        byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
                        os.write(end_data);
                        os.flush();
                        os.close();
                    }
                }
                
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                // This runs even after an exception above, because those exceptions are only
                // printed. If the connection was never opened, conn is null, and the resulting
                // exception is caught below, so the upload counts as failed.
                int code = conn.getResponseCode(); 
                // Both 200 OK and 202 Accepted are treated as a delivered request whose body must
                // still be checked.
                if(code == HttpStatus.SC_OK || code == HttpStatus.SC_ACCEPTED){
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String s = "";
                    while((s = br.readLine()) != null){
                        sb.append(s);
                    }
                    conn.disconnect();
                    String resultStr = sb.toString() ;
                    if(resultStr != null){
                        //进行数据解密 并解析数据
                        byte[] resultDecode = SecurityProxy.getInstance().TeaDecode(Decode.decode(resultStr),0);
                        JSONObject j = new JSONObject(new String(resultDecode,"UTF-8"));   
                        int status = j.getInt("status");   
                        // A reply without a "msg" key throws here and counts as a failure even
                        // when status is 0.
                        String msg = j.getString("msg");   
                        if(status == 0) {
                            return true ;
                        }
                    }
                }else if(code == HttpStatus.SC_REQUEST_TIMEOUT && !flag){//连接超时重传
                    // Only a 408 on the first attempt retries; a second 408 falls through and
                    // returns false.
                    return upload(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false ;
    }
    
    
    @Override
    public void run() {
         boolean b = upload(false) ;
        
        /*上传结果*/
        if(b){
            mMsg.what = UPLOAD_SUCCESS ;
        }else {
            mMsg.what = UPLOAD_FAIL ;
        }
        
        if(mMsg != null){
            mHandler.sendMessage(mMsg);
        }
    }
}
