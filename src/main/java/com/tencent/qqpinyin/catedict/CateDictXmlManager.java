/*
 * Runs a one-at-a-time update of the category-dictionary catalog XML kept in the app data
 * directory, and reports progress to a caller's Handler through a small state machine.
 * checkForUpdate either reuses the local file when the last successful update is under a day old,
 * or submits a version-check task. That task's handler may submit a download task, and the
 * download handler then calls parseCatalog, whose parse task's handler finally sets READY or
 * returns to INIT with an error. The state, error, callback handler and file path are instance
 * fields that these handlers read and change. notifyUpdate wraps checkForUpdate, broadcasting
 * dictupdate events and showing toasts for errors, and getInstance hands out one shared manager.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.CatalogUpdateTask;
import com.tencent.qqpinyin.task.IndexTrimTask;
import com.tencent.qqpinyin.task.SettingKeyCheckTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;

// 动态下载品类词库信息管理器.
public class CateDictXmlManager {
    
    /**
     * Created lazily by getInstance and then returned to every caller.
     */
    private static CateDictXmlManager instance = null;
    private Context context = null;
    private SettingsManager settings; // 用户设置.
    private Handler callbackHandler = null; // UI 显示回调.

    /**
     * A new run may start only in INIT or READY; any other value means a check, download or parse
     * is in flight. sendError always drops it back to INIT.
     */
    private CateDictXmlManagerState state; // 管理器的状态.
    private CateDictXmlManagerError error; // 管理器的错误类型.
    private boolean pending = false;
    private boolean busy = false;
    
    private IndexTrimTask checkTask = null; // 版本校验任务.
    private CatalogUpdateTask catalogTask = null;
    private Handler versionHandler = null; // 版本校验消息处理句柄
    private Handler downloadHandler = null; // 品类词库信息下载消息处理句柄.
    private WaitingDialog progressDialog = null; // 下载进度条.
    /**
     * The file that parseCatalog reads, and that failed downloads and failed parses delete.
     */
    private String xmlPath = null; // xml本地路径.

    // 构造方法.
    protected CateDictXmlManager(Context ctx) {
        this.context = ctx;
        this.settings = SettingsManager.getInstance();
        
        this.state = CateDictXmlManagerState.STATE_INIT;
        this.error = CateDictXmlManagerError.ERROR_NONE;
        this.busy = false;
        this.callbackHandler = null;
        // The path is fixed once, from the context given at construction, even if getInstance
        // later swaps the context.
        this.xmlPath = FileUtils.getAppDataDir(context) + "/cate_catalog.xml";
    }
    
    // 管理器实例.
    public static CateDictXmlManager getInstance(Context ctx) {
        // The first call builds the manager with ctx. Later calls with a non-null ctx replace the
        // stored context so broadcasts and toasts use the newest one, and a null ctx keeps the old
        // one.
        if (instance == null) {
            instance = new CateDictXmlManager(ctx);
        } else if (ctx != null) {
            instance.context = ctx;
        }
        
        return instance;
    }
    
    // 回调通知状态.
    private void sendState(Handler callback, CateDictXmlManagerState callbackState) {
        // With a null callback nothing is sent. A message carries what=1 and a fresh StateResult
        // whose error keeps its default ERROR_NONE.
        if (null != callback) {
            StateResult result = new StateResult();
            result.state = callbackState;

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            callback.sendMessage(msg);
        }
    }
    
    // 回调通知错误.
    private void sendError(Handler callback, CateDictXmlManagerError err) {
        // 异常时,清空状态.
        this.state = CateDictXmlManagerState.STATE_INIT;
        
        // The state reset above happens even when there is no callback to notify. Error messages
        // use what=2 and leave StateResult.state at its default INIT.
        if (null != callback) {
            StateResult rt = new StateResult();
            rt.error = err;
            
            Message msg = new Message();
            msg.what = 2;
            msg.obj = rt;
            
            callback.sendMessage(msg);
        }
    }
    
    // 通知版本检查，如果需要更新品类词库，则下载.
    public void checkForUpdate(Handler callback) {
      // Rejects a second run while busy. sendError resets the state to INIT, so the saved value is
      // put back to keep the running job's progress intact.
      if (this.state != CateDictXmlManagerState.STATE_INIT
              && this.state != CateDictXmlManagerState.STATE_READY) {
          CateDictXmlManagerState current = this.state;
          this.sendError(callback, CateDictXmlManagerError.ERROR_RUNNING);
          this.state = current;
          return;
      }
      
      // 检查网络,无网络不能下载，给出提示.
      if (!DictConfigClient.isNetworkAvailable(this.context)) {
          // This path returns before callbackHandler is updated, so only this call's callback
          // hears about it.
          this.state = CateDictXmlManagerState.STATE_INIT;
          this.error = CateDictXmlManagerError.ERROR_NETWORK_NOT_AVAILABLE;
          this.sendError(callback, CateDictXmlManagerError.ERROR_NETWORK_NOT_AVAILABLE);
          return;
      }

      // Stored before any async work, so all the nested handlers below report to this most recent
      // caller.
      this.callbackHandler = callback; // 记录下前端ui的回调handler.
      
      // 获取上次更新成功时间.
      long lastUpdateTime = SettingsManager.getInstance().getLastUpdateTime();
      long currentTime = System.currentTimeMillis();
      boolean xmlExists = this.xmlExists();

      // 如果上次更新成功时间未超过1天，加载本地xml，不重新下载.
      if (lastUpdateTime != 0 && (currentTime < lastUpdateTime || (currentTime - lastUpdateTime) < 86400000L)) {
          // The file exists but LexiconManager has no instance yet, so the local copy is parsed
          // without touching the network.
          if (xmlExists && LexiconManager.getInstance() == null) {
              this.parseCatalog(this.xmlPath);
              return;
          } else if (LexiconManager.getInstance() != null) {
              // 品类xml已经解析.
              this.state = CateDictXmlManagerState.STATE_READY;
              this.error = CateDictXmlManagerError.ERROR_NONE;
              this.sendState(this.callbackHandler, this.state);
              return;
          }
      }
      
      // 版本校验消息处理handler.
      this.versionHandler = new Handler() {
          public void handleMessage(Message message) {
              if (message.what == 5) {
                  // 开始下载品类词库.
                  state = CateDictXmlManagerState.STATE_DOWNLOADING_XML;
                  sendState(callbackHandler, state);

                  // downloadHandler is read from the field when the message arrives. It is
                  // assigned below, before the check task is submitted, so it is set by then.
                  catalogTask = new CatalogUpdateTask(context, downloadHandler);
                  TaskExecutor.submit(catalogTask);
              } else if (message.what == 6) {
                  // 记录此次更新成功的时间戳.
                  recordUpdate();
                  // 解析及更新品类词库.
                  parseCatalog(xmlPath);
              } else if (message.what != 3) {
                  if (xmlExists()) {
                      // xml存在则使用原xml解析.
                      parseCatalog(xmlPath);
                  } else {
                      // 否则,需要更新但更新失败，向UI发布更新错误信息.
                      state = CateDictXmlManagerState.STATE_INIT;
                      error = CateDictXmlManagerError.ERROR_NETWORK_FAILE;
                      sendError(callbackHandler, error);
                  }
              }
              // Passes the message on after the state changes.
              super.handleMessage(message);
          }
      };
      
      // 品类词库下载消息处理handler.
      this.downloadHandler = new Handler() {
          @Override
          public void handleMessage(Message message) {
              // 成功及进度消息不处理.
              if (message.what != 1
                      && message.what != 3) {
                  // Every code except success (1) and progress (3) clears the stored catalog URL,
                  // calls hasPendingWrites(16) and deletes any partial XML before the branches
                  // below run.
                  settings.setCatalogUrl("");
                  settings.hasPendingWrites(16);
                  // 删除可能存在的xml，其他操作不做.
                  new File(xmlPath).delete();
              }
              
              // Only code 1 leads to parsing. Codes 2, -1, -3 and any unknown code all end the run
              // in INIT with ERROR_NETWORK_FAILE.
              if (message.what == 1) {
                  //记录此次更新成功的时间戳.
                  recordUpdate();
                  //解析及更新品类词库.
                  parseCatalog(xmlPath);
              } else if (message.what == 2) {
                  // 下载文件失败，给前端ui返回错误状态.
                  state = CateDictXmlManagerState.STATE_INIT;
                  error = CateDictXmlManagerError.ERROR_NETWORK_FAILE;
                  sendError(callbackHandler, error);
              } else if (message.what == -1) {
                  // 下载操作异常.
                  state = CateDictXmlManagerState.STATE_INIT;
                  error = CateDictXmlManagerError.ERROR_NETWORK_FAILE;
                  sendError(callbackHandler, error);
              } else if (message.what == -3) {
                  // 网络异常.
                  state = CateDictXmlManagerState.STATE_INIT;
                  error = CateDictXmlManagerError.ERROR_NETWORK_FAILE;
                  sendError(callbackHandler, error);
              } else if (message.what == 3) {
                  // 下载过程中百分比更新.
                  message.getData().getDouble("finishPercent");
              } else {
                  // 其他异常.
                  state = CateDictXmlManagerState.STATE_INIT;
                  error = CateDictXmlManagerError.ERROR_NETWORK_FAILE;
                  sendError(callbackHandler, error);
              }

              super.handleMessage(message);
          }
      };

       // Set only after both handlers exist and just before the task is submitted, so isBusy is
       // true for the whole check.
       this.state = CateDictXmlManagerState.STATE_CHECK_VERSION;
       this.sendState(this.callbackHandler, this.state);
       
       // 启动更新检查后台任务.
       this.checkTask = new IndexTrimTask(this.context, this.versionHandler);
       TaskExecutor.submit(this.checkTask);
    }
    
    // 执行品类词库解析.
    private boolean parseCatalog(String xmlPath) {
        // Reports PARSING_XML right away and returns true at once; the real outcome arrives later
        // through parseHandler.
        this.state = CateDictXmlManagerState.STATE_PARSING_XML;
        this.sendState(this.callbackHandler, this.state);

        // 解析及更新品类词库.
        Handler parseHandler = new Handler() {
            public void handleMessage(Message message) {
                // Code 1 ends the run in READY. Code 2 returns to INIT with ERROR_XML_PARSE_FAIL.
                // Any other code changes nothing.
                if (message.what == 1) {
                    state = CateDictXmlManagerState.STATE_READY;
                    error = CateDictXmlManagerError.ERROR_NONE;
                    sendState(callbackHandler, state);
                } else if (message.what == 2) {
                    state = CateDictXmlManagerState.STATE_INIT;
                    error = CateDictXmlManagerError.ERROR_XML_PARSE_FAIL;
                    sendError(callbackHandler, error);
                    // 出现解析错误.则删除品类词库文件.
                    new File(CateDictXmlManager.this.xmlPath).delete();
                }
            }
        };
        
        TaskExecutor.submit(new SettingKeyCheckTask(this.context, parseHandler,
                xmlPath));
        return true;
    }
    
    // 判断是否需要更新品类词库.
    private boolean needsUpdate() {
        // 获取上次更新成功时间.
        long lastUpdateTime = SettingsManager.getInstance().getLastUpdateTime();
        // True when the catalog was never updated, at least 24 h have passed with the clock not
        // moving backwards, the file is missing, or LexiconManager has no instance. Example: a
        // stored timestamp of 0 always gives true.
        long currentTime = System.currentTimeMillis();
        
        File xmlFile = new File(xmlPath);
        boolean xmlExists = xmlFile.exists();
        
        // 从未更新、上次更新超过1天、本地文件不存在或尚未解析时需要更新.
        if (lastUpdateTime == 0 
                || (currentTime >= lastUpdateTime && (currentTime - lastUpdateTime) >= 86400000L)
                || !xmlExists
                || LexiconManager.getInstance() == null) {
            return true;
        }
        
        return false;
    }
    
    // 默认外部品类词库文件是否已经存在.
    private boolean xmlExists() {
        File xmlFile = new File(xmlPath);
        
        return xmlFile.exists();
    }
    
    // 直接通知更新，不判断是否需要.
    public void update() {
        // Skips needsUpdate, but notifyUpdate still checks the network and the busy state, and
        // checkForUpdate may still reuse a file that is under a day old.
        notifyUpdate();
    }
    
    // 如果有必要，通知更新.
    public void updateIfNeeded() {
        if (!needsUpdate()) {
            return;
        }
        
        notifyUpdate();
    }
    
    // 通知更新，并广播更新结果.
    public void notifyUpdate() {
        // 检查网络.
        if (!DictConfigClient.isNetworkAvailable(context)) {
            // Without a network, or while busy, it returns silently and sends no broadcast, unlike
            // checkForUpdate, which reports these through its callback.
            return;
        }

        // 忙时不方便进行品类词库管理.
        if (this.state != CateDictXmlManagerState.STATE_INIT
                && this.state != CateDictXmlManagerState.STATE_READY) {
            return;
        }
        
        // 清空进度条.
        progressDialog = null;
        // event_type 5 marks the start of a run. Later broadcasts use 1 for READY, and 2 together
        // with error_code for failures.
        Intent intent = new Intent("com.tencent.qqpinyin.action.dictupdate");
        intent.putExtra("event_type", 5);
        context.sendBroadcast(intent);
        
        // This anonymous handler becomes callbackHandler for the whole run. Intermediate states
        // such as CHECK_VERSION reach it but match no case.
        this.checkForUpdate(new Handler() {
            public void handleMessage(Message message) {
                StateResult rsResult = (StateResult)message.obj;
                if (message.what == 1) {
                    switch (rsResult.state) {
                        case STATE_READY: {
                            // 如果有进度条，取消.
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            
                            Intent intent = new Intent("com.tencent.qqpinyin.action.dictupdate");
                            intent.putExtra("event_type", 1);
                            context.sendBroadcast(intent);
                            break;
                        }
                    }
                } else if (message.what == 2) {
                    // 如果有进度条，取消.
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    
                    Intent intent = new Intent("com.tencent.qqpinyin.action.dictupdate");
                    intent.putExtra("event_type", 2);
                    // The error enum travels as a Serializable extra.
                    intent.putExtra("error_code", rsResult.error);
                    
                    // The default text is shown for any error the switch does not list; those
                    // errors also send no broadcast.
                    Toast toast = ToastUtil.makeText(context, context.getString(R.string.download_category_dict_fail_message), Toast.LENGTH_SHORT);
                    switch (rsResult.error) {
                        case ERROR_NETWORK_NOT_AVAILABLE: {
                            context.sendBroadcast(intent);
                            toast = ToastUtil.makeText(
                                    context,
                                    context.getString(R.string.no_network_message),
                                    Toast.LENGTH_SHORT);
                            break;
                        }
                        case ERROR_FILE_FAIL: {
                            context.sendBroadcast(intent);
                            toast = ToastUtil.makeText(context, context.getString(R.string.download_category_dict_fail_message), Toast.LENGTH_SHORT);
                            break;
                        }
                        case ERROR_NETWORK_FAILE: {
                            context.sendBroadcast(intent);
                            toast = ToastUtil.makeText(
                                    context,context.getString(R.string.no_network_message),
                                    Toast.LENGTH_SHORT);
                            break;
                        }
                        case ERROR_XML_PARSE_FAIL: {
                            context.sendBroadcast(intent);
                            toast = ToastUtil.makeText(
                                    context,
                                    context.getString(R.string.analy_xml_fail),
                                    Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                    // Every error message that reaches this handler ends in a centered short
                    // toast.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                
                super.handleMessage(message);
            }
        });
    }
    
    // 记录一次更新成功时间戳
    private void recordUpdate() {
        // This millisecond timestamp is what the 24 h window in checkForUpdate and needsUpdate
        // measures from.
        settings.setLastUpdateTime(System.currentTimeMillis());
        settings.hasPendingWrites(16);
    }
    
    public boolean isBusy() {
        // Uses the same INIT or READY test as the guards in checkForUpdate and notifyUpdate.
        if (this.state != CateDictXmlManagerState.STATE_INIT
                && this.state != CateDictXmlManagerState.STATE_READY) {
            return true;
        }
        
        return false;
    }

    // 当前管理器的状态信息.
    public static enum CateDictXmlManagerState {
        STATE_INIT, // 初始化或begin之前状态。
        STATE_CHECK_VERSION, // 版本校验中...
        STATE_DOWNLOADING_XML, // xml文件更新
        STATE_PARSING_XML, // xml解析中...
        STATE_READY // 服务准备完成
    }

    // 当前管理器的错误类型
    public static enum CateDictXmlManagerError {
        ERROR_NONE, // 没有错误
        ERROR_DATA_READY, // 标识存在对应更新类型的数据.
        ERROR_NO_NEED_UPDATE, // 标识不需要进行更新.
        ERROR_RUNNING, // 标识当前处在运行状态,无需重新开始start.
        ERROR_NETWORK_NOT_AVAILABLE, //没有网络
        ERROR_FILE_FAIL, //文件操作失败.
        ERROR_NETWORK_FAILE,//网络异常.
        ERROR_XML_PARSE_FAIL // xml 文件解析失败.
    }

    // 当前更新状态回调
    public class StateResult {
        public CateDictXmlManagerState state = CateDictXmlManagerState.STATE_INIT;
        public CateDictXmlManagerError error = CateDictXmlManagerError.ERROR_NONE;
    }
}
