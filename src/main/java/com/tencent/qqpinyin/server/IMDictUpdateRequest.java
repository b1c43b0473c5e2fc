/*
 * Plain holder for a dictionary update request, filled through public fields; every string starts
 * empty and updateType starts at 0.
 */
package com.tencent.qqpinyin.server;

public class IMDictUpdateRequest {

    public int updateType; // 更新类型

    /**
     * 客户端唯一标识
     */
    public String clientId = "";

    /**
     * 词库安装包包名
     */
    public String packageId = "";

    /**
     * 版本号
     */
    public String version = "";
    
    /**
     * 词库id
     */
    public String dictId = "";

    /**
     *  为以后协议扩张保留字段 
     */ 
    public String reserved = "";
}
