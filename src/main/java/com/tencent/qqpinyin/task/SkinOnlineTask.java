/*
 * Fetches online skin data over HTTP for a caller. One of the setter methods records the request
 * kind and its parameters; run then builds the URI with SkinOnlineProtocol, sends a GET, parses
 * the body with the matching parser and reports back through dispatchMessage. The Message's what
 * field carries only a result code. On success its obj is a Bundle holding the parsed list or
 * details, plus the OPTION key naming the request kind. Setters must be called before run, and
 * fields set by an earlier setter call keep their values.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.SkinOnlineProtocol;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import com.tencent.qqpinyin.crash.DebugLogger;

/**
 * Online Skins' manage
 */

public class SkinOnlineTask extends BaseTask{
	private final String TAG = "SkinOnlineTask";
	
	/**
	 * Result codes go only into Message.what, while request kinds travel in the Bundle under
	 * OPTION, so 101 and 102 here do not clash with GET_HOT_SKINS and GET_TYPE_LIST.
	 */
	public final static int ERRORCODE_SUCCESS = 0;
	public final static int ERRORCODE_FAIL_NETWORK = 101;
	public final static int ERRORCODE_FAIL_CONFIG = 102;
	public final static int ERRORCODE_NULL_CONTENT = 103;
	
	/**
	 * Order codes passed to the protocol builders: GET_NEW_SKINS and
	 * GET_SKINS_IN_TYPE_ORDER_BY_TIME send 2, while GET_HOT_SKINS and
	 * GET_SKINS_IN_TYPE_ORDER_BY_DOWNLOAD send 1.
	 */
	private final static int GET_NEW_SKINS_ORDER_TYPE = 2;
	private final static int GET_HOT_SKINS_ORDER_TYPE = 1;

	/**
	 * Request kinds stored in mOption; run switches on them twice, once to build the URI and once
	 * to pick the parser, and echoes them back under OPTION.
	 */
	public final static int  GET_NEW_SKINS = 100;
	public final static int  GET_HOT_SKINS = 101;
	public final static int  GET_TYPE_LIST = 102;
	public final static int  GET_SKINS_IN_TYPE_ORDER_BY_DOWNLOAD = 103;
	public final static int  GET_SKINS_IN_TYPE_ORDER_BY_TIME = 104;
	public final static int  GET_SKIN_DETAIL = 105;
	public final static int  GET_SKIN_DOWNLOAD = 106;
	
	public final static String TYPE_LIST = "type_list";
	public final static String SKIN_LIST = "skin_list";
	public final static String OPTION = "option";
	
	
	/**
	 * The initial 0 matches none of the request kinds, so a setter has to be called before run.
	 */
	private int mOption = 0;
	private int from_index = 0;
	private String resolution = "";
	private long type_id = 0;
	private long skin_id = 0;
	private long uin = 0;
	
	public SkinOnlineTask(Context context, Handler handler) {
		super(context, handler);
	}
	
	/**
	 * orderType is stored directly as the request kind, so callers pass GET_NEW_SKINS or
	 * GET_HOT_SKINS here, not the raw order codes 1 or 2; run converts it. Returns this so calls
	 * can be chained.
	 */
	public SkinOnlineTask getAllSkin(int index, int orderType, String resolution){
		this.mOption = orderType;
		this.from_index = index;
		this.resolution = resolution;
		return this;
	}
	
	public SkinOnlineTask getSkinDetail(long skinId){
		this.mOption = GET_SKIN_DETAIL;
		skin_id = skinId;
		return this;
	}
	
	/**
	 * uin reaches only the download URI builder.
	 */
	public SkinOnlineTask getSkinDownload(long skinId, long uin){
		this.mOption = GET_SKIN_DOWNLOAD;
		skin_id = skinId;
		this.uin = uin;
		return this;
	}
	
	/**
	 * As with getAllSkin, orderType must be GET_SKINS_IN_TYPE_ORDER_BY_DOWNLOAD or
	 * GET_SKINS_IN_TYPE_ORDER_BY_TIME; run derives the order code from it.
	 */
	public SkinOnlineTask getSkinsInType(long typeId, int index, int orderType, String resolution){
		this.mOption = orderType;
		this.type_id = typeId;
		from_index = index;
		this.resolution = resolution;
		return this;
	}
	
	public SkinOnlineTask getTypeList(String resolution){
		this.mOption = GET_TYPE_LIST;
		this.resolution = resolution;
		return this;
	}
	
