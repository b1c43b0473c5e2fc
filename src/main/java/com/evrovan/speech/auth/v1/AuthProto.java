/*
 * Builds the protobuf file descriptor for auth.proto at class load from a FileDescriptorProto
 * assembled in code, with the Timestamp file as its one dependency. The message descriptor and a
 * reflection accessor table for its three fields are then stored in package-visible statics for
 * the CreateTokenResponse classes. A definition that fails validation becomes an
 * ExceptionInInitializerError, so any later use of this class fails.
 */
package com.evrovan.speech.auth.v1;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.TimestampProto;

/**
 * Descriptor of the authorisation service's messages, built from its proto definition:
 * message CreateTokenResponse { string token = 2; Timestamp begin_time = 3; Timestamp end_time = 4; }
 */
public final class AuthProto {
    private AuthProto() {
    }

    static final Descriptors.Descriptor internal_static_sogou_speech_auth_v1_CreateTokenResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_sogou_speech_auth_v1_CreateTokenResponse_fieldAccessorTable;

    private static final Descriptors.FileDescriptor descriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Every field is a singular optional-labelled field; typeName is set only for message fields
     * and must be fully qualified with a leading dot.
     */
    private static DescriptorProtos.FieldDescriptorProto field(String name, int number,
            DescriptorProtos.FieldDescriptorProto.Type type, String typeName) {
        DescriptorProtos.FieldDescriptorProto.Builder b = DescriptorProtos.FieldDescriptorProto.newBuilder()
                .setName(name)
                .setNumber(number)
                .setLabel(DescriptorProtos.FieldDescriptorProto.Label.LABEL_OPTIONAL)
                .setType(type);
        if (typeName != null) {
            b.setTypeName(typeName);
        }
        return b.build();
    }

    static {
        DescriptorProtos.FileDescriptorProto proto = DescriptorProtos.FileDescriptorProto.newBuilder()
                .setName("sogou/speech/auth/v1/auth.proto")
                .setPackage("sogou.speech.auth.v1")
                .setSyntax("proto3")
                .addDependency("google/protobuf/timestamp.proto")
                .addMessageType(DescriptorProtos.DescriptorProto.newBuilder()
                        .setName("CreateTokenResponse")
                        .addField(field("token", 2, DescriptorProtos.FieldDescriptorProto.Type.TYPE_STRING, null))
                        .addField(field("begin_time", 3, DescriptorProtos.FieldDescriptorProto.Type.TYPE_MESSAGE,
                                ".google.protobuf.Timestamp"))
                        .addField(field("end_time", 4, DescriptorProtos.FieldDescriptorProto.Type.TYPE_MESSAGE,
                                ".google.protobuf.Timestamp")))
                .build();
        try {
            // buildFrom resolves ".google.protobuf.Timestamp" through the dependency array, which
            // must match the addDependency list.
            descriptor = Descriptors.FileDescriptor.buildFrom(proto,
                    new Descriptors.FileDescriptor[]{TimestampProto.getDescriptor()});
        } catch (Descriptors.DescriptorValidationException e) {
            throw new ExceptionInInitializerError(e);
        }
        // Index 0 is CreateTokenResponse, the only message type added above.
        internal_static_sogou_speech_auth_v1_CreateTokenResponse_descriptor = descriptor.getMessageTypes().get(0);
        // These camel-case names are used to find the getters such as getToken and getBeginTime,
        // and they must stay in field order: token, begin_time, end_time.
        internal_static_sogou_speech_auth_v1_CreateTokenResponse_fieldAccessorTable =
                new GeneratedMessageV3.FieldAccessorTable(
                        internal_static_sogou_speech_auth_v1_CreateTokenResponse_descriptor,
                        new String[]{"Token", "BeginTime", "EndTime"});
    }
}
