/*
 * Downloads one dictionary file over HTTP to a fixed path, then passes it to a DictImporter, and
 * reports each stage to a Handler as Messages tagged with the task id. run() sends 1, then the
 * result of download() (0, -1 or 3), and on 0 it sends 4 and then the 5 or 6 from
 * finishDownload(). Byte progress goes out separately as messages with what 2. The inherited
 * cancelled flag is checked before starting, before the request and on every read, and it is reset
 * when honoured so the task can run again. Off Wi-Fi, the preferred carrier APN proxy is used when
 * one is set.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.evrovan.qmethod.pandoraex.monitor.NetworkMonitor;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.BaseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DictDownloadTask extends BaseTask{
	protected static int BUFFER_SIZE = 4096;
	protected static int PROGRESS_STEP = 1024*10;	

	protected String fileName = null;
	protected String savePath = null;
	protected String url = null;
	protected String taskId = null;
	protected CateDictManager.DictDownloadEntry downloadInfo = null;
	
	private DictImporter converter = null;
	
	public DictDownloadTask(String taskId, Context context, Handler handler, String url, String fullPath, CateDictManager.DictDownloadEntry info, DictImporter cv) {
		super(context, handler);
		this.taskId = taskId;
		this.url = url;
		// Keeps only the part after the last '/', for example "/sdcard/d/b.qpyd" gives "b.qpyd"; a
		// path with no '/' gives lastIndexOf -1, so the whole string is kept.
		fileName = fullPath.substring(fullPath.lastIndexOf('/') + 1);
		this.savePath = fullPath;
		downloadInfo = info;
		converter = cv;
	}
	
	@Override
	public void run() {
		if(this.cancelled){
			cancelled = false;
			sendStatus(3);
			return;
		}
		sendStatus(1);
		// Only ".qpyd" URLs can be swapped for the address DictConfigClient returns for this
		// dictionary's dicId, and only when the download mode setting falls in the range tested
		// below.
		if(url.endsWith(".qpyd")){
			int downloadMode = SettingsManager.getInstance().getDownloadMode();
			if(downloadMode > 0 && downloadMode <= 1991){
				url = DictConfigClient.getInstance(context).getDownloadUrl(downloadInfo.dict.file.dicId);
			}
		}
		int ret = download();
		sendStatus(ret);
		if(ret == 0){
			sendStatus(4);
			ret = finishDownload();
			sendStatus(ret);
		}
	}
	
	protected void sendStatus(int status){
		if(handler != null){
			Message msg = new Message();
			msg.what = status;
			Bundle data = new Bundle();
			data.putString("taskid", taskId);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	protected int download(){
		FileOutputStream out = null;
		InputStream in = null;
		try{
			HttpGet httpRequest = new HttpGet(url);
			HttpClient dhc = new DefaultHttpClient();
			HttpParams hp = dhc.getParams();

			HttpClientConfigurer.configure(dhc);
			HttpConnectionParams.setConnectionTimeout(hp, 10000);
			HttpConnectionParams.setSoTimeout(hp, 10000);
	
			HttpResponse httpResponse=null;
	
			// Holds a proxy host and a port string, or null to connect directly.
			String[] httpHost = getProxy(context);
	
			if( httpHost!=null){			
				HttpHost hh = new HttpHost(httpHost[0],Integer.parseInt(httpHost[1])); 
				dhc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, hh);    
			}
	
			// Checked before execute so that a task cancelled during setup makes no network
			// request.
			if( this.cancelled ){
				cancelled = false;
				return 3;
			}
	
			httpResponse = dhc.execute(httpRequest);
			// Any status other than 200 fails before the save file is created or truncated.
			if(httpResponse.getStatusLine().getStatusCode() != 200){
				return -1;
			}
			
			File file = new File(savePath);
			File parent = file.getParentFile();
			if(parent != null && !parent.exists()){
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
	
			in = httpResponse.getEntity().getContent();
	
			if (in == null) {
				in.close();
				out.flush();
				out.close();
				return -1;
			} 
			
			// When the entity does not know its length, the raw Content-Length header is tried.
			// With neither, the download fails, because the completeness check at end of stream
			// needs the total. A header that is not a number throws, and the generic catch turns
			// that into -1.
			long len = httpResponse.getEntity().getContentLength();
			if( len == -1 && httpResponse.getFirstHeader("Content-Length") != null ){
				len = Integer.valueOf(httpResponse.getFirstHeader("Content-Length").getValue());
			} else if( len == -1 ) {
				return -1;
			}
			// Progress is sent about every 1% but no more often than every 10 KB; for len 500,000,
			// len/100 is 5,000, so the step becomes 10,240, and for len 5,000,000 it is 50,000.
			long step = len / 100 < PROGRESS_STEP ? PROGRESS_STEP : len / 100;
			long lastProg = 0;
			long totalDownloaded = 0;
			while(!this.cancelled) {
				int n = in.read(buffer);
				if(n == -1) {
					// A stream that ends short of the expected length counts as a failed download.
					// A complete one gets a final progress report so listeners see the full total.
					if(totalDownloaded == len){
						reportProgress(len, totalDownloaded);
					} else {
						return -1;
					}
					break;
				}
				out.write(buffer, 0, n);
				totalDownloaded += n;
				if ((totalDownloaded - lastProg) > step){
					reportProgress(len, totalDownloaded);
					lastProg = totalDownloaded;
				} 
			}
			in.close();
			out.flush();
			out.close();

			// Cancelling during the loop stops the reads and returns 3, leaving the partly written
			// file on disk.
			if(this.cancelled == true){
				cancelled = false;
				return 3;
			}
		  } catch(UnsupportedEncodingException fne){
			fne.printStackTrace();
			return -1;
		  } catch(ClientProtocolException cpe){
			cpe.printStackTrace();
			return -1;
		  } catch(IOException ioe){
			ioe.printStackTrace();
			return -1;
		  } catch(Exception e){
			return -1;
		  } finally{
			  // Runs on every return path, including the early ones, so both streams are closed.
			  // After a normal finish this closes them a second time.
			  try{
				  if(in != null) in.close();
				  if(out != null) out.close();
			  }catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
		return 0;
	}
	
	/**
	 * Uses what 2 and adds the expected total and the bytes written so far to the task id.
	 */
	protected void reportProgress(long total, long downloadSize){
		if(handler != null){
			Message msg = new Message();
			msg.what = 2;
			Bundle data = new Bundle();
			data.putString("taskid", taskId);
			data.putLong("totalsize", total);
			data.putLong("downloadsize", downloadSize);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns null on Wi-Fi, when the preferred APN row is missing or has an empty proxy, or on
	 * any exception. Otherwise it returns the host and port, with port 80 used when the port
	 * column is 0 or not a number.
	 */
	public String[] getProxy(Context cx)
	{

		try{
			String proxyStr[] = new String[2];
			WifiManager wifiManager = (WifiManager)cx.getSystemService(Context.WIFI_SERVICE);
			if(!isWifi(cx)){
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");   
				// Reads the preferred carrier APN through the ContactsMonitor wrapper rather than
				// calling the ContentResolver directly.
				Cursor c = ContactsMonitor.query(cx.getContentResolver(), uri, null, null, null, null);
				if (c != null) {   
		            if (c.moveToNext()){
		                proxyStr[0] = c.getString(c.getColumnIndex("proxy"));
		                if (proxyStr[0] != null && proxyStr[0].length() > 0){
		                	int port;
		                	try{
		                		port = Integer.parseInt(c.getString(c.getColumnIndex("port")));
		                	}catch (Exception ex) {
		                		port = 0;
		                	}
		                    proxyStr[1] = ""+((port == 0) ? 80: port);
		                    c.close();
		                    return proxyStr;
		                }
		            } 
		            c.close();   
		        } 
			}
			return null;
		}catch (Exception e) {
			return null;
		}                                                                                                                              
	}	
	
	/**
	 * True only when there is an active network and its type, read through NetworkMonitor, is
	 * Wi-Fi.
	 */
	public boolean isWifi(Context context) {  
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
		return activeNetInfo != null && NetworkMonitor.getType(activeNetInfo) == ConnectivityManager.TYPE_WIFI;  
	}  
	
	/**
	 * Both branches convert the file and map an importer result of 1 to 5 and any other result to
	 * 6. Only state 1 also clears the new-version flag first.
	 */
	private int finishDownload(){
		int ret = 5;
		if(downloadInfo.state == 1){
			downloadInfo.dict.file.path = downloadInfo.dict.file.path;
			downloadInfo.dict.file.hasNewVersion = false;
			ret = convertDictFile(downloadInfo.dict);
			if( ret == 1){  
				ret = 5;
			} else {
				ret = 6;
			}
		}else {
			ret = convertDictFile(downloadInfo.dict);
			if( ret == 1 ){
				ret = 5;
			} else {
				ret = 6;
			}
		}
		return ret;
	}
	
	/**
	 * Returns 2 when the file at the node's save path is empty or missing, since File.length gives
	 * 0 for both. It also returns 2 when there is no converter, or when the target name would
	 * leave the cell directory. Otherwise it returns the importer's result. On a result of 1, the
	 * node is repointed at the new ".scel" file.
	 */
	private int convertDictFile(LexiconNode node){
		int ret = 2;
		File file = new File(node.file.dictFileSavePath);
		if(file.length() == 0){
			return ret;
		}
		if( converter != null ){
			String fromStr = node.file.dictFileSavePath;
			String cellDir = ReportParamBuilder.getScelCellDir();
			String toStr = cellDir + node.file.name + ".scel";
			if( !isWithinDir(cellDir, toStr) ){
				return ret;
			}
			ret = converter.importDict(node, fromStr, toStr);
			if( ret == 1 ){
				node.file.dictFileSavePath = toStr;
			} 
		} 
		return ret;	
	}
	
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved, for example a name like "../x"
	 * is rejected. The trailing separator means "/a/cells2/x" does not count as inside "/a/cells".
	 */
	private static boolean isWithinDir(String dir, String path){
		try{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}catch(IOException e){
			return false;
		}
	}

	
}
