package com.tencent.qqpinyin.plugin.contacts;

import java.util.Map;

/**
 * 联系人信息缓存对象的接口
 */
public interface ContactCache {
    /**
     * 添加一个联系人信息
     */
    boolean addValue(String name, String phone);

    /**
     * 通过联系人姓名，查找缓存在本地的个人联系人信息
     */
    String[] getValues(String name);

    /**
     * 返回缓存的联系人信息总数
     *
     * @return 如果缓存为空，返回0
     */
    int size();

    /**
     * 将缓存数据持久化到本地
     */
    boolean save(String fileName);

    /**
     * 从本地文件加载数据到内存
     */
    int load(String fileName);

    /**
     * 缓存是否为空
     *
     * @return true: 如果缓存为空
     * false: 如果不为空
     */
    boolean isEmpty();

    /**
     * 清空缓存数据
     */
    void clear();

    /**
     * 获取内部缓存的实际对象引用
     */
    Map<String, String[]> getEntries();
}
