/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.evrovan.base.permission;

public abstract class PermissionBase {
}
