package com.tencent.qqpinyin.skin.interfaces;

/**
 * The skin platform's callbacks to its controller.
 */
public interface SkinPlatform {

    /**
     * Marks the controller that the platform reports to.
     */
    interface Listener {
    }
}
