/*
 * Plain holder for a permission list plus a title string and a description string.
 */
package com.evrovan.bu.permission.dialog2;

public class PermissionInfo {
    private String[] permissions = null;
    private String title = null;
    private String description = null;

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * A null array and a zero-length array both count as empty; the title and description are not
     * considered.
     */
    public boolean isEmpty() {
        return ((permissions == null) || (permissions.length == 0));
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
