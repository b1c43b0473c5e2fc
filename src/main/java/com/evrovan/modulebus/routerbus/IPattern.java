package com.evrovan.modulebus.routerbus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

/**
 * One way of turning a route into an intent. first is TRUE when it matched, and second then holds
 * the intent to start.
 */
interface IPattern {

    Pair<Boolean, Intent> EMPTY = Pair.create(Boolean.FALSE, (Intent) null);

    Pair<Boolean, Intent> match(Context context, Uri uri, RouterBuild routerBuild);
}
