// Stand-in for the OnePlus/OPPO linear-motor vibrator service (newer package name). A device
// without the motor has no "linearmotor" system service, so no instance is ever handed out.
package com.oplus.os;

public class LinearmotorVibrator {

    private LinearmotorVibrator() {
    }

    public void vibrate(WaveformEffect effect) {
    }
}
