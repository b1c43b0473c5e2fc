/*
 * Moves stored input-method data step by step, as a state machine kept in one shared instance.
 * executeDataTransfer resets the state to STATE_INIT and calls doDataTransferNextStep. That method
 * either decides from cached ConfigSetting flags and recurses at once, or starts a task on a new
 * thread and parks in the matching _FINISH state. The task reports through DataMoveHandler on the
 * main looper, which calls doDataTransferNextStep again to read the task's result. When the
 * authorization query returns 0, the run waits until authorizeTransferData brings the user's
 * answer, and every outcome goes to the registered IDataMoveCallback.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Looper;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.DataMoveTask;
import com.tencent.qqpinyin.task.GetDataMoveStatusTask;
import com.tencent.qqpinyin.task.GetExistQQTransferDataTask;
import com.tencent.qqpinyin.task.QueryAuthorizeTask;
import com.tencent.qqpinyin.task.SaveAuthorizeTask;

/*
 * 进行转移QQ输入法数据管理的类。
 */
public class DataMoveManager {

    private IDataMoveCallback mDataMoveCallback = null;     // 管理类的回调接口
    /**
     * The main looper, so every task result is handled on the main thread.
     */
    private Looper mLooper = null;      // 主线程Looper

	DataMoveState mState;   // 数据转移管理类的状态
	GetDataMoveStatusTask mDataMoveStatusTask = null;   // 获取转移数据状态的线程
	QueryAuthorizeTask  mQueryAuthorizeTask = null;     // 查询是否授权的线程 
	SaveAuthorizeTask mSaveAuthorizeTask = null;        // 保存授权状态的线程
	DataMoveTask mDataMoveTask = null;              	// 转移QQ输入法数据的线程
	GetExistQQTransferDataTask mGetExistQQTransferDataTask = null;	// 判断是否有QQ输入法数据可转移的线程

	private Context mContext;       								// 上下文
	private ConfigSetting mConfigSetting;                           // 配置类对象
	/**
	 * The user's answer from authorizeTransferData, read when the save task starts and again when
	 * it finishes.
	 */
	private boolean mAuthorized = true;								// QQ输入法数据转移授权类型 
	/**
	 * Set by executeDataTransfer and cleared by the completion, error, no-data and denied handlers
	 * and by STATE_END. It stays set while the run waits for the authorization answer.
	 */
	private boolean mIsExecutingDataMove = false;                   // 是否正在进行数据转移 
	private boolean mIsTest = true; 								// 是否是测试模式
	
    // 已存在QQ输入法数据转移授权类型 
    public static final int AUTHORIZED = 1;
    /**
     * Values of the stored authorization flag. Any other value, such as the 0 written by
     * switchQQCount, counts as unknown and triggers a query.
     */
    public static final int DENIED = 2;
    // 是否存在QQ输入法转移数据 
    public static final int EXISTDATA = 1;
    /**
     * Values of the stored data-existence flag; anything else, including 0, sends STATE_INIT to a
     * background existence query.
     */
    public static final int NOEXISTDATA = 2;
    
    public static DataMoveManager mInstance = null;        // 数据转移管理类的对象

    protected DataMoveManager(Context context) {       
    	mContext = context;
    	mConfigSetting = ConfigSetting.getInstance();
        mLooper = Looper.getMainLooper();
    }
    
    /**
     * Creates the instance on the first call. Each later call replaces its context with the given
     * one, so tasks started afterwards use the newest context.
     */
    public static DataMoveManager getInstance(Context context) {
        if (mInstance == null) {        
            mInstance = new DataMoveManager(context);
        } else {
            mInstance.mContext = context;
        }
        return mInstance;
    }

    /**
     * The callback may stay null, because every notify checks for null first.
     */
    public void setCallback(IDataMoveCallback callback) {
        mDataMoveCallback = callback;
    }

