/*
 * Robolectric tests of the permission request flow. request asks for one permission from a plain
 * activity, with a DelegatingStrategy fallback and an ActivityStrategy, and keeps what the
 * callback reports in result[0]. answer plays out the system request on the BridgeActivity that
 * the request started. Each test then checks the reported filter and which prompts appeared.
 */
package com.evrovan.bu.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.base.permission.PermissionFilter;
import com.evrovan.bu.permission.bridge.BridgeActivity;
import com.evrovan.bu.permission.dialog.PermissionDialog;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the last filter passed to the result callback; null until one arrives. JUnit builds a
     * new instance per test, so each test starts with a fresh host and result.
     */
    private final PermissionFilter[] result = new PermissionFilter[1];

    private void request(String permission) {
        PermissionManager.from(host).request(new String[]{permission})
                .setFallbackStrategy(new DelegatingStrategy("Contacts", "To type contact names"))
                .setStrategy(new ActivityStrategy("Contacts", "Turn it on in Settings"))
                .setResultCallback(filter -> result[0] = filter)
                .execute();
    }

    /** Answers the system request on the bridge page the request opened. */
    private BridgeActivity answer(String permission, boolean grant) {
        // Takes the intent the request started, which is how the bridge page is found.
        Intent intent = shadowOf(host).getNextStartedActivity();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        assertArrayEquals(new String[]{permission}, shadowOf(bridge).getLastRequestedPermission().requestedPermissions);
        if (grant) {
            // Granting in the shadow application as well makes later permission checks see the
            // grant, not only this callback.
            shadowOf(app).grantPermissions(permission);
        }
        bridge.onRequestPermissionsResult(0, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs whatever was posted to the main looper, so the result callback has fired before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return bridge;
    }

    @Test
    public void requestExplainsItselfOnTheBridgeAndReportsTheGrant() {
        request(CONTACTS);
        BridgeActivity bridge = answer(CONTACTS, true);
        // The bridge page shows the title passed to the strategies in request.
        assertEquals("Contacts", ((TextView) bridge.findViewById(R.id.tv_permission_title)).getText().toString());
        assertTrue(bridge.isFinishing());
        assertTrue(result[0].isAllowed(CONTACTS));
    }

    @Test
    public void aRefusalIsReportedAndTheNextRequestShowsTheSettingsPrompt() {
        request(MIC);
        answer(MIC, false);
        assertFalse(result[0].isAllowed(MIC));

        request(MIC);
        // After a refusal, the second request shows a PermissionDialog without any answer step.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGrantedPermissionIsNotAskedForAgain() {
        request(CAMERA);
        answer(CAMERA, true);

        request(CAMERA);
        // No dialog of any kind appears for a second request of a granted permission.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void belowApi23AHeldPermissionIsGrantedWithoutAsking() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field patched through reflection; the finally block restores
        // it so later tests run at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // The requester class set up on an API 22 device.
            ReflectionHelpers.setStaticField(DefaultPermissionRequester.class, "factory", null);
            ReflectionHelpers.callStaticMethod(DefaultPermissionRequester.class, "initFactory");
            request(CONTACTS);
            // At API 22, no bridge activity is started and no dialog is shown.
            assertNull(shadowOf(host).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            // initFactory runs again at the restored level, so the requester's factory matches it
            // for later tests.
            ReflectionHelpers.callStaticMethod(DefaultPermissionRequester.class, "initFactory");
        }
    }
}
