/*
 * Looks up the RouterBuild's schema in the shared route table and returns an explicit Intent only
 * when the registered class is an Activity subclass.
 */
package com.evrovan.modulebus.routerbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

class RouterTablePattern implements IPattern {

    @Override
    public Pair<Boolean, Intent> match(Context context, Uri uri, RouterBuild routerBuild) {
        Class<?> cls = RouterGlobalSetting.getInstance().getClassBySchema(routerBuild.getSchema());
        if(cls == null) {
            return EMPTY;
        }
        // Any registered class that is not an Activity returns EMPTY, just as a schema with no
        // entry does.
        if(Activity.class.isAssignableFrom(cls)) {
            Intent intent = new Intent(context,cls);
            return Pair.create(Boolean.TRUE, intent);
        }
        return EMPTY;
    }
}
