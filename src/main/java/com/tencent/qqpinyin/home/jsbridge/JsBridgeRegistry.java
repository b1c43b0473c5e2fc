/*
 * Builds one shared list of JsHandler objects, each answering a named call from web page script,
 * and hands them to a JsBridge. getInstance creates the registry once and returns it afterwards,
 * and the constructor fills the handler list, passing the context to the handlers that take one.
 * registerAll then registers each listed handler on the given bridge in list order, so getInstance
 * must run before any registerAll call.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;

import com.tencent.qqpinyin.web.bridge.core.JsBridge;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;

import java.util.ArrayList;
import java.util.List;

public class JsBridgeRegistry {


    private static JsBridgeRegistry instance;

    /**
     * Checks for null outside and again inside the class lock, so threads racing on the first call
     * build one instance. Later calls ignore their context argument and return the instance built
     * from the first call's context.
     */
    public static JsBridgeRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (JsBridgeRegistry.class) {
                if (instance == null) {
                    instance = new JsBridgeRegistry(context);
                }
            }
        }
        return instance;
    }

    private Context context;

    /**
     * Filled only by the constructor; registerAll walks it in the order the handlers are added
     * below.
     */
    private List<JsHandler> handlers;

    private JsBridgeRegistry(Context context) {
        this.context = context;
        handlers = new ArrayList<>();
        handlers.add(new JsGetAppInfo());
        handlers.add(new JsGetAppVersionCode());
        handlers.add(new JsSetActivityConfiger());
        handlers.add(new JsHttpRequestHandler(this.context));
        handlers.add(new JsStartActivityHandler(this.context));
        handlers.add(new JsStartActivityHandler(this.context));
        handlers.add(new JsSetSelectedTopic());
        handlers.add(new JsGetShareList(context));
        handlers.add(new ShareToHandler());
        handlers.add(new JsPlayAudio());
        handlers.add(new JsGotoHome(this.context));
        handlers.add(new JsLoginHandler(this.context));
        handlers.add(new JsBack());
        handlers.add(new JsFinish());
        handlers.add(new JsPingbackHandler(this.context));
        handlers.add(new JsSetReplyInfo());
        handlers.add(new SetPreviewListHandler(this.context));
        handlers.add(new PopupShareWindowHandler());
        handlers.add(new JsPopupActionWindow());
        handlers.add(new JsCloseLoading());
        handlers.add(new JsStartVoiceReplyHandler());
        handlers.add(new JsCollectVoice(context));
        handlers.add(new JsCollectPicture(this.context));
        handlers.add(new JsRegisterBackpress());
        handlers.add(new MineMarginTopHandler());
        handlers.add( new JsNotifyHandler());
        handlers.add(new JsNotifyClientUpdateHandler());
        handlers.add(new JsShowKeyboardHandler());
        handlers.add(new JsToastHandler());
        handlers.add(new JsGetNotifyData());
        handlers.add(new JsVersionUpdateHandler());
        handlers.add(new JsStartFromDlink(this.context));
    }

    /**
     * A null bridge throws NullPointerException before anything is registered.
     */
    public void registerAll(JsBridge jsBridge) {
        if (null == jsBridge) {
            throw new NullPointerException("bridge cannot be null.");
        }
        for (JsHandler handler : handlers) {
            jsBridge.register(handler);
        }
    }

}
