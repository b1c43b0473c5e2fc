package com.evrovan.plus.device;

/**
 * The ids that the MIIT device-identifier SDK reported; any may be null.
 */
public class MiitMode {
    public String oaid;
    public String vaid;
    public String aaid;
}
