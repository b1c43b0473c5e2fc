/*
 * Receives each outcome of the manager's data move. The show-authorization call pauses the run
 * until an answer arrives.
 */
package com.tencent.qqpinyin.data;

/*
 * QQ输入法数据转移回调函数
 */
public interface IDataMoveCallback {
    void handleDataMoveError(int error);		// QQ输入法数据转移失败处理方法
    
    void handleDataMoveCompleted();     	// QQ输入法数据转移成功处理方法

    void handleShowAuthorizeView(); 		// 需要显示授权页

    void handleAuthorizeDenied();			// 授权被拒绝

    void handleNoExistData();			// 无QQ输入法数据
}
