/*
 * Background task that fetches the first page of the font catalogue and reports the outcome to its
 * Handler as a Message. The constructor snapshots the request parameters: fixed paging and type
 * values, the app version from SettingsManager and the current user's sgid. run() then builds the
 * URL with FontInfoApi, issues a GET, through a proxy when one is detected, and parses the body.
 * It sets message.what to 0 with a Bundle holding "font_list" on success, -2 when parsing fails,
 * and -3 on a network error or an empty response.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.BaseTask;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * 字体列表获取任务
 */
public class FontListTask extends BaseTask {
	
	/**
	 * Parameters are captured at construction, so a login or settings change between construction
	 * and run() is not seen by the request.
	 */
	public FontListTask(Context context, Handler handler) {
		super(context, handler);
		
		// Java runs the field initializers below before this constructor body, so the values
		// assigned in loadRequestParams are the ones that remain.
		loadRequestParams();
	}

	
	//--------------------------------------------------------------------
	private int requestType = 1;
	
	
	//--------------------------------------------------------------------
	//请求参数
	private int fromIndex = 0;
	
	private int orderType = 1;
	
	/**
	 * Six fonts are requested per page.
	 */
	private int fontNum = 6;
	
	private int fontType = 1;
	
	//从配置项中获取
	private int version = 0;
	
	//从用户信息中获取
	private String sgid = "";
	
	
	private void loadRequestParams()
	{
		fromIndex = 0;
		orderType = 1;
		fontNum = 6;
		fontType = 1;
		
		// The installed app version is sent so the server can tailor its list.
		version = SettingsManager.getInstance().getSoftVersionNo();
		
		User u = UserManager.getInstance().getCurrentUser();
		
		// Without a logged-in user the sgid is sent as an empty string.
		if (u != null)
		{
			sgid = u.getSgid();
		}
		else
		{
			sgid = "";
		}		
	}
	
	
	//--------------------------------------------------------------------
	@Override
	public void run() 
	{			
		//组织请求地址
		FontInfoApi api = new FontInfoApi(context);
		
		String requestUrl = "";
		
		switch (requestType)
		{
			// requestType 1 is the only case; it forces orderType to 1 before the URL is built.
			case 1:
				orderType = 1;
				requestUrl = api.buildFontListUrl(fromIndex, orderType, fontNum, fontType, version, sgid);
				
				break;
		}
		
		message = new Message();
		if (requestUrl == null) 
		{
			message.what = -1;
		}
		else
		{
			//申请请求
			HttpTransport transport = new HttpTransport();
			// When a proxy is found, proxy[0] is used as the host and proxy[1] is parsed as the
			// port.
			String[] proxy = UpdateService.detectProxy();
			if (proxy != null)
			{
				transport.configure(requestUrl, proxy[0], Integer.parseInt(proxy[1]));
			}
			else
			{
				transport.setUrl(requestUrl);
			}
			
			HttpEntity entity;
			try 
			{
				Header[] headers = new Header[1];
				// An explicit Host header naming the endpoint's host is sent with the request.
				headers[0] = new BasicHeader("host", "config.fontstore.example");
				entity = transport.request("GET", 1, headers, null);
				
				if (entity != null) 
				{
					byte[] content = EntityUtils.toByteArray(entity);
					
					boolean hasParseError = false;
					Bundle data = new Bundle();
					//数据填充
					switch (requestType)
					{
						case 1:
							// The body bytes are decoded with the platform default charset before
							// the JSON is parsed.
							ArrayList<Bundle> parseRet = api.parseFontList(new String(content));
							// A null result, from bad JSON, a nonzero code or an empty fontInfo
							// array, marks a parse error.
							if (parseRet == null)
								hasParseError = true;
							data.putParcelableArrayList("font_list", parseRet);
							
							break;
					}

					if (hasParseError)
					{
						//标记为解析报错
						message.what = -2;
					}
					else
					{
						message.what = 0;
						message.obj = data;
					}

				} 
				else
				{
					// An empty entity is reported with the same -3 code as connection exceptions,
					// so the handler cannot tell the two apart.
					message.what = -3;
				}
			} 
			catch (ConnectionException e) 
			{
				e.printStackTrace();
				message.what = -3;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				message.what = -3;
			}
			// Hands the finished message to BaseTask for delivery to the handler.
			dispatchMessage(message);  //发送响应的message
		
		}
	}
}
