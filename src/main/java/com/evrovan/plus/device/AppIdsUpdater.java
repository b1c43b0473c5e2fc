package com.evrovan.plus.device;

/**
 * Told by MiitHelper when the device ids are known; mode is null when none could be read.
 */
public interface AppIdsUpdater {

    void onResult(int resultCode, MiitMode mode);
}
