// Stand-in for the enterprise-messaging (WeWork) open API handle; WWAPIFactory makes the one
// implementation, which answers as on a device without the WeWork app.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    /** Returns whether the message was handed to the app; handler gets the app's answer. */
    boolean sendMessage(WWMediaMessage message, IWWAPIEventHandler handler);
}
