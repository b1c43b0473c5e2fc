package com.evrovan.passportsdk.share.manager;

import android.app.Activity;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.BaseShareObject;

/**
 * A share provider of the passport SDK.
 */
public interface IShareManager {

    enum ShareType {
        SHARE_TO_QQ_TYPE_IMAGE_TEXT,
        SHARE_TO_QQ_TYPE_AUDIO,
        SHARE_TO_QQ_TYPE_IMAGE,
        SHARE_TO_QQ_TYPE_APP,
        SHARE_TO_QZONE_TYPE_IMAGE_TEXT,
        SHARE_TO_QZONE_TYPE_APP,
        SHARE_TO_WECHAT_TYPE_TEXT,
        SHARE_TO_WECHAT_TYPE_IMAGE,
        SHARE_TO_WECHAT_TYPE_WEBPAGE,
        SHARE_TO_WECHAT_TYPE_EMOJI,
        SHARE_TO_WECHAT_TYPE_VIDEO,
        SHARE_TO_WECHAT_TYPE_FILE
    }

    /**
     * The outcome goes to listener: onSuccess once the provider confirms, onFail otherwise.
     */
    void share(BaseShareObject shareObject, IResponseUIListener listener);

    boolean isInstalled(Activity activity);

    /** Releases the provider handle; the manager is not used afterwards. */
    void destroy();
}
