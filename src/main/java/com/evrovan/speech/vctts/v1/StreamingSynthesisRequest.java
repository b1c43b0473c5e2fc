/*
 * Protocol buffer message for one item of a streaming synthesis request, built around a oneof:
 * case 1 holds a StreamingSynthesisConfig, case 2 raw audio bytes. streamingRequestCase_ says
 * which is set and streamingRequest_ holds the value, so setting or parsing one replaces the
 * other. The parsing constructor fills both from wire tags and keeps unrecognised fields; writeTo
 * and getSerializedSize write them back out. The Builder gathers the same pair and buildPartial
 * hands it to a new message. DEFAULT_INSTANCE has no case set, so its getters return the default
 * config and empty bytes.
 */
package com.evrovan.speech.vctts.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * One message of the synthesis request stream: either the session's config (field 1, sent first)
 * or a chunk of audio (field 2). Setting one replaces the other.
 */
public final class StreamingSynthesisRequest extends GeneratedMessageV3 implements StreamingSynthesisRequestOrBuilder {
    /**
     * With wire type 2 these give the tags 10 and 18 that the parser matches.
     */
    public static final int STREAMING_CONFIG_FIELD_NUMBER = 1;
    public static final int AUDIO_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0;
    /**
     * Empty message with case 0; Builder.mergeFrom treats merging it as a no-op.
     */
    private static final StreamingSynthesisRequest DEFAULT_INSTANCE = new StreamingSynthesisRequest();
    private static final Parser<StreamingSynthesisRequest> PARSER =
            new com.google.protobuf.AbstractParser<StreamingSynthesisRequest>() {
                public StreamingSynthesisRequest parsePartialFrom(CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return new StreamingSynthesisRequest(input, extensionRegistry);
                }
            };

    /**
     * 0 none, 1 config, 2 audio; the getters cast streamingRequest_ by this value, so both fields
     * must change together.
     */
    private int streamingRequestCase_ = 0;
    private Object streamingRequest_;

    private StreamingSynthesisRequest(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private StreamingSynthesisRequest() {
    }

    private StreamingSynthesisRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Reading stops at tag 0, the end of input, or when parseUnknownField returns
                // false.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-prefixed config
                    // message. If both fields appear, the later one wins.
                    case 10:
                        streamingRequest_ = input.readMessage(StreamingSynthesisConfig.parser(), extensionRegistry);
                        streamingRequestCase_ = 1;
                        break;
                    // Tag 18 is field 2, length-prefixed (2 << 3 | 2), read as bytes.
                    case 18:
                        streamingRequest_ = input.readBytes();
                        streamingRequestCase_ = 2;
                        break;
                    default:
                        // Other tags go into unknownFields so writeTo can send them on unchanged.
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly read message travels on the exception; Builder.mergeFrom takes it back
            // with getUnfinishedMessage.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other read failures are reported as InvalidProtocolBufferException as well, so
            // callers see one exception type.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on failure too, so the unfinished message on the exception still has its
            // unknown fields.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(StreamingSynthesisRequest.class, Builder.class);
    }

    public StreamingRequestCase getStreamingRequestCase() {
        // forNumber gives null for values other than 0, 1 and 2; this class only stores those
        // three.
        return StreamingRequestCase.forNumber(streamingRequestCase_);
    }

    public boolean hasStreamingConfig() {
        return streamingRequestCase_ == 1;
    }

    public StreamingSynthesisConfig getStreamingConfig() {
        if (streamingRequestCase_ == 1) {
            return (StreamingSynthesisConfig) streamingRequest_;
        }
        // With no config set, the shared default config comes back instead of null.
        return StreamingSynthesisConfig.getDefaultInstance();
    }

    public StreamingSynthesisConfigOrBuilder getStreamingConfigOrBuilder() {
        return getStreamingConfig();
    }

    public ByteString getAudio() {
        if (streamingRequestCase_ == 2) {
            return (ByteString) streamingRequest_;
        }
        return ByteString.EMPTY;
    }

    /**
     * No required fields, so every message counts as initialized.
     */
    public final boolean isInitialized() {
        return true;
    }

