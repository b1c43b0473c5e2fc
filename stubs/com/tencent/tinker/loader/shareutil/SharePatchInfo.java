// Stand-in for the hot-patch library's record of the installed patch; the app only passes it on.
package com.tencent.tinker.loader.shareutil;

public class SharePatchInfo {
}
