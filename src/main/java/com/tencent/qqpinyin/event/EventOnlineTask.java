/*
 * Fetches the event list over HTTP on a worker thread and reports the outcome as a Message through
 * BaseTask's dispatchMessage. The response is a JSON object: ActExist says whether an event
 * exists, ActTitle is saved to ConfigSetting as the board name, and Acts goes to
 * EventOnlineProtocol.parse. message.what is 0 on success, -2 when parsing fails and -7 on network
 * or JSON errors.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.BaseTask;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EventOnlineTask extends BaseTask{
	public static final int ERRORCODE_SUCCESS = 0;
	public static final int ERRORCODE_FAIL_PARAMETER = -1;
	public static final int ERRORCODE_FAIL_DATE = -2;
	public static final int ERRORCODE_FAIL_OTHER = -7;
	
	public static final String DATA_LIST = "data_list";
	public static final String code = "code";
	public static final String ACTEXIST = "ActExist";
	public static final String ACTTITLE = "ActTitle";
	public static final String ACTS = "Acts";
	
	
	
	public EventOnlineTask(Context context, Handler handler) {
		super(context, handler);
	}
	
	private void init() {
	}

	public void run() {
		
		EventOnlineProtocol protocol = new EventOnlineProtocol(context);
		String strUrl = protocol.buildProtocolOnline();
		message = new Message();
		if(strUrl != null){
			
			HttpConnection httpConnection = new HttpConnection();
			// The proxy array holds the host at index 0 and the port as text at index 1, which is
			// parsed to an integer.
			String proxys[] = UpdateService.detectProxy();
			if(proxys != null){
				httpConnection.open(strUrl, proxys[0], Integer.parseInt(proxys[1]));
			} else {
			    httpConnection.open(strUrl);
			}
			try {
				HttpEntity entity = httpConnection.request("GET", 1, null, null);
				Bundle dataBundle;
				if(entity != null){
					dataBundle = new Bundle();
					
					byte[] result = EntityUtils.toByteArray(entity);
					// Decoded with the platform's default charset.
					String strResult = new String(result);
					JSONObject array = new JSONObject(strResult);
					
					int isNew = array.getInt(ACTEXIST);
					// No event: what is 0 with no obj, which the handler reads as nothing to show.
					if(isNew == 0){
						message.what = 0;
						ConfigSetting.getInstance().setEventHaveNewTips(false);
						ConfigSetting.getInstance().commit(16);
					}else{
						String name = array.getString(ACTTITLE);
						// The tip is set true before parsing, so if parsing fails, -2 is reported
						// and resetting the tip is left to the receiver.
						ConfigSetting.getInstance().setEventHaveNewTips(true);
						ConfigSetting.getInstance().setEventBoardName(name);
						ConfigSetting.getInstance().commit(16);
						Boolean isFail = false;
						// Acts is read as JSON text and parsed again by parse.
						ArrayList arrayList = protocol.parse(array.getString(ACTS));
						if(arrayList == null){
							isFail = true;
						}
						dataBundle.putParcelableArrayList(DATA_LIST, arrayList);
						if(isFail){
							message.what = -2;
						} else {
							message.what = 0;
							message.obj = dataBundle;
						}
					}
				} else {
					message.what = ERRORCODE_FAIL_OTHER;
				}
			} catch (ConnectionException e) {
	            e.printStackTrace();
				message.what = ERRORCODE_FAIL_OTHER;
			} catch (Exception e) {
	            e.printStackTrace();
				message.what = ERRORCODE_FAIL_OTHER;
			}
			
			dispatchMessage(message);
		} else {
			message.what = ERRORCODE_FAIL_PARAMETER;
		}

	}
	

}
