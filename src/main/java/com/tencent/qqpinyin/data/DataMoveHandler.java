/*
 * Turns each background task's finished message into the manager's next step on the given looper.
 * A what of 0 advances the state machine, and any other value is reported as a transfer error with
 * that code.
 */
package com.tencent.qqpinyin.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
 * QQ输入法数据转换任务完成后handler来更新状态
 */
class DataMoveHandler extends Handler {
	final DataMoveManager dataMoveManager;
       
    DataMoveHandler(DataMoveManager dataMoveManager, Looper looper) {     // DataMoveHandler class构造函数
        super(looper);		// 调用父类的构造函数
        this.dataMoveManager = dataMoveManager;
    }

    @Override
    public void handleMessage(Message message) {
    	if (message.what == 0) {		// 任务执行成功，回到主线程后继续进行
    		dataMoveManager.doDataTransferNextStep();
    	} else {							// QQ输入法数据转移失败
            dataMoveManager.handleDataTransferError(message.what);  	// 通知用户QQ输入法数据转移失败
            super.handleMessage(message);
    	}
        
    }
}
