// Stand-in for the OPPO linear-motor vibrator service. A device without the motor has no
// "linearmotor" system service, so no instance of this class is ever handed out.
package com.oppo.os;

public class LinearmotorVibrator {

    private LinearmotorVibrator() {
    }

    public void vibrate(WaveformEffect effect) {
    }
}
