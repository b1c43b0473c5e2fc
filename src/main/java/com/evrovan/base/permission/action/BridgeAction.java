/*
 * Carries a PermissionRequest through the bridge. start runs it: a BridgeReceiver takes the
 * request, picks a path by request code, and its callback reports a grant. stop cancels instead by
 * unregistering any receiver and reporting denial. The strategies' dialogs call start on grant and
 * stop on cancel.
 */
package com.evrovan.base.permission.action;

import com.evrovan.base.permission.bridge.BridgeReceiver;
import com.evrovan.base.permission.bridge.PermissionRequest;

public class BridgeAction implements ActionListener, Runnable {

    private PermissionRequest request;
    private BridgeReceiver receiver;

    public BridgeAction(PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request == null || request.getSource() == null) {
            return;
        }
        // The receiver is built from the source's context, which the null check above guarantees
        // exists; the callback unregisters it before reporting the grant.
        receiver = new BridgeReceiver(request.getSource().getContext());
        receiver.setCallback(new BridgeReceiver.BridgeCallback() {
            @Override
            public void onReceived() {
                if (receiver != null) {
                    receiver.unregister();
                }
                request.notifyGranted();
            }
        });
        receiver.handleRequest(request);
    }

    @Override
    public void start() {
        run();
    }

    @Override
    public void stop() {
        if (receiver != null) {
            receiver.unregister();
        }
        // Denial is reported even when run never created a receiver.
        if (request != null) {
            request.notifyDenied();
        }
    }
}
