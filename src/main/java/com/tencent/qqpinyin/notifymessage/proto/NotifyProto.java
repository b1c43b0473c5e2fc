/*
 * Protocol buffer nano messages for notification settings, items and their actions. Each class
 * resets fields to defaults in clear, writes only fields that differ from those defaults, computes
 * its size under the same rules, and reads by looping over tags until the input ends. Readers
 * accept enum-like int fields only inside fixed ranges and skip unknown tags, so input with extra
 * fields still parses. NotifyItem embeds a NotifyAction as a nested message.
 */
package com.tencent.qqpinyin.notifymessage.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves only as a namespace for the three message classes.
 */
public interface NotifyProto {

	/**
	 * mergeFrom delegates to readFrom, so library parsing fills this instance in place.
	 */
	public static final class NotifyConfig extends MessageNano {
		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
			return readFrom(input);
		}
		public int version;
		public int priority;
		public int scope;
		public int flags;
		public String text;
		public int mode;
		/**
		 * Starting from the defaults keeps the string fields non-null.
		 */
		public NotifyConfig() {
			clear();
		}
		public NotifyConfig clear() {
			version = 0;
			priority = 0;
			scope = 0;
			flags = 0;
			text = "";
			mode = 0;
			// -1 marks the serialized size as not yet computed, so the library computes it again
			// when asked.
			cachedSize = -1;
			return this;
		}
		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			// Each skip condition here must match computeSerializedSize(), or the computed size will not
			// equal the bytes written.
			if (this.version != 0) {
				// Zero and empty values are omitted, so a freshly cleared message serializes to
				// zero bytes.
				output.writeUInt32(1, this.version);
			}
			if (this.priority != 0) {
				output.writeUInt32(2, this.priority);
			}
			if (this.scope != 0) {
				output.writeInt32(3, this.scope);
			}
			if (this.flags != 0) {
				output.writeInt32(4, this.flags);
			}
			if (!this.text.equals("")) {
				output.writeString(5, this.text);
			}
			if (this.mode != 0) {
				output.writeInt32(6, this.mode);
			}
			super.writeTo(output);
		}
		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// Each branch mirrors writeTo; e.g. version 300 adds 3 bytes, one tag byte plus a
			// two-byte varint.
			if (this.version != 0) {
				size += CodedOutputByteBufferNano
						.computeUInt32Size(1, this.version);
			}
			if (this.priority != 0) {
				size += CodedOutputByteBufferNano
						.computeUInt32Size(2, this.priority);
			}
			if (this.scope != 0) {
				size += CodedOutputByteBufferNano
						.computeInt32Size(3, this.scope);
			}
			if (this.flags != 0) {
				size += CodedOutputByteBufferNano
						.computeInt32Size(4, this.flags);
			}
			if (!this.text.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(5, this.text);
			}
			if (this.mode != 0) {
				size += CodedOutputByteBufferNano
						.computeInt32Size(6, this.mode);
			}
			return size;
		}
		public NotifyConfig readFrom(
				CodedInputByteBufferNano input)
				throws IOException {
			// A tag is the field number shifted left three bits plus the wire type: 8 is field 1
			// as a varint, 42 is field 5 length-delimited (5<<3 | 2).
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					// Tag 0 means the input has ended.
					case 0 : {
						return this;
					}
					default : {
						// parseUnknownField skips the field and returns false on an end-group tag,
						// which ends this message.
						if (!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 8 : {
						this.version = input.readUInt32();
						break;
					}
					case 16 : {
						this.priority = input.readUInt32();
						break;
					}
					case 24 : {
						// Values outside the known range are ignored
						int value = input.readInt32();
						// An out-of-range value leaves the previous scope in place, e.g. 5 keeps 0
						// on a fresh message.
						switch (value) {
							case 0 :
							case 1 :
							case 2 :
							case 3 :
								this.scope = value;
								break;
						}
						break;
					}
					case 32 : {
						int value = input.readInt32();
						// flags accepts 0 through 7; a value such as 9 is dropped, not masked.
						switch (value) {
							case 0 :
							case 1 :
							case 2 :
							case 3 :
							case 4 :
							case 5 :
							case 6 :
							case 7 :
								this.flags = value;
								break;
						}
						break;
					}
					case 42 : {
						this.text = input.readString();
						break;
					}
					case 48 : {
						int value = input.readInt32();
						// mode accepts 0 through 4; anything else keeps the prior value.
						switch (value) {
							case 0 :
							case 1 :
							case 2 :
							case 3 :
							case 4 :
								this.mode = value;
								break;
						}
						break;
					}
				}
			}
		}
		/**
		 * Parses a whole byte array into a new instance; malformed input throws
		 * InvalidProtocolBufferNanoException.
		 */
		public static NotifyConfig parseFrom(byte[] data)
				throws InvalidProtocolBufferNanoException {
			return MessageNano.mergeFrom(new NotifyConfig(),
					data);
		}
	}

	/**
	 * action stays null until a tag 58 record arrives, and a null action is not written.
	 */
	public static final class NotifyItem extends MessageNano {
		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
			return readFrom(input);
		}
		public String title;
		public String url;
		public int kind;
		/**
		 * startTime, endTime and limit go out as uint32, so a negative int is written as its
		 * unsigned 32-bit pattern and reads back as the same int.
		 */
		public int startTime;
		public int endTime;
		public int limit;
		public NotifyAction action;
		public NotifyItem() {
			clear();
		}
		public NotifyItem clear() {
			title = "";
			url = "";
			kind = 0;
			startTime = 0;
			endTime = 0;
			limit = 0;
			action = null;
			cachedSize = -1;
			return this;
		}
		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if (!this.title.equals("")) {
				output.writeString(1, this.title);
			}
			if (!this.url.equals("")) {
				output.writeString(2, this.url);
			}
			if (this.kind != 0) {
				output.writeInt32(3, this.kind);
			}
			if (this.startTime != 0) {
				output.writeUInt32(4, this.startTime);
			}
			if (this.endTime != 0) {
				output.writeUInt32(5, this.endTime);
			}
			if (this.limit != 0) {
				output.writeUInt32(6, this.limit);
			}
			// The nested action is written even when all its fields are empty, costing two bytes:
			// tag 58 and a zero length.
			if (this.action != null) {
				output.writeMessage(7, this.action);
			}
			super.writeTo(output);
		}
		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!this.title.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(1, this.title);
			}
			if (!this.url.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(2, this.url);
			}
			if (this.kind != 0) {
				size += CodedOutputByteBufferNano
						.computeInt32Size(3, this.kind);
			}
			if (this.startTime != 0) {
				size += CodedOutputByteBufferNano
						.computeUInt32Size(4, this.startTime);
			}
			if (this.endTime != 0) {
				size += CodedOutputByteBufferNano
						.computeUInt32Size(5, this.endTime);
			}
			if (this.limit != 0) {
				size += CodedOutputByteBufferNano
						.computeUInt32Size(6, this.limit);
			}
			if (this.action != null) {
				size += CodedOutputByteBufferNano
						.computeMessageSize(7, this.action);
			}
			return size;
		}
		public NotifyItem readFrom(
				CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0 : {
						return this;
					}
					default : {
						if (!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10 : {
						this.title = input.readString();
						break;
					}
					case 18 : {
						this.url = input.readString();
						break;
					}
					case 24 : {
						// kind keeps only 0 through 4; other values leave it unchanged.
						int value = input.readInt32();
						switch (value) {
							case 0 :
							case 1 :
							case 2 :
							case 3 :
							case 4 :
								this.kind = value;
								break;
						}
						break;
					}
					case 32 : {
						this.startTime = input.readUInt32();
						break;
					}
					case 40 : {
						this.endTime = input.readUInt32();
						break;
					}
					case 48 : {
						this.limit = input.readUInt32();
						break;
					}
					case 58 : {
						// A repeated field-7 record merges into the existing action instead of
						// replacing it, so later records overwrite only the fields they carry.
						if (this.action == null) {
							this.action = new NotifyAction();
						}
						input.readMessage(this.action);
						break;
					}
				}
			}
		}
	}

	/**
	 * Six strings and an unsigned flags value, each omitted when empty or zero.
	 */
	public static final class NotifyAction extends MessageNano {
		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
			return readFrom(input);
		}
		public String name;
		public String label;
		public String target;
		public String intent;
		public String iconUrl;
		public String imageUrl;
		public int flags;
		public NotifyAction() {
			clear();
		}
		public NotifyAction clear() {
			name = "";
			label = "";
			target = "";
			intent = "";
			iconUrl = "";
			imageUrl = "";
			flags = 0;
			cachedSize = -1;
			return this;
		}
		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if (!this.name.equals("")) {
				output.writeString(1, this.name);
			}
			if (!this.label.equals("")) {
				output.writeString(2, this.label);
			}
			if (!this.target.equals("")) {
				output.writeString(3, this.target);
			}
			if (!this.intent.equals("")) {
				output.writeString(4, this.intent);
			}
			if (!this.iconUrl.equals("")) {
				output.writeString(5, this.iconUrl);
			}
			if (!this.imageUrl.equals("")) {
				output.writeString(6, this.imageUrl);
			}
			if (this.flags != 0) {
				// Unlike NotifyConfig.flags, this field is uint32 and is read back without a range
				// check.
				output.writeUInt32(7, this.flags);
			}
			super.writeTo(output);
		}
		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!this.name.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(1, this.name);
			}
			if (!this.label.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(2, this.label);
			}
			if (!this.target.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(3, this.target);
			}
			if (!this.intent.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(4, this.intent);
			}
			if (!this.iconUrl.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(5, this.iconUrl);
			}
			if (!this.imageUrl.equals("")) {
				size += CodedOutputByteBufferNano
						.computeStringSize(6, this.imageUrl);
			}
			if (this.flags != 0) {
				size += CodedOutputByteBufferNano
						.computeUInt32Size(7, this.flags);
			}
			return size;
		}
		public NotifyAction readFrom(
				CodedInputByteBufferNano input)
				throws IOException {
			// String tags follow field*8+2: 10, 18, 26, 34, 42 and 50 for fields 1 to 6, while
			// flags uses varint tag 56.
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0 : {
						return this;
					}
					default : {
						if (!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10 : {
						this.name = input.readString();
						break;
					}
					case 18 : {
						this.label = input.readString();
						break;
					}
					case 26 : {
						this.target = input.readString();
						break;
					}
					case 34 : {
						this.intent = input.readString();
						break;
					}
					case 42 : {
						this.iconUrl = input.readString();
						break;
					}
					case 50 : {
						this.imageUrl = input.readString();
						break;
					}
					case 56 : {
						this.flags = input.readUInt32();
						break;
					}
				}
			}
		}
	}
}
