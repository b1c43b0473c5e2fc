/*
 * Runs one online font-list request and reports the outcome to a Handler as a Message whose what
 * field is one of the result codes below. The constructor loads defaults, the software version and
 * the user's sgid, and getFonts may then override the paging and type values. run builds the URL
 * through FontOnlineProtocol, issues a GET, parses the reply and ends with dispatchMessage in
 * every case. On success message.obj is a Bundle holding the parsed list under FONT_LIST.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.BaseTask;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class FontOnlineTask extends BaseTask {
	// 0:成功,　－1:参数错误, －2:解析失败 －3:连接服务器失败/网络错误 ,－4:下载失败,－5:下载成功

    public static final int ERRORCODE_FAIL_PARAMETER = -1; 
    public static final int ERRORCODE_FAIL_DATE = -2;
    public static final int ERRORCODE_FAIL_OTHER = -3;
    public static final int ERRORCODE_FAIL_DOWNLOAD = -4;
    public static final int ERRORCODE_SUCCESS = 0;
    public static final int SUCCESS_DOWNLOAD = -5;

	public final static int GET_NEW_FONTS = 1;
    public final static int GET_HOT_FONTS = 2;
	public final static int GET_FONTS_IN_TYPE_ORDER_BY_DOWNLOAD = 3;

	public static final String FONT_LIST = "font_list";
	
    /**
     * mOption is never reassigned in this class, so run always takes the GET_NEW_FONTS branch of
     * both switches.
     */
    private int mOption = GET_NEW_FONTS;

    private int fromIndex = 0;
    private int orderType = 1;
    private int fontNum = 6;
    private int fontType = 1;
    private int version = 0;
    private String sgid = "";

	public FontOnlineTask(Context context, Handler handler) {
		super(context, handler);
		init();
	}

	private void init() {
		fromIndex = 0;
		orderType = 1;
		fontNum = 6;
		fontType = 1;
		// version and sgid are read from global settings at construction time; with no user, sgid
		// is empty rather than null.
		version = ConfigSetting.getInstance().getSoftVersionNo();
		User user = ConfigSetting.getInstance().getUser();
		sgid = (user == null ? "" : user.getSgid());
	}

	/**
	 * Returns this so it can be chained before run, e.g. new FontOnlineTask(ctx, h).getFonts(0, 1,
	 * 6, 1).
	 */
	public FontOnlineTask getFonts(int fromIndex, int orderType, int fontNum, int fontType) {
        this.fromIndex = fromIndex;
        this.orderType = orderType;
        this.fontNum = fontNum;
        this.fontType = fontType;
		return this;
	}

	@Override
	public void run() {
		FontOnlineProtocol protocol = new FontOnlineProtocol(context);

        String url = "";
        Header[] headers = null;
        switch(mOption) {
	        case GET_NEW_FONTS:
	        	// orderType is forced to 1 here, replacing any value passed to getFonts.
	        	orderType = 1;
	            url = protocol.buildProtocolFonts(fromIndex, orderType, fontNum, fontType, version, sgid);
	            break;
        }

        message = new Message();
        if (url == null) {
        	message.what = ERRORCODE_FAIL_PARAMETER;
        } else {
            HttpConnection conn = new HttpConnection();
            String[] proxy = UpdateService.detectProxy();

            // detectProxy's result supplies the proxy host at index 0 and the port as text at
            // index 1, which is parsed to an int.
            if (proxy != null) conn.open(url, proxy[0], Integer.parseInt(proxy[1]));
            else conn.open(url);
            try {
            	headers = new Header[1];
                // The host header is set explicitly to the same host as in the request URL.
                headers[0] = new BasicHeader("host", "config.android.qqpy.evrovan.com");
                HttpEntity entity = conn.request("GET", 1, headers, null);

                if (entity != null) {
                    byte[] rsp = EntityUtils.toByteArray(entity);
                    Bundle result = new Bundle();
                    boolean retFail = false;
                	switch(mOption) {
                		case GET_NEW_FONTS:
                			@SuppressWarnings("rawtypes")
							ArrayList list = protocol.parseFonts(new String(rsp));
                			// A null list from parseFonts becomes ERRORCODE_FAIL_DATE, while an
                			// empty list still counts as success.
                			if (list == null) retFail = true;
                			result.putParcelableArrayList(FONT_LIST, list);
                			break;
                	}
                	if (retFail) {
                		message.what = ERRORCODE_FAIL_DATE;
                	} else {
                        message.what = ERRORCODE_SUCCESS;
                        message.obj = result;
                	}
                } else {
	    			   // A null entity, a ConnectionException or any other exception during the
	    			   // request all map to ERRORCODE_FAIL_OTHER.
	    			   message.what = ERRORCODE_FAIL_OTHER;
                }
            } catch (ConnectionException e) {
            	e.printStackTrace();
                message.what = ERRORCODE_FAIL_OTHER;
            } catch (Exception e) { 
            	e.printStackTrace();
                message.what = ERRORCODE_FAIL_OTHER;
            }
        }
        dispatchMessage(message);
	}
}
