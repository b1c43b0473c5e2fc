/*
 * Holds one update's package URL, version, description and flags; enabled starts as true.
 */
package com.tencent.qqpinyin.activity.update;

public class UpdateInfo {

    public String packageUrl;
    public String versionName;
    public String updateDescription;
    public boolean forceUpdate;
    public int type;
    public boolean silent;
    public boolean enabled = true;
    
}
