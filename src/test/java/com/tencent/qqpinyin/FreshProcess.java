package com.tencent.qqpinyin;

import android.support.v4.content.FileProvider;

import com.tencent.qqpinyin.skinstore.http.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * All test classes run in one JVM, yet each test stands for a new process of the app. Before each
 * test's application is created, this empties what the libraries keep in static fields and what a
 * new process would not have. Robolectric finds it through
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // An earlier test's keyboard and screens stay subscribed and would receive this test's
        // events (a skin switch re-lays out that keyboard against this test's skin manager).
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The shared paths cached per authority name an earlier test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A request whose end an earlier test did not see stays tracked, and a new request under
        // its tag is not sent.
        ReflectionHelpers.setField(RequestManager.getInstance(), "requestsByTag", new HashMap<>());
    }
}
