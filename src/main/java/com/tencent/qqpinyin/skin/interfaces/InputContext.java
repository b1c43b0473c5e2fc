/*
 * Access to ImeSession engines, current or by type and mode, plus readiness, an enable switch,
 * index and count.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface InputContext {
    boolean isEngineReady();
    void setEngineEnabled(boolean enabled);
    ImeSession getEngineFor(int type, int mode);
    ImeSession getEngine();
    int getEngineIndex();
    int getEngineCount();
}
