package com.evrovan.plus.device;

/**
 * Told by UuidHelper whenever the device uuid is set or replaced.
 */
public interface IUuidUpdateListener {

    void onUpdate(UuidInfo uuidInfo);
}
