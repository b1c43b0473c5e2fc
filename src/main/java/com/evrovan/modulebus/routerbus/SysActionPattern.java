/*
 * Builds an implicit Intent from the URI plus the RouterBuild's optional action and MIME type, and
 * reports a match only when some activity can handle it.
 */
package com.evrovan.modulebus.routerbus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;

class SysActionPattern implements IPattern {

    @Override
    public Pair<Boolean, Intent> match(Context context, Uri uri, RouterBuild routerBuild) {
        Intent intent = new Intent();
        intent.setData(uri);

        String action = routerBuild.getAction();
        if(!Utils.textEmpty(action)) {
            intent.setAction(action);
        }
        String type = routerBuild.getType();
        if(!Utils.textEmpty(type)) {
            // On Android, setting the type alone clears the data set above, so uri and type are
            // set together here.
            intent.setDataAndType(uri, type);
        }
        PackageManager pm = context.getPackageManager();
        // Resolution is limited to activities in the default category, the ones a normal start
        // would reach; if nothing matches, EMPTY is returned.
        if(pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return Pair.create(Boolean.TRUE, intent);
        }
        return EMPTY;
    }
}
