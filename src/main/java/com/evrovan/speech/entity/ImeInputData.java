/*
 * An immutable description of the target editor; toString renders it as a query fragment such as
 * report_id=r1&package_name=pkg&input_type=1&action_type=6.
 */
package com.evrovan.speech.entity;

/**
 * The editor the recognised text goes to: host app package, input type and action.
 */
public class ImeInputData {
    /**
     * Appears only in toString; there is no getter for it.
     */
    private final String mReportId;
    private final String mHostAppName;
    private final int mHostAppInputType;
    private final int mHostAppActionType;

    public ImeInputData(String reportId, String hostAppName, int hostAppInputType, int hostAppActionType) {
        mReportId = reportId;
        mHostAppName = hostAppName;
        mHostAppInputType = hostAppInputType;
        mHostAppActionType = hostAppActionType;
    }

    public String getHostAppName() {
        return mHostAppName;
    }

    public int getHostAppInputType() {
        return mHostAppInputType;
    }

    public int getHostAppActionType() {
        return mHostAppActionType;
    }

    @Override
    public String toString() {
        return "report_id=" + mReportId + "&package_name=" + mHostAppName + "&input_type="
                + mHostAppInputType + "&action_type=" + mHostAppActionType;
    }
}
