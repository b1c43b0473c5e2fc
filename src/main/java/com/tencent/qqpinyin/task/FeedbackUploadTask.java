/*
 * Sends a user feedback report, optionally with an image, and posts 1 (success) or 2 (failure) to
 * the handler. buildPayload turns FeedBackData into JSON, passes it through
 * SecurityProxy.TeaEncode and URL-encodes it into the query string q. upload() POSTs to the
 * feedback endpoint, adding a multipart body when imagePath names an existing file. The reply is
 * Base64-decoded, passed through TeaDecode and parsed as JSON whose status must be 0. A 408
 * response triggers one retry.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.SecurityProxy;
import com.tencent.qqpinyin.settings.FeedBackData;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.util.Base64;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackUploadTask implements Runnable {

	private Message message = null;
	/**
	 * Shared between the sending and reply-reading halves of upload(), and replaced when the retry
	 * call opens a new connection.
	 */
	private HttpURLConnection urlConnection = null;
	private Handler handler;
	private FeedBackData feedbackInfo;
	private String imagePath;
	
	public FeedbackUploadTask(Context ctx, Handler hdlr, FeedBackData feedbackInfo, String imagePath) {
		handler = hdlr;
		this.feedbackInfo = feedbackInfo;
		this.imagePath = imagePath;	
		message = new Message();
		// Starts as failure; run() overwrites it with the real outcome either way.
		message.what = 2;
	}
	
	@Override
	public void run() {
	
		if(upload(false)){
			message.what = 1;
		}
		else{
			message.what = 2;
		}
	
		if(message != null){
			// handler is used without a null check, so the constructor must receive a non-null
			// Handler.
			handler.sendMessage(message);
		}
	}
	
	private boolean upload(boolean retry){

		String q = buildPayload();
		
		URL url;
		
		if(q != null){
			// The whole encoded payload travels in the URL query; the POST body carries only the
			// optional image.
			String urlString = "https://config.input.example/input/feedback/upload_data/upload_phone?q=" + q;

			try {
				
				url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(30000);
				urlConnection.setConnectTimeout(30000);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setRequestMethod("POST");
				
				urlConnection.setRequestProperty("Connection", "Keep-Alive");  
				
				urlConnection.setRequestProperty("Charset", "utf-8");
				
				// With no image path, connect() is called and no body is written. A path naming a
				// missing file leaves the connection unopened until getResponseCode() opens it.
				if(imagePath != null && !"".equals(imagePath)){
					
					String BOUNDARY = "*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*";
					String PREFIX = "--";
					
					String end = "\r\n";
					
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					
					File imageFile = new File(imagePath);
					
					if(imageFile.exists()){
						
						urlConnection.connect();
						DataOutputStream ds = new DataOutputStream(urlConnection.getOutputStream());
						
						StringBuffer sb = new StringBuffer();  
	                    sb.append(PREFIX);  
	                    sb.append(BOUNDARY);  
	                    sb.append(end);  
	                    sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"" + imageFile.getName() +"\"" + end);
	                    sb.append(end);
	                    
	                    // getBytes() uses the platform default charset, so the filename in the
	                    // part header is written in that charset.
	                    ds.write(sb.toString().getBytes());  
	                    
						InputStream is = new FileInputStream(imageFile);
						byte[] buffer = new byte[1024];
						int length = 0;
						while( (length=is.read(buffer)) != -1){
							ds.write(buffer, 0, length);
						}
						
						is.close();
						ds.write(end.getBytes());
						
						// The closing delimiter is the boundary with "--" on both sides plus CRLF,
						// which ends the multipart body.
						byte[] endData = (PREFIX + BOUNDARY + PREFIX + end).getBytes();  
                        ds.write(endData);
						
						ds.flush();
						ds.close();
					}
				}else{
					urlConnection.connect();
				}
					
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			int ret = -1;
			
			try {
				int responseCode = urlConnection.getResponseCode();
				
				// 202 counts the same as 200; any code other than these and 408 falls through to
				// false.
				if(responseCode == 200 || responseCode == 202){
					
		            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		            
                    StringBuilder response = new StringBuilder(); 
                    String line = null;  
                    while ((line = reader.readLine()) != null) {  
                        response.append(line);  
                    }
                    urlConnection.disconnect();
                    String ans = response.toString();
                    
                    if(ans != null){
                    	   
                    	byte[] b = Base64.decode(ans);

                    	b = SecurityProxy.getInstance().TeaDecode(b,0);
                    	JSONObject json = new JSONObject(new String(b, "UTF-8"));
                    	// status must be an int; a missing or non-numeric field throws and ends in
                    	// false via the catch below.
                    	ret = json.getInt("status");
                    	// a reply without a message counts as a failure
                    	json.getString("msg");
                    	
                    	if (ret == 0 ){
                    		return true;
                    	}
                    	else{
                    		return false;
                    	}

                    }
                    
				}
				else if(responseCode == 408){
					if(!retry){
						// Passing retry=true stops a second 408 from recursing again, so at most
						// two requests are made; buildPayload runs again for the retry.
						return upload(true);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return false;
	}
	
	private String buildPayload(){
		JSONObject mJsonObj = new JSONObject();
		String q = null;
		
		try {
			mJsonObj.put("contact", feedbackInfo.contact);
			mJsonObj.put("content", feedbackInfo.content);
			mJsonObj.put("phone_model", feedbackInfo.phoneModel);
			mJsonObj.put("imei", feedbackInfo.imei);
			mJsonObj.put("system_v", feedbackInfo.systemVersion);
			mJsonObj.put("resolution", feedbackInfo.resolution);
			mJsonObj.put("version", feedbackInfo.version + "(" + feedbackInfo.versionCode + ")");
			mJsonObj.put("network", feedbackInfo.network);
			mJsonObj.put("channelID", feedbackInfo.channelId + "_" + SkinManager.getInstance().getFirstSkinId());
			mJsonObj.put("aim_type", feedbackInfo.fromType);
			mJsonObj.put("userID", feedbackInfo.userId);
			mJsonObj.put("udid", feedbackInfo.uniqueId);
			mJsonObj.put("inputType", feedbackInfo.inputStyle);

			String jData = mJsonObj.toString();
			byte[] b = jData.getBytes();

			// The bytes from TeaEncode map one-to-one to chars through ISO-8859-1, so URL-encoding
			// with the same charset emits each original byte as its own %XX escape.
			b = SecurityProxy.getInstance().TeaEncode(b, 0);
			String sp = new String(b, "ISO-8859-1");

			q = URLEncoder.encode(sp, "ISO-8859-1");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null if any step threw, in which case upload() returns false without sending anything.
		return q;
	}
}
