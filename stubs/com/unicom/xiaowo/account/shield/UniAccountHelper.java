// Stand-in for the China Unicom one-tap login SDK; only its log switch is used. Nothing here
// logs, so the switch changes nothing.
package com.unicom.xiaowo.account.shield;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void setLogEnable(boolean enable) {
    }
}
