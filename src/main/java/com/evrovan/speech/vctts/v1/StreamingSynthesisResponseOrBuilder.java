/*
 * Read-only view shared by the response message and its builder; each response carries either
 * synthesized audio bytes or transcript text, held in one oneof.
 */
package com.evrovan.speech.vctts.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface StreamingSynthesisResponseOrBuilder extends
    // @@protoc_insertion_point(interface_extends:sogou.speech.vctts.v1.StreamingSynthesisResponse)
    MessageOrBuilder {

  /**
   * <pre>
   *合成的音频流
   * </pre>
   */
  ByteString getAudio();

  /**
   * <pre>
   *合成的音频对应的文本
   * </pre>
   */
  String getTranscript();
  /**
   * <pre>
   *合成的音频对应的文本
   * </pre>
   */
  ByteString
      getTranscriptBytes();

  /**
   * Check this before reading getAudio or getTranscript, since only the set branch holds data.
   */
  public StreamingSynthesisResponse.StreamingResponseCase getStreamingResponseCase();
}
