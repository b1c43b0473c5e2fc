/*
 * Builds a PermissionRequester for the base framework's RequestFactory; the requester's
 * constructor is package-private, so this same-package factory is how other code obtains one.
 */
package com.evrovan.bu.permission.request;

import com.evrovan.base.permission.request.AbsRequest;
import com.evrovan.base.permission.request.RequestFactory;
import com.evrovan.base.permission.source.PermissionSource;

public class PermissionRequesterFactory implements RequestFactory {
    @Override
    public AbsRequest create(PermissionSource source, String[] permissions, int requestCode) {
        return new PermissionRequester(source, permissions, requestCode);
    }
}
