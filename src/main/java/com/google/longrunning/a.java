package com.google.longrunning;

import com.google.protobuf.az;

/**
 * Declares no members of its own; everything comes from az.
 */
public interface a extends az {

}
