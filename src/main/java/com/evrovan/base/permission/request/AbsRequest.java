package com.evrovan.base.permission.request;

import com.evrovan.base.permission.PermissionFilter;
import com.evrovan.base.permission.callback.DenyCallback;
import com.evrovan.base.permission.callback.GrantCallback;
import com.evrovan.base.permission.callback.ResultCallback;
import com.evrovan.base.permission.source.PermissionSource;

/**
 * Base for PendingRequest implementations. It keeps the source, and exposes the callbacks as public
 * fields for subclasses to fire.
 */
public abstract class AbsRequest implements PendingRequest {
    private PermissionSource source;
    public GrantCallback grantCallback;
    public DenyCallback denyCallback;
    public ResultCallback<PermissionFilter> resultCallback;

    public AbsRequest(PermissionSource source) {
        this.source = source;
    }

    /**
     * Returns this so calls can be chained.
     */
    @Override
    public PendingRequest setResultCallback(ResultCallback<PermissionFilter> callback) {
        this.resultCallback = callback;
        return this;
    }
}