    /**
     * Runs once per transition: synchronously when cached flags give the answer, or from the
     * handler after a thread task finishes. A new handler is made on each call, and all of them
     * bind to the main looper.
     */
    final void doDataTransferNextStep() {
        DataMoveHandler dataMoveHandler = new DataMoveHandler(this, mLooper);
        
        if (mState == DataMoveState.STATE_INIT) {           // 数据转移管理类初始化
            // Example: a cached EXISTDATA skips the existence query and goes straight to the
            // authorization check; NOEXISTDATA ends the run at once; any other value starts a
            // query.
            if (mConfigSetting.getHasQQDataTransfer() == EXISTDATA) {
            	mState = DataMoveState.STATE_QUERY_HAS_AUTHORIZE;
            	doDataTransferNextStep();
            } else if (mConfigSetting.getHasQQDataTransfer() != NOEXISTDATA) {
            	mState = DataMoveState.STATE_QUERY_HAS_DATA;
            	doDataTransferNextStep();
            } else { 
            	mState = DataMoveState.STATE_END;
            	handleNoExistData();
            }
        } else if (mState == DataMoveState.STATE_QUERY_HAS_DATA) {      // 查询是否有QQ输入法数据可以转移 
        	mGetExistQQTransferDataTask = new GetExistQQTransferDataTask(mContext, dataMoveHandler);
            Thread queryDataThread = new Thread(mGetExistQQTransferDataTask);
            queryDataThread.start();
            // The _FINISH state marks that the next call must read this task's result fields
            // rather than start another task.
            mState = DataMoveState.STATE_QUERY_HAS_DATA_FINISH;
        } else if (mState == DataMoveState.STATE_QUERY_HAS_DATA_FINISH) {       // 查询是否有QQ输入法数据可以转移 完成 
        	// A status of 1 means data exists, and the result is cached so later runs skip this
        	// query.
        	if (mGetExistQQTransferDataTask.mStatus == 1) {
        		mConfigSetting.setHasQQDataTransfer(EXISTDATA);
        		mState = DataMoveState.STATE_QUERY_HAS_AUTHORIZE;
        		doDataTransferNextStep();
        	} else {
        		mConfigSetting.setHasQQDataTransfer(NOEXISTDATA);
            	mState = DataMoveState.STATE_END;
        		handleNoExistData();
        	}
            
        } else if (mState == DataMoveState.STATE_QUERY_HAS_AUTHORIZE) {      // 查询是否已经授过权
        	if  (mConfigSetting.getHasQQDataAuthorize() == AUTHORIZED) {
        		mState = DataMoveState.STATE_QUERY_TRANSFER_DATA;
        		doDataTransferNextStep();
            } else if  (mConfigSetting.getHasQQDataAuthorize() == DENIED) {
                mState = DataMoveState.STATE_END;
                handleAuthorizeDenied();
            } else {
                mQueryAuthorizeTask = new QueryAuthorizeTask(mContext, dataMoveHandler);
                Thread queryAuthThread = new Thread(mQueryAuthorizeTask);
                queryAuthThread.start();
                mState = DataMoveState.STATE_QUERY_HAS_AUTHORIZE_FINISH;
             }
        } else if (mState == DataMoveState.STATE_QUERY_HAS_AUTHORIZE_FINISH) {      // 查询是否已经授过权 完成
        	// A status of 0 leaves the state here and asks the callback to show the authorization
        	// view; the run resumes only through authorizeTransferData.
        	if (mQueryAuthorizeTask.mAuthStatus == 0) {
                handlePopupAuthorizeDialog();
            } else if (mQueryAuthorizeTask.mAuthStatus == 1) {
            	mConfigSetting.setHasQQDataAuthorize(AUTHORIZED);
            	mState = DataMoveState.STATE_QUERY_TRANSFER_DATA;
            	doDataTransferNextStep();
            } else {
            	mConfigSetting.setHasQQDataAuthorize(DENIED);
            	mState = DataMoveState.STATE_END;
                handleAuthorizeDenied();
            }
        } else if (mState == DataMoveState.STATE_AUTHORIZE) {                    	// 保存是否已授权状态
        	mSaveAuthorizeTask = new SaveAuthorizeTask(mContext, dataMoveHandler);
        	// The user's answer is handed to the save task before its thread starts.
        	mSaveAuthorizeTask.mAuthorized = mAuthorized;
        	Thread saveAuthThread = new Thread(mSaveAuthorizeTask);
        	saveAuthThread.start();
            mState = DataMoveState.STATE_AUTHORIZE_FINISH;
        } else if (mState == DataMoveState.STATE_AUTHORIZE_FINISH) {             		// 保存是否已授权状态 完成
        	if (mAuthorized && mSaveAuthorizeTask.mStatus == 1) {
            	mConfigSetting.setHasQQDataAuthorize(AUTHORIZED);
            	mState = DataMoveState.STATE_QUERY_TRANSFER_DATA;
            	doDataTransferNextStep();
            } else if (!mAuthorized && mSaveAuthorizeTask.mStatus == 1) {
            	mConfigSetting.setHasQQDataAuthorize(DENIED);
            	mState = DataMoveState.STATE_END;
                handleAuthorizeDenied();
            } else {
            	// If the save did not report 1, the run goes to STATE_END, which clears the
            	// executing flag without notifying the callback.
            	mState = DataMoveState.STATE_END;
            	doDataTransferNextStep();
            }
        } else if (mState == DataMoveState.STATE_QUERY_TRANSFER_DATA) {    // 查询是否已经转移过数据
        	// A cached 1 means the data was already moved, so completion is reported without
        	// starting a task.
        	if (mConfigSetting.getQQDataTransferStatus() == 1) {
        		handleDataTransferCompleted();
        	} else {
            	mDataMoveStatusTask = new GetDataMoveStatusTask(mContext, dataMoveHandler);
            	Thread queryDataMoveStautsThread = new Thread(mDataMoveStatusTask);
            	queryDataMoveStautsThread.start();
                mState = DataMoveState.STATE_QUERY_TRANSFER_DATA_FINISH;
        	}
        } else if (mState == DataMoveState.STATE_QUERY_TRANSFER_DATA_FINISH) {  // 查询是否已经转移过数据 完成
            if (mDataMoveStatusTask.mStatus == 1) {
            	mConfigSetting.setQQDataTransferStatus(1);
            	handleDataTransferCompleted();
            } else {
            	mConfigSetting.setQQDataTransferStatus(0);    // 设置未转移过QQ输入法数据
                mState = DataMoveState.STATE_TRANSFER_DATA;
                doDataTransferNextStep();
            }
        } else if (mState == DataMoveState.STATE_TRANSFER_DATA) {
        	mDataMoveTask = new DataMoveTask(mContext, dataMoveHandler);
            Thread dataTransferThread = new Thread(mDataMoveTask);
            dataTransferThread.start();
            mState = DataMoveState.STATE_TRANSFER_DATA_FINISH;
        } else if (mState == DataMoveState.STATE_TRANSFER_DATA_FINISH) {        // 转移QQ输入法数据完成
        	// A failure is reported with error code 1, and the state stays at
        	// STATE_TRANSFER_DATA_FINISH.
        	if (mDataMoveTask.mStatus == 1){
        		mConfigSetting.setQQDataTransferStatus(1);     // 设置已转移QQ输入法数据
                handleDataTransferCompleted();
                mState = DataMoveState.STATE_END;
        	} else {
        		handleDataTransferError(1);
        	}

        } else if (mState == DataMoveState.STATE_END) {
        	// Reached directly after a failed save; it clears the flag but notifies no callback.
        	mIsExecutingDataMove = false;
        }

    }
 
