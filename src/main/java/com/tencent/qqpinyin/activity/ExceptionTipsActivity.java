/*
 * Shows an error-report prompt with two buttons: cancel just closes it, while confirm broadcasts a
 * send-report request and then closes. When the device is connected, creating the screen also
 * starts a background HTTP GET to a fixed crash-report address. The back key closes the screen
 * like cancel.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.HttpDownloader;
import com.tencent.qqpinyin.network.UpdateService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExceptionTipsActivity extends Activity {
	
	private Button cancelButton;
	private Button confirmButton;

	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.exception_tips);
		 cancelButton = (Button)findViewById(R.id.send_cancel);
		 confirmButton = (Button)findViewById(R.id.send_ok);
		 
		 cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel closes the prompt without broadcasting anything.
				finish();
				
			}
		});
		 
		 confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Any receiver registered for this action gets the request with type 1; the prompt
				// then closes without waiting for it to be handled.
				intent.setAction("qqpinyin.sendreport");
				intent.putExtra("type", 1);
				sendBroadcast(intent);
				finish();
			}
		});
		 // The request is sent only when connected, and on its own thread because Android does not
		 // allow network calls on the main thread.
		 if(UpdateService.isConnected(this)){
	 	 // Created outside the thread and declared final so the runnable can capture it.
	 	 final HttpClient httpClient = new DefaultHttpClient();
		 HttpDownloader.prepare(); 
		 Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpGet request;
					// Failures are caught inside the thread, so a network error is printed or
					// ignored instead of ending the process.
					try {
						request = new HttpGet("http://config.example/input/android/crash_report");
						HttpResponse response = httpClient.execute(request);
						if(response != null)
							response.getStatusLine().getStatusCode();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (Exception e) {
						
					}

					
				}
			});
			thread.start();
	    }
		 
	 }

	  @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	         
	            // Returning true consumes the back key; every other key falls through to the
	            // default handling.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {                 
	    	         finish();
	    	         return true;      

	            }
	            
	            return super.onKeyDown(keyCode, event);
	        

	    }  

}
