/*
 * Builds the runtime protobuf schema for the speech synthesis messages when the class loads, and
 * exposes per-message descriptors and reflection tables. The static block assembles a
 * FileDescriptorProto by hand through the field helper and links it with no dependencies. It then
 * reads the three message descriptors back by position and pairs each with the camel-case names
 * the reflection layer uses to find accessor methods. A schema that fails validation stops the
 * class from loading.
 */
package com.evrovan.speech.vctts.v1;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class VCTTSProto {
  private VCTTSProto() {}
  /**
   * Casts to the lite type and delegates; the schema declares no extensions, so both overloads
   * register nothing.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Descriptor and accessor table for the request message, index 0 in the file; both are set once
   * in the static block.
   */
  static final Descriptors.Descriptor
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_fieldAccessorTable;
  /**
   * Same pair for the config message, index 1.
   */
  static final Descriptors.Descriptor
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_fieldAccessorTable;
  /**
   * Same pair for the response message, index 2.
   */
  static final Descriptors.Descriptor
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_fieldAccessorTable;

  /**
   * Returns the linked file schema, which is non-null once class initialization has completed.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;

  /**
   * Builds one optional field. typeName is given only for enum and message fields, and oneofIndex
   * only for oneof members; null leaves either unset. For example, field("audio", 2, bytes, null,
   * 0) yields bytes field number 2 inside the first oneof declared on its message.
   */
  private static DescriptorProtos.FieldDescriptorProto field(String name, int number,
      DescriptorProtos.FieldDescriptorProto.Type type, String typeName, Integer oneofIndex) {
    DescriptorProtos.FieldDescriptorProto.Builder b = DescriptorProtos.FieldDescriptorProto.newBuilder()
        .setName(name)
        .setNumber(number)
        .setLabel(DescriptorProtos.FieldDescriptorProto.Label.LABEL_OPTIONAL)
        .setType(type);
    if (typeName != null) {
      b.setTypeName(typeName);
    }
    if (oneofIndex != null) {
      b.setOneofIndex(oneofIndex);
    }
    return b.build();
  }

  /**
   * Built from the message classes' shape:
   * message StreamingSynthesisRequest { oneof streaming_request { StreamingSynthesisConfig streaming_config = 1; bytes audio = 2; } }
   * message StreamingSynthesisConfig { enum AudioEncoding { ENCODING_UNSPECIFIED = 0; LINEAR16 = 1; MP3 = 2; SOGOU_SPEEX = 3; }
   *   AudioEncoding request_encoding = 1; AudioEncoding response_encoding = 2; string language_code = 3;
   *   float volume = 4; float pitch = 5; string speaker = 6; string id = 7; }
   * message StreamingSynthesisResponse { oneof streaming_response { bytes audio = 1; string transcript = 2; } }
   */
  static {
    DescriptorProtos.FieldDescriptorProto.Type string = DescriptorProtos.FieldDescriptorProto.Type.TYPE_STRING;
    DescriptorProtos.FieldDescriptorProto.Type bytes = DescriptorProtos.FieldDescriptorProto.Type.TYPE_BYTES;
    DescriptorProtos.FieldDescriptorProto.Type floatType = DescriptorProtos.FieldDescriptorProto.Type.TYPE_FLOAT;
    DescriptorProtos.FieldDescriptorProto.Type enumType = DescriptorProtos.FieldDescriptorProto.Type.TYPE_ENUM;
    // The leading dot makes the name fully qualified, so it resolves absolutely and not relative
    // to the enclosing message; both encoding fields share it.
    String encoding = ".sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding";
    // Message order here fixes the indexes read back below: request 0, config 1, response 2.
    // Reordering them would pair descriptors with the wrong accessor tables. Oneof index 0 refers
    // to the single oneof declared on the request and on the response.
    DescriptorProtos.FileDescriptorProto proto = DescriptorProtos.FileDescriptorProto.newBuilder()
        .setName("sogou/speech/vctts/v1/vctts.proto")
        .setPackage("sogou.speech.vctts.v1")
        .setSyntax("proto3")
        .addMessageType(DescriptorProtos.DescriptorProto.newBuilder()
            .setName("StreamingSynthesisRequest")
            .addField(field("streaming_config", 1, DescriptorProtos.FieldDescriptorProto.Type.TYPE_MESSAGE,
                ".sogou.speech.vctts.v1.StreamingSynthesisConfig", 0))
            .addField(field("audio", 2, bytes, null, 0))
            .addOneofDecl(DescriptorProtos.OneofDescriptorProto.newBuilder().setName("streaming_request")))
        .addMessageType(DescriptorProtos.DescriptorProto.newBuilder()
            .setName("StreamingSynthesisConfig")
            .addField(field("request_encoding", 1, enumType, encoding, null))
            .addField(field("response_encoding", 2, enumType, encoding, null))
            .addField(field("language_code", 3, string, null, null))
            .addField(field("volume", 4, floatType, null, null))
            .addField(field("pitch", 5, floatType, null, null))
            .addField(field("speaker", 6, string, null, null))
            .addField(field("id", 7, string, null, null))
            .addEnumType(DescriptorProtos.EnumDescriptorProto.newBuilder()
                .setName("AudioEncoding")
                .addValue(DescriptorProtos.EnumValueDescriptorProto.newBuilder().setName("ENCODING_UNSPECIFIED").setNumber(0))
                .addValue(DescriptorProtos.EnumValueDescriptorProto.newBuilder().setName("LINEAR16").setNumber(1))
                .addValue(DescriptorProtos.EnumValueDescriptorProto.newBuilder().setName("MP3").setNumber(2))
                .addValue(DescriptorProtos.EnumValueDescriptorProto.newBuilder().setName("SOGOU_SPEEX").setNumber(3))))
        .addMessageType(DescriptorProtos.DescriptorProto.newBuilder()
            .setName("StreamingSynthesisResponse")
            .addField(field("audio", 1, bytes, null, 0))
            .addField(field("transcript", 2, string, null, 0))
            .addOneofDecl(DescriptorProtos.OneofDescriptorProto.newBuilder().setName("streaming_response")))
        .build();
    try {
      // Links and validates the schema against no dependency files; a bad type name or a duplicate
      // field number throws here.
      descriptor = Descriptors.FileDescriptor.buildFrom(proto, new Descriptors.FileDescriptor[0]);
    } catch (Descriptors.DescriptorValidationException e) {
      // Wrapping the exception makes class initialization fail, so later uses get
      // NoClassDefFoundError and never see a half-built schema.
      throw new ExceptionInInitializerError(e);
    }
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names are the camel-case field names in declaration order, followed by the oneof name. The
    // reflection layer adds prefixes such as get, has or set to find accessors, so the names must
    // match the message classes.
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor,
        new String[] { "StreamingConfig", "Audio", "StreamingRequest", });
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Seven names for fields 1 to 7 in declaration order; this message has no oneof, so nothing
    // follows them.
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor,
        new String[] { "RequestEncoding", "ResponseEncoding", "LanguageCode", "Volume", "Pitch", "Speaker", "Id", });
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Two oneof members, then the oneof name, mirroring the request table.
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor,
        new String[] { "Audio", "Transcript", "StreamingResponse", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
