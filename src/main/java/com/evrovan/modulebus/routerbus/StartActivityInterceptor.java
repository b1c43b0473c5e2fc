/*
 * Final navigation step: it takes the Intent, options and callback from the chain's RouterBuild,
 * starts the activity, and reports through RouterCallback with 1 after a start or 3 after a
 * failure. An Activity context may start for a result and apply transition animations, while any
 * other context gets FLAG_ACTIVITY_NEW_TASK. When isDebug() is true, a failure is logged and
 * rethrown instead, so the callback never hears about it.
 */
package com.evrovan.modulebus.routerbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.evrovan.modulebus.LogKit;

class StartActivityInterceptor implements IInterceptor {

	@Override public void interceptor(Chain chain) {
		RouterBuild routerBuild = chain.getRouterBuild();
		Context context = chain.getContext();
		Intent target = routerBuild.getIntent();
		RouterCallback callback = routerBuild.getCallback();
		boolean debug = routerBuild.isDebug();
		try {
			Bundle bundle = null;
			if(routerBuild.getOptionsCompat() != null) {
				bundle = routerBuild.getOptionsCompat().toBundle();
			}
			if (context instanceof Activity) {
				int requestCode = routerBuild.getRequestCode();
				// Only a positive request code uses startActivityForResult; 0 or a negative code
				// falls back to a plain start with no result.
				if (requestCode > 0) { // startActivityForResult 
					ActivityCompat.startActivityForResult((Activity) context, target, requestCode, bundle);
				} else {
					ActivityCompat.startActivity(context,target,bundle);
				}
				// Both animation ids must be 0 or more, so a negative value for either keeps the
				// default transition. The call comes right after the start so that it applies to
				// this launch.
				if(routerBuild.getEnterAnim() >= 0 && routerBuild.getExitAnim() >= 0) {
					((Activity)context).overridePendingTransition(routerBuild.getEnterAnim(),routerBuild.getExitAnim());
				}
			}else {
				// Android needs a new task to start an activity from a context that is not an
				// Activity. The request code and animations are ignored on this path.
				target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityCompat.startActivity(context,target,bundle);
			}
			// navigation over.
			if(callback != null) {
				callback.result(1, routerBuild);
			}

		} catch (Exception e) {
			if(debug) {
				LogKit.log("RouterBus", "navigation failed", e);
				throw e;
			}
			if(callback != null) {
				callback.result(3, routerBuild);
			}
		}
	}
}
