package com.evrovan.modulebus.routerbus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One route request, made by RouterBus.build(schema): the extras, flags, interceptors and start
 * options are collected here, then navigation() or getFragment() runs it.
 */
public class RouterBuild {

    private final String schema;
    private final Bundle bundle = new Bundle();
    private final List<String> interceptors = new ArrayList<>();
    private int flags;
    // Negative values mean "not set": no result is expected and the default transition is kept.
    private int requestCode = -1;
    private int enterAnim = -1;
    private int exitAnim = -1;
    private ActivityOptionsCompat optionsCompat;
    private RouterCallback callback;
    private String action;
    private String type;
    private Intent intent;
    private Context context;

    RouterBuild(String schema) {
        this.schema = schema;
    }

    public RouterBuild with(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public RouterBuild with(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public RouterBuild with(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public RouterBuild with(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public RouterBuild with(Bundle extras) {
        if (extras != null) {
            bundle.putAll(extras);
        }
        return this;
    }

    public RouterBuild addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    /** Adds the interceptor registered under the given schema; they run in the order added. */
    public RouterBuild addInterceptor(String interceptorSchema) {
        interceptors.add(interceptorSchema);
        return this;
    }

    public RouterBuild anim(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public RouterBuild requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public RouterBuild options(ActivityOptionsCompat optionsCompat) {
        this.optionsCompat = optionsCompat;
        return this;
    }

    public RouterBuild callback(RouterCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Intent action and MIME type for routes that SysActionPattern resolves. */
    public RouterBuild action(String action) {
        this.action = action;
        return this;
    }

    public RouterBuild type(String type) {
        this.type = type;
        return this;
    }

    /**
     * Starts the route's activity from the application context, or returns the service object
     * registered under the schema.
     */
    public Object navigation() {
        return navigation((Context) null);
    }

    /**
     * A service route returns its shared object. An activity route runs the interceptors, then
     * starts the activity, and returns null.
     */
    public Object navigation(Context context) {
        return RouterBus.getInstance().navigation(context, this);
    }

    public Object navigation(Fragment fragment) {
        return navigation(fragment.getActivity());
    }

    /** A new instance of the fragment registered under the schema, with the extras as arguments. */
    public Fragment getFragment() {
        return RouterBus.getInstance().getFragment(this);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getSchema() {
        return schema;
    }

    List<String> getInterceptors() {
        return interceptors;
    }

    int getFlags() {
        return flags;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public ActivityOptionsCompat getOptionsCompat() {
        return optionsCompat;
    }

    public RouterCallback getCallback() {
        return callback;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    /** The resolved intent of an activity route; null until navigation() found one. */
    public Intent getIntent() {
        return intent;
    }

    void setIntent(Intent intent) {
        this.intent = intent;
    }

    void setContext(Context context) {
        this.context = context;
    }

    /** True when the app navigating is a debuggable build: failures to start are then thrown. */
    public boolean isDebug() {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
