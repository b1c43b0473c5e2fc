package com.evrovan.base.permission.request;

import com.evrovan.base.permission.PermissionFilter;
import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.callback.ResultCallback;

/**
 * Configured through setters that return a Request2 for chaining, then run with execute.
 */
public interface Request2 {

    Request2 setStrategy(PermissionHandler strategy);

    Request2 setFallbackStrategy(PermissionHandler strategy);

    Request2 setResultCallback(ResultCallback<PermissionFilter> callback);
    
    void execute();

}
