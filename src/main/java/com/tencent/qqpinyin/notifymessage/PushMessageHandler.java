/*
 * Connects socket events to PushConnectionManager and turns binary push data into app broadcasts.
 * Incoming bytes are parsed as a NotifyConfig protobuf; only mode 4 is dispatched, which first
 * acknowledges the message over the socket with a kind-2 NotifyItem and then broadcasts its fields
 * as the intent NotifyMessageManager listens for. Connection failures, errors and abnormal closes
 * ask for a retry unless the handler is stopped; close on the socket sets that flag and a
 * successful open clears it through reset. buildAppInfoRequest makes the kind-1 NotifyItem, with
 * device and app version details, sent right after the socket opens.
 */
package com.tencent.qqpinyin.notifymessage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.notifymessage.proto.NotifyProto.NotifyAction;
import com.tencent.qqpinyin.notifymessage.proto.NotifyProto.NotifyConfig;
import com.tencent.qqpinyin.notifymessage.proto.NotifyProto.NotifyItem;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.util.DeviceProfile;

import java.io.IOException;

public class PushMessageHandler {
    private Context context;
    private PushConnectionManager listener = null;
    public PushMessageHandler(Context cxt) {
        context = cxt;
    }
    public void setListener(PushConnectionManager manager){
        listener = manager;
    }

    /**
     * Set by the socket's close and cleared by reset, so a close this app asked for does not start
     * a retry.
     */
    private boolean stopped = false;
    public void reset(){
        // Called on a successful open: refills the retry budget and cancels pending retries before
        // events are watched again.
        if(listener != null) {
            listener.resetRetries();
        }
        stopped = false;
    }

    public void onConnectionFailed(int code, String message){
        if(stopped){
            return;
        }
        requestRetry();
    }

    public void onMessageReceived(byte[] msg){
        handleRawMessage(msg);
    }

    public void onError(Exception e){
        if(stopped){
            return;
        }
        requestRetry();
    }

    public void onClosed(int code, String reason, boolean remote){
        // A normal closure never retries, whether or not the handler is stopped.
        if(code == 1000){//normal closure
            return;
        }
        if(stopped){
            return;
        }
        requestRetry();
    }

    public void setStopped(boolean flag){
        stopped = flag;
    }

    public void requestRetry(){
        if(listener != null) {
            listener.scheduleRetry();
        }
    }

    private void handleRawMessage(byte[] data){
        if(data == null || data.length == 0)
            return;
        NotifyConfig config = parseMessage(data);
        // parseMessage gives null for data that is not a valid NotifyConfig; configs with any mode
        // other than 4 are ignored.
        if(config != null && config.mode == 4){
            dispatchNotification(config);
        }
    }

    private void dispatchNotification(NotifyConfig config){
        if(config == null)
            return;

        // Config fields become the broadcast extras: flags is the type, version the message id,
        // scope the mode and text the content.
        int type = config.flags;
        int msg_id = config.version;
        int msg_mode = config.scope;
        String msg_content = config.text;

        // The acknowledgement is sent before the broadcast; without a connection it is skipped but
        // the broadcast still goes out.
        NotifyItem request = buildRequest(2, msg_id, config.priority, null);
        byte[] ret = serialize(request);
        if(listener != null)
            listener.sendData(ret);

        Intent intent = new Intent("com.tencent.qqpinyin.notifymessage");
        intent.putExtra("msg_type", type);
        intent.putExtra("msg_id", msg_id);
        intent.putExtra("msg_mode", msg_mode);
        intent.putExtra("msg_content", msg_content);
        context.sendBroadcast(intent);
    }

    public byte[] serialize(NotifyItem item){
        if(item == null)
            return null;

        // An item with no set fields has size 0 and yields null; otherwise the buffer is sized
        // exactly for writeTo to fill.
        int size = item.getSerializedSize();
        if(size == 0)
            return null;
        byte[] info = new byte[size];
        try {
            CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(info);
            item.writeTo(output);
        }
        catch (IOException ioException){
            ioException.printStackTrace();
        }

        return info;
    }

    private NotifyConfig parseMessage(byte[] data){
        if(data == null || data.length == 0)
            return null;

        NotifyConfig config = null;
        try {
            config = NotifyConfig.parseFrom(data);
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }

        return config;
    }

    public NotifyItem buildRequest(int kind, int msgId, int priority, NotifyAction action){
        User user = UserManager.getInstance().getCurrentUser();
        ReportParamBuilder rp = ReportParamBuilder.getInstance(context);

        NotifyItem item = new NotifyItem();
        // Without a signed-in user the title keeps its default, so the server sees only the device
        // id in url.
        if(user != null)
            item.title = user.getUserId();
        item.url = rp.getUniqueId();
        // startTime is fixed at 1, while endTime and limit carry the message id and priority; the
        // app-info request passes 0 for both.
        item.startTime = 1;
        item.kind = kind;
        item.endTime = msgId;
        item.limit = priority;
        item.action = action;
        return item;
    }

    public byte[] buildAppInfoRequest(){
        DeviceProfile deviceInfo = DeviceProfile.Holder.get(context);
        PackageInfo packageInfo = null;
        try {
            packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without its own package info no request is built, and onOpen sends nothing.
            return null;
        }
        NotifyAction action = new NotifyAction();
        action.name = deviceInfo.getManufacturer();
        // The label joins model and operator code with an underscore, e.g. model M and code C give
        // M_C.
        action.label = deviceInfo.getModel() + "_" + ReportParamBuilder.getInstance(context).getOperatorCode();
        action.target = Build.VERSION.RELEASE;
        action.intent = deviceInfo.getAndroidId();
        action.iconUrl = deviceInfo.getImei();
        action.imageUrl = packageInfo.versionName;
        action.flags = packageInfo.versionCode;

        // Kind 1 marks the app-info request, as kind 2 marks an acknowledgement in
        // dispatchNotification.
        NotifyItem request = buildRequest(1, 0, 0, action);
        return serialize(request);
    }
}
