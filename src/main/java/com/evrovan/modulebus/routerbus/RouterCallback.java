package com.evrovan.modulebus.routerbus;

/**
 * Outcome of an activity route: 1 started, 2 no activity found for the route, 3 starting failed.
 */
public interface RouterCallback {

    void result(int code, RouterBuild routerBuild);
}
