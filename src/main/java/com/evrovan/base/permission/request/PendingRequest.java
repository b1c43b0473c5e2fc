package com.evrovan.base.permission.request;

import com.evrovan.base.permission.PermissionFilter;
import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.callback.ResultCallback;

/**
 * Configured through setters that return a PendingRequest for chaining, then run with execute.
 */
public interface PendingRequest {

    PendingRequest setStrategy(PermissionHandler strategy);

    PendingRequest setFallbackStrategy(PermissionHandler strategy);

    PendingRequest setResultCallback(ResultCallback<PermissionFilter> callback);
    
    void execute();

}
