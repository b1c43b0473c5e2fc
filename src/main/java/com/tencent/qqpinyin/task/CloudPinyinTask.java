/*
 * Performs one cloud pinyin step on a thread started by CloudPinyinBase and reports it to a
 * Handler. After construction a caller picks the step with checkNetwork or getCloudPY, which
 * return the task for chaining; run then puts the option and its result in a Bundle in
 * message.obj. A lookup posts a protocol-built body over the shared HttpConnection, directly or
 * through the proxy, and parses the reply; a check stores whether the network is available.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.protocol.CloudPinyinProtocol;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class CloudPinyinTask extends BaseTask {

	private CloudPinyinProtocol cloudPinyinProtocol;
	private String proxyStr;
	private int port;
	private boolean proxyFlag;
	private HttpConnection httpConnection;

	public static final int ERRORCODE_SUCCESS = 0;
	public static final int ERRORCODE_FAIL_NETWORK = 101;
	public static final int ERRORCODE_FAIL_CONFIG = 102;
	
	/**
	 * Option codes stored under OPTION so the handler can tell which step a reply belongs to.
	 */
	public static final int CHECK_NETWORK = 102;
	public static final int GET_CLOUD_PY = 101;
	public static final String OPTION = "option";
	public static final String NETWORK = "network";
	public static final String PY_DATA = "pydata";

	private String py;
	private byte keyStat, traStat, spScheme;
	private Bundle data;
	private int mOption = 0;
	private String halfKey;
	private String halfValue;

	/**
	 * run passes keyStat, traStat and spScheme in as ime, spaceCheck and spell. message.what is
	 * set to success only when a response entity arrives; with no built body or no entity it keeps
	 * its value from newMessage and the bundle stays empty. Any exception marks a network failure,
	 * which the handler retries.
	 */
	private Bundle getPY(byte ime, byte spaceCheck,
			byte spell) {

		Bundle bundle = new Bundle();

		if (this.proxyFlag)
			this.httpConnection.open("http://cloud.pinyin.example/cloud_android.php"
					+ this.cloudPinyinProtocol.getURLSuffix(),
					this.proxyStr, this.port);
		else
			this.httpConnection.open("http://cloud.pinyin.example/cloud_android.php"
					+ this.cloudPinyinProtocol.getURLSuffix());
		try {
			byte[] httpContent = cloudPinyinProtocol.buildPackageGetCand(ime,
					spaceCheck, spell, py, halfKey, halfValue);
			if (httpContent != null) {
				Header[] headers = new Header[] { new BasicHeader("host",
						"cloud.pinyin.example") };
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(httpContent);
				HttpEntity httpEntity = this.httpConnection.request("POST",
						1, headers, byteArrayEntity);
				if (httpEntity != null) {

					byte[] bytearray = transformToByteArray(httpEntity.getContent());
					bundle = cloudPinyinProtocol.parseGetCand(py, bytearray);
					message.what = ERRORCODE_SUCCESS;
				}
			}

		} catch (ConnectionException localConnectionException) {
			localConnectionException.printStackTrace();
			message.what = ERRORCODE_FAIL_NETWORK;
		} catch (Exception exception) {
			exception.printStackTrace();
			message.what = ERRORCODE_FAIL_NETWORK;
		}

		return bundle;
	}

	/**
	 * Reads in 4096-byte chunks until end of stream; an IOException is logged and the bytes read
	 * so far are returned.
	 */
	private byte[] transformToByteArray(InputStream content) {

		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		int length;
		try {
			while (true) {
				length = content.read(bytes);
				if (-1 == length) {
					break;
				}
				localByteArrayOutputStream.write(bytes, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return localByteArrayOutputStream.toByteArray();
	}

	public CloudPinyinTask checkNetwork() {
		this.mOption = CHECK_NETWORK;
		return this;
	}

	public CloudPinyinTask getCloudPY(String str, String asciiCandStr,
			String candStr, byte ime, byte traStat, byte spScheme) {
		this.mOption = GET_CLOUD_PY;

		this.keyStat = ime;
		this.py = str;
		this.halfKey = asciiCandStr;
		this.halfValue = candStr;
		this.traStat = traStat;
		this.spScheme = spScheme;

		return this;
	}

	public void close() {
		cancel();
	}


	/**
	 * Proxy host and port are kept only when proxyFlag is set; otherwise getPY opens the URL
	 * directly.
	 */
	public CloudPinyinTask(Context paramContext, Handler paramHandler,
			HttpConnection paramHttpConnection, boolean proxyFlag,
			String proxyStr, int port) {
		super(paramContext, paramHandler);
		cloudPinyinProtocol = new CloudPinyinProtocol(paramContext);
		httpConnection = paramHttpConnection;
		this.proxyFlag = proxyFlag;
		if (proxyFlag) {
			this.proxyStr = proxyStr;
			this.port = port;

		}
	}

	@Override
	public void run() {
		// If newMessage gives null, nothing is done or sent.
		message = newMessage();
		if (message != null) {
			// data 是要传给Handler参数
			Bundle bundleGetPY = new Bundle();
			this.data = new Bundle();
			switch (this.mOption) {

			case GET_CLOUD_PY:
				bundleGetPY = getPY(keyStat, traStat, spScheme);
				this.data.putInt(OPTION, this.mOption);
				this.data.putBundle(PY_DATA, bundleGetPY);
				message.obj = data;
				break;

			case CHECK_NETWORK:
				this.data.putInt(OPTION, this.mOption);
				this.data.putBoolean(NETWORK,
						DictConfigClient.isNetworkAvailable(context));
				message.obj = data;
				break;

			}
			
			dispatchMessage(message);
		}

	}
}
