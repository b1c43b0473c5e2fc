package com.evrovan.speech.vctts.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface StreamingSynthesisConfigOrBuilder extends
    // @@protoc_insertion_point(interface_extends:sogou.speech.vctts.v1.StreamingSynthesisConfig)
    MessageOrBuilder {

  /**
   * <pre>
   *客户端发送的音频格式
   * </pre>
   */
  StreamingSynthesisConfig.AudioEncoding getRequestEncoding();

  /**
   * <pre>
   *客户端发送的音频格式
   * </pre>
   */
  int getRequestEncodingValue();

  /**
   * <pre>
   *服务器返回的音频格式
   * </pre>
   */
  StreamingSynthesisConfig.AudioEncoding getResponseEncoding();

  /**
   * <pre>
   *服务器返回的音频格式
   * </pre>
   */
  int getResponseEncodingValue();

  /**
   * <pre>
   *语言种类
   * </pre>
   */
  String getLanguageCode();
  /**
   * <pre>
   *语言种类
   * </pre>
   */
  ByteString
      getLanguageCodeBytes();

  String getId();

  ByteString
      getIdBytes();

  float getVolume();

  float getPitch();

  /**
   * <pre>
   * 发音人选择
   * </pre>
   */
  String getSpeaker();
  /**
   * <pre>
   * 发音人选择
   * </pre>
   */
  ByteString
      getSpeakerBytes();
}
