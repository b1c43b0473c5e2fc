/*
 * Supplies an array for a requested length, returned as Object so each implementation picks the
 * element type.
 */
package com.evrovan.speech.longasr.d;

public interface Allocator {
    Object allocate(int size);
}
