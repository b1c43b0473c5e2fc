/*
 * Asks the push service for links. PushProtocol supplies the request URL, which is fetched with an
 * HTTP GET over HttpConnection, and the response body goes back to PushProtocol to be parsed. The
 * handler gets what = PUSH_ERRORCODE_SUCCESS with the parsed list in obj, or
 * PUSH_ERRORCODE_FAIL_NETWORK when the entity is null or any exception is thrown. After the
 * request, whatever its outcome, the current time in milliseconds is stored as
 * push_lastUpdateTime.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.PushProtocol;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import com.tencent.qqpinyin.crash.DebugLogger;

public class PushTask extends BaseTask {
	
	private final String TAG = "PushTask";
	
	// 错误码
	public static final int PUSH_ERRORCODE_SUCCESS = 0;
	public static final int PUSH_ERRORCODE_FAIL_NETWORK = 1;
	public static final int PUSH_ERRORCODE_FAIL_CONFIG = 2;
	
	public PushTask(Context context, Handler handler) {
		super(context, handler);		
	}

	@Override
	public void run() {
		PushProtocol push = new PushProtocol( context );	
		String requestPackage = push.getRequestPackage();
		Message msg = handler.obtainMessage();	
		ArrayList pushLinks = null;
		if( requestPackage == null ) {
			msg.what = PUSH_ERRORCODE_FAIL_CONFIG;		
		}
		else{
			HttpConnection http = null;
			byte[] resultPackage = null;
			boolean isProxy = false;
			String strValuse[] = null;
			http = new HttpConnection();
			strValuse = UpdateService.detectProxy();
			// When detectProxy returns values, the first value and the second, parsed as an int,
			// go to the three-argument open, and isProxy then skips the plain open below. A second
			// value that is not a number throws NumberFormatException here, outside the try.
			if (strValuse != null) {
				http.open(requestPackage, strValuse[0], Integer
						.parseInt(strValuse[1]));
				isProxy = true;
			}
			if (!isProxy) {
				http.open(requestPackage);
			}
			
			try {
				HttpEntity httpEntity = http.request(HttpGet.METHOD_NAME, 1, null, null);
				if( httpEntity != null ){
					resultPackage = EntityUtils.toByteArray(httpEntity);				
					// The body is turned into text with the platform's default charset.
					pushLinks = push.dealResponsePackage( new String(resultPackage) );
					
					msg.what = PUSH_ERRORCODE_SUCCESS;
					msg.obj = pushLinks;				
				}else	// 网络不好
					msg.what = PUSH_ERRORCODE_FAIL_NETWORK;
			} catch (ConnectionException e) {
				e.printStackTrace();
				DebugLogger.debug( TAG, "errorCode: " + e.getErrorCode() + " msg:" + e.getErrorMsg() );
				msg.what = PUSH_ERRORCODE_FAIL_NETWORK;		
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = PUSH_ERRORCODE_FAIL_NETWORK;			
			}
			// 更新最后Push时间为当前时间
			ConfigSetting.getInstance( context ).setDataSharedPrefValue("push_lastUpdateTime", String.valueOf(System.currentTimeMillis()));
			
			if( handler != null )
				handler.sendMessage( msg );
		}
	}
}
