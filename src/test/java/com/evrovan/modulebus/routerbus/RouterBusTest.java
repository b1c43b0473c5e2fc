/*
 * Exercises routing by path: setUp maps four paths to an activity, an interceptor, a fragment and
 * a plain class. Activity routes pass through their interceptors before starting and report a
 * result code to the callback. Unknown paths start nothing. Plain-class routes return the same
 * object each time, while fragment routes give a new fragment carrying its own build's extras as
 * arguments.
 */
package com.evrovan.modulebus.routerbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouterBusTest {

    public static class TargetActivity extends Activity {
    }

    public static class TargetFragment extends Fragment {
    }

    public static class SharedService {
    }

    /** Holds the route until the test lets it go on. */
    public static class GateInterceptor implements IInterceptor {
        /**
         * The field is static because the router creates the interceptor from its class name, so
         * the test has no other handle on the chain. Only the first test sets it.
         */
        static IInterceptor.Chain held;

        @Override
        public void interceptor(Chain chain) {
            held = chain;
        }
    }

    private Application app;
    /**
     * JUnit creates a new test object for each test, so this list starts empty every time.
     */
    private final List<Integer> results = new ArrayList<>();
    private final RouterCallback record = new RouterCallback() {
        @Override
        public void result(int code, RouterBuild routerBuild) {
            results.add(code);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The router and the route table are singletons, and the registrations are repeated before
        // every test.
        RouterBus.getInstance().init(app);
        RouterGlobalSetting.getInstance().putItem("test://Target", TargetActivity.class.getName());
        RouterGlobalSetting.getInstance().putItem("/test/gate", GateInterceptor.class.getName());
        RouterGlobalSetting.getInstance().putItem("test/fragment", TargetFragment.class.getName());
        RouterGlobalSetting.getInstance().putItem("test/service", SharedService.class.getName());
    }

    @Test
    public void activityRouteStartsOnlyAfterItsInterceptorLetsItGo() {
        RouterBus.getInstance().build("test://Target?from=js")
                .addInterceptor("/test/gate")
                .with("key_index", 4)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .callback(record)
                .navigation(app);
        // The interceptor kept the chain without calling process, so no activity has started and
        // the callback has not run.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(results.isEmpty());

        GateInterceptor.held.process();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("key_index", 0));
        // Started from the application context, so a new task is needed besides the caller's flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // The callback runs only once the route goes on, and it reports 1 after the start.
        assertEquals(1, (int) results.get(0));
    }

    @Test
    public void unknownRouteStartsNothingAndReportsNotFound() {
        assertNull(RouterBus.getInstance().build("test://Missing").callback(record).navigation(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        // An unmapped path reports 2 and navigation returns null; getFragment on such a path also
        // returns null.
        assertEquals(2, (int) results.get(0));
        assertNull(RouterBus.getInstance().build("test://Missing").getFragment());
    }

    @Test
    public void serviceRouteIsSharedAndFragmentRouteIsNewWithArguments() {
        Object service = RouterBus.getInstance().build("test/service").navigation();
        assertNotNull(service);
        // Two separate builds return the very same object, so a plain-class route's instance is
        // kept and shared.
        assertSame(service, RouterBus.getInstance().build("test/service").navigation());

        Fragment first = RouterBus.getInstance().build("test/fragment").with("url", "a").getFragment();
        Fragment second = RouterBus.getInstance().build("test/fragment").getFragment();
        assertNotSame(first, second);
        assertEquals("a", first.getArguments().getString("url"));
        // The second fragment still has an arguments bundle, since getString is called on it. It
        // has no url, because extras given to one build do not reach another.
        assertNull(second.getArguments().getString("url"));
    }
}
