/*
 * Fetches recommendation data. RecommendProtocol builds the URL with buildProtocolURL(0),
 * parsePackage reads the body of an HTTP GET, and the result goes out through dispatchMessage. A
 * parsed list goes in obj with RECOMMEND_ERRORCODE_SUCCESS, a null parse gives
 * RECOMMEND_ERRORCODE_NULL_CONTENT, and a null entity or any exception gives
 * RECOMMEND_ERRORCODE_FAIL_NETWORK.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.RecommendProtocol;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import com.tencent.qqpinyin.crash.DebugLogger;

public class RecommendTask extends BaseTask {
	private final String TAG = "RecommendTask";
	
	// 错误码
	public static final int RECOMMEND_ERRORCODE_SUCCESS = 0;
	public static final int RECOMMEND_ERRORCODE_FAIL_NETWORK = 1;
	public static final int RECOMMEND_ERRORCODE_FAIL_CONFIG = 2;
	public static final int RECOMMEND_ERRORCODE_NULL_CONTENT =3;//parsed content is null
	/**
	 * Set from the constructor's immediateUpdateFlag and passed to RecommendProtocol in run().
	 */
	private boolean mRefreshFlag = false;
	
	public RecommendTask(Context context, Handler handler,boolean immediateUpdateFlag) {
		super(context, handler);
		mRefreshFlag = immediateUpdateFlag;
	}

	@Override
	public void run() {
		RecommendProtocol protocol = new RecommendProtocol( context ,mRefreshFlag);	
		String requestPackage = protocol.buildProtocolURL(0);
		Message msg = newMessage();
		// A null from newMessage ends the run without any request.
		if( msg != null ){
			if( requestPackage == null ) {
				msg.what = RECOMMEND_ERRORCODE_FAIL_CONFIG;		
			}
			else{
				HttpConnection http = null;
				byte[] resultPackage = null;
				String strValuse[] = null;
				http = new HttpConnection();
				strValuse = UpdateService.detectProxy();
				// The first value and the second, parsed as an int, go to the three-argument open;
				// with no values the URL is opened directly.
				if (strValuse != null) {
					http.open(requestPackage, strValuse[0], Integer.parseInt(strValuse[1]));
				}else
					http.open(requestPackage);
				
				try {
					HttpEntity httpEntity = http.request(HttpGet.METHOD_NAME, 1, null, null);
					if( httpEntity != null ){
						resultPackage = EntityUtils.toByteArray(httpEntity);	
						// parsePackage gets the body decoded with the platform's default charset.
						ArrayList idents = protocol.parsePackage(new String(resultPackage));
						
						if(idents==null){
							msg.what = RECOMMEND_ERRORCODE_NULL_CONTENT;
						}else{
							msg.what = RECOMMEND_ERRORCODE_SUCCESS;
							msg.obj = idents;				
						}
					}else	// 网络不好
						msg.what = RECOMMEND_ERRORCODE_FAIL_NETWORK;
				} catch (ConnectionException e) {
					e.printStackTrace();
					DebugLogger.debug( TAG, "errorCode: " + e.getErrorCode() + " msg:" + e.getErrorMsg() );
					msg.what = RECOMMEND_ERRORCODE_FAIL_NETWORK;		
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = RECOMMEND_ERRORCODE_FAIL_NETWORK;			
				}
				dispatchMessage(msg);
			}
		}
	}
	
}
