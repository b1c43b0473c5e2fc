package com.google.longrunning;

import com.google.protobuf.MessageOrBuilder;

/**
 * Declares no members of its own; everything comes from MessageOrBuilder.
 */
public interface f extends MessageOrBuilder {

}
