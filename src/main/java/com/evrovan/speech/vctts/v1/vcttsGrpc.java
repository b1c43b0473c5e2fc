/*
 * Wires the bidirectional StreamingSynthesis call into gRPC for both client and server.
 * getStreamingSynthesisMethod lazily builds one shared method descriptor with protobuf
 * marshallers, and getServiceDescriptor wraps it. Clients open calls on that descriptor through
 * vcttsStub. Servers subclass vcttsImplBase and call bindService, which routes incoming calls
 * through MethodHandlers by numeric id back into the subclass. The descriptor suppliers hand the
 * schema from VCTTSProto to gRPC reflection when it is asked for.
 */
package com.evrovan.speech.vctts.v1;

import com.google.protobuf.Descriptors;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

public final class vcttsGrpc {

  private vcttsGrpc() {}

  /**
   * Used both as the service descriptor's name and as the prefix of the full method name, so the
   * two always agree.
   */
  public static final String SERVICE_NAME = "";

  // Static method descriptors that strictly reflect the proto.
  private static volatile MethodDescriptor<StreamingSynthesisRequest,
      StreamingSynthesisResponse> getStreamingSynthesisMethod;

  /**
   * Double-checked locking: the volatile field is read once into a local, and the descriptor is
   * built under the class lock only if it is still null, so every caller gets the same instance.
   */
  public static MethodDescriptor<StreamingSynthesisRequest,
      StreamingSynthesisResponse> getStreamingSynthesisMethod() {
    MethodDescriptor<StreamingSynthesisRequest, StreamingSynthesisResponse> getStreamingSynthesisMethod;
    if ((getStreamingSynthesisMethod = vcttsGrpc.getStreamingSynthesisMethod) == null) {
      synchronized (vcttsGrpc.class) {
        if ((getStreamingSynthesisMethod = vcttsGrpc.getStreamingSynthesisMethod) == null) {
          // In bidi streaming each side sends any number of messages. The marshallers parse with
          // the default instances' parsers, and the full name joins SERVICE_NAME and the method
          // name with a slash.
          vcttsGrpc.getStreamingSynthesisMethod = getStreamingSynthesisMethod =
              MethodDescriptor.<StreamingSynthesisRequest, StreamingSynthesisResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "StreamingSynthesis"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoUtils.marshaller(StreamingSynthesisRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils.marshaller(StreamingSynthesisResponse.getDefaultInstance()))
              .setSchemaDescriptor(new vcttsMethodDescriptorSupplier("StreamingSynthesis"))
              .build();
        }
      }
    }
    return getStreamingSynthesisMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static vcttsStub newStub(Channel channel) {
    // Each stub wraps the given channel; AbstractStub copy methods derive variants with other call
    // options through build.
    return new vcttsStub(channel);
  }

  /**
   * Creates a new blocking-style stub for the service
   */
  public static vcttsBlockingStub newBlockingStub(
      Channel channel) {
    return new vcttsBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub for the service
   */
  public static vcttsFutureStub newFutureStub(
      Channel channel) {
    return new vcttsFutureStub(channel);
  }

  private static volatile ServiceDescriptor serviceDescriptor;

  /**
   * Same lazy pattern as the method getter. The builder checks that each added method belongs to
   * SERVICE_NAME, so both are built from that one constant.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (vcttsGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new vcttsFileDescriptorSupplier())
              .addMethod(getStreamingSynthesisMethod())
              .build();
        }
      }
    }
    return result;
  }

  public static abstract class vcttsImplBase {

    public StreamObserver<StreamingSynthesisRequest> streamingSynthesis(
        StreamObserver<StreamingSynthesisResponse> responseObserver) {
      // This default applies when a subclass does not override it: it answers the call with
      // UNIMPLEMENTED status and ignores any requests sent.
      return ServerCalls.asyncUnimplementedStreamingCall(getStreamingSynthesisMethod(), responseObserver);
    }

    /**
     * Being final, subclasses cannot override it. It pairs the shared method descriptor with a
     * bidi handler whose METHODID_STREAMING_SYNTHESIS selects streamingSynthesis on this instance.
     */
    public final ServerServiceDefinition bindService() {
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getStreamingSynthesisMethod(),
            ServerCalls.asyncBidiStreamingCall(
              new MethodHandlers<
                StreamingSynthesisRequest,
                StreamingSynthesisResponse>(
                  this, METHODID_STREAMING_SYNTHESIS)))
          .build();
    }
  }

  public static final class vcttsStub extends AbstractStub<vcttsStub> {
    private vcttsStub(Channel channel) {
      super(channel);
    }

    private vcttsStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub when options change, so each copy keeps the same channel with the new
     * options.
     */
    @Override
    protected vcttsStub build(
        Channel channel, CallOptions callOptions) {
      return new vcttsStub(channel, callOptions);
    }

    public StreamObserver<StreamingSynthesisRequest> streamingSynthesis(
        StreamObserver<StreamingSynthesisResponse> responseObserver) {
      // Starts a new call on each invocation with this stub's options. The returned observer sends
      // requests, and responses and completion arrive on responseObserver.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getStreamingSynthesisMethod(), getCallOptions()), responseObserver);
    }
  }

  public static final class vcttsBlockingStub extends AbstractStub<vcttsBlockingStub> {
    private vcttsBlockingStub(Channel channel) {
      super(channel);
    }

    private vcttsBlockingStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected vcttsBlockingStub build(
        Channel channel, CallOptions callOptions) {
      return new vcttsBlockingStub(channel, callOptions);
    }
  }

  public static final class vcttsFutureStub extends AbstractStub<vcttsFutureStub> {
    private vcttsFutureStub(Channel channel) {
      super(channel);
    }

    private vcttsFutureStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected vcttsFutureStub build(
        Channel channel, CallOptions callOptions) {
      return new vcttsFutureStub(channel, callOptions);
    }
  }

  /**
   * The numeric id MethodHandlers switches on; bindService passes it for the one method.
   */
  private static final int METHODID_STREAMING_SYNTHESIS = 0;

  /**
   * One handler type implements all four gRPC call shapes so that the id can choose the method;
   * only the bidi invoke has a case here.
   */
  private static final class MethodHandlers<Req, Resp> implements
      ServerCalls.UnaryMethod<Req, Resp>,
      ServerCalls.ServerStreamingMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp>,
      ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final vcttsImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(vcttsImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      // The only method is bidi, and bindService registers this handler only as bidi, so this
      // branch is not reached through it.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(
        StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_STREAMING_SYNTHESIS:
          // The unchecked casts hold because the handler is built with this method's request and
          // response types.
          return (StreamObserver<Req>) serviceImpl.streamingSynthesis(
              (StreamObserver<StreamingSynthesisResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Resolves the schema from VCTTSProto on each call, so gRPC reflection reads it only when it
   * asks.
   */
  private static abstract class vcttsBaseDescriptorSupplier {
    vcttsBaseDescriptorSupplier() {}

    public Descriptors.FileDescriptor getFileDescriptor() {
      return VCTTSProto.getDescriptor();
    }

    public Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("");
    }
  }

  private static final class vcttsFileDescriptorSupplier
      extends vcttsBaseDescriptorSupplier {
    vcttsFileDescriptorSupplier() {}
  }

  private static final class vcttsMethodDescriptorSupplier
      extends vcttsBaseDescriptorSupplier {
    private final String methodName;

    vcttsMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Looks the method up by the name given at construction, inside the service returned by
     * getServiceDescriptor.
     */
    public Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }
}
