/*
 * Downloads the list file of a second-level dictionary category, one task per category node id,
 * and reports the outcome to registered CateDictLoadListener objects. startLoad records a
 * DictLoadTask in loadTasks and runs a DictInstallTask on a pool of two threads, and that task
 * reports back to the handler by message code. The handler notifies listeners and, for codes that
 * end a task, removes the task and deletes its file. isLoading therefore returns true from
 * startLoad until such a message is handled.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 二级分类词库列表（xml）的加载管理器
 *
 */
public class SubCateDictLoadManager {
    
    public enum SubCateDictLoadManagerState { //  管理器的状态
        STATE_INIT, 
        STATE_DOWNLOADING_XML, 
        STATE_PARSING_XML, 
        STATE_READY 
    }
    
    public enum SubCateDictLoadManagerError { //  管理器的错误码定义
        ERROR_NONE, 
        ERROR_DATA_READY, 
        ERROR_RUNNING, 
        ERROR_NETWORK_NOT_AVAILABLE, 
        ERROR_FILE_FAIL, 
        ERROR_NETWORK_FAILE, 
        ERROR_XML_PARSE_FAIL 
    }
    
    public class DictLoadTask {
        public String taskId;
        public String dictId;
        public String filePath;
        LexiconNode dictItem;
        DictInstallTask downloadTask;
        SubCateDictLoadManagerState state = SubCateDictLoadManagerState.STATE_INIT; 
        SubCateDictLoadManagerError error = SubCateDictLoadManagerError.ERROR_NONE;
    }
    
    private Context context = null;
    private ExecutorService executor = null;
    private HashMap<String, DictLoadTask> loadTasks = null;
    private List<CateDictLoadListener> listeners = null; 
    
    private static SubCateDictLoadManager instance = null;
    
    protected SubCateDictLoadManager(Context context) {
        this.context = context;
        // At most two list downloads run at once; further tasks wait in the executor queue.
        executor = Executors.newFixedThreadPool(2);
        loadTasks = new HashMap<String, DictLoadTask>();
        listeners = new ArrayList<CateDictLoadListener>();
    }
    
    /**
     * Not synchronized. Later calls with a non-null context replace the stored context, which
     * startLoad uses to build download paths.
     */
    public static SubCateDictLoadManager getInstance(Context activityContext) {
        
        if (instance == null) {
            
            instance = new SubCateDictLoadManager(activityContext);
        } else if (activityContext != null) {
            
            instance.context = activityContext;
        }
        
        return instance;
    }
    
    public void addListener(CateDictLoadListener listener){
        
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }
    
    public void removeListener(CateDictLoadListener listener){
        
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
    }
    
    /**
     * 加载指定二级分类的词库列表
     * @param node 二级分类的节点
     */
    public void startLoad(LexiconNode node){
        
        // The node id serves as the task id, the dictionary id and the loadTasks key. A second
        // startLoad for an id still present returns without queuing anything.
        final String taskId = node.id;
        String dictId = node.id;
        
        // 任务已在列表中，直接返回
        if (this.loadTasks.containsKey(dictId)) {
            return;
        }
        
        // The name, the id and an .xml suffix are joined; for example, name city and id 101 give
        // city101.xml in the app data directory.
        String fileName = node.name + node.id + ".xml";
        String downloadPath = FileUtils.getAppDataDir(context) + "/" + fileName;        
        DictInstallTask installTask = new DictInstallTask(taskId, dictId, context, handler, downloadPath);
        
        DictLoadTask task = new DictLoadTask();
        task.dictId = dictId;
        task.taskId = taskId;
        task.dictItem = node;
        task.downloadTask = installTask;
        task.filePath = downloadPath;
        // The task is recorded before it is submitted, so a repeat call made while the download
        // runs is refused.
        loadTasks.put(dictId, task);
        
        executor.submit(installTask); 
    }
    
    public boolean isLoading(LexiconNode node){
        
        boolean isLoading = false;
        
        // Any exception, such as one from a null node, is printed and reported as not loading.
        try{
            String taskId = node.id;
            if (this.loadTasks.containsKey(taskId)) {
                isLoading = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        
        return isLoading;
    }
    
    /**
     * 删除加载的xml节点文件
     * @param task 加载的任务
     */
    private void deleteTaskFile(DictLoadTask task){  // 删除下载的文件
        File file = new File(task.filePath);
        file.delete();
    }

    public interface CateDictLoadListener {
        public void handleCateDictLoadStart(String dictId);
        public void handleCateDictLoadSuccess(String dictId);
        public void handleCateDictLoadFail(String dictId, int errorCode);
        public void handleCateDictLoadCancel(String dictId);
    }
    
    /**
     * Built as a field with the no-argument Handler constructor, so it runs on the Looper of the
     * thread that first creates the manager; that thread must have a Looper.
     */
    Handler handler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            // The worker's message carries its ids in the bundle under taskid and dictid; the task
            // is looked up by dictid.
            String taskId = data.getString("taskid");
            String dictId = data.getString("dictid");
            DictLoadTask task = loadTasks.get(dictId); // 获取任务
            int cmd = msg.what;
            
            // Codes 5 (success), 3 (cancel), 4, 6 and any code other than 0, 1 and 2 end the task:
            // listeners are told first, then the entry leaves loadTasks and its file is deleted.
            // Code 1 only announces the start, and codes 0 and 2 are ignored.
            if (cmd == 5) { // 加载成功
                
                for (int i = 0; i < listeners.size(); i++) { // 通知listener
                    listeners.get(i).handleCateDictLoadSuccess(dictId);
                }
                
                loadTasks.remove(dictId); // 去掉任务
                deleteTaskFile(task); // 删除文件
            } else if (msg.what == 6) {
                
                for (int i = 0; i < listeners.size(); i++) { // 通知listener
                    // Failures pass the message code itself as errorCode, so listeners receive 6
                    // here and 4 in the next branch.
                    listeners.get(i).handleCateDictLoadFail(dictId, msg.what);
                }
                
                loadTasks.remove(dictId); // 去掉任务
                deleteTaskFile(task); // 删除文件
            } else if (msg.what == 1) { // 开始加载
                
                for (int i = 0; i < listeners.size(); i++) { // 通知listener
                    listeners.get(i).handleCateDictLoadStart(dictId);
                }
            } else if (msg.what == 4) {
                
                for (int i = 0; i < listeners.size(); i++) { // 通知listener
                    listeners.get(i).handleCateDictLoadFail(dictId, msg.what);
                }
                
                loadTasks.remove(dictId);    // 去掉任务
                deleteTaskFile(task);        // 删除文件
            } else if (msg.what == 3) { // 取消加载
                
                for (int i = 0; i < listeners.size(); i++) { // 通知listener
                    listeners.get(i).handleCateDictLoadCancel(dictId);
                }
                
                loadTasks.remove(dictId);       // 去掉任务
                deleteTaskFile(task); // 删除文件
            } else if (msg.what != 0 && msg.what != 2) { // 其他错误，0和2不需要处理
                
                for (int i = 0; i < listeners.size(); i++) { // 通知listener
                    listeners.get(i).handleCateDictLoadFail(dictId, msg.what);
                }
                
                loadTasks.remove(dictId); // 去掉任务
                deleteTaskFile(task); // 删除文件
            }
        }
    };
    
}
