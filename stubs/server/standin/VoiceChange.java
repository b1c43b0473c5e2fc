package standin;

import com.evrovan.speech.auth.v1.CreateTokenResponse;
import com.evrovan.speech.vctts.v1.StreamingSynthesisConfig;
import com.evrovan.speech.vctts.v1.StreamingSynthesisRequest;
import com.evrovan.speech.vctts.v1.StreamingSynthesisResponse;
import com.evrovan.speech.vctts.v1.vcttsGrpc;
import com.google.protobuf.ByteString;
import com.google.protobuf.Timestamp;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import io.grpc.InsecureServerCredentials;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

/**
 * The voice-change (magic voice) service (part of the stand-in for the app's servers); the voice
 * changer itself is not rebuilt. TokenFetchTask posts https://mv.speech.example/v1/token (appkey,
 * exp) and gets a CreateTokenResponse: a token made from the app id, key, device and time, valid
 * for exp seconds. MagicVoiceSender opens the gRPC stream vctts.v1 streamingSynthesis on the same
 * host with that token as bearer (one the service didn't issue is refused): a config, then
 * chunks of Speex (SOGOU_SPEEX, decoded by Heard) or 16-bit PCM. Each chunk is answered with the
 * voice changed: 16 kHz PCM raised a fifth (resampled by 3/2, so it also runs faster); once the
 * app completes the stream, a transcript made from the voice heard, as the recognizer's. The
 * stream reaches it through the proxy's CONNECT and TLS, where the client asks for HTTP/2: each
 * such connection is relayed to a gRPC server (grpc-okhttp, plain HTTP/2) started for it on the
 * loopback address.
 */
class VoiceChange extends Area {

    private static final String TOKENS = "voice change tokens";
    private static final Metadata.Key<String> AUTHORIZATION =
            Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

    VoiceChange(Store store) {
        super(store);
        on("mv.speech.example/v1/token", this::token);
        on("mv.speech.example*", this::http2);
    }

    private Answer token(Call call) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String exp = call.form("exp");
        long end = now + (exp == null ? 3600 : Long.parseLong(exp));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((call.headers.get("appid") + ":" + call.form("appkey")
                + ":" + call.headers.get("uuid") + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder();
        for (byte b : Arrays.copyOf(digest, 16)) {
            token.append(String.format("%02x", b));
        }
        store.list(TOKENS).add(new JSONObject().put("token", token).put("end", end));
        return Answer.bytes("application/octet-stream", CreateTokenResponse.newBuilder().setToken(token.toString())
                .setBeginTime(Timestamp.newBuilder().setSeconds(now)).setEndTime(Timestamp.newBuilder().setSeconds(end))
                .build().toByteArray());
    }

    private boolean issued(String token) {
        synchronized (store.list(TOKENS)) {
            for (JSONObject kept : store.list(TOKENS)) {
                if (kept.optString("token").equals(token) && kept.optLong("end") > System.currentTimeMillis() / 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The gRPC client's connection: its HTTP/2 preface was read as the request "PRI *". */
    private Answer http2(Call call) {
        if (!"PRI".equals(call.method)) {
            return Answer.notFound();
        }
        return Answer.session((in, out) -> {
            Server server = OkHttpServerBuilder.forPort(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                    InsecureServerCredentials.create())
                    .addService(ServerInterceptors.intercept(new Synthesis().bindService(), new TokenCheck())).build().start();
            try (Socket grpc = new Socket(InetAddress.getLoopbackAddress(),
                    ((InetSocketAddress) server.getListenSockets().get(0)).getPort())) {
                grpc.getOutputStream().write("PRI * HTTP/2.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread back = new Thread(() -> relay(grpc, out), "stand-in server gRPC");
                back.setDaemon(true);
                back.start();
                relay(in, grpc.getOutputStream());
            } finally {
                server.shutdownNow();
            }
        });
    }

    private static void relay(Socket from, OutputStream to) {
        try {
            relay(from.getInputStream(), to);
        } catch (IOException e) {
            // the connection closed
        }
    }

    private static void relay(InputStream from, OutputStream to) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = from.read(buffer)) > 0; ) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // the connection closed
        }
    }

    /** A stream goes on only with a bearer token the token endpoint issued and still valid. */
    private class TokenCheck implements ServerInterceptor {
        @Override
        public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
                ServerCallHandler<Q, A> next) {
            String bearer = headers.get(AUTHORIZATION);
            if (bearer == null || !issued(bearer.replaceFirst("^Bearer ", ""))) {
                call.close(Status.UNAUTHENTICATED.withDescription("token not issued"), new Metadata());
                return new ServerCall.Listener<Q>() {
                };
            }
            return next.startCall(call, headers);
        }
    }

    private static class Synthesis extends vcttsGrpc.vcttsImplBase {
        @Override
        public StreamObserver<StreamingSynthesisRequest> streamingSynthesis(
                StreamObserver<StreamingSynthesisResponse> answers) {
            return new StreamObserver<StreamingSynthesisRequest>() {
                private boolean speex;
                private short[] heard = new short[0];
                private int changed;
                private int voiced;

                @Override
                public void onNext(StreamingSynthesisRequest request) {
                    if (request.hasStreamingConfig()) {
                        speex = request.getStreamingConfig().getRequestEncoding()
                                == StreamingSynthesisConfig.AudioEncoding.SOGOU_SPEEX;
                        return;
                    }
                    byte[] audio = request.getAudio().toByteArray();
                    short[] pcm = speex ? Heard.decode(audio) : new short[audio.length / 2];
                    if (!speex) {
                        ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
                    }
                    voiced += Heard.voicedFrames(pcm);
                    int from = heard.length;
                    heard = Arrays.copyOf(heard, from + pcm.length);
                    System.arraycopy(pcm, 0, heard, from, pcm.length);
                    // sample k of the changed voice is sample 3k/2 of what was heard
                    ByteBuffer out = ByteBuffer.allocate(heard.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                    for (; changed * 3L / 2 < heard.length; changed++) {
                        out.putShort(heard[(int) (changed * 3L / 2)]);
                    }
                    answers.onNext(StreamingSynthesisResponse.newBuilder()
                            .setAudio(ByteString.copyFrom(out.array(), 0, out.position())).build());
                }

                @Override
                public void onError(Throwable t) {
                }

                @Override
                public void onCompleted() {
                    answers.onNext(StreamingSynthesisResponse.newBuilder()
                            .setTranscript(voiced == 0 ? "" : Heard.text(voiced)).build());
                    answers.onCompleted();
                }
            };
        }
    }
}
