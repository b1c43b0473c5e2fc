/*
 * Bridges the device-identifier SDK to an AppIdsUpdater. getDeviceIds starts the SDK with this
 * object as its listener. Results reach the updater in one of two ways: at once, for two error
 * codes from the start call, or later through OnSupport. Every report carries code 0 or the start
 * code, plus either a MiitMode holding the three identifiers or null.
 */
package com.evrovan.plus.device;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.evrovan.plus.util.LogUtils;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG ="UuidHelper";
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        long beginTime = System.currentTimeMillis();
        int errCode = CallFromReflect(cxt);
        long endTime = System.currentTimeMillis();
        long duartion = endTime - beginTime;
        // Only these two start codes are reported here, with a null mode. Any other code sends
        // nothing now and leaves the report to OnSupport.
        switch (errCode) {
            case 1008612:
            case 1008615:
                if (_listener != null) {
                    _listener.onResult(errCode, null);
                }
                break;
            default:
                break;
        }
        LogUtils.d(TAG,"getDeviceIds,return value:"+errCode);
    }

    // return:errCode
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        LogUtils.d(TAG,"OnSupport,isSupport:"+isSupport+",_supplier="+_supplier);
        // A null supplier still yields a report, with code 0 and no mode, so the updater is not
        // left waiting.
        if (_supplier == null) {
            if (_listener != null) {
                _listener.onResult(0, null);
            }
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        MiitMode mode = new MiitMode();
        mode.oaid=oaid;
        mode.aaid=aaid;
        mode.vaid=vaid;
        LogUtils.d(TAG,"OnSupport,isSupport:"+isSupport+",oaid="+mode.oaid);
        if (_listener != null) {
            _listener.onResult(0, mode);
        }
    }
}
