/*
 * Downloads sound files over HTTP into per-package folders under a base path, and finds them again
 * locally. loadSoundFile queues loadSoundFromUrl on a two-thread pool. getSoundByPath maps the
 * same url and pName to the same local path through urlToFileName, so a sound is found once its
 * file exists. cancelTask or reset stop the pool, and the next loadSoundFile creates a fresh one
 * through getThreadPool.
 */
package com.tencent.qqpinyin.keyeaster;

import com.tencent.qqpinyin.easter.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundLoader {

    /**
     * Default base directory, replaced by the constructor; it is joined directly to pName, so
     * without a trailing separator the two names run together.
     */
    private String path = ImageLoader.PATHTEMP;
    
	private ExecutorService pool = Executors.newFixedThreadPool(2);

    public SoundLoader(String path)
    {
        this.path = path;
    }
	
	final void loadSoundFromUrl(String url, String pName)
    {
		String pkgName = urlToFileName(url);
		String fileName = path + pName + "/" + pkgName;
        
        URL netUrl = null;
        
        BufferedInputStream bin = null;
        
        BufferedOutputStream bOut = null;
        
        File target = null;
        try
        {
            netUrl = new URL(url);
            
            // 目标声音文件
            File file = new File(fileName);
            // target marks the file for deletion in finally. It is set here for a newly created
            // file, set again before streaming and cleared only after the copy completes, so a
            // failed download removes the partial file; a failure before connecting leaves an
            // already existing file alone.
            if (!file.exists()) {
            	file.getParentFile().mkdirs();
            	file.createNewFile();
            	target = file;
            }
            
            
            // 发起连接
            HttpURLConnection connection = (HttpURLConnection)netUrl.openConnection();
            // Only the connect timeout is set, at 30000 ms; reads use the connection's default.
            connection.setConnectTimeout(30000);
            connection.connect();
            bin = new BufferedInputStream(connection.getInputStream());
            target = file;
            bOut = new BufferedOutputStream(new FileOutputStream(file));
            
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len=bin.read(buffer)) != -1)
            {
                bOut.write(buffer, 0, len);
            }
            bOut.flush();
            bin.close();
            
            connection.disconnect();
            target = null;
            
            
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bOut != null)
                    bOut.close();
                if (bin != null)
                    bin.close();
                
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (target != null)
                target.delete();
        }
    }
	
	// 清除任务
    public synchronized void cancelTask()
    {
        // shutdownNow interrupts running downloads and drops queued ones; setting pool to null
        // lets getThreadPool build a replacement.
        if (pool != null)
        {
            pool.shutdownNow();
            pool = null;
        }
    }
    
    /**
     * 得到本地声音文件路径，文件不存在时返回null
     */
    public String getSoundByPath(String url, String pName)
    {
        String imagePath = null;
        String picName = null;
        
        // url转化为文件名
        if (url != null)
        {
            picName = urlToFileName(url);
            
            // 声音文件路径
            if (picName != null)
            {
            	// A null pName leaves imagePath null, so the method returns null.
            	if (pName != null)
            		imagePath = path + pName + "/" + picName;
            }
            
            if (imagePath != null && new File(imagePath).exists()) {
            	return imagePath;
            }
        }
        
        return null;
    }
    
    
    public ExecutorService getThreadPool()
    {
        if (pool == null)
        {
            synchronized (ExecutorService.class)
            {
                if (pool == null)
                {
                    pool = Executors.newFixedThreadPool(2);
                }
            }
        }
        return pool;
    }
    
    public void loadSoundFile(final String url, final String pName)
    {
    	// Calls with a null url or pName are ignored rather than queued.
    	if (pName == null || url == null)
    		return;
        ExecutorService pool = getThreadPool();
        Runnable run = new Runnable(){
            @Override
            public void run()
            {
            	loadSoundFromUrl(url, pName);
            }
        };
        pool.execute(run);
    }
    
    
    // 资源清空
    public void reset()
    {
        cancelTask();
        System.gc();
    }
    
    // 从url中截取文件名
    public String urlToFileName(String url)
    {
        String fileName = url;
        if (url!=null)
        {
            int index = url.lastIndexOf("/");
            fileName = url.substring(index + 1, url.length());
        }
        return fileName;
    }
    
}
