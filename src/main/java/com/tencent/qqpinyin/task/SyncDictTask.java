/*
 * Uploads one local dictionary file to a sync URL as a multipart POST and reports the outcome code
 * through the inherited handler message. The constructor fixes the file path and the backup and
 * auto flags, and setUseCommonHid can change the request before run. run performs the whole upload
 * synchronously on the calling thread. On an HTTP 200 reply, UploadDictProtocol parses the
 * response text, fills the list later returned by getSyncDictList and supplies the result code;
 * other outcomes map to SyncDictConst failure codes.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.UploadDictProtocol;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;

/**
 * Uploads a local dict file to the server to sync it
 */
public class SyncDictTask extends BaseTask{
	private boolean								mIfBackup = true;			// 是否需要备份词库
	private boolean								mIfAuto = true;				// 是否是自动备份和恢复词库
	private boolean								mUseCommonHid = false;		// 是否使用公共的hid	
	private String								mDictFilePath = null;		// 需要同步的本地词库的路径
	private String								mDictFileName = null;
	private ArrayList							mSyncDictList = null;
	private static final String 				CHARSET="utf-8";
	
	public SyncDictTask(Context context, Handler handler, String dictFilePath, boolean ifBackup, boolean ifAuto) {
		super(context, handler);
		
		mIfBackup = ifBackup;
		mIfAuto = ifAuto;
		
		mDictFilePath = dictFilePath;
		// Keeps only the part after the last '/'; for example, "a/b/user.dict" gives "user.dict".
		// With no '/', lastIndexOf returns -1 and the whole path is kept.
		mDictFileName = dictFilePath.substring(dictFilePath.lastIndexOf('/') + 1);
	}

	/**
	 * Null until an upload gets an HTTP 200 reply; after that it is a new list filled by the
	 * response parser.
	 */
	public ArrayList getSyncDictList() {
		return mSyncDictList;
	}
	
	/**
	 * Read when the upload URL is built, so it only takes effect if set before run.
	 */
	public void setUseCommonHid(boolean useCommonHid) {
		mUseCommonHid = useCommonHid;
	}
	
	@Override
	public void run() {
		// If newMessage yields null, no upload is attempted and nothing is dispatched.
		Message msg = newMessage();
		if (msg != null) {
			msg.what = SyncDict();
			dispatchMessage(msg);
		}
	}
	
	private int SyncDict() {
		File file = new File(mDictFilePath);		
		
		// Check file  
		try{
			FileInputStream fin = new FileInputStream(mDictFilePath);
			// For a regular file, available reports the bytes left to read, so 0 means an empty
			// file. A missing or unreadable file throws and gives FILE_IO instead.
			int fileLen = fin.available();
			fin.close();
			if (fileLen == 0)
				return SyncDictConst.SYNCDICT_ERRORCODE_FAIL_FILE_EMPTY;  
		}catch(Exception e){
			return SyncDictConst.SYNCDICT_ERRORCODE_FAIL_FILE_IO;
		}
		
		// Build sync URL and header
		UploadDictProtocol uploadDictProtocol = new UploadDictProtocol(context);
		String uri = uploadDictProtocol.buildUploadDictURL(mDictFileName, mIfBackup, mIfAuto, mUseCommonHid);
		Header[] reqHeaders = uploadDictProtocol.buildUploadDictHeader();
				
		// Send up file
		HttpURLConnection  conn = null;
		FileInputStream fin=null;
		DataOutputStream ds=null;
		// A random UUID is used as the multipart boundary because the boundary must not appear
		// inside the uploaded bytes.
		String boundary = UUID.randomUUID().toString();
		try{
			URL url=new URL(uri);
			
			String[] wapproxy = UpdateService.detectProxy();
			if (wapproxy != null) {
				conn=(HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(wapproxy[0], Integer.parseInt(wapproxy[1]))));
			} else {
				conn=(HttpURLConnection)url.openConnection();
			}
			
			conn.setReadTimeout(SyncDictConst.TIME_OUT);
			conn.setConnectTimeout(SyncDictConst.TIME_OUT);
			conn.setDoInput(true);	
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");//以POST方式提交数据
			conn.setRequestProperty("Charset", CHARSET); 
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
						
			// Protocol headers are applied after the defaults, so a header with the same name
			// replaces the default value.
			if(reqHeaders != null) {
				for(int i = 0; i < reqHeaders.length; i++){
					conn.setRequestProperty(reqHeaders[i].getName(), reqHeaders[i].getValue());
				}
			}
						
			ds=new DataOutputStream(conn.getOutputStream());		
			// The part header is the boundary line, then the form field and file name, then an
			// empty line before the raw file bytes begin.
			StringBuffer sb = new StringBuffer();
	        sb.append("--");
	        sb.append(boundary);
	        sb.append("\r\n");
	        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""
	                + file.getName() + "\"\r\n");
	        sb.append("\r\n");
	        ds.write(sb.toString().getBytes());		
						
			fin=new FileInputStream(file);
			int uploadByte=0;
	        byte[] buffer=new byte[1024];
	        // Copies the file in 1024-byte chunks until read returns -1. The CRLF written
	        // afterwards ends the part.
	        while((uploadByte=fin.read(buffer))!=-1){         	
	            ds.write(buffer, 0, uploadByte);
	        }
	        fin.close();
	        ds.write("\r\n".getBytes());
	        
	        //请求结束标志
	        byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
	        // The closing delimiter is the boundary with an extra "--" suffix, which marks the end
	        // of the multipart body.
	        ds.write(end_data);
			ds.flush();
					
			ds.close();
			// Nulling the closed streams stops the finally block from closing them a second time.
			ds=null;
			fin=null;
									
			int responseCode = conn.getResponseCode();			
			if(responseCode==200){//HTTP_OK模式，即正常反馈
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder inStr = new StringBuilder();
				String getLine;
				// Lines are joined without separators, so the parser receives the body as one
				// line.
				while ((getLine = in.readLine()) != null) {
					inStr.append(getLine);
				}	
				// conn is nulled after disconnecting so the finally block, which still runs after
				// the return below, skips it.
				conn.disconnect();
				conn = null;
				
				String respBuf = inStr.toString();
				
				UploadDictProtocol uploadDictProtocol2 = new UploadDictProtocol(context);
				mSyncDictList = new ArrayList();	
				// The parser's return value becomes the task result, and the parser fills
				// mSyncDictList.
				return uploadDictProtocol2.parseUploadDictResponse(respBuf, mSyncDictList);
			}
	       
		}catch(MalformedURLException e) {  	
			// MalformedURLException and SocketTimeoutException are subtypes of IOException, so all
			// three branches only log and then fall through to the network failure code.
			e.printStackTrace();
			
		}catch(SocketTimeoutException e){
			e.printStackTrace();

		}catch(IOException e){
			e.printStackTrace();

		}finally{
			try{
				if (fin != null)
					fin.close();
				if (ds != null)
					ds.close();
				if (conn != null)
					conn.disconnect();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Reached after a non-200 response or any caught I/O failure.
		return SyncDictConst.SYNCDICT_ERRORCODE_FAIL_NETWORK;
	}
}
