/*
 * Declares one operation that takes permission names and returns a PendingRequest.
 */
package com.evrovan.base.permission;

import com.evrovan.base.permission.request.PendingRequest;

public interface PermissionRequester {
  PendingRequest request(String[] permissions);
}
