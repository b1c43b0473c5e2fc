/*
 * Holds an immutable message with a token string (field 2), two optional Timestamp values (fields
 * 3 and 4), and any unrecognised fields, which are kept as they were read. Bytes come in through
 * the static parseFrom overloads, which all delegate to PARSER; PARSER runs the stream constructor
 * tag by tag. The instance is written back out through writeTo and getSerializedSize, which skip
 * fields still at their defaults. Apart from parsing, populated instances come from the nested
 * Builder: newBuilder or toBuilder seed it, its setters and merge methods change it, and
 * buildPartial copies its fields into a fresh message. The token is held as either a String or a
 * ByteString and converted lazily, while the serialized size and the hash are computed once and
 * then cached.
 */
package com.evrovan.speech.auth.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Timestamp;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.CodedInputStream;

/**
 * &lt;pre&gt;
 * 返回token
 * &lt;/pre&gt;
 *
 * Protobuf type {@code com.evrovan.speech.auth.v1.CreateTokenResponse}
 */
public  final class CreateTokenResponse extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:com.evrovan.speech.auth.v1.CreateTokenResponse)
        CreateTokenResponseOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use CreateTokenResponse.newBuilder() to construct.
    private CreateTokenResponse(GeneratedMessageV3.Builder<?> builder) {
        // The base constructor takes over the builder's unknown fields; buildPartial assigns the
        // declared fields directly afterwards.
        super(builder);
    }
    /**
     * Used for DEFAULT_INSTANCE and as the first step of parsing; the token starts as the empty
     * string so getToken never sees null, while the timestamps stay null, which means absent.
     */
    private CreateTokenResponse() {
        token_ = "";
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    private CreateTokenResponse(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Defaults are set before any tag is read, so fields missing from the input keep their
        // empty or absent values.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Unrecognised fields collect here and are frozen into the message in the finally block.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input; otherwise the tag is fieldNumber << 3 |
                // wireType, so 18 is field 2, 26 is field 3 and 34 is field 4, each with wire type
                // 2 (length-delimited).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Any other tag is stored by parseUnknownField; a false result means an
                        // end-group tag was hit, which ends this message.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 18: {
                        // readStringRequireUtf8 throws on invalid UTF-8, so after parsing token_
                        // always holds a decoded String.
                        java.lang.String s = input.readStringRequireUtf8();

                        token_ = s;
                        break;
                    }
                    case 26: {
                        // If field 3 occurs more than once, later occurrences merge onto the
                        // earlier value instead of replacing it; for example, seconds=5 followed
                        // by nanos=7 yields seconds=5, nanos=7.
                        Timestamp.Builder subBuilder = null;
                        if (beginTime_ != null) {
                            subBuilder = beginTime_.toBuilder();
                        }
                        beginTime_ = input.readMessage(Timestamp.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(beginTime_);
                            beginTime_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 34: {
                        // Same repeated-occurrence merge as field 3, applied to field 4.
                        Timestamp.Builder subBuilder = null;
                        if (endTime_ != null) {
                            subBuilder = endTime_.toBuilder();
                        }
                        endTime_ = input.readMessage(Timestamp.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(endTime_);
                            endTime_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached so callers can see what was read before the
            // failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Plain I/O failures are wrapped so this constructor only ever throws
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so the unfinished message attached above also
            // carries the unknown fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        // Descriptor shared with reflection-based code and mixed into hashCode.
        return AuthProto.internal_static_sogou_speech_auth_v1_CreateTokenResponse_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective accessors to this class and its Builder on first use.
        return AuthProto.internal_static_sogou_speech_auth_v1_CreateTokenResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        CreateTokenResponse.class, Builder.class);
    }

    public static final int TOKEN_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString; each getter swaps in the form it produced, and
     * volatile makes that swapped reference visible to other threads.
     */
    private volatile java.lang.Object token_;
    /**
     * &lt;code&gt;string token = 2;&lt;/code&gt;
     */
    @Override
    public java.lang.String getToken() {
        // Read once into a local, so the instanceof check and the cast see the same object even if
        // another thread swaps the field meanwhile.
        java.lang.Object ref = token_;
        if (ref instanceof java.lang.String) {
            return (java.lang.String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            java.lang.String s = bs.toStringUtf8();
            // Caching the decoded String means later calls take the fast branch.
            token_ = s;
            return s;
        }
    }
    /**
     * &lt;code&gt;string token = 2;&lt;/code&gt;
     */
    @Override
    public ByteString
    getTokenBytes() {
        java.lang.Object ref = token_;
        if (ref instanceof java.lang.String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (java.lang.String) ref);
            // Caching the encoded bytes spares writeTo and getSerializedSize from re-encoding the
            // text on every call.
            token_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int BEGIN_TIME_FIELD_NUMBER = 3;
    private Timestamp beginTime_;
    /**
     * &lt;pre&gt;
     * Token开始时间
     * &lt;/pre&gt;
     *
     * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
     */
    @Override
    public boolean hasBeginTime() {
        // Presence is tracked only by nullness; the default instance and messages parsed without
        // field 3 report false.
        return beginTime_ != null;
    }
    /**
     * &lt;pre&gt;
     * Token开始时间
     * &lt;/pre&gt;
     *
     * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
     */
    @Override
    public Timestamp getBeginTime() {
        // Never returns null: an absent field reads as the default Timestamp (seconds 0, nanos 0),
        // so use hasBeginTime to tell unset from zero.
        return beginTime_ == null ? Timestamp.getDefaultInstance() : beginTime_;
    }
    /**
     * &lt;pre&gt;
     * Token开始时间
     * &lt;/pre&gt;
     *
     * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
     */
    @Override
    public TimestampOrBuilder getBeginTimeOrBuilder() {
        // An immutable message serves as its own read-only view.
        return getBeginTime();
    }

    public static final int END_TIME_FIELD_NUMBER = 4;
    private Timestamp endTime_;
    /**
     * &lt;pre&gt;
     * Token过期时间
     * &lt;/pre&gt;
     *
     * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
     */
    @Override
    public boolean hasEndTime() {
        // Same nullness-based presence as begin time, for field 4.
        return endTime_ != null;
    }
    /**
     * &lt;pre&gt;
     * Token过期时间
     * &lt;/pre&gt;
     *
     * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
     */
    @Override
    public Timestamp getEndTime() {
        // Absent reads as the default Timestamp; only hasEndTime distinguishes it.
        return endTime_ == null ? Timestamp.getDefaultInstance() : endTime_;
    }
    /**
     * &lt;pre&gt;
     * Token过期时间
     * &lt;/pre&gt;
     *
     * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
     */
    @Override
    public TimestampOrBuilder getEndTimeOrBuilder() {
        return getEndTime();
    }

    /**
     * Cache of the check: -1 not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message declares no required fields, so the first check records and returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // An empty token is not written, as proto3 omits default scalars; fields go out in the
        // order 2, 3, 4, then unknown fields.
        if (!getTokenBytes().isEmpty()) {
            // token_ is passed raw; writeString accepts either form, and the getTokenBytes call
            // above has just cached the ByteString.
            GeneratedMessageV3.writeString(output, 2, token_);
        }
        // A present but default Timestamp is still written, as a zero-length nested message, which
        // preserves presence on the other side.
        if (beginTime_ != null) {
            output.writeMessage(3, getBeginTime());
        }
        if (endTime_ != null) {
            output.writeMessage(4, getEndTime());
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the message cannot change, so the first result is reused.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getTokenBytes().isEmpty()) {
            // Counts tag, length prefix and UTF-8 bytes; for token "abc" that is 1 + 1 + 3 = 5
            // bytes.
            size += GeneratedMessageV3.computeStringSize(2, token_);
        }
        if (beginTime_ != null) {
            // For a Timestamp with seconds=1 and nanos=0 the nested body is 2 bytes (tag plus
            // value), so 1 tag + 1 length + 2 = 4 bytes are added.
            size += CodedOutputStream
                    .computeMessageSize(3, getBeginTime());
        }
        if (endTime_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(4, getEndTime());
        }
        // Unknown fields count toward the size because writeTo emits them too.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CreateTokenResponse)) {
            // Objects of any other type are handed to the base class comparison.
            return super.equals(obj);
        }
        CreateTokenResponse other = (CreateTokenResponse) obj;

        boolean result = true;
        // Compared as decoded Strings, so one side holding a String and the other a ByteString
        // with the same text still compare equal.
        result = result && getToken()
                .equals(other.getToken());
        // Presence must match: an absent timestamp and a present zero Timestamp are unequal, even
        // though both getters return equal values.
        result = result && (hasBeginTime() == other.hasBeginTime());
        if (hasBeginTime()) {
            result = result && getBeginTime()
                    .equals(other.getBeginTime());
        }
        result = result && (hasEndTime() == other.hasEndTime());
        if (hasEndTime()) {
            result = result && getEndTime()
                    .equals(other.getEndTime());
        }
        // Messages that differ only in unrecognised fields are unequal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // Zero stands for not yet computed, and the immutable state makes the cached value
        // permanent.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, each present field's number and value, and the unknown fields
        // using distinct multipliers; absent timestamps add nothing, in line with equals comparing
        // presence.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + TOKEN_FIELD_NUMBER;
        hash = (53 * hash) + getToken().hashCode();
        if (hasBeginTime()) {
            hash = (37 * hash) + BEGIN_TIME_FIELD_NUMBER;
            hash = (53 * hash) + getBeginTime().hashCode();
        }
        if (hasEndTime()) {
            hash = (37 * hash) + END_TIME_FIELD_NUMBER;
            hash = (53 * hash) + getEndTime().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static CreateTokenResponse parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The buffer, ByteString and byte-array overloads all run PARSER and report malformed
        // input as InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }
    public static CreateTokenResponse parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CreateTokenResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CreateTokenResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CreateTokenResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CreateTokenResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CreateTokenResponse parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The stream overloads go through parseWithIOException, which rethrows a stream's own
        // IOException unwrapped instead of as a protobuf exception.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static CreateTokenResponse parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static CreateTokenResponse parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Delimited parsing first reads a varint length, then exactly that many bytes, so several
        // messages can sit back to back on one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static CreateTokenResponse parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static CreateTokenResponse parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        // Reads up to the end of the coded stream or an end-group tag, with no length prefix.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static CreateTokenResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // Every new builder starts from the empty default instance.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(CreateTokenResponse prototype) {
        // Only the prototype's non-default token and its present timestamps are copied, through
        // mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Copying the default instance would merge nothing, so an empty Builder is returned
        // directly.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // A builder with a parent reports its edits upward, for use when this message is nested
        // inside another builder.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * &lt;pre&gt;
     * 返回token
     * &lt;/pre&gt;
     *
     * Protobuf type {@code com.evrovan.speech.auth.v1.CreateTokenResponse}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<
                    Builder> implements
            // @@protoc_insertion_point(builder_implements:com.evrovan.speech.auth.v1.CreateTokenResponse)
            CreateTokenResponseOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            // The same descriptor as the message, so reflective access on the builder matches the
            // built type.
            return AuthProto.internal_static_sogou_speech_auth_v1_CreateTokenResponse_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return AuthProto.internal_static_sogou_speech_auth_v1_CreateTokenResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CreateTokenResponse.class, Builder.class);
        }

        // Construct using com.evrovan.speech.auth.v1.CreateTokenResponse.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (CreateTokenResponse.alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            // super.clear resets unknown fields; dropping the field builders below detaches any
            // Timestamp.Builder handed out earlier, so later edits to it no longer reach this
            // builder.
            super.clear();
            token_ = "";

            if (beginTimeBuilder_ == null) {
                beginTime_ = null;
            } else {
                beginTime_ = null;
                beginTimeBuilder_ = null;
            }
            if (endTimeBuilder_ == null) {
                endTime_ = null;
            } else {
                endTime_ = null;
                endTimeBuilder_ = null;
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return AuthProto.internal_static_sogou_speech_auth_v1_CreateTokenResponse_descriptor;
        }

        @Override
        public CreateTokenResponse getDefaultInstanceForType() {
            return CreateTokenResponse.getDefaultInstance();
        }

        @Override
        public CreateTokenResponse build() {
            CreateTokenResponse result = buildPartial();
            // The message's isInitialized always returns true, so in practice build never throws
            // here.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public CreateTokenResponse buildPartial() {
            // Field values are copied by reference; the String, ByteString and Timestamp objects
            // involved are immutable.
            CreateTokenResponse result = new CreateTokenResponse(this);
            result.token_ = token_;
            if (beginTimeBuilder_ == null) {
                result.beginTime_ = beginTime_;
            } else {
                // In builder mode the nested builder is built now, capturing edits made through
                // getBeginTimeBuilder.
                result.beginTime_ = beginTimeBuilder_.build();
            }
            if (endTimeBuilder_ == null) {
                result.endTime_ = endTime_;
            } else {
                result.endTime_ = endTimeBuilder_.build();
            }
            // onBuilt resets the base builder's change tracking, so a later edit notifies the
            // parent again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // The same type takes the typed merge below; other messages go through the base
            // class's reflective field-by-field merge.
            if (other instanceof CreateTokenResponse) {
                return mergeFrom((CreateTokenResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(CreateTokenResponse other) {
            // Merging the shared empty instance would change nothing.
            if (other == CreateTokenResponse.getDefaultInstance()) return this;
            // An empty incoming token leaves the current one in place; for example, "abc" merged
            // with "" stays "abc", while merging "xyz" gives "xyz".
            if (!other.getToken().isEmpty()) {
                // Takes the raw field, String or ByteString, avoiding a conversion.
                token_ = other.token_;
                onChanged();
            }
            if (other.hasBeginTime()) {
                // Timestamps are merged field by field, not replaced wholesale.
                mergeBeginTime(other.getBeginTime());
            }
            if (other.hasEndTime()) {
                mergeEndTime(other.getEndTime());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            CreateTokenResponse parsedMessage = null;
            try {
                // The stream is parsed into a separate message, and the finally block merges it in
                // even on failure, so data read before the error is kept.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (CreateTokenResponse) e.getUnfinishedMessage();
                // Rethrows the underlying IOException when the stream itself failed; otherwise
                // rethrows the protobuf exception.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Same String-or-ByteString representation as the message's field, converted lazily by the
         * two getters below.
         */
        private java.lang.Object token_ = "";
        /**
         * &lt;code&gt;string token = 2;&lt;/code&gt;
         */
        public java.lang.String getToken() {
            java.lang.Object ref = token_;
            if (!(ref instanceof java.lang.String)) {
                ByteString bs =
                        (ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                token_ = s;
                return s;
            } else {
                return (java.lang.String) ref;
            }
        }
        /**
         * &lt;code&gt;string token = 2;&lt;/code&gt;
         */
        public ByteString
        getTokenBytes() {
            java.lang.Object ref = token_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                token_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * &lt;code&gt;string token = 2;&lt;/code&gt;
         */
        public Builder setToken(
                java.lang.String value) {
            // Null is refused; clearToken restores the empty string instead.
            if (value == null) {
                throw new NullPointerException();
            }

            token_ = value;
            onChanged();
            return this;
        }
        /**
         * &lt;code&gt;string token = 2;&lt;/code&gt;
         */
        public Builder clearToken() {

            // The default instance's token is the empty string.
            token_ = getDefaultInstance().getToken();
            onChanged();
            return this;
        }
        /**
         * &lt;code&gt;string token = 2;&lt;/code&gt;
         */
        public Builder setTokenBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected with IllegalArgumentException, which
            // keeps getToken decodable.
            checkByteStringIsUtf8(value);

            token_ = value;
            onChanged();
            return this;
        }

        /**
         * Each timestamp lives either here as a plain value or, once its field builder exists,
         * only inside that builder; the code nulls the plain value when switching, so at most one
         * of the pair is set.
         */
        private Timestamp beginTime_;
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder> beginTimeBuilder_;
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public boolean hasBeginTime() {
            // Present in either form; calling getBeginTimeBuilder alone makes the field present
            // even if nothing is edited.
            return beginTimeBuilder_ != null || beginTime_ != null;
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public Timestamp getBeginTime() {
            if (beginTimeBuilder_ == null) {
                return beginTime_ == null ? Timestamp.getDefaultInstance() : beginTime_;
            } else {
                // Returns the nested builder's current state as a message.
                return beginTimeBuilder_.getMessage();
            }
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public Builder setBeginTime(Timestamp value) {
            // In plain mode null is refused here; in builder mode setMessage makes the same null
            // check.
            if (beginTimeBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                beginTime_ = value;
                onChanged();
            } else {
                beginTimeBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public Builder setBeginTime(
                Timestamp.Builder builderForValue) {
            if (beginTimeBuilder_ == null) {
                // builderForValue is built at call time, so its later edits are not reflected
                // here.
                beginTime_ = builderForValue.build();
                onChanged();
            } else {
                beginTimeBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public Builder mergeBeginTime(Timestamp value) {
            if (beginTimeBuilder_ == null) {
                if (beginTime_ != null) {
                    // Fields set in value override existing ones, while zero scalars in value
                    // leave the existing ones; for example, seconds=10,nanos=5 merged with
                    // seconds=20 gives seconds=20,nanos=5.
                    beginTime_ =
                            Timestamp.newBuilder(beginTime_).mergeFrom(value).buildPartial();
                } else {
                    // With nothing to merge into, value is taken as it is.
                    beginTime_ = value;
                }
                onChanged();
            } else {
                beginTimeBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public Builder clearBeginTime() {
            if (beginTimeBuilder_ == null) {
                // Clearing the plain value makes hasBeginTime false.
                beginTime_ = null;
                onChanged();
            } else {
                beginTime_ = null;
                // Discarding the field builder also detaches any Timestamp.Builder returned
                // earlier.
                beginTimeBuilder_ = null;
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public Timestamp.Builder getBeginTimeBuilder() {

            // Switches to builder mode until cleared; edits through the returned builder appear in
            // the next build.
            onChanged();
            return getBeginTimeFieldBuilder().getBuilder();
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        public TimestampOrBuilder getBeginTimeOrBuilder() {
            if (beginTimeBuilder_ != null) {
                // Returns the live view without building a message.
                return beginTimeBuilder_.getMessageOrBuilder();
            } else {
                return beginTime_ == null ?
                        Timestamp.getDefaultInstance() : beginTime_;
            }
        }
        /**
         * &lt;pre&gt;
         * Token开始时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp begin_time = 3;&lt;/code&gt;
         */
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getBeginTimeFieldBuilder() {
            if (beginTimeBuilder_ == null) {
                // Created lazily and seeded with the current value (the default if absent), with
                // this builder as parent so nested edits mark it changed.
                beginTimeBuilder_ = new SingleFieldBuilderV3<
                        Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                        getBeginTime(),
                        getParentForChildren(),
                        isClean());
                // The field builder becomes the sole holder of the value, which keeps the
                // either-or rule above.
                beginTime_ = null;
            }
            return beginTimeBuilder_;
        }

        private Timestamp endTime_;
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder> endTimeBuilder_;
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public boolean hasEndTime() {
            // Present in either form, so getEndTimeBuilder alone marks the field as set.
            return endTimeBuilder_ != null || endTime_ != null;
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public Timestamp getEndTime() {
            if (endTimeBuilder_ == null) {
                return endTime_ == null ? Timestamp.getDefaultInstance() : endTime_;
            } else {
                // Builder mode reports the nested builder's current state.
                return endTimeBuilder_.getMessage();
            }
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public Builder setEndTime(Timestamp value) {
            // Null is refused in plain mode; setMessage applies the same check in builder mode.
            if (endTimeBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                endTime_ = value;
                onChanged();
            } else {
                endTimeBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public Builder setEndTime(
                Timestamp.Builder builderForValue) {
            if (endTimeBuilder_ == null) {
                // Snapshot of builderForValue at call time; its later edits are not tracked.
                endTime_ = builderForValue.build();
                onChanged();
            } else {
                endTimeBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public Builder mergeEndTime(Timestamp value) {
            if (endTimeBuilder_ == null) {
                if (endTime_ != null) {
                    // Field-wise merge; for example, seconds=100,nanos=0 merged with nanos=500
                    // gives seconds=100,nanos=500.
                    endTime_ =
                            Timestamp.newBuilder(endTime_).mergeFrom(value).buildPartial();
                } else {
                    endTime_ = value;
                }
                onChanged();
            } else {
                endTimeBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public Builder clearEndTime() {
            if (endTimeBuilder_ == null) {
                // Clearing makes hasEndTime false and getEndTime return the default Timestamp.
                endTime_ = null;
                onChanged();
            } else {
                endTime_ = null;
                endTimeBuilder_ = null;
            }

            return this;
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public Timestamp.Builder getEndTimeBuilder() {

            // From here on the end time lives only in the field builder, until clear or
            // clearEndTime.
            onChanged();
            return getEndTimeFieldBuilder().getBuilder();
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        public TimestampOrBuilder getEndTimeOrBuilder() {
            if (endTimeBuilder_ != null) {
                // The live view avoids building a message.
                return endTimeBuilder_.getMessageOrBuilder();
            } else {
                return endTime_ == null ?
                        Timestamp.getDefaultInstance() : endTime_;
            }
        }
        /**
         * &lt;pre&gt;
         * Token过期时间
         * &lt;/pre&gt;
         *
         * &lt;code&gt;.google.protobuf.Timestamp end_time = 4;&lt;/code&gt;
         */
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getEndTimeFieldBuilder() {
            if (endTimeBuilder_ == null) {
                // Seeded with the current end time, or the default if absent, and parented to this
                // builder so nested edits propagate.
                endTimeBuilder_ = new SingleFieldBuilderV3<
                        Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                        getEndTime(),
                        getParentForChildren(),
                        isClean());
                // Nulling the plain value keeps the either-or rule, which hasEndTime and
                // buildPartial depend on.
                endTime_ = null;
            }
            return endTimeBuilder_;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Narrows the return type to Builder so calls can be chained.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:com.evrovan.speech.auth.v1.CreateTokenResponse)
    }

    // @@protoc_insertion_point(class_scope:com.evrovan.speech.auth.v1.CreateTokenResponse)
    private static final CreateTokenResponse DEFAULT_INSTANCE;
    static {
        // The shared empty instance: empty token and both timestamps absent; mergeFrom and
        // toBuilder recognise it by identity.
        DEFAULT_INSTANCE = new CreateTokenResponse();
    }

    public static CreateTokenResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<CreateTokenResponse>
            PARSER = new com.google.protobuf.AbstractParser<CreateTokenResponse>() {
        @Override
        public CreateTokenResponse parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse creates a new message through the stream constructor; no required-field
            // check follows, because the message declares none.
            return new CreateTokenResponse(input, extensionRegistry);
        }
    };

    public static Parser<CreateTokenResponse> parser() {
        // Exposes the same parser to code that reads these messages from streams or embeds them in
        // other messages.
        return PARSER;
    }

    @Override
    public Parser<CreateTokenResponse> getParserForType() {
        return PARSER;
    }

    @Override
    public CreateTokenResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
