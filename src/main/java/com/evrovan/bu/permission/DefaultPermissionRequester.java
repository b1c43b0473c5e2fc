/*
 * PermissionRequester that turns a permission list into a PendingRequest. request asks
 * PermissionUtils for a mode, based on the source's context and the permissions. It then hands the
 * source, the permissions and the mode to the shared PermissionRequesterFactory.
 */
package com.evrovan.bu.permission;

import com.evrovan.base.permission.PermissionRequester;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.base.permission.request.PendingRequest;
import com.evrovan.base.permission.request.RequestFactory;
import com.evrovan.base.permission.source.PermissionSource;
import com.evrovan.bu.permission.request.PermissionRequesterFactory;

public class DefaultPermissionRequester implements PermissionRequester {

    private PermissionSource source;
    /**
     * Shared by all instances. It is set once in the static initializer, on every API level.
     */
    private static RequestFactory factory;

    static {
        initFactory();
    }

    /**
     * Package-private, and PermissionManager's from methods create the instances; a null source
     * fails here rather than later in request.
     */
    DefaultPermissionRequester(PermissionSource source) {
        if (source == null) {
            throw new NullPointerException("Source is null");
        }
        this.source = source;
    }

    private static void initFactory() {
        factory = new PermissionRequesterFactory();
    }

    @Override
    public PendingRequest request(String[] permissions) {
        // mod is computed on every call, not cached, and is passed unchanged to the factory.
        int mod = PermissionUtils.getInstance().checkSpecialPermission(source.getContext(), permissions);
        return factory.create(source, permissions, mod);
    }
}
