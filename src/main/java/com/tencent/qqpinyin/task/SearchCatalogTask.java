/*
 * Downloads the network category catalog, stores it in the app data directory, and sends one
 * result message to the handler. The response's errno picks the message code. errno 0 writes
 * Content to a temp file, replaces the catalog with it and adds the path. errno 1 and 2 map to
 * their own codes, and a null response or any exception gives 2002.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCatalogTask extends BaseTask{
	
    // 搜索分类的URL
    public static String url;
    
	private Message	message2 = null;
	
	// 目录地址
	private String catalogPath = null;
	
	// 中间临时文件路径
	private String tempPath = null;
	
	public SearchCatalogTask(Context context, Handler handler, String url){
		super(context, handler);
		// url is static, so constructing a task replaces the URL for every instance that fetches
		// afterwards.
		SearchCatalogTask.url = url;
		
		message2 = new Message();
	}

	@Override
	public void run() {
		catalogPath = FileUtils.getAppDataDir(context) + "/search_network_cate_catalog.xml";
		tempPath = FileUtils.getAppDataDir(context) + "/search_network_cate_catalog.xml.tmp";
		
		requestCatalog();
		
		// message2 is sent whatever happened; an errno other than 0, 1 or 2 leaves what unset.
		handler.sendMessage(message2);
	}
	
	private void requestCatalog(){
		try{
			JSONObject jsb = DictConfigClient.getInstance(context.getApplicationContext()).fetchDictInfo(url, handler, 0.8, 0.2);
			
			if(jsb != null){
				int errno = -1;
				String content = null;
				
				try {
					String str = jsb.getString("errno");
					int code = -1;
					if(str != null){
						code = Integer.parseInt(str);
					}
					content = jsb.getString("Content");
					// errno is assigned only after both errno and Content were read, so a missing
					// field keeps it at -1 and no code is chosen.
					errno = code;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(errno == 0){
					// 成功
					
					File f = new File(tempPath);
					File folder = f.getParentFile();
					if(folder != null && !folder.exists()){
						folder.mkdirs();
					}
					// Content is written with the platform default charset. The old catalog is
					// deleted only after the temp file is fully written, and then the temp file is
					// renamed into its place.
					FileOutputStream fos = new FileOutputStream(f);
					byte[] buf = content.getBytes();
					fos.write(buf);
					fos.flush();
					fos.close();
					
					FileUtils.deleteFile(catalogPath);
					FileUtils.renameFile(tempPath, catalogPath);
					
					Bundle bundle = new Bundle();
					bundle.putString("path", catalogPath);
					
					message2.setData(bundle);
					message2.what = 2001;
				}else if(errno == 1){
					message2.what = 2003;
				}else if(errno == 2){
					message2.what = 2004;
				}
				
			}else{
				// 获取失败
				message2.what = 2002;
			}
		}catch(Exception e){
			message2.what = 2002;
		}
	}

}
