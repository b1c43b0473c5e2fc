/*
 * Read access shared by the token reply message and its builder: the token as a string or as
 * bytes, and the two validity timestamps, each with a has-check.
 */
package com.evrovan.speech.auth.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;

public interface CreateTokenResponseOrBuilder extends MessageOrBuilder {

    String getToken();

    ByteString getTokenBytes();

    boolean hasBeginTime();

    Timestamp getBeginTime();

    TimestampOrBuilder getBeginTimeOrBuilder();

    boolean hasEndTime();

    Timestamp getEndTime();

    TimestampOrBuilder getEndTimeOrBuilder();
}
