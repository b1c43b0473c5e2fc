/*
 * Matches any non-null URI that some installed activity can open with ACTION_VIEW and returns that
 * view Intent; the RouterBuild is not consulted.
 */
package com.evrovan.modulebus.routerbus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;

class SchemaPattern implements IPattern {

    @Override
    public Pair<Boolean, Intent> match(Context context, Uri uri, RouterBuild routerBuild) {
        if(uri == null) {
            return EMPTY;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY applies the default-category filter that startActivity uses, so a
        // match here means the returned Intent can be started.
        if(pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return Pair.create(Boolean.TRUE, intent);
        }
        return EMPTY;
    }
}
