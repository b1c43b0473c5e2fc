/*
 * Forwards haptic parameter reads and writes to a VibratorEx instance and reports each call to the
 * optional Handler. A report is two messages: a what=2 message carrying a b built from the method
 * name, a status code and the input string, then a bare what=1 message. setParameter writes only
 * values the vibrator says it supports, and sends code 1 instead of 0 otherwise. getParameter
 * accepts two keys; the direction key is derived from the device model and the grade value.
 */
package com.huawei.devices.hapticskit;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.os.VibratorEx;
import com.huawei.devices.utils.LogUtils;
import com.huawei.devices.utils.b;
import com.evrovan.qmethod.pandoraex.monitor.DeviceInfoMonitor;

final class a extends HapticsKitAdapter {
    private VibratorEx a = new VibratorEx();

    protected a(Handler handler) {
        super(handler);
    }

    @Override // com.huawei.devices.hapticskit.HapticsKitAdapter
    public final void setParameter(String str) {
        LogUtils.i("HapticAdapter", "setHwVibrator ".concat(String.valueOf(str)));
        if (str == null) {
            LogUtils.e("HapticAdapter", "Input value is null");
            return;
        } else if (this.a == null) {
            return;
        } else {
            // Only supported values are written; an unsupported value still gets reported, but
            // with code 1.
            if (this.a.isSupportHwVibrator(str)) {
                this.a.setHwVibrator(str);
                // With no handler the write still happens but nothing is reported.
                if (this.mHandler != null) {
                    Message obtainMessage = this.mHandler.obtainMessage(2, new b("setParameter", 0, str));
                    this.mHandler.sendMessage(obtainMessage);
                    Message obtainMessage2 = this.mHandler.obtainMessage(1);
                    this.mHandler.sendMessage(obtainMessage2);
                    return;
                }
                return;
            }
            if (this.mHandler != null) {
                Message obtainMessage3 = this.mHandler.obtainMessage(2, new b("setParameter", 1, str));
                this.mHandler.sendMessage(obtainMessage3);
                Message obtainMessage4 = this.mHandler.obtainMessage(1);
                this.mHandler.sendMessage(obtainMessage4);
            }
        }
    }

    @Override // com.huawei.devices.hapticskit.HapticsKitAdapter
    public final String getParameter(String str) {
        LogUtils.i("HapticAdapter", "getParameter ".concat(String.valueOf(str)));
        // The report goes out before the null check, so even a null key is reported with code 0,
        // and the result is never part of the report.
        if (this.mHandler != null) {
            Message obtainMessage = this.mHandler.obtainMessage(2, new b("getParameter", 0, str));
            this.mHandler.sendMessage(obtainMessage);
            Message obtainMessage2 = this.mHandler.obtainMessage(1);
            this.mHandler.sendMessage(obtainMessage2);
        }
        if (str == null) {
            LogUtils.e("HapticAdapter", "Input value is null");
            return null;
        }
        int paramIndex;
        // Maps the key to an index: the grade key gives 1 and the direction key gives 0. The
        // equals check after each hash match keeps a different string with the same hash code at
        // -1, which returns null.
        switch (str.hashCode()) {
            case -1140203581:
                if (str.equals("haptic.grade.value")) {
                    paramIndex = 1;
                    break;
                }
                paramIndex = -1;
                break;
            case 2074676459:
                if (str.equals("haptic.direction.value")) {
                    paramIndex = 0;
                    break;
                }
                paramIndex = -1;
                break;
            default:
                paramIndex = -1;
                break;
        }
        switch (paramIndex) {
            case 0:
                // A null model returns null before the prefix checks run.
                if (DeviceInfoMonitor.getModel() == null) {
                    LogUtils.e("HapticAdapter", "Phone Model is null");
                    return null;
                }
                String model = DeviceInfoMonitor.getModel();
                // These models report direction "X"; others derive it from grade support
                if (model.matches("LIO-.*") || model.matches("NLE-.*")) {
                    return "X";
                } else {
                    if (this.a == null) {
                        return null;
                    }
                    // Direction falls back to the grade value: a null or "unsupport" grade gives
                    // "unsupport", and any other grade gives "Z".
                    String hwParameter = this.a.getHwParameter("haptic.grade.value");
                    if (hwParameter == null) {
                        return "unsupport";
                    }
                    return hwParameter.equals("unsupport") ? "unsupport" : "Z";
                }
            case 1:
                if (this.a == null) {
                    return null;
                }
                // The grade key is passed straight to the vibrator, so its result, null included,
                // is returned unchanged.
                return this.a.getHwParameter(str);
            default:
                return null;
        }
    }
}
