/*
 * Read-only view shared by the request message and its builder; each request carries either a
 * streaming config or a chunk of audio bytes, held in one oneof.
 */
package com.evrovan.speech.vctts.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface StreamingSynthesisRequestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:sogou.speech.vctts.v1.StreamingSynthesisRequest)
    MessageOrBuilder {

  boolean hasStreamingConfig();

  StreamingSynthesisConfig getStreamingConfig();

  StreamingSynthesisConfigOrBuilder getStreamingConfigOrBuilder();

  ByteString getAudio();

  /**
   * Tells which oneof branch is set, so callers know which getter holds real data.
   */
  public StreamingSynthesisRequest.StreamingRequestCase getStreamingRequestCase();
}
