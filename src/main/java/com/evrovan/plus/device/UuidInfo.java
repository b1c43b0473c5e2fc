package com.evrovan.plus.device;

/**
 * The device uuid as UuidHelper keeps it (stored as JSON): uuid is the MD5 of srcUUid, and
 * uuidType tells the source of srcUUid (0 IMEI, 1 OAID, 2 random).
 */
public class UuidInfo {
    public String uuid;
    public String srcUUid;
    public int uuidType;

    @Override
    public String toString() {
        // srcUUid may be a hardware id, so it stays out of logs.
        return "UuidInfo{uuid=" + uuid + ", uuidType=" + uuidType + "}";
    }
}