	@Override
	public void run() {
		SkinOnlineProtocol protocol = new SkinOnlineProtocol(context);
		String uri ="";
		switch (mOption) {
		case GET_NEW_SKINS:
			uri = protocol.buildProtocolAllSkins(from_index, GET_NEW_SKINS_ORDER_TYPE, resolution);
			break;
		case GET_HOT_SKINS:
			uri = protocol.buildProtocolAllSkins(from_index, GET_HOT_SKINS_ORDER_TYPE, resolution);
			break;
		case GET_TYPE_LIST:
			uri = protocol.buildProtocolTypeList(resolution);
			break;
		case GET_SKINS_IN_TYPE_ORDER_BY_DOWNLOAD:
			uri = protocol.buildProtocolSkinsInType(this.type_id, from_index, GET_HOT_SKINS_ORDER_TYPE, resolution);
			break;
		case GET_SKINS_IN_TYPE_ORDER_BY_TIME:
			uri = protocol.buildProtocolSkinsInType(this.type_id, from_index, GET_NEW_SKINS_ORDER_TYPE, resolution);
			break;
		case GET_SKIN_DETAIL:
			uri = protocol.buildProtocolSkinsDetail(skin_id);
			break;
		case GET_SKIN_DOWNLOAD:
			uri = protocol.buildProtocolSkinDownload(skin_id, uin);
			break;		
		default:
			break;
		}
		// A fresh Message for each run, filled by whichever branch follows and passed to
		// dispatchMessage at the end.
		message = new Message();

		// A null URI from the protocol builder counts as a configuration failure, and no
		// connection is opened.
		if (uri == null) {
			message.what = ERRORCODE_FAIL_CONFIG;
			
		} else {
			HttpConnection conn  = new HttpConnection();
			
			// When a proxy is detected, slot 0 is handed over as the host and slot 1 is parsed as
			// the port; otherwise the connection goes direct.
			String[] wapproxy = UpdateService.detectProxy();
			if (wapproxy != null) {
				conn.open(uri, wapproxy[0], Integer.parseInt(wapproxy[1]));
			} else {
				conn.open(uri);
			}
			try {
				//设置不缓存
				Header header = new BasicHeader("Cache-Control","max-age=0");
				Header[] headers = new Header[1];
				headers[0] = header;
				// The single max-age=0 header makes any HTTP cache revalidate with the server
				// rather than return a stored copy. A null entity is reported as a network
				// failure.
				HttpEntity entity = conn.request("GET", 1, headers, null);
				if (entity != null) {
					// The whole body is read into memory and decoded with the platform default
					// charset before parsing.
					byte[] b = EntityUtils.toByteArray(entity);
					Bundle bd = new Bundle();
					boolean nullContent = false;
					// Each list parser returns null when it cannot produce content, which sets
					// nullContent. The put still runs with the null list, but the Bundle is then
					// dropped.
					switch (mOption) {
					case GET_NEW_SKINS:
						ArrayList tmplist = protocol.parseAllSkins(new String(b));
						if (tmplist == null) {
							nullContent = true; 
						}
						bd.putParcelableArrayList(SKIN_LIST, tmplist);
						break;
					case GET_HOT_SKINS:
						tmplist = protocol.parseAllSkins(new String(b));	
						if (tmplist == null) {
							nullContent = true; 
						}
						bd.putParcelableArrayList(SKIN_LIST, tmplist);
						break;
					case GET_TYPE_LIST:
						ArrayList tmpTypeList = protocol.parseTypeList(new String(b));
						if (tmpTypeList == null) {
							nullContent = true; 
						}
						bd.putParcelableArrayList(TYPE_LIST, tmpTypeList);
						break;
					case GET_SKINS_IN_TYPE_ORDER_BY_DOWNLOAD:
						tmplist = protocol.parseAllSkins(new String(b));
						if (tmplist == null) {
							nullContent = true; 
						}
						bd.putParcelableArrayList(SKIN_LIST, tmplist);
						break;
					case GET_SKINS_IN_TYPE_ORDER_BY_TIME:
						tmplist = protocol.parseAllSkins(new String(b));
						if (tmplist == null) {
							nullContent = true; 
						}
						bd.putParcelableArrayList(SKIN_LIST, tmplist);
						break;
					case GET_SKIN_DETAIL:
						// For details and downloads the parser builds the Bundle itself, replacing
						// the empty one created above.
						bd = protocol.parseSkinsDetail(new String(b));
						if (bd == null) {
							nullContent = true; 
						}
						break;
					case GET_SKIN_DOWNLOAD:
						bd = protocol.parseSkinDownload(new String(b));
						if (bd == null) {
							nullContent = true; 
						}
						break;
					default:
						break;
					}
					// On success the request kind is added under OPTION so one handler can serve
					// several requests. For example, a GET_TYPE_LIST call ends with what 0 and a
					// Bundle holding TYPE_LIST and OPTION 102.
					if (nullContent) {
						message.what = ERRORCODE_NULL_CONTENT; 
					} else {
						bd.putInt(OPTION, mOption);
						message.what = ERRORCODE_SUCCESS;
						message.obj = bd;
					}
				} else {
					message.what = ERRORCODE_FAIL_NETWORK;
				}
				
			} catch (ConnectionException ex) {
				ex.printStackTrace();
				// Connection errors carry their own code and text, which are logged before being
				// folded into the generic network failure. Any other exception, parse errors
				// included, also ends as a network failure.
				DebugLogger.debug(TAG, "errorCode: " + ex.getErrorCode() + " msg:" + ex.getErrorMsg());
				message.what = ERRORCODE_FAIL_NETWORK;
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = ERRORCODE_FAIL_NETWORK;				
			}
		}
		// The configuration-failure, success, empty-content and network-failure branches all end
		// here with one dispatch.
		dispatchMessage(message);
	}
}