    /**
     * At most one of the two writes runs, since the case holds a single value; unknown fields
     * follow.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (streamingRequestCase_ == 1) {
            output.writeMessage(1, (StreamingSynthesisConfig) streamingRequest_);
        }
        if (streamingRequestCase_ == 2) {
            output.writeBytes(2, (ByteString) streamingRequest_);
        }
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // memoizedSize of -1 means not yet computed; the message has no setters, so the first
        // result is cached. Example: 100 audio bytes take 1 tag byte, 1 length byte and the 100
        // data bytes, 102 in all.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (streamingRequestCase_ == 1) {
            size += CodedOutputStream.computeMessageSize(1, (StreamingSynthesisConfig) streamingRequest_);
        }
        if (streamingRequestCase_ == 2) {
            size += CodedOutputStream.computeBytesSize(2, (ByteString) streamingRequest_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        // A builder pre-filled with this message's case and value.
        return new Builder().mergeFrom(this);
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    public static StreamingSynthesisRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<StreamingSynthesisRequest> parser() {
        return PARSER;
    }

    public Parser<StreamingSynthesisRequest> getParserForType() {
        return PARSER;
    }

    public StreamingSynthesisRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public enum StreamingRequestCase implements Internal.EnumLite {
        STREAMING_CONFIG(1),
        AUDIO(2),
        STREAMINGREQUEST_NOT_SET(0);
        private final int value;

        StreamingRequestCase(int value) {
            this.value = value;
        }

        public static StreamingRequestCase forNumber(int value) {
            switch (value) {
                case 0:
                    return STREAMINGREQUEST_NOT_SET;
                case 1:
                    return STREAMING_CONFIG;
                case 2:
                    return AUDIO;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return value;
        }
    }

    /**
     * Mutable counterpart holding its own case and value pair; each setter replaces whichever was
     * set before.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements StreamingSynthesisRequestOrBuilder {
        private int streamingRequestCase_ = 0;
        private Object streamingRequest_;

        private Builder() {
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(StreamingSynthesisRequest.class, Builder.class);
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisRequest_descriptor;
        }

        public StreamingSynthesisRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean isInitialized() {
            return true;
        }

        public StreamingSynthesisRequest build() {
            // No initialization check is needed, as isInitialized always holds.
            return buildPartial();
        }

        public StreamingSynthesisRequest buildPartial() {
            StreamingSynthesisRequest result = new StreamingSynthesisRequest(this);
            result.streamingRequestCase_ = streamingRequestCase_;
            // The value is passed by reference; the setters replace that reference rather than
            // changing the object, so later builder changes leave the result as it is.
            result.streamingRequest_ = streamingRequest_;
            onBuilt();
            return result;
        }

        public Builder mergeFrom(StreamingSynthesisRequest other) {
            if (other == DEFAULT_INSTANCE) {
                return this;
            }
            // A set case in other replaces this builder's value outright, config included, rather
            // than merging field by field; an unset case leaves it alone. Unknown fields are
            // merged.
            if (other.streamingRequestCase_ != 0) {
                streamingRequestCase_ = other.streamingRequestCase_;
                streamingRequest_ = other.streamingRequest_;
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            StreamingSynthesisRequest parsed = null;
            try {
                parsed = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsed = (StreamingSynthesisRequest) e.getUnfinishedMessage();
                // On a parse error the part read so far is still merged, in finally, before the
                // underlying IOException, or the parse error itself, is thrown.
                throw e.unwrapIOException();
            } finally {
                if (parsed != null) {
                    mergeFrom(parsed);
                }
            }
            return this;
        }

        public StreamingRequestCase getStreamingRequestCase() {
            return StreamingRequestCase.forNumber(streamingRequestCase_);
        }

        public boolean hasStreamingConfig() {
            return streamingRequestCase_ == 1;
        }

        public StreamingSynthesisConfig getStreamingConfig() {
            if (streamingRequestCase_ == 1) {
                return (StreamingSynthesisConfig) streamingRequest_;
            }
            return StreamingSynthesisConfig.getDefaultInstance();
        }

        public StreamingSynthesisConfigOrBuilder getStreamingConfigOrBuilder() {
            return getStreamingConfig();
        }

        public Builder setStreamingConfig(StreamingSynthesisConfig value) {
            // Null is refused, so the getters' casts never see null for a set case.
            if (value == null) {
                throw new NullPointerException();
            }
            streamingRequestCase_ = 1;
            streamingRequest_ = value;
            onChanged();
            return this;
        }

        public ByteString getAudio() {
            if (streamingRequestCase_ == 2) {
                return (ByteString) streamingRequest_;
            }
            return ByteString.EMPTY;
        }

        /**
         * Like setStreamingConfig, this drops any config set before.
         */
        public Builder setAudio(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            streamingRequestCase_ = 2;
            streamingRequest_ = value;
            onChanged();
            return this;
        }
    }
}
