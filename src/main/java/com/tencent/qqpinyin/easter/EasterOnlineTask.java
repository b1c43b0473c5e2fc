/*
 * Runs a network job chosen by mOption and reports the outcome by setting message.what to one of
 * the codes here and calling dispatchMessage. With GET_SERVER_VER it fetches the request address
 * over HttpConnection, through a proxy when UpdateService reports one, and passes the response
 * body as a string in message.obj; with GET_LIST it downloads the address into the local path
 * taken from EasterManager. setOption must come before run to select GET_LIST, since the option
 * defaults to GET_SERVER_VER.
 */
package com.tencent.qqpinyin.easter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.util.QFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 网络读取彩蛋任务类
 * 
 */
public class EasterOnlineTask extends BaseTask {

	/** 获取服务器版本号 **/
	public static final int GET_SERVER_VER = 1;
	/** 获取列表 **/
	public static final int GET_LIST = 2;

	/** 成功 **/
	public static final int ERRORCODE_SUCCESS = 0;
	/** 成功下载 **/
	public static final int SUCCESS_DOWNLOAD = -5;
	/** 失败，参数错误 **/
	public static final int ERRORCODE_FAIL_PARAMETER = -1;
	/** 失败, 超过有效期(已达到或超过截止时间) **/
	public static final int ERRORCODE_FAIL_DATE = -2;
	/** 失败，下载失败 **/
	public static final int ERRORCODE_FAIL_DOWNLOAD = -4;
	/** 失败，其他类型 **/
	public static final int ERRORCODE_FAIL_OTHER = -7;

	private Context mContext = null;
	private int mOption = GET_SERVER_VER;
	private String localFilePath;
	/** 请求地址 **/
	private String protocolStr;

	public EasterOnlineTask(Context context, Handler handler) {
		super(context, handler);
		mContext = context;
	}

	/**
	 * 本地文件路径
	 */
	private String buildLocalFilePath() {
		EasterManager.getInstance();
		return EasterManager.pathXmlPath;
	}

	/**
	 * 请求列表
	 */
	private String buildProtocolList() {
		// new StringBuilder(null) throws NullPointerException, which is caught, so a null address
		// comes back as null; otherwise the text is returned unchanged.
		try {
			StringBuilder sb = new StringBuilder(protocolStr);
			protocolStr = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			protocolStr = null;
		}

		return protocolStr;
	}

	/**
	 * 请求服务器版本号
	 */
	private String buildProtocolVer() {
		// Works like buildProtocolList; a null result makes run report ERRORCODE_FAIL_PARAMETER.
		try {
			StringBuilder sb = new StringBuilder(protocolStr);
			protocolStr = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			protocolStr = null;
		}
		
		return protocolStr;
	}

	/**
	 * 下载文件
	 * 
	 * @return boolean 下载状态
	 */
	private boolean downloadFile(String down_url, String path) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean down_result = false;
		File file = new File(path);

		try {
			// A missing file gets its parent directories created first; an existing one is deleted
			// and recreated, so the copy always starts from an empty file.
			if (!file.exists()) {
				File fileParent = file.getParentFile();
				fileParent.mkdirs();
				file.createNewFile();
			} else {
				QFile.deleteFile(path);
				file.createNewFile();
			}
			URL url = new URL(down_url);
			HttpURLConnection urlConn = null;
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.connect();
			bis = new BufferedInputStream(urlConn.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(file));
			int length = 0;
			// The body is copied in 2048-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[2048];
			while ((length = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			bis.close();
			urlConn.disconnect();
			down_result = true;
		} catch (Exception e) {
			down_result = false;
			e.printStackTrace();
		} finally {
			try {
				if (null != bis)
					bis.close();
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				// A failure while closing turns an otherwise successful download into false.
				down_result = false;
				e.printStackTrace();
			}
		}

		return down_result;
	}

	/**
	 * 线程运行方法
	 */
	public void run() {
		// This local hides the field of the same name; the build methods still read and write the
		// field.
		String protocolStr;
		switch (mOption) {
		case GET_SERVER_VER:
			protocolStr = buildProtocolVer();
			message = new Message();
			if (null == protocolStr) {
				message.what = ERRORCODE_FAIL_PARAMETER;
			} else {
				HttpConnection mHttpConnection = new HttpConnection();
				// A non-null result is a proxy host and port, the port parsed as an int.
				String[] wapInfo = UpdateService.detectProxy();
				if (wapInfo != null) {
					String wap = wapInfo[0];
					int port = Integer.parseInt(wapInfo[1]);
					mHttpConnection.open(protocolStr, wap, port);
				} else {
					mHttpConnection.open(protocolStr);
				}
				HttpEntity httpEntity = null;
				try {
					httpEntity = mHttpConnection.request("GET",
							1, null, null);
					if (null != httpEntity) {
						String easterStr = null;
						byte[] byteEntity = null;
						byteEntity = EntityUtils.toByteArray(httpEntity);

						if (null != httpEntity) {
							// Decoded with the platform default charset, since no charset is
							// given.
							easterStr = new String(byteEntity);
							message.what = ERRORCODE_SUCCESS;
							message.obj = easterStr;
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
			}
			dispatchMessage(message);
			break;

		case GET_LIST:
			protocolStr = buildProtocolList();
			// With a null address, new URL throws inside downloadFile, so this reports
			// ERRORCODE_FAIL_OTHER after the local file has already been emptied.
			if (downloadFile(protocolStr, buildLocalFilePath())) {
				message.what = SUCCESS_DOWNLOAD;
			} else {
				message.what = ERRORCODE_FAIL_OTHER;
			}
			dispatchMessage(message);
			break;
		}
	}

	/**
	 * 设置选项
	 * 
	 * @param option
	 *            大的类别
	 */
	public void setOption(int option) {
		mOption = option;
	}
}
