/*
 * Registers an installed package together with one activity that accepts ACTION_SEND of any image
 * type in the default category, so that share intents in tests resolve to it. install() returns
 * the activity's component so a test can compare it with what an intent resolves to.
 */
package com.tencent.qqpinyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

/** Puts a Weibo app on the phone: installed, with a composer that takes shared pictures. */
public final class WeiboApp {

    /**
     * Holds only a static helper, so it is never instantiated.
     */
    private WeiboApp() {
    }

    public static ComponentName install(Application app) throws IntentFilter.MalformedMimeTypeException {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app.getPackageManager()).installPackage(weibo);
        ComponentName composer = new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(composer, send);
        return composer;
    }
}