    /*
     * QQ输入法数据转换完成
     */
    private void handleDataTransferCompleted() {
    	// Also stores the done flag, so later runs see the data as already moved.
    	mIsExecutingDataMove = false;
    	mConfigSetting.setQQDataTransferStatus(1);
        if (mDataMoveCallback != null) {
            mDataMoveCallback.handleDataMoveCompleted();
        }
    }

    /*
     * 转移QQ输入法数据失败处理工作
     */
    final void handleDataTransferError(int status) {
    	// Called by the handler with the task's nonzero message code, and by the transfer step
    	// with 1.
    	mIsExecutingDataMove = false;
        if (mDataMoveCallback != null) {
            mDataMoveCallback.handleDataMoveError(status);
        }
    }
 
    /*
     * 没有QQ输入法数据转移处理工作
     */
    private void handleNoExistData() {
    	mIsExecutingDataMove = false;
        if (mDataMoveCallback != null) {
            mDataMoveCallback.handleNoExistData();
        }
    }

    /*
     * 显示QQ输入法数据转移授权对话框
     */
    private void handlePopupAuthorizeDialog() {
        // Leaves the executing flag set, because the run waits for authorizeTransferData.
        if (mDataMoveCallback != null) {
            mDataMoveCallback.handleShowAuthorizeView();
        }
    }

