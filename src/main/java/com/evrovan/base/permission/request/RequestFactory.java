/*
 * Builds the pending request for a source, a permission list and a mode value.
 */
package com.evrovan.base.permission.request;

import com.evrovan.base.permission.source.PermissionSource;

public interface RequestFactory {
    AbsRequest create(PermissionSource source, String[] permissions, int mod);

}
