/*
 * Maps egg URLs to local files under a base directory and holds a two-thread pool for download
 * work. fileNameOf takes a URL's last path segment, and resolveCachedFile checks whether that name
 * exists under baseDir plus a sub-directory. After shutdownExecutor, getExecutor lazily creates a
 * new pool.
 */
package com.tencent.qqpinyin.eggs;

import com.tencent.qqpinyin.easter.EasterImageLoader;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EggDownloader {
	
	String baseDir = EasterImageLoader.sdcardTempPath;
	
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	
	/**初始化一个指定基目录的下载器*/
	public EggDownloader(String target) {
		baseDir = target;
	}
	
	public ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (ExecutorService.class) {
				if (executor == null) {
					executor = Executors.newFixedThreadPool(2);
				}
			}
		}
		return executor;
	}

	public synchronized void shutdownExecutor() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
	
	/**
	 * 用于确认指定的彩蛋文件是否已在缓存中
	 * @param url 彩蛋的url地址
	 * @param subPath 存在的本地子目录
	 * @return 彩蛋文件在本地的绝对路径
	 * */
	public String resolveCachedFile(String url, String subPath) {
		// Returns null when url or subPath is null, or when the file does not exist.
		String target = null;
		if(url != null) {
			String fileName = fileNameOf(url);
			
			String result = null;
			if(subPath != null) {
				result = baseDir + subPath + "/" + fileName;
			}
			
			if(result != null && new File(result).exists()) {
				target = result;
			}
		}
		return target;
	}
	
	/**
	 * Example: "a/b/c.png" gives "c.png"; a string with no slash is returned whole, and one ending
	 * in "/" gives an empty name.
	 */
	static String fileNameOf(String url) {
		String fileName = url;
		if(fileName != null) {
			//获取下载文件的名字
			fileName = fileName.substring(
					fileName.lastIndexOf("/") + 1, fileName.length());
		}
		return fileName;
	}
	
}
