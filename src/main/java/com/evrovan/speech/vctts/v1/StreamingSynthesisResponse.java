/*
 * Holds one message of a streamed synthesis reply. Each message carries at most one payload: a
 * chunk of raw audio bytes (field 1) or a UTF-8 transcript string (field 2), plus any unknown
 * fields read from the wire. Both the immutable message and its Builder store the payload as a
 * case number and one Object slot. The case is 0 when nothing is set, 1 for audio and 2 for
 * transcript, and the slot's type depends on the case. Setting either payload replaces the other.
 * Bytes reach the message through the static PARSER, which runs the stream constructor, or through
 * Builder.mergeFrom, which merges a parsed message into the builder. The transcript getters swap
 * the slot between its String and ByteString forms and cache the result.
 */
package com.evrovan.speech.vctts.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Immutable once built, apart from the cached size, hash code, initialization flag and the
 * transcript form cached in the slot.
 */
public final class StreamingSynthesisResponse extends GeneratedMessageV3 implements StreamingSynthesisResponseOrBuilder {
    /**
     * These field numbers appear in the wire tags read by the stream constructor. A tag is (number
     * << 3) | 2 for length-delimited data, so field 1 gives tag 10 and field 2 gives tag 18.
     */
    public static final int AUDIO_FIELD_NUMBER = 1;
    public static final int TRANSCRIPT_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0;
    /**
     * Has case 0 and an empty slot. newBuilder starts from it, and toBuilder and mergeFrom compare
     * against this exact instance to skip needless merging.
     */
    private static final StreamingSynthesisResponse DEFAULT_INSTANCE;
    private static final Parser<StreamingSynthesisResponse> PARSER;