    /*
     * 切换账号后所有变量初始化为默认值
     */ 
    private void switchQQCount() {
    	// Resets all three cached flags to 0, the unknown value, so the next run queries each one
    	// again.
    	mConfigSetting.setQQDataTransferStatus(0);
    	mConfigSetting.setHasQQDataTransfer(0);
    	mConfigSetting.setHasQQDataAuthorize(0);
    }
 
    /*
     * 授权进行QQ输入法数据转移
     */
    public void authorizeTransferData(boolean authorize) {
    	// Has no effect unless the run is paused at STATE_QUERY_HAS_AUTHORIZE_FINISH waiting for
    	// the answer.
    	if (mState == DataMoveState.STATE_QUERY_HAS_AUTHORIZE_FINISH) {
    		if (authorize)  {
    			mAuthorized = true;
    		} else {
    			mAuthorized = false;
    		}
    		mState = DataMoveState.STATE_AUTHORIZE;
    		doDataTransferNextStep();
    	}     
    }

    /*
     * 执行QQ输入法数据转换
     */
    public void executeDataTransfer() {
    	// When the cached flags show no work, nothing starts and no callback fires.
    	if (isNeedToTransferData()) {
    		mIsExecutingDataMove = true;
    		mState = DataMoveState.STATE_INIT;
    		doDataTransferNextStep();
    	}
    }
    
    /*
     * 拒绝授权进行QQ输入法数据转移
     */
    public void handleAuthorizeDenied() {
       	mIsExecutingDataMove = false;
        if (mDataMoveCallback != null) {
            mDataMoveCallback.handleAuthorizeDenied();
        }
    }
    
    /*
     * 是否正在进行QQ输入法转移数据
     */
    public boolean isExecutingDataMove() {
        return mIsExecutingDataMove;
    }

	/*
	 * 是否存在QQ输入法数据转移
	 */
	public boolean isExistQQDataToMove() {
		// Uses the cached flag when it is known. Otherwise it runs the existence check in the
		// calling thread with no handler, and a nonzero return status counts as no data. This
		// result is not cached.
		boolean isExistQQDataToMove = true;
		if (mConfigSetting.getHasQQDataTransfer() == EXISTDATA) {
			isExistQQDataToMove = true;
		} else if (mConfigSetting.getHasQQDataTransfer() == NOEXISTDATA) { 
			isExistQQDataToMove = false;
		} else { 
			GetExistQQTransferDataTask getExistQQTransferDataTask = new GetExistQQTransferDataTask(mContext, null);
			int status = getExistQQTransferDataTask.getExistTransferDataStatus();
			if (status == 0) {
				if (getExistQQTransferDataTask.mStatus == 1) {
					isExistQQDataToMove = true;
				} else {
					isExistQQDataToMove = false;
				}
			} else {
				isExistQQDataToMove = false;
			}
		}
        
		return isExistQQDataToMove;
	}
	
	/*
	 * 是否需要转换数据
	 */
	public boolean isNeedToTransferData() {
		// Example: AUTHORIZED, EXISTDATA and a done status of 1 give false. A 0 in any flag gives
		// true, unless the existence flag is NOEXISTDATA or the authorization flag is DENIED.
		boolean isNeedToTransferData = true;
		
		if (mConfigSetting.getHasQQDataTransfer() == NOEXISTDATA) {
			isNeedToTransferData = false;
		} else if (mConfigSetting.getHasQQDataAuthorize() == DENIED) { 
			isNeedToTransferData = false;
		} else if ((mConfigSetting.getHasQQDataAuthorize() == AUTHORIZED)
				&& (mConfigSetting.getHasQQDataTransfer() == EXISTDATA)
				&& (mConfigSetting.getQQDataTransferStatus() == 1)) {
			isNeedToTransferData = false;
		}
        
		return isNeedToTransferData;
	}

}
