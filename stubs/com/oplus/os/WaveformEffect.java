// Stand-in for the OnePlus/OPPO linear motor's vibration effect (newer package name) and its
// builder.
package com.oplus.os;

public class WaveformEffect {
    private final int effectType;

    private WaveformEffect(int effectType) {
        this.effectType = effectType;
    }

    public static class Builder {
        private int effectType;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType);
        }
    }
}
