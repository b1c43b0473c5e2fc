/*
 * Holds allowed and denied permission lists; isAllowed answers by membership in the allowed list,
 * and a null list refuses every permission.
 */
package com.evrovan.base.permission;

import java.util.List;

public class PermissionFilter {
  private boolean checked = false;
  private List<String> allowed;
  private List<String> denied;

  public PermissionFilter(List<String> allowed, List<String> denied) {
    this.allowed = allowed;
    this.denied = denied;
  }

  public boolean isAllowed(String permission) {
    if (allowed == null) {
      return false;
    }
    return allowed.contains(permission);
  }
}
