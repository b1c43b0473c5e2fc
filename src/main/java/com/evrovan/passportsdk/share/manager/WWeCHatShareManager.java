/*
 * Shares text, image, video, link or file content through the enterprise WeChat (WeWork) client
 * and passes the client's reply to a UI listener. A single lazily created instance registers with
 * the client under the schema when it is built. share() checks the network and client support,
 * stores the listener, builds a message for the share type, fills in the shared fields and sends
 * it. The reply reaches callback(), which clears the pending share state saved before sending and
 * turns the result code into a listener call. destroy() drops every reference, including the
 * singleton, so the next getInstance() builds a new one.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.prefs.PassportPreference;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.FileUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.tencent.wework.api.model.WWMediaFile;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaMessage;
import com.tencent.wework.api.model.WWMediaText;
import com.tencent.wework.api.model.WWMediaVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class WWeCHatShareManager extends ShareManagerImpl {

    private static final String TAG = "WWeCHatShareManager";
    private Context context;
    private static WWeCHatShareManager instance;

    /**
     * Set only by the constructor and copied into every outgoing message as the corp id, agent id
     * and registration schema.
     */
    private String mAppId = "";
    private String AGENTID = "";
    private String SCHEMA = "";

    /**
     * 返回给UI的接口实例
     */
    private IResponseUIListener listener;

    /**
     * 企业微信api接口
     */
    public IWWAPI iwxapi;

    /**
     * Logs the raw arguments before checkArgs validates appId, then saves appId to preferences and
     * creates and registers the API client, so iwxapi is ready before any share call.
     */
    private WWeCHatShareManager(Context context, String appId, String agentId, String schema) {
        this.context = context.getApplicationContext();

        mAppId = appId;
        AGENTID = agentId;
        SCHEMA = schema;
        Logger.i(TAG, String.format("[WeChatShareManager] mContext=%s, mobileAppId=%s,AGENTID=%s,SCHEMA=%s", this.context, mAppId, AGENTID, SCHEMA));
        ConfigUtils.checkArgs("[WeChatShareManager] appId", appId);
        PassportPreference passportPreference = new PassportPreference(this.context);
        passportPreference.saveAppId(appId);
        iwxapi = WWAPIFactory.createWWAPI(this.context);
        // 将该app注册到企业微信, 参数为schema
        iwxapi.registerApp(SCHEMA);
    }

    /**
     * Only the first call's arguments take effect; later calls get the existing instance whatever
     * they pass, until destroy() clears it.
     */
    public static synchronized IShareManager getInstance(Context context, String appId, String agentId, String schema) {
        if (null == instance) {
            instance = new WWeCHatShareManager(context, appId, agentId, schema);
        }
        return instance;
    }

    @Override
    public void share(BaseShareObject shareObj, IResponseUIListener listener) {
        // Network is checked before client support; on either failure the given listener is told
        // directly and is not stored, so any earlier stored listener stays in place.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.i(TAG, "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, ResourceUtil.getString(context, "passport_error_net_unusefull", "network error"));
            return;
        } else if (!iwxapi.isWWAppSupportAPI()) {
            Logger.i(TAG, "##share## [share] [fail, wechat not installed]");
            listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, ResourceUtil.getString(context, "passport_error_weixin_not_install", "wexin not install"));
            return;
        } else {
            this.listener = listener;
        }

        WWMediaMessage msg = null;
        // shareObj must be a WeChatShareObject, otherwise this cast throws ClassCastException.
        WeChatShareObject wxShareObj = (WeChatShareObject) shareObj;
        final ShareType type = wxShareObj.shareType;
        Logger.i(TAG, "##share## [share] type=" + type);
        if (type == ShareType.SHARE_TO_WECHAT_TYPE_TEXT) {
            msg = buildTextMessage(wxShareObj);
        } else if (type == ShareType.SHARE_TO_WECHAT_TYPE_IMAGE) {
            msg = buildImageMessage(wxShareObj);
        } else if (type == ShareType.SHARE_TO_WECHAT_TYPE_VIDEO) {
            msg = buildVideoMessage(wxShareObj);
        } else if (type == ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE) {
            msg = buildLinkMessage(wxShareObj);
        } else if (type == ShareType.SHARE_TO_WECHAT_TYPE_FILE) {
            msg = buildFileMessage(wxShareObj);
        }
        // msg is null when a builder rejected the input (the listener has already been told) or
        // when the type matched no branch (nothing is reported).
        if (null != msg) {
            PassportPreference passportPreference = new PassportPreference(context);
            // Marks a share as pending (state 2); callback() clears it when the client answers.
            passportPreference.saveShareState(2);
            // These fields are set on every message type after building, so the description set by
            // buildTextMessage is written again from the same field.
            msg.description = wxShareObj.description;
            msg.thumbData = wxShareObj.thumbByte;
            msg.title = wxShareObj.title; // 标题
            msg.appName = wxShareObj.appName; // 模块
            msg.appPkg = context.getPackageName(); // 包名
            msg.appId = mAppId;//企业ID
            msg.agentId = AGENTID;//应用标识
            iwxapi.sendMessage(msg, new IWWAPIEventHandler() {
                @Override
                public void handleResp(BaseMessage resp) {

                    Logger.i(TAG, "[resp]=" + resp);
                    // Only WWAuthMessage.Resp replies reach callback(); any other reply type is
                    // just logged, and the listener hears nothing.
                    if (resp instanceof WWAuthMessage.Resp) {
                        final WWAuthMessage.Resp wxResp = (WWAuthMessage.Resp) resp;
                        Logger.i(TAG, "[resp] code=" + wxResp.errCode);
                        callback(wxResp.errCode,wxResp.state);
                    }
                }
            });
        }

    }

    /**
     * 使当前的 设备是否 安装了 企业微信客户端
     *
     * @param ctx 当前上下文
     * @return true ：安装，false 未安装
     */
    @Override
    public boolean isInstalled(Activity ctx) {
        // Returns false after destroy(), because iwxapi is null then; ctx is not used.
        return iwxapi != null ? iwxapi.isWWAppInstalled() : false;
    }

    /**
     * 设置 Ui的接口监听器
     *
     * @param listener ui
     */
    public void setIResponseUIListener(IResponseUIListener listener) {
        // 已有监听器时不覆盖
        if (null == this.listener) {
            // share() replaces the listener on every accepted call, so this only fills an empty
            // slot, for example after destroy().
            this.listener = listener;
        }
    }

    /**
     * 销毁企业微信分享相关变量
     */
    @Override
    public void destroy() {
        // Clearing the static instance as well lets getInstance() build a new manager; using this
        // object again after this would hit null fields.
        Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mListener=" + listener + ", mInstance=" + instance + ", iwxapi=" + iwxapi);
        context = null;
        listener = null;
        iwxapi = null;
        instance = null;
    }

    /**
     * 创建文本消息 WWMediaText
     */
    private WWMediaMessage buildTextMessage(WeChatShareObject shareObj) {

        final WWMediaText wechatMsg = new WWMediaText();

        // Both text and description must be non-empty; the failure goes to the listener stored by
        // share() just before this call.
        if (TextUtils.isEmpty(shareObj.text)) {
            listener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "txt is null");
            return null;
        }
        wechatMsg.text = shareObj.text;

        if (TextUtils.isEmpty(shareObj.description)) {
            listener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "desc is null");
            return null;
        }
        wechatMsg.description = shareObj.description;

        return wechatMsg;
    }

    /**
     * 创建图片消息 WWMediaImage
     */
    private WWMediaMessage buildImageMessage(WeChatShareObject shareObj) {
        final WWMediaImage wechaImage;
        // A local path takes precedence over a bitmap, and a path that reads to no bytes fails
        // rather than falling back to imageBmp.
        if (null != shareObj.imageLocalPath) {
            // 把传入 imagePath 作为图片内容参数
            byte[] bytes = FileUtils.toByteArray(shareObj.imageLocalPath);
            // A missing or unreadable file and an empty file both end here with the same "img is
            // null" error.
            if (null == bytes || bytes.length == 0) {
                listener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "img is null");
                return null;
            }
            wechaImage = new WWMediaImage(bytes);
        } else if (null != shareObj.imageBmp) {
            // 把传入 bmp 作为图片内容参数
            wechaImage = new WWMediaImage(shareObj.imageBmp);
        } else {
            listener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "img is null");
            return null;
        }

        return wechaImage;
    }

    private WWMediaMessage buildVideoMessage(WeChatShareObject shareObj) {
        final WWMediaVideo wechaVideoObj = new WWMediaVideo();

        // 视频的路径目录
        if (!TextUtils.isEmpty(shareObj.filePath)) {
            wechaVideoObj.filePath = shareObj.filePath;
        } else if (shareObj.fileData != null) {
            wechaVideoObj.fileData = shareObj.fileData;
        }
        wechaVideoObj.fileName = shareObj.fileName;

        return wechaVideoObj;
    }

    private WWMediaMessage buildLinkMessage(WeChatShareObject shareObj) {
        final WWMediaLink wechatLinkObj = new WWMediaLink();
        // 传入的 url 参数
        if (shareObj.webpageUrl != null) {
            wechatLinkObj.webpageUrl = shareObj.webpageUrl;

            wechatLinkObj.thumbUrl = shareObj.webThumbUrl;
        } else {
            listener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "url is null");
            return null;
        }
        return wechatLinkObj;
    }

    private WWMediaMessage buildFileMessage(WeChatShareObject shareObj) {
        final WWMediaFile wechatFileObj = new WWMediaFile();
        // 文件的路径目录
        if (!TextUtils.isEmpty(shareObj.filePath)) {
            wechatFileObj.filePath = shareObj.filePath;
        } else if (shareObj.fileData != null) {
            wechatFileObj.fileData = shareObj.fileData;
        }
        wechatFileObj.fileName = shareObj.fileName;
        return wechatFileObj;
    }


    /**
     * 处理企业微信分享的返回结果
     *
     * @param code 企业微信客户端返回的错误码
     * @param sTate 企业微信客户端返回的state
     */
    public void callback(int code, String sTate) {
        // The pending share state is cleared before the listener check, so it is reset even when
        // no listener is left to notify.
        PassportPreference passportPreference = new PassportPreference(context);
        passportPreference.clearShareState();
        if (listener == null) {
            Logger.i(TAG, "[callback] [share listener is null]");
            return;
        }

        // Maps client codes to listener calls: 0 gives onSuccess({"ret":-4000}), -1 gives
        // onFail(-4001, state), 1 gives onFail(-4002, state); any other code notifies no one.
        switch (code) {
            case 0: {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ret", -4000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Records the success under the WWECHAT provider name before the listener is told.
                markShareSuccess(context, ShareManagerFactory.ProviderType.WWECHAT.name());
                Logger.i(TAG, "[callback] [share success]");
                listener.onSuccess(obj);
                break;
            }
            case -1:
                Logger.i(TAG, "[callback] [share cancel]");
                listener.onFail(-4001, sTate);
                break;
            case 1:
                Logger.i(TAG, "[callback] [share fail] errCode=" + code + ",errMsg" + sTate);
                listener.onFail(-4002, sTate);
                break;

            default:
                break;
        }
    }
}
