/*
 * Streams audio to a gRPC voice-conversion service and hands the converted audio back through a
 * callback. The constructor opens a TLS channel carrying auth headers and starts one bidirectional
 * streaming call. sendVoice sends a config message once before the first audio chunk, then each
 * chunk in order, and complete half-closes the request side. The inner observer delivers responses
 * and, on error or server completion, shuts the channel and sets it to null under the instance
 * lock, after which sendVoice does nothing.
 */
package com.evrovan.speech.tasks;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.evrovan.speech.auth.HeaderClientInterceptor;
import com.evrovan.speech.core.VoiceType;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.sogocommon.utils.SogoConstants.URL_CONSTANT;
import com.evrovan.speech.vctts.v1.StreamingSynthesisConfig;
import com.evrovan.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding;
import com.evrovan.speech.vctts.v1.StreamingSynthesisRequest;
import com.evrovan.speech.vctts.v1.StreamingSynthesisResponse;
import com.evrovan.speech.vctts.v1.vcttsGrpc;

import io.grpc.Status;
import io.grpc.ManagedChannel;
import io.grpc.okhttp.NegotiationType;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.conscrypt.Conscrypt;

public class MagicVoiceSender {

    public static final String TAG = MagicVoiceSender.class.getSimpleName();
    private MagicVoiceSender.SendMagicVoiceCallback callback;
    private String languageCode;
    private String speaker;
    private String request_id;
    /**
     * Flips to true once the config message has gone out, so sendVoice sends the config at most
     * once.
     */
    private volatile boolean send_config_tag = false;
    private StreamObserver<StreamingSynthesisRequest> requestStreamObserver;
    private float volume = 1.0f;
    private float pitch = 1.0f;
    private boolean speex;
    private VoiceType responseVoiceType;
    /**
     * Set to null by shutdown, onError and onCompleted; sendVoice treats null as a closed stream.
     */
    private ManagedChannel managedChannel;

    //sogou token
    private String token;
    private String appid;
    private String uuid;

