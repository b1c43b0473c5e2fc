/*
 * Carries seven configuration values as an immutable protocol-buffer message: two audio-encoding
 * numbers, a language code, volume, pitch, a speaker and an id. The private stream constructor
 * turns bytes into a message, and PARSER and every static parseFrom overload reach it. That
 * constructor reads tags until end of input and keeps fields it does not recognise in
 * unknownFields. The nested Builder collects values through setters, merges or stream parsing, and
 * buildPartial copies them into a new message; newBuilder and toBuilder both start from
 * DEFAULT_INSTANCE. writeTo and getSerializedSize emit only fields that differ from their zero
 * defaults, and each string field holds either a String or a UTF-8 ByteString, converted on demand
 * and cached in place.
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
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code com.evrovan.speech.vctts.v1.StreamingSynthesisConfig}
 */
public final class StreamingSynthesisConfig extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:com.evrovan.speech.vctts.v1.StreamingSynthesisConfig)
        StreamingSynthesisConfigOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use StreamingSynthesisConfig.newBuilder() to construct.
    private StreamingSynthesisConfig(GeneratedMessageV3.Builder<?> builder) {
        // The superclass takes the builder's unknown fields, while the seven declared fields keep
        // Java defaults (null for the three Object fields) until buildPartial assigns them right
        // after this call.
        super(builder);
    }

    /**
     * Sets the field defaults that writeTo treats as absent: encodings 0 and empty strings, with
     * volume_ and pitch_ left at Java's 0F. DEFAULT_INSTANCE is built here, and the parsing
     * constructor calls it first.
     */
    private StreamingSynthesisConfig() {
        requestEncoding_ = 0;
        responseEncoding_ = 0;
        languageCode_ = "";
        speaker_ = "";
        id_ = "";
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        // Returns the set filled during parsing or taken from the builder; writeTo appends it, so
        // fields this class does not know survive a parse-and-reserialize round trip.
        return this.unknownFields;
    }

    private StreamingSynthesisConfig(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Running the default constructor first means any field missing from the input keeps its
        // zero or empty default rather than null.
        this();
        // The registry is checked up front even though only parseUnknownField below uses it, so a
        // null argument fails before any bytes are read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Collects every field whose tag matches none of the cases below; it is built into
        // unknownFields in the finally block whether or not parsing succeeds.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs field number and wire type as number shifted left three bits plus
                // type, and readTag returns 0 once the input is exhausted.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Anything not listed lands here, including a known field number sent with the
                    // wrong wire type: field 1 sent length-delimited arrives as tag 10, not 8, and
                    // is stored as an unknown field instead of setting requestEncoding_.
                    default: {
                        // parseUnknownField returns false when it meets an end-group tag, which
                        // ends this message; otherwise it records the field and the loop
                        // continues.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 8 is field 1 with varint wire type 0.
                    case 8: {
                        int rawValue = input.readEnum();

                        // The raw number is stored without checking it against AudioEncoding, so a
                        // value such as 7 is kept, reads back as UNRECOGNIZED and is written out
                        // again as 7. If the tag repeats, the last occurrence wins.
                        requestEncoding_ = rawValue;
                        break;
                    }
                    // Tag 16 is field 2 as a varint; handled exactly like field 1.
                    case 16: {
                        int rawValue = input.readEnum();

                        responseEncoding_ = rawValue;
                        break;
                    }
                    case 26: {
                        // Tag 26 is field 3 with length-delimited wire type 2;
                        // readStringRequireUtf8 makes invalid UTF-8 fail the parse instead of
                        // being stored.
                        java.lang.String s = input.readStringRequireUtf8();

                        languageCode_ = s;
                        break;
                    }
                    // Tag 37 is field 4 with wire type 5, a fixed four-byte float.
                    case 37: {

                        volume_ = input.readFloat();
                        break;
                    }
                    // Tag 45 is field 5, also a fixed four-byte float.
                    case 45: {

                        pitch_ = input.readFloat();
                        break;
                    }
                    // Tag 50 is field 6, a length-delimited UTF-8 string.
                    case 50: {
                        java.lang.String s = input.readStringRequireUtf8();

                        speaker_ = s;
                        break;
                    }
                    // Tag 58 is field 7, a length-delimited UTF-8 string.
                    case 58: {
                        java.lang.String s = input.readStringRequireUtf8();

                        id_ = s;
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the half-filled message so callers such as Builder.mergeFrom can recover
            // the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped so this constructor throws only
            // InvalidProtocolBufferException, still carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Running in finally gives even a failed, partial message the unknown fields collected
            // up to the failure point.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // Returns the message descriptor held in VCTTSProto; the nested enum's descriptor and the
        // reflective accessors are both looked up from it.
        return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the shared accessor table to this class and Builder on first use, which is what
        // lets the reflective setField and getField paths reach the fields.
        return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        StreamingSynthesisConfig.class, Builder.class);
    }

    /**
     * Protobuf enum {@code com.evrovan.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding}
     */
    public enum AudioEncoding
            implements ProtocolMessageEnum {
        /**
         * <code>ENCODING_UNSPECIFIED = 0;</code>
         */
        ENCODING_UNSPECIFIED(0),
        /**
         * <code>LINEAR16 = 1;</code>
         */
        LINEAR16(1),
        /**
         * <code>MP3 = 2;</code>
         */
        MP3(2),
        /**
         * Sogou Speex
         *
         * <code>SOGOU_SPEEX = 3;</code>
         */
        SOGOU_SPEEX(3),
        /**
         * Stands for any wire number outside 0 to 3. forNumber never returns it; the encoding
         * getters substitute it when forNumber gives null.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>ENCODING_UNSPECIFIED = 0;</code>
         */
        public static final int ENCODING_UNSPECIFIED_VALUE = 0;
        /**
         * <code>LINEAR16 = 1;</code>
         */
        public static final int LINEAR16_VALUE = 1;
        /**
         * <code>MP3 = 2;</code>
         */
        public static final int MP3_VALUE = 2;
        /**
         * Sogou Speex
         *
         * <code>SOGOU_SPEEX = 3;</code>
         */
        public static final int SOGOU_SPEEX_VALUE = 3;


        @Override
        public final int getNumber() {
            // UNRECOGNIZED has no wire number, so asking for one throws; this is why
            // setRequestEncoding(UNRECOGNIZED) fails while setRequestEncodingValue accepts any
            // int.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static AudioEncoding valueOf(int value) {
            // The message and builder getters call this alias, so it shares forNumber's null
            // result for unknown numbers.
            return forNumber(value);
        }

        public static AudioEncoding forNumber(int value) {
            // Maps only 0 to 3 to constants; any other number, for example 4 or -1, yields null,
            // which callers must handle.
            switch (value) {
                case 0:
                    return ENCODING_UNSPECIFIED;
                case 1:
                    return LINEAR16;
                case 2:
                    return MP3;
                case 3:
                    return SOGOU_SPEEX;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<AudioEncoding>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Lets the library look up constants by number through the same forNumber mapping, null
         * for unknown numbers included.
         */
        private static final Internal.EnumLiteMap<
                AudioEncoding> internalValueMap =
                new Internal.EnumLiteMap<AudioEncoding>() {
                    public AudioEncoding findValueByNumber(int number) {
                        return AudioEncoding.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            // Uses the constant's declaration position as the index into the descriptor's value
            // list.
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            // Index 0 selects the first enum type declared inside this message's descriptor, which
            // is this enum.
            return StreamingSynthesisConfig.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached once because values() returns a fresh array copy on every call.
         */
        private static final AudioEncoding[] VALUES = values();

        public static AudioEncoding valueOf(
                Descriptors.EnumValueDescriptor desc) {
            // The comparison is by identity, so a descriptor from any other enum type is rejected
            // even if it has the same value names.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // An index of -1 marks a descriptor that belongs to no declared value, and it maps to
            // UNRECOGNIZED.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            // A descriptor index doubles as the ordinal here, the reverse of getValueDescriptor.
            return VALUES[desc.getIndex()];
        }

        private final int value;

        AudioEncoding(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:com.evrovan.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding)
    }

    public static final int REQUEST_ENCODING_FIELD_NUMBER = 1;
    /**
     * Holds the raw wire number rather than an AudioEncoding, so numbers outside the enum are
     * preserved exactly.
     */
    private int requestEncoding_;

    /**
     * <pre>
     * audio encoding config for tts request
     * </pre>
     * <p>
     * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding request_encoding = 1;</code>
     *
     * @return The enum numeric value on the wire for requestEncoding.
     */
    @Override
    public int getRequestEncodingValue() {
        return requestEncoding_;
    }

    /**
     * <pre>
     * audio encoding config for tts request
     * </pre>
     * <p>
     * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding request_encoding = 1;</code>
     *
     * @return The requestEncoding.
     */
    @Override
    public AudioEncoding getRequestEncoding() {
        // For a stored 1 this yields LINEAR16; for a stored 7 valueOf returns null and the caller
        // sees UNRECOGNIZED instead of null.
        AudioEncoding result = AudioEncoding.valueOf(requestEncoding_);
        return result == null ? AudioEncoding.UNRECOGNIZED : result;
    }

    public static final int RESPONSE_ENCODING_FIELD_NUMBER = 2;
    private int responseEncoding_;

    /**
     * <pre>
     * audio encoding config for tts response
     * </pre>
     * <p>
     * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding response_encoding = 2;</code>
     *
     * @return The enum numeric value on the wire for responseEncoding.
     */
    @Override
    public int getResponseEncodingValue() {
        return responseEncoding_;
    }

    /**
     * <pre>
     * audio encoding config for tts response
     * </pre>
     * <p>
     * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding response_encoding = 2;</code>
     *
     * @return The responseEncoding.
     */
    @Override
    public AudioEncoding getResponseEncoding() {
        // Same null-to-UNRECOGNIZED mapping as getRequestEncoding, applied to field 2.
        AudioEncoding result = AudioEncoding.valueOf(responseEncoding_);
        return result == null ? AudioEncoding.UNRECOGNIZED : result;
    }

    public static final int LANGUAGE_CODE_FIELD_NUMBER = 3;
    /**
     * Holds either a String or a UTF-8 ByteString; volatile so a form cached by one thread's
     * getter is published whole to others.
     */
    private volatile Object languageCode_;

    /**
     * <pre>
     * language code config.
     * </pre>
     * <p>
     * <code>string language_code = 3;</code>
     *
     * @return The languageCode.
     */
    @Override
    public String getLanguageCode() {
        // Reading the field once into a local keeps the type test and the cast on the same object
        // even if another thread swaps the cached form between them.
        Object ref = languageCode_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            // Parsing stores a String, so this branch runs only after getLanguageCodeBytes has
            // cached bytes. Calling the two getters alternately converts back and forth each time.
            String s = bs.toStringUtf8();
            languageCode_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * language code config.
     * </pre>
     * <p>
     * <code>string language_code = 3;</code>
     *
     * @return The bytes for languageCode.
     */
    @Override
    public ByteString
    getLanguageCodeBytes() {
        Object ref = languageCode_;
        if (ref instanceof String) {
            // Encodes once and caches the bytes, so writeTo and getSerializedSize, which both call
            // this, avoid re-encoding.
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            languageCode_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int VOLUME_FIELD_NUMBER = 4;
    /**
     * Stays 0F unless set; writeTo skips the field at 0F, so a receiver cannot tell an explicit
     * zero from an absent value.
     */
    private float volume_;

    /**
     * <pre>
     * volume config
     * </pre>
     * <p>
     * <code>float volume = 4;</code>
     *
     * @return The volume.
     */
    @Override
    public float getVolume() {
        return volume_;
    }

    public static final int PITCH_FIELD_NUMBER = 5;
    /**
     * Same zero-means-absent rule as volume_.
     */
    private float pitch_;

    /**
     * <pre>
     * pitch config.
     * </pre>
     * <p>
     * <code>float pitch = 5;</code>
     *
     * @return The pitch.
     */
    @Override
    public float getPitch() {
        return pitch_;
    }

    public static final int SPEAKER_FIELD_NUMBER = 6;
    /**
     * Same String-or-ByteString caching scheme as languageCode_.
     */
    private volatile Object speaker_;

    /**
     * <pre>
     * speaker config.
     * </pre>
     * <p>
     * <code>string speaker = 6;</code>
     *
     * @return The speaker.
     */
    @Override
    public String getSpeaker() {
        // Converts and caches just as getLanguageCode does.
        Object ref = speaker_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            speaker_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * speaker config.
     * </pre>
     * <p>
     * <code>string speaker = 6;</code>
     *
     * @return The bytes for speaker.
     */
    @Override
    public ByteString
    getSpeakerBytes() {
        // Caches the UTF-8 bytes used by writeTo and getSerializedSize.
        Object ref = speaker_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            speaker_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ID_FIELD_NUMBER = 7;
    /**
     * Same String-or-ByteString caching scheme as the other two string fields.
     */
    private volatile Object id_;

    /**
     * <code>string id = 7;</code>
     *
     * @return The id.
     */
    @Override
    public String getId() {
        // Converts and caches just as getLanguageCode does.
        Object ref = id_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            id_ = s;
            return s;
        }
    }

    /**
     * <code>string id = 7;</code>
     *
     * @return The bytes for id.
     */
    @Override
    public ByteString
    getIdBytes() {
        // Caches the UTF-8 bytes used by writeTo and getSerializedSize.
        Object ref = id_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            id_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Three-state memo: -1 means not yet checked, 1 true, 0 false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field here is required, so the check always records 1 and returns true; the 0 branch
        // above is never reached by this class.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // An encoding equal to 0 is treated as unset and not written, so ENCODING_UNSPECIFIED and
        // an absent field produce the same bytes.
        if (requestEncoding_ != AudioEncoding.ENCODING_UNSPECIFIED.getNumber()) {
            output.writeEnum(1, requestEncoding_);
        }
        if (responseEncoding_ != AudioEncoding.ENCODING_UNSPECIFIED.getNumber()) {
            output.writeEnum(2, responseEncoding_);
        }
        // Calling getLanguageCodeBytes caches the encoded bytes in languageCode_, so the
        // writeString call below finds a ByteString and can copy it directly.
        if (!getLanguageCodeBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, languageCode_);
        }
        // Java's != treats -0.0F as equal to 0F, so negative zero is skipped like zero, while NaN
        // is not equal to 0F and is written.
        if (volume_ != 0F) {
            output.writeFloat(4, volume_);
        }
        if (pitch_ != 0F) {
            output.writeFloat(5, pitch_);
        }
        if (!getSpeakerBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 6, speaker_);
        }
        if (!getIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, id_);
        }
        // Unknown fields go out last, after all known fields, in the order they were collected.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // The library's memoizedSize is -1 until first computed; the message is immutable, so the
        // cached size stays valid.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Each condition must match the one in writeTo exactly, or the computed size would
        // disagree with the bytes actually written.
        if (requestEncoding_ != AudioEncoding.ENCODING_UNSPECIFIED.getNumber()) {
            size += CodedOutputStream.computeEnumSize(1, requestEncoding_);
        }
        if (responseEncoding_ != AudioEncoding.ENCODING_UNSPECIFIED.getNumber()) {
            size += CodedOutputStream.computeEnumSize(2, responseEncoding_);
        }
        if (!getLanguageCodeBytes().isEmpty()) {
            // computeStringSize takes the Object field, which the getLanguageCodeBytes call just
            // above has normally turned into a ByteString.
            size += GeneratedMessageV3.computeStringSize(3, languageCode_);
        }
        if (volume_ != 0F) {
            size += CodedOutputStream
                    .computeFloatSize(4, volume_);
        }
        if (pitch_ != 0F) {
            size += CodedOutputStream
                    .computeFloatSize(5, pitch_);
        }
        if (!getSpeakerBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, speaker_);
        }
        if (!getIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(7, id_);
        }
        // Includes the unknown fields because writeTo emits them too.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity shortcut also covers comparing DEFAULT_INSTANCE with itself.
        if (obj == this) {
            return true;
        }
        // Any other type, null included, is handed to the superclass comparison.
        if (!(obj instanceof StreamingSynthesisConfig)) {
            return super.equals(obj);
        }
        StreamingSynthesisConfig other = (StreamingSynthesisConfig) obj;

        // Raw numbers are compared, so stored values 7 and 9 differ even though both read back as
        // UNRECOGNIZED.
        if (requestEncoding_ != other.requestEncoding_) return false;
        if (responseEncoding_ != other.responseEncoding_) return false;
        // Comparing decoded Strings makes a message holding the ByteString form equal to one
        // holding the String form of the same text.
        if (!getLanguageCode()
                .equals(other.getLanguageCode())) return false;
        // floatToIntBits makes NaN equal to NaN but 0.0 unequal to -0.0; since writeTo drops both
        // zeros, two messages that differ here can serialize to identical bytes.
        if (Float.floatToIntBits(getVolume())
                != Float.floatToIntBits(
                other.getVolume())) return false;
        if (Float.floatToIntBits(getPitch())
                != Float.floatToIntBits(
                other.getPitch())) return false;
        if (!getSpeaker()
                .equals(other.getSpeaker())) return false;
        if (!getId()
                .equals(other.getId())) return false;
        // Unknown fields count toward equality, so two messages with the same known values but
        // different leftover fields are unequal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so a message whose hash works out to exactly 0 is recomputed
        // on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, then each field number followed by its value, using the same
        // values equals compares, so equal messages hash alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + REQUEST_ENCODING_FIELD_NUMBER;
        hash = (53 * hash) + requestEncoding_;
        hash = (37 * hash) + RESPONSE_ENCODING_FIELD_NUMBER;
        hash = (53 * hash) + responseEncoding_;
        hash = (37 * hash) + LANGUAGE_CODE_FIELD_NUMBER;
        hash = (53 * hash) + getLanguageCode().hashCode();
        hash = (37 * hash) + VOLUME_FIELD_NUMBER;
        hash = (53 * hash) + Float.floatToIntBits(
                getVolume());
        hash = (37 * hash) + PITCH_FIELD_NUMBER;
        hash = (53 * hash) + Float.floatToIntBits(
                getPitch());
        hash = (37 * hash) + SPEAKER_FIELD_NUMBER;
        hash = (53 * hash) + getSpeaker().hashCode();
        hash = (37 * hash) + ID_FIELD_NUMBER;
        hash = (53 * hash) + getId().hashCode();
        // Unknown fields take part, matching their role in equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static StreamingSynthesisConfig parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The byte-buffer, ByteString and byte-array forms all delegate to PARSER and report
        // malformed input as InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }

    public static StreamingSynthesisConfig parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingSynthesisConfig parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StreamingSynthesisConfig parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingSynthesisConfig parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StreamingSynthesisConfig parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingSynthesisConfig parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The stream forms go through parseWithIOException so an underlying read error surfaces as
        // a plain IOException rather than wrapped.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static StreamingSynthesisConfig parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static StreamingSynthesisConfig parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Delimited forms first read a varint length prefix and then parse exactly that many
        // bytes, which allows several messages back to back on one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static StreamingSynthesisConfig parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static StreamingSynthesisConfig parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        // Parses straight from an existing coded stream with the same IOException unwrapping as
        // the InputStream forms.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static StreamingSynthesisConfig parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Ignores this instance's values and returns an empty builder.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // DEFAULT_INSTANCE.toBuilder takes the short branch in toBuilder and returns a fresh
        // Builder with every field at its default.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(StreamingSynthesisConfig prototype) {
        // Goes through mergeFrom, so only the prototype's non-default fields and its unknown
        // fields are copied.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Skips a merge that would copy nothing when this is the default instance.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // The parent is notified of changes; used when this message is edited as part of an
        // enclosing builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code com.evrovan.speech.vctts.v1.StreamingSynthesisConfig}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<
                    Builder> implements
            // @@protoc_insertion_point(builder_implements:com.evrovan.speech.vctts.v1.StreamingSynthesisConfig)
            StreamingSynthesisConfigOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            StreamingSynthesisConfig.class, Builder.class);
        }

        // Construct using com.evrovan.speech.vctts.v1.StreamingSynthesisConfig.newBuilder()
        private Builder() {
            // Calls the no-op hook below; the builder's own field initialisers already hold the
            // defaults.
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // With no message-typed fields there are no nested field builders to create, so the
            // branch is empty.
            if (StreamingSynthesisConfig.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // super.clear() resets the inherited state; each own field then returns to the same
            // default the no-arg message constructor uses.
            super.clear();
            requestEncoding_ = 0;

            responseEncoding_ = 0;

            languageCode_ = "";

            volume_ = 0F;

            pitch_ = 0F;

            speaker_ = "";

            id_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return VCTTSProto.internal_static_sogou_speech_vctts_v1_StreamingSynthesisConfig_descriptor;
        }

        @Override
        public StreamingSynthesisConfig getDefaultInstanceForType() {
            return StreamingSynthesisConfig.getDefaultInstance();
        }

        @Override
        public StreamingSynthesisConfig build() {
            // isInitialized is always true for this message, so in practice build never throws and
            // behaves like buildPartial.
            StreamingSynthesisConfig result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public StreamingSynthesisConfig buildPartial() {
            // The constructor takes the builder's unknown fields; the loose field copies follow.
            StreamingSynthesisConfig result = new StreamingSynthesisConfig(this);
            result.requestEncoding_ = requestEncoding_;
            result.responseEncoding_ = responseEncoding_;
            // The String or ByteString reference is shared with the new message; setters replace
            // the builder's reference rather than altering the object, so later edits do not reach
            // built messages.
            result.languageCode_ = languageCode_;
            result.volume_ = volume_;
            result.pitch_ = pitch_;
            result.speaker_ = speaker_;
            result.id_ = id_;
            // Tells the base builder a message was produced from it, which it uses to track later
            // changes.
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
            // This override and its neighbours only narrow the return type to Builder for
            // chaining; the work is done by the superclass through the field accessor table.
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
            // Messages of this same type take the typed field-by-field merge below; any other
            // message goes through the reflective merge in the superclass.
            if (other instanceof StreamingSynthesisConfig) {
                return mergeFrom((StreamingSynthesisConfig) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(StreamingSynthesisConfig other) {
            // Identity check: merging the shared default instance cannot change anything, so it
            // returns at once.
            if (other == StreamingSynthesisConfig.getDefaultInstance()) return this;
            // Only non-default values overwrite, so merging can never reset a field: with this
            // builder at volume 0.8 and other at 0, volume stays 0.8.
            if (other.requestEncoding_ != 0) {
                setRequestEncodingValue(other.getRequestEncodingValue());
            }
            if (other.responseEncoding_ != 0) {
                setResponseEncodingValue(other.getResponseEncodingValue());
            }
            if (!other.getLanguageCode().isEmpty()) {
                // Copies the raw String-or-ByteString object without decoding it; the
                // getLanguageCode call above has already decoded other's value to test for
                // emptiness.
                languageCode_ = other.languageCode_;
                onChanged();
            }
            // Because -0.0F compares equal to 0F, a negative-zero volume in other is not merged,
            // the same way writeTo treats it as absent.
            if (other.getVolume() != 0F) {
                setVolume(other.getVolume());
            }
            if (other.getPitch() != 0F) {
                setPitch(other.getPitch());
            }
            if (!other.getSpeaker().isEmpty()) {
                speaker_ = other.speaker_;
                onChanged();
            }
            if (!other.getId().isEmpty()) {
                id_ = other.id_;
                onChanged();
            }
            // Unknown fields from other are added to the builder's set rather than replacing it.
            this.mergeUnknownFields(other.unknownFields);
            // Signals a change even when nothing was merged, for example when other had only
            // default values.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields exist, so a builder is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            StreamingSynthesisConfig parsedMessage = null;
            try {
                // parsePartialFrom runs the message's stream constructor and returns the parsed
                // message without any initialisation check.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Keeps what was read before the error so the finally block can merge it.
                parsedMessage = (StreamingSynthesisConfig) e.getUnfinishedMessage();
                // Rethrows the original IOException if the parse failure wrapped one, otherwise
                // the parse exception itself.
                throw e.unwrapIOException();
            } finally {
                // Runs on both paths, so fields parsed before a failure are already merged into
                // this builder when the exception reaches the caller.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Raw wire number, as in the message class; 0 is the unset default.
         */
        private int requestEncoding_ = 0;

        /**
         * <pre>
         * audio encoding config for tts request
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding request_encoding = 1;</code>
         *
         * @return The enum numeric value on the wire for requestEncoding.
         */
        @Override
        public int getRequestEncodingValue() {
            return requestEncoding_;
        }

        /**
         * <pre>
         * audio encoding config for tts request
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding request_encoding = 1;</code>
         *
         * @param value The enum numeric value on the wire for requestEncoding to set.
         * @return This builder for chaining.
         */
        public Builder setRequestEncodingValue(int value) {
            // Accepts any int without checking it against AudioEncoding: a value of 7 is kept,
            // written as 7 and read back as UNRECOGNIZED.
            requestEncoding_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * audio encoding config for tts request
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding request_encoding = 1;</code>
         *
         * @return The requestEncoding.
         */
        @Override
        public AudioEncoding getRequestEncoding() {
            // Null from valueOf, meaning a number outside 0 to 3, is reported as UNRECOGNIZED.
            AudioEncoding result = AudioEncoding.valueOf(requestEncoding_);
            return result == null ? AudioEncoding.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * audio encoding config for tts request
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding request_encoding = 1;</code>
         *
         * @param value The requestEncoding to set.
         * @return This builder for chaining.
         */
        public Builder setRequestEncoding(AudioEncoding value) {
            // Null is rejected outright rather than treated as clearing the field.
            if (value == null) {
                throw new NullPointerException();
            }

            // getNumber throws for UNRECOGNIZED, so only the four declared constants can be stored
            // through this setter.
            requestEncoding_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * audio encoding config for tts request
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding request_encoding = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearRequestEncoding() {

            // 0 is the value writeTo omits, so after this the field is absent from the output.
            requestEncoding_ = 0;
            onChanged();
            return this;
        }

        private int responseEncoding_ = 0;

        /**
         * <pre>
         * audio encoding config for tts response
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding response_encoding = 2;</code>
         *
         * @return The enum numeric value on the wire for responseEncoding.
         */
        @Override
        public int getResponseEncodingValue() {
            return responseEncoding_;
        }

        /**
         * <pre>
         * audio encoding config for tts response
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding response_encoding = 2;</code>
         *
         * @param value The enum numeric value on the wire for responseEncoding to set.
         * @return This builder for chaining.
         */
        public Builder setResponseEncodingValue(int value) {
            // Accepts any int unchecked, like setRequestEncodingValue.
            responseEncoding_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * audio encoding config for tts response
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding response_encoding = 2;</code>
         *
         * @return The responseEncoding.
         */
        @Override
        public AudioEncoding getResponseEncoding() {
            // Same null-to-UNRECOGNIZED mapping as the request getter.
            AudioEncoding result = AudioEncoding.valueOf(responseEncoding_);
            return result == null ? AudioEncoding.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * audio encoding config for tts response
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding response_encoding = 2;</code>
         *
         * @param value The responseEncoding to set.
         * @return This builder for chaining.
         */
        public Builder setResponseEncoding(AudioEncoding value) {
            if (value == null) {
                throw new NullPointerException();
            }

            // Throws for UNRECOGNIZED through getNumber, like setRequestEncoding.
            responseEncoding_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * audio encoding config for tts response
         * </pre>
         * <p>
         * <code>.sogou.speech.vctts.v1.StreamingSynthesisConfig.AudioEncoding response_encoding = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearResponseEncoding() {

            responseEncoding_ = 0;
            onChanged();
            return this;
        }

        /**
         * String or ByteString, like the message field; not volatile because a builder is used by
         * one thread at a time.
         */
        private Object languageCode_ = "";

        /**
         * <pre>
         * language code config.
         * </pre>
         * <p>
         * <code>string language_code = 3;</code>
         *
         * @return The languageCode.
         */
        public String getLanguageCode() {
            Object ref = languageCode_;
            // The branch is inverted relative to the message getter but has the same effect: bytes
            // are decoded once and the String cached.
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                languageCode_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         * language code config.
         * </pre>
         * <p>
         * <code>string language_code = 3;</code>
         *
         * @return The bytes for languageCode.
         */
        public ByteString
        getLanguageCodeBytes() {
            // Caches the encoded bytes in place, so a later buildPartial hands the ByteString form
            // to the message.
            Object ref = languageCode_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                languageCode_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * language code config.
         * </pre>
         * <p>
         * <code>string language_code = 3;</code>
         *
         * @param value The languageCode to set.
         * @return This builder for chaining.
         */
        public Builder setLanguageCode(
                String value) {
            // Null is rejected; clearLanguageCode is the way to reset the field.
            if (value == null) {
                throw new NullPointerException();
            }

            languageCode_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * language code config.
         * </pre>
         * <p>
         * <code>string language_code = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearLanguageCode() {

            // The default instance's value is the empty string set by the no-arg constructor,
            // which writeTo omits.
            languageCode_ = getDefaultInstance().getLanguageCode();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * language code config.
         * </pre>
         * <p>
         * <code>string language_code = 3;</code>
         *
         * @param value The bytes for languageCode to set.
         * @return This builder for chaining.
         */
        public Builder setLanguageCodeBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 before they are stored, matching the UTF-8
            // check applied on parse.
            checkByteStringIsUtf8(value);

            languageCode_ = value;
            onChanged();
            return this;
        }

        private float volume_;

        /**
         * <pre>
         * volume config
         * </pre>
         * <p>
         * <code>float volume = 4;</code>
         *
         * @return The volume.
         */
        @Override
        public float getVolume() {
            return volume_;
        }

        /**
         * <pre>
         * volume config
         * </pre>
         * <p>
         * <code>float volume = 4;</code>
         *
         * @param value The volume to set.
         * @return This builder for chaining.
         */
        public Builder setVolume(float value) {

            // No range check is done, so negative values and NaN are stored and NaN is written by
            // writeTo; only 0F and -0.0F are left out of the output.
            volume_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * volume config
         * </pre>
         * <p>
         * <code>float volume = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearVolume() {

            // 0F is the value writeTo omits.
            volume_ = 0F;
            onChanged();
            return this;
        }

        private float pitch_;

        /**
         * <pre>
         * pitch config.
         * </pre>
         * <p>
         * <code>float pitch = 5;</code>
         *
         * @return The pitch.
         */
        @Override
        public float getPitch() {
            return pitch_;
        }

        /**
         * <pre>
         * pitch config.
         * </pre>
         * <p>
         * <code>float pitch = 5;</code>
         *
         * @param value The pitch to set.
         * @return This builder for chaining.
         */
        public Builder setPitch(float value) {

            // Stored unchecked, with the same zero and NaN behaviour as setVolume.
            pitch_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * pitch config.
         * </pre>
         * <p>
         * <code>float pitch = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearPitch() {

            // 0F is the value writeTo omits.
            pitch_ = 0F;
            onChanged();
            return this;
        }

        /**
         * String or ByteString, handled like languageCode_.
         */
        private Object speaker_ = "";

        /**
         * <pre>
         * speaker config.
         * </pre>
         * <p>
         * <code>string speaker = 6;</code>
         *
         * @return The speaker.
         */
        public String getSpeaker() {
            // Decodes and caches bytes the same way getLanguageCode does.
            Object ref = speaker_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                speaker_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         * speaker config.
         * </pre>
         * <p>
         * <code>string speaker = 6;</code>
         *
         * @return The bytes for speaker.
         */
        public ByteString
        getSpeakerBytes() {
            // Caches the encoded bytes in place, as getLanguageCodeBytes does.
            Object ref = speaker_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                speaker_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * speaker config.
         * </pre>
         * <p>
         * <code>string speaker = 6;</code>
         *
         * @param value The speaker to set.
         * @return This builder for chaining.
         */
        public Builder setSpeaker(
                String value) {
            // Null is rejected; clearSpeaker resets the field.
            if (value == null) {
                throw new NullPointerException();
            }

            speaker_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * speaker config.
         * </pre>
         * <p>
         * <code>string speaker = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearSpeaker() {

            // Resets to the default instance's empty string, which writeTo omits.
            speaker_ = getDefaultInstance().getSpeaker();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * speaker config.
         * </pre>
         * <p>
         * <code>string speaker = 6;</code>
         *
         * @param value The bytes for speaker to set.
         * @return This builder for chaining.
         */
        public Builder setSpeakerBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are refused before they are stored.
            checkByteStringIsUtf8(value);

            speaker_ = value;
            onChanged();
            return this;
        }

        /**
         * String or ByteString, handled like languageCode_.
         */
        private Object id_ = "";

        /**
         * <code>string id = 7;</code>
         *
         * @return The id.
         */
        public String getId() {
            // Decodes and caches bytes the same way getLanguageCode does.
            Object ref = id_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                id_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string id = 7;</code>
         *
         * @return The bytes for id.
         */
        public ByteString
        getIdBytes() {
            // Caches the encoded bytes in place, as getLanguageCodeBytes does.
            Object ref = id_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                id_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string id = 7;</code>
         *
         * @param value The id to set.
         * @return This builder for chaining.
         */
        public Builder setId(
                String value) {
            // Null is rejected; clearId resets the field.
            if (value == null) {
                throw new NullPointerException();
            }

            id_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string id = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearId() {

            // Resets to the default instance's empty string, which writeTo omits.
            id_ = getDefaultInstance().getId();
            onChanged();
            return this;
        }

        /**
         * <code>string id = 7;</code>
         *
         * @param value The bytes for id to set.
         * @return This builder for chaining.
         */
        public Builder setIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are refused before they are stored.
            checkByteStringIsUtf8(value);

            id_ = value;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Declared final so the unknown-field handling cannot be changed by a subclass; the
            // work is the superclass's.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Adds to the existing unknown fields rather than replacing them, as used by
            // mergeFrom.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:com.evrovan.speech.vctts.v1.StreamingSynthesisConfig)
    }

    // @@protoc_insertion_point(class_scope:com.evrovan.speech.vctts.v1.StreamingSynthesisConfig)
    private static final StreamingSynthesisConfig DEFAULT_INSTANCE;

    static {
        // Created once when the class loads; newBuilder, toBuilder's shortcut and the mergeFrom
        // identity check all rely on this single shared instance.
        DEFAULT_INSTANCE = new StreamingSynthesisConfig();
    }

    public static StreamingSynthesisConfig getDefaultInstance() {
        // Every call returns the same object, so identity comparisons against it, as in mergeFrom,
        // work.
        return DEFAULT_INSTANCE;
    }

    /**
     * The single parser behind every parseFrom overload, parser() and getParserForType.
     */
    private static final Parser<StreamingSynthesisConfig>
            PARSER = new com.google.protobuf.AbstractParser<StreamingSynthesisConfig>() {
        @Override
        public StreamingSynthesisConfig parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call builds a new message through the stream constructor; on malformed input
            // the exception carries the partial message.
            return new StreamingSynthesisConfig(input, extensionRegistry);
        }
    };

    public static Parser<StreamingSynthesisConfig> parser() {
        // The same shared PARSER instance every time.
        return PARSER;
    }

    @Override
    public Parser<StreamingSynthesisConfig> getParserForType() {
        // The same object as parser(), so instance-based and static parsing behave alike.
        return PARSER;
    }

    @Override
    public StreamingSynthesisConfig getDefaultInstanceForType() {
        // Returns the shared default regardless of this instance's values.
        return DEFAULT_INSTANCE;
    }

}
