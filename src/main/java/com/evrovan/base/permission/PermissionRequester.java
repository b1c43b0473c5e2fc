package com.evrovan.base.permission;

import com.evrovan.base.permission.request.Request2;

public interface PermissionRequester {
  /**
   * Starts a request for the given permission names.
   */
  Request2 request(String[] permissions);
}
