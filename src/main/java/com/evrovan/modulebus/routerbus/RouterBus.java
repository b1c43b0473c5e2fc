/*
 * Resolves a schema to a class through RouterGlobalSetting, whose table the constructor fills once
 * by running every module registry when the singleton is first made. navigation branches on the
 * kind of class: only an Activity class or an unknown schema goes on to intent matching,
 * interceptor collection and a RouteChain whose end starts the activity. Services and interceptors
 * share the services cache, so each class has at most one cached instance, created lazily. init
 * must run before any route navigated without a context.
 */
package com.evrovan.modulebus.routerbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;

import com.evrovan.modulebus.LogKit;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process router between the modules. build(schema) looks the schema up in the route table
 * that the RouterRegistry_* classes fill: an Activity route is started through its interceptors, a
 * Fragment route gives a new fragment, and any other class is a service whose one shared instance
 * is handed out.
 */
public class RouterBus {

    /**
     * volatile so the double-checked lock in getInstance never hands out a RouterBus whose
     * registries have not yet run.
     */
    private static volatile RouterBus instance;

    /**
     * Tried in this order by navigation, which stops at the first pattern that reports a match.
     */
    private final IPattern[] patterns = {new RouterTablePattern(), new SchemaPattern(), new SysActionPattern()};
    /**
     * Guarded by synchronizing on the map itself; interceptors are cached here too, so an
     * interceptor keeps its state across routes.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();
    private Context appContext;

    private RouterBus() {
        // Each registry calls putItem on a map, so a schema registered by a later module replaces
        // an earlier one.
        IRouterRegistry[] registries = {
                new RouterRegistry_account_module(),
                new RouterRegistry_app_module(),
                new RouterRegistry_exp_module(),
                new RouterRegistry_home_module(),
                new RouterRegistry_pingback_module(),
                new RouterRegistry_share_module(),
                new RouterRegistry_voice_module()};
        for (IRouterRegistry registry : registries) {
            registry.register();
        }
    }

    public static RouterBus getInstance() {
        // The unlocked check keeps later calls cheap; the second check inside the lock stops two
        // racing threads from both building and registering.
        if (instance == null) {
            synchronized (RouterBus.class) {
                if (instance == null) {
                    instance = new RouterBus();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, which routes navigated without a context start from. The
     * Application calls this once at start.
     */
    public void init(Context context) {
        // Keeping the application context rather than the caller's keeps no activity alive.
        appContext = context.getApplicationContext();
    }

    public RouterBuild build(String schema) {
        return new RouterBuild(schema);
    }

    Object navigation(Context context, RouterBuild build) {
        Class<?> target = RouterGlobalSetting.getInstance().getClassBySchema(build.getSchema());
        // A non-activity class returns at once, so interceptors, patterns and the callback are
        // never used for it; a null target falls through because a pattern may still resolve the
        // schema without the table.
        if (target != null && !Activity.class.isAssignableFrom(target)) {
            return Fragment.class.isAssignableFrom(target) ? newFragment(target, build) : getService(target);
        }
        Context start = context != null ? context : appContext;
        if (start == null) {
            throw new IllegalStateException("RouterBus.init(Context) was not called");
        }
        // Set before matching so isDebug already sees the starting app.
        build.setContext(start);
        Uri uri = Utils.textEmpty(build.getSchema()) ? null : Uri.parse(build.getSchema());
        for (IPattern pattern : patterns) {
            Pair<Boolean, Intent> matched = pattern.match(start, uri, build);
            // equals on TRUE also covers a null first; with no match the intent stays null and the
            // chain later reports code 2.
            if (Boolean.TRUE.equals(matched.first)) {
                build.setIntent(matched.second);
                break;
            }
        }
        List<IInterceptor> steps = new ArrayList<>();
        // Interceptor schemas that are unknown, cannot be created or are not an IInterceptor are
        // dropped without notice.
        for (String schema : build.getInterceptors()) {
            Class<?> cls = RouterGlobalSetting.getInstance().getClassBySchema(schema);
            Object step = cls == null ? null : getService(cls);
            if (step instanceof IInterceptor) {
                steps.add((IInterceptor) step);
            }
        }
        // Returns null because the start may happen later, when an interceptor calls process
        // asynchronously.
        new RouteChain(start, build, steps, 0).process();
        return null;
    }

    Fragment getFragment(RouterBuild build) {
        Class<?> target = RouterGlobalSetting.getInstance().getClassBySchema(build.getSchema());
        // Unlike navigation, an Activity or service schema yields null here.
        if (target == null || !Fragment.class.isAssignableFrom(target)) {
            return null;
        }
        return newFragment(target, build);
    }

    private Fragment newFragment(Class<?> cls, RouterBuild build) {
        Fragment fragment = (Fragment) newInstance(cls);
        if (fragment != null) {
            // A copy, so later changes to the build's bundle do not alter this fragment's
            // arguments.
            fragment.setArguments(new Bundle(build.getBundle()));
        }
        return fragment;
    }

    private Object getService(Class<?> cls) {
        synchronized (services) {
            Object service = services.get(cls);
            if (service == null) {
                service = newInstance(cls);
                // A failed creation is not cached, so the next lookup tries again.
                if (service != null) {
                    services.put(cls, service);
                }
            }
            return service;
        }
    }

    private static Object newInstance(Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            // Allows classes with a private no-arg constructor; a class without one is logged and
            // yields null.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            LogKit.log("RouterBus", "cannot create " + cls.getName(), e);
            return null;
        }
    }

    /**
     * Runs the interceptors from index on; after the last one the resolved activity starts.
     */
    private static class RouteChain implements IInterceptor.Chain {
        private final Context context;
        private final RouterBuild build;
        private final List<IInterceptor> steps;
        /**
         * Each process call builds a new chain one index further, so an interceptor that keeps its
         * chain and calls process later resumes right after itself.
         */
        private final int index;

        RouteChain(Context context, RouterBuild build, List<IInterceptor> steps, int index) {
            this.context = context;
            this.build = build;
            this.steps = steps;
            this.index = index;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public RouterBuild getRouterBuild() {
            return build;
        }

        @Override
        public void process() {
            if (index < steps.size()) {
                // Returning here means the activity starts only once the last interceptor calls
                // process.
                steps.get(index).interceptor(new RouteChain(context, build, steps, index + 1));
                return;
            }
            Intent intent = build.getIntent();
            if (intent == null) {
                if (build.getCallback() != null) {
                    build.getCallback().result(2, build);
                }
                return;
            }
            // Extras and flags are copied only now, so changes interceptors make through
            // getRouterBuild are included.
            intent.putExtras(build.getBundle());
            intent.addFlags(build.getFlags());
            new StartActivityInterceptor().interceptor(this);
        }
    }
}
