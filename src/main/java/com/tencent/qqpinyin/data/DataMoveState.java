package com.tencent.qqpinyin.data;

/*
 * 进行转移QQ输入法数据状态机的状态
 */
enum DataMoveState {
    /**
     * Each *_FINISH state waits for the message from its worker thread. The other states act at
     * once within doDataTransferNextStep.
     */
    STATE_INIT,		// 初始化状态
    STATE_QUERY_HAS_DATA,			// 查询是否有QQ输入法数据状态
    STATE_QUERY_HAS_DATA_FINISH,	// 查询是否有QQ输入法数据状态完成
    STATE_QUERY_HAS_AUTHORIZE,		// 查询是否已经授权状态
    STATE_QUERY_HAS_AUTHORIZE_FINISH,   // 查询是否已经授权状态完成
    STATE_AUTHORIZE,			// 授权状态
    STATE_AUTHORIZE_FINISH,     // 授权状态完成
    STATE_QUERY_TRANSFER_DATA,			// 查询是否转移QQ输入法数据状态
    STATE_QUERY_TRANSFER_DATA_FINISH,	// 查询是否转移QQ输入法数据状态完成
    STATE_TRANSFER_DATA,				// QQ输入法数据转移状态
    STATE_TRANSFER_DATA_FINISH,       	// QQ输入法数据转移状态完成
    STATE_END;              			// 转移QQ输入法数据状态机状态结束  
}
