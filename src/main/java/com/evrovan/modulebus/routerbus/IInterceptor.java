package com.evrovan.modulebus.routerbus;

import android.content.Context;

/**
 * A step before an activity route starts. The route goes on only when the step calls
 * chain.process(), at once or later (for example after a login); otherwise it stops there.
 */
public interface IInterceptor {

    void interceptor(Chain chain);

    interface Chain {

        Context getContext();

        RouterBuild getRouterBuild();

        /** Hands the route to the next step; after the last one the activity starts. */
        void process();
    }
}
