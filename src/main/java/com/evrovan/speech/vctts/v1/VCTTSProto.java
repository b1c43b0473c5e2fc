package com.evrovan.speech.vctts.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class VCTTSProto {
  private VCTTSProto() {}
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  static final Descriptors.Descriptor
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      ""
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor,
        new String[] { "StreamingConfig", "Audio", "StreamingRequest", });
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor,
        new String[] { "RequestEncoding", "ResponseEncoding", "LanguageCode", "Volume", "Pitch", "Speaker", "", });
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor,
        new String[] { "Audio", "Transcript", "StreamingResponse", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
