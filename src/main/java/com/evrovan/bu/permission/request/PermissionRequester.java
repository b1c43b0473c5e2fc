/*
 * Decides how to obtain a set of permissions and turns the outcome into callbacks. execute may
 * switch the request mode based on stored history and validates the input. It then either reports
 * success at once, shows an explanation handler that leads to the system request, or dispatches
 * the request straight to the system. Both routes end in onGranted, which sorts permissions into
 * granted and refused lists and marks each one as asked in a preference store. It then opens the
 * settings guide, offers the retry handler once, or delivers the filtered result; the started and
 * requested flags keep these steps from repeating.
 */
package com.evrovan.bu.permission.request;

import android.app.Activity;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.PermissionFilter;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.base.permission.action.BridgeAction;
import com.evrovan.base.permission.bridge.PermissionRequest;
import com.evrovan.base.permission.request.AbsRequest;
import com.evrovan.base.permission.request.PermissionDispatcher;
import com.evrovan.base.permission.request.PendingRequest;
import com.evrovan.base.permission.setting.SettingGuide;
import com.evrovan.base.permission.source.ActivitySource;
import com.evrovan.base.permission.source.ContextSource;
import com.evrovan.base.permission.source.PermissionSource;
import com.evrovan.bu.permission.window.WindowTokenHolder;
import com.evrovan.prefs.ContextHolder;
import com.evrovan.prefs.mmkv.Prefs;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester extends AbsRequest implements PermissionRequest.RequestListener {

    private PermissionSource source2;
    //权限列表
    private String[] permissions;
    private PermissionHandler rationale;
    private PermissionHandler retryRationale;
    //是否已经回调
    private boolean started = false;
    //请求模式
    private int requestMode = 0;
    /**
     * Holds a flag per permission string, set true once a request for it has finished; it is
     * written asynchronously and outlives this object.
     */
    private Prefs cache;
    /**
     * Snapshot taken in the constructor of whether any permission then wanted a rationale; when
     * true it holds back the settings guide.
     */
    private boolean initiallyGranted;
    /**
     * Set once an explanation handler has been shown; it blocks the retry and is required before
     * the settings guide can open.
     */
    private boolean requested;
    /**
     * Fetched only for a ContextSource, where the handler is shown as a window rather than over an
     * Activity.
     */
    private IBinder windowToken;

    /**
     * Package-private, so instances come from PermissionRequesterFactory; permissions must be
     * non-null because anyGranted iterates it here.
     */
    PermissionRequester(PermissionSource source2, String[] permissions, int requestCode) {
        super(source2);
        this.source2 = source2;
        this.permissions = permissions;
        this.requestMode = requestCode;
        cache = ContextHolder.getPrefs("permission_mmkv_multi_process")
                .setAsync(true);
        this.initiallyGranted = anyGranted();
    }

    @Override
    public PendingRequest setStrategy(PermissionHandler strategy) {
        // Used instead of the fallback handler in mode 2, and for the single retry after a
        // refusal.
        this.retryRationale = strategy;
        return this;
    }

    @Override
    public void execute() {
        // initParams may switch the mode to 2, so it must run before hasPermission and
        // shouldRequest read the mode.
        initParams();
        checkParams();
        if (!hasPermission()) {   //有权限没有授权--如下的动作
            if (shouldRequest()) {//判断是否展示权限申请对话框
                showPermissionDialog();
            } else {
                launchBridge();
            }
        } else {
            if (grantCallback != null) {//已授权,则直接回调收到权限
                grantCallback.onGranted();
            }
        }
    }

    private void initParams() {
        if (source2 instanceof ContextSource) {
            windowToken = WindowTokenHolder.getInstance().getWindowToken();
        }
        // A permission that was asked before, is still not held and no longer wants a rationale
        // forces mode 2, so the explanation is shown again instead of taking the direct route.
        if (permissionDeniedBeforeButNotDeniedForever()) {
            requestMode = 2;
        }
    }

    private void checkParams() {
        // Throws before any UI appears if the source or its context is missing, or if any
        // permission string is null or empty.
        if (source2 == null || source2.getContext() == null) {
            throw new IllegalStateException("mPermissions 、 mSource 、 mSource not is null");
        }
        if (permissions != null) {
            for (String s : permissions) {
                if (TextUtils.isEmpty(s)) {
                    throw new IllegalStateException("mPermissions item is null");
                }
            }
        }
    }

    private boolean hasPermission() {
        if (requestMode == 1) {
            return PermissionUtils.canDrawOverlays(source2.getContext());
        } else if (requestMode == 2) {
            return false;
        } else {
            // Example: in mode 0 with {A, B} where only A is held, the loop returns false at B.
            for (String s : permissions) {
                if (!PermissionUtils.getInstance().hasPermission(source2.getContext(), s)) {
                    return false;
                }
            }
            return true;
        }
    }

    //默认权限说明框
    @Override
    public PendingRequest setFallbackStrategy(PermissionHandler fallbackStrategy) {
        this.rationale = fallbackStrategy;
        return this;
    }

    //展示权限说明框后再申请
    private void showPermissionDialog() {
        // A missing fallback handler throws here even when a retry handler is set.
        if (this.rationale == null) {
            throw new NullPointerException("permissionRational is null");
        }

        if (this.rationale != null) {
            PermissionSource source = this.source2;
            PermissionRequest permissionRequest = new PermissionRequest();
            permissionRequest.setPermissions(permissions);
            permissionRequest.setSource(source);
            permissionRequest.setRequestCode(requestMode);
            permissionRequest.setListener(this);
            permissionRequest.setStrategy(rationale);
            if (source instanceof ActivitySource) {
                // Mode 2 prefers the retry handler when one is set; otherwise the fallback handler
                // is shown.
                if (requestMode == 2 && retryRationale != null) {
                    retryRationale.requestFromActivity(((Activity) source.getContext()), new BridgeAction(permissionRequest));
                } else {
                    rationale.requestFromActivity(((Activity) source.getContext()), new BridgeAction(permissionRequest));
                }
            } else {
                if (requestMode == 2 && retryRationale != null) {
                    retryRationale.requestFromWindow(source.getContext(), windowToken, new BridgeAction(permissionRequest));
                } else {
                    rationale.requestFromWindow(source.getContext(), windowToken, new BridgeAction(permissionRequest));
                }
            }
            // Set whichever handler was used, which prevents the retry path in onGranted.
            requested = true;
        }
    }

    private boolean shouldRequest() {
        if (requestMode == 1 || requestMode == 2) {
            return true;
        }
        // One permission that was never asked, or that the system still wants explained, is enough
        // to return true; false only when every permission was asked and none wants a rationale.
        for (String permission : permissions) {
            final boolean beforeBoolean = cache.getBoolean(permission, false);
            final boolean currentShouldShowRationale = source2.shouldShowRationale(permission);
            if (!beforeBoolean || currentShouldShowRationale) {
                //未曾询问过、允许询问
                return true;
            }
        }
        //拒绝并不再询问
        return false;
    }

    private boolean permissionDeniedBeforeButNotDeniedForever() {
        for (String permission : permissions) {
            final boolean beforeBoolean = cache.getBoolean(permission, false);
            final boolean currentShouldShowRationale = source2.shouldShowRationale(permission);
            if (beforeBoolean && !currentShouldShowRationale
                    && !PermissionUtils.getInstance().hasPermission(source2.getContext(), permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean anyGranted() {
        for (String permission : permissions) {
            final boolean currentShouldShowRationale = source2.shouldShowRationale(permission);
            // Returns true at the first permission for which the source reports that a rationale
            // should be shown.
            if (currentShouldShowRationale) {
                return true;
            }
        }
        return false;
    }

    /**
     * 桥接拉起透明页--系统原生申请
     **/
    public void launchBridge() {
        // No explanation handler is shown: the request goes to the dispatcher with this object as
        // listener, so the outcome returns through onGranted or onDenied.
        PermissionRequest request = new PermissionRequest();
        request.setPermissions(permissions);
        request.setSource(source2);
        request.setRequestCode(requestMode);
        request.setListener(this);
        PermissionDispatcher.getInstance().dispatch(request);
    }

    @Override
    public void onGranted() {
        // started blocks repeat calls; it is reset only just before the retry is offered, so the
        // retry's own result still gets processed.
        if (started) {
            return;
        }
        started = true;

        boolean noneGranted = true;
        boolean askedBefore = false;
        final List<String> granted = new ArrayList<>();
        final List<String> refused = new ArrayList<>();
        //所有授权结果、需要引导两类
        final PermissionFilter permissionFilter = new PermissionFilter(granted, refused);

        if (permissions != null) {
            // Example: {A, B}, with A held and asked before and B refused and asked for the first
            // time, gives granted=[A], refused=[B], noneGranted false and askedBefore false.
            for (String permission : permissions) {
                if (PermissionUtils.getInstance().hasPermission(source2.getContext(), permission)) {
                    granted.add(permission);
                    noneGranted = false;
                } else {
                    refused.add(permission);
                }

                //记录已申请标识, 结果以最后一个权限为准
                if (!cache.getBoolean(permission, false)) {
                    cache.putBoolean(permission, true);
                    askedBefore = false;
                } else {
                    askedBefore = true;
                }
            }
        }

        //授权成功、或单一授权失败是否需要引导--本次是否存在授权成功
        boolean hasAllowPermission = anyGranted();
        //授权失败、曾拒绝、不再询问、调用申请授权页
        if (noneGranted && askedBefore && !initiallyGranted && !hasAllowPermission && requested) {
            //授权不通过且不再被拒绝、引导用户设置授权
            new SettingGuide(source2).start();
        } else if (!refused.isEmpty()) {//针对单个权限授权失败处理--拉起权限申请提示框
            // The retry runs at most once: requested must still be false, and at least one refused
            // permission must no longer want a rationale.
            if (anyNotGranted(source2, refused) && retryRationale != null && !requested) {
                PermissionSource source3 = this.source2;
                PermissionRequest permissionRequest3 = new PermissionRequest();
                permissionRequest3.setPermissions(permissions);
                permissionRequest3.setSource(source3);
                //再次拉起权限申请-框
                permissionRequest3.setRequestCode(2);
                permissionRequest3.setListener(this);
                started = false;
                requested = true;
                if (source3 instanceof ActivitySource) {
                    retryRationale.requestFromActivity(((Activity) source3.getContext()), new BridgeAction(permissionRequest3));
                } else {
                    retryRationale.requestFromWindow(source3.getContext(), windowToken, new BridgeAction(permissionRequest3));
                }
            } else {//授权成功|取消授权在此回调
                if (resultCallback != null) {
                    // Both delivery branches pass the same filter; in the outer else branch
                    // refused is empty, so every permission is held.
                    resultCallback.onAction(permissionFilter);
                }
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onAction(permissionFilter);
            }
        }
    }

    /**
     * True if any refused permission no longer wants a rationale from the source.
     */
    private static boolean anyNotGranted(PermissionSource source, List<String> refused) {
        for (String permission : refused) {
            final boolean currentShouldShowRationale = source.shouldShowRationale(permission);
            if (!currentShouldShowRationale) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDenied() {
        // Passed straight through; the preference store is not updated on this path.
        if (denyCallback != null) {
            denyCallback.onDenied();
        }
    }
}
