/*
 * Wraps each new call on a gRPC channel so that, just before the call starts, every entry of the
 * fixed header map is added to its outgoing metadata as an ASCII header.
 */
package com.evrovan.speech.auth;

import java.util.Map;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

/**
 * Adds fixed headers (authorisation token, app id, device id) to every call on a channel.
 */
public class HeaderClientInterceptor implements ClientInterceptor {
    private final Map<String, String> mHeaders;

    public HeaderClientInterceptor(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
            CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // With a null map the call starts with only the headers it already carried.
                if (mHeaders != null) {
                    for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                        // Metadata.put appends rather than replaces, so a key already present ends
                        // up with two values; Key.of rejects names that are not valid header
                        // names.
                        headers.put(Metadata.Key.of(entry.getKey(), Metadata.ASCII_STRING_MARSHALLER),
                                entry.getValue());
                    }
                }
                super.start(responseListener, headers);
            }
        };
    }
}