    static {
        try {
            // Puts the Conscrypt provider at position 1 so it is preferred for TLS; any failure is
            // only printed and class loading continues.
            Security.insertProviderAt(Conscrypt.newProvider("GmsCore_OpenSSL"), 1);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public MagicVoiceSender(MagicVoiceSender.SendMagicVoiceCallback callback,
                            String languageCode,
                            String speaker,
                            VoiceType responseVoiceType,
                            String request_id,
                            boolean speex,
                            float volume,
                            float pictch,
                            String token,
                            String appid,
                            String uuid) {
        this.callback = callback;
        this.languageCode = languageCode;
        this.speaker = speaker;
        this.speex = speex;
        this.request_id = request_id;
        this.responseVoiceType = responseVoiceType;
        this.token = token;
        this.appid = appid;
        this.uuid = uuid;
        // Volume and pitch are kept only in (0, 1]; out-of-range values leave the 1.0 default,
        // e.g. 1.5 or 0 gives 1.0, while 0.5 stays 0.5.
        if (volume > 0 && volume <= 1.0f) {
            this.volume = volume;
        }

        if (pictch > 0 && pictch <= 1.0f) {
            this.pitch = pictch;
        }

        LogUtil.i(TAG, "MagicVoiceSender#MagicVoiceSender PS: "+toString());

        // The channel and stream open here, so the call exists before any data is sent and every
        // response goes to ResponseObserver.
        managedChannel = createGrpcClient();
        vcttsGrpc.vcttsStub stub = vcttsGrpc.newStub(managedChannel);
        this.requestStreamObserver = stub.streamingSynthesis(new MagicVoiceSender.ResponseObserver());
    }

    public void sendConfig() {
        StreamingSynthesisRequest.Builder builder = StreamingSynthesisRequest.newBuilder();
        StreamingSynthesisConfig.Builder config = StreamingSynthesisConfig.newBuilder();
        // Speex request audio when speex is set, else LINEAR16; the response is MP3 only for
        // VoiceType.MP3, and any other value, including null, gives LINEAR16.
        config.setRequestEncoding(speex ? AudioEncoding.SOGOU_SPEEX :AudioEncoding.LINEAR16);
        config.setResponseEncoding(responseVoiceType == VoiceType.MP3 ? AudioEncoding.MP3 : AudioEncoding.LINEAR16);
        config.setLanguageCode(languageCode);
        config.setVolume(volume);
        config.setPitch(pitch);
        config.setSpeaker(speaker);
        config.setId(request_id);
        builder.setStreamingConfig(config.build());
        StreamingSynthesisRequest streamingSynthesisRequest = builder.build();
        this.requestStreamObserver.onNext(streamingSynthesisRequest);
    }

    public synchronized void sendVoice(byte[] voice) {
        // A null channel means the stream was shut down or ended, so input is dropped silently.
        if (managedChannel == null) return;
        // The config is sent before the first chunk, even when that chunk is null, and the flag
        // flip keeps it from repeating.
        if (!send_config_tag) {
            sendConfig();
            send_config_tag = !send_config_tag;
        }

        if (voice == null || requestStreamObserver == null) return;
        StreamingSynthesisRequest.Builder builder = StreamingSynthesisRequest.newBuilder();
        // copyFrom copies the array, so the caller may reuse its buffer after this returns.
        builder.setAudio(ByteString.copyFrom(voice));
        StreamingSynthesisRequest data = builder.build();
        this.requestStreamObserver.onNext(data);
    }

    public synchronized void complete() {
        // Half-closes only the request side; responses can still arrive, and the observer's
        // onCompleted or onError closes the channel later.
        this.requestStreamObserver.onCompleted();
    }

    public synchronized void shutdown() {
        if (managedChannel != null) {
            // Graceful shutdown; clearing the field turns later sendVoice calls into no-ops.
            managedChannel.shutdown();
            managedChannel = null;
        }
    }

    private ManagedChannel createGrpcClient() {
        Map<String,String> headerMap = new HashMap<>();
        // HeaderClientInterceptor attaches these headers to each call; a null appid or uuid
        // becomes the text "null" through string concatenation.
        headerMap.put("Authorization", "Bearer " + token);
        headerMap.put("appid", "" + appid);
        headerMap.put("uuid", uuid + "");
        // Connects to the service host and port but presents URL_AUTHORITY:AUTHORITY_PORT as the
        // authority, which TLS uses for the host name check.
        ManagedChannel channel = OkHttpChannelBuilder
                .forAddress(URL_CONSTANT.MV_SERVICE_IP, URL_CONSTANT.MV_SERVICE_PORT)
                .overrideAuthority(URL_CONSTANT.URL_AUTHORITY +":"+ URL_CONSTANT.AUTHORITY_PORT)
                .negotiationType(NegotiationType.TLS)
                .intercept(new HeaderClientInterceptor(headerMap))
                .build();

        LogUtil.i("sogou-com", "MagicVoiceSender#builderForAddress service_ip: " + URL_CONSTANT.MV_SERVICE_IP
                + ",service_port: " + URL_CONSTANT.MV_SERVICE_PORT);
        LogUtil.i("sogou-com", "MagicVoiceSender#overrideAuthority: " + URL_CONSTANT.URL_AUTHORITY
                + ":"
                + URL_CONSTANT.AUTHORITY_PORT);
        return channel;
    }

    public interface SendMagicVoiceCallback {
        void onCompleted ();

        /**
         * Receives the audio bytes and the transcript text carried in the same response.
         */
        void onResponse(byte[] response, String seg);

        void onError (int code, String msg);
    }

    private class ResponseObserver implements StreamObserver<StreamingSynthesisResponse> {

        @Override
        public void onNext (StreamingSynthesisResponse streamingSynthesisResponse) {
            String seg = streamingSynthesisResponse.getTranscript();
            ByteString audio = streamingSynthesisResponse.getAudio();
            Log.i(TAG,"MagicVoiceSender#responseObserver onNext audio: "+audio);
            // The response is skipped only when both audio and transcript are missing; otherwise
            // the callback receives both.
            if (audio == null && TextUtils.isEmpty(seg)) {
                //服务器返回的音频对象为null，且文字为空时，不回调
                return;
            }
            if (callback != null) {
                callback.onResponse(audio.toByteArray(), seg);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Status status = Status.fromThrowable(throwable);
            int errorCode = status.getCode().value();
            String errorMsg = status.getDescription();
            LogUtil.e(TAG,"MagicVoiceSender#responseObserver onError errorCode: "+errorCode+" errorMsg: "+errorMsg);
            //连接发生异常, 关闭channel
            synchronized (MagicVoiceSender.this) {
                // Runs under the sender's lock, so it cannot interleave with sendVoice, complete
                // or shutdown.
                if (managedChannel != null) {
                    managedChannel.shutdown();
                    managedChannel = null;
                }
                // Codes are reported as zero or negative: a positive status value is negated, e.g.
                // UNAVAILABLE (14) becomes -14.
                errorCode = errorCode >= 0 ? -errorCode : errorCode;
                // A null or empty description is replaced, so the callback always gets text.
                errorMsg = TextUtils.isEmpty(errorMsg) ? "StreamObserver error " : errorMsg;
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);

                }
            }

        }

        @Override
        public void onCompleted() {
            Log.i(TAG,"MagicVoiceSender#responseObserver onCompleted");
            //关闭连接
            synchronized (MagicVoiceSender.this) {
                if (managedChannel != null) {
                    // Uses shutdownNow, unlike the graceful shutdown in onError and shutdown(), so
                    // any calls still in flight on the channel are cancelled.
                    managedChannel.shutdownNow();
                    managedChannel = null;
                }
                if (callback != null) {
                    // Called with the lock held, so the callback should not wait on another thread
                    // that needs this sender.
                    callback.onCompleted();
                }
            }
        }
    }

    @Override
    public String toString() {
        // The token shows as *** when set and as null otherwise, so the log in the constructor
        // never prints it.
        return "MagicVoiceSender{" +
                "send_config_tag=" + send_config_tag +
                ", callback=" + callback +
                ", languageCode='" + languageCode + '\'' +
                ", speaker='" + speaker + '\'' +
                ", request_id='" + request_id + '\'' +
                ", speex=" + speex +
                ", volume=" + volume +
                ", pitch=" + pitch +
                ", responseVoiceType=" + responseVoiceType +
                ", token='" + (token == null ? null : "***") + '\'' +
                ", appid='" + appid + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