    static {
        DEFAULT_INSTANCE = new StreamingSynthesisResponse();
        // parsePartialFrom returns whatever the stream constructor fills in and does not call
        // isInitialized. The parseFrom helpers on the superclass add that check.
        PARSER = new com.google.protobuf.AbstractParser<StreamingSynthesisResponse>() {
            public StreamingSynthesisResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new StreamingSynthesisResponse(input, extensionRegistry);
            }
        };
    }

    /**
     * Discriminator for streamingResponse_: 0 means not set, 1 means the slot holds audio, and 2
     * means it holds the transcript.
     */
    private int streamingResponseCase_;
    /**
     * For case 1 this is a ByteString. For case 2 it is either a String or a ByteString, depending
     * on which transcript getter ran last. With case 0 it stays null.
     */
    private Object streamingResponse_;
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 1 means true and 0 means
     * false.
     */
    private byte memoizedIsInitialized;

    /**
     * Used only by Builder.buildPartial, which fills the case and the slot after this constructor
     * returns.
     */
    private StreamingSynthesisResponse(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.streamingResponseCase_ = 0;
        this.memoizedIsInitialized = (byte) -1;
    }

    private StreamingSynthesisResponse() {
        this.streamingResponseCase_ = 0;
        this.memoizedIsInitialized = (byte) -1;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until end of input and keeps only the last payload seen. For example, an audio
     * field followed by a transcript field leaves case 2 with the transcript.
     */
    private StreamingSynthesisResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // Throws before any input is consumed, even though this message never looks up extensions.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        boolean done = false;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        while (!done) {
            try {
                try {
                    // readTag returns 0 at the end of input, and case 0 uses that to end the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            this.streamingResponseCase_ = 1;
                            this.streamingResponse_ = input.readBytes();
                            break;
                        case 18:
                            // The string is read and UTF-8 checked before the case changes.
                            // Malformed text therefore throws while the previous payload is still
                            // in place.
                            String s = input.readStringRequireUtf8();
                            this.streamingResponseCase_ = 2;
                            this.streamingResponse_ = s;
                            break;
                        default:
                            // Unknown tags are kept in unknownFields so that writeTo emits them
                            // again. A false return, such as on an end-group tag, stops parsing.
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                                break;
                            }
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches this partly filled message to the exception, so Builder.mergeFrom
                    // can still merge what was read before the failure.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Even on failure, the unknown fields gathered so far are built into this message
                // before the exception propagates.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(StreamingSynthesisResponse.class, Builder.class);
    }

    public StreamingResponseCase getStreamingResponseCase() {
        return StreamingResponseCase.forNumber(this.streamingResponseCase_);
    }

    /**
     * Returns ByteString.EMPTY when the transcript is set or nothing is set, so the result is
     * never null.
     */
    public ByteString getAudio() {
        if (this.streamingResponseCase_ == 1) {
            return (ByteString) this.streamingResponse_;
        }
        return ByteString.EMPTY;
    }

    /**
     * With case 2, a ByteString in the slot, for example from setTranscriptBytes or from merging,
     * is decoded once and cached back as a String. In any other case "" is returned and the slot
     * is left alone.
     */
    public String getTranscript() {
        Object ref = "";
        if (this.streamingResponseCase_ == 2) {
            ref = this.streamingResponse_;
        }
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        if (this.streamingResponseCase_ == 2) {
            this.streamingResponse_ = s;
        }
        return s;
    }

    /**
     * Mirror of getTranscript. A cached String is encoded to UTF-8 and stored back, so later calls
     * and writeTo reuse the bytes. When case 2 is not set, the bytes of "" are returned.
     */
    public ByteString getTranscriptBytes() {
        Object ref = "";
        if (this.streamingResponseCase_ == 2) {
            ref = this.streamingResponse_;
        }
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        if (this.streamingResponseCase_ == 2) {
            this.streamingResponse_ = b;
        }
        return b;
    }

    /**
     * No field is required, so the first call stores 1 and every later call returns true from the
     * cache.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    /**
     * Writes at most one payload field, chosen by the case, and then the preserved unknown fields,
     * so unparsed data round-trips.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.streamingResponseCase_ == 1) {
            output.writeBytes(1, (ByteString) this.streamingResponse_);
        }
        if (this.streamingResponseCase_ == 2) {
            GeneratedMessageV3.writeString(output, 2, this.streamingResponse_);
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * memoizedSize is -1 until first computed. For example, 3 audio bytes cost 1 tag byte, 1
     * length byte and 3 data bytes, so the result is 5 when there are no unknown fields.
     */
    public int getSerializedSize() {
        int size = 0;
        int size2 = this.memoizedSize;
        if (size2 != -1) {
            return size2;
        }
        if (this.streamingResponseCase_ == 1) {
            size = 0 + CodedOutputStream.computeBytesSize(1, (ByteString) this.streamingResponse_);
        }
        if (this.streamingResponseCase_ == 2) {
            size += GeneratedMessageV3.computeStringSize(2, this.streamingResponse_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    /**
     * Messages with different cases are unequal. With equal cases only the active payload is
     * compared, and then the unknown fields. Transcripts are compared as decoded Strings, so
     * String and ByteString storage compare the same.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StreamingSynthesisResponse)) {
            // Objects of any other type fall through to the superclass comparison.
            return super.equals(obj);
        }
        StreamingSynthesisResponse other = (StreamingSynthesisResponse) obj;
        if (getStreamingResponseCase().equals(other.getStreamingResponseCase())) {
            switch (this.streamingResponseCase_) {
                case 1:
                    if (!getAudio().equals(other.getAudio())) {
                        return false;
                    }
                    break;
                case 2:
                    if (!getTranscript().equals(other.getTranscript())) {
                        return false;
                    }
                    break;
            }
            return this.unknownFields.equals(other.unknownFields);
        }
        return false;
    }

    /**
     * A memoized value of 0 means not yet computed. The active field's number is mixed in, so
     * audio and transcript payloads with equal hashes still tend to differ.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        int hash;
        hash = getDescriptor().hashCode() + 779;
        switch (this.streamingResponseCase_) {
            case 1:
                hash = (((hash * 37) + 1) * 53) + getAudio().hashCode();
                break;
            case 2:
                hash = (((hash * 37) + 2) * 53) + getTranscript().hashCode();
                break;
        }
        hash = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands the data to PARSER and returns the result with the matching
     * static type.
     */
    public static StreamingSynthesisResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (StreamingSynthesisResponse) PARSER.parseFrom(data);
    }

    public static StreamingSynthesisResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (StreamingSynthesisResponse) PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingSynthesisResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (StreamingSynthesisResponse) PARSER.parseFrom(data);
    }

    public static StreamingSynthesisResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (StreamingSynthesisResponse) PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingSynthesisResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (StreamingSynthesisResponse) PARSER.parseFrom(data);
    }

    public static StreamingSynthesisResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (StreamingSynthesisResponse) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The InputStream and CodedInputStream forms go through parseWithIOException, so I/O failures
     * surface as plain IOException.
     */
    public static StreamingSynthesisResponse parseFrom(InputStream input) throws IOException {
        return (StreamingSynthesisResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static StreamingSynthesisResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (StreamingSynthesisResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, then parses exactly that many bytes, so several messages
     * can share one stream.
     */
    public static StreamingSynthesisResponse parseDelimitedFrom(InputStream input) throws IOException {
        return (StreamingSynthesisResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static StreamingSynthesisResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (StreamingSynthesisResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static StreamingSynthesisResponse parseFrom(CodedInputStream input) throws IOException {
        return (StreamingSynthesisResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static StreamingSynthesisResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (StreamingSynthesisResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Converting the default instance yields a fresh empty Builder without any merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(StreamingSynthesisResponse prototype) {
        // Copies the prototype's payload and unknown fields into a new builder through mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        // Only the default instance skips mergeFrom, since merging it would copy nothing.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Gives the builder a parent, which receives change notifications through onChanged when this
     * builder is nested inside another.
     */
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    public static StreamingSynthesisResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<StreamingSynthesisResponse> parser() {
        return PARSER;
    }

    public Parser<StreamingSynthesisResponse> getParserForType() {
        return PARSER;
    }

    public StreamingSynthesisResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Maps the stored case number to a name, with 0 as STREAMINGRESPONSE_NOT_SET.
     */
    public enum StreamingResponseCase implements Internal.EnumLite {
        AUDIO(1),
        TRANSCRIPT(2),
        STREAMINGRESPONSE_NOT_SET(0);
        private final int value;

        private StreamingResponseCase(int value) {
            this.value = value;
        }

        @Deprecated
        public static StreamingResponseCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for any number other than 0, 1 or 2, so callers switching on the result
         * must allow for null.
         */
        public static StreamingResponseCase forNumber(int value) {
            switch (value) {
                case 0:
                    return STREAMINGRESPONSE_NOT_SET;
                case 1:
                    return AUDIO;
                case 2:
                    return TRANSCRIPT;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    /**
     * Mutable counterpart of the message, using the same case and slot layout. Its setters, clear
     * methods and mergeFrom all call onChanged.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements StreamingSynthesisResponseOrBuilder {
        private int streamingResponseCase_ = 0;
        /**
         * Holds a ByteString for audio or a String or ByteString for the transcript. It is null
         * after clear or any payload clear.
         */
        private Object streamingResponse_;

        public static final Descriptors.Descriptor getDescriptor() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(StreamingSynthesisResponse.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (StreamingSynthesisResponse.alwaysUseFieldBuilders) {
            }
        }

        /**
         * super.clear drops unknown fields. The payload is reset here, so the builder then matches
         * a new empty builder.
         */
        public Builder clear() {
            super.clear();
            this.streamingResponseCase_ = 0;
            this.streamingResponse_ = null;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisResponse_descriptor;
        }

        public StreamingSynthesisResponse getDefaultInstanceForType() {
            return StreamingSynthesisResponse.getDefaultInstance();
        }

        /**
         * Never throws in practice because isInitialized is always true. The check follows the
         * usual builder contract.
         */
        public StreamingSynthesisResponse build() {
            StreamingSynthesisResponse result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        /**
         * The new message shares the builder's slot object. This object is either a ByteString or
         * a String, and both are immutable. The case is copied after the slot, giving the message
         * the same case as the builder.
         */
        public StreamingSynthesisResponse buildPartial() {
            StreamingSynthesisResponse result = new StreamingSynthesisResponse(this);
            if (this.streamingResponseCase_ == 1) {
                result.streamingResponse_ = this.streamingResponse_;
            }
            if (this.streamingResponseCase_ == 2) {
                result.streamingResponse_ = this.streamingResponse_;
            }
            result.streamingResponseCase_ = this.streamingResponseCase_;
            // Notifies the base class that a message was produced from this builder's current
            // state.
            onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * A message of this exact type takes the typed path below. Any other Message is merged
         * reflectively through its descriptor by the superclass.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof StreamingSynthesisResponse) {
                return mergeFrom((StreamingSynthesisResponse) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeFrom(StreamingSynthesisResponse other) {
            // Merging the default instance changes nothing. Otherwise a set payload in other
            // replaces whatever this builder holds, while an unset payload leaves the builder's
            // own payload in place.
            if (other != StreamingSynthesisResponse.getDefaultInstance()) {
                switch (other.getStreamingResponseCase()) {
                    case AUDIO:
                        setAudio(other.getAudio());
                        break;
                    case TRANSCRIPT:
                        // The transcript slot is copied as stored, whether String or ByteString,
                        // so no UTF-8 conversion happens during the merge.
                        this.streamingResponseCase_ = 2;
                        this.streamingResponse_ = other.streamingResponse_;
                        onChanged();
                        break;
                }
                // Unknown fields are combined with the builder's own rather than replacing them.
                mergeUnknownFields(other.unknownFields);
                onChanged();
            }
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            StreamingSynthesisResponse parsedMessage = null;
            try {
                // A successful parse is merged by the finally block below, the same way a partial
                // result is.
                parsedMessage = (StreamingSynthesisResponse) StreamingSynthesisResponse.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (StreamingSynthesisResponse) e.getUnfinishedMessage();
                // The partial message from the exception is recorded first, so the finally block
                // still merges it before the unwrapped IOException propagates.
                throw e.unwrapIOException();
            } finally {
                // Merge whatever was parsed, including a partial message on failure.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        public StreamingResponseCase getStreamingResponseCase() {
            return StreamingResponseCase.forNumber(this.streamingResponseCase_);
        }

        /**
         * Resets the payload whatever the case, unlike clearAudio and clearTranscript, which act
         * only on their own case.
         */
        public Builder clearStreamingResponse() {
            this.streamingResponseCase_ = 0;
            this.streamingResponse_ = null;
            onChanged();
            return this;
        }

        public ByteString getAudio() {
            if (this.streamingResponseCase_ == 1) {
                return (ByteString) this.streamingResponse_;
            }
            return ByteString.EMPTY;
        }

        /**
         * Null is rejected with NullPointerException. Setting audio switches the case to 1 and
         * discards any transcript.
         */
        public Builder setAudio(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.streamingResponseCase_ = 1;
            this.streamingResponse_ = value;
            onChanged();
            return this;
        }

        /**
         * Does nothing when the transcript is the active payload, so it cannot clear a transcript
         * by mistake.
         */
        public Builder clearAudio() {
            if (this.streamingResponseCase_ == 1) {
                this.streamingResponseCase_ = 0;
                this.streamingResponse_ = null;
                onChanged();
            }
            return this;
        }

        /**
         * Behaves like the message's getTranscript, caching the decoded String in the builder's
         * slot when case 2 holds bytes.
         */
        public String getTranscript() {
            Object ref = "";
            if (this.streamingResponseCase_ == 2) {
                ref = this.streamingResponse_;
            }
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            if (this.streamingResponseCase_ == 2) {
                this.streamingResponse_ = s;
            }
            return s;
        }

        /**
         * Behaves like the message's getTranscriptBytes, caching the encoded ByteString when case
         * 2 holds a String.
         */
        public ByteString getTranscriptBytes() {
            Object ref = "";
            if (this.streamingResponseCase_ == 2) {
                ref = this.streamingResponse_;
            }
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            if (this.streamingResponseCase_ == 2) {
                this.streamingResponse_ = b;
            }
            return b;
        }

        /**
         * Null throws NullPointerException. The String is stored as given, and UTF-8 encoding
         * waits until bytes are requested or written.
         */
        public Builder setTranscript(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.streamingResponseCase_ = 2;
            this.streamingResponse_ = value;
            onChanged();
            return this;
        }

        /**
         * Acts only when case 2 is active and leaves an audio payload alone.
         */
        public Builder clearTranscript() {
            if (this.streamingResponseCase_ == 2) {
                this.streamingResponseCase_ = 0;
                this.streamingResponse_ = null;
                onChanged();
            }
            return this;
        }

        public Builder setTranscriptBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws if the bytes are not valid UTF-8, before the case or slot changes. Field 2
            // must always decode, as the parser also enforces.
            StreamingSynthesisResponse.checkByteStringIsUtf8(value);
            this.streamingResponseCase_ = 2;
            this.streamingResponse_ = value;
            onChanged();
            return this;
        }

        /**
         * Replaces the whole unknown-field set, unlike mergeUnknownFields, which combines sets
         * field by field.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }
    }
}
