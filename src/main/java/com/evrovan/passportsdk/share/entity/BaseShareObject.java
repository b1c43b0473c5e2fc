package com.evrovan.passportsdk.share.entity;

import com.evrovan.passportsdk.share.manager.IShareManager;

/**
 * What to share; each provider's share object adds its own content fields.
 */
public class BaseShareObject {

    /** The kind of content, which also picks the target (QQ, Qzone, a WeChat chat or moments). */
    public IShareManager.ShareType shareType;
}
